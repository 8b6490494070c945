import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Date;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;

/** The group commands: grpOperation on embedded graphs, grpTile and grpEnd. No graph here uses slot 0. */
public class GraphWinGroupTest {

    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = GraphWinSupport.start();
    }

    static void operation(int button, int id) {
        h.send(GraphWinSupport.call("grpOperation", button, id));
    }

    @Test
    public void operationTogglesTheButtonsOfTheGraphInThatControl() throws Exception {
        GraphWindow line = GraphWinSupport.graph(h, "line", 2, "xx11100", 0, 202);
        operation(1, 202);
        ValueWindow legend = ClientHarness.waitFor(() -> (ValueWindow) line.popupWindow);
        assertEquals(1, line.buttonStates[1]);
        operation(1, 202);
        ClientHarness.waitFor(() -> line.popupWindow == null && !legend.isShowing());
        operation(2, 202);
        LineSettingsDialog options = ClientHarness.waitFor(() -> (LineSettingsDialog) line.optionsDialog);
        operation(2, 202);
        ClientHarness.waitFor(() -> line.optionsDialog == null && !options.isShowing());
        assertEquals(0, line.buttonStates[2]);

        PieWindow pie = GraphWinSupport.graph(h, "pies", 1, "xx11100", 0, 201);
        operation(2, 201);
        PieSettingsDialog pieOptions = ClientHarness.waitFor(() -> (PieSettingsDialog) pie.optionsDialog);
        assertTrue(ClientHarness.onEdt(pieOptions::isShowing));
        ClientHarness.closeBox(pieOptions);
        ClientHarness.waitFor(() -> pie.optionsDialog == null && pie.buttonStates[2] == 0);

        BarGraphFrame bars = GraphWinSupport.graph(h, "bars", 3, "xx11100", 0, 203);
        operation(0, 203);
        GraphWinSupport.group(h);
        assertEquals(1, bars.buttonStates[0]);
        assertEquals(0, line.buttonStates[0]);
        assertEquals(0, pie.buttonStates[0]);
    }

    @Test
    public void tileSetsTheStandaloneWindowsToBaseSizeRightToLeft() throws Exception {
        GaugeWindow gauge = GraphWinSupport.graph(h, "spdm", 4, "xx11100", 0, 0);
        GraphWindow line = GraphWinSupport.graph(h, "line", 5, "xx11100", 0, 0);
        h.send(GraphWinSupport.call("grpTile"));
        Insets in = ClientHarness.onEdt(gauge::insets);
        int w = gauge.baseWidth + in.left + in.right;
        int right = Toolkit.getDefaultToolkit().getScreenSize().width - w;
        ClientHarness.waitFor(() -> gauge.getX() == right && line.getX() == right - w);
        assertEquals(0, gauge.getY());
        assertEquals(0, line.getY());
        assertEquals(w, gauge.getWidth());
        assertEquals(gauge.baseHeight + in.top + in.bottom, line.getHeight());
    }

    @Test
    public void dateAxesDropTheZoneWhateverItsLength() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/Anchorage"));
        try {
            // 2021-01-15 00:00 UTC is Thu Jan 14 15:00:00 AKST 2021
            assertEquals("Thu Jan 14 15:00:00 2021", GroupController.formatDate(new Date(1610668800000L)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void endDisposesEveryGraphWithItsLegendAndDialogAndSendsNothing() throws Exception {
        GraphWindow line = GraphWinSupport.graph(h, "line", 6, "xx11100", 0, 0);
        BarGraphFrame bars = GraphWinSupport.graph(h, "bars", 7, "xx11100", 0, 0);
        GraphWinSupport.pressButton(line, line.buttonBounds[1]);
        ValueWindow legend = ClientHarness.waitFor(() -> (ValueWindow) line.popupWindow);
        GraphWinSupport.pressButton(bars, bars.buttonRects[2]);
        BarsOptions options = ClientHarness.waitFor(() -> (BarsOptions) bars.optionsDialog);
        GroupController group = line.chartData;
        h.send(GraphWinSupport.call("grpEnd"));
        assertNull(GraphWinSupport.group(h));
        assertNull(group.lineWindows[6]);
        assertNull(group.barWindows[7]);
        assertFalse(ClientHarness.onEdt(line::isShowing));
        assertFalse(ClientHarness.onEdt(bars::isShowing));
        assertFalse(ClientHarness.onEdt(legend::isShowing));
        assertFalse(ClientHarness.onEdt(options::isShowing));
        for (int i = 0; i < devwin.sessionCount; i++)
            assertTrue(devwin.sessions[i] != group);
        assertFalse(h.arrives("/COM=CLICK", 300));
    }
}
