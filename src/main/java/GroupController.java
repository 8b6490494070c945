/*
 * Drives four kinds of graph windows (gauges, line graphs, bar graphs and pies) from tab-separated
 * text messages. Each kind is kept in its own MAX_SLOTS-entry array. handleCommand parses a
 * message and passes an action letter, plus either a ParamRecord or value and time arrays, to
 * spdmAction, lineAction, barsAction or pieAction. Those methods open or reuse windows, add or
 * remove series, focus, tile, or feed samples. The active* indices pick the window that add and
 * delete work on when no host control id is given. Line updates are also stored in a rolling
 * history, with elapsed time counted from the first sample.
 */
import java.awt.Dimension;
import java.util.Date;

class GroupController   //  integrates spdm,lines,bars and pies
{   public static final int   MAX_SLOTS=48;
    /**
     * Once full, the history holds MAX_HISTORY+1 samples per slot (121). addSample shifts rows
     * down to keep that count.
     */
    public static final int   MAX_HISTORY=120;
    public static final int   MAX_ITEMS=MAX_SLOTS;   // max for lines
    /**
     * Icon codes index groupSlots, which is sized ICON_ERROR+1, so valid codes are 0 to 13.
     */
    public static final int   ICON_DEFAULT=0,ICON_SMALL=1,ICON_OK=2,ICON_BUSY=3,ICON_LOCKED=4,
                              ICON_CLOSED=5,ICON_ACTIVE=6,ICON_HOVER=7,ICON_DISABLED=8,
                              ICON_PRESSED=9,ICON_ALERT=10,ICON_WARN=11,ICON_INFO=12,ICON_ERROR=13;
    /**
     * refreshBitmap treats any mode above MODE_PIE (3) as repaint-only and leaves the frame icon
     * as it is.
     */
    public static final int   MODE_LINE=0,  //graph type
                              MODE_BARS=1,
                              MODE_SPDM=2,
                              MODE_PIE=3;
    /**
     * Supplies token splitting, the server host and web port used by the web-page button, and is
     * handed to every new window.
     */
    public ClientWindow   client;
    /**
     * Counts rows filled in history, capped at MAX_HISTORY+1 by addSample. A delete that empties
     * an embedded window sets it back to 0, so the next line sample is written at row 0.
     */
    public int   sampleCount=0;
    int   pointCount=0;
    /**
     * A startTime of 0 means the clock has not started. currentTime and previousTime are times[0]
     * of the latest and prior line samples, cut to whole units. elapsed is currentTime-startTime.
     * oldestTime is set on each history shift.
     */
    long  startTime,currentTime,previousTime,elapsed,oldestTime;
    GaugeWindow[]  spdmWindows;
    GraphWindow[]  lineWindows;
    BarGraphFrame[]  barWindows;
    PieWindow[]  pieWindows;
    /**
     * A value of -1 means no window of that kind has been opened yet. Each lookup with a matching
     * host control id also moves these.
     */
    int  activeLine,activeBars,activePie;
    /**
     * Indexed as history[slot][sample][k], where k=0 holds the value and k=1 the elapsed time.
     * Only addSample writes it, and only for line updates.
     */
    double[][][]  history;
    int[]         groupSlots;    //[ICON_ERROR+1];   // cached group image indices
    public GroupController(ClientWindow client)
	  {  int i;
         this.client=client;
         // The shape is 49 x 122 x 2. addSample touches slots 0..47 and sample rows 0..120.
         history=new double[MAX_SLOTS+1][MAX_HISTORY+2][2];
         spdmWindows=new GaugeWindow[MAX_SLOTS];
         lineWindows=new GraphWindow[MAX_ITEMS];
         barWindows=new BarGraphFrame[MAX_SLOTS];
         pieWindows=new PieWindow[MAX_SLOTS];
         groupSlots=new int[ICON_ERROR+1];
         // A value of -1 marks an icon whose image index has not been cached. bindGroup fills
         // entries on a cache hit.
         for(i=0;i<=ICON_ERROR;i++) groupSlots[i]=-1;
         sampleCount=0; startTime=0; currentTime=0; previousTime=0; elapsed=0; oldestTime=0;
         for(i=0;i<MAX_SLOTS;i++)
         {    spdmWindows[i]=null; lineWindows[i]=null; barWindows[i]=null; pieWindows[i]=null;
         }
         // With no active window, add and delete can still find a target through a host control id
         // or a device flag.
         activeLine=activeBars=activePie=-1;
	  }
    /**
     * On a cache hit the image index is stored in groupSlots[mode] at once. On a miss the entry is
     * left unchanged, and an ImageRequest carrying name, mode, client and hdl is queued before the
     * loader thread is resumed.
     */
    public void  bindGroup(String name,int mode,int hdl)
	  {  int id;
         id=devwin.loaderThread.findCachedImage(name,"grp");
         if(id!=-1) groupSlots[mode]=id;
         else
         {      devwin.loaderThread.pending.add(
                 new ImageRequest(name,mode,client,null,null,hdl,4,"grp",null,null,null,null));
                devwin.loaderThread.resume();
         }
	  }
    /**
     * dlgH encodes the window kind by its hundreds digit and the slot by the rest; 203 is line
     * slot 3. Modes above MODE_PIE only repaint, and the others swap the frame icon.
     */
    public void  refreshBitmap(int dlgH,int mode)
	  {  int  bmp=groupSlots[mode];
         if(dlgH>=100 && dlgH<=199 && spdmWindows[dlgH-100]!=null)
         {  if(mode>MODE_PIE) spdmWindows[dlgH-100].focusComponent.repaint();
            else spdmWindows[dlgH-100].setIconImage(devwin.images[bmp]);
         }
         else if(dlgH>=200 && dlgH<=299 && lineWindows[dlgH-200]!=null)
         {  if(mode>MODE_PIE) lineWindows[dlgH-200].focusComponent.repaint();
            else lineWindows[dlgH-200].setIconImage(devwin.images[bmp]);
         }
         else if(dlgH>=300 && dlgH<=399 && barWindows[dlgH-300]!=null)
         {  if(mode>MODE_PIE) barWindows[dlgH-300].focusComponent.repaint();
            else barWindows[dlgH-300].setIconImage(devwin.images[bmp]);
         }
         else if(dlgH>=400 && dlgH<=499 && pieWindows[dlgH-400]!=null)
         {  if(mode>MODE_PIE) pieWindows[dlgH-400].focusComponent.repaint();
            else pieWindows[dlgH-400].setIconImage(devwin.images[bmp]);
         }
         else System.out.println("updateBMP: Error" +"in handle"+dlgH);
	  }
    /**
     * Branches are tried in order by substring search on the whole message, so the first keyword
     * found wins; for example, "lineUpdate\t" matches the Update branch. Within a branch, strs[1]
     * names the exact operation and strs[2] is a count, slot or button number. Unknown operations
     * are only logged.
     */
    public void  handleCommand(String message)
	  {  String[]   strs;
         int        hdl,controlId;
         double[]   values=new double[MAX_ITEMS];
         double[]   times=new double[MAX_ITEMS];
         ParamRecord   rec;
         BarGraphFrame   bars;
         GraphWindow   line;
         PieWindow   pie;
         // Layout: token 2 is the value count n, token 3 the point count, then n values, then n
         // times. For n=2 with tokens 10 20 300 400, values[0..1]=10,20 and times[0..1]=3.0,4.0.
         if(message.indexOf("Update\t")!=-1)   // process/device update data, times scaled by 1/100
		 {  strs=client.splitTokens(message,4);    hdl=Integer.parseInt(strs[2]);
            // The count from the message is kept apart from the clamped hdl, so the time tokens
            // are still found at offset 4+sent when hdl is cut to MAX_ITEMS.
            int sent=Math.max(hdl,0);   // the values and times the message holds
            if(hdl>MAX_ITEMS) {System.out.println("Update: max_vals="+hdl+" is bugger than "+MAX_ITEMS); hdl=MAX_ITEMS;}
            if(hdl<0) hdl=0;
            int points=Integer.parseInt(strs[3]);
	        // The message is split again with enough room for the header plus every value and
	        // time.
	        strs=client.splitTokens(message,(4+2*sent));   // list of values,times=sent*2
            for(int i=0;i<MAX_ITEMS;i++)
            {   if(i<hdl)
                {   values[i]=Double.parseDouble(strs[i+4]);
                    times[i]=Double.parseDouble(strs[i+4+sent])/100.0;
                }
                else
                {   values[i]=0.0;
                    // Unsent slots get value 0 and repeat the last real time. This works because
                    // the loop runs upward, so times[hdl-1] is already set. With hdl=0 every time
                    // is 0.
                    times[i]=(hdl>0)?times[hdl-1]:0.0;
                }
	        }
            pointCount=points;
	        if(strs[1].equals("spdmUpdate")) spdmAction('u',values,times,null);
	        else if(strs[1].equals("lineUpdate"))
	  	    {   if(currentTime != (long)times[0])
    	        {  addSample(values,times);
                   lineAction('u',values,times,null);
            }   }
            else if(strs[1].equals("barsUpdate")) barsAction('u',values,times,null);
            else if(strs[1].equals("piesUpdate")) pieAction('u',values,times,null);
            else System.out.println("Error: Unknown grpUpdate operation:"+strs[1]);
        }
        else if(message.indexOf("Open\t")!=-1)
		{  strs=client.splitTokens(message,17);
           hdl=Integer.parseInt(strs[2]);       //  process/device slot
           pointCount=Integer.parseInt(strs[13]);
           rec=new ParamRecord(strs[3],strs[4],strs[5],
                   Double.parseDouble(strs[6]), Double.parseDouble(strs[7]),
                   Double.parseDouble(strs[8]), strs[9],
                   Double.parseDouble(strs[10]),Double.parseDouble(strs[11]),
                   Integer.parseInt(strs[12]),  pointCount,
                   Integer.parseInt(strs[14]),Integer.parseInt(strs[15]),
                   hdl,Integer.parseInt(strs[16]));
           if(strs[1].equals("spdmOpen")) spdmAction('o',null,null,rec);
           else if(strs[1].equals("lineOpen")) lineAction('o',null,null,rec);
           else if(strs[1].equals("barsOpen")) barsAction('o',null,null,rec);
           else if(strs[1].equals("piesOpen")) pieAction('o',null,null,rec);
           else System.out.println("Error: Unknown grpOpen operation:"+strs[1]);
		}
        else if(message.indexOf("Add\t")!=-1)
		{  strs=client.splitTokens(message,6);
           hdl=Integer.parseInt(strs[2]);    //  process/device slot
           // Only name, slot, device index (token 4) and host control id (token 5) matter
           // for an add. The rest is zeroed.
           rec=new ParamRecord(strs[3],null,null,0d,0d,0d,null,0d,0d,0,0,
                   Integer.parseInt(strs[5]),0,hdl,Integer.parseInt(strs[4]));
           if(strs[1].equals("lineAdd")) lineAction('a',null,null,rec);
           else if(strs[1].equals("barsAdd")) barsAction('a',null,null,rec);
           else if(strs[1].equals("piesAdd")) pieAction('a',null,null,rec);
           else System.out.println("Error: Unknown grpOpen operation:"+strs[1]);
		}
        else if(message.indexOf("Close\t")!=-1)
		{  strs=client.splitTokens(message,3);
           hdl=Integer.parseInt(strs[2]);
           // A close needs only the slot. Every other field of the record is empty or zero.
           rec=new ParamRecord(null,null,null,0d,0d,0d,
                   null,0d, 0d,0,0,0,0,hdl,0);   //  process slot for line,bars,pie
           if(strs[1].equals("spdmClose")) spdmAction('c',null,null,rec);
           else if(strs[1].equals("lineClose")) lineAction('c',null,null,rec);
           else if(strs[1].equals("barsClose")) barsAction('c',null,null,rec);
           else if(strs[1].equals("piesClose")) pieAction('c',null,null,rec);
           else System.out.println("Error: Unknown grpClose operation:"+strs[1]);
		}
        else if(message.indexOf("Delete\t")!=-1)
		{  strs=client.splitTokens(message,3);
           hdl=Integer.parseInt(strs[2]);    //  process slot
           rec=new ParamRecord(null,null,null,0d,0d,0d,
                   null,0d, 0d,0,0,0,0,hdl,0);   //  process slot for line,bars,pie
           if(strs[1].equals("lineDelete")) lineAction('d',null,null,rec);
           else if(strs[1].equals("barsDelete")) barsAction('d',null,null,rec);
           else if(strs[1].equals("piesDelete")) pieAction('d',null,null,rec);
           else System.out.println("Error: Unknown grpDelete operation:"+strs[1]);
		}
        else if(message.indexOf("grpTile\t")!=-1)  layoutWindows();
        else if(message.indexOf("grpEnd\t")!=-1)
  		{  for(int i=0;i<MAX_SLOTS;i++)
            {   if(spdmWindows[i]!=null) { spdmWindows[i].setVisible(false);spdmWindows[i].dispose(); spdmWindows[i]=null;}
                if(lineWindows[i]!=null) { lineWindows[i].setVisible(false);lineWindows[i].dispose(); lineWindows[i]=null;}
                if(barWindows[i]!=null) { barWindows[i].setVisible(false); barWindows[i].dispose(); barWindows[i]=null;}
                if(pieWindows[i]!=null) { pieWindows[i].setVisible(false);pieWindows[i].dispose();pieWindows[i]=null;}
            }
		}
        else if(message.indexOf("grpOperation\t")!=-1)
        {   strs=client.splitTokens(message,4);
            // Here hdl is a toolbar button number, 0 to 3, not a slot.
            hdl=Integer.parseInt(strs[2]);    //  op's
            controlId=Integer.parseInt(strs[3]);
            bars=null;line=null;pie=null;
			// Search order is bars, then line, then pie, looking for the window embedded in control
			// controlId. The first match wins.
			bars=findBars(0,controlId,-1);
            if(bars==null) line=findLine(0,controlId,-1);
            if(bars==null && line==null) pie=findPie(0,controlId,-1);
            // Ignores a control id that matches no embedded window, and any button number outside
            // 0..3.
            if((bars==null && line==null && pie==null)||(hdl<0 || hdl>3)) return;
            // The state is flipped before the switch, so the switch reads the new state: 1 means
            // show or open, 0 means hide or close.
            if(bars!=null)
            {   if(bars.buttonStates[hdl]==0) bars.buttonStates[hdl]=1;
                else bars.buttonStates[hdl]=0;
			}
            else if(line!=null)
            {   if(line.buttonStates[hdl]==0) line.buttonStates[hdl]=1;
                else line.buttonStates[hdl]=0;
			}
            else
			{	if(pie.buttonStates[hdl]==0) pie.buttonStates[hdl]=1;
                else pie.buttonStates[hdl]=0;
            }
            switch(hdl)
            {   case 0:  //  redraw
                    if(bars!=null) bars.repaintPlot();
                    else if(line!=null) line.repaintGraph();
                    else pie.repaintPlot();
                    break;
                case 1:	 //  show/hide legend
                    // The legend popup is built when the state turns 1. When it turns 0, the popup
                    // is hidden, disposed and cleared, if one exists.
                    if(bars!=null)
                    {   if(bars.buttonStates[1]==1) {bars.popupWindow=new BarLegendWindow("BARS LEGEND",bars);}
                        else
                        {   if(bars.popupWindow!=null)
                            {   bars.popupWindow.setVisible(false);
                                bars.popupWindow.dispose(); bars.popupWindow=null;
                            }
                        }
	    	        }
                    else if(line!=null)
                    {   if(line.buttonStates[1]==1) {line.popupWindow=new ValueWindow("LINES LEGEND",line);}
                        else
                        {   if(line.popupWindow!=null)
                            {   line.popupWindow.setVisible(false);
                                line.popupWindow.dispose(); line.popupWindow=null;
                            }
		                }
                    }
                    else
			        {  if(pie.buttonStates[1]==1) {pie.popupWindow=new LegendWindow("PIES LEGEND",pie);}
                        else
                        {   if(pie.popupWindow!=null)
                            {   pie.popupWindow.setVisible(false);
                                pie.popupWindow.dispose(); pie.popupWindow=null;
                            }
		                }
                    }
                    break;
                case 2:  //  options dialog
                    // The options dialog follows the same toggle, but is shut through close()
                    // rather than hide and dispose.
                    if(bars!=null)
                    {   if(bars.buttonStates[2]==1) {bars.optionsDialog=new BarsOptions("BARS OPTIONS",bars);}
                        else
                        {   if(bars.optionsDialog!=null)
                            {   bars.optionsDialog.close();     bars.optionsDialog=null;
                            }
	    	            }
                    }
                    else if(line!=null)
                    {   if(line.buttonStates[2]==1) {line.optionsDialog=new LineSettingsDialog("LINES OPTIONS",line);}
                        else
                        {   if(line.optionsDialog!=null)
                            {   line.optionsDialog.close();     line.optionsDialog=null;
                            }
                        }
                    }
                    else
                    {   if(pie.buttonStates[2]==1) {pie.optionsDialog=new PieSettingsDialog("PIES OPTIONS",pie);}
                        else
                        {   if(pie.optionsDialog!=null)
                            {   pie.optionsDialog.close();     pie.optionsDialog=null;
                            }
                        }
                    }
                    break;
                case 3:  //   Open Web page
				{   String str="http://"+client.serverHost;
                    if(client.serverHost.indexOf(':')!=-1) str="http://["+client.serverHost+"]";
                    str+=":"+client.appWindow.webPort+"/@grp/web/grp.htm";
                    client.appWindow.openUrlWindow(str);
                }
            }
		}
    }
    /**
     * action is one of: c close, o open, a add trace, d delete trace, s focus, t tile, u update.
     */
    public void  lineAction(char action,double[] values,double[] times,ParamRecord rec)
	{  int i,slot,device;
       // Used only by the update action.
       double[]  vals=new double[MAX_ITEMS];
       double[]  etim=new double[MAX_ITEMS];
       GraphWindow   line;
       long recSlot;
       switch(action)
       {
           case 'c':    // Dialog Close
               slot=(int)rec.slot;
               // findLine returns null for a slot outside 0..47, so the store below only runs for
               // a valid slot.
               line=findLine(slot,-1,-1);
               if(line==null) return;
               lineWindows[slot]=null;
               line.closeWindow();
               // If the closed window was active, activeLine moves to the first remaining slot. It
               // keeps its old value if no window remains.
               if(slot==activeLine)  selectFirstLine();
               break;
           case 'o':
               recSlot=rec.slot;
               if(recSlot>=0 && recSlot<MAX_ITEMS)
               {
                   // Reuses a window already at this slot, or an embedded one with the same host control.
                   // Only when neither exists is a new frame built.
                   line=lineWindows[(int)recSlot];  // Is slot or device open ?
                   // Reuse order: the window already at this slot, then any window embedded under
                   // the same host control id. Only a reused window is reconfigured, laid out and
                   // repainted.
                   if(line==null && (line=(GraphWindow)findByHostControl(rec.hostControlId))==null)
                       line=new GraphWindow(client,this,"DLG_LINE",rec);
                   else
                   {
                       line.loadConfig(this,rec);
                       line.onLayoutChanged(); line.focusComponent.repaint();
                   }
                   // Set to 1 whether the window is new or reused, counting the trace at the
                   // opening slot.
                   line.traceCount=1;
                   line.graphIndex=(int)recSlot;
                   // The window is stored at recSlot even when it was found by host control under
                   // another slot.
                   lineWindows[line.graphIndex]=line;
                   activeLine=line.graphIndex;
                   // traceEnabled[slot] holds the device index, and nonzero marks the trace as
                   // shown. lineCounter is post-incremented, so traces get colour indices 0, 1, 2
                   // in order of arrival.
                   line.traceEnabled[line.graphIndex]=rec.index;
                   line.defaultColors[line.graphIndex]=line.lineCounter++;
                   line.labels[line.graphIndex]=rec.name;
               }
               break;
           case 'a':  // Dialog Add Line
               recSlot=rec.slot;
               if(recSlot<0 || recSlot>=MAX_ITEMS) return;
               // Target: the embedded window with this host control id if the id is positive,
               // otherwise the active window.
               line=findLine(activeLine,rec.hostControlId,-1);
               if(line==null) return;
               // Zero means the slot is not shown. Adding a trace that is already shown only
               // relabels it.
               if(line.traceEnabled[(int)recSlot]==0)
               {
                   line.traceEnabled[(int)recSlot]=rec.index; // device index
                   line.traceCount+=1;
                   line.defaultColors[(int)recSlot]=line.lineCounter++;
               }
               // else Already on report
               if(rec.name!=null)   line.labels[(int)recSlot]=rec.name;
               else   line.labels[(int)recSlot]=" ";
               line.repaintGraph();
               if(line.popupWindow!=null) line.popupWindow.refresh();
               break;
           case 'd':  // Dialog Delete
               recSlot=rec.slot;
               if(recSlot<0 || recSlot>=MAX_ITEMS) return;
               // Target: the first window with a trace shown at recSlot, otherwise the active
               // window.
               line=findLine(activeLine,-1,(int)recSlot);
               if(line==null) return;
               // The count drops only when the flag was set, so deleting an absent trace leaves
               // traceCount alone.
               if(line.traceEnabled[(int)recSlot]!=0)
               {
                   line.traceEnabled[(int)recSlot]=0;
                   line.traceCount-=1;
               }
               //else Not on line
               line.repaintGraph();
               if(line.popupWindow!=null) line.popupWindow.refresh();
               // When the last trace is removed, an embedded window (hostControlId!=0) is reset and
               // kept. A standalone one is closed.
               if(line.traceCount==0)
               {   if(line.hostControlId!=0)
                   {   sampleCount=0; line.sampleCount=0;
                       line.lineCounter=0;
                       line.onLayoutChanged();
                   }
                   else
                   {   line.closeWindow();
                       // activeLine moves to the first non-null slot, or keeps its value if there
                       // is none.
                       selectFirstLine();
               }   }
               break;
           case 's':  //  focus
               recSlot=rec.slot;
               line=findLine((int)recSlot,-1,-1);
               if(line!=null)
               {  line.focusComponent.requestFocus();
                  // Only a focus that finds a window changes the active slot.
                  activeLine=(int)recSlot;
               }
               break;
           case 't':   // Dialog Tile
               layoutWindows();
               break;
           case 'u':  // Update
               // Windows receive fresh copies rather than the caller's arrays. All windows share
               // the same copy.
               for(i=0;i<MAX_ITEMS;i++)  {  vals[i]=values[i]; etim[i]=times[i];}
               for(device=0; device <MAX_ITEMS;device++)
               {   line=findLine(device,-1,-1);
                   // With device and control id both -1, findLine returns the window stored at
                   // this slot, if any.
                   if(line!=null) line.addSamples(vals,etim);
               }
               break;
       }
	}
    public void  spdmAction(char action,double[] values,double[] times,ParamRecord rec)
    {   int slot,device;
        GaugeWindow   spdm;
        long recSlot;
        switch(action)
        {
            case 'c':   // Dialog Close
                // Slot comes from rec.slot and is not range checked here. getSpdm guards only
                // the lookup, not the later store.
                slot=(int)rec.slot;
                // getSpdm returns null for an out-of-range slot, ending the close before the
                // store.
                spdm=getSpdm(slot);
                if(spdm==null) return;
                spdm.closeWindow();
                spdmWindows[slot]=null;
                break;
            case 'o':
                recSlot=rec.slot;
                if(recSlot>=0 && recSlot<MAX_SLOTS)
                {
                    // Always a new gauge; an existing gauge at this slot is closed first.
                    if(spdmWindows[(int)recSlot]!=null) spdmWindows[(int)recSlot].closeQuietly();
                    spdm=new GaugeWindow(client,this,"DLG_SPDM",rec);
                    spdm.graphIndex=(int)rec.slot;
                    spdmWindows[spdm.graphIndex]=spdm;
                }
                break;
            case 's':   // focus
                spdm=getSpdm((int)rec.slot);
                if(spdm!=null) spdm.focusComponent.requestFocus();
                break;
            case 't':   // Dialog Tile
                layoutWindows();
                break;
            case 'u':
                for(device=0; device <MAX_SLOTS;device++)
                {
                    // The gauge at slot d receives only values[d] and times[d]. Both arrays come
                    // from handleCommand with MAX_ITEMS entries, so every slot index is in range.
                    spdm=getSpdm(device);
                    if(spdm!=null)
                    spdm.addSample(values[device],times[device]);
                }
                break;
        }
    }
    public void  barsAction(char action,double[] values,double[] times,ParamRecord rec)
	{  int i,slot,device;
       double[]  vals=new double[MAX_ITEMS];
       double[]  etim=new double[MAX_ITEMS];
       BarGraphFrame  bars;
       long recSlot;
       switch(action)
       {
           case 'c':   // Dialog Close
               slot=(int)rec.slot;
               // findBars returns null for a slot outside 0..47, so the store below runs only for
               // a valid slot. activeBars then moves as in the line close.
               bars=findBars(slot,-1,-1);
               if(bars==null) return;
               barWindows[slot]=null;
               bars.closeWindow();
               if(slot==activeBars) selectFirstBars();
               break;
           case 'o':
               recSlot=rec.slot;
               if(recSlot>=0 && recSlot<MAX_SLOTS)
               {
                   bars=barWindows[(int)recSlot];  // Open with other Views
                   // Reuse order is the same as for lines: the window at this slot, then any
                   // embedded window with this host control id.
                   if(bars==null && (bars=(BarGraphFrame)findByHostControl(rec.hostControlId))==null)
                       bars=new BarGraphFrame(client,this,"DLG_BARS",rec);
                   else
                   {
                       bars.configure(this,rec);
                       bars.onLayoutChanged(); bars.focusComponent.repaint();
                   }
                   // barCount counts shown series. Add and delete keep it in step, and
                   // reaching 0 ends the window.
                   bars.barCount=1;
                   bars.graphIndex=(int)recSlot;
                   barWindows[bars.graphIndex]=bars;
                   activeBars=bars.graphIndex;
                   // seriesModes[slot] holds the device index, and nonzero marks the series as
                   // shown. nextColorIndex hands out colour indices in order.
                   bars.seriesModes[bars.graphIndex]=rec.index;
                   bars.seriesColorIndex[bars.graphIndex]=bars.nextColorIndex++;   // color index
                   bars.seriesNames[bars.graphIndex]=rec.name;
               }
               break;
           case 'a':  // Dialog Add Line
               recSlot=rec.slot;
               if(recSlot<0 || recSlot>=MAX_SLOTS) return;
               // Target: the embedded window with this host control id if the id is positive,
               // otherwise the active bars window.
               bars=findBars(activeBars,rec.hostControlId,-1);
               if(bars==null) return;
               // A series already shown keeps its colour and count and is only renamed.
               if(bars.seriesModes[(int)recSlot]==0)
               {
                   bars.seriesModes[(int)recSlot]=rec.index; // device index
                   bars.seriesColorIndex[(int)recSlot]=bars.nextColorIndex++;
                   bars.barCount++;
               }
               // else Already on report
               if(rec.name!=null)   bars.seriesNames[(int)recSlot]=rec.name;
               else   bars.seriesNames[(int)recSlot]=" ";
               bars.repaintPlot();
               if(bars.popupWindow!=null) bars.popupWindow.refresh();
               break;
           case 'd':   // Dialog Delete
               recSlot=rec.slot;
               if(recSlot<0 || recSlot>=MAX_SLOTS) return;
               // Target: the first bars window with a series shown at recSlot, otherwise the
               // active one.
               bars=findBars(activeBars,-1,(int)recSlot);
               if(bars==null) return;
               if(bars.seriesModes[(int)recSlot]!=0)
               {
                   bars.seriesModes[(int)recSlot]=0;
                   bars.barCount--;
               }
               //else Not on line
               bars.repaintPlot();
               if(bars.popupWindow!=null) bars.popupWindow.refresh();
               // When barCount reaches 0, an embedded window is reset and kept, while a standalone
               // one is closed.
               if(bars.barCount==0)
               {   if(bars.hostControlId!=0)
                   {   sampleCount=0;bars.sampleCount=0; bars.nextColorIndex=0;
                       bars.onLayoutChanged();
                   }
                   else
                   {   bars.closeWindow();
                       selectFirstBars();
               }   }
               else
               {
                   bars.repaintPlot();
                   if(bars.popupWindow!=null) bars.popupWindow.refresh();
               }
               break;
           case 's':
               recSlot=rec.slot;
               bars=findBars((int)recSlot,-1,-1);
               if(bars!=null)
               {   bars.focusComponent.requestFocus();
                   // Only a focus that finds a window changes activeBars.
                   activeBars=(int)recSlot;
               }
               break;
           case 't':  // Dialog Tile
               layoutWindows();
               break;
           case 'u':   // Update
               for(i=0;i<MAX_ITEMS;i++) {  vals[i]=values[i]; etim[i]=times[i]; }
               for(device=0; device <MAX_ITEMS;device++)
               {   bars=findBars(device,-1,-1);
                   // Every bars window gets the same fresh copies of the values and times.
                   if(bars!=null) bars.addSample(vals,etim);
               }
               break;
       }
	}
    public void   pieAction(char action,double[] values,double[] times,ParamRecord rec)
	{  int i,slot,device;
       double[]  vals=new double[MAX_ITEMS];
       double[]  etim=new double[MAX_ITEMS];
       PieWindow   pie;
       long recSlot;
       switch(action)
       {
           case 'c':    // Dialog Close
               slot=(int)rec.slot;
               // findPie returns null for an out-of-range slot, so the slot store runs only for a
               // valid one.
               pie=findPie(slot,-1,-1);
               if(pie==null) return;
               pieWindows[slot]=null;
               pie.closeWindow();
               if(slot==activePie) selectFirstPie();
               break;
           case 'o':
               recSlot=rec.slot;
               if(recSlot>=0 && recSlot<MAX_SLOTS)
               {
                   pie=pieWindows[(int)recSlot];  // Open with other Views
                   // Reuse order is the same as for lines and bars: the window at this slot, then
                   // any embedded window with this host control id.
                   if(pie==null && (pie=(PieWindow)findByHostControl(rec.hostControlId))==null)
                       pie=new PieWindow(client,this,"DLG_PIES",rec);
                   else
                   {
                       pie.applySettings(this,rec);
                       pie.onLayoutChanged(); pie.focusComponent.repaint();
                   }
                   // seriesCount counts shown series here, the way traceCount does for lines.
                   pie.seriesCount=1;
                   pie.graphIndex=(int)recSlot;
                   pieWindows[pie.graphIndex]=pie;
                   activePie=pie.graphIndex;
                   // seriesEnabled[slot] holds the device index, and nonzero marks the series as
                   // shown.
                   pie.seriesEnabled[pie.graphIndex]=rec.index;
                   pie.seriesColorIndex[pie.graphIndex]=pie.nextColorIndex++;   // color index
                   pie.seriesLabels[pie.graphIndex]=rec.name;
               }
               break;
           case 'a':  // Dialog Add Line
               recSlot=rec.slot;
               if(recSlot<0 || recSlot>=MAX_SLOTS) return;
               // Target: the embedded pie with this host control id if the id is positive,
               // otherwise the active pie.
               pie=findPie(activePie,rec.hostControlId,-1);
               if(pie==null) return;
               // A series already shown keeps its colour and count and is only renamed.
               if(pie.seriesEnabled[(int)recSlot]==0)
               {
                   pie.seriesEnabled[(int)recSlot]=rec.index; // device index
                   pie.seriesColorIndex[(int)recSlot]=pie.nextColorIndex++;
                   pie.seriesCount++;
               }
               if(rec.name!=null)   pie.seriesLabels[(int)recSlot]=rec.name;
               else   pie.seriesLabels[(int)recSlot]=" ";
               pie.repaintPlot();
               if(pie.popupWindow!=null) pie.popupWindow.refresh();
               break;
           case 'd':  // Dialog Delete
               recSlot=rec.slot;
               if(recSlot<0 || recSlot>=MAX_SLOTS) return;
               // Target: the first pie with a series shown at recSlot, otherwise the active one.
               pie=findPie(activePie,-1,(int)recSlot);
               if(pie==null) return;
               if(pie.seriesEnabled[(int)recSlot]!=0)
               {
                   pie.seriesEnabled[(int)recSlot]=0;
                   pie.seriesCount--;
               }
               //else Not on line
               pie.repaintPlot();
               if(pie.popupWindow!=null) pie.popupWindow.refresh();
               // When seriesCount reaches 0, an embedded pie is reset and kept, while a standalone
               // one is closed.
               if(pie.seriesCount==0)
               {   if(pie.hostControlId!=0)
                   {   sampleCount=0;pie.sampleCount=0; pie.nextColorIndex=0;
                       pie.onLayoutChanged();
                   }
                   else
                   {   pie.closeWindow();
                       selectFirstPie();
               }   }
               else
               {
                   pie.repaintPlot();
                   if(pie.popupWindow!=null) pie.popupWindow.refresh();
               }
               break;
           case 's':    // focus
               recSlot=rec.slot;
               pie=findPie((int)recSlot,-1,-1);
               if(pie!=null)
               {   pie.focusComponent.requestFocus();
                   activePie=(int)recSlot;
               }
               break;
           case 't':   // Dialog Tile
              layoutWindows();
              break;
           case 'u':   // Update
               for(i=0;i<MAX_ITEMS;i++)  {  vals[i]=values[i]; etim[i]=times[i]; }
               for(device=0;device<MAX_ITEMS;device++)
               {   pie=findPie(device,-1,-1);
                   // Every pie receives the same fresh copies through pushSample.
                   if(pie!=null) pie.pushSample(vals,etim);
               }
               break;
       }
	}
    /**
     * Covers every session in devwin.sessions, not only this controller. Only standalone windows
     * (hostControlId 0) are placed. They run right to left from the top-right corner and wrap to a
     * new row when x goes negative.
     */
    public  void  layoutWindows()   // position all Windows across and down
	{  int x = 0, y = 0;
       Dimension   ds = client.getToolkit().getScreenSize();
       boolean    tiled=false;
	   GroupController   group;
       for(int i=0;i<devwin.sessionCount;i++)
       {  group=devwin.sessions[i];
          for(int j=0;j<MAX_SLOTS*4;j++)
          {   ResizableGraphFrame   dlg;
              if(j<MAX_SLOTS)
              {   dlg=group.spdmWindows[j];
                  if(dlg==null || dlg.hostControlId!=0) continue;
              }
              else if(j<MAX_SLOTS*2)
              {   dlg=group.lineWindows[j-MAX_SLOTS];
                  if(dlg==null || dlg.hostControlId!=0) continue;
              }
              else if(j<MAX_SLOTS*3)
              {   dlg=group.barWindows[j-MAX_SLOTS*2];
                  if(dlg==null || dlg.hostControlId!=0) continue;
              }
              else
              {   dlg=group.pieWindows[j-MAX_SLOTS*3];
                  if(dlg==null || dlg.hostControlId!=0) continue;
              }
              // Example: screen width 1280, base width 300 and insets 4+4 give x=972, then 664,
              // 356 and 48. The next step gives -260, so that window wraps to x=972.
              if(!tiled) { x=ds.width-dlg.baseWidth-dlg.insets().left-dlg.insets().right; y=0; tiled=true; }
              else
              {   x-=dlg.baseWidth+dlg.insets().left+dlg.insets().right;
                  if(x < 0)
                  {   x=ds.width-dlg.baseWidth-dlg.insets().left-dlg.insets().right;
                      // The row step uses the height of the window that wraps, not the tallest
                      // window in the row.
                      y+=dlg.baseHeight+dlg.insets().top+dlg.insets().bottom;
              }   }
              // Each placed window is set back to its base size before it is moved.
              dlg.fixedWidth=dlg.baseWidth; dlg.fixedHeight=dlg.baseHeight;
              dlg.ready=false;
              dlg.move(x,y); dlg.layout(); dlg.ready=true;
          }
       }
	}
    /**
     * Called only for line updates, after the duplicate-time check in handleCommand.
     */
    public void  addSample(double values[],double[] times)
	{  int i, j;
       previousTime=currentTime;
       currentTime=(long)times[0];
       elapsed=computeElapsed();
       sampleCount++;
       // Reaching 122 means 121 rows are full. Rows 1..120 shift down to 0..119, dropping the
       // oldest sample, and the new one goes to row 120.
       if(sampleCount==MAX_HISTORY+2)
	   {  oldestTime=(long)history[0][1][1]; // time of the sample that becomes the oldest
          for(i=0;i<MAX_ITEMS;i++)
		  {  for(j=0;j<=MAX_HISTORY-1;j++)
			 {  history[i][j][0]=history[i][j+1][0];
                history[i][j][1]=history[i][j+1][1];
		     }
          }
          sampleCount=MAX_HISTORY+1;
       }
       for(i=0;i<MAX_ITEMS;i++)
	   {  history[i][sampleCount-1][0]=values[i];
          history[i][sampleCount-1][1]=elapsed;
	   }
	}
    /**
     * The first call sets startTime and returns 0. Because 0 marks an unstarted clock, a first
     * time of 0 leaves startTime at 0, and the next sample starts the clock again.
     */
    public long   computeElapsed()
	{  if(startTime==0)
       {  startTime=currentTime;
          elapsed=0;
	   }
       else
	   {  elapsed=currentTime-startTime;
	   }
       return elapsed;
	}
    /**
     * Returns seconds, minutes, hours and days modulo 365, stopping once the remainder is 0, so
     * higher parts stay 0. For 90061, this gives 1,1,1,1: one day, one hour, one minute and one
     * second. Whole years are dropped.
     */
    public int[]   splitTime(long time)
	{  int       j=0;
       int[]     parts=new int[4]; //sec,min,hours,days
       int[]     units={60,60,24,365};
       long      rest=time;
       for(int i=0;i<4;i++) {parts[i]=(int)(rest%units[i]); j++; rest/=units[i]; if(rest==0) break;}
       return parts;
	}
    /**
     * The bound uses MAX_ITEMS, which equals MAX_SLOTS, the length of spdmWindows.
     */
    public GaugeWindow   getSpdm(int index)
	{  if(index<MAX_ITEMS && index>=0)  return (spdmWindows[index]);
       else return null;
	}
    /**
     * Lookup priority: an embedded window whose hostControlId equals controlId (controlId>0; this
     * also makes it active), then any window showing device, then the window at slot.
     */
    public GraphWindow   findLine(int slot,int controlId,int device)
	{  GraphWindow  dlg;
       if(controlId>0)   //  search for handle in all windows
	   {  for(int i=0;i<MAX_ITEMS;i++)
		  {  dlg=lineWindows[i];
             if(dlg!=null && dlg.hostControlId==controlId)
			 {   activeLine=i; return dlg;
	   }   }   }
       if(device>=0)   // window that shows the device
	   {  for(int j=0;j<MAX_ITEMS;j++)
		  {  dlg=lineWindows[j];
             if(dlg!=null)
             {  if(dlg.traceEnabled[device]!=0) {return dlg;}
       }   }   }
       if(slot>=0 && slot<MAX_ITEMS)    return(lineWindows[slot]);
       else return null;
	}
    /**
     * Same lookup order as findLine: a host control match (which also sets activeBars), then the
     * first window whose seriesModes[device] is nonzero, then the slot.
     */
    public BarGraphFrame   findBars(int slot, int controlId,int device)
	{  BarGraphFrame   dlg;
       if(controlId>0)
       {  for(int i=0;i<MAX_SLOTS;i++)
		  {  dlg=barWindows[i];
             if(dlg!=null && dlg.hostControlId==controlId)
			 {  activeBars=i; return dlg;
       }   }   }
       if(device>=0)
       {  for(int j=0;j<MAX_SLOTS;j++)
		  {  dlg=barWindows[j];
             if(dlg!=null)
			 {  if(dlg.seriesModes[device]!=0) {return dlg;}
       }   }   }
       if(slot>=0 && slot<MAX_SLOTS)   return(barWindows[slot]);
       else return null;
	}
    /**
     * Same lookup order as findLine: a host control match (which also sets activePie), then the
     * first pie whose seriesEnabled[device] is nonzero, then the slot.
     */
    public PieWindow   findPie(int slot, int controlId,int device)
	{  PieWindow   dlg;
       if(controlId>0)
	   {  for(int i=0;i<MAX_SLOTS;i++)
		  {  dlg=pieWindows[i];
             if(dlg!=null && dlg.hostControlId==controlId)
			 {  activePie=i; return dlg;
	   }   }   }
       if(device>=0)   // window that shows the device
       {  for(int j=0;j<MAX_SLOTS;j++)
		  {  dlg=pieWindows[j];
             if(dlg!=null)
			 {   if(dlg.seriesEnabled[device]!=0) {return dlg;}
       }   }   }
       if(slot>=0 && slot<MAX_SLOTS)    return(pieWindows[slot]);
       else return null;
	}
    /**
     * Picks the lowest non-null slot. It leaves activeLine unchanged when every slot is empty, and
     * the bars and pie versions below work the same way.
     */
    void  selectFirstLine()
    {   for(int j=0;j<MAX_ITEMS;j++)
        {   if(lineWindows[j]!=null) {activeLine=j; return;}
        }
    }
    void  selectFirstBars()
    {   for(int j=0;j<MAX_SLOTS;j++)
        {   if(barWindows[j]!=null) {activeBars=j; return;}
        }
    }
    void  selectFirstPie()
    {   for(int j=0;j<MAX_SLOTS;j++)
        {   if(pieWindows[j]!=null) {activePie=j; return;}
        }
    }
    /**
     * Date.toString has the form "EEE MMM dd HH:mm:ss zzz yyyy". The zone runs from character 20
     * to the last space; cutting it leaves "EEE MMM dd HH:mm:ss yyyy" whatever its length.
     */
    static String   formatDate(java.util.Date date) // GMT = "Sat Jan 10 21:41:32 GMT 1998"
	{  String s;
       if(date==null) date=new java.util.Date();
       s=date.toString();
       s=s.substring(0,20)+s.substring(s.lastIndexOf(' ')+1);   // drop the timezone field
       return s;
	}
    /**
     * seconds counts from the Unix epoch. For "Sat Jan 10 21:41:32 1998", time[0] becomes
     * "21:41:32" and date[0] becomes "Jan 10,1998". The same text is also returned.
     */
    String  formatTimestamp(String[] time,String[] date, long seconds)
	{  String astime=formatDate(new java.util.Date(seconds*1000));
       if(astime!=null)
       { time[0]=astime.substring(11,19); date[0]=astime.substring(4,10)+"," +astime.substring(20,24);}
       else
       { time[0]="Bad"+"_"+"Time"; date[0]="Bad"+"_"+"Date";}
       return time[0];
	}
    /**
     * Returns the first window of any kind embedded under the same hostControlId, searching line,
     * bars, pie and then spdm. Zero or negative means not embedded, and nothing is returned for
     * it.
     */
    ResizableGraphFrame  findByHostControl(int controlId)  //find another open embedded dialog
	{  ResizableGraphFrame  dlg;
       if(controlId<=0) return null;
       dlg=null;
       for(int i=0;i<MAX_ITEMS;i++)
	   {  dlg=lineWindows[i];
          if(dlg!=null && dlg.hostControlId==controlId)
		  {  return(dlg);
       }   }
       for(int j=0;j<MAX_SLOTS;j++)
	   {  dlg=barWindows[j];
          if(dlg!=null && dlg.hostControlId==controlId)
          {  return(dlg);
       }   }
       for(int k=0;k<MAX_SLOTS;k++)
	   {  dlg=pieWindows[k];
          if(dlg!=null && dlg.hostControlId==controlId)
          {  return(dlg);
       }   }
       for(int l=0;l<MAX_SLOTS;l++)
       {  dlg=spdmWindows[l];
          if(dlg!=null && dlg.hostControlId==controlId)
          {  return(dlg);
       }   }
       return null;
	}
}
