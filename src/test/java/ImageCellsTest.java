import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.swing.JPanel;

import org.junit.Test;

/** The cell-layout rules of loadBitmap/showLeds (ImageControl.parseCells) and showTheLed (parseCell). */
public class ImageCellsTest {

    /** A cell record of loadBitmap and showLeds: cnt x y extra nOff type nSizes f8 f9 font×3 textIndex r g b offsets… sizes… help */
    static String record(int cnt, int x, int y, int extra, int type, int f8, int f9, int[] font, int textIndex, int[] rgb,
        int[] offs, int[] sizes, String help) {
        StringBuilder s = new StringBuilder();
        for (int v : new int[] {cnt, x, y, extra, offs.length, type, sizes.length, f8, f9, font[0], font[1], font[2], textIndex,
            rgb[0], rgb[1], rgb[2]})
            s.append(v).append('\t');
        for (int v : offs)
            s.append(v).append('\t');
        for (int v : sizes)
            s.append(v).append('\t');
        return s + help + "\t";
    }

    /** A cell record with f9 7, fonts 8, 2, 3 and colour 10, 20, 30. */
    static String cell(int cnt, int x, int y, int extra, int type, int f8, int textIndex, int[] offs, int[] sizes, String help) {
        return record(cnt, x, y, extra, type, f8, 7, new int[] {8, 2, 3}, textIndex, new int[] {10, 20, 30}, offs, sizes, help);
    }

    static ImageControl control(int n, String layout) {
        return new ImageControl(1, null, new JPanel(), n, layout);
    }

    @Test
    public void eachFieldLandsInItsMemberAndTheCursorStaysAligned() {
        ImageControl c = control(2, "1\t" + cell(0, 5, 6, 2, 9, 4, 1, new int[] {11, 12}, new int[] {30, 20, 1}, "a,b,c")
            + cell(1, 40, 41, 0, 2, 0, 0, new int[0], new int[0], "nohelp"));
        assertEquals(1, c.layoutType);
        Hotspot a = c.cells[0], b = c.cells[1];
        assertEquals(5, a.posX);
        assertEquals(6, a.posY);
        assertEquals(2, a.tileRows);
        assertEquals(9, a.kind);                    // the cell's kind
        assertEquals(4, a.baseIndex);                     // first state of a kind-10 grid
        assertEquals(7, a.frameOffset);
        assertArrayEquals(new int[] {8, 2, 3}, a.gridSize);
        assertEquals(1, a.textIndex);
        assertEquals(10 + 20 + 30, a.red + a.green + a.blue);
        assertArrayEquals(new int[] {11, 12}, a.cellData);
        assertArrayEquals(new int[] {30, 20, 1}, a.offsetTable);
        assertEquals(3, a.validCount);
        assertEquals("b", a.text);
        assertEquals(40, b.posX);
        assertEquals(2, b.kind);
        assertNull(b.names);
        assertNull(b.text);
        assertEquals(1, b.index);                         // setLedImage finds the cell by it
        // kind 9 with extra >= 2 is hit inside sizes[0] x sizes[1]; a cell without a size never is
        assertEquals(0, c.hitTest(34, 25));
        assertEquals(-1, c.hitTest(35, 25));
        assertEquals(-1, c.hitTest(40, 41));
    }

    @Test
    public void aRecordAheadNullsTheSkippedCellsAndRelayoutKeepsLabelAndImage() {
        ImageControl c = control(4, "1\t" + cell(0, 1, 1, 0, 2, 0, 0, new int[0], new int[0], "x")
            + cell(1, 2, 2, 0, 2, 0, 0, new int[0], new int[0], "y") + cell(2, 3, 3, 0, 2, 0, 0, new int[0], new int[0], "z")
            + cell(3, 4, 4, 0, 2, 0, 0, new int[0], new int[0], "w"));
        c.cells[1].label = "L";
        c.cells[1].imageIndex = 5;
        c.cells[1].visible = true;
        c.cells[2].imageIndex = 6;
        // relayout with 3 cells: cell 1 comes first and cell 0 is skipped; a record past the count ends it
        c.parseCells("1\t" + cell(1, 20, 20, 0, 2, 0, 0, new int[0], new int[0], "n") + cell(2, 30, 30, 0, 2, 0, 0,
            new int[0], new int[0], "m") + cell(7, 0, 0, 0, 2, 0, 0, new int[0], new int[0], "q"), 3);
        assertEquals(3, c.cellCount);
        assertNull(c.cells[0]);
        assertEquals(20, c.cells[1].posX);
        assertEquals("L", c.cells[1].label);
        assertEquals(5, c.cells[1].imageIndex);
        assertEquals("n", c.cells[1].text);
        assertEquals(-1, c.cells[2].imageIndex);       // an image not set by setLedImage is not kept
        assertEquals(2, c.cells[2].index);
    }

    @Test
    public void showTheLedChangesStateNotGeometry() {
        ImageControl c = control(1, "1\t" + cell(0, 5, 6, 0, 2, 0, 0, new int[] {1}, new int[] {2}, "off,on"));
        Hotspot before = c.cells[0];
        // x y w h nOff type nSizes f8 f9 font×3 textIndex r g b offsets… sizes…: extra offsets are read and dropped
        c.parseCell("50\t60\t70\t80\t2\t2\t1\t9\t9\t4\t5\t6\t1\t1\t2\t3\t41\t42\t43\t", 0);
        assertSame(before, c.cells[0]);
        assertEquals(5, before.posX);
        assertEquals(0, before.baseIndex);
        assertEquals("on", before.text);
        assertArrayEquals(new int[] {4, 5, 6}, before.gridSize);
        assertArrayEquals(new int[] {41}, before.cellData);
        assertArrayEquals(new int[] {43}, before.offsetTable);
        c.parseCell("0\t0\t0\t0\t0\t2\t0\t0\t0\t1\t1\t1\t0\t0\t0\t0\t", 1);
        assertEquals(1, before.textIndex);
    }
}
