import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Multipanel grids: a window T holds PANEL window X in its control 4, X holds the
 * grid window M, and M's three PANEL children fill a 2 x 2 grid row by row (weights 1, 2 and 0).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiPanelTest {

    static ClientHarness h;
    static ClientWindow top, grid, a, b, c;

    /** A PANEL window in control slot of window parent, holding one control. */
    static String panel(int parent, int slot, int prt, int w, int hg, String title, String control) {
        return "CHILDWND:" + parent + ":" + ClientHarness.windowLine("OpenWindowPANEL" + slot, ":PRT=" + prt + ":", 10, 10, w, hg,
            title, control);
    }

    static String child(int grid, int prt, int slot, int id, int w, int hg) {
        return panel(grid, slot, prt, 60, 20, "Kid", ClientHarness.control(3, id, 2, 2, w, hg, "K", 0));
    }

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(
            ClientHarness.windowLine("OpenWindow", ":PRT=5501:", 10, 10, 320, 180, "Top",
                ClientHarness.control(3, 4, 5, 5, 300, 150, "", 0)),
            panel(5501, 4, 5503, 290, 140, "X", ClientHarness.control(3, 50, 2, 2, 280, 130, "", 0)),
            panel(5503, 50, 5502, 270, 120, "Grid", ClientHarness.control(4, 30000, 2, 2, 100, 10, "...", 0)),
            "CHILDWND:5502:createMultiPanel\t2\t2\t3\t",
            child(5502, 5511, 601, 701, 40, 14), child(5502, 5512, 602, 702, 60, 30), child(5502, 5513, 603, 703, 40, 14),
            "CHILDWND:5502:mpLayout\t0\t0\t3\tMy grid\t1\t2\t0\t",
            // a deeper structure: top window, PANEL, PANEL (host slot 60), grid window 5524
            ClientHarness.windowLine("OpenWindow", ":PRT=5521:", 400, 10, 320, 200, "Top 2",
                ClientHarness.control(3, 4, 5, 5, 300, 170, "", 0)),
            panel(5521, 4, 5522, 290, 160, "P1", ClientHarness.control(3, 50, 2, 2, 280, 150, "", 0)),
            panel(5522, 50, 5523, 270, 140, "P2", ClientHarness.control(3, 60, 2, 2, 250, 100, "", 0)),
            panel(5523, 60, 5524, 240, 90, "Grid 2", ClientHarness.control(4, 30000, 2, 2, 100, 10, "...", 0)),
            "CHILDWND:5524:createMultiPanel\t2\t2\t3\t",
            child(5524, 5531, 611, 711, 40, 14), child(5524, 5532, 612, 712, 60, 30), child(5524, 5533, 613, 713, 40, 14));
        top = h.window(5501);
        grid = h.window(5502);
        a = h.window(5511);
        b = h.window(5512);
        c = h.window(5513);
        h.window(5524);
    }

    static Rectangle cell(ClientWindow kid) {
        return kid.scrollPane.getBounds();
    }

    /**
     * The grid's own sizes by its rules, in unscaled pixels: column widths, column offsets, row
     * heights and row offsets. The cells on screen may be zoomed further when the grid's panel
     * outgrows them, depending on the order in which the resizes arrive.
     */
    static String sizes() throws Exception {
        return ClientHarness.onEdt(() -> {
            WindowLayout.computeMinSizes(grid);
            WindowLayout.computeOffsets(grid);
            return java.util.Arrays.toString(grid.colWidths) + java.util.Arrays.toString(grid.colOffsets)
                + java.util.Arrays.toString(grid.rowHeights) + java.util.Arrays.toString(grid.rowOffsets);
        });
    }

    /** A and C share a column, A and B a row, and the cells do not overlap. */
    static void placed(Rectangle a, Rectangle b, Rectangle c) {
        assertEquals(a.x, c.x);
        assertEquals(a.width, c.width);
        assertTrue(c.y > a.y + a.height);
        if (b != null) {
            assertEquals(a.y, b.y);
            assertEquals(a.height, b.height);
            assertTrue(b.x > a.x + a.width);
        }
    }

    /** Waits until the grid's layout has settled: the same cells twice, 300 ms apart. */
    static Rectangle[] settled() throws Exception {
        String last = "";
        while (true) {
            Rectangle[] r = ClientHarness.onEdt(() -> new Rectangle[] {cell(a), cell(b), cell(c), grid.contentPanel.getBounds()});
            String now = java.util.Arrays.toString(r);
            if (now.equals(last))
                return r;
            last = now;
            Thread.sleep(300);
        }
    }

    @Test
    public void gridFillsRowByRowAndShowMultHidesACell() throws Exception {
        ClientHarness.waitFor(() -> grid.colOffsets != null && cell(c).y > 0);
        assertEquals("My grid", WindowLayout.getControlText(grid, 30000));
        assertTrue(grid.getComponentById(30000).isVisible());
        assertEquals(0, a.gridRow + a.gridCol);
        assertEquals(1, b.gridCol);
        assertEquals(1, c.gridRow);
        // columns as wide as their widest child, rows as high as their highest, 4 pixels apart,
        // below the 20 pixels of the title
        Rectangle[] r = settled();
        assertEquals("[69, 99][0, 73][58, 32][20, 82]", sizes());
        placed(r[0], r[1], r[2]);
        assertTrue(r[0].y > 0);

        // hiding B empties column 1 and leaves row 0 as high as A
        h.send("CHILDWND:5502:showMult\t0\t0\t1\t602\t");
        ClientHarness.waitFor(() -> !b.scrollPane.isVisible());
        r = settled();
        assertEquals("[69, -99][0, 73][32, 32][20, 56]", sizes());
        placed(r[0], null, r[2]);
        h.send("CHILDWND:5502:showMult\t1\t0\t1\t602\t");
        ClientHarness.waitFor(() -> b.scrollPane.isVisible());
        r = settled();
        assertEquals("[69, 99][0, 73][58, 32][20, 82]", sizes());
        placed(r[0], r[1], r[2]);
    }

    @Test
    public void spareSpaceGoesToTheRowsAndColumnsByWeight() throws Exception {
        ClientHarness.onEdt(() -> { top.setSize(700, 450); top.validate(); return null; });
        ClientHarness.waitFor(() -> cell(a).width > 80);
        Rectangle[] r = settled();
        int[] cols = ClientHarness.onEdt(() -> grid.colWidths.clone());
        int[] rows = ClientHarness.onEdt(() -> grid.rowHeights.clone());
        int extraA = cols[0] - 69, extraB = cols[1] - 99;
        assertTrue(extraA > 10);
        assertEquals(2 * extraA, extraB, 2);
        // the row of A and B takes all the spare height, the row of C (weight 0) none of it
        assertTrue(rows[0] > 58);
        assertEquals(32, rows[1]);
        placed(r[0], r[1], r[2]);
        assertEquals(r[2].y + r[2].height, r[3].height, 2);
        assertFalse(r[3].width < r[1].x + r[1].width);
    }

    /** x, y, width and height of a slot, as getSlotPos answers. */
    static int[] slot(int prt, int id) throws Exception {
        return java.util.Arrays.stream(h.ask("CHILDWND:" + prt + ":getSlotPos\t" + id + "\t").split(" "))
            .mapToInt(Integer::parseInt).toArray();
    }

    @Test
    public void withAnEmptyTitleTheRowsStartAtTheTop() throws Exception {
        h.send("CHILDWND:5524:mpLayout\t0\t0\t3\tTitle\t1\t0\t0\t");
        assertEquals(19, slot(5524, 611)[1]);
        h.send("CHILDWND:5524:mpLayout\t0\t0\t3\t\t1\t0\t0\t");
        assertEquals(0, slot(5524, 611)[1]);
    }

    /** The grid fills its host slot but for the 4-pixel border, give or take the rounding to design units. */
    @Test
    public void gridDeeperDownFillsItsHostSlot() throws Exception {
        h.send("CHILDWND:5524:mpLayout\t0\t0\t3\tTitle\t0\t0\t1\t");
        int[] host = slot(5523, 60), a = slot(5524, 611), b = slot(5524, 612), c = slot(5524, 613);
        assertEquals(host[2] - 4, b[0] + b[2], 2);
        assertEquals(host[3] - 4, c[1] + c[3], 2);
        // C takes the spare space: its column and row grow, B's column and A's row keep their sizes
        assertEquals(99, b[2]);
        assertEquals(58, a[3]);
        assertTrue(c[3] > 58);
    }
}
