import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.swing.AbstractButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Frameless windows, tabbed sheets and windows embedded in a parent's control,
 * built from definition lines as the server sends them.
 */
public class SheetWindowTest {

    static ClientHarness h;

    static String win(String header, int prt, String title, String... controls) {
        return ClientHarness.windowLine(header, ":PRT=" + prt + ":", 10, 10, 100, 50, title, controls);
    }

    static String button(int id, String text) {
        return ClientHarness.control(3, id, 5, 20, 50, 14, text, 0);
    }

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(
            win("OpenWindowNF", 5201, "Frameless", button(101, "OK")),
            win("OpenWindow77", 5301, "Page one", button(301, "One")),
            win("OpenWindow77", 5302, "Page two", button(302, "Two")),
            win("OpenWindow78", 5303, "Alone", button(303, "Three")),
            ClientHarness.windowLine("OpenWindow", ":PRT=5401:", 10, 10, 280, 110, "Host",
                ClientHarness.control(3, 107, 10, 10, 120, 60, "", 0), ClientHarness.control(3, 108, 140, 10, 120, 60, "", 1)),
            "CHILDWND:5401:" + win("OpenWindowPANEL107", 5402, "Inner", button(402, "Go")),
            "CHILDWND:5401:" + win("OpenWindowPANEL108SHEET9", 5403, "P1", button(403, "P1")),
            "CHILDWND:5401:" + win("OpenWindowPANEL108SHEET9", 5404, "P2", button(404, "P2")),
            "CHILDWND:5401:" + win("OpenWindowPANEL110", 5405, "Placed", button(405, "New")));
    }

    static JTabbedPane tabs(SheetWindow s) {
        return s.tabPanel.tabbedPane;
    }

    static void selectTab(SheetWindow s, int i) throws Exception {
        ClientHarness.onEdt(() -> { tabs(s).setSelectedIndex(i); return null; });
    }

    @Test
    public void framelessWindowShowsItsContentInABorderlessSubFrame() throws Exception {
        ClientWindow w = h.window(5201);
        assertTrue(ClientHarness.onEdt(() -> w.contentFrame.isShowing() && !w.isShowing()));
        assertTrue(w.contentFrame instanceof JWindow);
        assertSame(w.contentFrame, SwingUtilities.getWindowAncestor(w.contentPanel));
        ClientHarness.onEdt(() -> { ((AbstractButton) w.getComponentById(101)).doClick(); return null; });
        h.expect("/COM=CLICK:IDN=101:PRT=5201:");
        h.send("CHILDWND:5201:shutDownWindow\t");
        ClientHarness.waitFor(() -> !w.contentFrame.isShowing());
    }

    @Test
    public void sheetPagesAreTabsThatReportAndFollowTheServer() throws Exception {
        ClientWindow one = h.window(5301), two = h.window(5302);
        SheetWindow s = one.sheet;
        assertSame(s, two.sheet);
        assertTrue(ClientHarness.onEdt(() -> s.isShowing() && !one.isShowing() && !two.isShowing()));
        assertEquals("Page one", tabs(s).getTitleAt(0));
        assertEquals("Page two", tabs(s).getTitleAt(1));

        // a tab chosen by the user is reported through the first page
        selectTab(s, 1);
        h.expect("/COM=CLICK:IDN=32759:LND=1:PRT=5301:");

        // a tab's title and icon (the default icon when none is named); the sheet's own title
        h.send("CHILDWND:5302:setCaption\tRenamed\t");
        h.send("CHILDWND:5301:setCaption\tSHEET:The sheet\t\t");
        ClientHarness.waitFor(() -> tabs(s).getIconAt(1) != null);
        h.seen("LOADGIF:BMP=@BMP_COMPNODE:PRT=5302:");
        assertEquals("Renamed", tabs(s).getTitleAt(1));
        assertEquals("The sheet", s.getTitle());

        // the server brings a page forward without an echo
        h.send("CHILDWND:5301:CLONE3D:\tsetActivePage\t");
        ClientHarness.waitFor(() -> tabs(s).getSelectedIndex() == 0);
        h.send("CHILDWND:5302:bringToTop\t");
        ClientHarness.waitFor(() -> tabs(s).getSelectedIndex() == 1);
        // a remote select of the page already shown swallows no later change of the user
        h.send("CHILDWND:5302:CLONE3D:\tsetActivePage\t");
        assertEquals("Yes", h.ask("alive?"));
        selectTab(s, 0);
        h.expect("/COM=CLICK:IDN=32759:LND=0:PRT=5301:");

        // removing the last page closes the sheet
        h.send("CHILDWND:5301:shutDownWindow\t");
        ClientHarness.waitFor(() -> tabs(s).getTabCount() == 1);
        assertTrue(ClientHarness.onEdt(s::isShowing));
        h.send("CHILDWND:5302:shutDownWindow\t");
        h.expect("/COM=CLOSEWINDOW:SHEET=77:");
        ClientHarness.waitFor(() -> !s.isShowing());
    }

    @Test
    public void closingTheSheetIsReported() throws Exception {
        SheetWindow s = h.window(5303).sheet;
        ClientHarness.closeBox(s);
        h.expect("/COM=CLOSEWINDOW:SHEET=78:");
    }

    @Test
    public void panelWindowsTakeTheirParentsControlPlace() throws Exception {
        ClientWindow host = h.window(5401), inner = h.window(5402), p1 = h.window(5403), p2 = h.window(5404);
        // the content, in an IconScrollPane, replaces control 107 at its index and bounds
        int i = host.findControlIndex(107);
        assertSame(inner.scrollPane, host.getComponentAt(i));
        assertSame(inner.scrollPane, ((FieldLayout) host.dialogLayout.items.elementAt(i)).component);
        assertTrue(ClientHarness.onEdt(() -> inner.scrollPane.isShowing() && !inner.isShowing()));
        ClientHarness.waitFor(() -> inner.scrollPane.getBounds().equals(new java.awt.Rectangle(15, 16, 180, 97)));
        ClientHarness.onEdt(() -> { ((AbstractButton) inner.getComponentById(402)).doClick(); return null; });
        h.expect("/COM=CLICK:IDN=402:PRT=5402:");

        // a sheet in control 108: its tabs take the place, the sheet's frame stays hidden
        SheetWindow s = p1.sheet;
        assertSame(s, p2.sheet);
        JScrollPane place = (JScrollPane) host.getComponentById(108);
        assertSame(s.tabPanel, place.getViewport().getView());
        assertEquals(2, tabs(s).getTabCount());
        assertTrue(ClientHarness.onEdt(() -> tabs(s).isShowing() && !s.isShowing()));
        selectTab(s, 1);
        h.expect("/COM=CLICK:IDN=32759:LND=1:PRT=5403:");

        // a PANEL window whose control is missing gets a new one in the parent
        ClientWindow placed = h.window(5405);
        assertNotNull(host.getComponentById(110));
        assertSame(placed.scrollPane, host.getComponentById(110));
        assertFalse(host.findControlIndex(110) == -1);
    }
}
