import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxButton;

class ComboBox extends JComboBox
{
	public ClientWindow listener = null;
	FieldLayout         item = null;
	boolean             armed = false;
	TableCell           selection = null;
	
	public ComboBox(ClientWindow listener, FieldLayout item)
	{
		super();
		this.listener = listener;
		this.item = item;
		this.item.component = this;
		this.item.owner = this.listener;
		// White background is set before the listeners are attached.
		setBackground(Color.white);
		
		setFont(devwin.plainFont);
		
		addActionListener(this.listener);
		addMouseMotionListener(this.listener);
		
		int numComponents = getComponentCount();
		
		// Attaches the listener to the arrow button too, which exists only under the Metal look
		// and feel; elsewhere nothing is found and only the combo box itself gets mouse motion.
		for (int i =0; i < numComponents; i++)
		{
			Component comp = getComponent(i);
			if(comp instanceof MetalComboBoxButton)
			{
				comp.addMouseListener(this.listener);
				comp.addMouseMotionListener(this.listener);
				break;
			}
		}
	}
	
}
