import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import org.junit.BeforeClass;
import org.junit.Test;

/** Line graph windows: open, feed, traces, toolbar, legend, options dialog, cursor, close, resize. */
public class GraphWinLineTest {

    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = GraphWinSupport.start();
    }

    static GraphWindow line(int slot, String format, int width, int depth) throws Exception {
        return GraphWinSupport.graph(h, "line", slot, format, width, depth);
    }

    /** A lineUpdate with value v for the slot. */
    static void feed(int slot, double v) throws Exception {
        GraphWinSupport.feedSlot(h, "line", slot, v);
    }

    static void pressButton(GraphWindow g, int i) throws Exception {
        GraphWinSupport.pressButton(g, g.buttonBounds[i]);
    }

    @Test
    public void standaloneLineOpensAndGrowsByEachNewTime() throws Exception {
        GraphWindow g = line(1, "tx11100", 0, 0);
        assertTrue(ClientHarness.onEdt(g::isShowing));
        assertEquals("line 1", g.getTitle());
        assertEquals(1, g.traceEnabled[1]);
        feed(1, 100);
        feed(1, 200);
        int n = g.sampleCount;
        assertEquals(200, g.samples[1][n - 1][0], 0);
        // the history and the t axis hold elapsed seconds: 10 s between the two samples
        assertEquals(10, g.samples[1][n - 1][1] - g.samples[1][n - 2][1], 0);
        assertEquals(g.chartData.elapsed, (long) g.samples[1][n - 1][1]);
        // an update with the same time as the last one is dropped
        double[] same = {0, 999};
        h.send(GraphWinSupport.update("line", same, GraphWinSupport.time));
        feed(1, 300);
        assertEquals(n + 1, g.sampleCount);
        assertEquals(200, g.samples[1][n - 1][0], 0);
    }

    @Test
    public void reopeningKeepsTheSharedHistoryUnlessTheFormatSaidToClearIt() throws Exception {
        GraphWindow g = line(21, "tx11101", 0, 0);
        feed(21, 5);
        line(21, "tx11100", 0, 0);
        assertEquals(0, g.sampleCount);
        feed(21, 6);
        line(21, "tx11100", 0, 0);
        assertEquals(g.chartData.sampleCount, g.sampleCount);
        assertEquals(6, g.samples[21][g.sampleCount - 1][0], 0);
    }

    @Test
    public void embeddedLineDrawsIntoItsButton() throws Exception {
        GraphWindow g = line(6, "tx11100", 0, 202);
        assertSame(g, ((KeyButton) GraphWinSupport.control(h, 202)).dialog);
        assertFalse(ClientHarness.onEdt(g::isShowing));
        feed(6, 42);
        assertEquals(42, g.samples[6][g.sampleCount - 1][0], 0);
    }

    @Test
    public void tracesAreAddedAndTheLastOneDeletedClosesTheWindow() throws Exception {
        GraphWindow g = line(10, "xx11100", 0, 0);
        h.send(GraphWinSupport.call("lineAdd", 11, "Swap", 0, 0));
        GraphWinSupport.group(h);
        assertEquals(2, g.traceCount);
        assertEquals("Swap", g.labels[11]);
        assertEquals(1, g.defaultColors[11]);
        h.send(GraphWinSupport.call("lineDelete", 10));
        GraphWinSupport.group(h);
        assertEquals(1, g.traceCount);
        assertTrue(ClientHarness.onEdt(g::isShowing));
        h.send(GraphWinSupport.call("lineDelete", 11));
        h.expect("/COM=CLICK:IDN=32767:LND=10:");
        assertNull(g.chartData.lineWindows[10]);
        ClientHarness.waitFor(() -> !g.isShowing());
    }

    @Test
    public void anEmbeddedLineIsResetNotClosedWhenItsLastTraceGoes() throws Exception {
        GraphWindow g = line(12, "xx11100", 0, 203);
        h.send(GraphWinSupport.call("lineDelete", 12));
        assertSame(g, GraphWinSupport.group(h).lineWindows[12]);
        assertEquals(0, g.traceCount);
        assertEquals(0, g.sampleCount);
        h.send(GraphWinSupport.call("lineClose", 12));
        h.expect("/COM=CLICK:IDN=32767:LND=12:");
        assertNull(g.chartData.lineWindows[12]);
    }

    @Test
    public void legendButtonListsTheTracesAndPauseHoldsTheDisplay() throws Exception {
        GraphWindow g = line(15, "xx11100", 0, 0);
        feed(15, 123);
        pressButton(g, 1);
        ValueWindow v = ClientHarness.waitFor(() -> (ValueWindow) g.popupWindow);
        assertTrue(ClientHarness.onEdt(v::isShowing));
        assertEquals(1, v.itemCount);
        assertEquals(g.sampleCount - 1, v.sampleIndex);
        // pause: the sample is stored, the legend stays on the old one
        pressButton(g, 4);
        int level = v.sampleIndex;
        feed(15, 7);
        assertEquals(level, v.sampleIndex);
        assertEquals(7, g.samples[15][g.sampleCount - 1][0], 0);
        pressButton(g, 4);
        assertEquals(0, g.buttonStates[4]);
        // closing the legend releases its button
        ClientHarness.closeBox(v);
        ClientHarness.waitFor(() -> g.popupWindow == null);
        assertEquals(0, g.buttonStates[1]);
        assertFalse(ClientHarness.onEdt(v::isShowing));
    }

    @Test
    public void optionsDialogAppliesRangeModesAndInterval() throws Exception {
        GraphWindow g = line(16, "xx11100", 0, 0);
        pressButton(g, 2);
        LineSettingsDialog d = ClientHarness.waitFor(() -> (LineSettingsDialog) g.optionsDialog);
        GraphWinSupport.type(d, 102, "x");
        GraphWinSupport.button(d, "OK");
        assertEquals("Error in minx", GraphWinSupport.message());
        GraphWinSupport.type(d, 102, "0");
        GraphWinSupport.type(d, 101, "50");
        GraphWinSupport.type(d, 103, "20");
        GraphWinSupport.type(d, 100, "15");
        ClientHarness.onEdt(() -> {
            ((Checkbox) d.getComponent(d.indexOfId(709))).setState(true);
            ((Checkbox) d.getComponent(d.indexOfId(105))).setState(false);
            return null;
        });
        GraphWinSupport.button(d, "OK");
        h.expect("/COM=CLICK:IDN=32764:LND=15:");
        ClientHarness.waitFor(() -> g.optionsDialog == null);
        assertEquals(20, GraphWinSupport.range(g)[0], 0);
        assertEquals(50, GraphWinSupport.range(g)[1], 0);
        assertEquals(1, g.percentMode);
        assertEquals(0, g.absoluteMode);
        assertEquals(0, g.autoRangeY);
        assertEquals(0, g.buttonStates[2]);
        // percent mode: 35 in 20..50 is 50 %, half way up the plot
        int y = ClientHarness.onEdt(() -> g.valueToY(35));
        assertEquals(g.graphBounds.y + g.graphBounds.height / 2, y, 1);
        assertEquals(20, GraphWinSupport.range(g)[0], 0);
    }

    @Test
    public void percentModeDrawsTheReferenceLineAtItsShareOfTheRange() throws Exception {
        GraphWindow g = line(22, "xx11110", 2, 0);
        // 500 in 0..1000 is 50 %: half way up
        assertEquals(0xffffff, (int) ClientHarness.onEdt(() -> ClientHarness.rgb(GraphWinSupport.paintExtra(g),
            g.graphBounds.x + g.graphBounds.width / 2, g.valueToY(500))));
    }

    @Test
    public void pressInThePlotShowsTheValueAtThePointer() throws Exception {
        GraphWindow g = line(17, "xx11100", 0, 0);
        Rectangle p = g.graphBounds;
        ClientHarness.left(g, MouseEvent.MOUSE_PRESSED, p.x + p.width / 2, p.y + p.height / 2, 1);
        double value = Double.parseDouble(GraphWinSupport.texts(g::drawTooltip).get(1));
        assertEquals(500, value, 1000.0 / p.height);
        GraphWinSupport.click(g, p.x + p.width / 2, p.y + p.height / 2);
        assertEquals(0, g.cursor.x);
    }

    @Test
    public void rateModeRaisesTheTopPastTheNewestRate() throws Exception {
        GraphWindow g = line(18, "xx11100", 1, 0);
        feed(18, 0);
        feed(18, 12000);
        // 12000 in 10 s is 1200/sec, past the 0..1000 top: the top becomes 1200 + 100
        assertEquals(1300, g.rateYMax, 1e-9);
        assertEquals(1000, GraphWinSupport.range(g)[1], 0);
    }

    @Test
    public void webPageButtonOpensTheGroupPageOfTheServer() throws Exception {
        GraphWindow g = line(19, "xx11100", 0, 0);
        pressButton(g, 3);
        h.seen("GET grp/web/grp.htm");
        Frame page = ClientHarness.waitFor(() -> ClientHarness.showingWindow(BrowserWindow.class, w -> true));
        ClientHarness.onEdt(() -> {
            page.dispose();
            return null;
        });
    }

    @Test
    public void resizingKeepsTheAspectRatio() throws Exception {
        GraphWindow g = line(20, "xx11100", 0, 0);
        Insets in = ClientHarness.onEdt(g::insets);
        ClientHarness.onEdt(() -> {
            g.setSize(g.baseWidth + 100 + in.left + in.right, 200);
            g.validate();
            return null;
        });
        ClientHarness.waitFor(() -> g.contentWidth == g.baseWidth + 100);
        assertEquals((int) ((g.baseWidth + 100) * g.aspectRatio), g.contentHeight);
        assertEquals(g.contentHeight + in.top + in.bottom, ClientHarness.onEdt(g::getHeight).intValue());
    }
}
