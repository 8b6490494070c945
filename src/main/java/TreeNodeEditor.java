/*
 * Edits tree node labels in a text field that starts with the node's text. Edits started by mouse
 * are allowed only when the selection is a TreeItemNode with flags equal to 1. Pressing Enter
 * sends a changed label to the node's tree through updateCell and then ends the edit.
 */
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;

class TreeNodeEditor extends AbstractCellEditor implements TreeCellEditor, ActionListener {
	JTextField editorField;
	JTree tree = null;		

	public TreeNodeEditor( JTree treeOwner ) {
		tree = treeOwner;		
		editorField = new JTextField();
		editorField.addActionListener(this);
	}

	public Component getTreeCellEditorComponent(JTree treeRef,
			Object value,
			boolean selected,
			boolean expanded,
			boolean leaf,
			int row) {
		DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) value;
		
		editorField.setText ( node.toString () );
		return editorField;
	}

	public boolean isCellEditable(EventObject event) {
		boolean editable = super.isCellEditable (event);
		if ((event instanceof MouseEvent) && editable) {
			// The type check uses the event's tree, but the node read below comes from the tree
			// given to the constructor.
			Object selection =( (JTree ) event.getSource()).getLastSelectedPathComponent();
			if ( !( selection  instanceof TreeItemNode ) )
					return false;
			TreeItemNode node = (TreeItemNode) tree.getLastSelectedPathComponent ();
			if ( node.flags == 1 )
				return true;
			return false;
		}
		return editable;
	}

	/**
	 * Returns the field's current text, not the node.
	 */
	public Object getCellEditorValue() {
		return editorField.getText();
	}
	
	public void actionPerformed(ActionEvent e) {
		// Expects the selected node to be a TreeItemNode; any other type throws
		// ClassCastException.
		TreeItemNode nodeToEdit = ( TreeItemNode ) tree.getLastSelectedPathComponent ();
		String s = editorField.getText();
		// An unchanged label skips updateCell but still ends the edit.
		if ( !nodeToEdit.label.equals( s ) )
			nodeToEdit.tree.updateCell ( nodeToEdit, editorField.getText () , nodeToEdit.id, -1 );			
		super.stopCellEditing();
	}
}
