import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartupTest {

    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(new String(java.nio.file.Files.readAllBytes(
            java.nio.file.Paths.get("stubs/example/script.txt"))).split("\n"));
    }

    @Test
    public void exampleWindowOpensAfterHandshake() throws Exception {
        ClientWindow win = h.window(5101);
        assertEquals("Stand-in example", win.getTitle());
        assertTrue(ClientHarness.onEdt(win::isShowing));
        h.seen("LOADGIF:BMP=PICTURE:");
    }

    @Test
    public void aliveIsAnsweredYes() throws Exception {
        assertEquals("Yes", h.ask("alive?"));
    }
}
