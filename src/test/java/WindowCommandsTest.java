import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Window commands, menus, closing, and collaboration. The closing test runs last. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WindowCommandsTest {

    static final String W = "CHILDWND:5301:";
    static ClientHarness h;
    static ClientWindow win;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(ClientHarness.windowLine("OpenWindow", ":PRT=5301:SCR=test:", 10, 10, 200, 100, "Commands",
            ClientHarness.control(3, 311, 10, 70, 50, 14, "OK", 0),
            ClientHarness.control(5, 312, 10, 10, 100, 12, " ", 1),
            ClientHarness.control(7, 313, 120, 10, 70, 60, "", 0),
            ClientHarness.control(6, 314, 120, 30, 60, 30, "", 1)));
        win = h.window(5301);
    }

    static String child(int prt, String title) {
        return ClientHarness.windowLine("OpenWindow", ":PRT=" + prt + ":SCR=test:", 10, 10, 100, 50, title,
            ClientHarness.control(3, 1, 10, 10, 50, 14, "OK", 0));
    }

    @Test
    public void collaborationMirrorsEditsBothWays() throws Exception {
        String c = "CHILDWND:5304:";
        h.send(ClientHarness.windowLine("OpenWindow", ":PRT=5304:SCR=test:", 10, 10, 200, 100, "Collaboration",
            ClientHarness.control(3, 401, 10, 70, 50, 14, "", 0),
            ClientHarness.control(5, 402, 10, 10, 100, 12, " ", 1),
            ClientHarness.control(1, 403, 10, 30, 90, 12, "Chk", 0),
            ClientHarness.control(7, 404, 120, 10, 70, 60, "", 0),
            ClientHarness.control(2, 405, 120, 40, 70, 12, "R1", 0),
            ClientHarness.control(2, 406, 120, 54, 70, 12, "R2", 0)));
        h.send(c + "radioButton\t405\t406\t405\t");
        h.send(c + "initCombo\t404\t2\tx\ty\tz\t");
        h.send(c + "loadBitmap\t401\tPICTURE\t0\t2\t0\t");
        ClientWindow collab = h.window(5304);
        assertTrue(devwin.collaboration);

        LineEdit edit = (LineEdit) collab.getComponentById(402);
        ClientHarness.onEdt(() -> {
            edit.setText("abc");
            ClientHarness.key(edit, KeyEvent.KEY_PRESSED, KeyEvent.VK_D, 'd');
            edit.setText("abcd");
            ClientHarness.key(edit, KeyEvent.KEY_PRESSED, KeyEvent.VK_E, 'e');
            return null;
        });
        h.expectAll("/COM=CLICK:IDN=402:", "/COM=CLONE3D:\tedit\t402\tabc\t:PRT=5304:",
            "/COM=CLONE3D:\tedit\t402\tabcd\t:PRT=5304:");

        KeyButton toggle = ClientHarness.waitFor(() -> ((KeyButton) collab.getComponentById(401)).content != null
            ? (KeyButton) collab.getComponentById(401) : null);
        h.send(c + "CLONE3D:\tedit\t402\tmirrored\t");
        h.send(c + "CLONE3D:\tcheck\t403\t1\t");
        h.send(c + "CLONE3D:\tcombo\t404\t2\t");
        h.send(c + "CLONE3D:\tradio\t406\t");
        h.send(c + "CLONE3D:\tbutton\t401\t");
        assertEquals("mirrored", h.ask(c + "getText\t402\t"));
        assertEquals("1 ", h.ask(c + "isCheckButton\t403\t"));
        assertEquals("2 ", h.ask(c + "getIndex\t404\t"));
        assertEquals("406 ", h.ask(c + "isRadioButton\t405\t406\t"));
        assertEquals(1, toggle.content.mode);
        // mirrored actions send no event back
        assertFalse(h.arrives("/COM=CLICK:IDN=40", 600));
    }

    @Test
    public void popupMenuSendsTheChosenItem() throws Exception {
        h.send(W + "popupMenu\t313\t10\t20\t3\tCut\t501\tseparator\t0\tPaste\t502\t");
        JPopupMenu popup = ClientHarness.waitFor(() -> {
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return (path.length > 0) && (path[0] instanceof JPopupMenu) ? (JPopupMenu) path[0] : null;
        });
        assertEquals(3, popup.getComponentCount());
        assertTrue(popup.getComponent(1) instanceof JSeparator);
        assertEquals(502, ((MenuItemCommand) popup.getComponent(2)).commandId);
        ClientHarness.onEdt(() -> {
            ((MenuItemCommand) popup.getComponent(2)).doClick();
            return null;
        });
        h.expect("/COM=MENU:IDN=502:PRT=5301:");
    }

    @Test
    public void sizePositionAndFocusCommands() throws Exception {
        h.send(W + "setCaption\tNew caption\t\t");
        h.send(W + "setWindowHeight\t311\t");
        h.send(W + "setWindowWidth\t314\t");
        assertEquals("Yes", h.ask("alive?"));
        assertEquals("New caption", win.getTitle());
        KeyButton ok = (KeyButton) win.getComponentById(311);
        ListBox list = (ListBox) win.getComponentById(314);
        ClientHarness.waitFor(() -> win.contentPanel.getHeight() == ok.getY() + ok.getHeight()
            && win.contentPanel.getWidth() == list.getX() + list.getWidth());
        assertFalse(win.isResizable());

        LineEdit edit = (LineEdit) win.getComponentById(312);
        ComboBox combo = (ComboBox) win.getComponentById(313);
        h.send(W + "setWindowSize\t312\t313\t");
        ClientHarness.waitFor(() -> win.contentPanel.getHeight() == edit.getY() + edit.getHeight()
            && win.contentPanel.getWidth() == combo.getX() + combo.getWidth());

        // a locked size keeps the zoom when the window grows; unlocked, pushResizing fits it again
        ClientHarness.onEdt(() -> {
            win.setSize(win.getWidth() + 200, win.getHeight() + 100);
            return null;
        });
        ClientHarness.waitFor(() -> win.contentPanel.getWidth() > combo.getX() + combo.getWidth() + 150);
        assertEquals(1.0, win.zoomLayout.zoomX, 0);
        h.send(W + "freezeResizing\t0\t");
        h.send(W + "pushResizing\t");
        ClientHarness.waitFor(() -> win.isResizable() && win.zoomLayout.zoomX > 1.5);
        h.send(W + "freezeResizing\t1\t");
        ClientHarness.waitFor(() -> !win.isResizable());

        h.send(W + "setWindowPos\t100\t50\t100006\t100006\t");
        ClientHarness.waitFor(() -> win.getLocation().equals(new Point(100, 50)));
        h.send(W + "setFocus\t312\t");
        ClientHarness.waitFor(edit::isFocusOwner);
    }

    @Test
    public void windowsCloseAChildStaysUntilShutDownAndTheMainWindowIsLast() throws Exception {
        h.send(W + child(5302, "Closable"));
        ClientWindow closable = h.window(5302);
        ClientHarness.closeBox(closable);
        h.expect("/COM=CLOSEWINDOW:PRT=5302:");
        assertTrue(ClientHarness.onEdt(closable::isShowing));
        assertNotNull(ClientWindow.findWindowById(5302));
        h.send("CHILDWND:5302:shutDownWindow\t");
        ClientHarness.waitFor(() -> closable.closed && !closable.isDisplayable() && ClientWindow.findWindowById(5302) == null);
        assertFalse(win.childWindows.contains(closable));

        // not standalone, closeApplet only closes the window (standalone, it ends the client)
        h.send(W + child(5303, "Applet"));
        ClientWindow applet = h.window(5303);
        devwin.newSession = false;
        h.send("CHILDWND:5303:closeApplet\t");
        ClientHarness.waitFor(() -> applet.closed && !applet.isDisplayable());
        assertTrue(devwin.interrupted);
        // the reader stops once the main window is closed, so it must be back waiting for a line
        h.sync();
        ClientHarness.waitFor(() -> !devwin.mainWindow.session.reading);

        // the main window, as an applet host closes it (standalone, the client exits)
        devwin.embedded = true;
        devwin.mainWindow.postEvent(new java.awt.Event(devwin.mainWindow, java.awt.Event.WINDOW_DESTROY, null));
        h.expect("/COM=CLOSEMAINWINDOW:SJV=");
        ClientHarness.waitFor(() -> win.closed && !win.isDisplayable());
    }
}
