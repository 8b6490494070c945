import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Layout commands: createControl, deleteControl, coverWinWithButtons, changeSlotPos,
 * changeSlotSize, getSlotPos, MOVE_ICON, setSplitControl and dragging the splitter.
 */
public class LayoutCommandsTest {

    static ClientHarness h;

    static Rectangle bounds(ClientWindow w, int id) throws Exception {
        return ClientHarness.onEdt(() -> w.getComponentById(id).getBounds());
    }

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(
            ClientHarness.windowLine("OpenWindow", ":PRT=5601:", 10, 10, 200, 100, "Controls",
                ClientHarness.control(3, 101, 10, 10, 50, 14, "One", 0),
                ClientHarness.control(4, 102, 10, 30, 60, 12, "Label", 0),
                ClientHarness.control(3, 103, 80, 10, 50, 14, "Two", 0)),
            ClientHarness.windowLine("OpenWindow", ":PRT=5602:", 10, 10, 200, 100, "Cover"),
            ClientHarness.windowLine("OpenWindow", ":PRT=5603:", 10, 10, 200, 100, "Split",
                ClientHarness.control(4, 101, 10, 10, 80, 80, "Left", 1),
                ClientHarness.control(3, 102, 95, 5, 6, 90, "", 0),
                ClientHarness.control(4, 103, 110, 10, 80, 80, "Right", 1)),
            "CHILDWND:5603:setSplitControl\t102\t72\t0\t-1\t",
            ClientHarness.windowLine("OpenWindow", ":PRT=5604:", 10, 10, 100, 60, "Drag",
                ClientHarness.control(3, 140, 5, 5, 80, 40, "", 0)),
            "CHILDWND:5604:loadBitmap\t140\tPICTURE\t0\t-2\t0\t");
    }

    @Test
    public void createdControlsGetComponentsInLineWithTheirFieldsAndDeleteKeepsThemAligned() throws Exception {
        ClientWindow w = h.window(5601);
        // placed controls report pixels (design units x 6/4, y x 13/8); created ones take pixels
        assertEquals("15 16 75 22 ", h.ask("CHILDWND:5601:getSlotPos\t101\t"));
        h.send("CHILDWND:5601:createControl\t3\t120\t10\t50\t40\t14\t0\tNew\t");
        assertEquals("10 50 40 14 ", h.ask("CHILDWND:5601:getSlotPos\t120\t"));
        ClientHarness.onEdt(() -> { ((AbstractButton) w.getComponentById(120)).doClick(); return null; });
        h.expect("/COM=CLICK:IDN=120:PRT=5601:");

        String[] classes = {"CheckBoxIcon", "RadioButton", "LineEdit", "ListBox", "ComboBox", "ScrollBarControl",
            "ListBox", "PasswordField", "JPanel", "ComboBox"};
        int[] kinds = {1, 2, 5, 6, 7, 8, 9, 10, 12, 13};
        for (int k : kinds)
            h.send("CHILDWND:5601:createControl\t" + k + "\t" + (200 + k) + "\t140\t" + (5 * k) + "\t40\t14\t0\tK" + k + "\t");
        // a label without a text field
        h.send("CHILDWND:5601:createControl\t4\t204\t140\t20\t40\t14\t0\t");
        h.ask("alive?");
        assertEquals("GraphLabel", w.getComponentById(204).getClass().getSimpleName());
        for (int i = 0; i < kinds.length; i++)
            assertEquals(classes[i], w.getComponentById(200 + kinds[i]).getClass().getSimpleName());
        ClientHarness.onEdt(() -> {
            for (int i = 0; i < w.dialogLayout.items.size(); i++)
                assertSame(((FieldLayout) w.dialogLayout.items.elementAt(i)).component, w.getComponentAt(i));
            return null;
        });

        h.send("CHILDWND:5601:deleteControl\t120\t");
        assertEquals("Er:getSlotPos", h.ask("CHILDWND:5601:getSlotPos\t120\t"));
        ClientHarness.onEdt(() -> { ((AbstractButton) w.getComponentById(103)).doClick(); return null; });
        h.expect("/COM=CLICK:IDN=103:PRT=5601:");
    }

    @Test
    public void positionCodesResolveAgainstTheWindow() throws Exception {
        h.window(5601);
        // the window is 300 pixels wide: a quarter is centred on 75, the last quarter on 225
        h.send("CHILDWND:5601:createControl\t4\t130\t" + WindowLayout.QUARTER + "\t65\t40\t14\t0\tq\t");
        h.send("CHILDWND:5601:createControl\t4\t131\t" + -WindowLayout.QUARTER + "\t65\t40\t14\t0\tq\t");
        h.send("CHILDWND:5601:createControl\t4\t132\t102\t" + WindowLayout.CENTER + "\t" + WindowLayout.FILL + "\t14\t0\tc\t");
        assertEquals("55 65 40 14 ", h.ask("CHILDWND:5601:getSlotPos\t130\t"));
        assertEquals("205 65 40 14 ", h.ask("CHILDWND:5601:getSlotPos\t131\t"));
        // the window is 162 pixels high: centred on 81; FILL reaches the right edge
        assertEquals("102 74 198 14 ", h.ask("CHILDWND:5601:getSlotPos\t132\t"));
    }

    @Test
    public void changeSlotPosAndSizeMoveAndResizeAControl() throws Exception {
        h.window(5601);
        int keep = WindowLayout.KEEP;
        h.send("CHILDWND:5601:changeSlotPos\t102\t20\t" + keep + "\t60\t" + keep + "\t");
        assertEquals("20 48 60 19 ", h.ask("CHILDWND:5601:getSlotPos\t102\t"));
        // beyond +-32000: relative moves; a negative size keeps the size
        h.send("CHILDWND:5601:changeSlotPos\t102\t32010\t-32005\t-1\t-1\t");
        assertEquals("30 43 60 19 ", h.ask("CHILDWND:5601:getSlotPos\t102\t"));
        // changeSlotSize takes design units; side 0 keeps the right edge, side 3 the top
        h.send("CHILDWND:5601:changeSlotSize\t103\t30\t0\t");
        assertEquals("150 16 45 22 ", h.ask("CHILDWND:5601:getSlotPos\t103\t"));
        h.send("CHILDWND:5601:changeSlotSize\t103\t20\t3\t");
        assertEquals("150 16 45 32 ", h.ask("CHILDWND:5601:getSlotPos\t103\t"));
        assertEquals("Er:getSlotPos", h.ask("CHILDWND:5601:getSlotPos\t999\t"));
    }

    @Test
    public void coverWinWithButtonsFillsTheWindowWithAGridAndSeparators() throws Exception {
        ClientWindow w = h.window(5602);
        h.send("CHILDWND:5602:coverWinWithButtons\t300\t2\t3\t1\t0\t0\t");
        h.ask("alive?");
        Rectangle first = bounds(w, 300), below = bounds(w, 303), last = bounds(w, 305);
        assertEquals(new Rectangle(0, 0, 96, 78), first);
        assertEquals(first.x, below.x);
        assertTrue(below.y > first.y + first.height);
        assertEquals(298, last.x + last.width);
        // separators between the columns of each row, then one across between the rows
        assertEquals(first.x + first.width, bounds(w, 10000).x);
        assertEquals(first.y + first.height, bounds(w, 10002).y);
        assertEquals(-1, w.findControlIndex(10005));
        ClientHarness.onEdt(() -> { ((AbstractButton) w.getComponentById(304)).doClick(); return null; });
        h.expect("/COM=CLICK:IDN=304:PRT=5602:");
    }

    @Test
    public void splitterDragRescalesTheFieldsOnBothSides() throws Exception {
        ClientWindow w = h.window(5603);
        KeyButton splitter = (KeyButton) w.getComponentById(102);
        assertTrue(splitter.resizeHandle != null && !splitter.isEnabled());
        Rectangle left = bounds(w, 101), bar = bounds(w, 102), right = bounds(w, 103);
        ClientHarness.left(splitter, MouseEvent.MOUSE_PRESSED, 4, 50, 1);
        ClientHarness.left(splitter, MouseEvent.MOUSE_DRAGGED, 64, 50, 1);
        ClientHarness.left(splitter, MouseEvent.MOUSE_RELEASED, 64, 50, 1);
        Rectangle left2 = bounds(w, 101), bar2 = bounds(w, 102), right2 = bounds(w, 103);
        assertEquals(bar.x + 60, bar2.x, 3);
        assertTrue(left2.width > left.width + 40);
        assertTrue(right2.x > right.x + 40 && right2.width < right.width - 40);
        assertEquals(right.x + right.width, right2.x + right2.width, 10);
        // the server places the bar at a pixel position
        h.send("CHILDWND:5603:setSplitControl\t102\t72\t0\t100\t");
        ClientHarness.waitFor(() -> w.getComponentById(102).getX() == 100);
        assertTrue(bounds(w, 101).width < left.width && bounds(w, 103).width > right.width);
    }

    @Test
    public void everySplitControlOfAWindowBecomesAHandle() throws Exception {
        String[] bars = new String[6];
        for (int i = 0; i < 6; i++)
            bars[i] = ClientHarness.control(3, 111 + i, 10 + 30 * i, 5, 6, 90, "", 0);
        h.send(ClientHarness.windowLine("OpenWindow", ":PRT=5605:", 10, 10, 200, 100, "Bars", bars));
        ClientWindow w = h.window(5605);
        for (int i = 0; i < 6; i++)
            h.send("CHILDWND:5605:setSplitControl\t" + (111 + i) + "\t72\t0\t-1\t");
        h.sync();
        for (int i = 0; i < 6; i++) {
            Component bar = w.getComponentById(111 + i);
            assertSame(bar, ClientHarness.onEdt(() -> w.findResizeHandle(bar).component));
            assertFalse(bar.isEnabled());
        }
    }

    @Test
    public void moveIconPutsTheDragSourceBackIntoDragMode() throws Exception {
        ClientWindow w = h.window(5604);
        KeyButton icon = (KeyButton) w.getComponentById(140);
        ClientHarness.waitFor(() -> icon.content != null && icon.content.image != null);
        ClientHarness.left(icon, MouseEvent.MOUSE_DRAGGED, 10, 11, 1);
        h.expect("/COM=CLICK:IDN=140:XCO=10:YCO=11:LND=997:");
        ClientHarness.left(icon, MouseEvent.MOUSE_RELEASED, 30, 31, 1);
        h.expect("/COM=CLICK:IDN=140:XCO=30:YCO=31:LND=998:");
        assertFalse(w.dragging);
        // the command may come through any window: it acts on the window the drag started in
        h.send("CHILDWND:5601:MOVE_ICON\t");
        ClientHarness.waitFor(() -> w.dragging);
        assertEquals(Cursor.MOVE_CURSOR, w.contentPanel.getCursor().getType());
        ClientHarness.left(icon, MouseEvent.MOUSE_RELEASED, 40, 20, 1);
        h.expect("/COM=CLICK:IDN=140:XCO=40:YCO=20:LND=998:");
    }
}
