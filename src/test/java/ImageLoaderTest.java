import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Image;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

/** The image loader's other users: window and tab icons, table cells, tree nodes. */
public class ImageLoaderTest {

    static ClientHarness h;
    static ClientWindow win;

    @BeforeClass
    public static void start() throws Exception {
        ImagePanelTest.h = h = ClientHarness.start(
            ClientHarness.windowLine("OpenWindow", ":PRT=5401:SCR=t:", 10, 10, 320, 100, "Loader",
                ClientHarness.control(4, 401, 5, 5, 150, 80, "", 0), ClientHarness.control(4, 402, 160, 5, 100, 80, "", 0),
                ClientHarness.control(3, 403, 265, 5, 50, 50, "", 0)));
        ImagePanelTest.image("RED", 20, 20, Color.red);
        ImagePanelTest.image("GREEN", 20, 20, Color.green);
        ImagePanelTest.image("BLUE", 20, 20, Color.blue);
        ImagePanelTest.image("CYAN", 20, 20, Color.cyan);
        ImagePanelTest.image("YELLOW", 20, 20, Color.yellow);
        ImagePanelTest.win = win = h.window(5401);
    }

    static Image cached(String name, String base) {
        int i = devwin.loaderThread.findCachedImage(name, base);
        return i == -1 ? null : devwin.images[i];
    }

    static long requests(String name) {
        return h.count(l -> l.contains("LOADGIF:BMP=" + name + ":"));
    }

    @Test
    public void windowAndTabIconsTableCellsAndTreeNodesGetTheirImages() throws Exception {
        // every window asks for BMP_SYSV once; later windows take it from the cache
        Image icon = ClientHarness.waitFor(() -> cached("BMP_SYSV", "local"));
        ClientHarness.waitFor(() -> win.getIconImage() == icon);
        String cell = "\t0\t0\t16777215\t255\t0\t";
        h.send("CHILDWND:5401:tableSetLine\t401\tT\t2\t0\t0\t16777215\t255\t0\t255\t20\t-1\t0\t0\t0\t0\t0\t16777215\t255\t0\tName\t\t0\t0\t2\t0\t0\t16777215\t255\t0\tIcon\t\t0\t0\t2\t");
        h.send("CHILDWND:5401:tableSetLine\t401\tA\t2\t1\t0\t16777215\t255\t0\t255\t20\t-1\t0\t0\t0" + cell + "row\tRED\t0\t0\t2" + cell + "x\tGREEN\t0\t0\t2\t");
        h.send("CHILDWND:5401:treeCreate\t402\t16777215\t");
        h.send("CHILDWND:5401:treeSetNode\t402\t1\t0\tRoot\tBLUE\t-1\t0\t0\t");
        h.send(ClientHarness.windowLine("OpenWindow7", ":PRT=5402:SCR=t:", 10, 10, 100, 60, "Page",
            ClientHarness.control(4, 411, 5, 5, 50, 20, "Text", 0)));
        ClientWindow page = h.window(5402);
        h.send("CHILDWND:5402:setCaption\tPage one\tYELLOW\t");

        TableView table = ClientHarness.waitFor(() -> win.findTableById(401));
        ClientHarness.waitFor(() -> table.getRow(1) != null && table.getRow(1).getItem(1).imageIndex != -1);
        assertSame(cached("RED", "DEV1"), devwin.images[table.getRow(1).getItem(0).imageIndex]);
        assertSame(cached("GREEN", "DEV1"), devwin.images[table.getRow(1).getItem(1).imageIndex]);
        TreeItemNode root = ClientHarness.waitFor(() -> {
            TreeView tree = win.findTreeById(402);
            return tree == null || tree.findNode(1) == null || tree.findNode(1).imageIndex == -1 ? null : tree.findNode(1);
        });
        assertSame(cached("BLUE", "DEV1"), devwin.images[root.imageIndex]);
        ImageIcon tab = ClientHarness.waitFor(() -> (ImageIcon) page.sheet.tabPanel.tabbedPane.getIconAt(0));
        assertSame(cached("YELLOW", "DEV1"), tab.getImage());
        ClientHarness.waitFor(() -> page.sheet.getIconImage() == icon);
        assertEquals(1, requests("BMP_SYSV"));
    }

    @Test
    public void aMissingImageIsSkippedAndTheLoaderGoesOn() throws Exception {
        h.send("CHILDWND:5401:loadBitmap\t403\tNOSUCH\t0\t-1\t0\t");
        h.seen("LOADGIF:BMP=NOSUCH:PRT=5401:");
        h.seen(" -> 404");
        h.send("CHILDWND:5401:loadBitmap\t403\tCYAN\t0\t-1\t0\t");
        ImageControl panel = ClientHarness.waitFor(() -> win.findLedById(403).image != null ? win.findLedById(403) : null);
        assertEquals("CYAN", panel.tag);
        assertNull(cached("NOSUCH", "DEV1"));
    }
}
