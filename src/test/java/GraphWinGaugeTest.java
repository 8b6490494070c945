import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Gauge windows (spdm): open, feed, range and rate rules, the options dialog, close. */
public class GraphWinGaugeTest {

    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = GraphWinSupport.start();
    }

    static GaugeWindow gauge(int slot, int width, int depth) throws Exception {
        return GraphWinSupport.graph(h, "spdm", slot, "xx11100", width, depth);
    }

    /** The value box's text after a paint. */
    static String shown(GaugeWindow g) throws Exception {
        return ClientHarness.onEdt(() -> {
            GraphWinSupport.paintExtra(g);
            return g.labelText;
        });
    }

    @Test
    public void standaloneGaugeOpensAndItsNeedleFollowsTheUpdates() throws Exception {
        GaugeWindow g = gauge(2, 0, 0);
        assertTrue(ClientHarness.onEdt(g::isShowing));
        assertEquals("spdm 2", g.getTitle());
        ClientHarness.waitFor(() -> g.getIconImage() != null);
        assertEquals("Waiting...", shown(g));
        GraphWinSupport.feed(h, "spdm", 5, 6, 42);
        assertEquals("42.0", shown(g));
    }

    @Test
    public void embeddedGaugeDrawsIntoItsControl() throws Exception {
        GaugeWindow g = gauge(3, 0, 201);
        assertSame(g, ((GraphLabel) GraphWinSupport.control(h, 201)).owner);
        assertSame(GraphWinSupport.control(h, 201), g.focusComponent);
        assertFalse(ClientHarness.onEdt(g::isShowing));
        assertTrue(g.clientWidth > 0);
    }

    @Test
    public void rateModeShowsTheSlopeAndTheRangeWidensPastTheTop() throws Exception {
        GaugeWindow g = gauge(4, 1, 0);
        assertTrue(g.unitLabel.endsWith("/sec"));
        GraphWinSupport.feed(h, "spdm", 0, 0, 0, 0, 1000);
        assertEquals("Waiting...", shown(g));
        GraphWinSupport.feed(h, "spdm", 0, 0, 0, 0, 12000);
        // 11000 in 10 s is 1100/sec, past the top of 0..1000: the top becomes 1100 + 100, critical 5 % below it
        assertEquals("1.1K", shown(g));
        assertEquals(1200, g.yMax, 1e-9);
        assertEquals(1140, g.criticalValue, 1e-9);
    }

    @Test
    public void theNeedlePointsAtAFractionOfANarrowScale() throws Exception {
        h.send(GraphWinSupport.call("spdmOpen", 9, "spdm9", "spdm 9", "V", 0, 1, 0.5, "xx11100", 0, 60, 0, 10, 0, 0, 1));
        GaugeWindow g = GraphWinSupport.group(h).spdmWindows[9];
        GraphWinSupport.feedSlot(h, "spdm", 9, 0.5);
        // 0.5 on 0..1: half way round the sweep, where the middle of the (orange) needle lies
        assertEquals(0xff8000, (int) ClientHarness.onEdt(() -> {
            double a = g.sweepAngle / 2, r = g.needleLength / 2.0;
            return ClientHarness.rgb(GraphWinSupport.paintExtra(g), g.insetX((int) (g.centerX - r * Math.cos(a))),
                g.insetY((int) (g.centerY - r * Math.sin(a))));
        }));
    }

    static PollSettingsDialog options(GaugeWindow g) throws Exception {
        GraphWinSupport.click(g, g.insetX(g.optionsButton.x) + 2, g.insetY(g.optionsButton.y) + 2);
        return ClientHarness.waitFor(() -> (PollSettingsDialog) g.optionsDialog);
    }

    @Test
    public void optionsDialogAppliesTheRangeAndSendsAChangedInterval() throws Exception {
        GaugeWindow g = gauge(5, 0, 0);
        PollSettingsDialog d = options(g);
        assertEquals(1, g.optionsOpen);
        GraphWinSupport.type(d, 101, "500");
        GraphWinSupport.type(d, 102, "20");
        GraphWinSupport.type(d, 103, "600");
        GraphWinSupport.type(d, 100, "30");
        GraphWinSupport.button(d, "OK");
        h.expect("/COM=CLICK:IDN=32764:LND=30:");
        ClientHarness.waitFor(() -> g.optionsDialog == null);
        // min and max swapped into order; a critical value above max trades places with it
        assertEquals(20, g.yMin, 0);
        assertEquals(600, g.yMax, 0);
        assertEquals(500, g.criticalValue, 0);
        assertEquals(0, g.optionsOpen);
        assertFalse(ClientHarness.onEdt(d::isShowing));
    }

    @Test
    public void optionsDialogRefusesABadNumberAndAShortInterval() throws Exception {
        GaugeWindow g = gauge(6, 0, 0);
        PollSettingsDialog d = options(g);
        GraphWinSupport.type(d, 102, "x");
        GraphWinSupport.button(d, "OK");
        assertEquals("Error in max", GraphWinSupport.message());
        GraphWinSupport.type(d, 102, "100");
        GraphWinSupport.type(d, 100, "3");
        GraphWinSupport.button(d, "OK");
        assertEquals("Polling interval should be not less than 5 sec!", GraphWinSupport.message());
        assertTrue(ClientHarness.onEdt(d::isShowing));
        // the close box closes it as Cancel does
        ClientHarness.closeBox(d);
        ClientHarness.waitFor(() -> g.optionsDialog == null && !d.isShowing());
        assertEquals(0, g.optionsOpen);
    }

    @Test
    public void closingSendsTheGaugeIdAndFreesTheSlot() throws Exception {
        GaugeWindow g = gauge(7, 0, 0);
        h.send(GraphWinSupport.call("spdmClose", 7));
        h.expect("/COM=CLICK:IDN=32766:LND=7:");
        assertNull(g.chartData.spdmWindows[7]);
        GaugeWindow g8 = gauge(8, 0, 0);
        ClientHarness.closeBox(g8);
        h.expect("/COM=CLICK:IDN=32766:LND=8:");
        assertNull(g.chartData.spdmWindows[8]);
        assertFalse(ClientHarness.onEdt(g8::isShowing));
    }
}
