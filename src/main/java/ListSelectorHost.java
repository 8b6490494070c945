import javax.swing.JList;

/**
 * The list inside a ListBox. Its clicks and selection changes go to the owner window, which finds
 * the ListBox through control.
 */
class ListSelectorHost extends JList {
	ListBox control;

	public ListSelectorHost(ClientWindow owner, ListBox control) {
		this.control = control;
		addMouseListener(owner);
		addMouseMotionListener(owner);
		addListSelectionListener(owner);
	}
}
