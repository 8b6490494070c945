/*
 * Lays out a BaseDialog by converting each item's position and size from units to pixels. x and
 * width are counted in quarters of unitWidth, and y and height in eighths of unitHeight. The
 * preferred and minimum sizes are both the dialog's width and height plus its insets. Component i
 * is placed from items[i], so the items array must match the components in order and count.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class ScaledLayout implements LayoutManager {
    /**
     * Pixels per unit; both start at 0, and while they are 0 every scaled position and size comes
     * out as 0.
     */
    int unitWidth;
    int unitHeight;

    public ScaledLayout() {
    }

   public void addLayoutComponent(String name, Component comp) {
   }

   public void removeLayoutComponent(Component comp) {
   }

   public Dimension preferredLayoutSize(Container parent) {
     BaseDialog dialog;
     Dimension size;
     Insets insets;

     dialog = (BaseDialog)parent;
     insets = dialog.insets();
     size = new Dimension(dialog.width+insets.left+insets.right,
                           dialog.height+insets.top+insets.bottom);
     return(size);
    }

   public Dimension minimumLayoutSize(Container parent) {
    BaseDialog dialog;
    Dimension size;
    Insets insets;

    dialog = (BaseDialog)parent;
    insets = dialog.insets();
    size=new Dimension(dialog.width+insets.left+insets.right,
                      dialog.height+insets.top+insets.bottom);
    return(size);
    }

    public void layoutContainer(Container parent)
    {
      BaseDialog dialog;
      Component component;
      int i;
      int extraHeight;
      int extraWidth;
      Insets insets;

      dialog = (BaseDialog)parent;
      if(dialog==null)
         return;
      insets=dialog.insets();
      if(insets==null)
        return;
      if(dialog.items==null)
        return;
      // On each layout the dialog is resized to its content size plus its insets.
      dialog.resize(dialog.width+insets.left+insets.right,dialog.height+insets.top+insets.bottom);
      for(i=0;i<dialog.countComponents();i++)
      {
        component=dialog.getComponent(i);
        extraHeight=0;
        extraWidth=0;
        // Row 5 items get 10 extra pixels of height. Row 7 items get gap-3-height extra; for
        // example, gap 20 and height 8 add 9 pixels.
        if(dialog.items[i].row==5)
           extraHeight=10;
        else
          if(dialog.items[i].row==7)
             extraHeight=dialog.gap-3-dialog.items[i].height;
        component.reshape(toPixelX(dialog.items[i].x)+insets.left,
                     toPixelY(dialog.items[i].y)+insets.top,
                     toPixelWidth(dialog.items[i].width)+extraWidth,
                     toPixelHeight(dialog.items[i].height)+extraHeight);
      }
    }

    /**
     * Multiplies before dividing so the integer result is truncated only once; unitWidth 8 and val
     * 6 give 12.
     */
    public int toPixelX(int val)
     {return(val*unitWidth/4);}

   /**
    * unitHeight 16 and val 5 give 5*16/8 = 10 pixels.
    */
   public int toPixelY(int val)
     {return(val*unitHeight/8);}

   public int toPixelWidth(int val)
    {return(val*unitWidth/4);}

   public int toPixelHeight(int val)
    {return(val*unitHeight/8);}

}
