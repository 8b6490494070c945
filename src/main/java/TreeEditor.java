/*
 * A tree cell editor that passes its tree, renderer and optional editor straight to
 * DefaultTreeCellEditor and adds no behaviour.
 */
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;

class TreeEditor extends DefaultTreeCellEditor {
	public TreeEditor(JTree tree,DefaultTreeCellRenderer renderer)  {
		super(tree,renderer);
	}

	public TreeEditor(JTree tree,DefaultTreeCellRenderer renderer,TreeCellEditor editor)  {
		super(tree,renderer,editor);
	}
}
