import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;

/**
 * Password-style field bound to a layout item, registering itself as the item's component and
 * forwarding mouse and key input to the owner window.
 */
class PasswordField extends JPasswordField {
    public ClientWindow owner = null;
	FieldLayout item = null;
	TableCell cell = null;
	boolean edited = false;
	
	public PasswordField(ClientWindow owner, FieldLayout item) {
		super(item.text);
		this.owner = owner;
		this.item = item;
		this.item.component = this;
		this.item.owner = this.owner;
		// Only items with a nonzero border flag get an etched border.
		if ( this.item.border != 0 )
			setBorder(BorderFactory.createEtchedBorder());
		addMouseListener( this.owner);
		addMouseMotionListener(this.owner);
		addKeyListener(this.owner);
	}
	
	// key events are not passed on to the component
	protected void processComponentKeyEvent(KeyEvent e) { 
		e.getID();
	} 
}
