import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The start-up paths that end or replace the client process (connection lost, failed connect,
 * restart after setOption): the client runs in a child JVM, through main() below, against the
 * stand-in server. Also BrowserWindow's own main, which must not share a JVM with a client.
 */
public class StartupExitTest {

    static final long TIMEOUT = 20000;
    static final String CP = System.getProperty("java.class.path");

    final List<Proc> procs = new ArrayList<>();
    int port;

    /** A child process whose output lines are collected. */
    class Proc {
        final Process process;
        final ClientHarness.Lines lines;

        Proc(File dir, String... cmd) throws IOException {
            process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
            procs.add(this);
            lines = new ClientHarness.Lines(new BufferedReader(new InputStreamReader(process.getInputStream())));
        }

        /** Waits for the next line (after the last one awaited) that matches. */
        String await(Predicate<String> p) throws InterruptedException {
            String line = lines.next(p, TIMEOUT);
            if (line == null)
                throw new AssertionError("timed out; output: " + lines);
            return line;
        }

        /** Writes one line to the process (to the stand-in: a command for the client). */
        void send(String line) {
            PrintStream in = new PrintStream(process.getOutputStream(), true);
            in.println(line);
        }

        int exitValue() throws InterruptedException {
            assertTrue("the process did not end", process.waitFor(TIMEOUT, TimeUnit.MILLISECONDS));
            return process.exitValue();
        }
    }

    Proc standIn() throws Exception {
        port = ClientHarness.freePort();
        Proc server = new Proc(new File("."), "java", "-cp", CP, "StandInServer", String.valueOf(port), "stubs/example/script.txt");
        server.await(l -> l.startsWith("stand-in server listening"));
        return server;
    }

    /** The client, started from its own fresh root directory, as a user starts it. */
    Proc client(File root) throws Exception {
        return new Proc(root, "java", "-cp", CP, "StartupExitTest", "localhost", String.valueOf(port));
    }

    @After
    public void stop() {
        for (Proc p : procs)
            p.process.destroyForcibly();
        // a client restarted by setOption is no child of ours: end it by its pid
        ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("").endsWith(" devwin localhost " + port + " http 1000"))
            .forEach(ProcessHandle::destroyForcibly);
    }

    /**
     * The child JVM's main: the client, with every message box it shows printed ("BOX title:
     * text") and then closed with its button, as the user would.
     */
    public static void main(String[] args) throws Exception {
        Set<Window> seen = new HashSet<>();
        Thread user = new Thread(() -> {
            while (true) {
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows())
                            if (w instanceof JDialog && w.isShowing() && seen.add(w)) {
                                JOptionPane pane = ClientHarness.find((JDialog) w, JOptionPane.class);
                                System.out.println("BOX " + ((JDialog) w).getTitle() + ": " + pane.getMessage());
                                ClientHarness.find(pane, JButton.class).doClick();
                            }
                    });
                    Thread.sleep(100);
                } catch (Exception e) {
                    return;
                }
            }
        });
        user.setDaemon(true);
        user.start();
        devwin.main(args);
    }

    @Test
    public void connectionLostShowsTheBoxThenEndsTheClient() throws Exception {
        Proc server = standIn();
        Proc client = client(Files.createTempDirectory("client").toFile());
        server.await(l -> l.startsWith("/COM=OPENWINDOW"));
        server.process.destroy();
        client.await(l -> l.startsWith("BOX Error!: Connection with the server lost."));
        assertEquals(0, client.exitValue());
    }

    @Test
    public void failedConnectIsReportedAndEndsTheClient() throws Exception {
        port = ClientHarness.freePort();
        Proc client = client(Files.createTempDirectory("client").toFile());
        client.await(l -> l.equals("BOX Error!: Cannot connect to localhost:" + port));
        assertEquals(1, client.exitValue());
    }

    @Test
    public void setOptionSavesTheIniAndRestartsTheClientWithThatFontSize() throws Exception {
        File root = Files.createTempDirectory("client").toFile();
        Proc server = standIn();
        Proc client = client(root);
        server.await(l -> l.startsWith("/COM=OPENWINDOW"));
        server.send("setOption\tCOLORS\t1\t");   // an unknown option is ignored
        server.send("getOption\tSYSFONTSIZE\t");
        server.await(l -> l.equals("0"));
        server.send("CHILDWND:5101:getSlotPos\t101\t");
        int width = Integer.parseInt(server.await(l -> l.matches("(\\d+ ){4}")).split(" ")[2]);

        server.send("setOption\tSYSFONTSIZE\t4\t");
        assertEquals(0, client.exitValue());
        Properties ini = new Properties();
        try (FileInputStream in = new FileInputStream(new File(root, "devwin.ini"))) {
            ini.load(in);
        }
        assertEquals("4", ini.getProperty("SYSFONTSSIZE"));
        server.await(l -> l.equals("MPR=1000:0:0:@:MAIN"));   // the same session, taken up again
        server.await(l -> l.startsWith("/COM=OPENWINDOW"));
        server.send("getOption\tSYSFONTSIZE\t");
        server.await(l -> l.equals("4"));
        server.send("CHILDWND:5101:getSlotPos\t101\t");
        int scaled = Integer.parseInt(server.await(l -> l.matches("(\\d+ ){4}")).split(" ")[2]);
        assertEquals(width * 1.4, scaled, 2);

        server.send("closeApplet\t");
        server.await(l -> l.equals("client closed the connection"));
    }

    @Test
    public void browserWindowMainOpensIndexHtml() throws Exception {
        BrowserWindow.main(new String[0]);
        BrowserWindow window = ClientHarness.waitFor(() -> ClientHarness.showingWindow(BrowserWindow.class, w -> true));
        JEditorPane page = ClientHarness.find(window.getContentPane(), JEditorPane.class);
        assertNotNull(page.getPage());
        ClientHarness.waitFor(() -> page.getDocument().getText(0, page.getDocument().getLength()).contains("Help pages"));
        ClientHarness.onEdt(() -> {
            window.dispose();
            return null;
        });
    }
}
