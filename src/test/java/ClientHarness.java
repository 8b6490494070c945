import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the stand-in server (stubs/StandInServer) as its own process on a free
 * loopback port, and the client (devwin.main) in this JVM against it, as the README starts them.
 * Lines written with send() reach the client as the server's commands; every line the client
 * sends is collected and can be awaited. Surefire gives each test class its own JVM, so each class
 * starts one harness (the client's state is static).
 * <p>
 * Also the steps every test area shares: the server's lines (window definitions, commands), the
 * user's input (mouse, keys, close boxes, buttons), finding components and message boxes, and
 * reading what a component shows.
 */
class ClientHarness {

    static final long TIMEOUT = 10000;

    final Process server;
    final PrintStream toServer;
    /** Every line the server's process writes: the client's lines and the server's own log. */
    final Lines received;
    /** The stand-in's files folder: a copy of stubs/example that a test may add files to. */
    final File files;
    /** The client's rootDir (downloads, ini file). */
    final File rootDir;
    final int port;

    /** Starts the server with the given script lines (sent once the client opens) and the client. */
    static ClientHarness start(String... script) throws Exception {
        return new ClientHarness(script);
    }

    private ClientHarness(String[] script) throws Exception {
        files = Files.createTempDirectory("standin").toFile();
        for (File f : new File("stubs/example").listFiles())
            Files.copy(f.toPath(), new File(files, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        Path scriptFile = new File(files, "test-script.txt").toPath();
        Files.write(scriptFile, List.of(script), Charset.defaultCharset());
        rootDir = Files.createTempDirectory("client").toFile();
        port = freePort();
        server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "StandInServer",
            String.valueOf(port), scriptFile.toString(), files.getPath()).redirectErrorStream(true).start();
        toServer = new PrintStream(server.getOutputStream(), true, Charset.defaultCharset().name());
        BufferedReader fromServer = new BufferedReader(new InputStreamReader(server.getInputStream(), Charset.defaultCharset()));
        if (!fromServer.readLine().startsWith("stand-in server listening"))
            throw new IOException("stand-in server did not start");
        received = new Lines(fromServer);
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        System.setProperty("user.dir", rootDir.getPath());
        devwin.main(new String[] {"localhost", String.valueOf(port)});
        expect("/COM=OPENWINDOW");
    }

    /** A port that is free on this machine now. */
    static int freePort() throws IOException {
        try (ServerSocket probe = new ServerSocket(0)) {
            return probe.getLocalPort();
        }
    }

    /** The lines a stream gives, read by a thread of their own until it ends, and a cursor for awaiting them in order. */
    static class Lines {
        final List<String> all = new ArrayList<>();
        int cursor;

        Lines(BufferedReader in) {
            Thread reader = new Thread(() -> {
                try (BufferedReader r = in) {
                    for (String line; (line = r.readLine()) != null; )
                        synchronized (all) {
                            all.add(line);
                            all.notifyAll();
                        }
                } catch (IOException e) {
                    // the stream ended
                }
            });
            reader.setDaemon(true);
            reader.start();
        }

        /** The next line after the cursor that matches, or null when none comes within ms (the lines read are passed). */
        String next(Predicate<String> p, long ms) throws InterruptedException {
            long end = System.currentTimeMillis() + ms;
            synchronized (all) {
                while (true) {
                    while (cursor < all.size()) {
                        String line = all.get(cursor++);
                        if (p.test(line))
                            return line;
                    }
                    long left = end - System.currentTimeMillis();
                    if (left <= 0)
                        return null;
                    all.wait(left);
                }
            }
        }

        /** How many of the lines read so far match (the cursor stays). */
        long count(Predicate<String> p) {
            synchronized (all) {
                return all.stream().filter(p).count();
            }
        }

        /** Moves the cursor past the lines read so far. */
        void skipAll() {
            synchronized (all) {
                cursor = all.size();
            }
        }

        @Override
        public String toString() {
            synchronized (all) {
                return all.toString();
            }
        }
    }

    /** Sends one command line to the client, as the server would. */
    void send(String line) {
        toServer.println(line);
    }

    /** Waits for the next line from the client (after the last one awaited) that starts with prefix. */
    String expect(String prefix) throws InterruptedException {
        return await(l -> l.startsWith(prefix), "a line starting with " + prefix);
    }

    /** Waits for lines starting with each prefix, in any order. */
    void expectAll(String... prefixes) throws InterruptedException {
        List<String> left = new ArrayList<>(Arrays.asList(prefixes));
        while (!left.isEmpty()) {
            String line = await(l -> left.stream().anyMatch(l::startsWith), "lines starting with " + left);
            left.remove(left.stream().filter(line::startsWith).findFirst().get());
        }
    }

    /** Waits for the next reply: a line from the client that is neither an event nor the server's own log. */
    String reply() throws InterruptedException {
        return await(l -> !l.startsWith("/COM=") && !l.startsWith("GET ") && !l.startsWith("MPR="), "a reply");
    }

    /** Sends a query and returns the client's reply to it. */
    String ask(String line) throws InterruptedException {
        skipAll();
        send(line);
        return reply();
    }

    String await(Predicate<String> p, String what) throws InterruptedException {
        String line = received.next(p, TIMEOUT);
        if (line == null)
            throw new AssertionError("timed out waiting for " + what + "; received " + received);
        return line;
    }

    /** Waits until any line received since the start contains the fragment (the cursor stays). */
    void seen(String fragment) throws Exception {
        waitFor(() -> count(l -> l.contains(fragment)) > 0);
    }

    /** How many lines received since the start match (the cursor stays). */
    long count(Predicate<String> p) {
        return received.count(p);
    }

    /** Forgets the lines received so far, so that the next expect() sees only new ones. */
    void skipAll() {
        received.skipAll();
    }

    /** True when a line starting with prefix arrives within ms (the lines read are consumed). */
    boolean arrives(String prefix, long ms) throws InterruptedException {
        return received.next(l -> l.startsWith(prefix), ms) != null;
    }

    /** Waits until the client has run every line sent so far (it answers "alive?" in turn); no line is consumed. */
    void sync() throws Exception {
        long yes = count("Yes"::equals);
        send("alive?");
        waitFor(() -> count("Yes"::equals) > yes);
    }

    /**
     * Waits until the window with that PRT id is open and past the client's 500 ms start-up filter,
     * in which user events are dropped.
     */
    ClientWindow window(int id) throws Exception {
        ClientWindow win = waitFor(() -> ClientWindow.findWindowById(id));
        long age = System.currentTimeMillis() - win.creationTime;
        if (age < 700)
            Thread.sleep(700 - age);
        onEdt(() -> null);
        return win;
    }

    /** Polls until the value is non-null (or true), then returns it. */
    static <T> T waitFor(Callable<T> value) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (true) {
            T v = onEdt(value);
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for a condition");
            Thread.sleep(50);
        }
    }

    /**
     * Runs the call on the event thread (after the events queued so far) and returns its result;
     * called on the event thread, it runs the call at once.
     */
    static <T> T onEdt(Callable<T> call) throws Exception {
        if (SwingUtilities.isEventDispatchThread())
            return call.call();
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = call.call();
            } catch (Exception e) {
                error[0] = e;
            }
        });
        if (error[0] != null)
            throw error[0];
        @SuppressWarnings("unchecked")
        T t = (T) result[0];
        return t;
    }

    // ---- the server's lines ----

    /**
     * A window definition line as the server sends it, every field ending with a TAB: the header (OpenWindow,
     * OpenWindowNF, OpenWindowPANEL107 ...), the address (":PRT=5201:" or ":PRT=5201:SCR=test:"), position and
     * size in design units, the title, then the controls (see control()).
     */
    static String windowLine(String header, String address, int x, int y, int w, int h, String title, String... controls) {
        return header + "\t" + address + "\tmDEV1\tn" + controls.length + "\tx" + x + "\ty" + y + "\tw" + w + "\th" + h
            + "\tt" + title + "\ts0\tg0\tb0\tf\tf0\tf0\tf0\tcg\t" + String.join("", controls);
    }

    /** One control of a window definition: kind, id, x, y, w, h (design units), text, border flag. */
    static String control(int kind, int id, int x, int y, int w, int h, String text, int border) {
        return "c" + kind + "\ti" + id + "\tx" + x + "\ty" + y + "\tw" + w + "\th" + h + "\tt" + text + "\tb" + border + "\t";
    }

    /** A command for window prt: its name, then each field; every field ends with a TAB. */
    static String command(int prt, String name, Object... fields) {
        StringBuilder s = new StringBuilder("CHILDWND:" + prt + ":" + name + "\t");
        for (Object f : fields)
            s.append(f).append('\t');
        return s.toString();
    }

    // ---- the user's input (each on the event thread; called there, at once) ----

    /** Dispatches a mouse event to the component, with these modifiers, click count, popup flag and button. */
    static void mouse(Component c, int id, int modifiers, int x, int y, int count, boolean popup, int button) throws Exception {
        onEdt(() -> {
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, count, popup, button));
            return null;
        });
    }

    /** A mouse event of the left button without modifiers, with that click count. */
    static void left(Component c, int id, int x, int y, int count) throws Exception {
        mouse(c, id, 0, x, y, count, false, MouseEvent.BUTTON1);
    }

    /** Dispatches a key event without modifiers to the component, as the keyboard gives it. */
    static void key(Component c, int id, int code, char ch) throws Exception {
        onEdt(() -> {
            c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), 0, code, ch));
            return null;
        });
    }

    /** Presses and releases a key on the component, in one go. */
    static void stroke(Component c, int code, char ch) throws Exception {
        onEdt(() -> {
            key(c, KeyEvent.KEY_PRESSED, code, ch);
            key(c, KeyEvent.KEY_RELEASED, code, ch);
            return null;
        });
    }

    /** The close box of a frame or dialog. */
    static void closeBox(Window w) throws Exception {
        onEdt(() -> {
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
            return null;
        });
    }

    /** Clicks the button with that text in the window that holds the component (or is it). */
    static void clickButton(Component in, String text) throws Exception {
        onEdt(() -> {
            AbstractButton b = button(in instanceof Window ? (Window) in : SwingUtilities.getWindowAncestor(in), text);
            if (b == null)
                throw new AssertionError("no button " + text);
            b.doClick();
            return null;
        });
    }

    // ---- finding components, windows and message boxes ----

    /** The first component of that type inside the container (depth first), or null. */
    static <T> T find(Container in, Class<T> type) {
        return find(in, type, t -> true);
    }

    /** The first component of that type inside the container (depth first) that passes the test, or null. */
    static <T> T find(Container in, Class<T> type, Predicate<? super T> which) {
        for (Component c : in.getComponents()) {
            if (type.isInstance(c) && which.test(type.cast(c)))
                return type.cast(c);
            if (c instanceof Container) {
                T t = find((Container) c, type, which);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    /** The button with that text inside the container, or null. */
    static AbstractButton button(Container in, String text) {
        return find(in, AbstractButton.class, b -> text.equals(b.getText()));
    }

    /** Waits for a showing window that holds a component of that type, and returns the component. */
    static <T> T showing(Class<T> type) throws Exception {
        return showing(type, t -> true);
    }

    /** Waits for a showing window that holds a component of that type that passes the test, and returns the component. */
    static <T> T showing(Class<T> type, Predicate<? super T> which) throws Exception {
        return waitFor(() -> {
            for (Window w : Window.getWindows()) {
                T t = w.isShowing() ? find(w, type, which) : null;
                if (t != null)
                    return t;
            }
            return null;
        });
    }

    /** The first showing window of that type that passes the test, or null. */
    static <W extends Window> W showingWindow(Class<W> type, Predicate<? super W> which) {
        for (Window w : Window.getWindows())
            if (type.isInstance(w) && w.isShowing() && which.test(type.cast(w)))
                return type.cast(w);
        return null;
    }

    /** Waits for a showing message box whose message contains the fragment ("" for any), and returns its pane. */
    static JOptionPane messageBox(String fragment) throws Exception {
        return showing(JOptionPane.class, p -> String.valueOf(p.getMessage()).contains(fragment));
    }

    /** Waits for a message box showing the fragment ("" for any), presses its OK button and returns its message. */
    static String closeMessage(String fragment) throws Exception {
        JOptionPane box = messageBox(fragment);
        return onEdt(() -> {
            String message = String.valueOf(box.getMessage());
            find(box, JButton.class).doClick();
            return message;
        });
    }

    // ---- what a component shows ----

    /** Paints the component as Swing does, into an image of its size. */
    static BufferedImage render(Component c) throws Exception {
        return onEdt(() -> {
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics g = img.createGraphics();
            c.paint(g);
            g.dispose();
            return img;
        });
    }

    /** The colour of a pixel, without alpha. */
    static int rgb(BufferedImage img, int x, int y) {
        return img.getRGB(x, y) & 0xffffff;
    }
}
