/**
 * A colour held by reference (signed ARGB int, as Color.getRGB() gives it), so a variable's per-set
 * colour can be changed in place.
 */
class ColorRef {
	int color;

	ColorRef(int color) {
		this.color = color;
	}
}
