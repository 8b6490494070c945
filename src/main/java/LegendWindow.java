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
   public LegendWindow(String caption, ResizableGraphFrame host0) {
      super(caption, host0);
      
      PieWindow barsWindow = (PieWindow) owner;
      itemCount = barsWindow.seriesCount; 
      // sampleCount is 1-based, so 0 becomes -1, which means no sample yet.
      sampleIndex = barsWindow.sampleCount - 1;

      // A legendControlId of 0 shows this as a floating window; otherwise it draws into an existing
      // control found by legendControlId.
      if (barsWindow.legendControlId == 0) {
         barsWindow.legendComponent = this;
         setTitle(caption);
         Rectangle focusRect = barsWindow.focusComponent.bounds();
         
         move(focusRect.x, focusRect.y);
         setVisible(true);
         toFront();
         refresh();
         
         if (barsWindow.hostControlId != 0) shown = true;
      }
      else {
         customInsets = new Insets(0, 0, 0, 0);
         int index = barsWindow.owner.findControlIndex(barsWindow.legendControlId);
         barsWindow.legendComponent = barsWindow.owner.getComponentAt(index);
         // Points the control back at this window, so its paint calls paintContent here.
         if (barsWindow.legendComponent instanceof GraphLabel) ((GraphLabel) barsWindow.legendComponent).owner = this;
         else if (barsWindow.legendComponent instanceof KeyButton) ((KeyButton) barsWindow.legendComponent).dialog = this;
         refresh();
      }
   }
   
   public void closeWindow() {
      if (owner != null) {
         PieWindow barsWindow = (PieWindow) owner;
         barsWindow.buttonStates[1] = 0;
         barsWindow.popupWindow = null;
         // Repaints only the area of button 1 so it is drawn released again.
         barsWindow.focusComponent.repaint(barsWindow.buttonRects[1].x, barsWindow.buttonRects[1].y, barsWindow.buttonRects[1].width, barsWindow.buttonRects[1].height);
      }
      hide();
      dispose();
   }
   
   @Override
   public void setLevel(int level) {
      PieWindow barsWindow = (PieWindow) owner;
      itemCount = barsWindow.seriesCount; 
      sampleIndex = level;
      barsWindow.legendComponent.repaint();
   }

   @Override
   void refresh() {
      PieWindow barsWindow = (PieWindow) owner;
      itemCount = barsWindow.seriesCount;
      itemWidth = 6 * 12;
      // In time mode ('t') each item takes one line of 13 pixels; otherwise it takes two lines for
      // the title and the value.
      if (barsWindow.configString.charAt(0) == 't') itemHeight = 11 + 2;
      else itemHeight = 2 * (11 + 2);
                  
      // Example: 3 items at 26 pixels each give 55 + 90 - 26 = 119.
      contentHeight = 11 * (5) + ((itemHeight + 4) * itemCount) - itemHeight; 
      
      if (barsWindow.legendControlId == 0) layout();
      setLevel(barsWindow.sampleCount - 1);
   }
   
   @Override
   public void paint(Graphics g) { paintContent(g); }

   @Override
   public void paintContent(Graphics g) {
      PieWindow barsWindow = (PieWindow) owner;
      int indices[] = new int[5];
      String title = "AAA", value = "BBB";
      Rectangle item1Rect = new Rectangle(0, 0, 0, 0);
      int yPos = padTop((6 + 4)), fontHeight = itemHeight, fontWidth = itemWidth;
      Color colors[] = new Color[48];
      Color foregroundColor = Color.gray, backgroundColor = Color.darkGray, controlColor = Color.white, selectedColor = new Color(0, 128, 0), linkColor = new Color(255, 0, 0), visitedColor = Color.gray, altLinkColor = new Color(0, 0, 255), hilightColor = new Color(255, 255, 0);
      Color item0Color = new Color(0, 255, 0), item1Color = new Color(255, 0, 255), item2Color = new Color(0, 255, 255), item3Color = new Color(255, 153, 0);

      colors[0] = linkColor;
      colors[1] = altLinkColor;
      colors[2] = backgroundColor;
      colors[3] = controlColor;
      colors[4] = item0Color;
      colors[5] = hilightColor;
      colors[6] = selectedColor;
      colors[7] = item1Color;
      colors[8] = item2Color;
      colors[9] = item3Color;
      
      // The 10 base colours repeat, so colour index i gives the same colour as i mod 10.
      for (int i = 10; i < 48; i++) colors[i] = colors[i - 10];
   
      Dimension size = owner.legendComponent.size();
      int areaWidth = size.width - insets().left - insets().right;
      int areaHeight = size.height - insets().top - insets().bottom;

      g.setColor(devwin.panelColor);
      devwin.fillGradient((Graphics2D) g, devwin.panelColor, padLeft(0), padTop(0), areaWidth, areaHeight, true);
   
      g.setFont(labelFont);
      item1Rect.x = padLeft((areaWidth / 2) + 35);
      item1Rect.width = fontWidth;
      int fmHeight = g.getFontMetrics(labelFont).getHeight();
      boolean statesPrinted = false;
      
      for (int i = 0; i < 48; i++) {
         if (barsWindow.seriesEnabled[i] != 0) {
            if (barsWindow.configString.charAt(0) == 't') {
               if (!statesPrinted) {
                  long iVal = 0L;
                  // In time mode one shared timestamp is taken from the first enabled series and
                  // printed once at the top.
                  if (sampleIndex >= 0) iVal = (long) barsWindow.seriesData[i][sampleIndex][1];
                  
                  int[] times = barsWindow.chartData.splitTime(iVal);
                  if (barsWindow.rateMode != 0) title = "t=" + times[2] + ":" + times[1] + ":" + times[0] + " /per sec";
                  else title = "t=" + times[2] + ":" + times[1] + ":" + times[0];
               }
            }
            else {
               double yVal = 0.0;
               if (sampleIndex >= 0) yVal = barsWindow.seriesData[i][sampleIndex][1];
               
               title = barsWindow.formatValue(yVal); 
            }
            
            if (barsWindow.rateMode != 0) {
               // The interval needs this sample and the one before it, so it begins from index 1 and
               // shows "waiting..." before that.
               if (sampleIndex > 0) {
                  // Change in the first component over change in the second between the last two
                  // samples; equal second components divide by zero.
                  double tinterval = (barsWindow.seriesData[i][sampleIndex][0] - barsWindow.seriesData[i][sampleIndex - 1][0]) / (barsWindow.seriesData[i][sampleIndex][1] - barsWindow.seriesData[i][sampleIndex - 1][1]); 
                  value = barsWindow.formatValue(tinterval);
               }
               else value = "waiting...";
            }
            else {
               double xVal = 0.0;
               if (sampleIndex >= 0) xVal = barsWindow.seriesData[i][sampleIndex][0];
            
               value = barsWindow.formatValue(xVal);
            }
            
            item1Rect.y = yPos + 4;
            item1Rect.height = fontHeight;
            yPos = item1Rect.y + item1Rect.height;
   
            drawBorder(g, new Rectangle(item1Rect.x - 1 - insets().left, item1Rect.y + 2 - insets().top, item1Rect.width, item1Rect.height));
            
            int textY = item1Rect.y;
            
            if (barsWindow.configString.charAt(0) == 't') {
               if (!statesPrinted) {
                  g.setColor(Color.black);
                  statesPrinted = true;
                  
                  g.drawString(title, padLeft(2), padTop(2) + fmHeight);
               }
            }
            else {
               g.setColor(Color.black);
               g.drawString(title, item1Rect.x, textY + fmHeight);
               textY = textY + fmHeight + 1;
            }
            
            g.setColor(Color.black);
            g.drawString(value, item1Rect.x + 1, textY + fmHeight);
   
            String text3 = barsWindow.seriesLabels[i];
            // A value of -1 means the colour comes from seriesColorIndex; otherwise the enabled
            // value is a 1-based colour index.
            if (barsWindow.seriesEnabled[i] == -1) g.setColor(colors[barsWindow.seriesColorIndex[i]]);
            else g.setColor(colors[barsWindow.seriesEnabled[i] - 1]);
   
            g.drawString(text3, padLeft(2), textY + fmHeight);
         }
      }
         
      // Only an embedded legend gets a frame; a floating window has its own border.
      if (barsWindow.legendControlId != 0) {
         g.setColor(Color.black);
         g.drawRect(0, 0, areaWidth - 1, areaHeight - 1);
      }
   }
}
