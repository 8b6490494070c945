import javax.swing.JList;

/**
 * The list inside a MyList. Its clicks and selection changes go to the owner window, which finds
 * the MyList through control.
 */
class ListSelectorHost extends JList {
	MyList control;

	public ListSelectorHost(ClientWindow owner, MyList control) {
		this.control = control;
		addMouseListener(owner);
		addMouseMotionListener(owner);
		addListSelectionListener(owner);
	}
}
