import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** The data-file parser (ops 5, 24, 995), the range and log-scale rules, and AxisFormatter's formats. */
public class Graph2dDataFileTest extends Graph2dSupport {

    static ClientHarness h;

    @BeforeClass
    public static void start() throws Exception {
        h = ClientHarness.start();
    }

    static String file(String name, String text) throws Exception {
        File f = new File(h.files, name);
        Files.write(f.toPath(), text.getBytes());
        return f.getAbsolutePath();
    }

    static String load(int prt, int id, String text) throws Exception {
        return h.ask(op(prt, id, 5, file("bad.mpf1d", text), "", "", ""));
    }

    @Test
    public void malformedFilesAreReported() throws Exception {
        openGraph(h, 5221, 321);
        assertEquals("err:no 'title' keyword", load(5221, 321, "name\nT\n"));
        assertEquals("err:no 'variables' keyword", load(5221, 321, "title\nT\nvars 2 a b\n"));
        assertEquals("err:no 'n_vars'", load(5221, 321, "title\nT\nvariables\n"));
        assertEquals("err:For input string: \"two\"", load(5221, 321, "title\nT\nvariables two a b\n"));
        assertEquals("err:in var name 2", load(5221, 321, "title\nT\nvariables 3 a b\n"));
        assertEquals("err:no 'variablesets XX'", load(5221, 321, "title\nT\nvariables 2 a b\nvariablesets\n"));
        assertEquals("err:For input string: \"x\"", load(5221, 321, "title\nT\nvariables 2 a b\nvariablesets S\n1 x\n"));
        assertTrue(h.ask(op(5221, 321, 5, "/no/such.mpf1d", "", "", "")).startsWith("err:/no/such.mpf1d"));
        assertEquals("err: problem loading remote file from web server", h.ask(op(5221, 321, 24, "L", "none.mpf1d")));
    }

    @Test
    public void filesLoadByPositionThenByNameIntoOneSet() throws Exception {
        Graph2d g = openGraph(h, 5222, 322);
        h.send(op(5222, 322, 4, "%.1f"));
        String one = file("one.mpf1d", "title\n\n\"Run one\"\nvariables 2\ntime speed\nvariablesets S1\n0 5\n1 7 2 6\n");
        assertEquals("new\ttime\tnew\tspeed\tRun one\t" + one, h.ask(op(5222, 322, 5, one, "", "", "")));
        assertEquals("[5.0, 7.0, 6.0]", Graph2dOperationsTest.values(g.getVariable(1), 0));
        // "reload" keeps the graph's title
        h.send(op(5222, 322, 22, "mine"));
        assertEquals("old\ttime\told\tspeed\tmine\t" + one, h.ask(op(5222, 322, 5, one, "reload", "", "")));
        // other order and a new name, from the server by path (spaces as '+'); without colour by set it replaces set 0
        file("run two.mpf1d", "title\nRun two\nvariables 3 speed time extra\nvariablesets S2\n9 1 100 8 2 200\n");
        assertEquals("old\tspeed\told\ttime\tnew\textra\tRun two\tL", h.ask(op(5222, 322, 24, "L", "run two.mpf1d")));
        assertEquals("[9.0, 8.0]", Graph2dOperationsTest.values(g.getVariable(1), 0));
        assertEquals("[1.0, 2.0]", Graph2dOperationsTest.values(g.getVariable(0), 0));
        assertEquals("extra", g.getVariable(2).title);
        assertEquals("8.0\t9.0\t", h.ask(op(5222, 322, 42, "1", "")));
        // op 995 takes the label as the path
        file("run3.mpf1d", "title\nRun 3\nvariables 1 time\nvariablesets S\n4\n");
        assertEquals("old\ttime\tRun 3\trun3.mpf1d", h.ask(op(5222, 322, 995, "run3.mpf1d")));
        // the sort mode sorts each load, also past a gap in the variables
        h.send(ClientHarness.command(5222, "graphOperationM", 322, "28", "4", "w", "0", "1", "1", "1", "1", "1", "1", "-65536",
            "3", "0"));
        h.send(op(5222, 322, 39, "Incr:speed"));
        assertEquals("old\ttime\told\tspeed\tRun 3\t" + one, h.ask(op(5222, 322, 5, one, "reload", "", "")));
        assertEquals("[5.0, 6.0, 7.0]", Graph2dOperationsTest.values(g.getVariable(1), 0));
        assertEquals("[0.0, 2.0, 1.0]", Graph2dOperationsTest.values(g.getVariable(0), 0));
    }

    @Test
    public void anEmptyPathAsksTheUserForADataFile() throws Exception {
        openGraph(h, 5223, 323);
        String one = file("pick.mpf1d", "title\nPicked\nvariables 1 a\nvariablesets S\n1 2\n");
        h.skipAll();
        h.send(op(5223, 323, 5, "", "", "", ""));
        JFileChooser fc = ClientHarness.showing(JFileChooser.class);
        assertTrue(fc.getFileFilter().accept(new File(one)));
        assertFalse(fc.getFileFilter().accept(new File("data.txt")));
        ClientHarness.onEdt(() -> {
            fc.setSelectedFile(new File(one));
            fc.approveSelection();
            return null;
        });
        assertEquals("new\ta\tPicked\t" + one, h.reply());
        h.send(op(5223, 323, 5, "", "", "", ""));
        JFileChooser again = ClientHarness.showing(JFileChooser.class);
        ClientHarness.onEdt(() -> {
            again.cancelSelection();
            return null;
        });
        assertEquals("cancel", h.reply());
    }

    @Test
    public void rangesComeFromTheAxisVariableAndTheShownVariablesOnThatAxis() throws Exception {
        openGraph(h, 5224, 324);
        h.send(op(5224, 324, 4, "%.1f"));
        for (String[] v : new String[][] {{"0", "x"}, {"1", "y"}, {"2", "hidden"}, {"3", "onY2"}, {"4", "shown"}})
            h.send(ClientHarness.command(5224, "graphVarSet", 324, v[0], v[1]));
        rows(h, 5224, 324, new double[] {5, 10, -50, 1000, 12}, new double[] {5, 20, 50, 2000, 30});
        h.send(op(5224, 324, 6, "3", "1"));
        h.send(op(5224, 324, 10, "3", "1"));
        h.send(op(5224, 324, 6, "4", "1"));
        h.send(ClientHarness.command(5224, "graphSet", 324, "-1", "-1", "0", "1", "-1", "", "0", "0", "0"));
        // a flat range is widened by 1; Y1 covers y (hidden but its axis variable) and the shown one on Y1
        assertEquals("5.0\t6.0\t1", h.ask(op(5224, 324, 19, "0", "GET")));
        assertEquals("10.0\t30.0\t1", h.ask(op(5224, 324, 19, "1", "GET")));
        // without a variable an axis starts from 0..1 and is widened by its shown variables
        assertEquals("0.0\t2000.0\t1", h.ask(op(5224, 324, 19, "2", "GET")));
    }

    @Test
    public void logAxesMapEqualRatiosToEqualDistances() throws Exception {
        Graph2d g = openGraph(h, 5225, 325);
        h.send(op(5225, 325, 8, "0", "1"));
        h.ask(op(5225, 325, 19, "0", "1,100"));
        ClientHarness.render(g.canvas);
        assertEquals(g.plotLeft + g.plotWidth / 2, g.xToPixel(10), 1e-9);
        assertEquals(200, g.scaleValue(10, 1, 100, 0, 400, 1), 1e-9);
        // a range reaching 0 or below is shifted to start at 1, and unscaleValue undoes scaleValue
        double p = g.scaleValue(0, -1, 99, 0, 400, 1);
        assertEquals(400 * Math.log(2) / Math.log(101), p, 1e-9);
        assertEquals(0, g.unscaleValue(p, 0, 400, -1, 99, 1), 1e-9);
        assertEquals(30, g.unscaleValue(g.scaleValue(30, -1, 99, 0, 400, 0), 0, 400, -1, 99, 0), 1e-9);
    }

    @Test
    public void axisScaleFormatsLikePrintf() {
        AxisFormatter s = new AxisFormatter("%.4e");
        assertEquals("1.2346e+03", s.format(1234.5678));
        s = new AxisFormatter("%e");
        s.precision = 2;
        assertEquals("1.23e+03", s.format(1234.5678));
        assertEquals("-3", new AxisFormatter("%d").format(-2.6));
        assertEquals("x=2.5 V", new AxisFormatter("x=%.1f V").format(2.5));
        assertEquals("ff", new AxisFormatter("%x").format(255));
        assertEquals("2.5", new AxisFormatter("%#d").format(2.5));
    }
}
