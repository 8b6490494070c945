/**
 * 4x4 matrices in float[16], column-major as GL reads them (translation in m[12..14]).
 */
class MatrixUtils {

	/** Sets dest to the identity; a null dest gets a new matrix. */
	static float[] identity(float[] dest) {
		if (dest == null)
			dest = new float[16];
		for (int i = 0; i < 16; i++)
			dest[i] = (i % 5 == 0) ? 1 : 0;
		return dest;
	}

	/** dest = a * b; dest may be a or b. */
	static float[] multiply(float[] a, float[] b, float[] dest) {
		float[] r = new float[16];
		for (int col = 0; col < 4; col++)
			for (int row = 0; row < 4; row++)
				for (int k = 0; k < 4; k++)
					r[col * 4 + row] += a[k * 4 + row] * b[col * 4 + k];
		if (dest == null)
			dest = new float[16];
		System.arraycopy(r, 0, dest, 0, 16);
		return dest;
	}

	/** dest = m * R, R turning by rad about the axis (x,y,z); a null dest writes into m. */
	static float[] rotate(float[] m, float rad, float x, float y, float z, float[] dest) {
		float len = (float) Math.sqrt(x * x + y * y + z * z);
		x /= len;
		y /= len;
		z /= len;
		float c = (float) Math.cos(rad), s = (float) Math.sin(rad), t = 1 - c;
		float[] r = {
			x * x * t + c, y * x * t + z * s, z * x * t - y * s, 0,
			x * y * t - z * s, y * y * t + c, z * y * t + x * s, 0,
			x * z * t + y * s, y * z * t - x * s, z * z * t + c, 0,
			0, 0, 0, 1 };
		return multiply(m, r, (dest == null) ? m : dest);
	}

	/** Sets dest to the orthographic projection of the given box, as glOrtho. */
	static float[] ortho(float[] dest, float left, float right, float bottom, float top, float near, float far) {
		identity(dest);
		dest[0] = 2 / (right - left);
		dest[5] = 2 / (top - bottom);
		dest[10] = -2 / (far - near);
		dest[12] = -(right + left) / (right - left);
		dest[13] = -(top + bottom) / (top - bottom);
		dest[14] = -(far + near) / (far - near);
		return dest;
	}
}
