/*
 * Wraps a JTree whose nodes are created, replaced, selected and deleted by server commands passed
 * to handleCommand, and reports user actions back through the host window's sendCommand. Nodes are
 * TreeItemNode objects kept in the nodes vector, which findNode scans by id; the constructor takes
 * the bounds of the placeholder control with the same object id and hides it. Mouse presses send
 * CLICK or DCLICK commands. A right click opens a node's popup menu and records the node in
 * pendingPopupNode until actionPerformed sends the chosen item, and a double click on a node with
 * flags 1 starts in-place editing, whose result updateCell sends as TBLED.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

class TreeView extends JTree implements ComponentListener, ActionListener
{
	int objectId;
	ClientWindow host;

	/**
	 * nodes holds every TreeItemNode for lookup by id; rootNodes is the list sortChildren keeps in
	 * step with the top-level children.
	 */
	Vector nodes = new Vector(10, 5);
	Vector rootNodes = new Vector(10, 5);

	/**
	 * Id of the node last chosen with the left button or by a server selection; -1 when none is
	 * selected.
	 */
	int selectedId = -1;
	int background;

	DefaultMutableTreeNode rootNode;
	JScrollPane scrollPane;

	TreeItemNode pendingPopupNode = null;

	public TreeView(int objectId, ClientWindow  host, int background)
	{
		super(new DefaultMutableTreeNode(""));
		
		this.host = host;
		this.objectId = objectId;
		this.background = background;

		rootNode = (DefaultMutableTreeNode)((DefaultTreeModel)getModel()).getRoot();
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		scrollPane = new JScrollPane(this);

		this.setBackground(new Color(background));
		scrollPane.setBackground(new Color(background));

		this.setLargeModel(true);
		this.setFont(devwin.plainFont);
		// A count of 100 keeps double clicks from toggling expansion, so they reach the DCLICK and
		// edit handling in the mouse listener below.
		this.setToggleClickCount(100);

		this.setCellRenderer(new NodeTreeRenderer());

		ToolTipManager.sharedInstance().registerComponent(this);
		ToolTipManager.sharedInstance().setInitialDelay(100);

		// take over the bounds of the placeholder component and hide it
		int index = this.host.findControlIndex(this.objectId);
		if (index!=-1) {
			Component component = this.host.getComponentAt(index);
			if (component != null) {
				this.setBounds(0, 0, component.getWidth(), component.getHeight());
				component.setVisible(false);
			}
		}

		this.setEditable(true);
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)this.getCellRenderer();
		this.setCellEditor(new TreeEditor(this, renderer, new TreeNodeEditor(this)));
		this.setInvokesStopCellEditing(true);

		this.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent event) {
				int selRow = getRowForLocation(event.getX(), event.getY());
				TreePath selPath = getPathForLocation(event.getX(), event.getY());
				// -1 means no row was hit; row 0 is excluded as well.
				if (selRow > 0){
					TreeItemNode selectedNode = (TreeItemNode) selPath.getLastPathComponent(); 
					if (event.getButton() == MouseEvent.BUTTON1)
						selectedId = selectedNode.id;
			
					String command = null;
					if (event.getClickCount() <= 1) {
						// Single clicks send SCR=-1 for the left button, 9999 for the middle
						// button and 9998 for a right click on a node without a menu; a right
						// click on a node with a menu only opens it.
						String suffix = ":SCR=-1";
						if (event.getButton() == MouseEvent.BUTTON2) {
							suffix = ":SCR=9999";
						} else if (event.getButton() == MouseEvent.BUTTON3) {
							if (selectedNode.menu != null) {
								pendingPopupNode = selectedNode;
								selectedNode.menu.show(selectedNode.tree, event.getX(), event.getY());
								return;
							} else
								suffix = ":SCR=9998";
						}
						command = new StringBuilder("CLICK:IDN=").append(objectId).append(":LND=").append(selectedNode.id).append(suffix).toString();
					} else if (event.getButton() == MouseEvent.BUTTON1) {
						// On a double left click, nodes with flags 1 are edited in place instead
						// of sending DCLICK.
						if (selectedNode.flags == 1) {
							final TreePath path = selPath;
							selectedNode.tree.scrollPathToVisible(path);
							selectedNode.tree.setSelectionPath(path);
							selectedNode.tree.startEditingAtPath(path);
						} else
							command = new StringBuilder("DCLICK:IDN=").append(objectId).append(":LND=").append(selectedNode.id).toString();
					}
					if (command != null)
						host.sendCommand(command, 0, true);
				}
			}
		});
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if ((source instanceof JMenuItem) && pendingPopupNode!=null) {
			// The item's action command is its index in the menu, set in handleCommand, so
			// choosing the second item sends SCR=1.
			int which = Integer.parseInt(((JMenuItem)source).getActionCommand());
			String suffix = new StringBuilder(":SCR=").append(which).toString();
			String cmdString = new StringBuilder("CLICK:IDN=").append(objectId).append(":LND=").append(pendingPopupNode.id).append(suffix).toString();
			host.sendCommand(cmdString, 0, true);
			// Cleared so a later menu event without a fresh right click sends nothing.
			pendingPopupNode = null;
		}
	}

	public void componentHidden(ComponentEvent event){}

	public void componentMoved(ComponentEvent event){}

	public void componentResized(ComponentEvent event)
	{
		Component component = event.getComponent();
		// Follows the resized component by taking its position and size.
		reshape(component.getX(), component.getY(), component.getWidth(), component.getHeight());
	}

	public void componentShown(ComponentEvent event){}

	void setNodeTooltip(int nodeId, String text)
	{
		TreeItemNode node = findNode(nodeId);
		if (node != null) {
			node.tooltip = text;
			((DefaultTreeModel)getModel()).nodeChanged(node);
		}
	}

	/**
	 * Dispatches on tokens[0]; treeCreate and unknown commands change nothing, and every path
	 * returns "No".
	 */
	String handleCommand(String tokens[])
	{
		if (!tokens[0].equals("treeCreate")) {

			if (tokens[0].equals("treeSetNode")) {

				// treeSetNode fields: 2 node id, 3 parent id, 4 and 5 passed to the node, 6
				// position, 7 flags, 8 menu item count, then that many item labels from index 9.
				int nodeId = Integer.parseInt(tokens[2]);
				int parentId = Integer.parseInt(tokens[3]);
				int position = Integer.parseInt(tokens[6]);
				int flags = Integer.parseInt(tokens[7]);

				Object parent;
				String parentLabel;

				// A parent id of 0 or below attaches the node to the tree itself, labelled root.
				if (parentId <= 0) {
					parent = this;
					parentLabel = "root";
				} else {
					parent = findNode(parentId);
					parentLabel = ((TreeItemNode)parent).label;
				}

				int menuCount = Integer.parseInt(tokens[8]);

				JPopupMenu menu = null;

				if (menuCount != 0) {
					menu = new JPopupMenu();
					for (int i=0; i<menuCount; ++i) {
						JMenuItem item = new JMenuItem(tokens[9+i]);
						item.addActionListener(this);
						item.setActionCommand(new StringBuilder().append(i).toString());
						menu.add(item);
					}
				}

				new TreeItemNode(nodeId, this, parent, tokens[4], tokens[5], position, menu, flags);

			} else if (tokens[0].equals("treeDelNode")) {

				int nodeId = Integer.parseInt(tokens[2]);

				// Id 0 deletes every node; removing index i and stepping i back means each pass
				// takes the element now at index 0 until the vector is empty.
				if (nodeId == 0) {

					for (int i=0; i<nodes.size(); ++i) {
						TreeItemNode node = (TreeItemNode)nodes.elementAt(i);
						nodes.remove(i);
						--i;
						((DefaultTreeModel)getModel()).removeNodeFromParent(node);
						node.removeFromTree();
					}

				} else {

					TreeItemNode node = findNode(nodeId);
					if (node != null) {

						((DefaultTreeModel)getModel()).removeNodeFromParent(node);

						// If the deleted node was selected, the selection moves to its parent when
						// that parent is a node; otherwise selectedId stays -1.
						TreeItemNode newParent = null;
						if (node.parent instanceof TreeItemNode)
							newParent = (TreeItemNode)node.parent;

						if (selectedId == node.id) {
							selectedId = -1;

							if (newParent != null) {
								TreePath newPath = new TreePath(newParent.getPath());
								setSelectionPath(newPath);
								scrollPathToVisible(newPath);
								selectedId = newParent.id;
							}
						}							
						node.removeFromTree();
					}
				}

			} else if (tokens[0].equals("treeSelectNode")) {

				TreeItemNode target = null;
				int nodeId = Integer.parseInt(tokens[2]);

				// Id -1 clears the selection; for a found node tokens[3] of EXPAND, COLLAPSE or
				// TOGGLE (any case) changes its expansion, and any other word leaves it as is.
				if (nodeId == -1) {
					clearSelection();
					selectedId = -1;
				} else {
					target = findNode(nodeId);
				}

				if (target != null) {
					TreePath newPath = new TreePath(target.getPath());
					setSelectionPath(newPath);
					scrollPathToVisible(newPath);
					selectedId = target.id;

					if (tokens[3].equalsIgnoreCase("EXPAND")) {
						expandPath(newPath);
					} else if (tokens[3].equalsIgnoreCase("COLLAPSE")) {
						collapsePath(newPath);
					} else if (tokens[3].equalsIgnoreCase("TOGGLE")) {
						if (isCollapsed(newPath))
							expandPath(newPath);
						else
							collapsePath(newPath);
					}
				}

			} else if (tokens[0].equals("treeReplaceNode")) {

				TreeItemNode target;
				int nodeId = Integer.parseInt(tokens[2]);

				target = findNode(nodeId);
				if (target != null) {
					// treeReplaceNode fields: 3 label, 4 key, 5 flags, 6 menu item count, then the
					// item labels from index 7.
					target.label = tokens[3];
					target.key = tokens[4];
					target.flags = Integer.parseInt(tokens[5]);

					int count = Integer.parseInt(tokens[6]);
					JPopupMenu menu = null;
					// A single item named DELETEMENU means no menu, so the node's old menu is
					// dropped; count 2 with Open and Close builds two items with action commands 0
					// and 1.
					if (count == 1 && tokens[7].equals("DELETEMENU"))
						count = 0;
					if (count != 0) {
						
						menu = new JPopupMenu();
						for (int i=0; i<count; ++i) {
							JMenuItem item = new JMenuItem(tokens[7+i]);
							item.addActionListener(this);
							item.setActionCommand(new StringBuilder().append(i).toString());
							menu.add(item);
						}
					}

					target.menu = menu;
					// An empty key unbinds the node by setting imageIndex to -1; any other key is looked
					// up again.
					if (target.key.equals(""))
						target.imageIndex = -1;
					else
						bindNodeImage(target, target.key);

					((DefaultTreeModel)getModel()).nodeChanged(target);
				}
			}
		}

		return "No";
	}

	/**
	 * Linear scan; returns null when no node has the id, and the first match if ids repeat.
	 */
	TreeItemNode findNode(int nodeId)
	{
		for (int i=0; i<nodes.size(); ++i) {
			TreeItemNode node = (TreeItemNode)nodes.elementAt(i);
			if (node.id == nodeId)
				return node;
		}
		return null;
	}

	public void bindNodeImage(TreeItemNode node, String key) {
		node.key = key;

		// Looks the key up first; the loader thread is queued and woken only when the image is not
		// cached yet.
		int imageIndex = devwin.loaderThread.findCachedImage(key, host.deviceId);
		if (imageIndex != -1) {
			node.imageIndex = imageIndex;
		} else {
			// not loaded yet: queue a request for the loader thread
			devwin.loaderThread.pending.add(
				new ImageRequest(key, objectId, host, null, null, 0, 7, host.deviceId, null, node, null, null));
			devwin.loaderThread.resume();
		}
	}

	// sorts the children by label (type 0) or by key (other types)
	public void sortChildren(DefaultMutableTreeNode parent, int type)
	{
		int i, j;
		TreeItemNode head;
		TreeItemNode tail;
		String headText;
		String tailText = "";

		DefaultTreeModel model = (DefaultTreeModel)getModel();

		Vector childList;
		// A null parent means the tree's top level, with rootNodes as the list kept in step.
		if (parent == null) {
			childList = rootNodes;
			parent = rootNode;
		}
		else
			childList = ((TreeItemNode)parent).children;

		// Compares each child with every later one, case-insensitively by label for type 0 and by
		// key otherwise; an out-of-order pair is moved in both childList and the model, and the
		// local variables are swapped so head keeps naming the node now at position i.
		for (i=0; i<parent.getChildCount()-1; ++i) {

			head = (TreeItemNode)parent.getChildAt(i);
			if (type == 0)
				headText = head.label;
			else
				headText = head.key;

			for (j=i+1; j<parent.getChildCount(); ++j) {

				tail = (TreeItemNode)parent.getChildAt(j);

				if (type == 0)
					tailText = tail.label;
				else
					tailText = tail.key;

				if (headText.compareToIgnoreCase(tailText) > 0) {
					childList.remove(head);
					model.removeNodeFromParent(head);

					childList.insertElementAt(head, j);
					model.insertNodeInto(head, parent, j);

					childList.remove(tail);
					model.removeNodeFromParent(tail);

					childList.insertElementAt(tail, i);
					model.insertNodeInto(tail, parent, i);

					String swapText = headText;
					headText = tailText;
					tailText = swapText;

					TreeItemNode swapNode = head;
					head = tail;
					tail = swapNode;
				}
			}
		}
	}

	/**
	 * Sets the edited label, redraws the node and reports the new text with its row and column to
	 * the server as a TBLED command.
	 */
	void updateCell(TreeItemNode node, String text, int row, int column) {
		node.label = text;
		node.refresh();

		String tableUpdate = new StringBuilder("TBLED:IDN=").append(objectId).append(":YCO=").
			append(row).append(":XCO=").append(column).append(":DSC=").append(text).toString();

		host.sendCommand(tableUpdate, 0, false);
	}
}
