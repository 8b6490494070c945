import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JRadioButton;

/**
 * The button is its own Icon, drawn scaled with the font when the default icon would be the wrong
 * size.
 */
class RadioButton extends JRadioButton implements Icon
{
	public ClientWindow listener = null;
	FieldLayout         item = null;
	int                 selectedFrom = 0;
	int                 selectedTo = 0;
	int                 iconSize;
	
	public RadioButton(ClientWindow listener, FieldLayout item)
	{
		super(item.text);
		
		// Icon size follows font scale, e.g. a scale of 1.5 gives a 15 pixel icon.
		iconSize = (int) (10 * devwin.fontScale);
		
		this.listener = listener;
		this.item = item;
		this.item.component = this;
		this.item.owner = this.listener;
		
		addActionListener(this.listener);
		addMouseListener(this.listener);
		addMouseMotionListener(this.listener);
		
		setFont(devwin.plainFont);
		
		// A scale within about 1% of 1.0 keeps the look and feel's own icon.
		if(devwin.fontScale <= 0.99 || (devwin.fontScale > 1.01))
			setIcon(this);
	}
	
	protected int getIconSize() { return iconSize; }
	
	//Icon methods
	public int  getIconWidth()  { return getIconSize(); }
	public int  getIconHeight() { return getIconSize(); }
	
	public void paintIcon(Component c, Graphics g, int x, int y) 
	{
		AbstractButton button = (AbstractButton)c;
		ButtonModel    model = button.getModel();
		
		// Centers the icon vertically on the button's height; x is fixed 2 pixels from the left.
		int centerY = (int)(c.getSize().getHeight() / 2);
		int xPos = 2;
		int yPos = centerY - getIconSize() / 2;
		
		//Shadow
		if(model.isRollover())
			g.setColor(new Color(0, 60, 120));
		else if(model.isRollover())
			g.setColor(Color.BLACK);
		else
			g.setColor(Color.DARK_GRAY);
		g.fillOval(xPos, yPos, iconSize, iconSize);
		
		
		//Interior
		if(model.isPressed())
			g.setColor(Color.GRAY);
		else if(model.isRollover())
			g.setColor(new Color(240, 240, 250));
		else
			g.setColor(Color.WHITE);
		g.fillOval(xPos + 1, yPos + 1, iconSize - 2, iconSize - 2);
		
		if (model.isSelected()) 
		{
			int delta = 1;
			g.setColor(Color.GRAY);
			// The dot is inset 4 pixels and shrinks by 8, e.g. a 10 pixel icon gets a 2 pixel dot.
			g.fillOval(xPos + delta + 3, yPos + delta  + 3, iconSize - 7 - delta, iconSize - 7 - delta);
		}
	}

	/**
	 * Selects this button and clears every other radio button whose index lies in from..to,
	 * inclusive.
	 */
	public void selectRange(int from, int to)
	{
		setSelected(true);
		
		// A zero selectedFrom means no range recorded yet; the first range recorded is kept on
		// later calls.
		if(selectedFrom == 0)
		{
			selectedFrom = from;
			selectedTo = to;
		}
		
		for(int i = from; i <= to; i++)
		{
			Component component = listener.getComponentAt(listener.findControlIndex(i));
			
			if(component != null)
			{
				// Any non-null component in the range must be a RadioButton or this cast throws.
				RadioButton radioButton = (RadioButton) (component);
				
				if(radioButton != this)
				{
					radioButton.setSelected(false);
					
					if(radioButton.selectedFrom == 0)
					{
						radioButton.selectedFrom =  from;
						radioButton.selectedTo = to;
					}
				}
			}
		}
	}
}
