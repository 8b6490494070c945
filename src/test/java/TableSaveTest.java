import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.BeforeClass;
import org.junit.Test;

/** Saving and printing a table: tableOperation opens modal boxes on the command thread. */
public class TableSaveTest extends TableSupport {

    static ClientHarness h;
    static TableView t;
    static ClientWindow w;

    @BeforeClass
    public static void start() throws Exception {
        // A comma in a text, an image key (saved in place of the text) and two padding rows before "fig".
        h = ClientHarness.start(window(new int[] {3, 401, 10, 10, 300, 150}, new int[] {3, 402, 10, 170, 300, 150}), row(401, 'T', 0, cell("Name"), cell("Qty"), cell("Note")),
            row(401, 'A', 0, cell("apple"), cell("3"), cell("red, sweet")), row(401, 'A', 0, cell("kiwi"), cell("12"), cell("", "BMP_HL0")),
            row(401, 'R', 5, cell("fig"), cell("1"), cell("ok")));
        w = h.window(5101);
        t = ClientHarness.waitFor(() -> w.findTableById(401));
        ClientHarness.waitFor(() -> t.rows.size() == 6);
    }

    /** Runs the save command, approves the chooser with a new file, and returns the file's text. */
    static String save(String how) throws Exception {
        File file = new File(Files.createTempDirectory("save").toFile(), "table.txt");
        assertEquals("Table saved in file:\n" + file.getPath(), save(how, file));
        return new String(Files.readAllBytes(file.toPath()));
    }

    /** Runs the save command, approves the chooser with that file, and returns the message shown. */
    static String save(String how, File file) throws Exception {
        h.send(cmd("tableOperation", 401, how, "C:\\reports\\table.txt"));
        JFileChooser chooser = ClientHarness.showing(JFileChooser.class);
        assertEquals("table.txt", chooser.getSelectedFile().getName());  // the server's name, without its folder
        ClientHarness.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        return ClientHarness.closeMessage("");
    }

    @Test
    public void saveWritesPaddedColumnsOrCsv() throws Exception {
        // Padded: each column as wide as its longest body value, plus one space; no header rows.
        assertEquals("apple 3  red, sweet \r\nkiwi  12 BMP_HL0    \r\nfig   1  ok         \r\n", save("SAVETEXTR"));
        // CSV: commas inside values become spaces; with the header rows.
        assertEquals("Name,Qty,Note\r\napple,3,red  sweet\r\nkiwi,12,BMP_HL0\r\nfig,1,ok\r\n", save("SAVETEXTWITHTITLER,CSV"));
        // A file that cannot be written (its folder is missing) is not reported as saved.
        File lost = new File(h.rootDir, "missing/table.txt");
        assertEquals("Table not saved in file:\n" + lost.getPath(), save("SAVETEXTR", lost));
    }

    @Test
    public void printGoesThroughReportPrinterAndSkipsPaddingRows() throws Exception {
        // No print service here: the print dialog says so, and the client carries on.
        h.send(cmd("tableOperation", 401, "PRINTR", "Fruit report"));
        ClientHarness.closeMessage("");
        h.sync();

        // The pages it would print: the padding rows of the R row are skipped.
        ReportPrinter printer = printer(t);
        BufferedImage page = new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = page.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 700, 900);
        PageFormat format = new PageFormat();
        assertEquals(Printable.PAGE_EXISTS, printer.print(g, format, 0));
        assertEquals(1, printer.pageCount);
        assertEquals(3, printer.columnCount);
        assertEquals(Printable.NO_SUCH_PAGE, printer.print(page.createGraphics(), format, 1));
        boolean inked = false;
        for (int y = 0; y < 900 && !inked; y++)
            for (int x = 0; x < 700 && !inked; x++)
                inked = page.getRGB(x, y) != 0xFFFFFFFF;
        assertTrue(inked);

        // A header with more columns than the body rows below it gets a width for each of them.
        h.send(row(402, 'T', 0, cell("Name"), cell("Qty"), cell("Note")));
        h.send(row(402, 'A', 0, cell("pear"), cell("2")));
        h.sync();
        printer = printer(ClientHarness.onEdt(() -> w.findTableById(402)));
        assertEquals(Printable.PAGE_EXISTS, printer.print(page.createGraphics(), format, 0));
        assertEquals(3, printer.columnWidths.length);
    }

    /** A ReportPrinter made as PRINTR makes it, past the print dialog's message that there is no print service. */
    static ReportPrinter printer(TableView table) throws Exception {
        ReportPrinter[] printer = new ReportPrinter[1];
        Thread job = new Thread(() -> printer[0] = new ReportPrinter(table, "Fruit report"));
        job.start();
        ClientHarness.closeMessage("");
        job.join(ClientHarness.TIMEOUT);
        return printer[0];
    }
}
