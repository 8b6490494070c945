/** Shared steps of the 2D graph tests: a window holding one graph, graph operations, data rows. */
class Graph2dSupport {

    static final String T = "\t";

    /** Opens window prt with one control (id) that graphSet turns into a graph, and waits for the graph. */
    static Graph2d openGraph(ClientHarness h, int prt, int id) throws Exception {
        h.send(ClientHarness.windowLine("OpenWindow", ":PRT=" + prt + ":SCR=graph:", 10, 10, 400, 300, "Graph " + prt,
            ClientHarness.control(4, id, 5, 5, 390, 290, "", 0)));
        h.window(prt);
        h.send(ClientHarness.command(prt, "graphSet", id, "-1", "-1", "0", "1", "-1", "", "0", "0", "0"));
        return ClientHarness.waitFor(() -> ClientWindow.findWindowById(prt).findGraph2dById(id));
    }

    /** graphOperation with a3..a6 (missing ones empty), as the plain form keeps them. */
    static String op(int prt, int id, int op, String... a) {
        Object[] f = {id, op, "", "", "", ""};
        System.arraycopy(a, 0, f, 2, a.length);
        return ClientHarness.command(prt, "graphOperation", f);
    }

    /** Streams rows of values (one value per variable) with graphVarsData. */
    static void rows(ClientHarness h, int prt, int id, double[]... rows) {
        for (double[] r : rows) {
            Object[] f = new Object[1 + r.length];
            f[0] = id;
            for (int i = 0; i < r.length; i++)
                f[1 + i] = r[i];
            h.send(ClientHarness.command(prt, "graphVarsData", f));
        }
    }
}
