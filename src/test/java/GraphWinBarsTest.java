import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Checkbox;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.function.IntSupplier;
import org.junit.BeforeClass;
import org.junit.Test;

/** Bar graph windows (bars) and pie windows (pies): open, feed, series, toolbar, options, close. */
public class GraphWinBarsTest {

    static final int RED = 0xff0000, BLUE = 0x0000ff, GREEN = 0x008000;
    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = GraphWinSupport.start();
    }

    static BarGraphFrame bars(int slot, String format, int width, int depth) throws Exception {
        return GraphWinSupport.graph(h, "bars", slot, format, width, depth);
    }

    static PieWindow pie(int slot, int depth) throws Exception {
        return GraphWinSupport.graph(h, "pies", slot, "xl11100", 0, depth);
    }

    /** A <kind>Update with value v for the slot. */
    static void feed(String kind, int slot, double v) throws Exception {
        GraphWinSupport.feedSlot(h, kind, slot, v);
    }

    /** The colour at (x, y) of the frame as paintExtra draws it; y is worked out on the event thread too. */
    static int rgb(ResizableGraphFrame g, int x, IntSupplier y) throws Exception {
        return ClientHarness.onEdt(() -> ClientHarness.rgb(GraphWinSupport.paintExtra(g), x, y.getAsInt()));
    }

    @Test
    public void barsOpenAndEachUpdateRedrawsTheBars() throws Exception {
        BarGraphFrame b = bars(1, "xl11100", 0, 0);
        assertTrue(ClientHarness.onEdt(b::isShowing));
        assertEquals("bars 1", b.getTitle());
        h.send(GraphWinSupport.call("barsAdd", 2, "Net", 0, 0));
        GraphWinSupport.feed(h, "bars", 0, 600, 300);
        assertEquals(2, b.barCount);
        // a time outside the x axis 0..60 centres it there
        assertEquals(GraphWinSupport.time / 100 - 30, b.viewStartValue, 0);
        GraphWinSupport.feed(h, "bars", 0, 700, 350);
        int x1 = b.plotRect.x + 5, x2 = b.plotRect.x + b.plotRect.width - 5;
        assertEquals(RED, rgb(b, x1, () -> b.yValueToPixel(650)));
        assertNotEquals(RED, rgb(b, x1, () -> b.yValueToPixel(750)));
        // the added series takes the next colour of the counter
        assertEquals(BLUE, rgb(b, x2, () -> b.yValueToPixel(300)));
        assertNotEquals(BLUE, rgb(b, x2, () -> b.yValueToPixel(400)));
    }

    @Test
    public void embeddedBarsDrawIntoTheirControlAndTakeItsAdds() throws Exception {
        BarGraphFrame b = bars(3, "xl11100", 0, 203);
        GraphLabel label = (GraphLabel) GraphWinSupport.control(h, 203);
        assertSame(b, label.owner);
        assertFalse(ClientHarness.onEdt(b::isShowing));
        BarGraphFrame other = bars(20, "xl11100", 0, 0);
        h.send(GraphWinSupport.call("barsAdd", 21, "In", 0, 203));
        GraphWinSupport.group(h);
        assertEquals(2, b.barCount);
        assertEquals(1, other.barCount);
        // the control hands the mouse to the graph: the grid button
        GraphWinSupport.pressButton(label, b.buttonRects[0]);
        assertEquals(1, b.buttonStates[0]);
    }

    @Test
    public void formatFlagsHideTheButtonsFixTheXAxisAndDrawTheReferenceLine() throws Exception {
        BarGraphFrame b = bars(22, "xln1010", 0, 0);
        assertEquals(b.clientHeight - 1.4 * b.buttonSize, b.plotRect.height, 1);
        feed("bars", 22, 0);
        assertEquals(0, b.viewStartValue, 0);
        assertEquals(60, b.viewEndValue, 0);
        assertEquals(0xffffff, rgb(b, b.plotRect.x + b.plotRect.width / 2, () -> b.yValueToPixel(500)));
        // in percent mode 500 in 0..1000 is 50 %: the same height
        BarGraphFrame p = bars(24, "xln1010", 2, 0);
        assertEquals(0xffffff, rgb(p, p.plotRect.x + p.plotRect.width / 2, () -> p.yValueToPixel(500)));
    }

    @Test
    public void seriesComeAndGoAndTheLastOneClosesTheWindow() throws Exception {
        BarGraphFrame b = bars(4, "xl11100", 0, 0);
        h.send(GraphWinSupport.call("barsAdd", 5, "Five", 0, 0));
        h.send(GraphWinSupport.call("barsDelete", 4));
        GraphWinSupport.group(h);
        assertEquals(1, b.barCount);
        assertEquals("Five", b.seriesNames[5]);
        h.send(GraphWinSupport.call("barsDelete", 5));
        h.expect("/COM=CLICK:IDN=32765:LND=4:");
        assertNull(b.chartData.barWindows[4]);
        ClientHarness.waitFor(() -> !b.isShowing());
        BarGraphFrame b6 = bars(6, "xl11100", 0, 0);
        h.send(GraphWinSupport.call("barsClose", 6));
        h.expect("/COM=CLICK:IDN=32765:LND=6:");
        assertNull(b.chartData.barWindows[6]);
        ClientHarness.waitFor(() -> !b6.isShowing());
    }

    @Test
    public void gridLegendAndPressInThePlot() throws Exception {
        BarGraphFrame b = bars(7, "xl11100", 0, 0);
        feed("bars", 7, 100);
        feed("bars", 7, 100);
        int x = b.plotRect.x + b.plotRect.width * 5 / 120;
        IntSupplier y = () -> b.yValueToPixel(900);
        assertNotEquals(GREEN, rgb(b, x, y));
        GraphWinSupport.pressButton(b, b.buttonRects[0]);
        assertEquals(GREEN, rgb(b, x, y));
        GraphWinSupport.pressButton(b, b.buttonRects[1]);
        BarLegendWindow legend = ClientHarness.waitFor(() -> (BarLegendWindow) b.popupWindow);
        assertTrue(ClientHarness.onEdt(legend::isShowing));
        assertEquals(1, legend.itemCount);
        assertEquals(b.sampleCount - 1, legend.sampleIndex);
        ClientHarness.closeBox(legend);
        ClientHarness.waitFor(() -> b.popupWindow == null);
        assertEquals(0, b.buttonStates[1]);
        // the value at the pointer: the middle of 0..1000
        Rectangle p = b.plotRect;
        ClientHarness.left(b, MouseEvent.MOUSE_PRESSED, p.x + p.width / 2, p.y + p.height / 2, 1);
        double value = Double.parseDouble(GraphWinSupport.texts(b::drawCursorLabel).get(0));
        assertEquals(500, value, 1000.0 / p.height);
        GraphWinSupport.click(b, p.x + p.width / 2, p.y + p.height / 2);
        assertEquals(0, b.cursorPoint.x);
    }

    @Test
    public void barsOptionsApplyRangeModesAndInterval() throws Exception {
        BarGraphFrame b = bars(8, "xl11100", 0, 0);
        GraphWinSupport.pressButton(b, b.buttonRects[2]);
        BarsOptions d = ClientHarness.waitFor(() -> (BarsOptions) b.optionsDialog);
        GraphWinSupport.type(d, 101, "");
        GraphWinSupport.button(d, "OK");
        assertEquals("Error in min", GraphWinSupport.message());
        GraphWinSupport.type(d, 101, "100");
        GraphWinSupport.type(d, 103, "-100");
        GraphWinSupport.type(d, 100, "25");
        ClientHarness.onEdt(() -> {
            ((Checkbox) d.getComponent(d.indexOfId(708))).setState(true);
            ((Checkbox) d.getComponent(d.indexOfId(105))).setState(false);
            return null;
        });
        GraphWinSupport.button(d, "OK");
        h.expect("/COM=CLICK:IDN=32764:LND=25:");
        ClientHarness.waitFor(() -> b.optionsDialog == null);
        // rate mode: the entered range is the rate range, the value range stays
        assertEquals(1, b.rateMode);
        assertEquals(0, b.absoluteMode);
        assertEquals(0, b.autoRangeY);
        assertEquals(-100, b.rateYMin, 0);
        assertEquals(100, b.rateYMax, 0);
        assertEquals(0, GraphWinSupport.range(b)[0], 0);
        assertEquals(1000, GraphWinSupport.range(b)[1], 0);
        assertEquals(0, b.buttonStates[2]);
    }

    @Test
    public void rangeWidensAndShrinksAndPercentModeScalesToTheRange() throws Exception {
        BarGraphFrame b = bars(9, "xl11100", 0, 0);
        feed("bars", 9, 1500);
        // 1500 past the top of 0..1000: the top becomes 1500 + 100
        assertEquals(1600, b.yMax, 1e-9);
        assertEquals(1600, b.savedYMax, 1e-9);
        // all values within 1 % of the span above the bottom: the top comes down to a tenth
        BarGraphFrame s = bars(23, "xl11100", 0, 0);
        feed("bars", 23, 5);
        assertEquals(100, s.yMax, 1e-9);
        // auto-range off: the range stays; percent mode: 250 of 0..1000 is a quarter up the plot
        BarGraphFrame p = bars(10, "xl10100", 2, 0);
        feed("bars", 10, 2000);
        assertEquals(1000, GraphWinSupport.range(p)[1], 0);
        Rectangle r = p.plotRect;
        assertEquals(r.y + r.height - r.height / 4, ClientHarness.onEdt(() -> p.yValueToPixel(250)).intValue(), 1);
        assertEquals("25", p.formatValue(25.7));
    }

    @Test
    public void pieOpensAndItsSlicesShareTheNewestValues() throws Exception {
        PieWindow p = pie(11, 0);
        assertTrue(ClientHarness.onEdt(p::isShowing));
        assertEquals("pies 11", p.getTitle());
        h.send(GraphWinSupport.call("piesAdd", 12, "Twelve", 0, 0));
        double[] v = new double[13];
        v[11] = 300;
        v[12] = 100;
        GraphWinSupport.feed(h, "pies", v);
        assertEquals(2, p.seriesCount);
        Rectangle a = p.plotArea;
        int cx = a.x + a.width / 2, cy = a.y + a.height / 2, dx = a.width / 5, dy = a.height / 5;
        // 300 of 400 is three quarters from 3 o'clock counter-clockwise; the rest is the added series
        assertEquals(RED, rgb(p, cx + dx, () -> cy - dy));
        assertEquals(RED, rgb(p, cx - dx, () -> cy + dy));
        assertEquals(BLUE, rgb(p, cx + dx, () -> cy + dy));
    }

    @Test
    public void embeddedPieDrawsIntoItsControl() throws Exception {
        PieWindow p = pie(13, 201);
        assertSame(p, ((GraphLabel) GraphWinSupport.control(h, 201)).owner);
        assertFalse(ClientHarness.onEdt(p::isShowing));
    }

    @Test
    public void closingAPieSendsThePieIdAndFreesTheSlot() throws Exception {
        PieWindow p = pie(14, 0);
        h.send(GraphWinSupport.call("piesDelete", 14));
        h.expect("/COM=CLICK:IDN=32768:LND=14:");
        assertNull(p.chartData.pieWindows[14]);
        PieWindow p15 = pie(15, 0);
        h.send(GraphWinSupport.call("piesClose", 15));
        h.expect("/COM=CLICK:IDN=32768:LND=15:");
        assertNull(p.chartData.pieWindows[15]);
        ClientHarness.waitFor(() -> !p15.isShowing());
    }

    @Test
    public void pieLegendAndOptionsButtons() throws Exception {
        PieWindow p = pie(16, 0);
        GraphWinSupport.pressButton(p, p.buttonRects[1]);
        LegendWindow legend = ClientHarness.waitFor(() -> (LegendWindow) p.popupWindow);
        assertTrue(ClientHarness.onEdt(legend::isShowing));
        assertEquals(1, legend.itemCount);
        GraphWinSupport.pressButton(p, p.buttonRects[1]);
        ClientHarness.waitFor(() -> p.popupWindow == null && !legend.isShowing());
        GraphWinSupport.pressButton(p, p.buttonRects[2]);
        PieSettingsDialog d = ClientHarness.waitFor(() -> (PieSettingsDialog) p.optionsDialog);
        GraphWinSupport.type(d, 100, "2");
        GraphWinSupport.button(d, "OK");
        assertEquals("Polling interval should be not less than 5 sec!", GraphWinSupport.message());
        GraphWinSupport.type(d, 101, "900");
        GraphWinSupport.type(d, 103, "300");
        GraphWinSupport.type(d, 100, "40");
        GraphWinSupport.button(d, "OK");
        h.expect("/COM=CLICK:IDN=32764:LND=40:");
        ClientHarness.waitFor(() -> p.optionsDialog == null);
        assertEquals(300, GraphWinSupport.range(p)[0], 0);
        assertEquals(900, GraphWinSupport.range(p)[1], 0);
        assertEquals(300, p.savedYMin, 0);
        assertEquals(0, p.buttonStates[2]);
    }
}
