import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** Start-up, connection and the commands SocketClient handles itself: the client in this JVM against the stand-in. */
public class StartupTest {

    static ClientHarness h;
    /** Everything the client prints on its console (it reports outside programs and browsers there). */
    static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    /** A window with one placeholder control for an HTML pane, and one for the message-box tests. */
    static final String HTML_WINDOW = ClientHarness.windowLine("OpenWindow", ":PRT=5102:SCR=html:", 10, 150, 300, 150, "HTML",
        ClientHarness.control(3, 201, 5, 5, 290, 140, "", 0));
    static final String BOX_WINDOW = HTML_WINDOW.replace("5102", "5103").replace("i201", "i301");

    @BeforeClass
    public static void start() throws Exception {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                synchronized (console) {
                    console.write(b);
                }
                out.write(b);
            }
        }, true));
        List<String> script = new ArrayList<>(Files.readAllLines(Paths.get("stubs/example/script.txt")));
        script.add(HTML_WINDOW);
        script.add(BOX_WINDOW);
        h = ClientHarness.start(script.toArray(new String[0]));
    }

    static boolean printed(String fragment) {
        synchronized (console) {
            return console.toString().contains(fragment);
        }
    }

    /** Waits for a showing message box whose text contains the fragment. */
    static JDialog box(String fragment) throws Exception {
        return (JDialog) SwingUtilities.getWindowAncestor(ClientHarness.messageBox(fragment));
    }

    /** Closes the box with its OK button, as the user does. */
    static void close(JDialog box) throws Exception {
        ClientHarness.onEdt(() -> {
            ClientHarness.find(box, JButton.class).doClick();
            return null;
        });
        ClientHarness.waitFor(() -> !box.isShowing());
    }

    @Test
    public void exampleWindowOpensAfterHandshake() throws Exception {
        h.seen("MPR=0:0:0:@:MAIN");
        ClientWindow win = h.window(5101);
        assertEquals("Stand-in example", win.getTitle());
        assertTrue(ClientHarness.onEdt(win::isShowing));
        h.seen("LOADGIF:BMP=PICTURE:");
    }

    @Test
    public void aliveIsAnsweredYes() throws Exception {
        assertEquals("Yes", h.ask("alive?\t"));
    }

    @Test
    public void childWndReachesTheWindowWithThatPrtAndDropsZeroOrUnknownIds() throws Exception {
        h.window(5101);
        h.send("CHILDWND:5101:setText\t102\trouted\t");
        assertEquals("routed", h.ask("CHILDWND:5101:getText\t102\t"));
        assertEquals("Er:getText", h.ask("getText\t102\t"));   // no prefix: MainWind, which has no such control
        assertEquals("Er:getText", h.ask("CHILDWND:" + devwin.mainWindow.session.port + ":getText\t102\t"));
        h.skipAll();
        h.send("CHILDWND:77:getText\t102\t");
        h.send("CHILDWND:0:getText\t102\t");
        h.send("alive?\t");
        assertEquals("Yes", h.reply());
    }

    @Test
    public void multiCommandRunsThePiecesAfterTheFirstWithoutTheirReplies() throws Exception {
        h.window(5101);
        h.skipAll();
        h.send("CHILDWND:5101:multiCommand\t\bsetText\t102\tpiece one\t\balive?\t\bsetText\t106\tpiece two\t");
        h.send("CHILDWND:5101:getText\t102\t106\t");
        assertEquals("piece one\tpiece two", h.reply());
    }

    @Test
    public void errorAndMessageBoxesLeaveTheReaderFreeAndAtMostTwoShow() throws Exception {
        h.window(5101);
        ClientHarness.waitFor(() -> ErrorDialog.openCount == 0);
        h.send("CHILDWND:5101:error\tFirst box\t");
        h.send("CHILDWND:5101:message\tNote\tSecond box\t");
        h.send("CHILDWND:5101:message\tNote\tThird box\t");
        assertEquals("Yes", h.ask("alive?\t"));
        JDialog error = box("First box");
        JDialog message = box("Second box");
        assertEquals("Error!", error.getTitle());
        assertEquals("Note", message.getTitle());
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t instanceof ErrorDialog && ((ErrorDialog) t).message.contains("Third box"));
        close(error);
        close(message);
    }

    @Test
    public void closeAskedWhileABoxIsOpenIsCarriedOutWhenTheBoxCloses() throws Exception {
        ClientWindow win = h.window(5103);
        ClientHarness.waitFor(() -> ErrorDialog.openCount == 0);
        h.send("CHILDWND:5103:message\tWait\tClose follows\t");
        JDialog box = box("Close follows");
        h.send("CHILDWND:5103:shutDownWindow\t");
        assertEquals("Yes", h.ask("alive?\t"));
        assertTrue(ClientHarness.onEdt(win::isShowing));
        close(box);
        ClientHarness.waitFor(() -> !win.isDisplayable());
    }

    @Test
    public void bringToTopKeepsTheWindowOnTopOnlyWithAlways() throws Exception {
        ClientWindow win = h.window(5101);
        h.send("CHILDWND:5101:bringToTop\t");
        assertEquals("Yes", h.ask("alive?\t"));
        assertFalse(ClientHarness.onEdt(win::isAlwaysOnTop));
        h.send("CHILDWND:5101:bringToTop\tALWAYS\t");
        ClientHarness.waitFor(win::isAlwaysOnTop);
    }

    @Test
    public void executeDosProgRunsALocalProgram() throws Exception {
        File ran = new File(h.rootDir, "ran");
        h.send("executeDOSprog\ttouch " + ran + "\t\t");
        ClientHarness.waitFor(ran::exists);
    }

    @Test
    public void executeDosProgHandsSshWithItsArgumentToSshLauncher() throws Exception {
        Assume.assumeTrue(new File("/usr/bin/ssh").canExecute());
        File log = new File(h.rootDir, "ssh.log");
        // the argument is the host; ssh logs the refused connection to it
        h.send("executeDOSprog\tssh -E " + log + " -o BatchMode=yes -p 1\tlocalhost\t");
        ClientHarness.waitFor(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("localhost port 1"));
    }

    static BrowserWindow browserWindow(String title) {
        return ClientHarness.showingWindow(BrowserWindow.class, w -> w.getTitle().equals(title));
    }

    @Test
    public void showHelpOpensTheServersPageInBrowserWindow() throws Exception {
        h.skipAll();
        h.send("showHelp\thelp.html\t");
        BrowserWindow help = ClientHarness.waitFor(() -> browserWindow("http://localhost:" + h.port + "/@help.html"));
        h.expect("GET help.html -> help.html");
        JEditorPane page = ClientHarness.find(help.getContentPane(), JEditorPane.class);
        ClientHarness.waitFor(() -> page.getDocument().getText(0, page.getDocument().getLength()).contains("Stand-in help page"));
        JButton close = (JButton) ((Container) help.getContentPane().getComponent(1)).getComponent(0);
        assertEquals("Close", close.getText());
        ClientHarness.onEdt(() -> {
            close.doClick();
            return null;
        });
        ClientHarness.waitFor(() -> !help.isDisplayable());
    }

    @Test
    public void showHelpHandsAnMp4ToVideoPlayer() throws Exception {
        String url = "http://localhost:" + h.port + "/@clip.mp4";
        h.send("showHelp\tclip.mp4\t");
        ClientHarness.waitFor(() -> printed(url));   // handed to the desktop or a browser, which report it
        assertEquals("Yes", h.ask("alive?\t"));
        assertEquals(null, ClientHarness.onEdt(() -> browserWindow(url)));
    }

    @Test
    public void downloadFileSavesTheFileInRootDirAndSaysWhere() throws Exception {
        ClientHarness.waitFor(() -> ErrorDialog.openCount == 0);
        new File(h.files, "docs").mkdir();
        Files.write(Paths.get(h.files.getPath(), "docs", "data.txt"), "downloaded data".getBytes());
        h.send("downloadFile\tdocs/data.txt\t");
        JDialog box = box("File saved as " + h.rootDir + "/data.txt");
        assertEquals("downloaded data", new String(Files.readAllBytes(new File(h.rootDir, "data.txt").toPath())));
        close(box);
    }

    /** FileUtil's and StringUtils' logic: a filter's trailing star matches an empty rest; an escape decodes once. */
    @Test
    public void wildcardStarsMatchAnEmptyRestAndUrlDecodingDecodesAnEscapeOnce() {
        assertTrue(StringUtils.matchesWildcard("/tmp/a.txt", "/tmp/a.txt*"));
        assertTrue(StringUtils.matchesWildcard("", "*"));
        assertEquals("100%25 off", StringUtils.urlDecode("100%2525%20off"));
    }

    @Test
    public void getOptionRepliesTheFontSizeSetting() throws Exception {
        assertEquals("0", h.ask("getOption\tSYSFONTSIZE\t"));
        assertEquals("unknown option", h.ask("getOption\tCOLORS\t"));
    }

    @Test
    public void htmlPaneShowsTheServersPageAndSendsAtLinksAsDclick() throws Exception {
        ClientWindow win = h.window(5102);
        h.skipAll();
        h.send("CHILDWND:5102:htmlCreate\t201\t0\t");
        h.send("CHILDWND:5102:htmlShow\t201\t@help.html\t");
        h.expect("GET help.html -> help.html");
        HtmlPane pane = ClientHarness.waitFor(() -> win.findPageById(201));
        ClientHarness.waitFor(() -> pane.getDocument().getText(0, pane.getDocument().getLength()).contains("Stand-in help page"));

        // the page loads in pieces: its text can show before its link is read
        HTMLDocument doc = ClientHarness.waitFor(() -> ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A).isValid()
            ? (HTMLDocument) pane.getDocument() : null);
        URL link = new URL(doc.getBase(), (String) doc.getIterator(HTML.Tag.A).getAttributes().getAttribute(HTML.Attribute.HREF));
        click(pane, link);
        h.expect("/COM=DCLICK:IDN=201:DSC=http@semicolon@//localhost@semicolon@" + h.port + "/@help.html:PRT=5102:");

        URL outside = new URL("http://localhost:" + h.port + "/outside.html");
        click(pane, outside);
        ClientHarness.waitFor(() -> printed(outside.toString()));   // openDocument: the browser launcher reports it

        h.send("CHILDWND:5102:htmlShow\t201\t@report.php\t");   // a .php page is asked for at the pane's size
        ClientHarness.waitFor(() -> pane.pageUrl.toString().matches(".*/@report\\.php\\?width=\\d+&height=\\d+"));
    }

    static void click(HtmlPane pane, URL url) throws Exception {
        ClientHarness.onEdt(() -> {
            pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, url));
            return null;
        });
    }
}
