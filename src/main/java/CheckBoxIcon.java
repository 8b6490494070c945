/*
 * Implements a check box that draws its own square box icon, sized from the global font scale. The
 * constructor links the layout item and this control to each other, and registers the owning
 * window for action, mouse and mouse-motion events. It installs the custom icon only when the
 * scale differs from 1; otherwise the look and feel's own box is kept.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JCheckBox;

class CheckBoxIcon
  extends JCheckBox
  implements Icon
{
public ClientWindow listener;
FieldLayout item;
int iconSize;

public CheckBoxIcon(ClientWindow aListener,FieldLayout anItem)
{
  super(anItem.text);
  listener=null;
  item=null;
  // At a font scale of 1.5, (int)(10*1.5) makes the box 15 pixels square.
  iconSize=(int)(10*devwin.fontScale);
  listener=aListener;
  item=anItem;
  // The item and its owner both point back to this control, so the item must not be shared with
  // another component.
  item.component=this;
  item.owner=listener;
  addActionListener(listener);
  addMouseListener(listener);
  addMouseMotionListener(listener);
  setFont(devwin.plainFont);
  // A scale between 0.99 and 1.01 counts as 1, so setIcon is skipped and the default box is used.
  if(devwin.fontScale>0.99 && devwin.fontScale<1.01)
    return;
  setIcon(this);
}

protected int getIconSize()
{
  return(iconSize);
}

public int getIconWidth()
{
  return(getIconSize());
}

public int getIconHeight()
{
  return(getIconSize());
}

public void paintIcon(Component c,Graphics g,int x,int y)
{
  ButtonModel model;
  int curX;
  int curY;

  model=((AbstractButton)c).getModel();
  // The box is centred vertically in the button and sits 2 pixels from the left; a 24-pixel-high
  // button with a 10-pixel box gives curY = 12-5 = 7.
  curY=(int)(c.getSize().getHeight()/2)-getIconSize()/2;
  curX=2;
  if(model.isRollover())
    g.setColor(new Color(0,60,120));
  else
    if(model.isRollover())
      g.setColor(Color.BLACK);
    else
      g.setColor(Color.DARK_GRAY);
  g.fillRect(curX,curY,iconSize,iconSize);
  // middle
  if(model.isPressed())
    g.setColor(Color.GRAY);
  else
    if(model.isRollover())
      g.setColor(new Color(240,240,250));
    else
      g.setColor(Color.WHITE);
  // The inner fill is one pixel smaller on each side, which leaves a one-pixel frame in the outer
  // colour.
  g.fillRect(1+curX,1+curY,iconSize-2,iconSize-2);
  if(model.isSelected())
    {
    int inset;

    inset=1;
    g.setColor(Color.GRAY);
    // With a 10-pixel box and inset 1, the mark starts 4 pixels in from the box corner and is 10-8
    // = 2 pixels square.
    g.fillRect(curX+3+inset,3+curY+inset,
              iconSize-(7+inset),iconSize-(7+inset));
    }
}

}
