/*
 * Tree node that adds itself to the TreeView's node list and the Swing model, and mirrors its
 * position in a siblings vector. That vector is the tree's rootNodes for top-level nodes or the
 * parent item's children. removeFromTree clears the node and its descendants from those vectors
 * only.
 */
import java.util.Vector;

import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

class TreeItemNode extends DefaultMutableTreeNode {
	int id;
	String label;
	String key;
	int imageIndex = -1;
	JPopupMenu menu = null;
	BackgroundStyle style = null;
	/**
	 * Either the TreeView for top-level nodes or a TreeItemNode; it hides the inherited parent
	 * field, as children hides the inherited children vector.
	 */
	Object parent;
	Vector children = null;
	Vector siblings;
	int flags = 0;
	TreeView tree;
	String tooltip;

	public TreeItemNode(int id, TreeView controller, Object parent, String name, String key, int index, JPopupMenu popup,
			int flags) {
		super(name);
		this.tree = controller;
		this.parent = parent;
		this.id = id;
		this.label = name;
		this.key = key;
		this.menu = popup;
		this.flags = flags;
		this.tooltip = null;
		tree.nodes.add(this);

		DefaultMutableTreeNode parentNode;
		if (this.parent instanceof TreeView) {
			siblings = tree.rootNodes;
			parentNode = tree.rootNode;
		} else {
			parentNode = (DefaultMutableTreeNode) this.parent;
			// A non-TreeView parent must be a TreeItemNode, or the cast throws ClassCastException.
			TreeItemNode parentItem = (TreeItemNode) parentNode;
			if (parentItem.children == null)
				parentItem.children = new Vector(10, 10);
			siblings = parentItem.children;
		}
		// A negative or too large index appends: index -1, or 5 with three children, inserts at
		// position 3.
		if (index < 0 || index >= parentNode.getChildCount())
			((DefaultTreeModel) tree.getModel()).insertNodeInto(this, parentNode, parentNode.getChildCount());
		else
			((DefaultTreeModel) tree.getModel()).insertNodeInto(this, parentNode, index);

		// The siblings vector applies the same rule against its own size.
		if (index < 0 || index >= siblings.size())
			siblings.add(this);
		else
			siblings.insertElementAt(this, index);

		// An empty key skips image binding and leaves imageIndex at -1; a null key throws here.
		if (key.equals(""))
			imageIndex = -1;
		else
			tree.bindNodeImage(this, key);

		// Row 0 is expanded once the first sibling is added.
		if (siblings.size() <= 1)
			tree.expandRow(0);
	}

	void refresh() {
		((DefaultTreeModel) tree.getModel()).nodeChanged(this);
		tree.repaint();
	}

	// removes this node and, recursively, every node below it
	void removeFromTree() {
		for (int i = 0; i < siblings.size(); i++) {
			// Only the first matching entry is removed.
			if ((TreeItemNode) siblings.elementAt(i) == this) {
				siblings.remove(i);
				break;
			}
		}

		boolean change = true;
		// Each removal shifts the indices, so the scan restarts until a full pass removes nothing;
		// a direct child is removed and recurses, so deeper descendants go too.
		while (change) {
			change = false;
			for (int j = 0; j < tree.nodes.size(); j++) {
				TreeItemNode node = (TreeItemNode) tree.nodes.elementAt(j);
				if (node == this) {
					tree.nodes.remove(j);
					change = true;
					break;
				} else if (node.parent == this) {
					tree.nodes.remove(j);
					node.removeFromTree();
					change = true;
					break;
				}
			}
		}
	}
}
