import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Places the children of a BaseDialog using each item's unit coordinates. One unit is a quarter of
 * unitWidth across and an eighth of unitHeight down.
 */
class ScaledLayout implements LayoutManager {
    int unitWidth;
    int unitHeight;

    public ScaledLayout() {
    }

   public void addLayoutComponent(String name, Component comp) {
   }

   public void removeLayoutComponent(Component comp) {
   }

   public Dimension preferredLayoutSize(Container parent) {
     BaseDialog cmp;
     Dimension dim;
     Insets in;

     cmp = (BaseDialog)parent;
     in = cmp.insets();
     dim = new Dimension(cmp.width+in.left+in.right,
                           cmp.height+in.top+in.bottom);
     return(dim);
    }

   public Dimension minimumLayoutSize(Container parent) {
    BaseDialog cmp;
    Dimension dim;
    Insets in;

    cmp = (BaseDialog)parent;
    in = cmp.insets();
    dim=new Dimension(cmp.width+in.left+in.right,
                      cmp.height+in.top+in.bottom);
    return(dim);
    }

    public void layoutContainer(Container parent)
    {
      BaseDialog cmp;
      Component comp;
      int i;
      int defY;
      int defX;
      Insets in;

      cmp = (BaseDialog)parent;
      if(cmp==null)
         return;
      in=cmp.insets();
      if(in==null)
        return;
      if(cmp.items==null)
        return;
      // The dialog is first resized to its content size plus insets, the same size that the size
      // queries report.
      cmp.resize(cmp.width+in.left+in.right,cmp.height+in.top+in.bottom);
      // Child number i uses items[i], so items must have at least as many entries as there are
      // components, in the same order.
      for(i=0;i<cmp.countComponents();i++)
      {
        comp=cmp.getComponent(i);
        defY=0;
        defX=0;
        // Row 5 items gain 10 pixels of height. Row 7 items are adjusted by the dialog gap less 3
        // less the item's unit height.
        if(cmp.items[i].row==5)
           defY=10;
        else
          if(cmp.items[i].row==7)
             defY=cmp.gap-3-cmp.items[i].height;
        comp.reshape(toPixelX(cmp.items[i].x)+in.left,
                     toPixelY(cmp.items[i].y)+in.top,
                     toPixelWidth(cmp.items[i].width)+defX,
                     toPixelHeight(cmp.items[i].height)+defY);
      }
    }

    public int toPixelX(int val)
     {return(val*unitWidth/4);}

   public int toPixelY(int val)
     {return(val*unitHeight/8);}

   public int toPixelWidth(int val)
    {return(val*unitWidth/4);}

   public int toPixelHeight(int val)
    {return(val*unitHeight/8);}

}
