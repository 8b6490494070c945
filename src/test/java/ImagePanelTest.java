import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/** Image and LED panels: loadBitmap, showLeds, showTheLed, setLedImage, getSlotPos. */
public class ImagePanelTest {

    static ClientHarness h;
    static ClientWindow win;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(ClientHarness.windowLine("OpenWindow", ":PRT=5201:SCR=t:", 10, 10, 320, 150, "Images",
            ClientHarness.control(3, 201, 5, 5, 100, 60, "", 0), ClientHarness.control(4, 202, 110, 5, 60, 60, "Boxed", 0),
            ClientHarness.control(3, 203, 175, 5, 60, 60, "Sunk", 0), ClientHarness.control(3, 204, 240, 5, 60, 60, "Tog", 0),
            ClientHarness.control(3, 205, 5, 70, 100, 60, "", 0), ClientHarness.control(4, 206, 110, 70, 40, 40, "", 0),
            ClientHarness.control(3, 207, 175, 70, 120, 60, "", 0)));
        image("RED", 20, 20, Color.red);
        image("GREEN", 20, 20, Color.green);
        image("BLUE", 20, 20, Color.blue);
        image("BIG", 200, 120, Color.orange);
        image("WIDE", 150, 40, Color.cyan);
        win = h.window(5201);
    }

    /** Writes a one-colour PNG that the stand-in serves under that name. */
    static void image(String name, int w, int hg, Color c) throws Exception {
        BufferedImage b = new BufferedImage(w, hg, BufferedImage.TYPE_INT_RGB);
        Graphics g = b.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, hg);
        g.dispose();
        ImageIO.write(b, "png", new File(h.files, name + ".png"));
    }

    /** A cell record (see ImageCellsTest.record) without offsets: f9 0, fonts 10, font1, font2, colour red. */
    static String cell(int cnt, int x, int y, int extra, int type, int f8, int font1, int font2, int textIndex,
        int[] sizes, String help) {
        return ImageCellsTest.record(cnt, x, y, extra, type, f8, 0, new int[] {10, font1, font2}, textIndex,
            new int[] {255, 0, 0}, new int[0], sizes, help);
    }

    static ImageControl led(int id) throws Exception {
        return ClientHarness.waitFor(() -> win.findLedById(id));
    }

    static ImageControl loaded(int id) throws Exception {
        return ClientHarness.waitFor(() -> {
            ImageControl c = win.findLedById(id);
            return c != null && c.image != null ? c : null;
        });
    }

    static Component comp(int id) {
        return win.getComponentById(id);
    }

    @Test
    public void loadBitmapShowsEachStatusAndSendsClicks() throws Exception {
        h.send("CHILDWND:5201:loadBitmap\t201\tBIG\t2\t-1\t0\t1\t" + cell(0, 40, 5, 0, 4, 0, 10, 10, 1, new int[0], "RED,GREEN")
            + cell(1, 70, 0, 2, 9, 0, 10, 10, -1, new int[] {30, 20}, "nohelp"));
        h.send("CHILDWND:5201:loadBitmap\t202\tRED\t0\t0\t0\t");
        h.send("CHILDWND:5201:loadBitmap\t203\tGREEN\t0\t1\t0\t");
        h.send("CHILDWND:5201:loadBitmap\t204\tBLUE\t0\t2\t0\t");
        h.send("CHILDWND:5201:loadBitmap\t205\tBIG\t0\t-2\t0\t");
        ImageControl picture = loaded(201);
        ClientHarness.waitFor(() -> picture.cells[0].imageIndex != -1);
        BufferedImage shown = ClientHarness.render(comp(201));
        assertEquals(0xffc800, ClientHarness.rgb(shown, 20, 40));          // the image at 0,0
        assertEquals(0x00ff00, ClientHarness.rgb(shown, 45, 10));          // the type-4 cell shows help[textIndex]

        // 0: raised box centred over the caption; 1: sunken box, the image one pixel lower
        ImageControl boxed = loaded(202), sunken = loaded(203);
        assertEquals(0xff0000, ClientHarness.rgb(ClientHarness.render(comp(202)), comp(202).getWidth() / 2, 12));
        assertEquals(0x00ff00, ClientHarness.rgb(ClientHarness.render(comp(203)), comp(203).getWidth() / 2, 12));
        assertEquals(0, boxed.theme);
        assertEquals(1, sunken.mode);

        // >1: a toggle box; each press flips it
        ImageControl toggle = loaded(204);
        assertEquals(1, toggle.theme);
        ClientHarness.left(comp(204), MouseEvent.MOUSE_PRESSED, 30, 10, 1);
        assertEquals(1, toggle.mode);
        ClientHarness.left(comp(204), MouseEvent.MOUSE_PRESSED, 30, 10, 1);
        assertEquals(0, toggle.mode);

        // a box is a button; a picture on a label sends its clicks too
        ClientHarness.onEdt(() -> {
            ((KeyButton) comp(203)).doClick();
            return null;
        });
        h.expect("/COM=CLICK:IDN=203:");
        ClientHarness.left(comp(202), MouseEvent.MOUSE_CLICKED, 4, 6, 1);
        h.expect("/COM=CLICK:IDN=202:XCO=4:YCO=6:LND=-1:WID=-1:HIG=-1:");

        // -2: the message panel
        assertSame(loaded(205), devwin.messageLog);

        // clicks on the picture: LND = the cell hit, WID/HIG its size
        ClientHarness.left(comp(201), MouseEvent.MOUSE_CLICKED, 45, 10, 1);
        h.expect("/COM=CLICK:IDN=201:XCO=45:YCO=10:LND=0:WID=20:HIG=20:");
        ClientHarness.left(comp(201), MouseEvent.MOUSE_CLICKED, 75, 12, 2);
        h.expect("/COM=DCLICK:IDN=201:XCO=75:YCO=12:LND=1:WID=30:HIG=20:");
        ClientHarness.left(comp(201), MouseEvent.MOUSE_CLICKED, 5, 50, 1);
        h.expect("/COM=CLICK:IDN=201:XCO=5:YCO=50:LND=-1:WID=-1:HIG=-1:");
        ClientHarness.mouse(comp(205), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3_DOWN_MASK, 8, 9, 1, false,
            MouseEvent.BUTTON3);
        h.expect("/COM=RCLICK:IDN=205:XCO=8:YCO=9:LND=-1:WID=-1:HIG=-1:");
        ClientHarness.left(comp(205), MouseEvent.MOUSE_DRAGGED, 10, 11, 0);
        h.expect("/COM=CLICK:IDN=205:XCO=10:YCO=11:LND=997:WID=-1:HIG=-1:");
        ClientHarness.left(comp(205), MouseEvent.MOUSE_RELEASED, 30, 31, 1);
        h.expect("/COM=CLICK:IDN=205:XCO=30:YCO=31:LND=998:WID=-1:HIG=-1:");
    }

    @Test
    public void ledCellsChangeStateImageTextAndTooltip() throws Exception {
        h.send("CHILDWND:5201:loadBitmap\t207\tBIG\t1\t-1\t0\t1\t" + cell(0, 0, 0, 0, 1, 0, 10, 10, 0, new int[0], "nohelp"));
        ImageControl leds = loaded(207);
        // showLeds: an image cell, then a 2x1 grid of state images showing the states of cells 1 and 2
        h.send("CHILDWND:5201:showLeds\t207\t0\t3\t1\t" + cell(0, 60, 40, 0, 4, 0, 10, 10, 0, new int[0], "RED,BLUE")
            + cell(1, 10, 10, 0, 10, 0, 2, 1, 2, new int[0], "RED,GREEN,BLUE") + cell(2, 0, 0, 0, 3, 0, 10, 10, 1, new int[0], "nohelp"));
        ClientHarness.waitFor(() -> leds.cellCount == 3 && leds.cells[1].imageIds[2] != -1 && leds.cells[1].imageIds[1] != -1
            && leds.cells[0].imageIndex != -1);
        BufferedImage shown = ClientHarness.render(comp(207));
        assertEquals(0x0000ff, ClientHarness.rgb(shown, 15, 15));   // cell 1 in state 2
        assertEquals(0x00ff00, ClientHarness.rgb(shown, 35, 15));   // cell 2 in state 1
        assertEquals(0xff0000, ClientHarness.rgb(shown, 65, 45));   // cell 0 shows RED

        // showTheLed: new state of one cell; a type-4 cell loads the state's image
        h.send("CHILDWND:5201:showTheLed\t207\t2\t0\t0\t0\t0\t0\t3\t0\t0\t0\t10\t10\t10\t0\t0\t0\t0\t");
        h.send("CHILDWND:5201:showTheLed\t207\t0\t0\t0\t0\t0\t0\t4\t0\t0\t0\t10\t10\t10\t1\t0\t0\t0\t");
        ClientHarness.waitFor(() -> leds.cells[2].textIndex == 0 && "BLUE".equals(leds.cells[0].text)
            && leds.cells[0].imageIndex != -1 && devwin.images[leds.cells[0].imageIndex] != null
            && "BLUE".equals(devwin.imageNames[leds.cells[0].imageIndex]));
        shown = ClientHarness.render(comp(207));
        assertEquals(0xff0000, ClientHarness.rgb(shown, 35, 15));
        assertEquals(0x0000ff, ClientHarness.rgb(shown, 65, 45));

        // setLedImage: text or image into one cell, found by its index
        h.send("CHILDWND:5201:setLedImage\t207\t2\t$Ready\t");
        h.send("CHILDWND:5201:setLedImage\t207\t0\tGREEN\t");
        ClientHarness.waitFor(() -> "Ready".equals(leds.cells[2].text) && leds.cells[0].visible
            && "GREEN".equals(devwin.imageNames[leds.cells[0].imageIndex]));
        assertEquals(0x00ff00, ClientHarness.rgb(ClientHarness.render(comp(207)), 65, 45));

        // TOOLTIP:LED:<n>: shows on hover over cell n
        h.send("CHILDWND:5201:setText\t207\tTOOLTIP:LED:0:green`light\t");
        h.sync();  // the whole setText, whose last step resets the component tooltip
        ClientHarness.mouse(comp(207), MouseEvent.MOUSE_MOVED, 0, 66, 46, 0, false, MouseEvent.NOBUTTON);
        assertEquals("<html>green<br>light</html>", ClientHarness.onEdt(() -> ((JComponent) comp(207)).getToolTipText()));
    }

    @Test
    public void getSlotPosRepliesAfterTheImageResizesTheControl() throws Exception {
        h.send("CHILDWND:5201:loadBitmap\t206\tWIDE\t0\t-1\t1\t");
        String reply = h.ask("CHILDWND:5201:getSlotPos\t206\t");
        assertNotNull(win.findLedById(206).image);
        java.awt.Rectangle r = comp(206).getBounds();
        assertEquals(156, r.width);
        assertEquals(46, r.height);
        assertEquals(r.x + " " + r.y + " 156 46 ", reply);
    }
}
