import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Multi-line edit field bound to a layout item: a scroll pane around a MultiLineTextArea text area,
 * whose editor points back here. The text area forwards mouse and key input to the owner window.
 */
class MultiLineEdit extends JScrollPane {
	public ClientWindow owner = null;
	FieldLayout item = null;
	MultiLineTextArea textArea = null;
	boolean edited = false;

	public MultiLineEdit(ClientWindow owner, FieldLayout item) {
		this.owner = owner;
		this.item = item;
		this.item.component = this;
		this.item.owner = this.owner;
		textArea = new MultiLineTextArea();
		textArea.editor = this;
		textArea.setText(item.text);
		setViewportView(textArea);
		// Only items with a nonzero border flag get an etched border.
		if (this.item.border != 0)
			setBorder(BorderFactory.createEtchedBorder());
		textArea.addMouseListener(this.owner);
		textArea.addMouseMotionListener(this.owner);
		textArea.addKeyListener(this.owner);
	}

	public String getText() {
		return textArea.getText();
	}
}
