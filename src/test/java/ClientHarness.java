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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the stand-in server (stubs/StandInServer) as its own process on a free
 * loopback port, and the client (devwin.main) in this JVM against it, as the README starts them.
 * Lines written with send() reach the client as the server's commands; every line the client
 * sends is collected and can be awaited. Surefire gives each test class its own JVM, so each class
 * starts one harness (the client's state is static).
 */
class ClientHarness {

    static final long TIMEOUT = 10000;

    final Process server;
    final PrintStream toServer;
    final List<String> received = new ArrayList<>();
    /** The stand-in's files folder: a copy of stubs/example that a test may add files to. */
    final File files;
    /** The client's rootDir (downloads, ini file). */
    final File rootDir;
    final int port;
    int cursor;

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
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"), "StandInServer",
            String.valueOf(port), scriptFile.toString(), files.getPath()).redirectErrorStream(true).start();
        toServer = new PrintStream(server.getOutputStream(), true, Charset.defaultCharset().name());
        BufferedReader fromServer = new BufferedReader(new InputStreamReader(server.getInputStream(), Charset.defaultCharset()));
        if (!fromServer.readLine().startsWith("stand-in server listening"))
            throw new IOException("stand-in server did not start");
        Thread reader = new Thread(() -> {
            try {
                String line;
                while ((line = fromServer.readLine()) != null)
                    synchronized (received) {
                        received.add(line);
                        received.notifyAll();
                    }
            } catch (IOException e) {
                // the server ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        System.setProperty("user.dir", rootDir.getPath());
        devwin.main(new String[] {"localhost", String.valueOf(port)});
        expect("/COM=OPENWINDOW");
    }

    /** Sends one command line to the client, as the server would. */
    void send(String line) {
        toServer.println(line);
    }

    /** Waits for the next line from the client (after the last one awaited) that starts with prefix. */
    String expect(String prefix) throws InterruptedException {
        return await(l -> l.startsWith(prefix), "a line starting with " + prefix);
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
        long end = System.currentTimeMillis() + TIMEOUT;
        synchronized (received) {
            while (true) {
                while (cursor < received.size()) {
                    String line = received.get(cursor++);
                    if (p.test(line))
                        return line;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    throw new AssertionError("timed out waiting for " + what + "; received " + received);
                received.wait(left);
            }
        }
    }

    /** Waits until any line received since the start contains the fragment (the cursor stays). */
    void seen(String fragment) throws Exception {
        waitFor(() -> {
            synchronized (received) {
                return received.stream().anyMatch(l -> l.contains(fragment));
            }
        });
    }

    /** Forgets the lines received so far, so that the next expect() sees only new ones. */
    void skipAll() {
        synchronized (received) {
            cursor = received.size();
        }
    }

    /** True when a line starting with prefix arrives within ms (the lines read are consumed). */
    boolean arrives(String prefix, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        synchronized (received) {
            while (true) {
                while (cursor < received.size())
                    if (received.get(cursor++).startsWith(prefix))
                        return true;
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    return false;
                received.wait(left);
            }
        }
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

    /** Runs the call on the event thread (after the events queued so far) and returns its result. */
    static <T> T onEdt(Callable<T> call) throws Exception {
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
}
