import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * One batch of 3D primitives that share a group id. Vertices and their RGBA colours are kept in
 * one array per GL primitive type (slot = mode: 0 points, 1 lines, 4 triangles). Loops, strips and
 * fans are stored as separate lines (slot 1) and triangles (slot 4), so that the records of a group
 * can follow one another in one array.
 */
class PrimitiveBatch {
	int batchId;
	int bufsize;
	int start, vertexCount;
	int[] slotVertexCount = new int[7], slotStart = new int[7];
	float[][] verts = new float[7][], weights = new float[7][], colors = new float[7][];
	// Until layout runs: the group's data minimum and maximum; afterwards the normalized ones.
	float[] mins = new float[3], maxs = new float[3];
	// Vertex and colour arrays of all slots back to back, made by GlRenderer on the first draw.
	FloatBuffer vbuf = null, cbuf = null;

	PrimitiveBatch(int groupId, int bufsize) {
		batchId = groupId;
		this.bufsize = bufsize;
	}

	/**
	 * Appends the primitive's vertices to the slot of its type. Without per-vertex colours (flags 0)
	 * every vertex takes the primitive's colour from color.
	 */
	void addRec(MeshPrimitive p) {
		int n = p.cnt, slot = p.type, k = 0;
		int[] idx;
		if (slot == 2 || slot == 3) {
			int segs = (slot == 2) ? n : Math.max(n - 1, 0);
			idx = new int[segs * 2];
			for (int i = 0; i < segs; i++) {
				idx[k++] = i;
				idx[k++] = (i + 1) % n;
			}
			slot = 1;
		} else if (slot == 5 || slot == 6) {
			idx = new int[Math.max(n - 2, 0) * 3];
			for (int i = 0; i + 2 < n; i++) {
				idx[k++] = (slot == 6) ? 0 : i;
				idx[k++] = i + 1;
				idx[k++] = i + 2;
			}
			slot = 4;
		} else {
			idx = new int[n];
			for (int i = 0; i < n; i++)
				idx[i] = i;
		}
		for (int i = 0; i < n * 3; i++) {
			float f = p.verts[i];
			int c = i % 3;
			if (vertexCount == 0 && i < 3) {
				mins[c] = maxs[c] = f;
			} else {
				mins[c] = Math.min(mins[c], f);
				maxs[c] = Math.max(maxs[c], f);
			}
		}
		verts[slot] = grow(verts[slot], (slotVertexCount[slot] + idx.length) * 3);
		colors[slot] = grow(colors[slot], (slotVertexCount[slot] + idx.length) * 4);
		for (int i = 0; i < idx.length; i++) {
			int v = slotVertexCount[slot]++;
			for (int c = 0; c < 3; c++)
				verts[slot][v * 3 + c] = p.verts[idx[i] * 3 + c];
			for (int c = 0; c < 4; c++)
				colors[slot][v * 4 + c] = (p.colors != null) ? p.colors[idx[i] * 4 + c] : (c < 3 ? p.color[c] : 1);
		}
		vertexCount += n;
	}

	float[] grow(float[] a, int size) {
		if (a == null)
			return new float[Math.max(size, bufsize)];
		return (a.length >= size) ? a : Arrays.copyOf(a, Math.max(size, a.length * 2));
	}

	/** Ends the group: the arrays are cut to the vertices they hold. */
	void trim() {
		for (int j = 0; j < 7; j++) {
			if (verts[j] != null) {
				verts[j] = Arrays.copyOf(verts[j], slotVertexCount[j] * 3);
				colors[j] = Arrays.copyOf(colors[j], slotVertexCount[j] * 4);
			}
		}
	}

	/** Maps v so that a range of length scale starting at min spans [-1,1], less off. */
	static float toNormalized(float v, float min, float max, float scale, float off) {
		return 2 * (v - min) / scale - 1 - off;
	}

	/** Linear map of v from [a,b] to [c,d]. */
	static float mapRange(float v, float a, float b, float c, float d) {
		return (float) Graph2d.linearMap(v, a, b, c, d);
	}
}
