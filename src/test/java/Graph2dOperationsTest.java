import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

/** graphOperation: each op with its reply. */
public class Graph2dOperationsTest extends Graph2dSupport {

    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start();
    }

    /** Field i of op 25's reply. */
    static String state(int prt, int id, int i) throws Exception {
        return h.ask(op(prt, id, 25)).split(T)[i];
    }

    @Test
    public void variableOpsAreReportedByOp27AndOp28WritesAVariable() throws Exception {
        Graph2d g = openGraph(h, 5211, 311);
        h.send(ClientHarness.command(5211, "graphVarSet", 311, "0", "x"));
        h.send(ClientHarness.command(5211, "graphVarSet", 311, "1", "y"));
        String[][] ops = {{"6", "1"}, {"10", "1"}, {"11", "speed"}, {"12", "2"}, {"13", "3"}, {"14", "4"}, {"15", "0"},
            {"16", "6"}, {"17", "2"}};
        for (String[] o : ops)
            h.send(op(5211, 311, Integer.parseInt(o[0]), "1", o[1]));
        String r = h.ask(op(5211, 311, 27, "", "1"));
        int c = g.getVariable(1).color;
        // title, shown, yAxis (Y2), line (dashed), line width, shape (diamond), filled, weight, colour, size, sets
        assertEquals("speed\t1\t2\t2\t3\t4\t0\t2\t" + c + "\t6\t1\t" + c + "\t", r);

        // op 28 writes variable 3, past a gap at 2
        h.send(ClientHarness.command(5211, "graphOperationM", 311, "28", "3", "w", "0", "1", "1", "1", "2", "1", "1", "-65536",
            "3", "2", "-16776961", "-65536"));
        assertEquals("w\t0\t1\t1\t1\t2\t1\t1\t-65536\t3\t1\t-16776961\t", h.ask(op(5211, 311, 27, "3", "3")));
        assertNull(g.getVariable(2));
        assertEquals("err: no such var:9", h.ask(op(5211, 311, 27, "9", "9")));
    }

    @Test
    public void axisOpsAndStateRoundTripThroughOps25And26() throws Exception {
        Graph2d g = openGraph(h, 5212, 312);
        h.send(ClientHarness.command(5212, "graphVarSet", 312, "0", "x"));
        h.send(ClientHarness.command(5212, "graphVarSet", 312, "1", "y"));
        h.send(ClientHarness.command(5212, "graphVarSet", 312, "2", "z"));
        rows(h, 5212, 312, new double[] {1, 10, 100}, new double[] {2, 20, 300});
        h.send(op(5212, 312, 6, "1", "1"));
        h.send(op(5212, 312, 6, "2", "1"));
        h.send(op(5212, 312, 10, "2", "1"));
        h.send(ClientHarness.command(5212, "graphSet", 312, "-1", "-1", "0", "1", "-1", "", "0", "0", "0"));
        // op 7: axis variable and its label; -1 gives back the axis name
        h.send(op(5212, 312, 7, "2", "2"));
        assertEquals("z", state(5212, 312, 47));
        h.send(op(5212, 312, 7, "-1", "2"));
        assertEquals("Y2-axis", state(5212, 312, 47));
        h.send(op(5212, 312, 7, "2", "2"));
        // op 4: every axis, then one
        h.send(op(5212, 312, 4, "%.1f"));
        h.send(op(5212, 312, 4, "%d", "2"));
        String[] f = h.ask(op(5212, 312, 25)).split(T);
        assertEquals("%.1f %.1f %d", f[41] + " " + f[42] + " " + f[43]);
        assertEquals("100\t300\t1", h.ask(op(5212, 312, 19, "2", "GET")));
        // op 19: a range, refused ranges, op 18 back to the data; Y1 is widened only by the shown variables on Y1
        assertEquals("5.0\t50.0\t0", h.ask(op(5212, 312, 19, "1", "5,50")));
        assertEquals("err: bad minmaxstr=50,5: min>=max", h.ask(op(5212, 312, 19, "1", "50,5")));
        assertEquals("err: bad minmaxstr=5 , no ','", h.ask(op(5212, 312, 19, "1", "5")));
        assertEquals("err: bad minmaxstr=a,b bad min/max", h.ask(op(5212, 312, 19, "1", "a,b")));
        assertEquals("5.0\t50.0\t0", h.ask(op(5212, 312, 19, "1", "GET")));
        h.send(op(5212, 312, 18, "1", "1"));
        assertEquals("10.0\t20.0\t1", h.ask(op(5212, 312, 19, "1", "GET")));
        // op 41: one fixed range for Y1 and Y2, "None" gives both back to the data
        h.send(op(5212, 312, 41, "0,500"));
        assertEquals("0.0\t500.0\t0", h.ask(op(5212, 312, 19, "1", "GET")));
        assertEquals("0\t500\t0", h.ask(op(5212, 312, 19, "2", "GET")));
        h.send(op(5212, 312, 41, "None"));
        assertEquals("10.0\t20.0\t1", h.ask(op(5212, 312, 19, "1", "GET")));
        // op 8 log, op 36 swaps X and Y1 with what belongs to them
        h.send(op(5212, 312, 8, "0", "1"));
        h.ask(op(5212, 312, 19, "0", "1,4"));
        h.send(op(5212, 312, 36, "1"));
        assertEquals("1.0\t4.0\t0", h.ask(op(5212, 312, 19, "1", "GET")));
        assertEquals("10.0\t20.0\t1", h.ask(op(5212, 312, 19, "0", "GET")));
        assertEquals(1, g.axisVariable[0]);
        assertEquals(0, g.logScale[0]);
        assertEquals(1, g.logScale[1]);
        assertEquals("y", g.axisLabels[0]);
        h.send(op(5212, 312, 36, "1"));
        assertEquals("1.0\t4.0\t0", h.ask(op(5212, 312, 19, "0", "GET")));        // ops 40, 20, 22, 33 as op 25 reports them
        h.send(op(5212, 312, 40, "0", "Seconds"));
        h.send(op(5212, 312, 20, "0"));
        h.send(op(5212, 312, 22, "Title 2"));
        h.send(op(5212, 312, 33, "7", "0"));
        String s = h.ask(op(5212, 312, 25));
        f = s.split(T);
        assertEquals(49, f.length);
        assertTrue(s.endsWith(T));
        assertEquals("Seconds", f[45]);
        assertEquals("0", f[17]);
        assertEquals("Title 2", f[14]);
        assertEquals("0", f[39]);
        assertNull(g.fonts[7]);
        // op 26 restores what op 25 gave
        h.send(op(5212, 312, 22, "changed"));
        h.send(op(5212, 312, 33, "7", "14"));
        h.ask(op(5212, 312, 19, "1", "7,8"));
        h.send(ClientHarness.command(5212, "graphOperationM", 312, "26" + T + s.substring(0, s.length() - 1)));
        assertEquals(s, h.ask(op(5212, 312, 25)));
        assertNull(g.fonts[7]);
    }

    @Test
    public void setOpsSortAndDropTheLoadedData() throws Exception {
        Graph2d g = openGraph(h, 5213, 313);
        Files.write(new File(h.files, "a.mpf1d").toPath(), "title\nA\nvariables 2 x y\nvariablesets A\n3 30 1 10 2 20\n".getBytes());
        Files.write(new File(h.files, "b.mpf1d").toPath(), "title\nB\nvariables 2 x y\nvariablesets B\n1 70 2 80\n".getBytes());
        h.send(op(5213, 313, 4, "%.1f"));
        h.send(op(5213, 313, 37, "1"));
        assertEquals("new\tx\tnew\ty\tA\tA", h.ask(op(5213, 313, 24, "A", "a.mpf1d", "", "1")));
        assertEquals("old\tx\told\ty\tB\tB", h.ask(op(5213, 313, 24, "B", "b.mpf1d", "", "1")));
        h.send(op(5213, 313, 6, "1", "1"));
        h.send(op(5213, 313, 7, "1", "1"));
        // op 42: the extent of one set
        assertEquals("10.0\t30.0\t", h.ask(op(5213, 313, 42, "1", "0")));
        assertEquals("70.0\t80.0\t", h.ask(op(5213, 313, 42, "1", "1")));
        assertEquals("no data\tno data\t", h.ask(op(5213, 313, 42, "1", "2")));
        // op 38: a hidden set no longer counts for the ranges
        assertEquals("10.0\t80.0\t1", h.ask(op(5213, 313, 19, "1", "GET")));
        h.send(op(5213, 313, 38, "1", "0"));
        assertEquals("10.0\t30.0\t1", h.ask(op(5213, 313, 19, "1", "GET")));
        // op 39: every set sorted by x, y follows
        h.send(op(5213, 313, 39, "Decr:x"));
        h.ask(op(5213, 313, 19, "1", "GET"));
        assertEquals("[30.0, 20.0, 10.0]", values(g.getVariable(1), 0));
        assertEquals("[80.0, 70.0]", values(g.getVariable(1), 1));
        assertEquals("Decr:x", state(5213, 313, 44));
        // op 31 drops the data and the sets, keeps the variables
        h.send(op(5213, 313, 31));
        assertEquals("0.0\t0.0\t", h.ask(op(5213, 313, 42, "1", "0")));
        assertEquals("no data\tno data\t", h.ask(op(5213, 313, 42, "1", "1")));
        assertEquals(2, g.variables.size());
        assertEquals(0, g.variableSets.size());
    }

    static String values(DataSeries v, int set) {
        Vector<String> out = new Vector<>();
        for (Object o : (Vector<?>) v.dataSets.elementAt(set))
            out.add(String.valueOf(((DataValue) o).value));
        return out.toString();
    }

    @Test
    public void saveImageWritesTheFileInTheFormatOfItsExtension() throws Exception {
        Graph2d g = openGraph(h, 5214, 314);
        File dir = Files.createTempDirectory("graph2d").toFile();
        for (String name : new String[] {"plot.png", "plot.xyz"}) {
            h.send(op(5214, 314, 1));
            JFileChooser fc = ClientHarness.showing(JFileChooser.class);
            ClientHarness.onEdt(() -> {
                fc.setSelectedFile(new File(dir, name));
                fc.approveSelection();
                return null;
            });
            ClientHarness.closeMessage("Graph Image saved in file:");
        }
        BufferedImage img = ImageIO.read(new File(dir, "plot.png"));
        assertEquals(g.canvas.getWidth(), img.getWidth());
        assertEquals(Color.WHITE.getRGB(), img.getRGB(1, img.getHeight() - 2));
        String first = ImageIO.getWriterFormatNames()[0];
        assertTrue(new File(dir, "plot.xyz." + first).length() > 0);
    }

    @Test
    public void printAnswersTheDialogAndPrintsOnePage() throws Exception {
        Graph2d g = openGraph(h, 5215, 315);
        h.send(op(5215, 315, 2));
        // without a printer the system says so; with one, its dialog is cancelled
        Component answer = ClientHarness.waitFor(() -> {
            for (Window w : Window.getWindows()) {
                JOptionPane p = w.isShowing() ? ClientHarness.find(w, JOptionPane.class) : null;
                if (p != null && String.valueOf(p.getMessage()).contains("print service"))
                    return p;
                AbstractButton cancel = w.isShowing() && !(w instanceof ClientWindow) ? ClientHarness.button(w, "Cancel") : null;
                if (cancel != null)
                    return cancel;
            }
            return null;
        });
        ClientHarness.onEdt(() -> {
            if (answer instanceof JOptionPane)
                ((JOptionPane) answer).setValue(JOptionPane.OK_OPTION);
            else
                ((AbstractButton) answer).doClick();
            return null;
        });
        // the op ends once the dialog is answered
        h.sync();
        // the page the graph prints, through a print service that writes PostScript to a file
        File ps = File.createTempFile("graph2d", ".ps");
        try (FileOutputStream out = new FileOutputStream(ps)) {
            PrinterJob job = PrinterJob.getPrinterJob();
            job.setPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(null, "application/postscript")[0].getPrintService(out));
            PageFormat pf = new PageFormat();
            pf.setOrientation(PageFormat.LANDSCAPE);
            job.setPrintable(g, pf);
            job.print();
        }
        String text = new String(Files.readAllBytes(ps.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("%!PS"));
        assertEquals(1, text.split("showpage").length - 1);
        assertTrue(g.contentRight > g.plotLeft + g.plotWidth);
    }

    @Test
    public void colourOpsReplyTheChosenColourOrCancel() throws Exception {
        Graph2d g = openGraph(h, 5216, 316);
        h.send(ClientHarness.command(5216, "graphVarSet", 316, "0", "x"));
        h.ask(op(5216, 316, 19, "0", "GET"));
        assertEquals(String.valueOf(Color.ORANGE.getRGB()), chooseColour(op(5216, 316, 9, "0", ""), Color.ORANGE, "OK"));
        assertEquals(Color.ORANGE.getRGB(), g.getVariable(0).color);
        // a set colour: the list grows to the set
        assertEquals(String.valueOf(Color.CYAN.getRGB()), chooseColour(op(5216, 316, 9, "0", "2"), Color.CYAN, "OK"));
        assertEquals(Color.CYAN.getRGB(), ((ColorRef) g.getVariable(0).setColors.elementAt(2)).color);
        // a set in the gap left before it
        assertEquals(String.valueOf(Color.BLUE.getRGB()), chooseColour(op(5216, 316, 9, "0", "1"), Color.BLUE, "OK"));
        assertEquals(Color.BLUE.getRGB(), ((ColorRef) g.getVariable(0).setColors.elementAt(1)).color);
        assertEquals("cancel", chooseColour(op(5216, 316, 9, "0", ""), Color.PINK, "Cancel"));
        assertEquals(Color.ORANGE.getRGB(), g.getVariable(0).color);
        // op 32: the colour of a text (3 = the title)
        assertEquals(String.valueOf(Color.RED.getRGB()), chooseColour(op(5216, 316, 32, "3"), Color.RED, "OK"));
        assertEquals(String.valueOf(Color.RED.getRGB()), state(5216, 316, 30));
    }

    static String chooseColour(String line, Color c, String button) throws Exception {
        h.skipAll();
        h.send(line);
        JColorChooser chooser = ClientHarness.showing(JColorChooser.class);
        ClientHarness.onEdt(() -> {
            chooser.setColor(c);
            return null;
        });
        ClientHarness.clickButton(chooser, button);
        return h.reply();
    }

    @Test
    public void fontScaleOpSetsTheScaleAndTellsTheUser() throws Exception {
        openGraph(h, 5217, 317);
        double before = devwin.fontScale;
        h.send(op(5217, 317, 35, "5"));
        ClientHarness.closeMessage("The new size will become in effect");
        assertEquals(1.5, devwin.fontScale, 0);
        assertEquals(18, devwin.baseFontSize);
        devwin.fontScale = before;
        devwin.initFonts();
    }
}
