import java.awt.Button;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import javax.swing.DebugGraphics;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Helpers shared by the GraphWin*Test classes: the graph window's server lines and user input. */
class GraphWinSupport {

    /** Window 5101 with GraphLabels 201 and 203 and KeyButton 202, where graphs are embedded. */
    static final String WINDOW = "OpenWindow\t:PRT=5101:SCR=demo:\tmDEV1\tn3\tx10\ty10\tw400\th300\ttGraphs\ts0\tg0\tb0\tf\tf0\tf0\tf0\tcg"
        + "\tc4\ti201\tx10\ty10\tw180\th150\tt\tb0\tc3\ti202\tx200\ty10\tw180\th150\tt\tb0"
        + "\tc4\ti203\tx10\ty170\tw180\th100\tt\tb0\t";

    static ClientHarness start() throws Exception {
        ClientHarness h = ClientHarness.start(WINDOW);
        h.window(5101);
        return h;
    }

    /** A callFunction line for window 5101; every field ends with a tab. */
    static String call(Object... fields) {
        StringBuilder s = new StringBuilder("CHILDWND:5101:callFunction\t");
        for (Object f : fields)
            s.append(f).append('\t');
        return s.toString();
    }

    /**
     * Opens a graph (range 0..1000, step 500, x 0..60, poll 10 s, device 1) and returns it once the client has
     * done so. The fields: slot, name, descr, unit, min, max, step, format, offset, scale, width, poll, depth,
     * count, index.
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
     * The y range (startY, startX) between two paints, read on the event thread: paints and the pixel
     * conversions switch it for a while to the percent or rate range.
     */
    static double[] range(ResizableGraphFrame g) throws Exception {
        return ClientHarness.onEdt(() -> new double[] {g.startY, g.startX});
    }

    static Component control(ClientHarness h, int id) throws Exception {
        ClientWindow w = h.window(5101);
        return ClientHarness.onEdt(() -> w.getComponentAt(w.findControlIndex(id)));
    }

    /** A press and a release at (x, y) of the component, as the mouse gives them. */
    static void click(Component c, int x, int y) throws Exception {
        press(c, x, y);
        ClientHarness.onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false,
                MouseEvent.BUTTON1));
            return null;
        });
    }

    static void press(Component c, int x, int y) throws Exception {
        ClientHarness.onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, x, y, 1, false,
                MouseEvent.BUTTON1));
            return null;
        });
    }

    /** The close box of a frame or dialog. */
    static void closeBox(Window w) throws Exception {
        ClientHarness.onEdt(() -> {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            return null;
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

    /** Waits for the error box the client shows, closes it and returns its message. */
    static String message() throws Exception {
        JOptionPane pane = ClientHarness.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing())
                    for (Component c : ((JDialog) w).getContentPane().getComponents())
                        if (c instanceof JOptionPane)
                            return (JOptionPane) c;
            return null;
        });
        ClientHarness.onEdt(() -> {
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
        ClientHarness.waitFor(() -> ErrorDialog.openCount == 0);
        return String.valueOf(pane.getMessage());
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
