import java.awt.Button;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.DebugGraphics;

/** Helpers shared by the GraphWin*Test classes: the graph window's server lines and user input. */
class GraphWinSupport {

    /** Window 5101 with GraphLabels 201 and 203 and KeyButton 202, where graphs are embedded. */
    static final String WINDOW = ClientHarness.windowLine("OpenWindow", ":PRT=5101:SCR=demo:", 10, 10, 400, 300, "Graphs",
        ClientHarness.control(4, 201, 10, 10, 180, 150, "", 0), ClientHarness.control(3, 202, 200, 10, 180, 150, "", 0),
        ClientHarness.control(4, 203, 10, 170, 180, 100, "", 0));

    static ClientHarness start() throws Exception {
        ClientHarness h = ClientHarness.start(WINDOW);
        h.window(5101);
        return h;
    }

    /** A callFunction line for window 5101; every field ends with a tab. */
    static String call(Object... fields) {
        return ClientHarness.command(5101, "callFunction", fields);
    }

    /**
     * Opens a graph (range 0..1000, step 500, x 0..60, poll 10 s, device 1) and returns it once the client has
     * done so. The fields: slot, name, descr, unit, min, max, critical, format, xMax, xMin, value mode, poll,
     * host control, legend control, index.
     */
    @SuppressWarnings("unchecked")
    static <T extends ResizableGraphFrame> T graph(ClientHarness h, String kind, int slot, String format, int width,
                                                   int depth) throws Exception {
        h.send(call(kind + "Open", slot, kind + slot, kind + " " + slot, "KB", 0, 1000, 500, format, 0, 60, width, 10,
            depth, 0, 1));
        GroupController c = group(h);
        return (T) (kind.equals("spdm") ? c.spdmWindows[slot] : kind.equals("line") ? c.lineWindows[slot]
            : kind.equals("bars") ? c.barWindows[slot] : c.pieWindows[slot]);
    }

    static long time = 100000;

    /** One <kind>Update with these values from slot 0 up, 10 s after the last one; returns once it is done. */
    static void feed(ClientHarness h, String kind, double... values) throws Exception {
        time += 1000;
        h.send(update(kind, values, time));
        group(h);
    }

    /** One <kind>Update with value v for the slot (and 0 for the slots below it). */
    static void feedSlot(ClientHarness h, String kind, int slot, double v) throws Exception {
        double[] values = new double[slot + 1];
        values[slot] = v;
        feed(h, kind, values);
    }

    /** <kind>Update: n values then n times in hundredths of a second. */
    static String update(String kind, double[] values, long time) {
        Object[] f = new Object[3 + 2 * values.length];
        f[0] = kind + "Update";
        f[1] = values.length;
        f[2] = 10;
        for (int i = 0; i < values.length; i++) {
            f[3 + i] = values[i];
            f[3 + values.length + i] = time;
        }
        return call(f);
    }

    /** The group, once the client has run every line sent so far (it answers a query only then). */
    static GroupController group(ClientHarness h) throws Exception {
        h.ask("alive?");
        return h.window(5101).groupHandler;
    }

    /**
     * The y range (yMin, yMax) between two paints, read on the event thread: paints and the pixel
     * conversions switch it for a while to the percent or rate range.
     */
    static double[] range(ResizableGraphFrame g) throws Exception {
        return ClientHarness.onEdt(() -> new double[] {g.yMin, g.yMax});
    }

    static Component control(ClientHarness h, int id) throws Exception {
        ClientWindow w = h.window(5101);
        return ClientHarness.onEdt(() -> w.getComponentAt(w.findControlIndex(id)));
    }

    /** A press and a release at (x, y) of the component, as the mouse gives them. */
    static void click(Component c, int x, int y) throws Exception {
        ClientHarness.left(c, MouseEvent.MOUSE_PRESSED, x, y, 1);
        ClientHarness.left(c, MouseEvent.MOUSE_RELEASED, x, y, 1);
    }

    /** A click on a toolbar button of the graph (or of the control that holds it), 2 pixels inside its corner. */
    static void pressButton(Component g, Rectangle button) throws Exception {
        click(g, button.x + 2, button.y + 2);
    }

    /** The graph's own drawing (paintExtra), painted on the event thread into an image a pixel larger than the frame. */
    static BufferedImage paintExtra(ResizableGraphFrame g) throws Exception {
        return ClientHarness.onEdt(() -> {
            BufferedImage img = new BufferedImage(g.getWidth() + 1, g.getHeight() + 1, BufferedImage.TYPE_INT_RGB);
            g.paintExtra(img.createGraphics());
            return img;
        });
    }

    /** Sets the text field with that id of an options dialog. */
    static void type(BaseDialog d, int id, String text) throws Exception {
        ClientHarness.onEdt(() -> {
            ((TextField) d.getComponent(d.indexOfId(id))).setText(text);
            return null;
        });
    }

    /** Presses the dialog's button with that label. */
    static void button(BaseDialog d, String label) throws Exception {
        ClientHarness.onEdt(() -> {
            for (Component c : d.getComponents())
                if (c instanceof Button && ((Button) c).getLabel().equals(label))
                    c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label));
            return null;
        });
    }

    /** Waits for the error box the client shows, closes it and returns its message once the client is past it. */
    static String message() throws Exception {
        String message = ClientHarness.closeMessage("");
        ClientHarness.waitFor(() -> ErrorDialog.openCount == 0);
        return message;
    }

    /** The strings that a drawing call draws. */
    static List<String> texts(Consumer<Graphics> draw) throws Exception {
        List<String> out = new ArrayList<>();
        Graphics g = new DebugGraphics(new BufferedImage(1300, 1100, BufferedImage.TYPE_INT_RGB).createGraphics()) {
            @Override
            public void drawString(String s, int x, int y) {
                out.add(s);
                super.drawString(s, x, y);
            }
        };
        ClientHarness.onEdt(() -> {
            draw.accept(g);
            return null;
        });
        return out;
    }
}
