/*
 * Represents one chart series: display options, a colour and values grouped into numbered sets,
 * each set paired with a ValueRange in extents. The constructor creates set 0 and takes the next
 * colour from the chart's DEFAULT_COLORS, advancing the chart's shared nextColorIndex. addValue
 * parses text into a DataValue, appends it to a set and widens the series and set ranges.
 * paintMarker draws the series' legend swatch, which is a background fill, the marker shape, an
 * optional line and a bevel.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

class DataSeries {
	Graph2d chart;
	/**
	 * dataSets and extents are parallel vectors indexed by set index; the constructor adds entry
	 * 0 to both.
	 */
	Vector dataSets = new Vector(10, 5);
	Vector extents = new Vector(10, 5);
	/**
	 * Indexed by slot; each entry is a ColorRef or null, and only paintMarker reads it.
	 */
	Vector setColors = new Vector(10, 5);
	String title;
	double maxValue;
	double minValue;
	int yAxis; // 1=Y1, 2=Y2
	byte showValues;
	byte showLine;
	byte lineWidth;
	byte shape;
	/**
	 * 1 fills the marker shape; any other value draws only its outline.
	 */
	byte filled;
	byte pointSize;
	byte weight;
	String hint = null;
	int color;
	String tag = null;

	DataSeries(Graph2d chart, String title) {
		this.chart = chart;
		dataSets.add(new Vector(100, 50));
		extents.add(new ValueRange(0.0, 0.0));
		this.title = title;
		maxValue = 0.0;
		minValue = 0.0;
		showValues = 0;
		yAxis = 1;
		showLine = Graph2d.LINE_NONE;
		lineWidth = 1;
		shape = Graph2d.SHAPE_CIRCLE;
		filled = 1;
		pointSize = 4;
		weight = 1;
		// cycle through the default series colours
		if (chart.nextColorIndex >= Graph2d.DEFAULT_COLORS.length) {
			chart.nextColorIndex = 0;
		}
		// Round-robin over the defaults: with four defaults, a fifth series finds nextColorIndex
		// at 4, resets it to 0 and takes colour 0.
		color = Graph2d.DEFAULT_COLORS[chart.nextColorIndex++];
	}

	/**
	 * Paints into the box at (x, y) of the given size; slot picks a per-set colour override, and
	 * active changes the pixel offset and the order of line and bevel.
	 */
	void paintMarker(Graphics gfx, int x, int y, int width, int height, boolean active, int slot) {
		Graphics2D g2d = (Graphics2D) gfx;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		gfx.setColor(new Color(chart.backgroundColor));
		g2d.fill(new Rectangle2D.Double(x, y, width, height));

		int fillColor = color;
		// A per-slot ColorRef in setColors overrides the series colour; a null entry or slot -1
		// keeps the default.
		if ((slot != -1) && (slot < setColors.size())) {
			ColorRef override = (ColorRef) setColors.elementAt(slot);
			if (override != null)
				fillColor = override.color;
		}
		g2d.setColor(new Color(fillColor));
		// An inactive marker is drawn one pixel up and left, and the shift is undone before the
		// bevel box is computed.
		if (!active) {
			x--;
			y--;
		}

		// Shapes are inset 5 pixels on each side, so a 20x20 box gives a 10x10 shape at (x+5,
		// y+5); an unknown shape value draws no shape.
		if (shape == Graph2d.SHAPE_CIRCLE) {
			if (filled == 1)
				g2d.fillOval(x + 5, y + 5, width - 10, height - 10);
			else
				g2d.drawOval(x + 5, y + 5, width - 10, height - 10);
		} else if (shape == Graph2d.SHAPE_SQUARE) {
			if (filled == 1)
				g2d.fillRect(x + 5, y + 5, width - 10, height - 10);
			else
				g2d.drawRect(x + 5, y + 5, width - 10, height - 10);
		} else if (shape == Graph2d.SHAPE_TRIANGLE) {
			// Upward-pointing triangle with its base along the bottom of the inset area and its
			// apex at the top centre.
			int[] xs = { x + 5, x + width - 5, x + 5 + (width - 10) / 2 };
			int[] ys = { y + height - 5, y + height - 5, y + 5 };
			if (filled == 1)
				g2d.fillPolygon(xs, ys, 3);
			else
				g2d.drawPolygon(xs, ys, 3);
		} else if (shape == Graph2d.SHAPE_DIAMOND) {
			// Diamond vertices sit at the midpoints of the inset area's four edges.
			int[] xs = { x + 5, x + 5 + (width - 10) / 2, x + width - 5, x + 5 + (width - 10) / 2 };
			int[] ys = { y + 5 + (height - 10) / 2, y + 5, y + 5 + (height - 10) / 2, y + height - 5 };
			if (filled == 1)
				g2d.fillPolygon(xs, ys, 4);
			else
				g2d.drawPolygon(xs, ys, 4);
		}

		if (!active) {
			x++;
			y++;
		}
		Rectangle box = new Rectangle(x + 1, y + 1, width - 2, height - 2);
		// The inactive bevel is drawn before the line, so the line lies over it; an active bevel
		// is drawn last, over the line.
		if (!active)
			chart.host.appWindow.drawBevel(gfx, box, active);

		if (showLine != Graph2d.LINE_NONE) {
			g2d.setColor(new Color(fillColor));
			g2d.setStroke(new BasicStroke(2.0F));
			// Vertical centre of the line; for y = 0 and height 20 it is 9.0.
			double center = y + (height - 2.0) / 2.0;
			double start = x + 1;
			if (active)
				start += 1.0;
			g2d.draw(new Line2D.Double(start, center, x + width - 2, center));
			// Resets the stroke to one pixel so later drawing on this Graphics is not left at two.
			g2d.setStroke(new BasicStroke(1.0F));
		}
		if (active)
			chart.host.appWindow.drawBevel(gfx, box, active);
	}

	/**
	 * setIndex must name an existing set, and only set 0 exists unless others are added;
	 * parseDouble throws NumberFormatException for unparsable text.
	 */
	void addValue(String text, int setIndex) {
		double value = Double.parseDouble(text);
		Vector values = (Vector) dataSets.elementAt(setIndex);
		ValueRange range = (ValueRange) extents.elementAt(setIndex);
		// The first value of a set resets the series range and the set range; later values are
		// compared with the series-wide minValue and maxValue, and a new extreme updates both, so
		// values 5, 2, 8 give min 2 and max 8.
		if (values.size() == 0) {
			maxValue = value;
			minValue = value;
			range.max = value;
			range.min = value;
		} else if (value < minValue) {
			minValue = value;
			range.min = value;
		} else if (value > maxValue) {
			maxValue = value;
			range.max = value;
		}
		values.add(new DataValue(value));
	}
}
