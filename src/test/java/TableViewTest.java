import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

import org.junit.BeforeClass;
import org.junit.Test;

/** Tables: each test builds its own table on its own placeholder control. */
public class TableViewTest extends TableSupport {

    static ClientHarness h;
    static ClientWindow w;

    @BeforeClass
    public static void start() throws Exception {
        int[][] controls = new int[12][];
        for (int i = 0; i < 12; i++)  // 201-212 in rows of four; 202 is a label (kind 4), the rest buttons
            controls[i] = new int[] {i == 1 ? 4 : 3, 201 + i, 10 + 150 * (i % 4), 10 + 110 * (i / 4), 140, 100};
        h = ClientHarness.start(window(controls));
        w = h.window(5101);
    }

    /** Sends the lines, waits until the client has run them, and returns the table. */
    static TableView table(int id, String... lines) throws Exception {
        for (String l : lines)
            h.send(l);
        h.sync();
        return ClientHarness.onEdt(() -> w.findTableById(id));
    }

    static TableCell cellAt(TableView t, int row, int col) throws Exception {
        return ClientHarness.onEdt(() -> t.getRow(row).getItem(col));
    }

    static String[] body(int id, String... texts) {
        String[] lines = new String[texts.length];
        for (int i = 0; i < texts.length; i++)
            lines[i] = row(id, 'A', 0, cell(texts[i].split("\\|")[0]), cell(texts[i].split("\\|")[1]));
        return lines;
    }

    @Test
    public void rowsOfEachKindBuildTheTableColumnsFitAndImagesShow() throws Exception {
        TableView t = table(201, row(201, 'T', 0, cell("Name"), cell("Qty"), cell("Icon")),
            row(201, 'A', 0, cell("apple"), cell("3"), cell("", "BMP_HL0")),
            row(201, 'A', 0, cell("banana split"), cell("12"), cell("")),
            row(201, 'Y', 0, cell("total"), cell("15"), cell("")),
            row(201, 'I', 1, cell("inserted"), cell("7"), cell("")),
            row(201, 'R', 3, cell("replaced"), cell("8"), cell("")));
        assertTrue(t.canvas instanceof KeyButton);
        assertEquals("Name|Qty|Icon, inserted|7|, apple|3|, replaced|8|, total|15|", rows(t));
        assertEquals(1, t.headerCount);
        // Header cells take the row's header colours, body cells their own.
        assertEquals(GREY, cellAt(t, 0, 0).backColor);
        assertEquals(WHITE, cellAt(t, 1, 0).backColor);
        // A column is as wide as its widest text ever was (+"A" + 7 px), in every row.
        FontMetrics fm = ClientHarness.onEdt(() -> t.canvas.getFontMetrics(t.canvas.getFont()));
        for (int r = 0; r < 5; r++)
            assertEquals(fm.stringWidth("banana splitA") + 7, cellAt(t, r, 0).width);
        assertEquals(fm.stringWidth("IconA") + 7, cellAt(t, 4, 2).width);

        // The image key loads the image, and the cell shows it centred.
        TableCell icon = cellAt(t, 2, 2);
        ClientHarness.waitFor(() -> icon.imageIndex != -1);
        Image img = new ImageIcon(devwin.images[icon.imageIndex]).getImage();  // loaded in full
        BufferedImage own = new BufferedImage(img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        own.getGraphics().drawImage(img, 0, 0, null);
        int ox = 0, oy = 0;
        while (own.getRGB(ox, oy) == own.getRGB(0, 0))  // the first pixel of the drawing
            if (++ox == own.getWidth()) {
                ox = 0;
                oy++;
            }
        BufferedImage shown = paint(t);
        Rectangle r = ClientHarness.onEdt(() -> t.cellBounds(2, 2));
        assertEquals(own.getRGB(ox, oy) & 0xFFFFFF, shown.getRGB(r.x + (r.width - own.getWidth()) / 2 + ox,
            r.y + (r.height - own.getHeight()) / 2 + oy) & 0xFFFFFF);

        // An X header on a label builds a table there too, shown at once, whose overflow adds no scroll bar.
        TableView x = table(202, row(202, 'X', 0, cell("Header with a long caption"), cell("H2")), row(202, 'A', 0, cell("a"), cell("b")));
        assertTrue(x.canvas instanceof GraphLabel);
        ClientHarness.waitFor(() -> x.viewWidth > 0);
        assertTrue(x.hasSpecialRows);
        assertFalse(x.hScrollVisible);
    }

    static BufferedImage paint(TableView t) throws Exception {
        return ClientHarness.onEdt(() -> {
            BufferedImage img = new BufferedImage(t.canvas.getWidth(), t.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            t.paint(img.getGraphics());
            return img;
        });
    }

    @Test
    public void changeCellSelectLineDeleteLineAndClear() throws Exception {
        TableView t = table(205, row(205, 'T', 0, cell("Name"), cell("Qty")));
        table(205, body(205, "r1|1", "r2|2", "r3|3", "r4|4", "r5|5"));
        table(205, cmd("tableChangeCell", 205, 2, 1, 0, 0, 1, 0xFFFF00, BAND, 0xFF0000, "a changed value", "", 1, -1, -1, -1));
        TableCell c = cellAt(t, 2, 1);
        assertEquals("a changed value", c.text);
        assertEquals(0xFFFF00, c.backColor);
        assertEquals(0xFF0000, c.foreColor);
        assertEquals(c.width, cellAt(t, 0, 1).width);
        assertTrue(c.width > 60);

        table(205, cmd("selectLineMLB", 205, 1, 0));
        assertEquals(1, t.selectedRow);  // clamped below the header
        table(205, cmd("selectLineMLB", 205, 1, 99));
        assertEquals(5, t.selectedRow);  // clamped to the last row
        table(205, cmd("selectLineMLB", 205, 1, 4));
        assertEquals(4, t.selectedRow);
        table(205, cmd("deleteLine", 205, -1));  // -1: the selected row
        assertEquals("Name|Qty, r1|1, r2|a changed value, r3|3, r5|5", rows(t));
        assertEquals(-1, t.selectedRow);
        table(205, cmd("selectLineMLB", 205, 1, 4), cmd("deleteLine", 205, 1));
        assertEquals("Name|Qty, r2|a changed value, r3|3, r5|5", rows(t));
        assertEquals(3, t.selectedRow);  // the selection follows its row up
        table(205, cmd("clearListBox", 205));
        assertEquals("Name|Qty", rows(t));
        assertEquals(-1, t.selectedRow);
    }

    @Test
    public void clickSendsTheCellAndHeaderClickSortsWithMarker() throws Exception {
        TableView t = table(203, row(203, 'T', 0, cell("Fruit"), cell("Qty")));
        table(203, body(203, "pear|3", "Apple|10", "fig|2"));
        int[] p = at(t, 2, 1);
        h.skipAll();
        click(t.canvas, p[0], p[1], 1);
        assertEquals("/COM=CLICK:IDN=203:XCO=" + p[0] + ":YCO=" + p[1] + ":LND=2:SCR=1:PRT=5101:", h.expect("/COM=").split("MPR")[0]);
        assertEquals(2, t.selectedRow);
        click(t.canvas, p[0], p[1], 2);
        assertTrue(h.expect("/COM=").startsWith("/COM=DCLICK:IDN=203:XCO=" + p[0] + ":YCO=" + p[1] + ":LND=2:SCR=1:"));

        // A header click is the sort request: it names the header row and keeps the selection.
        int[] hd = at(t, 0, 0);
        click(t.canvas, hd[0], hd[1], 1);
        assertTrue(h.expect("/COM=").startsWith("/COM=CLICK:IDN=203:XCO=" + hd[0] + ":YCO=" + hd[1] + ":LND=0:SCR=0:"));
        assertEquals(2, t.selectedRow);
        table(203, cmd("callFunction", "ORDERBY", 203, 0, 1));
        assertEquals("Fruit ^ |Qty, Apple|10, fig|2, pear|3", rows(t));  // case-sensitive: capitals first
        assertEquals(1, t.selectedRow);  // the selection follows its row
        table(203, cmd("callFunction", "ORDERBY", 203, 0, 0));
        assertEquals("Fruit v |Qty, pear|3, fig|2, Apple|10", rows(t));
        assertEquals(3, t.selectedRow);
    }

    @Test
    public void sortKeysOnImageTagsAndMarksOnlyLongCaptions() throws Exception {
        TableView t = table(207, row(207, 'T', 0, cell("Qty"), cell("Image")),
            row(207, 'A', 0, cell("1"), cell("c", "BMP_HL1")), row(207, 'A', 0, cell("2"), cell("a", "BMP_OP0")),
            row(207, 'A', 0, cell("10"), cell("b", "BMP_LG0")));
        table(207, cmd("callFunction", "ORDERBY", 207, 1, 1));
        assertEquals("Qty|Image ^ , 1|c, 10|b, 2|a", rows(t));  // by tag: BMP_HL1 < BMP_LG0 < BMP_OP0
        table(207, cmd("callFunction", "ORDERBY", 207, 0, 1));
        assertEquals("Qty|Image, 1|c, 10|b, 2|a", rows(t));  // by text; "Qty" is too short for a marker
        table(207, cmd("callFunction", "ORDERBY", 207, 1, 0), cmd("callFunction", "ORDERBY", 207, -1, 0));
        assertEquals("Qty|Image, 2|a, 10|b, 1|c", rows(t));  // -1 only clears the marker
    }

    @Test
    public void insertShiftsTheSelectionAndReplacePastTheEndPads() throws Exception {
        TableView t = table(208, row(208, 'T', 0, cell("Name"), cell("N")));
        table(208, body(208, "a|1", "b|2", "c|3"));
        table(208, cmd("selectLineMLB", 208, 1, 2), row(208, 'I', 1, cell("new"), cell("0")));
        assertEquals("Name|N, new|0, a|1, b|2, c|3", rows(t));
        assertEquals(3, t.selectedRow);  // still on "b"
        table(208, row(208, 'I', 5, cell("last"), cell("9")), row(208, 'R', 2, cell("A"), cell("1")));
        assertEquals("Name|N, new|0, A|1, b|2, c|3, last|9", rows(t));
        assertEquals(3, t.selectedRow);
        table(208, row(208, 'R', 8, cell("far"), cell("8")));
        assertEquals("Name|N, new|0, A|1, b|2, c|3, last|9, null, null, far|8", rows(t));
        // Painting, hit tests and re-measuring skip the padding rows.
        paint(t);
        table(208, cmd("tableChangeCell", 208, 8, 0, 0, 0, 1, WHITE, BAND, 0, "far away", "", 1, -1, -1, -1));
        assertEquals("far away", cellAt(t, 8, 0).text);
        int[] p = at(t, 8, 0);
        h.skipAll();
        click(t.canvas, p[0], p[1], 1);
        assertTrue(h.expect("/COM=").startsWith("/COM=CLICK:IDN=208:XCO=" + p[0] + ":YCO=" + p[1] + ":LND=8:SCR=0:"));
        // Replacing a padding row fills it in place.
        table(208, row(208, 'R', 6, cell("mid"), cell("6")));
        assertEquals("Name|N, new|0, A|1, b|2, c|3, last|9, mid|6, null, far away|8", rows(t));
    }

    @Test
    public void cellEditorSendsTheTextOnEnterOrPick() throws Exception {
        TableView t = table(206, row(206, 'T', 0, cell("Name"), cell("Kind")));
        table(206, body(206, "alpha|x", "beta|y"));
        table(206, cmd("tableEditCell", 206, 1, 0, "NOMENU"));
        LineEdit ed = ClientHarness.waitFor(() -> (LineEdit) w.cellEditor);
        assertEquals("alpha", ed.getText());
        Rectangle cell = ClientHarness.onEdt(() -> t.cellBounds(1, 0));
        Rectangle at = ClientHarness.onEdt(() -> ed.getBounds());
        assertEquals(t.canvas.getX() + cell.x, at.x, 1);  // through the layout's scaling
        assertEquals(t.canvas.getY() + cell.y, at.y, 1);
        assertEquals(cell.width, at.width, 1);
        h.skipAll();
        ClientHarness.onEdt(() -> {
            ed.setText("alpha two");
            return null;
        });
        ClientHarness.stroke(ed, KeyEvent.VK_ENTER, '\n');
        assertTrue(h.expect("/COM=").startsWith("/COM=TBLED:IDN=206:YCO=1:XCO=0:DSC=alpha two:"));
        assertNull(w.cellEditor);
        assertEquals("alpha two", cellAt(t, 1, 0).text);

        // With items, the editor is a combo 10 px wider than the cell; a pick sends its index.
        table(206, cmd("tableEditCell", 206, 2, 1, 3, "one", "two", "three"));
        ComboBox combo = ClientHarness.waitFor(() -> (ComboBox) w.cellEditor);
        assertEquals(3, combo.getItemCount());
        assertTrue(combo.getWidth() >= cellAt(t, 2, 1).width + 9);
        ClientHarness.onEdt(() -> {
            combo.setSelectedIndex(2);
            return null;
        });
        assertTrue(h.expect("/COM=").startsWith("/COM=TBLED:IDN=206:YCO=2:XCO=1:DSC=three:LND=2:"));
        assertEquals("three", cellAt(t, 2, 1).text);

        // STRONG commits when the editor is closed (setIndex -1), once.
        table(206, cmd("tableEditCell", 206, 2, 0, "STRONG"));
        LineEdit strong = ClientHarness.waitFor(() -> (LineEdit) w.cellEditor);
        ClientHarness.onEdt(() -> {
            strong.setText("gamma");
            return null;
        });
        table(206, cmd("setIndex", 206, -1));
        assertTrue(h.expect("/COM=").startsWith("/COM=TBLED:IDN=206:YCO=2:XCO=0:DSC=gamma:"));
        assertNull(w.cellEditor);
        assertFalse(h.arrives("/COM=TBLED", 700));

        // Without STRONG, a click elsewhere closes the editor and drops the edit.
        table(206, cmd("tableEditCell", 206, 1, 0, "NOMENU"));
        LineEdit dropped = ClientHarness.waitFor(() -> (LineEdit) w.cellEditor);
        ClientHarness.onEdt(() -> {
            dropped.setText("lost");
            return null;
        });
        int[] p = at(t, 2, 1);
        click(t.canvas, p[0], p[1], 1);
        assertTrue(h.expect("/COM=").startsWith("/COM=CLICK:IDN=206:"));
        assertNull(w.cellEditor);
        assertEquals("alpha two", cellAt(t, 1, 0).text);
        assertFalse(h.arrives("/COM=TBLED", 700));
    }

    static TableView longTable(int id) throws Exception {
        TableView t = table(id, row(id, 'T', 0, cell("Name"), cell("Qty"), cell("Wide one"), cell("Wide two")));
        for (int i = 0; i < 20; i++)
            h.send(row(id, 'A', 0, cell("row" + i), cell("" + i), cell("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxx"), cell("yyyyyyyyyyyyyyyyyyyyyy")));
        table(id);
        ClientHarness.waitFor(() -> t.vScrollVisible && t.hScrollVisible);
        return t;
    }

    @Test
    public void scrollBarsThumbsWheelAndKeysScroll() throws Exception {
        TableView t = longTable(204);
        int s = t.scrollBarSize, vw = t.viewWidth, vh = t.viewHeight;
        click(t.canvas, vw - 5, vh - 2 * s + 3, 1);  // down arrow (above the corner square)
        assertEquals(2, t.topRow);
        int page = ClientHarness.onEdt(() -> {
            // pageRows is counted by the paint that follows the scroll: paint now, then read it.
            t.canvas.paintImmediately(0, 0, t.canvas.getWidth(), t.canvas.getHeight());
            return t.pageRows;
        });
        click(t.canvas, vw - 5, vh - 2 * s - 3, 1);  // the track below the thumb pages (pageRows counts the header)
        assertEquals(2 + page - 2, t.topRow);
        click(t.canvas, vw - 5, 5, 1);  // up arrow
        assertEquals(page - 1, t.topRow);
        ClientHarness.stroke(t.canvas, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertEquals(page, t.topRow);
        ClientHarness.stroke(t.canvas, KeyEvent.VK_PAGE_UP, KeyEvent.CHAR_UNDEFINED);
        assertEquals(2, t.topRow);
        ClientHarness.onEdt(() -> {
            t.canvas.dispatchEvent(new MouseWheelEvent(t.canvas, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 20, 20, 0,
                false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, 3));
            return null;
        });
        assertEquals(5, t.topRow);
        drag(t.canvas, vw - 5, t.scrollY + s / 2, vw - 5, vh);  // the thumb to the bottom
        assertEquals(20, t.topRow);
        drag(t.canvas, vw - 5, t.scrollY + s / 2, vw - 5, 0);
        assertEquals(1, t.topRow);

        click(t.canvas, vw - 2 * s - 3, vh - 5, 1);  // right arrow
        assertEquals(vw / 50, t.scrollX);
        ClientHarness.stroke(t.canvas, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        assertEquals(2 * (vw / 50), t.scrollX);
        ClientHarness.waitFor(() -> t.thumbX > s);  // the thumb moves on repaint
        drag(t.canvas, t.thumbX + s / 2, vh - 5, vw, vh - 5);  // the thumb to the end
        assertEquals(2 * vw, t.scrollX);
        ClientHarness.stroke(t.canvas, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
        assertEquals(2 * vw - vw / 50, t.scrollX);
        assertFalse(h.arrives("/COM=CLICK", 100));  // scrolling sends nothing
    }

    @Test
    public void clearWhileScrolledShowsNewRowsFromTheTopAndClearsATableWithoutHeaders() throws Exception {
        TableView t = longTable(211);
        ClientHarness.stroke(t.canvas, KeyEvent.VK_PAGE_DOWN, KeyEvent.CHAR_UNDEFINED);
        assertTrue(t.topRow > 1);
        table(211, cmd("clearListBox", 211));
        table(211, body(211, "new|1", "next|2"));
        assertNotNull(ClientHarness.onEdt(() -> t.cellBounds(1, -1)));  // the first new row is in view
        TableView bare = table(212, body(212, "a|1", "b|2"));
        table(212, cmd("clearListBox", 212));
        assertEquals("", rows(bare));
    }

    @Test
    public void headerDividerDragResizesAndCellTooltipShows() throws Exception {
        TableView t = longTable(209);
        int w0 = cellAt(t, 0, 0).width;
        mouse(t.canvas, MouseEvent.MOUSE_MOVED, w0 + 2, 8, 0, 0);  // hover on the divider
        assertEquals(Cursor.W_RESIZE_CURSOR, ClientHarness.onEdt(() -> w.getCursor().getType()).intValue());
        drag(t.canvas, w0, 8, w0 + 40, 8);
        for (int r = 0; r < 21; r++)
            assertEquals(w0 + 40, cellAt(t, r, 0).width);
        mouse(t.canvas, MouseEvent.MOUSE_MOVED, 5, 60, 0, 0);
        assertEquals(Cursor.DEFAULT_CURSOR, ClientHarness.onEdt(() -> w.getCursor().getType()).intValue());

        table(209, cmd("setText", 209, "TOOLTIP:TABLE:3:1:first`second"));
        int[] p = at(t, 3, 1);
        mouse(t.canvas, MouseEvent.MOUSE_MOVED, p[0], p[1], 0, 0);
        assertEquals("<html>first<br>second</html>", ClientHarness.onEdt(() -> t.canvas.getToolTipText()));
        p = at(t, 2, 1);
        mouse(t.canvas, MouseEvent.MOUSE_MOVED, p[0], p[1], 0, 0);
        assertEquals("", ClientHarness.onEdt(() -> t.canvas.getToolTipText()));
    }

    @Test
    public void cloneMirrorsAnotherUsersSelection() throws Exception {
        TableView t = longTable(210);
        table(210, "CHILDWND:5101:CLONE3D:\ttable\t210\t15\t1");
        assertEquals(15, t.selectedRow);
        assertEquals(1, t.selectedCell);
        ClientHarness.waitFor(() -> t.cellBounds(15, -1) != null);  // scrolled into view
        assertFalse(h.arrives("/COM=CLICK", 100));
    }
}
