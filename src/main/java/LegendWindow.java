/*
 * Draws a legend for a pie chart owner: for the current sample index it lists each enabled series
 * with its x value (or one shared time stamp) and its value or rate, each in its own bordered box.
 * The constructor either opens it as a floating window at the chart's focus component or binds it
 * to an existing control, which then calls back into paintContent to draw. refresh sizes the
 * content from the series count and calls setLevel, which stores the sample index and repaints
 * whichever component shows the legend. closeWindow releases the chart's popup button and disposes
 * the window.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Overlay that lists, for one selected sample index, each enabled series of the owning PieWindow
 * with its values.
 */
class LegendWindow extends OverlayFrame {
   public LegendWindow(String caption, ResizableGraphFrame graph) {
      super(caption, graph);
      
      // owner is the graph handed to super; every method here needs it to be a PieWindow and casts
      // it the same way.
      PieWindow pie = (PieWindow) owner;
      itemCount = pie.seriesCount; 
      // sampleCount is 1-based, so 0 becomes -1, which means no sample yet.
      sampleIndex = pie.sampleCount - 1;

      // A legendControlId of 0 shows this as a floating window; otherwise it draws into an existing
      // control found by legendControlId.
      if (pie.legendControlId == 0) {
         pie.legendComponent = this;
         setTitle(caption);
         // The floating window opens at the top-left corner of the chart's focus component.
         Rectangle focusRect = pie.focusComponent.bounds();
         
         move(focusRect.x, focusRect.y);
         setVisible(true);
         toFront();
         refresh();
         
         if (pie.hostControlId != 0) shown = true;
      }
      else {
         customInsets = new Insets(0, 0, 0, 0);
         int index = pie.owner.findControlIndex(pie.legendControlId);
         pie.legendComponent = pie.owner.getComponentAt(index);
         // Binding this as the label's owner makes GraphLabel.paint route to paintContent, so the
         // control draws the legend itself; a KeyButton takes it as its dialog instead.
         if (pie.legendComponent instanceof GraphLabel) ((GraphLabel) pie.legendComponent).owner = this;
         else if (pie.legendComponent instanceof KeyButton) ((KeyButton) pie.legendComponent).dialog = this;
         refresh();
      }
   }
   
   public void closeWindow() {
      if (owner != null) {
         PieWindow pie = (PieWindow) owner;
         // Index 1 of buttonStates and buttonRects is the button tied to this popup; resetting it
         // and repainting only its rectangle redraws that button as released.
         pie.buttonStates[1] = 0;
         pie.popupWindow = null;
         pie.focusComponent.repaint(pie.buttonRects[1].x, pie.buttonRects[1].y, pie.buttonRects[1].width, pie.buttonRects[1].height);
      }
      hide();
      dispose();
   }
   
   @Override
   public void setLevel(int level) {
      PieWindow pie = (PieWindow) owner;
      itemCount = pie.seriesCount; 
      sampleIndex = level;
      // legendComponent is this window when floating or the bound control when embedded, so the
      // repaint reaches whichever one shows the legend.
      pie.legendComponent.repaint();
   }

   @Override
   void refresh() {
      PieWindow pie = (PieWindow) owner;
      itemCount = pie.seriesCount;
      itemWidth = 6 * 12;
      // In time mode the time is drawn once at the top, so each entry holds one line; otherwise
      // each entry holds an x line and a value line.
      if (pie.configString.charAt(0) == 't') itemHeight = 11 + 2;
      else itemHeight = 2 * (11 + 2);
                  
      // For example three series outside time mode give 11 * 5 + (26 + 4) * 3 - 26 = 119 pixels.
      contentHeight = 11 * (5) + ((itemHeight + 4) * itemCount) - itemHeight; 
      
      if (pie.legendControlId == 0) layout();
      // Shows the newest sample; with no samples yet this passes -1.
      setLevel(pie.sampleCount - 1);
   }
   
   @Override
   public void paint(Graphics g) { paintContent(g); }

   @Override
   public void paintContent(Graphics g) {
      PieWindow pie = (PieWindow) owner;
      int indices[] = new int[5];
      String xText = "AAA", valueText = "BBB";
      Rectangle box = new Rectangle(0, 0, 0, 0);
      int top = padTop((6 + 4));
      Color colors[] = new Color[48];
      Color gray = Color.gray, darkGray = Color.darkGray, white = Color.white, darkGreen = new Color(0, 128, 0), red = new Color(255, 0, 0), gray2 = Color.gray, blue = new Color(0, 0, 255), yellow = new Color(255, 255, 0);
      Color green = new Color(0, 255, 0), magenta = new Color(255, 0, 255), cyan = new Color(0, 255, 255), orange = new Color(255, 153, 0);

      colors[0] = red;
      colors[1] = blue;
      colors[2] = darkGray;
      colors[3] = white;
      colors[4] = green;
      colors[5] = yellow;
      colors[6] = darkGreen;
      colors[7] = magenta;
      colors[8] = cyan;
      colors[9] = orange;
      
      // The ten base colours repeat across all 48 slots, so slot 23 takes the colour of slot 3,
      // white.
      for (int i = 10; i < 48; i++) colors[i] = colors[i - 10];
   
      Dimension size = owner.legendComponent.size();
      int areaWidth = size.width - insets().left - insets().right;
      int areaHeight = size.height - insets().top - insets().bottom;

      g.setColor(devwin.panelColor);
      devwin.fillGradient((Graphics2D) g, devwin.panelColor, padLeft(0), padTop(0), areaWidth, areaHeight, true);
   
      g.setFont(labelFont);
      box.x = padLeft((areaWidth / 2) + 35);
      box.width = itemWidth;
      int fontHeight = g.getFontMetrics(labelFont).getHeight();
      boolean timeShown = false;
      
      // All 48 series slots are walked and only enabled ones are drawn; each drawn entry pushes
      // top down by 4 plus itemHeight.
      for (int i = 0; i < 48; i++) {
         if (pie.seriesEnabled[i] != 0) {
            if (pie.configString.charAt(0) == 't') {
               if (!timeShown) {
                  long time = 0L;
                  // With sampleIndex at -1 no sample exists yet, so time 0 is shown.
                  if (sampleIndex >= 0) time = (long) pie.seriesData[i][sampleIndex][1];
                  
                  int[] parts = pie.chartData.splitTime(time);
                  // The time parts are printed in reverse array order, parts[2] first.
                  if (pie.rateMode != 0) xText = "t=" + parts[2] + ":" + parts[1] + ":" + parts[0] + " /per sec";
                  else xText = "t=" + parts[2] + ":" + parts[1] + ":" + parts[0];
               }
            }
            else {
               double x = 0.0;
               if (sampleIndex >= 0) x = pie.seriesData[i][sampleIndex][1];
               
               xText = pie.formatValue(x); 
            }
            
            if (pie.rateMode != 0) {
               // The interval needs this sample and the one before it, so it begins from index 1 and
               // shows "waiting..." before that.
               if (sampleIndex > 0) {
                  // The rate is the change in value over the change in x between this sample and
                  // the one before; values 10 then 40 at x 2 then 5 give 30 / 3 = 10.
                  double rate = (pie.seriesData[i][sampleIndex][0] - pie.seriesData[i][sampleIndex - 1][0]) / (pie.seriesData[i][sampleIndex][1] - pie.seriesData[i][sampleIndex - 1][1]); 
                  valueText = pie.formatValue(rate);
               }
               else valueText = "waiting...";
            }
            else {
               double value = 0.0;
               if (sampleIndex >= 0) value = pie.seriesData[i][sampleIndex][0];
            
               valueText = pie.formatValue(value);
            }
            
            box.y = top + 4;
            box.height = itemHeight;
            top = box.y + box.height;
   
            // The border is shifted left and up by the insets and two pixels down, relative to
            // where the entry's text is drawn.
            drawBorder(g, new Rectangle(box.x - 1 - insets().left, box.y + 2 - insets().top, box.width, box.height));
            
            int textY = box.y;
            
            if (pie.configString.charAt(0) == 't') {
               if (!timeShown) {
                  g.setColor(Color.black);
                  timeShown = true;
                  
                  g.drawString(xText, padLeft(2), padTop(2) + fontHeight);
               }
            }
            else {
               g.setColor(Color.black);
               g.drawString(xText, box.x, textY + fontHeight);
               textY = textY + fontHeight + 1;
            }
            
            g.setColor(Color.black);
            g.drawString(valueText, box.x + 1, textY + fontHeight);
   
            String name = pie.seriesLabels[i];
            // A seriesEnabled of -1 takes its colour from seriesColorIndex; any other non-zero
            // value is a 1-based palette index, so 3 picks colors[2], dark gray.
            if (pie.seriesEnabled[i] == -1) g.setColor(colors[pie.seriesColorIndex[i]]);
            else g.setColor(colors[pie.seriesEnabled[i] - 1]);
   
            g.drawString(name, padLeft(2), textY + fontHeight);
         }
      }
         
      // Only the embedded legend gets this black frame; the floating one is not framed here.
      if (pie.legendControlId != 0) {
         g.setColor(Color.black);
         g.drawRect(0, 0, areaWidth - 1, areaHeight - 1);
      }
   }
}
