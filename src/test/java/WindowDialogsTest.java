import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** Confirm, yesNo and colour boxes reply the user's answer; the load-local button. */
public class WindowDialogsTest {

    static final String W = "CHILDWND:5401:";
    static ClientHarness h;
    static ClientWindow win;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(ClientHarness.windowLine("OpenWindow", ":PRT=5401:SCR=test:", 10, 10, 200, 100, "Dialogs",
            ClientHarness.control(3, 411, 10, 70, 50, 14, "Load", 0),
            ClientHarness.control(4, 412, 10, 10, 100, 12, "Label", 0)));
        win = h.window(5401);
    }

    /** The showing dialog whose title starts with the prefix, or null. */
    static JDialog dialog(String prefix) {
        return ClientHarness.showingWindow(JDialog.class, d -> d.getTitle() != null && d.getTitle().startsWith(prefix));
    }

    /** Sends the command, presses the button in the box it opens and returns the reply. */
    static String answer(String command, String title, String button) throws Exception {
        h.skipAll();
        h.send(W + command);
        JDialog box = ClientHarness.waitFor(() -> dialog(title));
        ClientHarness.clickButton(box, button);
        return h.reply();
    }

    @Test
    public void confirmAndYesNoReplyTheAnswer() throws Exception {
        assertEquals("1", answer("confirm\tDelete it?\t", "Confirm", "OK"));
        assertEquals("0", answer("confirmM\tDelete all?\t", "Confirm", "Cancel"));
        assertEquals("1", answer("yesNo\tGo on?\t", "Answer", "Yes"));
        assertEquals("0", answer("yesNoM\tGo on?\t", "Answer", "No"));
        // the main window's box, with no session mode set, is not shown and sends no reply
        h.skipAll();
        h.send("confirm\tMain?\t");
        h.send("alive?");
        assertEquals("Yes", h.reply());
    }

    @Test
    public void colorDialogRepliesTheChosenColourOrZero() throws Exception {
        Color pick = new Color(0x12, 0x34, 0x56);
        h.skipAll();
        h.send(W + "showColorDialog\t255\tPick a colour\t");
        JDialog box = ClientHarness.waitFor(() -> dialog("Pick a colour"));
        ClientHarness.onEdt(() -> {
            JColorChooser chooser = ClientHarness.find(box, JColorChooser.class);
            assertEquals(new Color(255), chooser.getColor());
            chooser.setColor(pick);
            ClientHarness.clickButton(box, "OK");
            return null;
        });
        assertEquals("1\t" + pick.getRGB() + "\t", h.reply());
        assertEquals("0", answer("showColorDialog\t0\tPick again\t", "Pick again", "Cancel"));
    }

    @Test
    public void loadLocalButtonSendsTheChosenFile() throws Exception {
        File file = new File(h.files, "local.txt");
        Files.write(file.toPath(), "line one\r\nline two\n".getBytes());
        h.send(W + "setLoadLocalButton\t411\t");
        assertEquals("Yes", h.ask("alive?"));
        KeyButton load = (KeyButton) win.getComponentById(411);
        JFileChooser chooser = choose(load);
        ClientHarness.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        h.expect("/COM=TBLED:IDN=411:DSC=line one`line two`:PRT=5401:");
        // the chooser opens at the file chosen last; cancelling sends nothing
        JFileChooser again = choose(load);
        assertEquals(file, again.getSelectedFile());
        ClientHarness.onEdt(() -> {
            again.cancelSelection();
            return null;
        });
        assertFalse(h.arrives("/COM=", 700));
    }

    static JFileChooser choose(KeyButton load) throws Exception {
        ClientHarness.onEdt(() -> {
            load.doClick();
            return null;
        });
        return ClientHarness.showing(JFileChooser.class);
    }
}
