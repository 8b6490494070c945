import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;

/** Window definition lines and user input for the window tests. */
class WindowSupport {

    /** One control of a definition: kind, id, x, y, w, h (design units), text, border flag. */
    static String ctl(int kind, int id, int x, int y, int w, int h, String text, int b) {
        return "c" + kind + "\ti" + id + "\tx" + x + "\ty" + y + "\tw" + w + "\th" + h + "\tt" + text + "\tb" + b + "\t";
    }

    /** An OpenWindow line as the server sends it, every field ending with a TAB. */
    static String window(int prt, String title, int w, int h, String... controls) {
        return "OpenWindow\t:PRT=" + prt + ":SCR=test:\tmDEV1\tn" + controls.length + "\tx10\ty10\tw" + w + "\th" + h
            + "\tt" + title + "\ts0\tg0\tb0\tf\tf0\tf0\tf0\tcg\t" + String.join("", controls);
    }

    /**
     * Waits for lines starting with each prefix, in any order: each event is written by a thread
     * of its own, so events sent together may arrive in any order.
     */
    static void expectAll(ClientHarness h, String... prefixes) throws InterruptedException {
        List<String> left = new ArrayList<>(Arrays.asList(prefixes));
        while (!left.isEmpty()) {
            String line = h.await(l -> left.stream().anyMatch(l::startsWith), "lines starting with " + left);
            left.remove(left.stream().filter(line::startsWith).findFirst().get());
        }
    }

    /** Presses a key on the component, as the keyboard does (call on the event thread). */
    static void key(Component c, int id, int code, char ch) {
        c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, ch));
    }

    /** A mouse click with the given count at (x, y): press, release, click (call on the event thread). */
    static void click(Component c, int x, int y, int count) {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, x, y, count, false, MouseEvent.BUTTON1));
    }

    /** The button with that text inside the container, or null. */
    static AbstractButton button(Container in, String text) {
        for (Component c : in.getComponents()) {
            if ((c instanceof AbstractButton) && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
            if (c instanceof Container) {
                AbstractButton b = button((Container) c, text);
                if (b != null)
                    return b;
            }
        }
        return null;
    }

    /** The showing dialog whose title starts with the prefix, or null. */
    static JDialog dialog(String prefix) {
        for (Window w : Window.getWindows())
            if ((w instanceof JDialog) && w.isShowing() && ((JDialog) w).getTitle().startsWith(prefix))
                return (JDialog) w;
        return null;
    }

    /** The first component of that class inside the container, or null. */
    static <T> T find(Container in, Class<T> type) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c))
                return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type);
                if (t != null)
                    return t;
            }
        }
        return null;
    }
}
