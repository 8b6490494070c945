/*
 * Builds an AWT dialog that edits a GraphWindow's polling interval, X and Y ranges,
 * automatic-range flags and value mode, and writes the edits back in applyChanges. The constructor
 * describes each control as an ItemSpec and adds one component per entry in the same order.
 * Entries are found later by their column id through indexOfId. The owner must be a GraphWindow,
 * since the constructor, close and applyChanges all cast it.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.TextField;

class LineSettingsDialog extends BaseDialog {

   public LineSettingsDialog(String title, ResizableGraphFrame owner) {
      super(title, owner);
      int i;
      // fill the item control specs
      i = 0;
      items[i] = new ItemSpec(4,-1,4,9,80,11,"Poll Interval(sec)",0); i++;
      items[i] = new ItemSpec(4,-1,57,28,27,10,"Y",0); i++;
      items[i] = new ItemSpec(4,-1,122,28,27,10,"t(sec)",0); i++;
      items[i] = new ItemSpec(4,-1,4,40,26,10,"Min",0); i++;
      items[i] = new ItemSpec(4,-1,4,60,26,10,"Max",0); i++;
      items[i] = new ItemSpec(4,-1,36,81,105,10,"Automatic change of ranges",0); i++;
      items[i] = new ItemSpec(4,-1,4,113,105,10,"Show in the graph:",0); i++;
	  for(i=0;i<=6;i++) add(new Label(items[i].label));
      items[i] = new ItemSpec(5,101,30,38,70,12," ",0); i++;
      items[i] = new ItemSpec(5,102,105,38,70,12," ",0); i++;
      items[i] = new ItemSpec(5,103,30,58,70,12," ",0); i++;
      items[i] = new ItemSpec(5,104,105,58,70,12," ",0); i++;
      items[i] = new ItemSpec(5,100,87,7,88,12," ",0); i++;
     // create items
     GraphWindow graph = (GraphWindow)owner;
     // Text fields 7 to 11: ids 101 and 103 show the Y minimum and maximum, and 102 and 104 the X
     // minimum and maximum, cast to long so fractions drop (2.7 shows as 2). In rate mode the Y
     // fields show rateYMin and rateYMax instead. Id 100 shows chartData.pointCount, which
     // applyChanges reads back as the polling interval.
     for(i=7;i<=11;i++) {
	   TextField field = new TextField();
	   add(field); field.setEditable(true);
      if(graph.rateMode == 0){
       if(items[i].column == 101) { field.setText(""+(long)graph.yMin); }
       else if(items[i].column == 103) { field.setText(""+(long)graph.yMax); }
       }
      else {
       if(items[i].column == 101) { field.setText(""+(long)graph.rateYMin); }
       else if(items[i].column == 103) { field.setText(""+(long)graph.rateYMax); }
       }
	   if(items[i].column == 102) { field.setText(""+(long)graph.xMin); }
	   else if(items[i].column == 104) { field.setText(""+(long)graph.xMax); }
       else if(items[i].column == 100) { field.setText(""+graph.chartData.pointCount); }
     }
      items[i] = new ItemSpec(1,105,30,92,20,10," ",0); i++;
      items[i] = new ItemSpec(1,106,106,92,20,10," ",0); i++;
      for(i=12;i<=13;i++) {
       Checkbox checkbox = new Checkbox (items[i].label); 
	   add(checkbox); 
       if(items[i].column == 105){
        if(graph.autoRangeY != 0) checkbox.setState(true); else checkbox.setState(false); }
       else if(items[i].column == 106){
        if(graph.autoRangeX != 0) checkbox.setState(true); else checkbox.setState(false); }
     }
      items[i] = new ItemSpec(3
                   ,1,40,172,40,16,"OK",0); i++;
      items[i] = new ItemSpec(3
                   ,2,123,172,40,16,"Cancel",0); i++;
      for(i=14;i<=15;i++)
       add(new Button(items[i].label));
      items[i] = new ItemSpec(2,707,15,125,130,10,"Absolute value",0); i++;
      items[i] = new ItemSpec(2,708,15,137,130,10,"Relative to X"+
                    " (e.g:packets/sec)",0); i++;
      items[i] = new ItemSpec(2,709,15,149,130,10,"Value in percents (%)",0); i++;
     CheckboxGroup group = new CheckboxGroup();
     // Options 707 to 709 share one CheckboxGroup, so at most one stays selected; if several mode
     // flags are nonzero, the last one set wins, e.g. absoluteMode and rateMode both 1 leave 708
     // selected.
     for(i=16;i<=18;i++) {
       Checkbox option = new Checkbox(items[i].label);
       option.setCheckboxGroup(group);
       add(option);
       if(items[i].column == 707) {
        if(graph.absoluteMode !=0) option.setState(true); else option.setState(false);}
       else if(items[i].column == 708) {
        if(graph.rateMode !=0) option.setState(true); else option.setState(false); }
       if(items[i].column == 709) {
        if(graph.percentMode !=0) option.setState(true); else option.setState(false); }
      }
      itemCount = i;
     width = 278; height = 290;
     showWindow();
   } // LineSettingsDialog

   @Override
   void close() {
    // Clears the owner's button state and options dialog, then repaints that button so it no
    // longer looks pressed.
    if(owner != null){
     GraphWindow graph = (GraphWindow)owner;
     graph.buttonStates[2] = 0;
       graph.optionsDialog = null;
       graph.focusComponent.repaint(graph.buttonBounds[2].x,graph.buttonBounds[2].y,
          graph.buttonBounds[2].width,graph.buttonBounds[2].height);
    }
    hide();
    dispose();
  } // close

  @Override
  public boolean applyChanges() {
   double doubleValue[] = new double[1];
   int intValue[] = new int[1];
   GraphWindow graph =  (GraphWindow)owner;
   // Fields are read and stored one at a time, so when a later field fails, the values stored
   // before it stay in the graph and false is returned.
   if(!readDoubleField(101,doubleValue,"Error in min")) return false;
   graph.yMin = doubleValue[0];
   if(!readDoubleField(102,doubleValue,"Error in minx")) return false;
   graph.xMin = doubleValue[0];
   if(!readDoubleField(103,doubleValue,"Error in max")) return false;
   graph.yMax = doubleValue[0];
   if(!readDoubleField(104,doubleValue,"Error in maxx")) return false;
   graph.xMax = doubleValue[0];
   if(!readIntField(100,intValue,"Error in polling interval")) return false;
   if(intValue[0] < 5) {
    new ErrorDialog("Polling interval should be not less than 5 sec!","Error!",
      devwin.mainWindow,true); return false;}
   graph.pollInterval = intValue[0];
   // The server is told only when the interval differs from chartData.pointCount, which then takes
   // the same value.
   if(graph.chartData.pointCount !=graph.pollInterval)
   {
    graph.chartData.pointCount = graph.pollInterval;
    String command= "CLICK:IDN=32764:LND="+graph.pollInterval; 
    graph.owner.sendCommand(command,0,false);
  	}

   graph.absoluteMode = isChecked(707);
   graph.rateMode = isChecked(708);
   graph.percentMode = isChecked(709);
   graph.autoRangeY = isChecked(105);
   graph.autoRangeX = isChecked(106);
    // possibly swap
   double temp;
   // Reversed bounds are swapped, e.g. Y min 10 and max 2 become 2 and 10.
   if(graph.yMin > graph.yMax) {
    temp = graph.yMin; graph.yMin = graph.yMax; graph.yMax = temp;}
   if(graph.xMin > graph.xMax) {
    temp = graph.xMin; graph.xMin = graph.xMax; graph.xMax = temp; }
   // For a format starting with 't' the X range keeps its width but starts at
   // chartData.oldestTime: xMin 100, xMax 160 and oldestTime 40 give 40 to 100.
   if(graph.format.charAt(0)=='t') {
     temp = graph.xMax - graph.xMin;
	 graph.xMin = graph.chartData.oldestTime;
	 graph.xMax = graph.xMin + temp;
	 }
  // rateMode was just set from option 708, so the entered Y range goes to the mode now chosen: in
  // rate mode to rateYMin and rateYMax, with yMin and yMax restored from the saved copies;
  // otherwise the saved copies take the new values.
  if(graph.rateMode != 0){
   graph.rateYMin = graph.yMin; graph.rateYMax = graph.yMax;
   graph.yMin = graph.savedYMin; graph.yMax = graph.savedYMax;
  }
  else {
   graph.savedYMin = graph.yMin; graph.savedYMax = graph.yMax;
  }
  graph.recenterCount = 0;
  graph.activeIndex =0;
  graph.repaintAllPending = 1;
   return true;
 } // applyChanges

 /**
  * Returns 1 when the checkbox with the given id is ticked and 0 when it is unticked or no item
  * has that id; the index from indexOfId is used directly as a component index.
  */
 public int isChecked(int id){
  int index;
  index=indexOfId(id); if(index == -1) return 0;
  Checkbox checkbox=(Checkbox)getComponent(index);
  if(checkbox==null) return 0;
  if(checkbox.getState()) return 1;
  return 0;
 }   //isChecked
}
