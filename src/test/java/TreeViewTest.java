import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;

/** Trees: each test builds its own tree on its own placeholder control. */
public class TreeViewTest extends TableSupport {

    static ClientHarness h;
    static ClientWindow w;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(window(new int[] {3, 301, 10, 10, 180, 120}, new int[] {3, 302, 200, 10, 180, 120},
            new int[] {3, 303, 10, 140, 180, 120}, new int[] {3, 304, 200, 140, 180, 120}, new int[] {3, 305, 390, 10, 180, 120}));
        w = h.window(5101);
    }

    /** Creates the tree with nodes 1 (menu Open/Delete, image), 2 (editable) and 3 under 1, 4 and 5 under 4. */
    static TreeView tree(int id) throws Exception {
        for (String l : new String[] {cmd("treeCreate", id, WHITE), cmd("treeSetNode", id, 1, 0, "Root A", "BMP_HL0", -1, 0, 2, "Open", "Delete"),
            cmd("treeSetNode", id, 2, 1, "Child A1", "", -1, 1, 0), cmd("treeSetNode", id, 3, 1, "Child A2", "", -1, 0, 0),
            cmd("treeSetNode", id, 4, 0, "Root B", "", -1, 0, 0), cmd("treeSetNode", id, 5, 4, "Child B1", "", -1, 0, 0)})
            h.send(l);
        h.sync();
        return ClientHarness.onEdt(() -> w.findTreeById(id));
    }

    static String shown(TreeView t) throws Exception {
        return ClientHarness.onEdt(() -> {
            StringBuilder s = new StringBuilder();
            for (int r = 1; r < t.getRowCount(); r++)
                s.append(r == 1 ? "" : ", ").append(((TreeItemNode) t.getPathForRow(r).getLastPathComponent()).label);
            return s.toString();
        });
    }

    static void command(String... lines) throws Exception {
        for (String l : lines)
            h.send(l);
        h.sync();
    }

    @Test
    public void treeCommandsBuildSelectReplaceAndDeleteNodes() throws Exception {
        int slot = ClientHarness.onEdt(() -> w.findControlIndex(301));
        TreeView t = tree(301);
        assertSame(t.scrollPane, ClientHarness.onEdt(() -> w.getComponentAt(slot)));
        assertEquals(18, t.getRowHeight());
        assertEquals("Root A, Root B", shown(t));
        ClientHarness.waitFor(() -> t.findNode(1).imageIndex != -1);  // the image arrived
        command(cmd("treeSetNode", 301, 6, 1, "First", "", 0, 0, 0));  // index 0: before the others

        command(cmd("treeSelectNode", 301, 1, "EXPAND"));
        assertEquals("Root A, First, Child A1, Child A2, Root B", shown(t));
        assertEquals(1, ((TreeItemNode) t.getSelectionPath().getLastPathComponent()).id);
        command(cmd("treeSelectNode", 301, 1, "COLLAPSE"));
        assertEquals("Root A, Root B", shown(t));
        command(cmd("treeSelectNode", 301, 4, "TOGGLE"));
        assertEquals("Root A, Root B, Child B1", shown(t));
        command(cmd("treeSelectNode", 301, 4, "TOGGLE"));
        assertEquals("Root A, Root B", shown(t));
        command(cmd("treeSelectNode", 301, -1, "NONE"));
        assertNull(t.getSelectionPath());

        command(cmd("treeReplaceNode", 301, 4, "Root B new", "", 1, 1, "Only"));
        assertEquals("Root A, Root B new", shown(t));
        assertEquals(1, t.findNode(4).menu.getComponentCount());
        assertEquals(1, t.findNode(4).flags);
        command(cmd("treeReplaceNode", 301, 4, "Root B new", "", 0, 1, "DELETEMENU"));
        assertNull(t.findNode(4).menu);

        // Deleting the selected node passes the selection to its parent; 0 deletes every node.
        command(cmd("treeSelectNode", 301, 2, "EXPAND"), cmd("treeDelNode", 301, 2));
        assertEquals("Root A, First, Child A2, Root B new", shown(t));
        assertEquals(1, ((TreeItemNode) t.getSelectionPath().getLastPathComponent()).id);
        assertEquals(1, t.selectedId);
        command(cmd("treeDelNode", 301, 4));
        assertNull(t.findNode(5));
        command(cmd("treeDelNode", 301, 0));
        assertEquals("", shown(t));
        assertEquals(0, t.nodes.size());
    }

    /** Presses a mouse button on a tree row (on the event thread, as the mouse does). */
    static void press(TreeView t, int row, int button, int count) throws Exception {
        Rectangle r = ClientHarness.onEdt(() -> t.getRowBounds(row));
        mouse(t, MouseEvent.MOUSE_PRESSED, r.x + 10, r.y + r.height / 2, count, button);
        mouse(t, MouseEvent.MOUSE_RELEASED, r.x + 10, r.y + r.height / 2, count, button);
    }

    @Test
    public void pressesMenuChoicesDoubleClicksAndEditsSendEvents() throws Exception {
        TreeView t = tree(302);
        command(cmd("treeSelectNode", 302, 1, "EXPAND"));  // rows: 1 Root A, 2 Child A1, 3 Child A2, 4 Root B
        h.skipAll();
        press(t, 1, 1, 1);
        assertTrue(h.expect("/COM=").startsWith("/COM=CLICK:IDN=302:LND=1:SCR=-1:"));
        press(t, 3, 2, 1);
        assertTrue(h.expect("/COM=").startsWith("/COM=CLICK:IDN=302:LND=3:SCR=9999:"));
        press(t, 4, 3, 1);  // right, no menu
        assertTrue(h.expect("/COM=").startsWith("/COM=CLICK:IDN=302:LND=4:SCR=9998:"));
        press(t, 1, 3, 1);  // right, menu: it opens; a choice sends its index
        assertTrue(ClientHarness.waitFor(() -> t.findNode(1).menu.isShowing()));
        ClientHarness.onEdt(() -> {
            ((JMenuItem) t.findNode(1).menu.getComponent(1)).doClick();
            return null;
        });
        assertTrue(h.expect("/COM=").startsWith("/COM=CLICK:IDN=302:LND=1:SCR=1:"));
        press(t, 3, 1, 1);
        press(t, 3, 1, 2);
        h.expect("/COM=CLICK:IDN=302:LND=3:SCR=-1:");
        assertTrue(h.expect("/COM=").startsWith("/COM=DCLICK:IDN=302:LND=3:"));

        // flags 1: a double click edits the label in place; Enter sends it.
        press(t, 2, 1, 1);
        press(t, 2, 1, 2);
        JTextField field = ClientHarness.waitFor(() -> ClientHarness.find(t, JTextField.class));
        assertFalse(h.arrives("/COM=DCLICK", 300));
        ClientHarness.onEdt(() -> {
            field.setText("Renamed");
            return null;
        });
        ClientHarness.stroke(field, KeyEvent.VK_ENTER, '\n');
        assertTrue(h.expect("/COM=").startsWith("/COM=TBLED:IDN=302:YCO=2:XCO=-1:DSC=Renamed:"));
        assertFalse(t.isEditing());
        assertEquals("Renamed", t.findNode(2).label);
    }

    @Test
    public void nodeTooltipsAndColoursShow() throws Exception {
        TreeView t = tree(303);
        command(cmd("treeSelectNode", 303, 1, "EXPAND"), cmd("setText", 303, "TOOLTIP:LED:3:node`tip"),
            cmd("colorMult", 1, 255, 0, 0, 0, 0, 0, 0, 0, 255, 0, 0, 3, 0, 303));
        Rectangle r = ClientHarness.onEdt(() -> t.getRowBounds(3));
        assertEquals("<html>node<br>tip</html>", ClientHarness.onEdt(
            () -> t.getToolTipText(new MouseEvent(t, MouseEvent.MOUSE_MOVED, 0, 0, r.x + 5, r.y + 5, 0, false))));
        DefaultTreeCellRenderer c = ClientHarness.onEdt(() -> (DefaultTreeCellRenderer) t.getCellRenderer()
            .getTreeCellRendererComponent(t, t.findNode(3), false, false, true, 3, false));
        assertEquals(Color.blue, c.getForeground());
        assertEquals(Color.red, c.getBackgroundNonSelectionColor());
        c = ClientHarness.onEdt(() -> (DefaultTreeCellRenderer) t.getCellRenderer()
            .getTreeCellRendererComponent(t, t.findNode(2), false, false, true, 2, false));
        assertEquals(Color.white, c.getBackgroundNonSelectionColor());  // other nodes keep the tree's colour
        assertNull(c.getToolTipText());
    }

    @Test
    public void sortingTheTopLevelNodesOrdersThemByLabel() throws Exception {
        TreeView t = tree(305);
        command(cmd("treeSetNode", 305, 6, 0, "Middle", "", -1, 0, 0));
        ClientHarness.onEdt(() -> {
            t.sortChildren(null, 0);  // null: the top level
            return null;
        });
        assertEquals("Middle, Root A, Root B", shown(t));
    }

    @Test
    public void cloneMirrorsAnotherUsersSelection() throws Exception {
        TreeView t = tree(304);
        command("CHILDWND:5101:CLONE3D:\ttree\t304\t5");
        TreePath p = t.getSelectionPath();
        assertEquals(5, ((TreeItemNode) p.getLastPathComponent()).id);
        assertTrue(t.isVisible(p));  // its parent was expanded to show it
        assertFalse(h.arrives("/COM=CLICK", 100));
    }
}
