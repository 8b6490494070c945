import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The 3D view's model building (primitive records, batches, normalisation) and its matrix maths. */
public class Graph3dModelTest {

    static final float E = 1e-5f;

    @Test
    public void parseAllReadsRecordsAfterTheirMarkersAndGrowsTheBounds() {
        Vector list = new Vector();
        float[] mins = new float[3], maxs = new float[3];
        // a uniform-colour record, a stray token, then a record with per-vertex colours
        String text = "x,drawPrim,3,2,1,0,0,0.5,0.25,1, 1,2,3, 4,-1,6, junk ,axesPrim,4,1,0,1,0,0,0,0, -3,5,0,.1,.2,.3";
        MeshPrimitive last = MeshPrimitive.parseAll(text, list, mins, maxs, 1);
        assertEquals(2, list.size());
        MeshPrimitive p = (MeshPrimitive) list.elementAt(0);
        assertEquals(3, p.groupId);
        assertEquals(1, p.type);
        assertArrayEquals(new float[] { .5f, .25f, 1 }, p.color, E);
        assertArrayEquals(new float[] { 1, 2, 3, 4, -1, 6 }, p.verts, E);
        assertNull(p.colors);
        assertEquals(last, list.elementAt(1));
        assertArrayEquals(new float[] { .1f, .2f, .3f, 1 }, last.colors, E);
        // the first record seeds the bounds, the next extends them
        assertArrayEquals(new float[] { -3, -1, 0 }, mins, E);
        assertArrayEquals(new float[] { 4, 5, 6 }, maxs, E);
    }

    @Test
    public void contPrimCompletesARecordAndAGroupChangeStartsABatch() {
        MeshPrimitive.list = new Vector();
        MeshPrimitive.last = null;
        assertFalse(Graph3d.addPrimitiveLine(null, "drawPrim,7,2,1,0,0,1,0,0,0,0,0,"));
        assertTrue(Graph3d.addPrimitiveLine(null, "contPrim,2,4,6,"));
        assertTrue(Graph3d.addPrimitiveLine(null, "drawPrim,7,1,0,0,0,0,1,0,9,9,9,"));
        assertTrue(Graph3d.addPrimitiveLine(null, "drawPrim,8,1,0,0,0,0,0,1,5,5,5,"));
        assertEquals(2, MeshPrimitive.list.size());
        PrimitiveBatch g = (PrimitiveBatch) MeshPrimitive.list.elementAt(0);
        assertEquals(7, g.batchId);
        // trimmed: the arrays hold exactly the line's two vertices and the point
        assertArrayEquals(new float[] { 0, 0, 0, 2, 4, 6 }, g.verts[1], E);
        assertArrayEquals(new float[] { 1, 0, 0, 1, 1, 0, 0, 1 }, g.colors[1], E);
        assertArrayEquals(new float[] { 9, 9, 9 }, g.verts[0], E);
        assertArrayEquals(new float[] { 0, 0, 0 }, g.mins, E);
        assertArrayEquals(new float[] { 9, 9, 9 }, g.maxs, E);
        assertEquals(8, MeshPrimitive.last.batchId);
    }

    static MeshPrimitive prim(int type, int cnt) {
        MeshPrimitive p = new MeshPrimitive(cnt, type, 0, 0, new float[] { 0, 0, 1 }, 1);
        p.verts = new float[cnt * 3];
        for (int i = 0; i < cnt; i++)
            p.verts[i * 3] = i;
        return p;
    }

    static float[] xs(PrimitiveBatch g, int slot, int from) {
        float[] r = new float[g.slotVertexCount[slot] - from];
        for (int i = 0; i < r.length; i++)
            r[i] = g.verts[slot][(from + i) * 3];
        return r;
    }

    @Test
    public void loopsStripsAndFansBecomeLinesAndTriangles() {
        PrimitiveBatch g = new PrimitiveBatch(1, 0);
        g.addRec(prim(2, 3)); // line loop: closed
        assertArrayEquals(new float[] { 0, 1, 1, 2, 2, 0 }, xs(g, 1, 0), E);
        g.addRec(prim(3, 3)); // line strip
        assertArrayEquals(new float[] { 0, 1, 1, 2 }, xs(g, 1, 6), E);
        g.addRec(prim(5, 4)); // triangle strip
        assertArrayEquals(new float[] { 0, 1, 2, 1, 2, 3 }, xs(g, 4, 0), E);
        g.addRec(prim(6, 4)); // triangle fan
        assertArrayEquals(new float[] { 0, 1, 2, 0, 2, 3 }, xs(g, 4, 6), E);
        assertArrayEquals(new float[] { 0, 0, 1, 1 }, java.util.Arrays.copyOf(g.colors[4], 4), E);
    }

    @Test
    public void layoutScalesTheLargestExtentToTwoAndCentres() {
        PrimitiveBatch g = new PrimitiveBatch(1, 0);
        MeshPrimitive p = prim(0, 2);
        p.verts = new float[] { 0, 0, 2, 10, 4, 2 };
        g.addRec(p);
        g.trim();
        Vector list = new Vector();
        list.add(g);
        float[] trans = new float[3], scale = new float[1];
        MeshPrimitive.layout(list, new float[] { 0, 0, 2 }, new float[] { 10, 4, 2 }, 0, 0, trans, scale);
        assertEquals(10, scale[0], E);
        assertArrayEquals(new float[] { -1, -.4f, 0, 1, .4f, 0 }, g.verts[0], E);
        assertArrayEquals(new float[] { -1, -.4f, 0 }, g.mins, E);
        assertArrayEquals(new float[] { 1, .4f, 0 }, g.maxs, E);
        assertEquals(2, g.vertexCount);
    }

    static float[] apply(float[] m, float x, float y, float z) {
        float[] r = new float[3];
        for (int i = 0; i < 3; i++)
            r[i] = m[i] * x + m[4 + i] * y + m[8 + i] * z + m[12 + i];
        return r;
    }

    @Test
    public void matrixMaths() {
        float[] rz = MatrixUtils.rotate(MatrixUtils.identity(null), (float) Math.PI / 2, 0, 0, 2, null);
        assertArrayEquals(new float[] { 0, 1, 0 }, apply(rz, 1, 0, 0), E);
        float[] t = MatrixUtils.identity(null);
        t[12] = 5;
        // t * rz turns first, then moves; the product may be written over an operand
        float[] expected = MatrixUtils.multiply(t, rz, null);
        assertArrayEquals(new float[] { 5, 1, 0 }, apply(expected, 1, 0, 0), E);
        MatrixUtils.multiply(t, rz, rz);
        assertArrayEquals(expected, rz, E);
        float[] o = MatrixUtils.ortho(new float[16], -2, 6, -1, 1, -2, 2);
        assertArrayEquals(new float[] { -1, -1, -1 }, apply(o, -2, -1, 2), E);
        assertArrayEquals(new float[] { 1, 1, 1 }, apply(o, 6, 1, -2), E);
    }
}
