import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import org.junit.BeforeClass;
import org.junit.Test;

/** A window with every control kind, the user's events, control commands and queries. */
public class WindowControlsTest {

    static final String W = "CHILDWND:5201:";
    static ClientHarness h;
    static ClientWindow win;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start(
            ClientHarness.windowLine("OpenWindow", ":PRT=5201:SCR=test:", 10, 10, 300, 200, "All kinds",
                ClientHarness.control(1, 201, 10, 10, 80, 12, "Check", 0),
                ClientHarness.control(2, 202, 10, 26, 80, 12, "Radio A", 0),
                ClientHarness.control(2, 203, 10, 40, 80, 12, "Radio B", 0),
                ClientHarness.control(3, 204, 10, 170, 50, 14, "&OK", 0),
                ClientHarness.control(4, 205, 100, 10, 90, 12, "Label", 0),
                ClientHarness.control(5, 206, 100, 26, 90, 12, " ", 1),
                ClientHarness.control(5, 207, 100, 42, 90, 40, "multi", 1),
                ClientHarness.control(10, 208, 100, 90, 90, 12, " ", 1),
                ClientHarness.control(6, 209, 200, 10, 90, 50, "", 1),
                ClientHarness.control(9, 210, 200, 64, 90, 50, "", 1),
                ClientHarness.control(7, 211, 10, 60, 80, 60, "", 0),
                ClientHarness.control(8, 212, 200, 120, 90, 10, "", 0),
                ClientHarness.control(12, 213, 5, 135, 290, 30, "Group", 0),
                ClientHarness.control(3, 214, 70, 170, 50, 14, "Again", 0),
                ClientHarness.control(3, 215, 130, 170, 40, 14, "", 0)),
            W + "showMenu\tbar::1\t&File::2::0\tOpen::0::301\tExit::0::302",
            W + "radioButton\t202\t203\t202\t",
            W + "loadBitmap\t215\tPICTURE\t0\t-1\t0\t");
        win = h.window(5201);
        assertEquals("Yes", h.ask("alive?"));
    }

    static Component c(int id) {
        return win.getComponentById(id);
    }

    /** A left click with the given count at (x, y): press, release, click. */
    static void click(Component c, int x, int y, int count) throws Exception {
        for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED})
            ClientHarness.left(c, id, x, y, count);
    }

    @Test
    public void definitionBuildsEveryKindAtScaleAndResizingRescales() throws Exception {
        assertEquals("All kinds", win.getTitle());
        Class<?>[] kinds = {CheckBoxIcon.class, RadioButton.class, RadioButton.class, KeyButton.class, GraphLabel.class,
            LineEdit.class, MultiLineEdit.class, PasswordField.class, ListBox.class, ListBox.class, ComboBox.class,
            ScrollBarControl.class, JPanel.class};
        for (int i = 0; i < kinds.length; i++)
            assertEquals("control " + (201 + i), kinds[i], c(201 + i).getClass());
        assertEquals(ListSelectionModel.SINGLE_SELECTION, ((ListBox) c(209)).list.getSelectionMode());
        assertEquals(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, ((ListBox) c(210)).list.getSelectionMode());
        assertEquals("Group", ((TitledBorder) ((JPanel) c(213)).getBorder()).getTitle());
        assertEquals("OK", ((KeyButton) c(204)).getText());
        assertEquals('O', ((KeyButton) c(204)).getMnemonic());
        assertEquals("multi", ((MultiLineEdit) c(207)).getText());
        // design units: x a quarter of 6 px, y an eighth of 13 px, times the panel's zoom (about 1
        // here; a scroll bar shown for a moment while the menu bar is added can leave it a little above)
        ClientHarness.waitFor(() -> win.zoomLayout.zoomX < 1.1 && win.zoomLayout.zoomY < 1.1
            && zoomed(c(205), 150, 16, 135, 19) && zoomed(c(210), 300, 104, 135, 81));

        ClientHarness.onEdt(() -> {
            win.setSize(win.getWidth() + 400, win.getHeight() + 300);
            return null;
        });
        ClientHarness.waitFor(() -> win.zoomLayout.zoomX > 1.5 && win.zoomLayout.zoomY > 1.5
            && zoomed(c(205), 150, 16, 135, 19) && zoomed(c(210), 300, 104, 135, 81));
    }

    /** Whether c lies at the given pixels of zoom 1 times the window's current zoom. */
    static boolean zoomed(Component c, int x, int y, int width, int height) {
        double zx = win.zoomLayout.zoomX, zy = win.zoomLayout.zoomY;
        return c.getBounds().equals(new Rectangle((int) (x * zx), (int) (y * zy), (int) (width * zx), (int) (height * zy)));
    }

    @Test
    public void userEventsGoBackToTheServer() throws Exception {
        h.send(W + "initCombo\t211\t2\tRed\tGreen\tBlue\t");
        h.send(W + "clearListBox\t210\t");
        h.send(W + "add2List\t210\t-1\t0\talpha\t");
        h.send(W + "add2List\t210\t-1\t0\tbeta\t");
        assertEquals("Yes", h.ask("alive?"));
        KeyButton image = ClientHarness.waitFor(() -> ((KeyButton) c(215)).content != null ? (KeyButton) c(215) : null);

        // Enter on a button presses it
        ClientHarness.onEdt(() -> {
            ClientHarness.stroke(c(204), KeyEvent.VK_ENTER, '\n');
            return null;
        });
        h.expect("/COM=CLICK:IDN=204:PRT=5201:MPR=");
        ClientHarness.onEdt(() -> {
            ((CheckBoxIcon) c(201)).doClick();
            return null;
        });
        h.expect("/COM=CLICK:IDN=201:PRT=5201:");
        ClientHarness.onEdt(() -> {
            ((RadioButton) c(203)).doClick();
            return null;
        });
        h.expect("/COM=CLICK:IDN=203:XCO=202:YCO=203:");
        assertFalse(((RadioButton) c(202)).isSelected());
        ClientHarness.onEdt(() -> {
            ((ComboBox) c(211)).setSelectedIndex(2);
            return null;
        });
        h.expect("/COM=CLICK:IDN=211:LND=2:");

        LineEdit edit = (LineEdit) c(206);
        ClientHarness.onEdt(() -> {
            edit.setText("hello");
            ClientHarness.key(edit, KeyEvent.KEY_PRESSED, KeyEvent.VK_A, 'a');
            ClientHarness.stroke(edit, KeyEvent.VK_ENTER, '\n');
            ClientHarness.key(((MultiLineEdit) c(207)).textArea, KeyEvent.KEY_PRESSED, KeyEvent.VK_B, 'b');
            return null;
        });
        h.expectAll("/COM=CLICK:IDN=206:", "/COM=TBLED:IDN=206:DSC=hello:", "/COM=CLICK:IDN=207:");

        ListSelectorHost list = ((ListBox) c(210)).list;
        ClientHarness.onEdt(() -> {
            Rectangle row = list.getCellBounds(1, 1);
            click(list, row.x + 5, row.y + 2, 1);
            click(list, row.x + 5, row.y + 2, 2);
            return null;
        });
        h.expectAll("/COM=CLICK:IDN=210:LND=1:", "/COM=DCLICK:IDN=210:LND=1:");

        ScrollBarControl bar = (ScrollBarControl) c(212);
        ClientHarness.onEdt(() -> {
            bar.setValue(bar.getValue() + bar.getUnitIncrement());
            return null;
        });
        h.expect("/COM=CLICK:IDN=212:SCR=1:");
        ClientHarness.onEdt(() -> {
            bar.setValue(bar.getValue() - bar.getUnitIncrement());
            return null;
        });
        h.expect("/COM=CLICK:IDN=212:SCR=0:");

        ClientHarness.onEdt(() -> {
            click(image, 12, 9, 1);
            click(image, 12, 9, 2);
            return null;
        });
        h.expectAll("/COM=CLICK:IDN=215:XCO=12:YCO=9:LND=-1:WID=-1:HIG=-1:",
            "/COM=DCLICK:IDN=215:XCO=12:YCO=9:LND=-1:WID=-1:HIG=-1:");

        JMenu file = ClientHarness.waitFor(() -> win.getJMenuBar() == null ? null : win.getJMenuBar().getMenu(0));
        assertEquals("File", file.getText());
        // a standalone start adds "Exit Client" after a separator
        assertEquals("Exit Client", file.getItem(3).getText());
        assertEquals(1234567, ((MenuItemCommand) file.getItem(3)).commandId);
        ClientHarness.onEdt(() -> {
            file.getItem(0).doClick();
            return null;
        });
        h.expect("/COM=MENU:IDN=301:");
    }

    @Test
    public void setTextReachesEveryKindAndGetTextReadsIt() throws Exception {
        String[] ids = {"205", "206", "207", "208", "204", "201", "202"};
        for (String id : ids)
            h.send(W + "setText\t" + id + "\tT" + id + (id.equals("207") ? "`second" : "") + "\t");
        h.send(W + "setText\t213\tFrame\t");
        h.send(W + "setText\t204\tTOOLTIP:press`here\t");
        h.send(W + "setText\t205\tTOOLTIP:plain tip\t");
        assertEquals("T205\tT206\tT207`second\tT208\tT204\tT201\tT202",
            h.ask(W + "getText\t" + String.join("\t", ids) + "\t"));
        assertEquals("T207\nsecond", ((MultiLineEdit) c(207)).textArea.getText());
        assertEquals("Frame", ((TitledBorder) ((JPanel) c(213)).getBorder()).getTitle());
        assertEquals("<html>press<br>here</html>", ((KeyButton) c(204)).getToolTipText());
        assertEquals("plain tip", ((GraphLabel) c(205)).getToolTipText());
        assertEquals("T205", ((GraphLabel) c(205)).getText());
        // an empty text is answered as "...", the server's own empty title (mpLayout)
        h.send(W + "setText\t206\t\t");
        assertEquals("T205\t...", h.ask(W + "getText\t205\t206\t"));
    }

    /** The controls on a group box stay drawn when the box repaints for its new title. */
    @Test
    public void groupBoxTitleLeavesTheControlsOnItDrawn() throws Exception {
        h.send(ClientHarness.windowLine("OpenWindow", ":PRT=5231:", 400, 10, 150, 80, "Boxed",
            ClientHarness.control(12, 216, 5, 5, 130, 60, "Group", 0),
            ClientHarness.control(3, 217, 20, 30, 60, 14, "Inside", 0)));
        ClientWindow boxed = h.window(5231);
        Component button = boxed.getComponentById(217);
        java.awt.Robot robot = new java.awt.Robot();
        Rectangle r = ClientHarness.waitFor(() -> ClientHarness.onEdt(() -> button.isShowing()
            ? new Rectangle(button.getLocationOnScreen(), button.getSize()) : null));
        // the box alone is one colour: the button is drawn once its area has more
        int[] before = ClientHarness.waitFor(() -> {
            int[] px = robot.createScreenCapture(r).getRGB(0, 0, r.width, r.height, null, 0, r.width);
            return java.util.Arrays.stream(px).distinct().count() > 1 ? px : null;
        });
        h.send("CHILDWND:5231:setText\t216\tGroup 2\t");
        h.sync();
        robot.waitForIdle();
        assertEquals("Group 2", ((TitledBorder) ((JPanel) boxed.getComponentById(216)).getBorder()).getTitle());
        assertArrayEquals(before, robot.createScreenCapture(r).getRGB(0, 0, r.width, r.height, null, 0, r.width));
    }

    @Test
    public void listCommandsAndQueries() throws Exception {
        h.send(W + "clearListBox\t209\t");
        h.send(W + "add2List\t209\t-1\t0\tone\t");
        h.send(W + "add2List\t209\t-1\t0\ttwo\t");
        h.send(W + "add2List\t209\t-1\t0\tthree\t");
        assertEquals("3 ", h.ask(W + "getNLines\t209\t"));
        h.send(W + "setIndex\t209\t1\t");
        assertEquals("1 ", h.ask(W + "getIndex\t209\t"));
        assertEquals("two", h.ask(W + "getString\t209\t-1\t"));
        // inserting before the selected line keeps that line selected
        h.send(W + "add2List\t209\t0\t1\tzero\t");
        assertEquals("2 ", h.ask(W + "getIndex\t209\t"));
        assertEquals("zero", h.ask(W + "getString\t209\t0\t"));
        h.send(W + "replaceLine\t209\t3\tTHREE\t");
        assertEquals("THREE", h.ask(W + "getString\t209\t3\t"));
        h.send(W + "deleteLine\t209\t0\t");
        assertEquals("3 ", h.ask(W + "getNLines\t209\t"));
        assertEquals("one", h.ask(W + "getString\t209\t0\t"));
        assertEquals("3 ", h.ask(W + "selectLastLine\t209\t"));
        assertEquals("1 ", h.ask(W + "isLineSelected\t209\t2\t"));
        assertEquals("0 ", h.ask(W + "isLineSelected\t209\t0\t"));
        assertEquals("1 ", h.ask(W + "findLBString\t209\tTW\t"));
        assertEquals("two", h.ask(W + "getString\t209\t-1\t"));
        // deleting the selected line selects the one that takes its place
        h.send(W + "deleteLine\t209\t-1\t");
        assertEquals("THREE", h.ask(W + "getString\t209\t-1\t"));

        h.send(W + "clearListBox\t210\t");
        for (String s : new String[] {"a", "b", "c"})
            h.send(W + "add2List\t210\t-1\t0\t" + s + "\t");
        h.send(W + "selectLineMLB\t210\t1\t2\t");
        assertEquals("1 2 ", h.ask(W + "getSelLines\t210\t"));
        h.send(W + "selectLineMLB\t210\t0\t2\t");
        assertEquals("Er:getSelLines", h.ask(W + "getSelLines\t210\t"));
        h.send(W + "clearListBox\t209\t");
        assertEquals("0 ", h.ask(W + "getNLines\t209\t"));
    }

    @Test
    public void comboAndButtonCommandsAndQueries() throws Exception {
        h.send(W + "initCombo\t211\t2\tRed\tGreen\t");
        h.send(W + "initCombo\t211\t1\tBlue\t");
        assertEquals("3 ", h.ask(W + "getNLines\t211\t"));
        h.send(W + "initCombo\t211\t2\tAlpha\tBeta\tBravo\t");
        assertEquals("3 ", h.ask(W + "getNLines\t211\t"));
        h.send(W + "selectComboEx\t211\tB\t0\t");
        assertEquals("1 ", h.ask(W + "getIndex\t211\t"));
        h.send(W + "selectComboEx\t211\tBravo\t1\t");
        assertEquals("Bravo", h.ask(W + "getString\t211\t-1\t"));
        h.send(W + "setIndex\t211\t0\t");
        assertEquals("Alpha", h.ask(W + "getText\t211\t"));
        assertEquals("Beta", h.ask(W + "getString\t211\t1\t"));
        // the server's own selections send no event back
        assertFalse(h.arrives("/COM=CLICK:IDN=211", 600));
        h.send(W + "clearListBox\t211\t");
        assertEquals("0 ", h.ask(W + "getNLines\t211\t"));
        assertEquals("...", h.ask(W + "getText\t211\t"));  // no selection reads as empty

        h.send(W + "checkButton\t201\t1\t");
        assertEquals("1 ", h.ask(W + "isCheckButton\t201\t"));
        h.send(W + "checkButton\t201\t0\t");
        assertEquals("0 ", h.ask(W + "isCheckButton\t201\t"));
        h.send(W + "radioButton\t202\t203\t203\t");
        assertEquals("203 ", h.ask(W + "isRadioButton\t202\t203\t"));
        assertEquals("0 ", h.ask(W + "isCheckButton\t202\t"));
        h.send(W + "checkButton\t202\t1\t");
        assertEquals("1 ", h.ask(W + "isCheckButton\t202\t"));
    }

    @Test
    public void sendCommandShowMultAndColorMult() throws Exception {
        h.skipAll();
        h.send(W + "sendCommand\t201\t0\t");
        h.expect("/COM=CLICK:IDN=201:PRT=5201:");
        h.send(W + "sendCommand\t999\t2\t");
        h.expect("/COM=DCLICK:IDN=999:PRT=5201:");
        h.send(W + "setIndex\t210\t-1\t");
        h.send(W + "sendCommand\t210\t1\t");
        h.expect("/COM=CLICK:IDN=210:LND=-1:");

        h.send(W + "showMult\t0\t0\t0\t214\t201\t");
        h.send(W + "showMult\t2\t0\t0\t205\t");
        h.send(W + "colorMult\t0\t255\t0\t0\t0\t0\t0\t0\t0\t255\t1\t0\t-1\t0\t205\t213\t");
        assertEquals("Yes", h.ask("alive?"));
        assertFalse(c(214).isVisible());
        assertFalse(c(201).isVisible());
        assertFalse(c(205).isEnabled());
        assertEquals(java.awt.Color.red, c(205).getBackground());
        assertEquals(java.awt.Color.blue, c(213).getForeground());
        assertEquals(java.awt.Color.red, win.getSlotByControlId(205).style.backgroundColor);
        assertEquals(devwin.headerFont, c(205).getFont());
        h.send(W + "showMult\t1\t0\t0\t214\t201\t");
        h.send(W + "showMult\t3\t0\t0\t205\t");
        assertEquals("Yes", h.ask("alive?"));
        assertTrue(c(214).isVisible() && c(201).isVisible() && c(205).isEnabled());
    }

    @Test
    public void clicksAreDroppedAtStartAndWhenRepeatedWithin500ms() throws Exception {
        KeyButton again = (KeyButton) c(214);
        h.skipAll();
        ClientHarness.onEdt(() -> {
            win.creationTime = System.currentTimeMillis();
            again.doClick();
            win.creationTime -= 1000;
            again.doClick();
            again.doClick();
            return null;
        });
        h.expect("/COM=CLICK:IDN=214:");
        assertFalse(h.arrives("/COM=CLICK:IDN=214:", 700));
        ClientHarness.onEdt(() -> {
            again.doClick();
            return null;
        });
        h.expect("/COM=CLICK:IDN=214:");
    }

    @Test
    public void eventsReachTheServerInTheOrderSent() throws Exception {
        h.skipAll();
        ClientHarness.onEdt(() -> {
            for (int i = 0; i < 50; i++)
                win.sendCommand("CLICK:IDN=" + (600 + i), 0, false);
            return null;
        });
        for (int i = 0; i < 50; i++)
            assertEquals("/COM=CLICK:IDN=" + (600 + i) + ":PRT=5201:", h.expect("/COM=CLICK:IDN=6").split("MPR")[0]);
    }

    @Test
    public void firstKeystrokeSendsClickAgainOnceTheTextIsRead() throws Exception {
        PasswordField password = (PasswordField) c(208);
        h.send(W + "setText\t208\tsecret\t");
        assertEquals("secret", h.ask(W + "getText\t208\t"));
        Callable<Void> press = () -> {
            ClientHarness.key(password, KeyEvent.KEY_PRESSED, KeyEvent.VK_X, 'x');
            return null;
        };
        ClientHarness.onEdt(() -> {
            press.call();
            press.call();
            return null;
        });
        h.expect("/COM=CLICK:IDN=208:");
        assertFalse(h.arrives("/COM=CLICK:IDN=208:", 600));
        assertEquals("secret", h.ask(W + "getString\t208\t-1\t"));
        ClientHarness.onEdt(() -> {
            press.call();
            return null;
        });
        h.expect("/COM=CLICK:IDN=208:");
    }

    @Test
    public void onlyFieldsEndedByATabAreRead() throws Exception {
        h.send(W + "setText\t205\tfirst\t");
        h.send(W + "setText\t205\tno tab at the end");
        assertEquals("first", h.ask(W + "getText\t205\t"));
        assertEquals("Er:getText", h.ask(W + "getText\t205"));
    }

    @Test
    public void unknownControlsAndEmptySelectionsAnswerErrors() throws Exception {
        h.send(W + "clearListBox\t209\t");
        assertEquals("Er:getString", h.ask(W + "getString\t999\t0\t"));
        assertEquals("Er:getString", h.ask(W + "getString\t209\t-1\t"));
        assertEquals("Er:getIndex", h.ask(W + "getIndex\t209\t"));
        assertEquals("Er", h.ask(W + "getNLines\t999\t"));
        assertEquals("0 ", h.ask(W + "isCheckButton\t999\t"));
        assertEquals("Er:getText", h.ask(W + "getText\t999\t"));
        assertEquals("-1 ", h.ask(W + "findLBString\t209\tx\t"));
        assertEquals("250 ", h.ask(W + "isRadioButton\t250\t260\t"));
        // commands that answer "No" send nothing back
        h.skipAll();
        h.send(W + "setText\t999\tx\t");
        h.send(W + "deleteLine\t209\t0\t");
        h.send("alive?");
        assertEquals("Yes", h.reply());
    }
}
