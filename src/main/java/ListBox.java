import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * List box bound to a layout item (kinds 6 and 9): a scroll pane around the list. items holds the
 * lines shown; selectedIndex is the line the window last selected or saw selected.
 */
class ListBox extends JScrollPane {
	ListSelectorHost list;
	Vector items = new Vector(12, 10);
	int selectedIndex = -1;
	FieldLayout item;

	public ListBox(ClientWindow owner, FieldLayout item) {
		this.item = item;
		this.item.component = this;
		this.item.owner = owner;
		list = new ListSelectorHost(owner, this);
		list.setFont(devwin.plainFont);
		setViewportView(list);
		// Only items with a nonzero border flag get an etched border.
		if (this.item.border != 0)
			setBorder(BorderFactory.createEtchedBorder());
	}
}
