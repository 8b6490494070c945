import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;

/** Shared steps of the 2D graph tests: a window holding one graph, graph operations, dialogs. */
class Graph2dSupport {

    static final String T = "\t";

    /** Opens window prt with one control (id) that graphSet turns into a graph, and waits for the graph. */
    static GraphCanvas3 openGraph(ClientHarness h, int prt, int id) throws Exception {
        h.send("OpenWindow\t:PRT=" + prt + ":SCR=graph:\tmDEV1\tn1\tx10\ty10\tw400\th300\ttGraph " + prt
            + "\ts0\tg0\tb0\tf\tf0\tf0\tf0\tcg\tc4\ti" + id + "\tx5\ty5\tw390\th290\tt\tb0\t");
        h.window(prt);
        h.send(cmd(prt, "graphSet", id, "-1", "-1", "0", "1", "-1", "", "0", "0", "0"));
        return ClientHarness.waitFor(() -> ClientWindow.findWindowById(prt).findSlotGroupById(id));
    }

    /** A server line for window prt: name, the graph id, then each field, every field ending with a tab. */
    static String cmd(int prt, String name, int id, String... fields) {
        return "CHILDWND:" + prt + ":" + name + T + id + T + (fields.length == 0 ? "" : String.join(T, fields) + T);
    }

    /** graphOperation with a3..a6 (missing ones empty), as the plain form keeps them. */
    static String op(int prt, int id, int op, String... a) {
        String[] f = {String.valueOf(op), "", "", "", ""};
        System.arraycopy(a, 0, f, 1, a.length);
        return cmd(prt, "graphOperation", id, f);
    }

    /** Streams rows of values (one value per variable) with graphVarsData. */
    static void rows(ClientHarness h, int prt, int id, double[]... rows) {
        for (double[] r : rows) {
            String[] f = new String[r.length];
            for (int i = 0; i < r.length; i++)
                f[i] = String.valueOf(r[i]);
            h.send(cmd(prt, "graphVarsData", id, f));
        }
    }

    /** Paints the graph component as Swing does, into an image. */
    static BufferedImage render(GraphCanvas3 g) throws Exception {
        return ClientHarness.onEdt(() -> {
            BufferedImage img = new BufferedImage(g.canvas.getWidth(), g.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D gi = img.createGraphics();
            g.canvas.paint(gi);
            gi.dispose();
            return img;
        });
    }

    /** Counts the pixels of that colour. */
    static int count(BufferedImage img, int rgb) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++)
                if ((img.getRGB(x, y) & 0xffffff) == (rgb & 0xffffff))
                    n++;
        return n;
    }

    /** Waits for a showing window holding a component of that type, and returns the component. */
    static <C extends Component> C find(Class<C> type) throws Exception {
        return ClientHarness.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing()) {
                    C c = search(w, type);
                    if (c != null)
                        return c;
                }
            return null;
        });
    }

    static <C extends Component> C search(Component c, Class<C> type) {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents()) {
                C r = search(k, type);
                if (r != null)
                    return r;
            }
        return null;
    }

    /** Waits for a message box showing that text and closes it with OK. */
    static void closeMessage(String text) throws Exception {
        JOptionPane pane = ClientHarness.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? search(w, JOptionPane.class) : null;
                if (p != null && String.valueOf(p.getMessage()).contains(text))
                    return p;
            }
            return null;
        });
        ClientHarness.onEdt(() -> {
            pane.setValue(JOptionPane.OK_OPTION);
            return null;
        });
    }

    /** Clicks the button with that text in the window that holds the component. */
    static void click(Component in, String text) throws Exception {
        ClientHarness.onEdt(() -> {
            Window w = in instanceof Window ? (Window) in : javax.swing.SwingUtilities.getWindowAncestor(in);
            for (AbstractButton b : buttons(w, new java.util.ArrayList<>()))
                if (text.equals(b.getText())) {
                    b.doClick();
                    return null;
                }
            throw new AssertionError("no button " + text);
        });
    }

    static java.util.List<AbstractButton> buttons(Component c, java.util.List<AbstractButton> out) {
        if (c instanceof AbstractButton)
            out.add((AbstractButton) c);
        if (c instanceof Container)
            for (Component k : ((Container) c).getComponents())
                buttons(k, out);
        return out;
    }
}
