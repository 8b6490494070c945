import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/** Server lines and user input for the table and tree tests (window PRT 5101). */
class TableSupport {

    static final int WHITE = 0xFFFFFF, GREY = 0xCCCCCC, BAND = 0x99CCFF;

    /** An OpenWindow line with the given controls, each {kind, id, x, y, w, h}; labels are empty. */
    static String window(int[]... controls) {
        String[] c = new String[controls.length];
        for (int i = 0; i < controls.length; i++)
            c[i] = ClientHarness.control(controls[i][0], controls[i][1], controls[i][2], controls[i][3], controls[i][4],
                controls[i][5], "", 0);
        return ClientHarness.windowLine("OpenWindow", ":PRT=5101:SCR=test:", 10, 10, 600, 400, "Tables", c);
    }

    /** One server command routed to the test window; every field ends with a TAB. */
    static String cmd(String name, Object... fields) {
        return ClientHarness.command(5101, name, fields);
    }

    /** The fields of one cell: no border, white back, band select colour, black text, no font or offset. */
    static String cell(String text, String image) {
        return "0\t1\t" + WHITE + "\t" + BAND + "\t0\t" + text + "\t" + image + "\t0\t0\t0\t";
    }

    static String cell(String text) {
        return cell(text, "");
    }

    /** A tableSetLine row of that kind at index idx: grey header colours, band select colour. */
    static String row(int id, char kind, int idx, String... cells) {
        return cmd("tableSetLine", id, kind, cells.length, idx, 0, GREY, GREY, 0, BAND, 0, -1, 0, 0, 0).concat(String.join("", cells));
    }

    /**
     * Dispatches a mouse event of that id with the button (1, 2 or 3), as the mouse does: the button's mask while it
     * is down, the popup flag for the right button, no button on moves and drags.
     */
    static void mouse(Component c, int id, int x, int y, int count, int button) throws Exception {
        int mask = id == MouseEvent.MOUSE_RELEASED || id == MouseEvent.MOUSE_MOVED ? 0
            : InputEvent.getMaskForButton(button);
        ClientHarness.mouse(c, id, mask, x, y, count, button == 3,
            id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED ? 0 : button);
    }

    /** A left press and release at (x, y) with that click count. */
    static void click(Component c, int x, int y, int count) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, count, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, count, 1);
    }

    /** A left drag from (x0, y0) to (x1, y1) in ten steps, then the release. */
    static void drag(Component c, int x0, int y0, int x1, int y1) throws Exception {
        mouse(c, MouseEvent.MOUSE_PRESSED, x0, y0, 1, 1);
        for (int i = 0; i <= 10; i++)
            mouse(c, MouseEvent.MOUSE_DRAGGED, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 1, 1);
        mouse(c, MouseEvent.MOUSE_RELEASED, x1, y1, 1, 1);
    }

    /** The centre of a cell (col -1: of the row's first pixels) as the table shows it now. */
    static int[] at(TableView t, int row, int col) throws Exception {
        Rectangle r = ClientHarness.onEdt(() -> t.cellBounds(row, col));
        return col == -1 ? new int[] {5, r.y + 5} : new int[] {r.x + r.width / 2, r.y + r.height / 2};
    }

    /** The texts of a table's rows, one string a row ("a|b|c"), null for a padding row. */
    static String rows(TableView t) throws Exception {
        return ClientHarness.onEdt(() -> {
            StringBuilder s = new StringBuilder();
            for (int r = 0; r < t.rows.size(); r++) {
                ItemList row = t.getRow(r);
                if (row == null)
                    s.append("null");
                else
                    for (int c = 0; c < row.items.size(); c++)
                        s.append(c == 0 ? "" : "|").append(row.getItem(c).text);
                s.append(r == t.rows.size() - 1 ? "" : ", ");
            }
            return s.toString();
        });
    }
}
