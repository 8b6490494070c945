import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * Label that either hands painting to an owning frame or to the attached image control, table or
 * picture, or paints itself with its own style.
 */
class GraphLabel extends JLabel {
   public ImageControl imageControl = null;
   public TableView table = null;
   public ScrollCanvas picture = null;
   public ClientWindow inputHandler = null;
   FieldLayout spec = null;
   public Frame owner = null;
   boolean pending = false, active = false, locked = false;

   public GraphLabel(ClientWindow window, FieldLayout layout) {
      super(layout.text);

      inputHandler = window;
      spec = layout;
      spec.component = this;
      spec.owner = inputHandler;

      // A border flag of 0 leaves the label without a border.
      if (spec.border != 0) setBorder(BorderFactory.createEtchedBorder());

      addMouseListener(inputHandler);
      addMouseMotionListener(inputHandler);
      addKeyListener(inputHandler);
      addFocusListener(inputHandler);
      addMouseWheelListener(inputHandler);
      
      super.setFont(devwin.plainFont);
   }
   
   @Override
   public void paint(Graphics g) {
      // When an owner is set, the owner draws all the content and the label's own painting is
      // skipped.
      if (owner != null) {
         if (owner instanceof ResizableGraphFrame) ((ResizableGraphFrame) owner).paintExtra(g);
         else if (owner instanceof OverlayFrame) ((OverlayFrame) owner).paintContent(g);
      }
      else {
         BackgroundStyle style = spec.style;
         if (style != null) {
            Rectangle bounds = getBounds();
            g.setColor(style.backgroundColor);
            g.fillRect(0, 0, bounds.width, bounds.height);
         }
         
         // Only the first of imageControl, table and picture that is set is painted.
         if (imageControl != null) imageControl.paint(g);
         else if (table != null) table.paint(g);
         else if (picture != null) picture.paint(g);
         else super.paint(g);
      }
   }

   @Override
   public void setText(String text) {
      FontMetrics fmetrics = getFontMetrics(devwin.plainFont);
      int width = (text == null) ? 0 : fmetrics.stringWidth(text);
      int height = fmetrics.getHeight();
      int areaWidth = getWidth();
      int areaHeight = getHeight();
   
      // wrap long text when the label has room for more than one line
      if ((areaWidth != 0) && (areaHeight != 0) && (width > areaWidth) && (areaHeight >= 2 * height)) text = "<HTML>" + text + "</HTML>";
      
      super.setText(text);
   }
}
