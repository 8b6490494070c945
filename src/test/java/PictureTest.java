import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

import org.junit.BeforeClass;
import org.junit.Test;

/** The picture control: pictureSet, picElemSet, clicks, scrolling, item tooltips. */
public class PictureTest {

    static ClientHarness h;
    static ClientWindow win;

    @BeforeClass
    public static void start() throws Exception {
        ImagePanelTest.h = h = ClientHarness.start(
            ClientHarness.windowLine("OpenWindow", ":PRT=5301:SCR=t:", 10, 10, 320, 180, "Pictures",
                ClientHarness.control(3, 301, 5, 5, 150, 80, "", 0), ClientHarness.control(4, 302, 160, 5, 100, 80, "", 0),
                ClientHarness.control(3, 303, 5, 90, 100, 80, "", 0)));
        ImagePanelTest.image("RED", 20, 20, Color.red);
        ImagePanelTest.image("BIG", 200, 120, Color.orange);
        ImagePanelTest.win = win = h.window(5301);
    }

    /** picElemSet: op index kind level flags depth offset text row pos code x1 y1 x2 y2 refresh length. */
    static void elem(int id, String op, int index, int kind, int level, int flags, int depth, String text, int row, int pos,
        int code, int x1, int y1, int x2, int y2, int length) {
        h.send("CHILDWND:5301:picElemSet\t" + id + "\t" + op + "\t" + index + "\t" + kind + "\t" + level + "\t" + flags + "\t"
            + depth + "\t0\t" + text + "\t" + row + "\t" + pos + "\t" + code + "\t" + x1 + "\t" + y1 + "\t" + x2 + "\t" + y2
            + "\t1\t" + length + "\t");
    }

    static ScrollCanvas picture(int id) throws Exception {
        return ClientHarness.waitFor(() -> win.findPictureById(id));
    }

    static BufferedImage render(int id) throws Exception {
        return ClientHarness.render(win.getComponentById(id));
    }

    static void mouse(int id, int type, int x, int y, int clicks) throws Exception {
        ClientHarness.left(win.getComponentById(id), type, x, y, clicks);
    }

    static void key(int id, int code) throws Exception {
        ClientHarness.key(win.getComponentById(id), KeyEvent.KEY_PRESSED, code, KeyEvent.CHAR_UNDEFINED);
    }

    @Test
    public void elementsAreDrawnAndClicksSent() throws Exception {
        h.send("CHILDWND:5301:pictureSet\t301\t0\t16777215\t\t0\t");
        elem(301, "ADD", 0, 1, 1, 3, 0, "", 0, 0, 0x0000ff, 10, 10, 100, 10, 0);         // 0: line
        elem(301, "ADD", 0, 2, 0, 0, 0, "RED", 0, 0, 0, 120, 10, 0, 0, 0);              // 1: image
        elem(301, "ADD", 0, 3, 0, 0, 1, "Hello", 0, 0xffff00, 0, 10, 40, 0, 0, 0);      // 2: text
        elem(301, "INSERT", 0, 3, 0, 0, 0, "Push", 0, 0xc0c0c0, 0, 60, 40, 0, 0, 99999); // 0: push button
        elem(301, "ADD", 0, 3, 0, 0, 0, "Gone", 0, 0xff00ff, 0, 90, 60, 0, 0, 0);
        elem(301, "REMOVE", 4, 3, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0);
        elem(301, "MODIFY", 3, 3, 0, 0, 1, "Hello", 0, 0x00ffff, 0, 10, 40, 0, 0, 0);    // 3: text, now cyan
        elem(301, "ADD", 0, 3, 0, 0, 3, "Slant", 0, 0xffff00, 0, 100, 45, 0, 0, 0);     // 4: italic text
        elem(301, "ADD", 0, 3, 0, 0, 0, "Plain", 0, 0xffff00, 0, 100, 62, 0, 0, 0);     // 5: plain text, in the picture's font
        ScrollCanvas pic = picture(301);
        ClientHarness.waitFor(() -> pic.items.size() == 6 && ((ElementInfo) pic.items.elementAt(3)).pos == 0x00ffff
            && ((ElementInfo) pic.items.elementAt(2)).index != -1);
        BufferedImage shown = render(301);
        // The plain text is measured in the font the picture is painted with, not in the italic one before it.
        assertEquals(shown.getGraphics().getFontMetrics().stringWidth("Plain "), ((ElementInfo) pic.items.elementAt(5)).bounds.width);
        assertEquals(0x0000ff, ClientHarness.rgb(shown, 50, 10));    // the line
        assertEquals(0xff0000, ClientHarness.rgb(shown, 125, 15));   // the image
        assertEquals(0x00ffff, ClientHarness.rgb(shown, 11, 41));    // the text's fill
        assertEquals(0xffffff, ClientHarness.rgb(shown, 95, 65));    // the removed text is not drawn

        // press selects the topmost item; the release sends the click on it
        mouse(301, MouseEvent.MOUSE_PRESSED, 125, 15, 1);
        mouse(301, MouseEvent.MOUSE_RELEASED, 125, 15, 1);
        h.expect("/COM=CLICK:IDN=301:XCO=125:YCO=15:LND=2:");
        mouse(301, MouseEvent.MOUSE_PRESSED, 12, 42, 2);
        mouse(301, MouseEvent.MOUSE_RELEASED, 12, 42, 2);
        h.expect("/COM=DCLICK:IDN=301:XCO=12:YCO=42:LND=3:");
        // a push button is shown pressed until the release
        ElementInfo push = (ElementInfo) pic.items.elementAt(0);
        mouse(301, MouseEvent.MOUSE_PRESSED, 62, 42, 1);
        assertTrue(push.visible);
        mouse(301, MouseEvent.MOUSE_RELEASED, 62, 42, 1);
        h.expect("/COM=CLICK:IDN=301:XCO=62:YCO=42:LND=0:");
        assertFalse(push.visible);
        mouse(301, MouseEvent.MOUSE_PRESSED, 5, 70, 1);
        mouse(301, MouseEvent.MOUSE_RELEASED, 5, 70, 1);
        h.expect("/COM=CLICK:IDN=301:XCO=5:YCO=70:LND=-1:");
    }

    @Test
    public void scrollBarsKeysAndThumbDragScroll() throws Exception {
        h.send("CHILDWND:5301:pictureSet\t303\t0\t16777215\t\t1\t");
        elem(303, "ADD", 0, 3, 0, 0, 0, "Near", 0, 0xffff00, 0, 10, 10, 0, 0, 0);
        elem(303, "ADD", 0, 3, 0, 0, 0, "Far", 0, 0xffff00, 0, 10, 400, 0, 0, 0);
        ScrollCanvas pic = picture(303);
        ClientHarness.waitFor(() -> pic.items.size() == 2);
        render(303);
        assertTrue(pic.hasRightBar);
        ElementInfo near = (ElementInfo) pic.items.elementAt(0);
        int step = (pic.height - 2 * pic.scrollSize) * 5 / 100, page = (pic.height - 2 * pic.scrollSize) * 2 / 10;

        key(303, KeyEvent.VK_DOWN);
        render(303);
        assertEquals(10 - step, near.bounds.y);
        key(303, KeyEvent.VK_PAGE_DOWN);
        render(303);
        assertEquals(10 - step - page, near.bounds.y);
        key(303, KeyEvent.VK_PAGE_UP);
        key(303, KeyEvent.VK_UP);
        assertEquals(pic.scrollSize, pic.vThumbPos);
        // the down arrow square steps, the track below the thumb pages
        int x = pic.width - 3;
        mouse(303, MouseEvent.MOUSE_PRESSED, x, pic.height - 3, 1);
        mouse(303, MouseEvent.MOUSE_RELEASED, x, pic.height - 3, 1);
        assertEquals(pic.scrollSize + step, pic.vThumbPos);
        mouse(303, MouseEvent.MOUSE_RELEASED, x, pic.vThumbPos + pic.scrollSize + 5, 1);
        assertEquals(pic.scrollSize + step + page, pic.vThumbPos);
        // the thumb follows a drag
        mouse(303, MouseEvent.MOUSE_DRAGGED, x, pic.vThumbPos + 10, 0);
        assertEquals(pic.scrollSize + step + page + 10, pic.vThumbPos);
        render(303);
        assertEquals(10 - step - page - 10, near.bounds.y);

        // scrollMode 0: no bars, and keys do nothing
        h.send("CHILDWND:5301:pictureSet\t303\t0\t16777215\t\t0\t");
        ClientHarness.waitFor(() -> pic.scrollMode == 0);
        int before = pic.vThumbPos;
        key(303, KeyEvent.VK_DOWN);
        assertEquals(before, pic.vThumbPos);
    }

    @Test
    public void backgroundImageAndItemTooltips() throws Exception {
        h.send("CHILDWND:5301:pictureSet\t302\t1\t0\tBIG\t0\t");
        elem(302, "ADD", 0, 3, 0, 0, 0, "Tip", 0, 0xffffff, 0, 10, 10, 0, 0, 0);
        ScrollCanvas pic = picture(302);
        ClientHarness.waitFor(() -> pic.imageIndex != -1 && pic.items.size() == 1);
        BufferedImage shown = render(302);
        assertEquals(0xffc800, ClientHarness.rgb(shown, 60, 60));
        h.send("CHILDWND:5301:setText\t302\tTOOLTIP:LED:0:item`tip\t");
        h.sync();  // the whole setText, whose last step resets the component tooltip
        mouse(302, MouseEvent.MOUSE_MOVED, 12, 12, 0);
        assertEquals("<html>item<br>tip</html>", ClientHarness.onEdt(() -> ((JComponent) win.getComponentById(302)).getToolTipText()));
    }
}
