/*
 * Paints a scrollable picture of lines, text boxes and images, optionally over a background image,
 * onto a KeyButton or GraphLabel, and turns mouse and key input into scrolling and server click
 * commands. The thumb positions hThumbPos and vThumbPos serve as both scroll state and content
 * offset: paint() shifts content by each thumb's distance from scrollSize and sets the bar flags
 * that handleMouse() later hit-tests. handleMouse() records presses, finds the topmost item and
 * sends CLICK or DCLICK through the owner. repaintArrows() then clears the pressed look left by a
 * press.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * ScrollCanvas paints a list of lines, texts and images onto a component,
 * with scroll bars when the content exceeds the component's size. It
 * tracks mouse presses and clicks on its items and sends click events
 * to the server.
 */
class ScrollCanvas {

     static final int ITEM_SPACING = 18;
     static final int MIN_SIZE = 6;
     static final int LABEL_MARGIN = 11;

     /**
      * Values of ElementInfo.kind that paint() draws; an item of any other kind is skipped.
      */
     static final byte LINE_TYPE = 1;
     static final byte IMAGE_TYPE = 2;
     static final byte TEXT_TYPE = 3;

     static final byte FONT_PLAIN = 1;
     static final byte FONT_BOLD = 2;
     static final byte FONT_ITALIC = 3;
     /**
      * Shared by all instances: the canvas that handled the most recent press or click, never set
      * by a query.
      */
     static ScrollCanvas active = null;

     /* The width of the scroll bars */
     int scrollSize = 15;

     /* The point where the mouse was last pressed
      */
     Point pressPoint = null;
     /**
      * Sent as IDN in click commands and passed to image requests.
      */
     int controlId = 0;
     ClientWindow owner = null;
     /**
      * Index into owner.appWindow.images of the background image, or -1 for none; setItemImage
      * sets it when called without an item.
      */
     int imageIndex = -1;
     JComponent canvas = null;
     int originX = 0;
     int originY = 0;

     /* The items drawn on the canvas
      */
     Vector items = null;
     Font font = null;
     /**
      * Taken from the canvas size at construction; every bar, arrow and thumb position is computed
      * from these two values.
      */
     int width;
     int height;
     /**
      * Zero turns every scroll step method into a no-op and stops paint() from drawing the bars;
      * any other value enables both.
      */
     int scrollMode = 0;
     /**
      * Recomputed on each paint; handleMouse and the scroll methods act on the values from the
      * most recent paint.
      */
     boolean hasRightBar = false;
     boolean hasBottomBar = false;

     /* Vertical Thumb position */
     int vThumbPos;
     /**
      * Item hit by the last press or click, or null; handleMouse compares it with the previous
      * value to decide whether to send a click.
      */
     ElementInfo selectedItem = null;
     /**
      * Set by a press on an arrow so paint() fills that square dark gray; repaintArrows clears
      * each flag and repaints its square.
      */
     boolean leftArrowPressed = false;
     boolean rightArrowPressed = false;
     boolean upArrowPressed = false;
     boolean downArrowPressed = false;

     /* Horizontal position */
     int hThumbPos;
     /**
      * Index of the item hit by the last press or click, -1 when nothing was hit.
      */
     int hoverIndex = -1;
     boolean dirty = false;

     /* Paint colors */
     int background;
     /**
      * A focusColor other than 1 draws a border in that colour even when the canvas lacks focus.
      */
     int focusColor;
     Rectangle bounds = null;

     /**
      * Both thumbs start at scrollSize, the unscrolled position, so no bar shows until a thumb
      * moves or content overflows.
      */
     public ScrollCanvas(int controlId, ClientWindow owner, JComponent canvas){

         this.owner = owner;
         this.controlId = controlId;
         this.canvas = canvas;
         this.imageIndex = -1;
         // Starts with room for 10 items and grows by 12 at a time.
         this.items = new Vector(10, 12);

         this.bounds = this.canvas.getBounds();

         // Only the size is kept; the origin is set to zero because painting uses the component's
         // own coordinates.
         this.bounds = new Rectangle(0, 0, this.bounds.width, this.bounds.height);
         this.width = this.bounds.width;
         this.height = this.bounds.height;

         this.font = this.owner.appWindow.plainFont;
         this.background = Color.white.getRGB();
         this.hThumbPos = vThumbPos = this.scrollSize;

          /* Check to see if we are on a KeyButton or a GraphLabel.
           * If so assign ourself to it.
           */   
         if (this.canvas instanceof KeyButton) {
             ((KeyButton)this.canvas).scrollCanvas = this;
         } else if (this.canvas instanceof GraphLabel) {
             ((GraphLabel)this.canvas).picture = this;
         }

         // Focusable so the requestFocus call in handleMouse can give it focus.
         this.canvas.setFocusable(true);
     }

     /**
      * Returns null for an index outside the list instead of throwing.
      */
     ElementInfo itemAt(int i){
         if(i >= 0 && i < items.size())
             return (ElementInfo)items.elementAt(i);
         else {
             return null;
         }
     }

     /*
      * Drags the scroll thumb that lies near the given point
      */
     void dragThumb(int x, int y, boolean hoverOnly) {
         // When both bars show, the bottom-right square belongs to neither track, so the vertical
         // track ends scrollSize earlier.
         int corner = 0;
         if(hasRightBar && hasBottomBar) {
             corner = scrollSize;
         }
         // The thumb follows the pointer only within three scrollSize widths of its current
         // position, inside the track. The hoverOnly argument or an owner drag suppresses the move.
         if(x > width - 3 * scrollSize && y > scrollSize &&
            y < (height - 2 * scrollSize) - corner && y > vThumbPos - 3 * scrollSize &&
            y < vThumbPos + 3 * scrollSize) {
             // Example with height 200, scrollSize 15, no corner and vThumbPos 60: y must lie in
             // 16..169 and in 16..104, so a pointer at x 190, y 90 moves the thumb to 90.
             if(!hoverOnly)
                 if(!owner.dragging) {
                     vThumbPos = y;
                     canvas.repaint();
                 }
         } else if(y > height - 3 * scrollSize && x > scrollSize &&
             x < (width - 2 * scrollSize) - corner && x > hThumbPos - 3 * scrollSize &&
             x < hThumbPos + 3 * scrollSize)
             if(!hoverOnly)
                 if(!owner.dragging) {
                     // Reached only when the point is outside the vertical zone, so where both
                     // zones overlap the vertical thumb takes the move.
                     hThumbPos = x;
                     canvas.repaint();
                 }
     }

     /**
      * With query set, this only reports into hitOut[0] the index of the topmost item under the
      * point and leaves hover and selection state unchanged. Otherwise it handles a press
      * (clicks 0) or a click (clicks 1 or more), first on the scroll bars and then on the items.
      */
     void handleMouse(int x, int y, int clicks, boolean query, int hitOut[]){
         ElementInfo item = null;
         int corner = 0;
         // A query leaves press state and the active canvas unchanged.
         if(!query) {
             ScrollCanvas.active = this;
             // A press (clicks 0) remembers its point; a click clears it.
             if (clicks == 0)
                 pressPoint = new Point(x, y);
             else
                 pressPoint = null;
         }
         // Bar hit tests use the flags from the last paint. A hit on a bar returns before any item
         // is tested, so items under a bar receive no press or click.
         if(!query && hasRightBar) {
             if(hasBottomBar)
                 corner = scrollSize;
             // The top square of the right bar is the up arrow: a click scrolls, while a press
             // only marks it pressed for painting. With width 200 and scrollSize 15 this is x
             // above 185 and y below 15.
             if(x > width - scrollSize && y < scrollSize) {
                 if(clicks != 0)
                     scrollUp();
                 else
                     upArrowPressed = true;
                 return;
             }
             // The down arrow sits above the corner square when the bottom bar is also shown.
             if(x > width - scrollSize &&
                 y > (height - scrollSize) - corner) {
                 if(clicks != 0)
                     scrollDown();
                 else
                     downArrowPressed = true;
                 return;
             }
             // On the rest of the right bar, the thumb itself ignores the event; a click above it
             // pages up and a click below it pages down. A press there does nothing further.
             if(x > width - scrollSize) {
                 if(y >= vThumbPos && y <= vThumbPos + scrollSize)
                     return;
                 if(y < vThumbPos) {
                     if(clicks != 0)
                         pageUp();
                     return;
                 }
                 if(clicks != 0)
                     pageDown();
                 return;
             }
         }
         if(!query && hasBottomBar) {
             if(hasRightBar)
                 corner = scrollSize;
             // The left square of the bottom bar is the left arrow.
             if(x < scrollSize && y > height - scrollSize) {
                 if(clicks != 0)
                     scrollLeft();
                 else
                     leftArrowPressed = true;
                 return;
             }
             // The right arrow lies just left of the corner square when the right bar also shows.
             if(x > (width - scrollSize) - corner &&
                 y > height - scrollSize) {
                 if(clicks != 0)
                     scrollRight();
                 else
                     rightArrowPressed = true;
                 return;
             }
             // Unlike the vertical track, a click on the horizontal track beside the thumb steps
             // by one scroll unit rather than a page, and a press marks the arrow on that side as
             // pressed.
             if(x < hThumbPos && y > height - scrollSize) {
                 if(clicks != 0)
                     scrollLeft();
                 else
                     leftArrowPressed = true;
                 return;
             }
             if(x > hThumbPos + scrollSize &&
                y > height - scrollSize){
                 if(clicks != 0)
                     scrollRight();
                 else
                     rightArrowPressed = true;
                 return;
             }
         }
         // Item hit test. hoverIndex is cleared first, so it stays -1 when nothing is hit.
         boolean changed = false;
         int oldHover = hoverIndex;
         boolean hit = false;
         Rectangle oldBounds = new Rectangle();
         Rectangle newBounds = new Rectangle();
         hoverIndex = -1;
         ElementInfo oldSelection = selectedItem;
         // A real event drops the selection first, so afterwards it is either the hit item or
         // null.
         if(!query) {
             selectedItem = null;
             changed = true;
             canvas.requestFocus();
         }
         // Walks from the last item down because later items are painted on top, so the first hit
         // found is the topmost one.
         for (int k = items.size() - 1; k >= 0; k--) {
             item = (ElementInfo)items.elementAt(k);
             if(item == null)
                 continue;
             if(!query && k == oldHover) {
                 oldBounds.setBounds(item.bounds);
                 canvas.invalidate();
             }
             // Uses the bounds set during the last paint.
             if(item.bounds.contains(x, y)) {
                 hoverIndex = k;
                 if(!query) {
                     newBounds.setBounds(item.bounds);
                     canvas.invalidate();
                     // Length 99999 marks an item painted as a bevelled button. A press sets
                     // visible, which makes paint() shift its content one pixel and pass true to
                     // drawBevel; a click clears it.
                     if(item.length == 99999) {
                         if(clicks == 0)
                             item.visible = true;
                         else
                             item.visible = false;
                     }
                     changed = true;
                     selectedItem = item;
                 }
                 hit = true;
                 break;
             }
         }

         // A query reports the topmost hit index, or -1, in hitOut[0] and restores the earlier
         // hoverIndex.
         if(query) {
             hitOut[0] = hoverIndex;
             hoverIndex = oldHover;
             return;
         }
         if(hit) {
             if(hoverIndex != oldHover || changed)
                 canvas.validate();
         } else {
             canvas.validate();
         }
         int hitIndex = -1;
         if (hit)
             hitIndex=hoverIndex;
         
         // Send the click only when the selection has not changed
         // since the previous event
         if(clicks != 0 && oldSelection == selectedItem) {
             // A press normally comes before the click on the same spot and selects the same item,
             // so the click passes this test and is sent.
             String command;
             // Example: a single click at (40, 25) on item 3 of control 7 sends
             // CLICK:IDN=7:XCO=40:YCO=25:LND=3. A double click sends DCLICK instead, and a miss
             // sends LND=-1.
             if(clicks <= 1) {
                 command = (new StringBuilder("CLICK:IDN=")).append(controlId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(hitIndex).toString();
             } else {
                 command = (new StringBuilder("DCLICK:IDN=")).append(controlId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(hitIndex).toString();
             }
             
             owner.sendCommand(command, 0, true);
         }
         
     }

     // Repaints the pressed arrow buttons and releases a pressed item
     void repaintArrows(){
         // Each square repainted here matches where paint() drew the arrow; with width 200 and
         // scrollSize 15 the up arrow is at (185, 0, 15, 15).
         if(upArrowPressed) {
             upArrowPressed = false;
             repaintRect(new Rectangle(width - scrollSize, 0, scrollSize,
                                       scrollSize));
         }
         // The down arrow moves up by one square when the bottom bar takes the corner.
         if(downArrowPressed) {
             int corner = 0;
             if(hasBottomBar)
                 corner = scrollSize;
             downArrowPressed = false;
             repaintRect(new Rectangle(width - scrollSize, height -
                                       scrollSize - corner, scrollSize, scrollSize));
         }
         if(leftArrowPressed) {
             leftArrowPressed = false;
             repaintRect(new Rectangle(0, height - scrollSize, scrollSize,
                                       scrollSize));
         }
         if(rightArrowPressed) {
             rightArrowPressed = false;
             int corner = 0;
             if(hasRightBar)
                 corner = scrollSize;
             repaintRect(new Rectangle(width - scrollSize - corner,
                                       height - scrollSize, scrollSize, scrollSize));
         }
         // A button item still shown as pressed is released and the whole canvas is repainted.
         if(selectedItem != null && selectedItem.visible) {
             selectedItem.visible = false;
             repaintRect(null);
         }
     }

     void scrollLeft() {
         if(scrollMode == 0)
             return;
         // Steps by 5% of the track, integer-divided: width 200 and scrollSize 15 give (170 * 5) /
         // 100 = 8 pixels. The thumb stops at scrollSize, the unscrolled position.
         hThumbPos -= ((width - 2 * scrollSize) * 5) / 100;
         if(hThumbPos <= scrollSize)
             hThumbPos = scrollSize;
         repaintRect(null);
     }

     void scrollRight() {
         if(scrollMode == 0)
             return;
         int corner = 0;
         if(hasRightBar)
             corner = scrollSize;
         hThumbPos += ((width - 2 * scrollSize) * 5) / 100;
         // The far limit is width - 2 * scrollSize, less the corner when the right bar shows:
         // width 200 gives 170, or 155 with the corner.
         if(hThumbPos > (width - 2 * scrollSize) - corner)
             hThumbPos = (width - 2 * scrollSize) - corner;
         repaintRect(null);
     }

     void scrollUp() {
         if(scrollMode == 0)
             return;
         // Same 5% step on the vertical track, clamped at scrollSize.
         vThumbPos -= ((height - 2 * scrollSize) * 5) / 100;
         if(vThumbPos < scrollSize)
             vThumbPos = scrollSize;
         repaintRect(null);
     }

     void pageUp(){
         if(scrollMode == 0)
             return;
         // A page is 20% of the track: height 200 and scrollSize 15 give (170 * 2) / 10 = 34
         // pixels.
         vThumbPos -= ((height - 2 * scrollSize) * 2) / 10;
         if(vThumbPos < scrollSize)
             vThumbPos = scrollSize;
         repaintRect(null);
     }

     void scrollDown() {
         if(scrollMode == 0)
             return;
         int corner = 0;
         if(hasBottomBar)
             corner = scrollSize;
         // The lower limit is height - 2 * scrollSize, less the corner when the bottom bar shows.
         vThumbPos += ((height - 2 * scrollSize) * 5) / 100;
         if(vThumbPos > (height - 2 * scrollSize) - corner)
             vThumbPos = (height - 2 * scrollSize) - corner;
         repaintRect(null);
     }

     void pageDown(){
         if(scrollMode == 0)
             return;
         int corner = 0;
         if(hasBottomBar)
             corner = scrollSize;
         // Page step of 20% of the track, with the same lower limit as scrollDown.
         vThumbPos += ((height - 2 * scrollSize) * 2) / 10;
         if(vThumbPos > (height - 2 * scrollSize) - corner)
             vThumbPos = (height - 2 * scrollSize) - corner;
         repaintRect(null);
     }

     /**
      * Arrow and page keys map to the step methods; any other key code is ignored.
      */
     void handleKey(int keyCode) {
         if(keyCode == KeyEvent.VK_UP)
             scrollUp();
         else if(keyCode == KeyEvent.VK_DOWN)
             scrollDown();
         else if(keyCode == KeyEvent.VK_PAGE_UP)
             pageUp();
         else if(keyCode == KeyEvent.VK_PAGE_DOWN)
             pageDown();
         else if(keyCode == KeyEvent.VK_LEFT)
             scrollLeft();
         else if(keyCode == KeyEvent.VK_RIGHT)
             scrollRight();
     }

     public void refresh() {
         repaintRect(null);
     }

     public void repaintRect(Rectangle rectangle) {
         // Null repaints the whole canvas; otherwise only the given area is repainted.
         if(rectangle == null)
             canvas.repaint();
         else
             canvas.repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
     }

     public void paint(Graphics graphics) {
         Graphics2D g2d = null;
         ElementInfo item = null;
         // The bar flags start from whether each thumb has left scrollSize, and any content
         // reaching past the right or bottom edge sets them again.
         hasBottomBar = false;
         hasRightBar = false;
         if(hThumbPos > scrollSize)
             hasBottomBar = true;
         if(vThumbPos > scrollSize)
             hasRightBar = true;
         
         graphics.setColor(new Color(background));
         graphics.fillRect(0, 0, width, height);
         // Content moves left and up by each thumb's distance from scrollSize: hThumbPos 40 with
         // scrollSize 15 draws everything 25 pixels further left.
         int offsetX = -hThumbPos + scrollSize;
         int offsetY = -vThumbPos + scrollSize;
         // The background image is drawn first at the scroll offset, so items paint over it.
         if(imageIndex != -1) {
             Image image = owner.appWindow.images[imageIndex];
             int imageWidth = image.getWidth(canvas);
             int imageHeight = image.getHeight(canvas);
             if(imageWidth + offsetX > width)
                 hasBottomBar = true;
             if(imageHeight + offsetY > height)
                 hasRightBar = true;
             graphics.drawImage(image, offsetX, offsetY, imageWidth, imageHeight, canvas);
         }
         g2d = (Graphics2D)graphics;

         for(int i = 0; i < items.size(); i++) {
             item = (ElementInfo)items.elementAt(i);
             BasicStroke stroke = null;
             
	     /* The BasicStroke arguments are width, end cap style,
	      * join style, miter limit, dash array and dash phase
	      */
             if(item.kind == LINE_TYPE) {
                 // Line items take their colour from code and their stroke width from flags. Level
                 // 1 is solid, 2 has dashes of 9, 3 has dashes of 2, and any other level leaves
                 // stroke null.
                 g2d.setColor(new Color(item.code));
                 if(item.level == 1)
                     stroke = new BasicStroke(item.flags);
                 else
                    if(item.level == 2)
                     stroke = new BasicStroke(item.flags,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0.0F,new float[] {
                               9F
                           }, 0.0F);
                 else
                    if(item.level == 3)
                     stroke = new BasicStroke(item.flags,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0.0F,new float[] {
                               2.0F
                           }, 0.0F);
                 g2d.setStroke(stroke);
                 // startRow and endRow serve as x coordinates; startCol and endCol serve as y.
                 g2d.drawLine(item.startRow + offsetX, item.startCol + offsetY, item.endRow + offsetX, item.endCol + offsetY);
                 // Later items start again from a plain 1-pixel stroke.
                 if(stroke != null)
                     g2d.setStroke(new BasicStroke(1.0F));
                 if(item.startRow + offsetX > width || item.endRow + offsetX > width)
                     hasBottomBar = true;
                 if(item.startCol + offsetY > height || item.endCol + offsetY > height)
                     hasRightBar = true;
             } else if(item.kind == TEXT_TYPE) {
                 Font itemFont = null;
                 // A nonzero offset builds a font of devwin.fontFamily sized baseFontSize plus
                 // offset, with depth 1 bold, 2 italic and 3 bold italic. With offset 0, depth 1,
                 // 2 and 3 pick boldFont, smallItalicFont and italicFont, and any other depth
                 // keeps the current font.
                 if(item.offset != 0) {
                     int style = 0;
                     if(item.depth == 1)
                         style |= Font.BOLD;
                     else
                        if(item.depth == 2)
                         style |= Font.ITALIC;
                     else
                        if(item.depth == 3)
                         style = style | Font.ITALIC | Font.BOLD;
                     itemFont = new Font(devwin.fontFamily, style, devwin.baseFontSize + item.offset);
                 } else if(item.depth == 1)
                     itemFont = owner.appWindow.boldFont;
                 else
                    if(item.depth == 2)
                     itemFont = owner.appWindow.smallItalicFont;
                 else
                    if(item.depth == 3)
                     itemFont = owner.appWindow.italicFont;
                 Font previousFont = graphics.getFont();
                 if(itemFont != null) {
                     graphics.setFont(itemFont);
                 }
                 FontMetrics metrics = graphics.getFontMetrics();
                 int ascent;
                 if(metrics != null)
                     ascent = metrics.getAscent();
                 else
                     ascent = 7;
                 // The box is as wide as the text plus one space and as tall as the font's line
                 // height. It is filled in colour pos, and its bounds are stored for hit testing.
                 int boxWidth = metrics.stringWidth((new StringBuilder(String.valueOf(item.tooltip))).append(" ").toString());
                 int boxHeight = metrics.getHeight();
                 graphics.setColor(new Color(item.pos));
                 graphics.fillRect(item.startRow + offsetX, item.startCol + offsetY, boxWidth, boxHeight);
                 graphics.setColor(new Color(item.code));
                 item.bounds.setBounds(item.startRow + offsetX, item.startCol + offsetY, boxWidth, boxHeight);
                 if(item.bounds.x + boxWidth > width)
                     hasBottomBar = true;
                 if(item.bounds.y + boxHeight > height)
                     hasRightBar = true;
                 // Normal text is drawn 2 pixels in, with a border in colour row. A button item is
                 // centred in the box and bevelled instead.
                 if(item.length != 99999) {
                     graphics.drawString(item.tooltip, item.startRow + 2 + offsetX, item.startCol + ascent + offsetY);
                     graphics.setColor(new Color(item.row));
                     graphics.drawRect(item.startRow + offsetX, item.startCol + offsetY, boxWidth, boxHeight);
                 } else {
                     Rectangle buttonRect = new Rectangle(item.startRow + 1 + offsetX, item.startCol + 1 + offsetY, boxWidth - 2, boxHeight - 2);
                     // Centring example: boxWidth 60 and text width 50 give startRow + 5, plus 1
                     // while pressed, and text never starts left of startRow + 1. The box height
                     // equals the font height, so textY comes out as startCol.
                     int textX = item.startRow + ((boxWidth - metrics.stringWidth(item.tooltip)) / 2);
                     int textY = item.startCol + ((boxHeight - metrics.getHeight()) / 2);
                     if(item.visible) {
                         textX++;
                         textY++;
                     }
                     if(textX < item.startRow + 1)
                         textX = item.startRow + 1;
                     graphics.drawString(item.tooltip, textX + offsetX, textY + ascent + offsetY);
                     owner.appWindow.drawBevel(graphics, buttonRect, item.visible);
                 }
                 // The next item starts from the picture's own font again.
                 graphics.setFont(previousFont);
             } else if(item.kind == IMAGE_TYPE && item.index != -1) {
                 // Only image items whose index is not -1 reach here; their bounds follow the
                 // image's own size.
                 Image image = owner.appWindow.images[item.index];
                 int imageWidth = image.getWidth(canvas);
                 int imageHeight = image.getHeight(canvas);
                 item.bounds.setBounds(item.startRow + offsetX, item.startCol + offsetY, imageWidth, imageHeight);
                 if(item.bounds.x + imageWidth > width)
                     hasBottomBar = true;
                 if(item.bounds.y + imageHeight > height)
                     hasRightBar = true;
                 if(item.length != 99999) {
                     graphics.drawImage(image, item.startRow + offsetX, item.startCol + offsetY, imageWidth, imageHeight, canvas);
                 } else {
                     // A button image gets a bevel one pixel larger on the top and left, and the
                     // image shifts one pixel while pressed.
                     Rectangle buttonRect = new Rectangle((item.startRow + offsetX) - 1, (item.startCol - 1) + offsetY, imageWidth + 1, imageHeight + 1);
                     int imageX = item.startRow;
                     int imageY = item.startCol;
                     if(item.visible) {
                         imageX++;
                         imageY++;
                     }
                     graphics.drawImage(image, imageX + offsetX, imageY + offsetY, imageWidth, imageHeight, canvas);
                     owner.appWindow.drawBevel(graphics, buttonRect, item.visible);
                 }
             }
         }

         // The bars are drawn after all content, so they cover whatever reaches under them.
         if (scrollMode != 0){
             
             int xPoints[] = new int[3];
             int yPoints[] = new int[3];
             if(hasBottomBar) {
                 graphics.setColor(Color.white);
                 graphics.fillRect(0, height - scrollSize, width, scrollSize);
                 graphics.setColor(Color.black);
                 graphics.drawRect(0, height - scrollSize, width, scrollSize);
                 if(leftArrowPressed) {
                     graphics.setColor(Color.darkGray);
                     graphics.fillRect(0, height - scrollSize,
                                       scrollSize, scrollSize);
                 }
                 // With scrollSize 15 and height 200, the left arrow points at (4, 193) from a
                 // base at x 11 running from y 196 to 189.
                 xPoints[0] = scrollSize - 4;
                 yPoints[0] = height - 4;
                 xPoints[1] = 4;
                 yPoints[1] = height - scrollSize / 2;
                 xPoints[2] = scrollSize - 4;
                 yPoints[2] = height - scrollSize + 4;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(xPoints, yPoints, 3);
                 int corner = 0;
                 if(hasRightBar)
                     corner = scrollSize;
                 if(rightArrowPressed) {
                     graphics.setColor(Color.darkGray);
                     graphics.fillRect(width - scrollSize - corner,
                                       height - scrollSize, scrollSize, scrollSize);
                 }
                 // The right arrow mirrors the left one and moves left by one square when the
                 // right bar takes the corner.
                 xPoints[0] = (width - scrollSize) + 4 - corner;
                 yPoints[0] = height - 4;
                 xPoints[1] = (width - 4) - corner;
                 yPoints[1] = height - scrollSize / 2;
                 xPoints[2] = (width - scrollSize) + 4 - corner;
                 yPoints[2] = height - scrollSize + 4;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(xPoints, yPoints, 3);
                 // The horizontal thumb starts at hThumbPos and is inset 2 pixels from the top of
                 // the bar.
                 Rectangle thumb = new Rectangle(hThumbPos, height -
                                                      scrollSize + 2, scrollSize - 2, scrollSize - 4);
                 graphics.setColor(devwin.panelColor);
                 graphics.fillRect(thumb.x, thumb.y, thumb.width, thumb.height);

                 graphics.setColor(Color.white);
                 graphics.drawLine(thumb.x, (thumb.y + thumb.height) - 1, thumb.x, thumb.y);
                 graphics.drawLine(thumb.x, thumb.y, thumb.x + thumb.width, thumb.y);
                 graphics.setColor(Color.white);
                 graphics.drawLine((thumb.x + thumb.width) - 0, thumb.y, (thumb.x + thumb.width) - 0, thumb.y + thumb.height);
                 graphics.drawLine((thumb.x + thumb.width) - 0, thumb.y + thumb.height, thumb.x, thumb.y + thumb.height);
             }
             // The right bar is drawn after the bottom bar, so it covers the corner square.
             if(hasRightBar) {

                 graphics.setColor(Color.white);
                 graphics.fillRect(width - scrollSize, 0, scrollSize, height);
                 graphics.setColor(Color.black);
                 graphics.drawRect(width - scrollSize, 0, scrollSize, height);
                 if(upArrowPressed) {
                     graphics.setColor(Color.darkGray);
                     graphics.fillRect(width - scrollSize, 0,
                                       scrollSize, scrollSize);
                 }
                 xPoints[0] = (width - scrollSize) + 4;
                 yPoints[0] = scrollSize - 4;
                 xPoints[1] = width - scrollSize / 2;
                 yPoints[1] = 4;
                 xPoints[2] = width - 4;
                 yPoints[2] = scrollSize - 4;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(xPoints, yPoints, 3);
                 int corner = 0;
                 // With both bars showing, a line separates the corner square from the right bar.
                 if(hasBottomBar) {
                     corner = scrollSize;
                     graphics.drawLine(width - scrollSize, height - scrollSize, width, height - scrollSize);
                 }
                 if(downArrowPressed) {
                     graphics.setColor(Color.darkGray);
                     graphics.fillRect(width - scrollSize, (height - scrollSize) - corner, scrollSize, scrollSize);
                 }
                 xPoints[0] = (width - scrollSize) + 4;
                 yPoints[0] = (height - scrollSize) + 4 - corner;
                 xPoints[1] = width - scrollSize / 2;
                 yPoints[1] = (height - 4) - corner;
                 xPoints[2] = width - 4;
                 yPoints[2] = (height - scrollSize) + 4 - corner;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(xPoints, yPoints, 3);
                 // The vertical thumb starts at vThumbPos and is inset 2 pixels from the bar's
                 // left edge.
                 Rectangle thumb = new Rectangle(width - scrollSize + 2, vThumbPos, scrollSize - 2, scrollSize - 2);

                 graphics.setColor(devwin.panelColor);
                 graphics.fillRect(thumb.x, thumb.y, thumb.width, thumb.height);

                 graphics.setColor(Color.white);
                 graphics.drawLine(thumb.x, (thumb.y + thumb.height) - 1, thumb.x, thumb.y);
                 graphics.drawLine(thumb.x, thumb.y, thumb.x + thumb.width, thumb.y);
                 graphics.setColor(Color.black);
                 graphics.drawLine((thumb.x + thumb.width) - 0, thumb.y, (thumb.x + thumb.width) - 0, thumb.y + thumb.height);
                 graphics.drawLine((thumb.x + thumb.width) - 0, thumb.y + thumb.height, thumb.x, thumb.y + thumb.width);
             }
         }
         // The focus owner gets a black border plus a second rectangle one pixel smaller.
         // Otherwise a single border in focusColor is drawn, unless focusColor is 1.
         if(focusColor != 1 || canvas.isFocusOwner()) {
             if(canvas.isFocusOwner())
                 graphics.setColor(Color.black);
             else
                 graphics.setColor(new Color(focusColor));
             graphics.drawRect(0, 0, width - 1, height - 1);
             if(canvas.isFocusOwner()) {
                 graphics.setColor(Color.black);
                 graphics.drawRect(0, 0, width - 2, height - 2);
             }
         }
     }

     /**
      * Sets the image of an item, or the background image of this canvas
      * when no item is given. If the loader thread does not know the image
      * yet, a ImageRequest is queued for it to load.
      */
     public void setItemImage(ElementInfo item, String imageName){
          if (item != null)
              item.tooltip = imageName;
          // The cache is looked up by image name and the owner's deviceId. A hit stores the index
          // at once; -1 means the image is not cached.
          int imageIndex = owner.appWindow.loaderThread.findCachedImage(imageName, owner.deviceId);
          if(imageIndex != -1){
              if(item != null)
                  item.index = imageIndex;
              else
                  this.imageIndex = imageIndex;
          }else{
              // When no item is given, widget.picture points back at this canvas so the loader can
              // set the background image.
              ImageRequest widget = new ImageRequest(imageName, controlId, owner, null, null, 0, 9, owner.deviceId, null, null, item, null);
              // For the background image the request carries this canvas, so the loader can set
              // it.
              if(item  == null)
                  widget.picture = this;
              // The request goes on the loader's pending list, and then resume() is called on the
              // loader.
              owner.appWindow.loaderThread.pending.add(widget);
              owner.appWindow.loaderThread.resume();
          }
     }

}
