import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Single-line edit field bound to a layout item, the plain-text twin of PasswordField. It registers
 * itself as the item's component and forwards mouse and key input to the owner window. As a
 * table's in-place editor it holds the cell being edited.
 */
class LineEdit extends JTextField {
	public ClientWindow owner = null;
	FieldLayout item = null;
	TableCell cell = null;
	boolean edited = false;

	public LineEdit(ClientWindow owner, FieldLayout item) {
		super(item.text);
		this.owner = owner;
		this.item = item;
		this.item.component = this;
		this.item.owner = this.owner;
		// Only items with a nonzero border flag get an etched border.
		if (this.item.border != 0)
			setBorder(BorderFactory.createEtchedBorder());
		addMouseListener(this.owner);
		addMouseMotionListener(this.owner);
		addKeyListener(this.owner);
	}
}
