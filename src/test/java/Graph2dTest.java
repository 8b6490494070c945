import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/** The 2D graph's jobs: graphSet, graphVarSet, graphVarsData and CLEAR; the mouse; invalidate. */
public class Graph2dTest extends Graph2dSupport {

    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start();
    }

    /** Streams four rows of time and speed, shows speed, and lets graphSet take the ranges. */
    static Graph2d streamedGraph(int prt, int id) throws Exception {
        Graph2d g = openGraph(h, prt, id);
        h.send(ClientHarness.command(prt, "graphVarSet", id, "0", "time"));
        h.send(ClientHarness.command(prt, "graphVarSet", id, "1", "speed"));
        rows(h, prt, id, new double[] {1, 10}, new double[] {2, 20}, new double[] {3, 15}, new double[] {4, 30});
        h.send(op(prt, id, 6, "1", "1"));
        h.send(op(prt, id, 4, "%.1f"));
        h.send(ClientHarness.command(prt, "graphSet", id, "-1", "-1", "0", "1", "-1", "Run", "0", "0", "0"));
        return g;
    }

    @Test
    public void streamedRowsAreDrawnAndClearEmptiesTheGraph() throws Exception {
        Graph2d g = streamedGraph(5201, 301);
        assertEquals("1.0\t4.0\t1", h.ask(op(5201, 301, 19, "0", "GET")));
        assertEquals("10.0\t30.0\t1", h.ask(op(5201, 301, 19, "1", "GET")));
        assertEquals("speed", g.axisLabels[1]);
        assertEquals("Run", g.graphTitle);
        assertTrue(ClientHarness.onEdt(g.canvas::isShowing));
        // the graph takes its control's place; the control's id still finds it, the overlay lies over it
        ClientWindow win = ClientWindow.findWindowById(5201);
        assertTrue(win.getComponentAt(win.findControlIndex(301)) == g.canvas);
        assertTrue(win.getComponentAt(win.findControlIndex(301) - 1) == g.zoomPanel);
        assertEquals(g.canvas.getBounds(), g.zoomPanel.getBounds());
        int speed = g.getVariable(1).color;
        assertEquals(speed & 0xffffff, at(g, 2, 20));
        // graphVarSet on an existing index renames it
        h.send(ClientHarness.command(5201, "graphVarSet", 301, "1", "velocity"));
        assertEquals("velocity", h.ask(op(5201, 301, 27, "", "1")).split(T)[0]);

        h.send(ClientHarness.command(5201, "graphSet", 301, "CLEAR"));
        assertEquals("0.0\t0.0\t", h.ask(op(5201, 301, 42, "1", "0")));
        assertEquals(2, g.variables.size());
        assertNotEquals(speed & 0xffffff, at(g, 2, 20));
    }

    @Test
    public void dragZoomsPansAndMovesTheLegendAndOp23UndoesAStep() throws Exception {
        Graph2d g = streamedGraph(5202, 302);
        assertEquals("0.0\t10.0\t0", h.ask(op(5202, 302, 19, "0", "0,10")));
        assertEquals("0.0\t10.0\t0", h.ask(op(5202, 302, 19, "1", "0,10")));
        ClientHarness.onEdt(() -> {
            g.repaint(); // the hit areas follow the component's size when it is drawn
            return null;
        });
        ClientHarness.render(g.canvas);
        SelectionPanel panel = g.zoomPanel;
        double l = g.plotLeft, t = g.plotTop, w = g.plotWidth;

        // left drag from 2,8 to 6,4 zooms to that rectangle
        drag(panel, MouseEvent.BUTTON1, l + w * .2, t + w * .2, l + w * .6, t + w * .6);
        assertEquals("2.0\t6.0\t0", h.ask(op(5202, 302, 19, "0", "GET")));
        assertEquals("4.0\t8.0\t0", h.ask(op(5202, 302, 19, "1", "GET")));
        assertEquals(1, g.zoomHistory.size());
        // a drag under 6 pixels is a click: no zoom
        drag(panel, MouseEvent.BUTTON1, l + 50, t + 50, l + 53, t + 80);
        assertEquals(1, g.zoomHistory.size());
        h.send(op(5202, 302, 23));
        assertEquals("0.0\t10.0\t0", h.ask(op(5202, 302, 19, "0", "GET")));

        // a right drag pans: the content follows the mouse
        drag(panel, MouseEvent.BUTTON3, l + w * .5, t + w * .5, l + w * .3, t + w * .6);
        assertEquals("2.0\t12.0\t0", h.ask(op(5202, 302, 19, "0", "GET")));
        assertEquals("1.0\t11.0\t0", h.ask(op(5202, 302, 19, "1", "GET")));
        // so does a left drag in the server's pan mode (op 34)
        h.send(op(5202, 302, 34, "1"));
        h.sync();
        drag(panel, MouseEvent.BUTTON1, l + w * .5, t + w * .5, l + w * .4, t + w * .5);
        assertEquals("3.0\t13.0\t0", h.ask(op(5202, 302, 19, "0", "GET")));
        assertEquals(2, g.zoomHistory.size());
        h.send(op(5202, 302, 23));
        h.send(op(5202, 302, 23));
        assertEquals("0.0\t10.0\t0", h.ask(op(5202, 302, 19, "0", "GET")));
        assertEquals(0, g.zoomHistory.size());

        // a drag on the legend frame moves it, also over the plot
        ClientHarness.render(g.canvas);
        double lx = g.zoomPanel.legendArea.getX(), ly = g.zoomPanel.legendArea.getY();
        assertTrue(lx > l + w);
        drag(panel, MouseEvent.BUTTON1, lx + 10, ly + 5, l + 30, t + 25);
        assertEquals(l + 20, g.legendX, 1);
        assertEquals(t + 20, g.legendY, 1);
        ClientHarness.render(g.canvas);
        assertEquals(l + 20, g.zoomPanel.legendArea.getX(), 1);
        assertEquals(0, g.zoomHistory.size());
    }

    /** The colour the graph shows at that X, Y1 value. */
    static int at(Graph2d g, double x, double y) throws Exception {
        BufferedImage img = ClientHarness.render(g.canvas);
        Point p = ClientHarness.onEdt(() -> new Point((int) g.xToPixel(x), (int) g.y1ToPixel(y)));
        return ClientHarness.rgb(img, p.x, p.y);
    }

    /** Press, drag and release on the overlay, as the user's mouse does. */
    static void drag(SelectionPanel p, int button, double x1, double y1, double x2, double y2) throws Exception {
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        ClientHarness.onEdt(() -> {
            ClientHarness.mouse(p, MouseEvent.MOUSE_PRESSED, mask, (int) x1, (int) y1, 1, false, button);
            ClientHarness.mouse(p, MouseEvent.MOUSE_DRAGGED, mask, (int) ((x1 + x2) / 2), (int) ((y1 + y2) / 2), 0, false, 0);
            ClientHarness.mouse(p, MouseEvent.MOUSE_DRAGGED, mask, (int) x2, (int) y2, 0, false, 0);
            ClientHarness.mouse(p, MouseEvent.MOUSE_RELEASED, 0, (int) x2, (int) y2, 1, false, button);
            return null;
        });
    }

    @Test
    public void invalidateRepaintsTheCachedDrawing() throws Exception {
        Graph2d g = streamedGraph(5203, 303);
        h.ask(op(5203, 303, 19, "0", "GET"));
        int old = g.getVariable(1).color & 0xffffff;
        assertEquals(old, at(g, 3, 15));
        // op 28 changes the colour of speed without a repaint: the cached drawing stays
        h.send(ClientHarness.command(5203, "graphOperationM", 303, "28", "1", "speed", "1", "1", "0", "1", "1", "1", "1",
            "-16711936", "4", "0"));
        h.ask(op(5203, 303, 19, "0", "GET"));
        assertNotNull(g.offscreenImage);
        assertEquals(old, at(g, 3, 15));
        h.send(ClientHarness.command(5203, "invalidate", 303));
        h.ask(op(5203, 303, 19, "0", "GET"));
        assertEquals(0x00ff00, at(g, 3, 15));
    }
}
