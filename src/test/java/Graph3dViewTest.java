import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The 3D view's jobs, the client against the stand-in: the view drawn with OpenGL (its pixels read
 * back from the GL panel) and the server-drawn view. The window is titled Collaboration, which turns
 * collaboration on, so the view's moves go out as CLONE3D records.
 */
public class Graph3dViewTest {

    static final String W = "CHILDWND:5301:";
    static ClientHarness h;
    static ClientWindow win;
    static Graph3d graph;

    static String window(int prt, String title, int id) {
        return ClientHarness.windowLine("OpenWindow", ":PRT=" + prt + ":SCR=demo:", 10, 10, 300, 200, title,
            ClientHarness.control(3, id, 10, 10, 200, 150, "", 0));
    }

    @BeforeClass
    public static void start() throws Exception {
        // a red triangle, its record split over a drawPrim and a contPrim line
        h = ClientHarness.start(window(5301, "Collaboration", 311),
            W + "graph3dSet\t311\t0.2\t0.3\t0.4\t0\t",
            W + "drawPrim,1,3,4,0,0,1,0,0,100,200,0,",
            W + "contPrim,300,200,0,200,400,0,",
            W + "setModelFromDataChunk\t311\tnone\ttri\t",
            W + "displayModel\t311\tall\t2\ttri\t");
        win = h.window(5301);
        graph = ClientHarness.waitFor(() -> win.findGraph3dById(311));
        ClientHarness.waitFor(() -> graph.renderer.image != null && model()[0] > 0);
    }

    static boolean near(int rgb, float r, float g, float b) {
        float[] c = { r, g, b };
        for (int i = 0; i < 3; i++)
            if (Math.abs(((rgb >> (16 - 8 * i)) & 0xff) - 255 * c[i]) > 8)
                return false;
        return true;
    }

    /** Pixels of the models (pure red or blue) in the last frame: count, x and y sums, top, bottom, left, right. */
    static int[] model() {
        BufferedImage img = graph.renderer.image;
        int[] s = { 0, 0, 0, Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1 };
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                if (near(rgb, 1, 0, 0) || near(rgb, 0, 0, 1)) {
                    s[0]++;
                    s[1] += x;
                    s[2] += y;
                    s[3] = Math.min(s[3], y);
                    s[4] = Math.max(s[4], y);
                    s[5] = Math.min(s[5], x);
                    s[6] = Math.max(s[6], x);
                }
            }
        return s;
    }

    /**
     * Back to the start view (command3d 23), and waits until it is drawn: the model spans [-1,1]
     * and the view shows [-1.75,1.75] vertically, centred.
     */
    static int[] startView() throws Exception {
        h.send(W + "command3d\t311\t23\t");
        assertEquals("Yes", h.ask("alive?"));
        double side = graph.height * 2 / 3.5;
        return ClientHarness.waitFor(() -> {
            int[] s = model();
            return Math.abs(s[4] - s[3] + 1 - side) <= 3 && Math.abs(s[6] - s[5] + 1 - side) <= 3
                && Math.abs(s[5] + s[6] - graph.width) <= 3 && Math.abs(s[3] + s[4] - graph.height) <= 3 ? s : null;
        });
    }

    /** A mouse event of that button: its mask until the release, no button on drags. */
    static void mouse(Component c, int id, int button, int x, int y) throws Exception {
        ClientHarness.mouse(c, id, id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.getMaskForButton(button), x, y, 1, false,
            id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.NOBUTTON : button);
    }

    /** A press, a drag in steps of 6 pixels by (dx,dy), a release, from the view's centre. */
    static void drag(int button, int dx, int dy, int steps) throws Exception {
        Component c = graph.canvas;
        int x = graph.width / 2, y = graph.height / 2;
        mouse(c, MouseEvent.MOUSE_PRESSED, button, x, y);
        for (int i = 1; i <= steps; i++)
            mouse(c, MouseEvent.MOUSE_DRAGGED, button, x + i * dx, y + i * dy);
        mouse(c, MouseEvent.MOUSE_RELEASED, button, x + steps * dx, y + steps * dy);
    }

    @Test
    public void graph3dSetPutsAViewOnItsControlAndRecoloursIt() throws Exception {
        h.seen("/COM=CLICK:IDN=311:XCO=" + graph.width + ":YCO=" + graph.height + ":LND=9:DSC=MYGRAPH3D:");
        assertTrue(graph.canvas instanceof RefreshablePanel);
        assertSame(graph.canvas, win.getComponentAt(win.findControlIndex(311)));
        assertTrue(ClientHarness.onEdt(graph.canvas::isShowing));
        // corners: bottom left, bottom right, top right, top left
        h.send(W + "graph3dSet\t311\t0\t.5\t0\t1\t1\t1\t.5\t.5\t.5\t1\t1\t0\t0\t");
        int w = graph.width, ht = graph.height;
        ClientHarness.waitFor(() -> near(graph.renderer.image.getRGB(0, 0), 1, 1, 0)
            && near(graph.renderer.image.getRGB(w - 1, ht - 1), 1, 1, 1)
            && near(graph.renderer.image.getRGB(0, ht - 1), 0, .5f, 0));
        assertSame(graph, win.findGraph3dById(311));
    }

    @Test
    public void graph3dSetWithTwelveColoursAndNoFlagMakesTheView() throws Exception {
        h.send(window(5303, "Twelve", 313));
        ClientWindow w3 = h.window(5303);
        h.send("CHILDWND:5303:graph3dSet\t313\t0\t.5\t0\t1\t1\t1\t.5\t.5\t.5\t1\t1\t0\t");
        ClientHarness.waitFor(() -> w3.findGraph3dById(313));
    }

    @Test
    public void aModelIsScaledIntoTheUnitBoxAndDrawnCentred() throws Exception {
        int[] s = startView();
        // the triangle (100,200) (300,200) (200,400): its base below, its apex above the centre
        assertEquals(graph.width / 2.0, s[1] / (double) s[0], 2);
        assertTrue(s[2] / (double) s[0] > graph.height / 2.0 + 5);
    }

    @Test
    public void displayModelShowsHidesAndStylesAModelFromDataChunks() throws Exception {
        startView();
        h.send(W + "dataChunk\tsq\tdrawPrim,2,4,6,0,0,0,0,1,-1,-1,0,\t");
        h.send(W + "dataChunk\tsq\t1,-1,0,1,1,0,-1,1,0\t");
        h.send(W + "setModelFromDataChunk\t311\tsq\tsquare\t");
        h.send(W + "displayModel\t311\tall\t2\tsquare\t");
        int cx = graph.width / 2, top = graph.height / 2 - graph.height * 9 / 35;
        ClientHarness.waitFor(() -> near(graph.renderer.image.getRGB(cx, top), 0, 0, 1));
        assertNull(win.tokenMap.get("sq"));
        h.send(W + "displayModel\t311\ttex\t0\tsquare\t");
        h.send(W + "displayModel\t311\tmat\t1\tsquare\t");
        h.send(W + "displayModel\t311\tall\t-1\tsquare\t");
        ClientHarness.waitFor(() -> !near(graph.renderer.image.getRGB(cx, top), 0, 0, 1)
            && near(graph.renderer.image.getRGB(cx, graph.height / 2), 1, 0, 0));
        SceneNode square = graph.findModel("square");
        assertEquals("tex", square.textureName);
        assertEquals("mat", square.materialName);
        graph.selectedIndex = 0;
        h.send(W + "displayModel\t311\tall\t-3\tsquare\t");
        ClientHarness.waitFor(() -> graph.selectedIndex == -1);
    }

    @Test
    public void dragsTurnZoomAndPanByButtonAndMouseMode() throws Exception {
        int[] start = startView();
        drag(MouseEvent.BUTTON1, 6, 0, 20);
        ClientHarness.waitFor(() -> model()[0] < start[0] * 0.7);
        startView();
        drag(MouseEvent.BUTTON3, 0, 6, 10);
        ClientHarness.waitFor(() -> model()[0] > start[0] * 1.5);
        startView();
        drag(MouseEvent.BUTTON2, 6, 0, 10);
        ClientHarness.waitFor(() -> model()[1] / model()[0] > start[1] / start[0] + 5);
        h.send(W + "mouseMode\t311\t1\t");
        h.ask("alive?");
        startView();
        drag(MouseEvent.BUTTON1, 0, 6, 10);
        ClientHarness.waitFor(() -> model()[0] > start[0] * 1.5);
        h.send(W + "mouseMode\t311\t0\t");
        h.ask("alive?");
        // a press picks: the model under it, or nothing on the background
        startView();
        int x = graph.width / 2 + 3, y = graph.height / 2 + 3;
        mouse(graph.canvas, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, x, y);
        mouse(graph.canvas, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, x, y);
        ClientHarness.waitFor(() -> graph.selectedIndex == graph.models.indexOf(graph.findModel("tri")));
        h.expect("/COM=CLICK:IDN=311:XCO=" + x + ":YCO=" + y + ":LND=2:DSC=MYGRAPH3D:");
        Thread.sleep(150);
        mouse(graph.canvas, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 2, 2);
        mouse(graph.canvas, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 2, 2);
        ClientHarness.waitFor(() -> graph.selectedIndex == -1);
    }

    @Test
    public void movesGoOutAsClone3dAndAreReplayedRescaled() throws Exception {
        startView();
        h.skipAll();
        drag(MouseEvent.BUTTON1, 40, 0, 1);
        String out = h.expect("/COM=CLONE3D:\t311\t");
        float[] turned = ClientHarness.waitFor(() -> graph.modelMatrix[0] < 1 ? graph.modelMatrix.clone() : null);
        // the record as it went out comes back from a peer
        startView();
        h.send(W + out.substring(5));
        ClientHarness.waitFor(() -> graph.modelMatrix[0] < 1);
        assertArrayEquals(turned, graph.modelMatrix, 1e-5f);
        // a peer's view twice this size: its points are mapped onto this one
        startView();
        int x = graph.width / 2 * 2, y = graph.height / 2 * 2;
        h.send(W + "CLONE3D:\t311\t" + (x + 80) + "\t" + y + "\t2\t" + x + "\t" + y + "\t" + x + "\t" + y
            + "\tfalse\ttrue\t0\t" + 2 * graph.width + "\t" + 2 * graph.height
            + "\t-1\t-1\ttrue\ttrue\t0\t0\t0\t0\t0\t0\t0\t");
        ClientHarness.waitFor(() -> graph.modelMatrix[0] < 1);
        assertArrayEquals(turned, graph.modelMatrix, 1e-5f);
    }

    @Test
    public void printingDrawsPageZeroScaledToFit() throws Exception {
        int[] s = startView();
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        PageFormat f = new PageFormat();
        double fit = Math.min(f.getImageableWidth() / graph.width, f.getImageableHeight() / graph.height);
        assertEquals(Printable.PAGE_EXISTS, (int) ClientHarness.onEdt(() -> graph.print(page.getGraphics(), f, 0)));
        assertEquals(Printable.NO_SUCH_PAGE, (int) ClientHarness.onEdt(() -> graph.print(page.getGraphics(), f, 1)));
        int x = (int) (f.getImageableX() + fit * s[1] / s[0]), y = (int) (f.getImageableY() + fit * (s[3] + s[4]) / 2);
        assertTrue(near(page.getRGB(x, y), 1, 0, 0));
        assertEquals(0, page.getRGB((int) (f.getImageableX() + fit * graph.width) + 2, y) & 0xffffff);
    }

    @Test
    public void serverDrawnViewFetchesItsImageAndSendsPresses() throws Exception {
        File gif = new File(h.files, "3dimage.gif");
        gif.delete();
        h.send("3dMode\t1\t");
        h.send(window(5302, "Server view", 312));
        ClientWindow w2 = h.window(5302);
        h.send("CHILDWND:5302:graph3dSet\t312\t0.2\t0.3\t0.4\t0\t");
        h.send("3dMode\t0\t");
        Graph3d g2 = ClientHarness.waitFor(() -> w2.findGraph3dById(312));
        assertTrue(g2.canvas instanceof ServerImagePanel);
        String img = "LOADGIF:BMP=3dimage.gif:PRT=5302:MPR=";
        h.await(l -> l.contains(img) && l.contains(":IDN=312::YCO=" + g2.height + ":XCO=" + g2.width + ":LND=0: -> 404"), "404");
        // a fetch that failed does not stop the next one
        Files.copy(new File("stubs/example/3dimage.gif").toPath(), gif.toPath(), StandardCopyOption.REPLACE_EXISTING);
        h.send("CHILDWND:5302:displayModel\t312\tall\t2\tany\t");
        h.await(l -> l.contains(img) && l.endsWith(":LND=0: -> 3dimage.gif"), "the image");
        BufferedImage shown = new BufferedImage(g2.width, g2.height, BufferedImage.TYPE_INT_RGB);
        ClientHarness.waitFor(() -> {
            g2.canvas.paint(shown.getGraphics());
            return near(shown.getRGB(g2.width / 2, g2.height / 2), 1, .5f, 0);
        });
        Component c = g2.canvas;
        mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 50, 40);
        h.expect("/COM=CLICK:IDN=312:XCO=50:YCO=40:LND=2:DSC=MYGRAPH3D:");
        mouse(c, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON3, 60, 45);
        h.await(l -> l.contains(img) && l.contains(":IDN=312::YCO=45:XCO=60:LND=4:"), "a zoom");
        mouse(c, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON3, 60, 45);
        h.send("CHILDWND:5302:mouseMode\t312\t2\t");
        h.ask("alive?");
        mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 70, 40);
        mouse(c, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 75, 40);
        h.await(l -> l.contains(img) && l.contains(":YCO=40:XCO=75:LND=5:"), "a pan");
        mouse(c, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 75, 40);
        // a release where the press was is a click
        mouse(c, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, 20, 30);
        mouse(c, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 20, 30);
        h.await(l -> l.contains(img) && l.contains(":YCO=30:XCO=20:LND=3:"), "a click");
    }
}
