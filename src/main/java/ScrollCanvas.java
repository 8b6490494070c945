import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * ScrollCanvas paints a list of lines, texts and images onto a component,
 * with scroll bars when the content exceeds the component's size. It
 * tracks mouse presses and clicks on its items and sends click events
 * to the server.
 */
class ScrollCanvas {

     /**
      * Content offsets are derived from the thumb positions. A thumb at scrollSize means no
      * scroll, and each pixel beyond it shifts the content by one pixel.
      */
     static final int ITEM_SPACING = 18;
     static final int MIN_SIZE = 6;
     static final int LABEL_MARGIN = 11;

     static final byte LINE_TYPE = 1;
     static final byte IMAGE_TYPE = 2;
     static final byte TEXT_TYPE = 3;

     static final byte FONT_PLAIN = 1;
     static final byte FONT_BOLD = 2;
     static final byte FONT_ITALIC = 3;
     static ScrollCanvas active = null;

     /* The width of the scroll bars */
     int scrollSize = 15;

     /* The point where the mouse was last pressed
      */
     Point pressPoint = null;
     int windowId = 0;
     ClientWindow owner = null;
     int imageIndex = -1;
     JComponent canvas = null;
     int originX = 0;
     int originY = 0;

     /* The items drawn on the canvas
      */
     Vector items = null;
     Font font = null;
     int width;
     int height;
     int scrollMode = 0;
     boolean hasRightBar = false;
     boolean hasBottomBar = false;

     /* Vertical Thumb position */
     int vThumbPos;
     ElementInfo selectedItem = null;
     boolean leftArrowPressed = false;
     boolean rightArrowPressed = false;
     boolean upArrowPressed = false;
     boolean downArrowPressed = false;

     /* Horizontal position */
     int hThumbPos;
     int hoverIndex = -1;
     boolean dirty = false;

     /* Paint colors */
     int background;
     int focusColor;
     Rectangle bounds = null;

     /**
      * The bounds are rebased to the origin because all painting and hit tests use component-local
      * coordinates.
      */
     public ScrollCanvas(int wid, ClientWindow own, JComponent JC){

         this.owner = own;
         this.windowId = wid;
         this.canvas = JC;
         this.imageIndex = -1;
         this.items = new Vector(10, 12);

         this.bounds = this.canvas.getBounds();

         this.bounds = new Rectangle(0, 0, this.bounds.width, this.bounds.height);
         this.width = this.bounds.width;
         this.height = this.bounds.height;

         this.font = this.owner.appWindow.plainFont;
         this.background = Color.white.getRGB();
         // Both thumbs start at scrollSize, which paint reads as "no scroll bar needed".
         this.hThumbPos = vThumbPos = this.scrollSize;

          /* Check to see if we are on a KeyButton or a GraphLabel.
           * If so assign ourself to it.
           */   
         if (this.canvas instanceof KeyButton) {
             ((KeyButton)this.canvas).icon = this;
         } else if (this.canvas instanceof GraphLabel) {
             ((GraphLabel)this.canvas).legend = this;
         }

         this.canvas.setFocusable(true);
     }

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
     void dragThumb(int x, int y, boolean flag) {
         int i = 0;
         if(hasRightBar && hasBottomBar) {
             i = scrollSize;
         }
         // The thumb follows the pointer only within three scrollSize widths of its current
         // position, inside the track. The flag argument or an owner drag suppresses the move.
         if(x > width - 3 * scrollSize && y > scrollSize &&
            y < (height - 2 * scrollSize) - i && y > vThumbPos - 3 * scrollSize &&
            y < vThumbPos + 3 * scrollSize) {
             if(!flag)
                 if(!owner.dragging) {
                     vThumbPos = y;
                     canvas.repaint();
                 }
         } else if(y > height - 3 * scrollSize && x > scrollSize &&
             x < (width - 2 * scrollSize) - i && x > hThumbPos - 3 * scrollSize &&
             x < hThumbPos + 3 * scrollSize)
             if(!flag)
                 if(!owner.dragging) {
                     hThumbPos = x;
                     canvas.repaint();
                 }
     }

     /**
      * With query set, this only reports into rv[0] the index of the topmost item under the point
      * and leaves hover and selection state unchanged. Otherwise it handles a press (clicks 0) or
      * a click (clicks 1 or more), first on the scroll bars and then on the items.
      */
     void handleMouse(int x, int y, int clicks, boolean query, int rv[]){
         ElementInfo elementinfo = null;
         int initialState = 0;
         int k2 = 0;
         if(!query) {
             ScrollCanvas.active = this;
             if (clicks == 0)
                 pressPoint = new Point(x, y);
             else
                 pressPoint = null;
         }
         if(!query && hasRightBar) {
             // When both bars are shown, the bottom-right corner square belongs to the bottom bar,
             // so the down arrow sits one scrollSize higher.
             if(hasBottomBar)
                 k2 = scrollSize;
             if(x > width - scrollSize && y < scrollSize) {
                 if(clicks != 0)
                     scrollUp();
                 else
                     upArrowPressed = true;
                 return;
             }
             if(x > width - scrollSize &&
                 y > (height - scrollSize) - k2) {
                 if(clicks != 0)
                     scrollDown();
                 else
                     downArrowPressed = true;
                 return;
             }
             if(x > width - scrollSize) {
                 // A press on the thumb itself is ignored here; dragging it is handled by
                 // dragThumb.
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
                 k2 = scrollSize;
             if(x < scrollSize && y > height - scrollSize) {
                 if(clicks != 0)
                     scrollLeft();
                 else
                     leftArrowPressed = true;
                 return;
             }
             if(x > (width - scrollSize) - k2 &&
                 y > height - scrollSize) {
                 if(clicks != 0)
                     scrollRight();
                 else
                     rightArrowPressed = true;
                 return;
             }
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
         boolean flag = false;
         int j2 = hoverIndex;
         boolean flag1 = false;
         Rectangle rectangle = new Rectangle();
         Rectangle rectangle1 = new Rectangle();
         hoverIndex = -1;
         ElementInfo elementinfo2 = selectedItem;
         if(!query) {
             selectedItem = null;
             flag = true;
             canvas.requestFocus();
         }
         // Items are searched from last to first, so the item painted on top wins a hit.
         for (int k = items.size() - 1; k >= 0; k--) {
             elementinfo = (ElementInfo)items.elementAt(k);
             if(elementinfo == null)
                 continue;
             if(!query && k == j2) {
                 rectangle.setBounds(elementinfo.bounds);
                 canvas.invalidate();
             }
             if(elementinfo.bounds.contains(x, y)) {
                 hoverIndex = k;
                 if(!query) {
                     rectangle1.setBounds(elementinfo.bounds);
                     canvas.invalidate();
                     // Items with length 99999 behave as push buttons: visible is true while
                     // pressed and drawn sunken.
                     if(elementinfo.length == 99999) {
                         if(clicks == 0)
                             elementinfo.visible = true;
                         else
                             elementinfo.visible = false;
                     }
                     flag = true;
                     selectedItem = elementinfo;
                 }
                 flag1 = true;
                 break;
             }
         }

         if(query) {
             rv[0] = hoverIndex;
             // The hover index is restored, so a query leaves no trace.
             hoverIndex = j2;
             return;
         }
         if(flag1) {
             if(hoverIndex != j2 || flag)
                 canvas.validate();
         } else {
             canvas.validate();
         }
         int l = -1;
         if (flag1)
             l=hoverIndex;
         
         // Send the click only when the selection has not changed
         // since the previous event
         if(clicks != 0 && elementinfo2 == selectedItem) {
             String s1;
             if(clicks <= 1) {
                 s1 = (new StringBuilder("CLICK:IDN=")).append(windowId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(l).toString();
             } else {
                 s1 = (new StringBuilder("DCLICK:IDN=")).append(windowId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(l).toString();
             }
             
             owner.sendCommand(s1, 0, true);
         }
         
     }

     // Repaints the pressed arrow buttons and releases a pressed item
     void repaintArrows(){
         if(upArrowPressed) {
             upArrowPressed = false;
             repaintRect(new Rectangle(width - scrollSize, 0, scrollSize,
                                       scrollSize));
         }
         if(downArrowPressed) {
             int i = 0;
             if(hasBottomBar)
                 i = scrollSize;
             downArrowPressed = false;
             repaintRect(new Rectangle(width - scrollSize, height -
                                       scrollSize - i, scrollSize, scrollSize));
         }
         if(leftArrowPressed) {
             leftArrowPressed = false;
             repaintRect(new Rectangle(0, height - scrollSize, scrollSize,
                                       scrollSize));
         }
         if(rightArrowPressed) {
             rightArrowPressed = false;
             int j = 0;
             if(hasRightBar)
                 j = scrollSize;
             repaintRect(new Rectangle(width - scrollSize - j,
                                       height - scrollSize, scrollSize, scrollSize));
         }
         // A pressed push-button item is released by the same call that releases the arrows.
         if(selectedItem != null && selectedItem.visible) {
             selectedItem.visible = false;
             repaintRect(null);
         }
     }

     void scrollLeft() {
         if(scrollMode == 0)
             return;
         // One step is 5% of the track. With width 215 and scrollSize 15, the track is 185 and the
         // step is 9 pixels.
         hThumbPos -= ((width - 2 * scrollSize) * 5) / 100;
         if(hThumbPos <= scrollSize)
             hThumbPos = scrollSize;
         repaintRect(null);
     }

     void scrollRight() {
         if(scrollMode == 0)
             return;
         int i = 0;
         if(hasRightBar)
             i = scrollSize;
         hThumbPos += ((width - 2 * scrollSize) * 5) / 100;
         // The clamp stops the thumb before the right arrow, and before the corner square when the
         // right bar is shown.
         if(hThumbPos > (width - 2 * scrollSize) - i)
             hThumbPos = (width - 2 * scrollSize) - i;
         repaintRect(null);
     }

     void scrollUp() {
         if(scrollMode == 0)
             return;
         vThumbPos -= ((height - 2 * scrollSize) * 5) / 100;
         if(vThumbPos < scrollSize)
             vThumbPos = scrollSize;
         repaintRect(null);
     }

     void pageUp(){
         if(scrollMode == 0)
             return;
         // A page step is 20% of the track. With height 215, it is 37 pixels.
         vThumbPos -= ((height - 2 * scrollSize) * 2) / 10;
         if(vThumbPos < scrollSize)
             vThumbPos = scrollSize;
         repaintRect(null);
     }

     void scrollDown() {
         if(scrollMode == 0)
             return;
         int i = 0;
         if(hasBottomBar)
             i = scrollSize;
         vThumbPos += ((height - 2 * scrollSize) * 5) / 100;
         if(vThumbPos > (height - 2 * scrollSize) - i)
             vThumbPos = (height - 2 * scrollSize) - i;
         repaintRect(null);
     }

     void pageDown(){
         if(scrollMode == 0)
             return;
         int i = 0;
         if(hasBottomBar)
             i = scrollSize;
         vThumbPos += ((height - 2 * scrollSize) * 2) / 10;
         if(vThumbPos > (height - 2 * scrollSize) - i)
             vThumbPos = (height - 2 * scrollSize) - i;
         repaintRect(null);
     }

     /**
      * These are the AWT key codes for Up, Down, PageUp, PageDown, Left and Right.
      */
     void handleKey(int i) {
         if(i == 38)
             scrollUp();
         else if(i == 40)
             scrollDown();
         else if(i == 33)
             pageUp();
         else if(i == 34)
             pageDown();
         else if(i == 37)
             scrollLeft();
         else if(i == 39)
             scrollRight();
     }

     public void refresh() {
         repaintRect(null);
     }

     public void repaintRect(Rectangle rectangle) {
         if(rectangle == null)
             canvas.repaint();
         else
             canvas.repaint(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
     }

     /**
      * The bar flags are recomputed on each paint, from the thumb positions and from any content
      * that extends past the edge. Mouse hit tests use the values from the last paint.
      */
     public void paint(Graphics graphics) {
         Graphics2D graphics2d = null;
         ElementInfo elementinfo = null;
         hasBottomBar = false;
         hasRightBar = false;
         if(hThumbPos > scrollSize)
             hasBottomBar = true;
         if(vThumbPos > scrollSize)
             hasRightBar = true;
         Object obj = null;
         
         graphics.setColor(new Color(background));
         graphics.fillRect(0, 0, width, height);
         // This is the scroll offset. A thumb at 40 with scrollSize 15 shifts the content 25
         // pixels left or up.
         int i = -hThumbPos + scrollSize;
         int j = -vThumbPos + scrollSize;
         if(imageIndex != -1) {
             Image image1 = owner.appWindow.images[imageIndex];
             int j2 = image1.getWidth(canvas);
             int i3 = image1.getHeight(canvas);
             if(j2 + i > width)
                 hasBottomBar = true;
             if(i3 + j > height)
                 hasRightBar = true;
             graphics.drawImage(image1, i, j, j2, i3, canvas);
         }
         graphics2d = (Graphics2D)graphics;

         for(int i2 = 0; i2 < items.size(); i2++) {
             elementinfo = (ElementInfo)items.elementAt(i2);
             BasicStroke basicstroke = null;
             
	     /* The BasicStroke arguments are width, end cap style
	      * (0 = CAP_BUTT), join style (2 = JOIN_BEVEL), miter limit,
	      * dash array and dash phase
	      */
             if(elementinfo.kind == 1) {
                 graphics2d.setColor(new Color(elementinfo.code));
                 if(elementinfo.level == 1)
                     basicstroke = new BasicStroke(elementinfo.flags);
                 else
                    if(elementinfo.level == 2)
                     basicstroke = new BasicStroke(elementinfo.flags,0,2,0.0F,new float[] {
                               9F
                           }, 0.0F);
                 else
                    if(elementinfo.level == 3)
                     basicstroke = new BasicStroke(elementinfo.flags,0,2,0.0F,new float[] {
                               2.0F
                           }, 0.0F);
                 graphics2d.setStroke(basicstroke);
                 // For lines, startRow and endRow hold x and startCol and endCol hold y.
                 graphics2d.drawLine(elementinfo.startRow + i, elementinfo.startCol + j, elementinfo.endRow + i, elementinfo.endCol + j);
                 // This restores the default 1-pixel stroke. It also runs when level matched no
                 // case and setStroke received null.
                 if(basicstroke != null)
                     graphics2d.setStroke(new BasicStroke(1.0F));
                 if(elementinfo.startRow + i > width || elementinfo.endRow + i > width)
                     hasBottomBar = true;
                 if(elementinfo.startCol + j > height || elementinfo.endCol + j > height)
                     hasRightBar = true;
             } else if(elementinfo.kind == 3) {
                 Font font1 = null;
                 Object obj1 = null;
                 int j3 = 0;
                 if(elementinfo.offset != 0) {
                     int k = 0;
                     if(elementinfo.depth == 1)
                         k |= 1;
                     else
                        if(elementinfo.depth == 2)
                         k |= 2;
                     else
                        if(elementinfo.depth == 3)
                         k = k | 2 | 1;
                     // A nonzero offset makes a font sized relative to the base size. The depth
                     // maps to the style, where 1 is BOLD, 2 is ITALIC and 3 is both.
                     font1 = new Font(devwin.fontFamily, k, devwin.baseFontSize + elementinfo.offset);
                     j3 = -elementinfo.offset;
                 } else if(elementinfo.depth == 1)
                     font1 = owner.appWindow.boldFont;
                 else
                    if(elementinfo.depth == 2)
                     font1 = owner.appWindow.smallItalicFont;
                 else
                    if(elementinfo.depth == 3)
                     font1 = owner.appWindow.italicFont;
                 Font font2 = graphics.getFont();
                 if(font1 != null) {
                     graphics.setFont(font1);
                 }
                 FontMetrics fontmetrics = graphics.getFontMetrics();
                 int k2;
                 if(fontmetrics != null)
                     k2 = fontmetrics.getAscent();
                 else
                     k2 = 7;
                 // The box is one space wider than the text, leaving room for the 2-pixel inset.
                 int j1 = fontmetrics.stringWidth((new StringBuilder(String.valueOf(elementinfo.tooltip))).append(" ").toString());
                 int l1 = fontmetrics.getHeight();
                 graphics.setColor(new Color(elementinfo.pos));
                 graphics.fillRect(elementinfo.startRow + i, elementinfo.startCol + j, j1, l1);
                 graphics.setColor(new Color(elementinfo.code));
                 // The hit bounds are taken in scrolled coordinates, matching the mouse
                 // coordinates that handleMouse tests.
                 elementinfo.bounds.setBounds(elementinfo.startRow + i, elementinfo.startCol + j, j1, l1);
                 if(elementinfo.bounds.x + j1 > width)
                     hasBottomBar = true;
                 if(elementinfo.bounds.y + l1 > height)
                     hasRightBar = true;
                 if(elementinfo.length != 99999) {
                     graphics.drawString(elementinfo.tooltip, elementinfo.startRow + 2 + i, elementinfo.startCol + k2 + j);
                     graphics.setColor(new Color(elementinfo.row));
                     graphics.drawRect(elementinfo.startRow + i, elementinfo.startCol + j, j1, l1);
                 } else {
                     Rectangle rectangle1 = new Rectangle(elementinfo.startRow + 1 + i, elementinfo.startCol + 1 + j, j1 - 2, l1 - 2);
                     // The label is centred in the button and moved down and right by one pixel
                     // while pressed. It never starts left of the inner edge.
                     int i1 = elementinfo.startRow + ((j1 - fontmetrics.stringWidth(elementinfo.tooltip)) / 2);
                     int i4 = elementinfo.startCol + ((l1 - fontmetrics.getHeight()) / 2);
                     if(elementinfo.visible) {
                         i1++;
                         i4++;
                     }
                     if(i1 < elementinfo.startRow + 1)
                         i1 = elementinfo.startRow + 1;
                     graphics.drawString(elementinfo.tooltip, i1 + i, i4 + k2 + j);
                     owner.appWindow.drawBevel(graphics, rectangle1, elementinfo.visible);
                 }
                 // The next item starts from the picture's own font again.
                 graphics.setFont(font2);
             } else if(elementinfo.kind == 2 && elementinfo.index != -1) {
                 Image image = owner.appWindow.images[elementinfo.index];
                 int k3 = image.getWidth(canvas);
                 int l3 = image.getHeight(canvas);
                 elementinfo.bounds.setBounds(elementinfo.startRow + i, elementinfo.startCol + j, k3, l3);
                 if(elementinfo.bounds.x + k3 > width)
                     hasBottomBar = true;
                 if(elementinfo.bounds.y + l3 > height)
                     hasRightBar = true;
                 if(elementinfo.length != 99999) {
                     graphics.drawImage(image, elementinfo.startRow + i, elementinfo.startCol + j, k3, l3, canvas);
                 } else {
                     Rectangle rectangle2 = new Rectangle((elementinfo.startRow + i) - 1, (elementinfo.startCol - 1) + j, k3 + 1, l3 + 1);
                     int l2 = elementinfo.startRow;
                     int j4 = elementinfo.startCol;
                     if(elementinfo.visible) {
                         l2++;
                         j4++;
                     }
                     graphics.drawImage(image, l2 + i, j4 + j, k3, l3, canvas);
                     owner.appWindow.drawBevel(graphics, rectangle2, elementinfo.visible);
                 }
             }
         }

         // When scrollMode is 0, no bars are drawn and the scroll methods do nothing.
         if (scrollMode != 0){
             
             int ai1[] = new int[3];
             int ai2[] = new int[3];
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
                 // The gray triangles are the arrow glyphs, inset 4 pixels within each arrow
                 // square.
                 ai1[0] = scrollSize - 4;
                 ai2[0] = height - 4;
                 ai1[1] = 4;
                 ai2[1] = height - scrollSize / 2;
                 ai1[2] = scrollSize - 4;
                 ai2[2] = height - scrollSize + 4;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(ai1, ai2, 3);
                 int l1 = 0;
                 if(hasRightBar)
                     l1 = scrollSize;
                 if(rightArrowPressed) {
                     graphics.setColor(Color.darkGray);
                     graphics.fillRect(width - scrollSize - l1,
                                       height - scrollSize, scrollSize, scrollSize);
                 }
                 ai1[0] = (width - scrollSize) + 4 - l1;
                 ai2[0] = height - 4;
                 ai1[1] = (width - 4) - l1;
                 ai2[1] = height - scrollSize / 2;
                 ai1[2] = (width - scrollSize) + 4 - l1;
                 ai2[2] = height - scrollSize + 4;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(ai1, ai2, 3);
                 Rectangle rectangle3 = new Rectangle(hThumbPos, height -
                                                      scrollSize + 2, scrollSize - 2, scrollSize - 4);
                 graphics.setColor(devwin.panelColor);
                 graphics.fillRect(rectangle3.x, rectangle3.y, rectangle3.width, rectangle3.height);

                 graphics.setColor(Color.white);
                 graphics.drawLine(rectangle3.x, (rectangle3.y + rectangle3.height) - 1, rectangle3.x, rectangle3.y);
                 graphics.drawLine(rectangle3.x, rectangle3.y, rectangle3.x + rectangle3.width, rectangle3.y);
                 graphics.setColor(Color.white);
                 graphics.drawLine((rectangle3.x + rectangle3.width) - 0, rectangle3.y, (rectangle3.x + rectangle3.width) - 0, rectangle3.y + rectangle3.height);
                 graphics.drawLine((rectangle3.x + rectangle3.width) - 0, rectangle3.y + rectangle3.height, rectangle3.x, rectangle3.y + rectangle3.height);
             }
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
                 ai1[0] = (width - scrollSize) + 4;
                 ai2[0] = scrollSize - 4;
                 ai1[1] = width - scrollSize / 2;
                 ai2[1] = 4;
                 ai1[2] = width - 4;
                 ai2[2] = scrollSize - 4;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(ai1, ai2, 3);
                 int i2 = 0;
                 if(hasBottomBar) {
                     i2 = scrollSize;
                     graphics.drawLine(width - scrollSize, height - scrollSize, width, height - scrollSize);
                 }
                 if(downArrowPressed) {
                     graphics.setColor(Color.darkGray);
                     graphics.fillRect(width - scrollSize, (height - scrollSize) - i2, scrollSize, scrollSize);
                 }
                 ai1[0] = (width - scrollSize) + 4;
                 ai2[0] = (height - scrollSize) + 4 - i2;
                 ai1[1] = width - scrollSize / 2;
                 ai2[1] = (height - 4) - i2;
                 ai1[2] = width - 4;
                 ai2[2] = (height - scrollSize) + 4 - i2;
                 graphics.setColor(Color.gray);
                 graphics.fillPolygon(ai1, ai2, 3);
                 Rectangle rectangle4 = new Rectangle(width - scrollSize + 2, vThumbPos, scrollSize - 2, scrollSize - 2);

                 graphics.setColor(devwin.panelColor);
                 graphics.fillRect(rectangle4.x, rectangle4.y, rectangle4.width, rectangle4.height);

                 graphics.setColor(Color.white);
                 graphics.drawLine(rectangle4.x, (rectangle4.y + rectangle4.height) - 1, rectangle4.x, rectangle4.y);
                 graphics.drawLine(rectangle4.x, rectangle4.y, rectangle4.x + rectangle4.width, rectangle4.y);
                 graphics.setColor(Color.black);
                 graphics.drawLine((rectangle4.x + rectangle4.width) - 0, rectangle4.y, (rectangle4.x + rectangle4.width) - 0, rectangle4.y + rectangle4.height);
                 graphics.drawLine((rectangle4.x + rectangle4.width) - 0, rectangle4.y + rectangle4.height, rectangle4.x, rectangle4.y + rectangle4.width);
             }
         }
         // A focusColor of 1 suppresses the border unless the canvas has focus. With focus, a
         // double black border is drawn.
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
     public void setItemImage(ElementInfo back, String tooltip){
          if (back != null)
              back.tooltip = tooltip;
          // When the image is already loaded, its index is used at once.
          int imageIndex = owner.appWindow.loaderThread.findCachedImage(tooltip, owner.deviceId);
          if(imageIndex != -1){
              if(back != null)
                  back.index = imageIndex;
              else
                  this.imageIndex = imageIndex;
          }else{
              // When no item is given, widget.picture points back at this canvas so the loader can
              // set the background image.
              ImageRequest widget = new ImageRequest(tooltip, windowId, owner, null, null, 0, 9, owner.deviceId, null, null, back, null);
              if(back  == null)
                  widget.picture = this;
              // The widget is queued and the loader thread is woken so it can load the image.
              owner.appWindow.loaderThread.pending.add(widget);
              owner.appWindow.loaderThread.resume();
          }
     }

}
