/*
 * Draws an XY plot with one X axis and up to two Y axes into an offscreen image, and answers
 * numbered commands that load data, change axes, styles and colours, zoom, pan, print and save.
 * Loaded values live in DataSeries objects kept in variables, each holding one point vector per
 * data set. variableSets holds one enabled flag and one label per set, and a set's index is shared
 * by every variable's dataSets, extents and setColors. Commands change state, call updateAllRanges
 * to recompute automatic axis ranges, then call repaintRegion, which drops the cached image so
 * that paintGraph rebuilds it through drawGraph. drawGraph also sets plotBottom, contentRight and
 * contentBottom, which the value mappers, zooming and print read afterwards.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

// XY plotter: draws variables against an X axis and up to two Y axes.
class Graph2d implements Printable {
	/**
	 * Multiplying a natural log by this factor gives a base-10 log, which logOf uses, so
	 * logOf(1000) is 3.
	 */
	private static final double LOG10_FACTOR = 1.0 / Math.log(10.0);

	/**
	 * Packed RGB ints taken from nine Palette colours, in the listed order.
	 */
	public static int[] DEFAULT_COLORS = {
		Palette.RED.getRGB(), Palette.BLUE.getRGB(), Palette.DARK_GREEN.getRGB(),
		Palette.BLACK.getRGB(), Palette.MAGENTA.getRGB(), Palette.ORANGE.getRGB(),
		Palette.GRAY.getRGB(), Palette.GREEN.getRGB(), Palette.YELLOW.getRGB(), };

	/**
	 * Carried in the OP_GET_STATE and OP_SET_STATE strings and reset to 0 by resetState.
	 */
	int nextColorIndex = 0;
	/**
	 * When legendX is above 0, drawGraph also paints a white box the size of zoomPanel.legendArea
	 * behind the legend before its first entry.
	 */
	double legendX;      // left edge of the legend, -1 = default position
	double legendY;    // top edge of the legend, -1 = default position
	/**
	 * Nonzero draws every inner grid line; at 0 drawGraph still draws the first and last line of
	 * each axis, which form the plot border.
	 */
	byte gridEnabled;
	/**
	 * Set by OP_SET_STYLE and carried in the state string.
	 */
	byte styleFlag;
	/**
	 * Set by OP_SET_MODE and reset to 0 by resetState.
	 */
	byte dragMode = 0;
	/**
	 * When nonzero, each file load keeps its own set, colours come from each variable's setColors,
	 * automatic ranges count only enabled sets, and legend names get the set number.
	 */
	byte colorBySet = 0; // 1=color by set
	/**
	 * One entry per data set; a code of 0 hides that set, and its label is the file path or URL
	 * label the data came from.
	 */
	Vector<ByteLabel> variableSets = null;
	/**
	 * sortSet takes the variable name after the five-character prefix, so "Incr:time" sorts by the
	 * variable titled time.
	 */
	String sortMode = null;  // "None" "Incr:var" "Decr:var"
	/**
	 * applyRangeString gives both Y axes the same fixed range from this text, or makes both
	 * automatic again for "None".
	 */
	String rangeSpec = null; // "None" or "min,max" for Y1 and Y2
	/**
	 * Copies of the Y1 bounds taken by applyRangeString after it recomputes all ranges.
	 */
	double y1Min;
	double y1Max;
	/**
	 * Index into devwin.images of the icon drawn at the top left, or -1 while it is not cached;
	 * drawGraph skips the icon at -1.
	 */
	int bmpIconIndex = -1;

	// ===== layout constants =====
	static final double LEFT_MARGIN_RATIO = 0.15; // fraction of total width reserved on left
	static final int DEFAULT_FONT_SIZE = 18;
	// ===== drag/selection-box constants =====
	static final int ZOOM_MIN_DRAG = 6;
	/**
	 * Eleven lines give ten intervals, so each grid step is a tenth of the plot side and of the
	 * axis value range.
	 */
	static final int TICK_COUNT = 11; // grid lines per axis

	// ===== marker shape/line style codes =====
	static final byte SHAPE_NONE = 0, SHAPE_CIRCLE = 1, SHAPE_SQUARE = 2,
			SHAPE_TRIANGLE = 3, SHAPE_DIAMOND = 4;
	/**
	 * drawGraph compares these with DataSeries.showLine and builds the matching stroke from the
	 * series lineWidth.
	 */
	static final byte LINE_NONE = 0, LINE_SOLID = 1, LINE_DASHED = 2,
			LINE_DOTTED = 3, LINE_DASHDOT = 4;

	// ===== operation codes for handleCommand =====
	static final int OP_SAVE_IMAGE = 1;
	/**
	 * Each OP_ code selects one case of handleCommand; the arguments for it start at args[3].
	 */
	static final int OP_PRINT = 2;
	/**
	 * OP_RESERVED_3, OP_RESERVED_29 and OP_RESERVED_30 have no case in handleCommand and end in
	 * its default branch, which logs the code.
	 */
	static final int OP_RESERVED_3 = 3;
	static final int OP_SET_FORMAT = 4; // format for axis number
	static final int OP_LOAD_FILE = 5;
	/**
	 * Loads like OP_LOAD_DATA but always builds the URL from the set label, ignoring any path.
	 */
	static final int OP_LOAD_URL_LIST = 995;
	static final int OP_SET_VAR_TYPE = 6;
	static final int OP_SET_AXIS_VAR = 7;
	static final int OP_SET_LOG_SCALE = 8;
	static final int OP_PICK_COLOR = 9;
	static final int OP_SET_Y_AXIS = 10;
	static final int OP_SET_VAR_NAME = 11;
	static final int OP_SET_LINE_STYLE = 12;
	static final int OP_SET_LINE_WIDTH = 13;
	static final int OP_SET_POINT_SHAPE = 14;
	static final int OP_SET_POINT_FILL = 15;
	static final int OP_SET_POINT_SIZE = 16;
	static final int OP_SET_MARKER_WEIGHT = 17;
	static final int OP_SET_AUTO_RANGE = 18;
	static final int OP_SET_RANGE = 19;
	static final int OP_SET_GRID = 20;
	static final int OP_SET_STYLE = 21;
	static final int OP_SET_TITLE = 22;
	static final int OP_UNDO_ZOOM = 23; // undozoom
	/**
	 * Loads a data set from the web server through loadFromUrl, with args[4] as the path.
	 */
	static final int OP_LOAD_DATA = 24;
	/**
	 * Returns all settings as one tab-separated string, in the field order OP_SET_STATE expects
	 * from args[3] onward.
	 */
	static final int OP_GET_STATE = 25;
	static final int OP_SET_STATE = 26;
	/**
	 * Reads one variable's style and set colours; OP_SET_VAR takes the same fields back.
	 */
	static final int OP_GET_VAR = 27;
	static final int OP_SET_VAR = 28;
	static final int OP_RESERVED_29 = 29;
	static final int OP_RESERVED_30 = 30;
	static final int OP_RESET_VARS = 31;
	static final int OP_PICK_LABEL_COLOR = 32;
	static final int OP_SET_FONT = 33;
	static final int OP_SET_MODE = 34;
	static final int OP_SET_SIZE = 35;
	static final int OP_SET_AXIS_ORIENT = 36;
	static final int OP_SET_COLOR_MODE = 37; // color by set or by variable
	static final int OP_SET_SET_ENABLED = 38;
	static final int OP_SET_SORT = 39;
	static final int OP_SET_LABEL = 40;
	static final int OP_SET_Y_RANGE = 41;
	static final int OP_GET_SET_VALUES = 42;

	// ===== label/text-color slot indices used with textColors[] =====
	static final int COLOR_X_TEXT = 0, COLOR_Y1_TEXT = 1, COLOR_Y2_TEXT = 2,
			COLOR_TITLE = 3, COLOR_X_NUMBERS = 4, COLOR_Y1_NUMBERS = 5,
			COLOR_Y2_NUMBERS = 6, COLOR_LEGEND = 7;

	/**
	 * Default axis labels by axis index; swapAxes treats any label containing "-axis" as one of
	 * these defaults.
	 */
	static String[] AXIS_NAMES = { "X-axis", "Y-axis", "Y2-axis" };

	/**
	 * Last chosen input and output files, offered as the starting selection in the next file
	 * dialog.
	 */
	File inputFile = null;
	File outputFile = null;
	/**
	 * Copied into every AxisFormatter when one is created.
	 */
	int precision;
	/**
	 * Format given to all three axes by resetState and by OP_SET_FORMAT when no axis index is
	 * given.
	 */
	String numberFormat;
	/**
	 * Like the other three-element arrays here, indexed 0 for X, 1 for Y1 and 2 for Y2; swapAxes
	 * exchanges the entries of these arrays together.
	 */
	String[] axisFormats = new String[3];
	AxisFormatter[] axisFormatters = new AxisFormatter[3];
	String[] axisLabels = new String[3];
	String graphTitle = null;
	/**
	 * Owner window: its content pane parents the colour choosers, it is brought to the front after
	 * them, and it is the image observer for drawing.
	 */
	ClientWindow host = null;
	/**
	 * Replaced in the constructor by a GraphComponent; repaint requests and the offscreen image
	 * size go through it.
	 */
	JComponent canvas = null;
	/**
	 * Cached rendering; paintGraph only copies it while it is non-null, and repaintRegion sets it
	 * to null to force a full redraw.
	 */
	Image offscreenImage = null;
	int windowId = 0;
	/**
	 * Series by position; OP_SET_VAR can grow the vector with null slots, so readers go through
	 * getVariable and check for null.
	 */
	Vector<DataSeries> variables = null;
	int[] axisVariable = new int[3]; // -1=not set, else index into variables
	int[] logScale = new int[3]; // 1=true
	/**
	 * Visible range per axis; with axisAuto 1 updateAxisRange recomputes it from the data,
	 * otherwise it keeps a given, zoomed or panned value.
	 */
	double[] axisMin = new double[3];
	double[] axisMax = new double[3];

	/**
	 * Canvas size at construction, moved to the origin.
	 */
	Rectangle bounds = null;
	/**
	 * Canvas size in pixels; paintGraph refreshes it from the canvas once zoomPanel exists.
	 */
	double totalWidth;
	double totalHeight;
	/**
	 * plotLeft, plotTop, plotWidth and plotHeight are set by paintGraph and plotBottom by
	 * drawGraph; the mappers and the zoom code convert between pixels and values with them.
	 */
	double plotLeft;
	double plotTop;
	double plotWidth;
	double plotHeight;
	double plotBottom;
	double contentRight = 0; // content extents, updated by drawGraph
	double contentBottom = 0;
	int[] axisAuto = new int[3]; // 1=range taken from the data, 0=range given
	/**
	 * Filled into the plot area only when it differs from devwin.panelColor and the output is not
	 * a printer.
	 */
	int backgroundColor;
	int gridColor;
	/**
	 * Indexed by the COLOR_ slots; fontSizes and fonts use the same slots, and a size of 0 leaves
	 * fonts[slot] null so that text is not drawn.
	 */
	int[] textColors = new int[8];
	byte[] fontSizes = new byte[8];
	Font[] fonts = new Font[8];
	DataSeries selectedVariable = null;
	int selectedIndex = -1;
	boolean pendingRepaint = false;
	/**
	 * Created in the constructor after the canvas; paintGraph and drawGraph keep its plotArea and
	 * legendArea frames current, and resetState stops its repaintTimer.
	 */
	SelectionPanel zoomPanel = null;
	double sizeFraction = 0.7; // part of the window taken by the plot area
	/**
	 * Stack of ZoomState snapshots, one pushed before each pan or zoom; undoZoom pops one, and on
	 * screen its depth appears as ZOOM VIEW.
	 */
	Vector zoomHistory = null;
	/**
	 * Press point of the current drag; panView and zoomToRect measure from it and read it without
	 * a null check.
	 */
	Point dragStart = null;
	Point dragAnchor = null;

	public static double logOf(double d) {
		// Base-10 log; as with Math.log, zero gives negative infinity and a negative input gives
		// NaN.
		return Math.log(d) * LOG10_FACTOR;
	}

	public Graph2d(int id, ClientWindow window,
			JComponent control, int layoutIndex) {
		// Builds the graph into the host window: resets state, takes the size of the given
		// control, replaces the component at layoutIndex with a new GraphComponent, adds a
		// SelectionPanel at the same index, then lays out and packs the window.
		host = window;
		windowId = id;
		canvas = control;
		// resetState runs while zoomPanel is still null, so it does not touch the repaint timer
		// here.
		resetState();
		bounds = canvas.getBounds();
		bounds = new Rectangle(0, 0, bounds.width, bounds.height); // it always starts at
		                                                           // 0,0
		totalWidth = bounds.width;
		totalHeight = bounds.height;
		// From here on canvas is the GraphComponent that paints this graph, not the control that
		// was passed in.
		canvas = new GraphComponent(this);
		host.removeComponentAt(layoutIndex);
		host.addComponentAt(canvas, layoutIndex);
		zoomPanel = new SelectionPanel(this, layoutIndex);
		host.addComponentAt(zoomPanel, layoutIndex);
		host.doLayout();
		host.pack();
		canvas.setFocusable(true);
	}

	/**
	 * Restores every default: empty zoom history, default legend position, one enabled unnamed set
	 * 0, no variables and no axis variables, linear automatic 0..1 ranges, a shared number format,
	 * default colours and bold Dialog fonts per text slot. It also calls loadIcon, which may queue
	 * the icon for loading.
	 */
	void resetState() {
		if (zoomPanel != null) {
			dragStart = null;
			dragAnchor = null;
			zoomPanel.repaintTimer.stop();
		}
		// Vectors here start with room for 12 entries and grow by 10.
		zoomHistory = new Vector<ZoomState>(12, 10);
		legendY = -1;
		legendX = -1;
		dragMode = 0;
		colorBySet = 0;
		variableSets = new Vector<ByteLabel>(12, 10);
		variableSets.add(new ByteLabel((byte)1, "")); // set 0, for the streamed values
		sortMode = "None";
		rangeSpec = "None";
		gridEnabled = 1;
		styleFlag = 1;
		loadIcon();
		variables = new Vector<DataSeries>(12, 10);
		graphTitle = "XY-plotter";
		axisVariable[2] = axisVariable[1] = axisVariable[0] = -1;
		logScale[2] = logScale[1] = logScale[0] = 0;
		axisMin[2] = axisMin[1] = axisMin[0] = 0;
		axisMax[2] = axisMax[1] = axisMax[0] = 1;
		axisAuto[2] = axisAuto[1] = axisAuto[0] = 1;
		numberFormat = "%.4e";
		precision = 2;
		// Each axis gets its own AxisFormatter, so OP_SET_FORMAT can later change one axis alone.
		for (int i = 0; i < 3; i++) {
			axisFormats[i] = numberFormat;
			axisFormatters[i] = new AxisFormatter(axisFormats[i]);
			axisFormatters[i].precision = precision;
			axisLabels[i] = AXIS_NAMES[i];
		}
		backgroundColor = Color.white.getRGB();
		gridColor = devwin.panelColor.getRGB();
		nextColorIndex = 0;
		// Slots 0 to 2 are axis labels at 15 points, 3 the title at 16, 4 to 6 axis numbers at 11
		// and 7 the legend at 12; every size here is nonzero, so all eight fonts are created.
		for (int slot = 0; slot < 8; slot++) {
			int fontSize = 0;
			if (slot <= 2) { // axis labels
				fontSize = 15;
				textColors[slot] = Color.BLUE.getRGB();
			} else if (slot == 3) { // title
				fontSize = 16;
				textColors[slot] = Color.BLUE.getRGB();
			} else if (slot < 7) { // axis numbers
				fontSize = 11;
				textColors[slot] = Color.BLACK.getRGB();
			} else { // legend
				fontSize = 12;
				textColors[slot] = Color.BLACK.getRGB();
			}
			fontSizes[slot] = (byte)fontSize;
			if (fontSize == 0) {
				fonts[slot] = null;
			} else {
				fonts[slot] = new Font("Dialog", Font.BOLD, fontSize);
			}
		}
	}

	// ===== axis-value to plot-pixel mappers (plotLeft/plotBottom are fields) =====
	double xToPixel(double xValue) {
		// Maps an X value to a canvas x as plotLeft plus the offset from scaleValue. With range
		// 0..10, plotLeft 100 and plotWidth 400, the value 2.5 gives 100 + 100 = 200.
		return plotLeft + scaleValue(xValue, getXMin(), getXMax(), 0, plotWidth, logScale[0]);
	}

	double y1ToPixel(double yValue) {
		// Screen y grows downward, so the offset is subtracted from plotBottom: the axis minimum
		// lands on plotBottom and larger values land further up.
		return plotBottom - scaleValue(yValue, getY1Min(), getY1Max(), 0, plotWidth, logScale[1]);
	}

	double y2ToPixel(double yValue) {
		// Same mapping as y1ToPixel but with the Y2 range and log flag.
		return plotBottom - scaleValue(yValue, getY2Min(), getY2Max(), 0, plotWidth, logScale[2]);
	}

	// ===== plot-axis accessors over axisMin[]/axisMax[] =====
	double getXMin() {
		return axisMin[0];
	}

	double getY1Min() {
		return axisMin[1];
	}

	double getY2Min() {
		return axisMin[2];
	}

	double getXMax() {
		return axisMax[0];
	}

	double getY1Max() {
		return axisMax[1];
	}

	double getY2Max() {
		return axisMax[2];
	}

	// ===== pixel-coordinate mapping =====
	static double linearMap(double value, double inMin, double inMax, double outMin, double outMax) {
		// Linear interpolation from inMin..inMax to outMin..outMax written as one fraction. For
		// value 5 from 0..10 to 1..11: (5 * 10 + 1 * 10) / 10 = 6. Equal inMin and inMax divide by
		// zero.
		return ((value - inMin) * (outMax - outMin) + outMin * (inMax - inMin)) / (inMax - inMin);
	}

	// returns the offset from outMin; non-positive log ranges are shifted to start at 1
	public double scaleValue(double value, double inMin, double inMax, double outMin, double outMax,
			int log) {
		// The result is an offset from outMin, so callers add their own origin.
		double outRange = outMax - outMin;
		// With log on, offsets follow log10 distance: range 1..100 over 200 pixels puts 10 at (1 -
		// 0) * (200 / 2) = 100.
		if (log != 0) {
			// A range starting at or below 0 is shifted to start at 1 with the same width: 0..9
			// becomes 1..10, so the value 0 maps to 1 and gets offset 0.
			if (inMin <= 0) {
				double shiftedMin = 1.0;
				double shiftedMax = shiftedMin + (inMax - inMin);
				value = linearMap(value, inMin, inMax, shiftedMin, shiftedMax);
				inMin = shiftedMin;
				inMax = shiftedMax;
			}
			double logMin = logOf(inMin);
			double logMax = logOf(inMax);
			return (logOf(value) - logMin) * (outRange / (logMax - logMin));
		}
		// Linear case: value 3 in 0..10 over 400 pixels gives 3 * 40 = 120.
		return (value - inMin) * (outRange / (inMax - inMin));
	}

	// inverse of scaleValue: pixel offset in [pixMin,pixMax] to a value in [valMin,valMax]
	public double unscaleValue(double pixel, double pixMin, double pixMax, double valMin, double valMax,
			int log) {
		// pixel is an offset from pixMin, as scaleValue returns it.
		double pixRange = pixMax - pixMin;
		if (log != 0) {
			double shiftedMin = valMin;
			double shiftedMax = valMax;
			// The same shift as in scaleValue keeps the two methods inverse; the value found in
			// the shifted range is then mapped back to the real range.
			if (valMin <= 0) {
				shiftedMin = 1.0;
				shiftedMax = shiftedMin + (valMax - valMin);
			}
			double logMin = logOf(shiftedMin);
			// Inverts the log mapping: with 1..100 over 200 pixels, pixel 100 gives 10^(100 / 100
			// + 0) = 10.
			double valueInRange = Math.pow(10.0, pixel / (pixRange / (logOf(shiftedMax) - logMin)) + logMin);
			if (valMin <= 0) {
				return linearMap(valueInRange, shiftedMin, shiftedMax, valMin, valMax);
			}
			return valueInRange;
		}
		// Linear case: pixel 120 of 400 over 0..10 gives 120 / 40 + 0 = 3.
		return pixel / (pixRange / (valMax - valMin)) + valMin;
	}

	/**
	 * Parses "min,max" for one axis and, when valid, fixes that axis to it by clearing axisAuto.
	 * Returns "" on success or an "err:" message, with the axis unchanged, when the comma is
	 * absent, a number does not parse or min is not below max. The text splits at the first comma,
	 * so "1,2,3" fails on a max of "2,3", while "-5,5" works.
	 */
	String parseRange(int index, String minmaxstr) {
		int sepIndex = minmaxstr.indexOf(',');
		if (sepIndex == -1) {
			return "err: bad minmaxstr=" + minmaxstr + " , no ','";
		}
		String sMin = minmaxstr.substring(0, sepIndex);
		String sMax = minmaxstr.substring(sepIndex + 1);
		double vMin;
		double vMax;
		try {
			vMin = Double.parseDouble(sMin);
			vMax = Double.parseDouble(sMax);
			// Equal bounds are refused too, so a given range never has zero width.
			if (vMin >= vMax) {
				return "err: bad minmaxstr=" + minmaxstr + ": min>=max";
			}
		} catch (Exception ex) {
			return "err: bad minmaxstr=" + minmaxstr + " bad min/max";
		}
		axisAuto[index] = 0;
		axisMin[index] = vMin;
		axisMax[index] = vMax;
		return "";
	}

	/**
	 * Recomputes one automatic axis range; a given range (axisAuto 0) is left alone. It starts
	 * from 0..1, takes the axis variable's extent if there is one, and for the Y axes widens the
	 * result to cover every shown variable plotted on that axis. With colour-by-set only the
	 * extents of enabled sets count. A zero-width result is widened to min..min+1.
	 */
	void updateAxisRange(int axisIndex) {
		if (axisAuto[axisIndex] == 0) {
			return; // range given, no change
		}
		// These defaults stay when no axis variable is set; for a Y axis the plotted variables
		// then only widen 0..1, so 0 and 1 always remain in view.
		axisMin[axisIndex] = 0;
		axisMax[axisIndex] = 1;
		ValueRange previousRange = null;
		if (axisVariable[axisIndex] != -1) {
			DataSeries axisVar = getVariable(axisVariable[axisIndex]);
			if (axisVar != null) {
				if (colorBySet != 0) { // only the enabled sets count
					// Sets past the end of this variable's extents hold no data for it, so the
					// loop stops there.
					for (int i = 0; i < variableSets.size(); i++) {
						if (variableSets.elementAt(i).code != 0) {
							if (i >= axisVar.extents.size())
								break;
							ValueRange curRange = (ValueRange)axisVar.extents.elementAt(i);
							if (curRange == null)
								continue; // no entry
							// The first enabled extent replaces the 0..1 default and later ones
							// only widen it: extents 2..5 and -1..3 give -1..5.
							if (previousRange == null) {
								axisMin[axisIndex] = curRange.min;
								axisMax[axisIndex] = curRange.max;
							} else {
								if (curRange.min < axisMin[axisIndex]) {
									axisMin[axisIndex] = curRange.min;
								}
								if (curRange.max > axisMax[axisIndex]) {
									axisMax[axisIndex] = curRange.max;
								}
							}
							previousRange = curRange;
						}
					}
					if (previousRange == null) { // all hidden
						axisMin[axisIndex] = axisVar.minValue;
						axisMax[axisIndex] = axisVar.maxValue;
					}
				} else {
					axisMin[axisIndex] = axisVar.minValue;
					axisMax[axisIndex] = axisVar.maxValue;
				}
			}
		}
		if (axisIndex != 0) { // Y axes also cover every shown variable plotted on them
			for (int i = 0; i < variables.size(); i++) {
				DataSeries vi = getVariable(i);
				if (vi != null) {
					// yAxis holds 1 or 2, matching axisIndex. Unlike the axis-variable step above,
					// these ranges only widen the current bounds, so the result still includes the
					// axis variable's range or 0..1.
					if (vi.showValues != 0 && vi.yAxis == axisIndex) {
						if (colorBySet != 0) {
							for (int j = 0; j < variableSets.size(); j++) {
								if (variableSets.elementAt(j).code != 0) {
									if (j >= vi.extents.size())
										break;
									ValueRange curRange = (ValueRange)vi.extents.elementAt(j);
									if (curRange == null)
										continue; // no entry
									if (curRange.min < axisMin[axisIndex]) {
										axisMin[axisIndex] = curRange.min;
									}
									if (curRange.max > axisMax[axisIndex]) {
										axisMax[axisIndex] = curRange.max;
									}
								}
							}
						} else {
							if (vi.minValue < axisMin[axisIndex]) {
								axisMin[axisIndex] = vi.minValue;
							}
							if (vi.maxValue > axisMax[axisIndex]) {
								axisMax[axisIndex] = vi.maxValue;
							}
						}
					}
				}
			}
		}
		// All values equal to 4 give 4..5, which keeps scaleValue from dividing by zero.
		if (axisMin[axisIndex] == axisMax[axisIndex]) {
			axisMax[axisIndex] = axisMin[axisIndex] + 1;
		}
	}

	void updateAllRanges() {
		// Each call reads and writes only its own axis entries, so the order of the three axes
		// does not change the result.
		for (int i = 0; i < 3; i++) {
			updateAxisRange(i);
		}
	}

	/**
	 * True when the variable is shown or is one of the three axis variables; handleCommand uses it
	 * to skip repaints for changes that cannot be seen. A null or out-of-range index gives false.
	 */
	boolean affectsDrawing(int varIndex) {
		DataSeries v = getVariable(varIndex);
		if (v == null) {
			return false;
		}
		if (v.showValues != 0) {
			return true;
		}
		for (int i = 0; i < 3; i++) {
			if (axisVariable[i] == varIndex) {
				return true;
			}
		}
		return false;
	}

	void applyRangeString() {
		// With "None" both Y axes become automatic; otherwise the same "min,max" text fixes Y1 and
		// Y2, and a bad string leaves each axis as it was because parseRange changes nothing on
		// error.
		if (rangeSpec.equals("None")) { // same range for Y1 and Y2
			axisAuto[1] = axisAuto[2] = 1;
		} else {
			parseRange(1, rangeSpec);
			parseRange(2, rangeSpec);
		}
		updateAllRanges();
		y1Min = axisMin[1];
		y1Max = axisMax[1];
	}

	DataSeries getVariable(int index) {
		// Returns null for a negative or too large index, and also for a null slot left by growing
		// the vector.
		if (index >= 0 && index < variables.size()) {
			return variables.elementAt(index);
		}
		return null;
	}

	DataSeries findVariable(String name) {
		// Returns the first variable whose title equals name exactly, skipping null slots, or null
		// when none matches.
		for (int i = 0; i < variables.size(); i++) {
			DataSeries v = variables.elementAt(i);
			if (v != null && v.title.equals(name)) {
				return v;
			}
		}
		return null;
	}

	public void repaint() {
		repaintRegion(null);
	}

	public void repaintRegion(Rectangle r) {
		// The cached image is dropped before the repaint request, so the next paintGraph redraws
		// everything even when only r is invalidated.
		offscreenImage = null;
		if (r == null) {
			canvas.repaint();
		} else {
			canvas.repaint(r.x, r.y, r.width, r.height);
		}
	}

	public void paintGraph(Graphics g) { // actual redraw always in offscreen
		// Copies the cached image when there is one; otherwise it recomputes the layout from the
		// canvas size, renders into a new offscreen image and copies that.
		if (offscreenImage != null) {
			g.drawImage(offscreenImage, 0, 0, (int)totalWidth, (int)totalHeight, host);
			return;
		}
		if (zoomPanel != null) {
			Rectangle r = canvas.getBounds();
			totalWidth = r.getWidth();
			totalHeight = r.getHeight();
		}
		// The left margin is 15% of the width plus 10 pixels: an 800-pixel canvas gives plotLeft
		// 130.
		plotLeft = totalWidth * LEFT_MARGIN_RATIO + 10;
		if (fonts[5] == null) {
			plotLeft = 70;
		} // fix for no numbers
		plotTop = 70;
		// The plot is a square whose side is sizeFraction times the smaller canvas side: 800 by
		// 600 with 0.7 gives 420 by 420.
		plotWidth = totalWidth * sizeFraction;
		plotHeight = totalHeight * sizeFraction;
		plotWidth = plotHeight = Math.min(plotWidth, plotHeight); // square plot area
		if (zoomPanel != null) {
			// The selection panel's plotArea frame is kept equal to the plot rectangle.
			if (zoomPanel.plotArea != null) {
				zoomPanel.plotArea.setFrame(plotLeft, plotTop, plotWidth, plotHeight);
			}
		}
		// A zero-size canvas creates no image, so offscreenImage stays null and the next paint
		// tries again.
		if (totalWidth <= 0 || totalHeight <= 0) {
			return;
		}
		// The image and its gradient background exist before drawGraph, which paints over them.
		offscreenImage = canvas.createImage((int)totalWidth, (int)totalHeight);
		Graphics gi = offscreenImage.getGraphics();
		devwin.fillGradient((Graphics2D)gi, devwin.panelColor,
				0, 0, (int)totalWidth, (int)totalHeight, false);
		drawGraph(gi, 0);
		gi.dispose();
		g.drawImage(offscreenImage, 0, 0, (int)totalWidth, (int)totalHeight, host);
	}

	/**
	 * Renders the graph in a fixed order: plot background, icon, zoom marker, title, X grid and
	 * numbers, X label, Y grid with Y1 and Y2 numbers, Y1 label, data, Y2 label, legend and frame.
	 * Positions measured on the way, such as the lowest X text, the widest Y2 number and the
	 * legend box, feed the later steps and end in contentRight and contentBottom for print.
	 */
	public void drawGraph(Graphics g, int action) { // action 0=screen, 1=save to file, 2=print.
		Graphics2D g2;
		g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Printed output keeps a plain plot area; the background fill goes only to the screen and
		// to image files.
		if (backgroundColor != devwin.panelColor.getRGB() && action != 2) {
			g2.setColor(new Color(backgroundColor));
			g2.fill(new Rectangle2D.Double(plotLeft, plotTop, plotWidth, plotHeight));
		}
		if (bmpIconIndex != -1) {
			g2.drawImage(devwin.images[bmpIconIndex], 5, 5, host);
			g2.setColor(Color.BLACK);
			g2.drawRect(5, 5, devwin.images[bmpIconIndex].getWidth(host),
					devwin.images[bmpIconIndex].getHeight(host));
		}
		// The ZOOM VIEW marker with the stack depth is drawn only on screen, in translucent red.
		if (action == 0 && zoomHistory != null && zoomHistory.size() > 0) {
			String zoomHistoryStr = "ZOOM VIEW " + zoomHistory.size();
			g2.setColor(new Color(255, 0, 0, 50));
			g2.setFont(devwin.hugeFont);
			g2.drawString(zoomHistoryStr, 5, (int)totalHeight - 10);
		}
		AffineTransform af = new AffineTransform(); // rotates the vertical axis labels
		af.rotate(4.71238898038469);
		if (fonts[3] != null) {
			g2.setFont(fonts[3]);
			Rectangle2D r = g2.getFontMetrics().getStringBounds(graphTitle, g2);
			// The title is centred over the plot: its left edge is the plot centre minus half the
			// text width.
			float titleCenter = (float)(plotLeft + plotWidth / 2.0 - r.getWidth() / 2.0);
			g2.setColor(new Color(textColors[COLOR_TITLE]));
			g2.drawString(graphTitle, titleCenter, 25f);
		}
		// graph rectangle
		Color gridLineColor = new Color(gridColor);
		double x = plotLeft;
		// plotWidth 420 gives 42 pixels between grid lines before any log scaling.
		double xStep = plotWidth / (TICK_COUNT - 1);
		double yStep = plotHeight / (TICK_COUNT - 1);
		// plotBottom is set here rather than in paintGraph, so the Y mappers are valid only after
		// a drawGraph call.
		plotBottom = plotTop + yStep * (TICK_COUNT - 1);
		double bottomY = plotBottom;
		double bottomOuterY = bottomY + 10;
		double lastBottomY = bottomOuterY;
		// Value step between tick labels: an axis 0..10 gets ticks at 0, 1, ..., 10.
		double xValStep = (getXMax() - getXMin()) / (TICK_COUNT - 1);
		double y1ValStep = (getY1Max() - getY1Min()) / (TICK_COUNT - 1);
		double y2ValStep = (getY2Max() - getY2Min()) / (TICK_COUNT - 1);
		if (fonts[4] != null) {
			g2.setFont(fonts[4]);
		}
		double prevXNumberEnd = 0;
		double leftX = x;
		double leftTickX = leftX - 10;
		double y1LabelX = leftTickX;
		// after a number is drawn the next tick gets none
		boolean drawXnum = true;
		for (int i = 0; i < TICK_COUNT; i++) {
			if (i != 0 && i != TICK_COUNT - 1) {
				g.setColor(gridLineColor);
			} else { // edges
				g.setColor(Color.black);
			}
			if (gridEnabled != 0 || i == 0 || i == TICK_COUNT - 1) {
				g2.draw(new Line2D.Double(x, plotTop, x, bottomY));
			}
			if (fonts[4] != null) {
				// At most every other tick gets a number, and a number is also left out when it
				// would start within 2 pixels of the previous number's end.
				if (drawXnum) {
					double xNumValue = getXMin() + xValStep * i;
					String xNumLabel = axisFormatters[0].format(xNumValue) + "";
					g2.setFont(fonts[4]);
					Rectangle2D r = g2.getFontMetrics().getStringBounds(xNumLabel, g2);
					float xNumberLeft = (float)(x - r.getWidth() / 2.0);
					if (xNumberLeft > prevXNumberEnd + 2) { // no overlap
						g.setColor(Color.black);
						g2.draw(new Line2D.Double(x, bottomY, x, bottomOuterY));
						g2.setColor(new Color(textColors[COLOR_X_NUMBERS]));
						g2.drawString(xNumLabel, xNumberLeft, (float)(bottomOuterY + r.getHeight()));
						prevXNumberEnd = xNumberLeft + r.getWidth();
						lastBottomY = bottomOuterY + r.getHeight();
						drawXnum = false;
					}
				} else {
					drawXnum = true;
				}
			}
			// The next line's position comes from scaleValue, so on a log axis the equal value
			// steps give uneven pixel gaps; after the last tick the computed position is not
			// drawn.
			x = plotLeft + scaleValue(getXMin() + xValStep * (i + 1), getXMin(), getXMax(), 0, plotWidth, logScale[0]);
		}
		if (fonts[0] != null) {
			g2.setFont(fonts[0]);
			String label = axisLabels[0];
			if (logScale[0] != 0) {
				label += " /log scale/";
			}
			Rectangle2D r = g2.getFontMetrics().getStringBounds(label, g2);
			float xLabelLeft = (float)(plotLeft + plotWidth / 2.0 - r.getWidth() / 2.0);
			g2.setColor(new Color(textColors[COLOR_X_TEXT]));
			g2.drawString(label, xLabelLeft, (float)(lastBottomY + r.getHeight()));
			lastBottomY += r.getHeight();
		}
		// contentBottom marks the lowest text so far; the legend may move it lower.
		contentBottom = lastBottomY + 5;
		// Ten steps of xStep reach the right edge of the plot, plotLeft + plotWidth.
		double rightX = plotLeft + 10 * xStep;
		double lastRightX = rightX;
		double y1LineY = bottomY;
		// Y numbers are drawn from the bottom up, and each must sit at least 2 pixels above the
		// top of the previous one; these limits track that top.
		double y1LabelLimit = totalHeight;
		double y2LineY = bottomY;
		double y2LabelLimit = totalHeight;
		boolean drawY1num = true;
		boolean drawY2num = true;
		for (int i = 0; i < TICK_COUNT; i++) {
			if (i != 0 && i != TICK_COUNT - 1) {
				g.setColor(gridLineColor);
			} else { // edges
				g.setColor(Color.black);
			}
			if (gridEnabled != 0 || i == 0 || i == TICK_COUNT - 1) {
				g2.draw(new Line2D.Double(leftX, y1LineY, rightX, y1LineY));
			}
			if (fonts[5] != null) {
				if (drawY1num) {
					double y1LabelVal = getY1Min() + y1ValStep * i;
					String y1label = axisFormatters[1].format(y1LabelVal) + "";
					g2.setFont(fonts[5]);
					Rectangle2D r = g2.getFontMetrics().getStringBounds(y1label, g2);
					// The baseline sits half a font size below the grid line, less 3 pixels, so
					// the number is roughly centred on the line.
					float y1NumberY = (float)(y1LineY + fonts[5].getSize2D() / 2.0 - 3.0);
					if (y1NumberY < y1LabelLimit - 2) {
						g.setColor(Color.black);
						g2.draw(new Line2D.Double(leftX, y1LineY, leftTickX, y1LineY));
						g2.setColor(new Color(textColors[COLOR_Y1_NUMBERS]));
						g2.drawString(y1label, (float)(leftTickX - r.getWidth() + 3.0), y1NumberY);
						y1LabelLimit = y1NumberY - r.getHeight();
						// y1LabelX moves left past the widest Y1 number so the rotated Y1 label
						// clears all of them.
						if (leftTickX - r.getWidth() - 10 < y1LabelX) {
							y1LabelX = leftTickX - r.getWidth() - 10;
						}
						drawY1num = false;
					}
				} else {
					drawY1num = true;
				}
			}
			// Y2 numbers appear only when a Y2 axis variable is set.
			if (fonts[6] != null && axisVariable[2] != -1) {
				if (drawY2num) {
					double y2LabelVal = getY2Min() + y2ValStep * i;
					String y2label = axisFormatters[2].format(y2LabelVal) + "";
					g2.setFont(fonts[6]);
					Rectangle2D r = g2.getFontMetrics().getStringBounds(y2label, g2);
					float y2NumberY = (float)(y2LineY + fonts[6].getSize2D() / 2.0 - 3.0);
					if (y2NumberY < y2LabelLimit - 2) {
						g.setColor(Color.black);
						g2.draw(new Line2D.Double(rightX, y2LineY, rightX + 10, y2LineY));
						g2.setColor(new Color(textColors[COLOR_Y2_NUMBERS]));
						g2.drawString(y2label, (float)(rightX + 14.0), y2NumberY);
						y2LabelLimit = y2NumberY - r.getHeight();
						drawY2num = false;
					}
					// lastRightX grows to the right end of the widest Y2 number so the Y2 label
					// and the legend start beyond it; this width check runs even for numbers left
					// out for overlap.
					if (rightX + 14 + r.getWidth() > lastRightX) {
						lastRightX = rightX + 14 + r.getWidth();
					}
				} else {
					drawY2num = true;
				}
			}
			y1LineY = bottomY - scaleValue(getY1Min() + y1ValStep * (i + 1),
					getY1Min(), getY1Max(), 0, plotHeight, logScale[1]);
			// Without a Y2 variable y2LineY stays on the bottom line, and no Y2 numbers are drawn
			// from it.
			if (axisVariable[2] != -1) {
				y2LineY = bottomY - scaleValue(getY2Min() + y2ValStep * (i + 1),
						getY2Min(), getY2Max(), 0, plotHeight, logScale[2]);
			}
		}
		if (fonts[1] != null) {
			// Deriving the font with af rotates the label text.
			g2.setFont(fonts[1].deriveFont(af));
			String label = axisLabels[1];
			if (logScale[1] != 0) {
				label += " /log scale/";
			}
			Rectangle2D r = g.getFontMetrics().getStringBounds(label, g);
			// With the rotated font the string's width runs vertically, so this centres the label
			// along the plot height.
			float yLabelTop = (float)(plotTop + plotHeight / 2.0 + r.getWidth() / 2.0);
			g2.setColor(new Color(textColors[COLOR_Y1_TEXT]));
			g2.drawString(label, (float)y1LabelX, yLabelTop);
		}
		// Points are drawn only when an X axis variable is set; each point pairs the j-th value of
		// a series with the j-th value of the X variable in the same set.
		if (axisVariable[0] != -1) {
			BasicStroke line1pxStroke = new BasicStroke(1.0F);
			double curX = 0, curY = 0;
			for (int i = 0; i < variables.size(); i++) {
				DataSeries v = getVariable(i);
				if (v != null && v.showValues != 0) {
					// markerStroke uses weight and outlines the unfilled markers. valueLineStroke
					// uses lineWidth for the connecting lines.
					BasicStroke markerStroke = new BasicStroke(v.weight);
					BasicStroke valueLineStroke = null;
					if (v.showLine == LINE_SOLID) {
						valueLineStroke = new BasicStroke(v.lineWidth);
					} else if (v.showLine == LINE_DASHED) {
						valueLineStroke = new BasicStroke(v.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0,
								(new float[] { 8, 8 }), 0);
					} else if (v.showLine == LINE_DOTTED) {
						valueLineStroke = new BasicStroke(v.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
								(new float[] { 2 }), 0);
					} else if (v.showLine == LINE_DASHDOT) {
						valueLineStroke = new BasicStroke(v.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1,
								(new float[] { 8, 4, 1, 4 }), 0);
					}
					// Each enabled set of the series is drawn in turn, in the series colour or,
					// with colour-by-set, in that set's own colour.
					for (int s = 0; s < variableSets.size(); s++) {
						if (s >= v.dataSets.size())
							break;
						Vector set = (Vector)v.dataSets.elementAt(s);
						if (set == null) continue;
						if (variableSets.elementAt(s).code != 0) {
							int plainColor = v.color;
							if (colorBySet != 0) {
								plainColor = ((ColorRef)v.setColors.elementAt(s)).color;
							}
							g2.setColor(new Color(plainColor));
							// yv.computeFor receives this set's extent and the graph to produce
							// the Y value that is mapped to pixels.
							ValueRange curRange = (ValueRange)v.extents.elementAt(s);
							for (int j = 0; j < set.size(); j++) {
								// A set stops when the X variable has no such set or fewer values
								// than this series, so points without an X partner are not drawn.
								DataSeries xVar = getVariable(axisVariable[0]);
								if (s >= xVar.dataSets.size())
									break;
								Vector xSet = (Vector)xVar.dataSets.elementAt(s);
								if (xSet == null || j >= xSet.size())
									break;
								DataValue yv = (DataValue)set.elementAt(j);
								DataValue xv = (DataValue)xSet.elementAt(j);
								// curX and curY keep their values across sets and variables, so
								// prevX and prevY always hold the last mapped point. The j
								// != 0 test below prevents a line from joining two different sets.
								double prevX = curX;
								double prevY = curY;
								curX = xToPixel(xv.value);
								// Points off the plot, with one pixel of slack, are skipped; the
								// next point then sees prevX or prevY off the plot, so no line
								// joins an off-plot point.
								if (curX < plotLeft - 1 || curX > plotLeft + plotWidth + 1)
									continue; // out of range
								if (v.yAxis == 1) {
									curY = y1ToPixel(yv.computeFor(curRange, this));
								} else {
									curY = y2ToPixel(yv.computeFor(curRange, this));
								}
								if (curY < plotTop - 1 || curY > plotTop + plotHeight + 1)
									continue;
								// A segment to the previous point is drawn only inside the same
								// set (j != 0) and only when both ends lie on the plot.
								if (j != 0 && v.showLine != LINE_NONE
										&& prevX >= plotLeft - 1 && prevX <= plotLeft + plotWidth + 1
										&& prevY >= plotTop - 1 && prevY <= plotTop + plotHeight + 1) {
									g2.setStroke(valueLineStroke);
									g2.draw(new Line2D.Double(prevX, prevY, curX, curY));
								}
								// Markers are centred on the point with pointSize as half-size, so
								// pointSize 4 gives an 8 by 8 marker; filled markers use the
								// colour alone, outlined ones use markerStroke.
								if (v.shape == SHAPE_CIRCLE) {
									if (v.filled == 1) {
										g2.fillOval((int)curX - v.pointSize, (int)curY - v.pointSize,
												v.pointSize * 2, v.pointSize * 2);
									} else {
										g2.setStroke(markerStroke);
										g2.drawOval((int)curX - v.pointSize, (int)curY - v.pointSize,
												v.pointSize * 2, v.pointSize * 2);
									}
								} else if (v.shape == SHAPE_SQUARE) {
									if (v.filled == 1) {
										g2.fillRect((int)curX - v.pointSize, (int)curY - v.pointSize,
												v.pointSize * 2, v.pointSize * 2);
									} else {
										g2.setStroke(markerStroke);
										g2.drawRect((int)curX - v.pointSize, (int)curY - v.pointSize,
												v.pointSize * 2, v.pointSize * 2);
									}
								} else if (v.shape == SHAPE_TRIANGLE) {
									// Triangle with its base pointSize below the point and its
									// apex pointSize above it.
									int[] tpX = { (int)curX - v.pointSize, (int)curX + v.pointSize,
											(int)curX };
									int[] tpY = { (int)curY + v.pointSize, (int)curY + v.pointSize,
											(int)curY - v.pointSize };
									if (v.filled == 1) {
										g2.fillPolygon(tpX, tpY, 3);
									} else {
										g2.setStroke(markerStroke);
										g2.drawPolygon(tpX, tpY, 3);
									}
								} else if (v.shape == SHAPE_DIAMOND) {
									// Diamond with its four corners pointSize left, above, right
									// and below the point.
									int[] tpX = { (int)curX - v.pointSize, (int)curX, (int)curX + v.pointSize,
											(int)curX };
									int[] tpY = { (int)curY, (int)curY - v.pointSize, (int)curY,
											(int)curY + v.pointSize };
									if (v.filled == 1) {
										g2.fillPolygon(tpX, tpY, 4);
									} else {
										g2.setStroke(markerStroke);
										g2.drawPolygon(tpX, tpY, 4);
									}
								}
							}
						}
					}
				}
			}
			// The 1-pixel stroke is restored so the legend and frame that follow are not drawn
			// with a series stroke.
			g2.setStroke(line1pxStroke);
		}
		if (axisVariable[2] != -1 && fonts[2] != null) {
			g2.setFont(fonts[2].deriveFont(af));
			String label = axisLabels[2];
			if (logScale[2] != 0) {
				label += " /log scale/";
			}
			Rectangle2D r = g.getFontMetrics().getStringBounds(label, g);
			float yLabelTop = (float)(plotTop + plotHeight / 2.0 + r.getWidth() / 2.0);
			// The Y2 label starts one text height right of the widest Y2 number, and lastRightX
			// then grows by the same amount so the legend starts past the label.
			float xLabelLeft = (float)(lastRightX + r.getHeight());
			g2.setColor(new Color(textColors[COLOR_Y2_TEXT]));
			g2.drawString(label, xLabelLeft, yLabelTop);
			lastRightX += r.getHeight();
		}
		// legend
		x = lastRightX + 10;
		// By default the legend starts 10 pixels right of the Y2 text and 4 pixels below the plot
		// top; legendX and legendY, when set, replace these.
		double y = plotTop + 4;
		double legendTop = y;
		if (legendX != -1) {
			x = legendX + 5;
		}
		if (legendY != -1) {
			y = legendY + 4;
			legendTop = y;
		}
		double legendRight = x;
		boolean hasLegendEntry = false;
		if (fonts[7] != null) {
			g2.setFont(fonts[7]);
			// One entry per enabled set of each shown series: a 10-pixel marker sample, a line
			// sample when the series draws lines, then the name; entries step down by at least 20
			// pixels.
			for (int i = 0; i < variables.size(); i++) {
				DataSeries v = getVariable(i);
				if (v == null || v.showValues == 0) {
					continue;
				}
				for (int s = 0; s < variableSets.size(); s++) {
					if (s >= v.dataSets.size())
						break;
					Vector set = (Vector)v.dataSets.elementAt(s);
					if (set == null) continue;
					if (variableSets.elementAt(s).code != 0) {
						// With a user-placed legend the white box is painted once, before the
						// first entry, using the legend frame stored by the previous draw.
						if (!hasLegendEntry && legendX > 0) {
							g2.setColor(Color.WHITE);
							g2.fillRect((int)(x - 5), (int)(legendTop - 4),
									(int)zoomPanel.legendArea.getWidth(),
									(int)zoomPanel.legendArea.getHeight());
						}
						hasLegendEntry = true;
						int plainColor = v.color;
						if (colorBySet != 0) {
							plainColor = ((ColorRef)v.setColors.elementAt(s)).color;
						}
						g2.setColor(new Color(plainColor));
						String varName = v.title;
						// Name suffixes: with colour-by-set, set index 0 shows as (1), and Y2
						// series add (Y2), as in "speed(2)(Y2)".
						if (colorBySet != 0) {
							varName += "(" + (s + 1) + ")";
						}
						if (v.yAxis == 2) {
							varName += "(Y2)";
						}
						Rectangle2D r = g2.getFontMetrics().getStringBounds(varName, g2);
						if (v.shape == SHAPE_CIRCLE) {
							if (v.filled == 1) {
								g2.fillOval((int)x, (int)y, 10, 10);
							} else {
								g2.drawOval((int)x, (int)y, 10, 10);
							}
						} else if (v.shape == SHAPE_SQUARE) {
							if (v.filled == 1) {
								g2.fillRect((int)x, (int)y, 10, 10);
							} else {
								g2.drawRect((int)x, (int)y, 10, 10);
							}
						} else if (v.shape == SHAPE_TRIANGLE) {
							int[] tpX = { (int)x, (int)x + 10, (int)x + 5 };
							int[] tpY = { (int)y + 10, (int)y + 10, (int)y };
							if (v.filled == 1) {
								g2.fillPolygon(tpX, tpY, 3);
							} else {
								g2.drawPolygon(tpX, tpY, 3);
							}
						} else if (v.shape == SHAPE_DIAMOND) {
							int[] tpX = { (int)x, (int)x + 5, (int)x + 10, (int)x + 5 };
							int[] tpY = { (int)y + 5, (int)y, (int)y + 5, (int)y + 10 };
							if (v.filled == 1) {
								g2.fillPolygon(tpX, tpY, 4);
							} else {
								g2.drawPolygon(tpX, tpY, 4);
							}
						}
						if (v.showLine != LINE_NONE) {
							g2.setStroke(new BasicStroke(2));
							g2.draw(new Line2D.Double(x - 5, y + 5, x + 13, y + 5));
							g2.setStroke(new BasicStroke(1));
						}
						g2.setColor(new Color(textColors[COLOR_LEGEND]));
						Rectangle2D r1 = g2.getFontMetrics().getStringBounds(varName, g);
						g2.drawString(varName, (float)(x + 15), (float)(y + r1.getHeight() / 2.0));
						// legendRight tracks the widest entry so the frame drawn below fits every
						// name.
						if (x + 15 + r1.getWidth() > legendRight) {
							legendRight = x + 15 + r1.getWidth();
						}
						y += Math.max(20, r1.getHeight());
					}
				}
			}
			// The legend frame is stored in zoomPanel.legendArea and outlined; it may then widen
			// lastRightX and lower contentBottom.
			if (hasLegendEntry) {
				g2.setColor(Color.BLACK);
				if (zoomPanel != null) {
					zoomPanel.legendArea.setFrame(x - 5, legendTop - 4, legendRight
							- (x - 10), y - legendTop);
					g.drawRect((int)zoomPanel.legendArea.getX(),
							(int)zoomPanel.legendArea.getY(),
							(int)zoomPanel.legendArea.getWidth(),
							(int)zoomPanel.legendArea.getHeight());
					if (legendRight + 5 > lastRightX) {
						lastRightX = legendRight + 5;
					}
					if (y > lastBottomY) {
						contentBottom = y + 5;
					}
				}
			}
		}
		// contentRight and contentBottom give print the extent of everything drawn, which it
		// scales to fit the page.
		contentRight = lastRightX + 5;
		// Printed output leaves out the frame around the canvas.
		if (action != 2) {
			g.setColor(Color.black);
			g.drawRect(0, 0, canvas.getSize().width - 1, canvas.getSize().height - 1);
		}
	}

	// looks up the BMP_SYSV icon and queues it for loading if it is not cached yet
	public void loadIcon() {
		// findCachedImage gives -1 when the icon is not cached; the request is then queued and the
		// loader thread resumed.
		bmpIconIndex = devwin.loaderThread.findCachedImage("BMP_SYSV", "local");
		if (bmpIconIndex != -1) {
			return;
		}
		devwin.loaderThread.pending.add(new ImageRequest("BMP_SYSV", windowId, host,
				null, null, 0, 0, "local", null, null, null, this));
		devwin.loaderThread.resume();
	}

	/**
	 * Sets up a landscape print job of this graph with 10-point margins on each side, shows the
	 * print dialog and prints; the job calls print back for the page. An info dialog follows only
	 * a completed job, and an exception shows an error dialog instead.
	 */
	void printGraph() {
		SplashDialog splash = new SplashDialog("Please wait, looking for printers...");
		// The splash stays up while getPrinterJob runs and is closed before the print dialog
		// opens.
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(("Print_" + graphTitle).replace(' ', '_'));
		PageFormat pf = new PageFormat();
		pf.setOrientation(PageFormat.LANDSCAPE);
		Paper paper = new Paper();
		double margin = 10.0;
		paper.setImageableArea(margin, margin, paper.getWidth() - margin * 2,
				paper.getHeight() - margin * 2);
		pf.setPaper(paper);
		job.setPrintable(this, pf);
		if (splash != null) {
			splash.setVisible(false);
			splash.dispose();
			splash = null;
		}
		boolean printErr = false;
		if (job.printDialog()) {
			try {
				job.print();
			} catch (Exception ex) {
				printErr = true;
				new ErrorDialog("Printing problem: " + ex.getMessage(),
						"Error!", devwin.mainWindow, true);
			}
		} else {
			printErr = true; // cancelled: nothing was sent
		}
		// The info message appears only when the job was printed.
		if (!printErr) {
			new ErrorDialog("Graph image sent to printer", "Info", devwin.mainWindow, false);
		}
	}

	/**
	 * Prints only page 0. The graph is scaled uniformly so contentRight and contentBottom plus 10
	 * fit the imageable area: content 600 by 500 on a 720 by 540 area gives min(720 / 610, 540 /
	 * 510), about 1.06. drawGraph runs with action 2, so the plot background and canvas frame are
	 * left out.
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
		if (pageIndex > 0) {
			return Printable.NO_SUCH_PAGE;
		}
		double pageWidth = pf.getImageableWidth(), pageHeight = pf.getImageableHeight();
		double fitXY = Math.min(pageWidth / (contentRight + 10), pageHeight
				/ (contentBottom + 10));
		Graphics2D g2 = (Graphics2D)g;
		g2.translate(pf.getImageableX(), pf.getImageableY());
		AffineTransform af = new AffineTransform();
		af.scale(fitXY, fitXY);
		g2.transform(af);
		drawGraph(g2, 2);
		return Printable.PAGE_EXISTS;
	}

	/**
	 * Opens a colour chooser for a series (setIndex -1) or for one of its sets, starting from the
	 * current colour; a set without its own colour starts from the series colour. On OK it stores
	 * the choice, growing setColors when needed, and returns the RGB int as text; on cancel or an
	 * unknown variable it returns "cancel".
	 */
	String chooseVariableColor(int varIndex, int setIndex) {
		DataSeries v = getVariable(varIndex);
		if (v == null) {
			return "cancel";
		}
		String title = "Color for '" + v.title + "':";
		JColorChooser choose = new JColorChooser();
		int currentRGB = v.color;
		ColorRef setColorRef = null;
		Color chosen = null;
		if (setIndex != -1 && setIndex < v.setColors.size()) {
			setColorRef = (ColorRef)v.setColors.elementAt(setIndex);
			if (setColorRef != null) {
				currentRGB = setColorRef.color;
			}
		}
		chosen = JColorChooser.showDialog(host.getContentPane(), title, new Color(currentRGB));
		if (chosen != null) {
			int chosenRgb = chosen.getRGB();
			if (setIndex == -1) {
				v.color = chosenRgb;
			} else if (setColorRef == null) {
				if (setIndex >= v.setColors.size()) {
					v.setColors.setSize(setIndex + 1);
				}
				v.setColors.setElementAt(new ColorRef(chosenRgb), setIndex);
			} else {
				setColorRef.color = chosenRgb;
			}
			host.toFront();
			return chosenRgb + "";
		} else {
			host.toFront();
			return "cancel";
		}
	}

	/**
	 * Same as chooseVariableColor for the text colour slot whatColor, numbered as the COLOR_
	 * constants; out-of-range slots return "cancel" without a dialog.
	 */
	String chooseLabelColor(int whatColor) {
		if (whatColor < 0 || whatColor >= 8) {
			return "cancel";
		}
		String[] colorStrings = { "X-axis text", "Y1-axis text", "Y2-axis text", "Graph Title",
				"X-axis numbers", "Y1-axis numbers", "Y2-axis numbers", "Legend text" };
		String title = "Color for '" + colorStrings[whatColor] + "':";
		JColorChooser choose = new JColorChooser();
		Color rgb = JColorChooser.showDialog(host.getContentPane(), title, new Color(
				textColors[whatColor]));
		if (rgb != null) {
			textColors[whatColor] = rgb.getRGB();
			host.toFront();
			return textColors[whatColor] + "";
		} else {
			host.toFront();
			return "cancel";
		}
	}

	/**
	 * Asks ImageIO for its writable formats, lets the user pick a file with one of those
	 * extensions, renders the graph on white at canvas size with action 1, and writes it in the
	 * format matching the extension. Results and failures are reported in dialogs.
	 */
	void saveImage() {
		Class imageio;
		String[] formats = null;
		try {
			// ImageIO is called by reflection so that old Java versions still run
			imageio = Class.forName("javax.imageio.ImageIO");
			Method namesMethod = imageio.getMethod("getWriterFormatNames", null);
			formats = (String[])(namesMethod.invoke(null, null));
		} catch (Exception ex) {
			new ErrorDialog("cannot save image: probably old java", "Error!", host, true);
			return;
		}
		JFileChooser fc = new JFileChooser();
		ExtensionFileFilter fileFilter = new ExtensionFileFilter();
		for (int i = 0; i < formats.length; i++) {
			fileFilter.addExtension(formats[i]);
		}
		fileFilter.setDescription("Available formats: ");
		fc.setFileFilter(fileFilter);
		fc.setAcceptAllFileFilterUsed(false);
		fc.setDialogTitle("Save as...(file extension defines format)");
		if (outputFile != null)
			fc.setSelectedFile(outputFile);
		int choice = fc.showSaveDialog(host);
		if (choice != JFileChooser.APPROVE_OPTION)
			return;
		outputFile = fc.getSelectedFile();
		// The image has the canvas size, so the file matches the screen layout; action 1 leaves
		// out the ZOOM VIEW marker.
		BufferedImage bi = new BufferedImage((int)totalWidth, (int)totalHeight,
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.WHITE);
		g.fill(new Rectangle2D.Double(0, 0, totalWidth, totalHeight));
		drawGraph(g, 1);
		g.dispose();
		try {
			String path = outputFile.getAbsolutePath();
			String fmt = null;
			int dot = path.lastIndexOf('.');
			if (dot != -1) {
				String format = path.substring(dot + 1);
				for (int i = 0; i < formats.length; i++) {
					if (format.equalsIgnoreCase(formats[i])) {
						fmt = formats[i];
						break;
					}
				}
			}
			// A file named "plot" is saved as "plot." followed by the first format name, and that
			// path is reported.
			if (fmt == null) { // unknown extension: use the first format
				fmt = formats[0];
				outputFile = new File(path + "." + fmt);
				path = outputFile.getAbsolutePath();
			}
			Class[] params = new Class[3];
			params[0] = RenderedImage.class;
			params[1] = String.class;
			params[2] = File.class;
			Object[] args = new Object[3];
			args[0] = bi;
			args[1] = fmt;
			args[2] = outputFile;
			Method writeMethod = imageio.getMethod("write", params);
			writeMethod.invoke(null, args);
			new ErrorDialog("Graph Image saved in file:\n" + path, "Info!", host, false);
		} catch (Exception e) {
			new ErrorDialog("Error saving image " + e.getMessage(),
					"Error!", host, true);
		}
	}

	/**
	 * Returns the next run of non-whitespace characters, skipping leading whitespace, and consumes
	 * the whitespace that ends it; at end of input it returns what was collected, so "" means no
	 * more tokens.
	 */
	public String readToken(BufferedReader in) throws IOException {
	    StringBuffer value = new StringBuffer();
		int c;
		while ((c = in.read()) != -1) {
			if (Character.isWhitespace((char)c)) {
				if (value.length() != 0) {
					return value.toString();
				}
			} else {
				value.append((char)c);
			}
		}
		return value.toString();
	}

	// reads a data file into the set named fname; returns a result line or an "err:" message
	String readDataSet(BufferedReader in, String fname, String reload, String setCode) {
		// Expected layout: the word title, a line with the title, the word variables, a count n, n
		// names, two more tokens, then values interleaved by variable. The set is found or created
		// by name; known names reuse their variable and new names append one. Success returns,
		// tab-separated, "old" or "new" with the name for each variable, then the graph title and
		// fname.
		DataSeries[] fileVars = null;
		boolean[] known = null;
		int varCount = 0;
		String ref = "";
		ByteLabel set = null;
		int setIndex = 0; // index of the data set
		for (int i = 0; i < variableSets.size(); i++) {
			ByteLabel candidate = variableSets.elementAt(i);
			if (candidate.label.equals(fname)) {
				set = candidate;
				setIndex = i;
				break;
			}
		}
		if (set == null) {
			setIndex = variableSets.size();
			set = new ByteLabel((byte)1, fname);
			variableSets.add(set);
		}
		// Set 0 is switched on again; a set created above for fname still stays in variableSets.
		if (colorBySet == 0) { // only one set is kept
			variableSets.elementAt(0).code = 1;
			setIndex = 0;
		} else {
			// setCode, when given, becomes the set's enabled flag.
			if (!setCode.equals("")) {
				set.code = (byte)Integer.parseInt(setCode);
			}
		}
		try {
			String s = readToken(in);
			if (s.length() != 0 && s.equals("title")) {
				// The title is the next non-empty line after the keyword, with one leading and one
				// trailing quote removed.
				while ((s = in.readLine()) != null) {
					if (!s.equals(""))
						break;
				}
				if (s.charAt(s.length() - 1) == '"') {
					s = s.substring(0, s.length() - 1);
				}
				if (s.charAt(0) == '"') {
					s = s.substring(1);
				}
				String title = s;
				if (!readToken(in).equals("variables")) {
					ref = "err:no 'variables' keyword";
				} else {
					// On a "reload", the current title is kept instead of taking the file's
					// title.
					if (!reload.equals("reload")) {
						graphTitle = title;
					}
					ref = readToken(in);
					if (ref.length() != 0) {
						// A count that is not a number throws and is caught below, giving "err:"
						// with the exception text.
						varCount = Integer.parseInt(ref);
						fileVars = new DataSeries[varCount];
						known = new boolean[varCount];
						for (int i = 0; i < varCount; i++) {
							ref = readToken(in);
							if (ref.length() == 0) {
								ref = "err:in var name " + i;
								break;
							}
							// Matching first tries the variable at the same position, then any
							// variable with that name.
							DataSeries v = getVariable(i);
							if (v == null || !v.title.equals(ref)) {
								v = findVariable(ref);
							}
							if (v == null) {
								known[i] = false;
								v = new DataSeries(this, ref);
								variables.add(v);
							} else {
								known[i] = true;
							}
							// Each variable gets a fresh point set and a 0,0 extent for the set, so
							// old data of this set is replaced, not appended. An existing set
							// color is kept; a missing one starts from the variable's color.
							Vector<DataValue> pointSet = new Vector<DataValue>(100, 50);
							if (setIndex >= v.dataSets.size()) {
								v.dataSets.setSize(setIndex + 1);
							}
							v.dataSets.setElementAt(pointSet, setIndex);
							ValueRange range = new ValueRange(0, 0);
							if (setIndex >= v.extents.size()) {
								v.extents.setSize(setIndex + 1);
							}
							v.extents.setElementAt(range, setIndex);
							if (setIndex >= v.setColors.size()) {
								v.setColors.setSize(setIndex + 1);
							}
							if (v.setColors.elementAt(setIndex) == null) {
								v.setColors.setElementAt(new ColorRef(v.color), setIndex);
							}
							fileVars[i] = v;
						}
						if (!ref.startsWith("err:")) {
							// The two tokens after the names must both be present; their values
							// are not checked.
							s = readToken(in);
							String setName = readToken(in);
							if (s.length() != 0 && setName.length() != 0) {
								// values are listed one variable after another
								int valueIndex = 0;
								while ((ref = readToken(in)).length() > 0) {
									// Values go to the variables in turn. Example: varCount=2 with
									// tokens a b c d gives var0={a,c} and var1={b,d}.
									fileVars[valueIndex++].addValue(ref, setIndex);
									if (valueIndex >= varCount)
										valueIndex = 0;
								}
							} else {
								ref = "err:no 'variablesets XX'";
							}
						}
					} else {
						ref = "err:no 'n_vars'";
					}
				}
			} else {
				ref = "err:no 'title' keyword";
			}
		} catch (Exception ex) {
			ref = "err:" + ex.getMessage();
		}
		// On success the points of this set are sorted by sortMode.
		if (!ref.startsWith("err:") && fname != null) {
			// for each variable: "old" or "new" and its name
			String complete = "";
			for (int i = 0; i < varCount; i++) {
				if (i != 0)
					complete += "\t";
				if (known[i]) {
					complete += "old";
				} else {
					complete += "new";
				}
				complete += "\t" + fileVars[i].title;
			}
			ref = complete + "\t" + graphTitle + "\t" + fname;
			sortSet(setIndex);
			return ref;
		}
		return ref;
	}

	/**
	 * Builds http or https, the server host and webPort, then rpath with spaces turned into '+',
	 * or the label when rpath is empty, and reads the response with readDataSet under the set name
	 * label. A failure to connect or read gives one fixed "err:" message; errors in the data come
	 * from readDataSet.
	 */
	String loadFromUrl(String label, String rpath, String reload, String setCode) {
		String result = null;
		String sslSuffix = "";
		// https is used when SocketClient.useSsl is set or the app window's protocol is https.
		if (SocketClient.useSsl || host.appWindow.protocol.equals("https")) {
			sslSuffix = "s";
		}
		String urlText = "http" + sslSuffix + "://" + host.serverHost;
		if (host.serverHost.indexOf(':') != -1) { // IPv6 address
	        urlText = "http" + sslSuffix + "://" + '[' + host.serverHost + ']';
	    }
		String path = rpath.replace(' ', '+');
		if (!path.equals("")) {
			urlText += ":" + host.appWindow.webPort + "/" + path;
		} else {
			urlText += ":" + host.appWindow.webPort + "/" + label;
		}
		urlText = urlText.trim();
		BufferedReader in = null;
		InputStream stream = null;
		URL url = null;
		try {
			url = new URL(urlText);
			stream = url.openStream();
			in = new BufferedReader(new InputStreamReader(stream));
			if (in != null) {
				result = readDataSet(in, label, reload, setCode);
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		} catch (Exception ex) {
			result = "err: problem loading remote file from web server";
		}
		try {
			if (in != null) {
				in.close();
			}
			if (stream != null) {
				stream.close();
			}
		} catch (IOException ex) {
		}
		return result;
	}

	/**
	 * Reads a data file into the set named by its path and puts the result in reply[0]:
	 * readDataSet's reply, an "err:" message, or "cancel" when the chooser is dismissed. An empty
	 * fpath opens a chooser limited to the mpf1d extension; a null fpath is reported as an error.
	 */
	void loadFromFile(String[] reply, String fpath, String reload, String setCode) {
		String ok = "cancel";
		if (fpath == null) {
			String message = "err: null fpath," + reply[0] + ",reload=" + reload;
			System.out.println(message);
			reply[0] = message;
			return;
		}
		if (fpath.equals("")) { // no fpath given: ask the user
			boolean isReadOnly = UIManager.getBoolean("FileChooser.readOnly");
			// The chooser is created read-only, and the previous flag is restored right after.
			UIManager.put("FileChooser.readOnly", Boolean.TRUE);
			JFileChooser fc = new JFileChooser();
			UIManager.put("FileChooser.readOnly", new Boolean(isReadOnly));
			String allowedExtensions[] = { "mpf1d" };
			ExtensionFileFilter fileFilter = new ExtensionFileFilter(allowedExtensions,
					"ICMP data files");
			fc.setAcceptAllFileFilterUsed(false);
			fc.setDialogTitle("Choose input file...");
			fc.addChoosableFileFilter(fileFilter);
			if (inputFile != null)
				fc.setSelectedFile(inputFile);
			int choice = fc.showOpenDialog(host);
			if (choice != JFileChooser.APPROVE_OPTION) {
				reply[0] = ok;
				return;
			}
			inputFile = fc.getSelectedFile();
			fpath = inputFile.getAbsolutePath();
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new FileReader(fpath));
			if (in != null) {
				ok = readDataSet(in, fpath, reload, setCode);
				try {
					in.close();
				} catch (IOException ex) {
				}
			}
		} catch (Exception ex) {
			ok = "err:" + ex.getMessage();
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex2) {
			}
		}
		reply[0] = ok;
		return;
	}

	// moves the visible ranges by the drag distance from dragStart, keeping the scale
	void panView(int x, int y) {
		// Pushes the current ranges to zoomHistory and fixes all axes. Dragging left shows higher
		// X values and dragging down shows higher Y values: dragging 42 pixels left on a 420-pixel
		// plot showing 0..10 moves X to 1..11. The shift is linear even on log axes.
		if (zoomHistory == null) {
			return;
		}
		int dragDeltaX = dragStart.x - x;
		int dragDeltaY = dragStart.y - y;
		ZoomState thisZoom = new ZoomState(axisMin, axisMax, axisAuto);
		zoomHistory.add(thisZoom);
		for (int i = 0; i < 3; i++) {
			axisAuto[i] = 0;
			if (i == 0) {
				double xShift = dragDeltaX * (axisMax[i] - axisMin[i]) / plotWidth;
				axisMin[i] = axisMin[i] + xShift;
				axisMax[i] = axisMax[i] + xShift;
			} else {
				double yShift = dragDeltaY * (axisMax[i] - axisMin[i]) / plotHeight;
				axisMin[i] = axisMin[i] - yShift;
				axisMax[i] = axisMax[i] - yShift;
			}
		}
	}

	/**
	 * Restores the last pushed ranges and auto flags; once the stack is empty, the automatic
	 * ranges are recomputed from the current data.
	 */
	void undoZoom() { // undo 1 zoom step
		if (zoomHistory == null) {
			return;
		}
		if (zoomHistory.size() > 0) {
			ZoomState previous = (ZoomState)zoomHistory.elementAt(zoomHistory
					.size() - 1);
			for (int i = 0; i < 3; i++) {
				axisMin[i] = previous.axisMin[i];
				axisMax[i] = previous.axisMax[i];
				axisAuto[i] = previous.axisAuto[i];
			}
			zoomHistory.removeElementAt(zoomHistory.size() - 1);
			if (zoomHistory.size() == 0) {
				updateAllRanges();
            }
		}
	}

	// zooms to the rectangle between dragStart and (x, y)
	void zoomToRect(int x, int y) {
		// Drags shorter than ZOOM_MIN_DRAG pixels in either direction are ignored and push
		// nothing. Otherwise all three axes become fixed, with the drag corners mapped back to
		// values by unscaleValue; Y1 and Y2 use the same vertical pixel span. With X 0..10 over
		// 420 pixels at plotLeft 100, dragging from x 142 to 310 gives 1..5.
		if (zoomHistory == null) {
			return;
		}
		if (Math.abs(dragStart.x - x) < ZOOM_MIN_DRAG || Math
				.abs(dragStart.y - y) < ZOOM_MIN_DRAG) {
			return;
		}
		ZoomState thisZoom = new ZoomState(axisMin, axisMax, axisAuto);
		zoomHistory.add(thisZoom);
		int low, high;
		for (int i = 0; i < 3; i++) {
			axisAuto[i] = 0;
			if (i == 0) {
				if (x < dragStart.x) {
					low = x;
					high = dragStart.x;
				} else {
					low = dragStart.x;
					high = x;
				}
				double newMinX = unscaleValue(low - plotLeft, 0, plotWidth,
						getXMin(), getXMax(), logScale[0]);
				double newMaxX = unscaleValue(high - plotLeft, 0, plotWidth,
						getXMin(), getXMax(), logScale[0]);
				axisMin[i] = newMinX;
				axisMax[i] = newMaxX;
			} else {
				if (y < dragStart.y) {
					low = y;
					high = dragStart.y;
				} else {
					low = dragStart.y;
					high = y;
				}
				// The screen y is flipped into an offset from the bottom, so the lower screen edge
				// (the larger y, high) becomes the new minimum.
				if (i == 1) {
					// Pixel offsets are measured upward from plotBottom, so the higher screen y
					// maps to the new minimum.
					double newMinY1 = unscaleValue(plotHeight - (high - plotTop),
							0, plotHeight, getY1Min(), getY1Max(), logScale[1]);
					double newMaxY1 = unscaleValue(plotHeight - (low - plotTop),
							0, plotHeight, getY1Min(), getY1Max(), logScale[1]);
					axisMin[i] = newMinY1;
					axisMax[i] = newMaxY1;
				} else {
					double newMinY2 = unscaleValue(plotHeight - (high - plotTop),
							0, plotHeight, getY2Min(), getY2Max(), logScale[2]);
					double newMaxY2 = unscaleValue(plotHeight - (low - plotTop),
							0, plotHeight, getY2Min(), getY2Max(), logScale[2]);
					axisMin[i] = newMinY2;
					axisMax[i] = newMaxY2;
				}
			}
		}
	}

	// handle what user did
	String handleCommand(int graphoper, String[] args) {
		// Runs one numbered operation with arguments from args[3] on. Most cases change state,
		// recompute ranges when it matters and repaint, then return "No"; loads, colour pickers,
		// ranges and the state and variable queries return their own text. Unknown codes are
		// logged and also return "No".
		switch (graphoper) {
		case OP_SAVE_IMAGE:
			saveImage();
			break;
		case OP_PRINT:
			printGraph();
			break;
		case OP_SET_FORMAT:
			// An empty args[4] applies the format to all axes and makes it the default; otherwise
			// args[4] is the index of the one axis to change.
			if (args[4].equals("")) {
				numberFormat = args[3];
				for (int i = 0; i < 3; i++) {
					axisFormats[i] = args[3];
					axisFormatters[i] = new AxisFormatter(args[3]);
					axisFormatters[i].precision = precision;
				}
			} else {
				int axisIdx = Integer.parseInt(args[4]);
				axisFormats[axisIdx] = args[3];
				axisFormatters[axisIdx] = new AxisFormatter(args[3]);
				axisFormatters[axisIdx].precision = precision;
			}
			repaintRegion(null);
			break;
		case OP_LOAD_FILE: {
			String[] fs = new String[1];
			loadFromFile(fs, args[3], args[4]/* reload */, args[6]/* setCode */);
			updateAllRanges();
			repaintRegion(null);
			return fs[0];
		}
		case OP_SET_VAR_TYPE: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries v = getVariable(varIndex);
			// A nonzero showValues shows the series; ranges are recomputed because shown Y series
			// widen their axis.
			v.showValues = (byte)Integer.parseInt(args[4]);
			updateAllRanges();
			repaintRegion(null);
			break;
		}
		case OP_SET_AXIS_VAR: {
			int varIndex = Integer.parseInt(args[3]);
			int axisIndex = Integer.parseInt(args[4]); // X=0,Y1=1,Y2=2
			axisVariable[axisIndex] = varIndex;
			// Clearing the axis variable (-1) restores the default axis name; otherwise the label
			// becomes the variable's title.
			if (varIndex == -1) {
				axisLabels[axisIndex] = AXIS_NAMES[axisIndex];
			} else {
				axisLabels[axisIndex] = getVariable(varIndex).title;
			}
			updateAllRanges();
			repaintRegion(null);
			break;
		}
		case OP_SET_LOG_SCALE: {
			int axisIndex = Integer.parseInt(args[3]);
			logScale[axisIndex] = Integer.parseInt(args[4]);
			updateAllRanges();
			repaintRegion(null);
			break;
		}
		case OP_PICK_COLOR: {
			int varIndex = Integer.parseInt(args[3]);
			int setIndex = -1;
			if (!args[4].equals("")) { // there may be no selected set
				setIndex = Integer.parseInt(args[4]);
			}
			String result = chooseVariableColor(varIndex, setIndex);
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			return result;
		}
		case OP_SET_Y_AXIS: {
			int varIndex = Integer.parseInt(args[3]);
			int axis = Integer.parseInt(args[4]);
			DataSeries thatVar = getVariable(varIndex);
			// The sender uses 0 for Y1 and 1 for Y2.
			thatVar.yAxis = axis + 1; // 1=Y1, 2=Y2
			if (affectsDrawing(varIndex)) {
				updateAllRanges();
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_VAR_NAME: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries thatVar = getVariable(varIndex);
			thatVar.title = args[4];
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_LINE_STYLE: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries thatVar = getVariable(varIndex);
			thatVar.showLine = (byte)Integer.parseInt(args[4]);
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_LINE_WIDTH: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries thatVar = getVariable(varIndex);
			thatVar.lineWidth = (byte)Integer.parseInt(args[4]);
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_POINT_SHAPE: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries v = getVariable(varIndex);
			v.shape = (byte)Integer.parseInt(args[4]);
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_POINT_FILL: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries v = getVariable(varIndex);
			v.filled = (byte)Integer.parseInt(args[4]);
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_POINT_SIZE: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries v = getVariable(varIndex);
			v.pointSize = (byte)Integer.parseInt(args[4]);
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_MARKER_WEIGHT: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries v = getVariable(varIndex);
			v.weight = (byte)Integer.parseInt(args[4]);
			if (affectsDrawing(varIndex)) {
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_AUTO_RANGE: {
			int axisIndex = Integer.parseInt(args[3]);
			// 1 lets updateAllRanges replace the range from the data at once; 0 keeps the current
			// bounds as given.
			axisAuto[axisIndex] = Integer.parseInt(args[4]);
			updateAllRanges();
			repaintRegion(null);
			break;
		}
		case OP_SET_RANGE: {
			int axisIndex = Integer.parseInt(args[3]);
			String msg = "";
			// "GET" only reads. Either way the reply is the formatted min, max and auto flag,
			// unless parsing failed, when the error text is returned.
			if (!args[4].equals("GET")) {
				msg = parseRange(axisIndex, args[4]);
				updateAllRanges();
				repaintRegion(null);
			}
			if (!msg.startsWith("err:")) {
				msg = (axisFormatters[axisIndex].format(axisMin[axisIndex]) + "\t")
						+ axisFormatters[axisIndex].format(axisMax[axisIndex]) + "\t" + axisAuto[axisIndex];
			}
			return msg;
		}
		case OP_SET_GRID:
			gridEnabled = (byte)Integer.parseInt(args[3]);
			repaintRegion(null);
			break;
		case OP_SET_STYLE:
			styleFlag = (byte)Integer.parseInt(args[3]);
			repaintRegion(null);
			break;
		case OP_SET_TITLE:
			graphTitle = args[3];
			repaintRegion(null);
			break;
		case OP_UNDO_ZOOM:
			undoZoom();
			repaintRegion(null);
			break;
		case OP_LOAD_DATA: {
			String result = loadFromUrl(args[3], args[4], args[5], args[6]);
			updateAllRanges();
			repaintRegion(null);
			return result;
		}
		case OP_GET_STATE: {
			// tab-separated state, read back by OP_SET_STATE
			return backgroundColor + "\t" + gridColor + "\t"
					+ axisMin[0] + "\t" + axisMax[0] + "\t" + axisMin[1]
					+ "\t" + axisMax[1] + "\t" + axisMin[2]
					+ "\t" + axisMax[2] + "\t" + axisAuto[0] + "\t"
					+ axisAuto[1] + "\t" + axisAuto[2] + "\t" + logScale[0]
					+ "\t" + logScale[1] + "\t" + logScale[2] + "\t"
					+ graphTitle + "\t" + numberFormat + "\t" + precision
					+ "\t" + gridEnabled + "\t" + styleFlag + "\t" + nextColorIndex + "\t" + axisVariable[0]
					+ "\t" + axisVariable[1] + "\t" + axisVariable[2] + "\t" + variables.size() + "\t"
					+ textColors[0] + "\t" + fontSizes[0] + "\t"
					+ textColors[1] + "\t" + fontSizes[1] + "\t" + textColors[2]
					+ "\t" + fontSizes[2] + "\t" + textColors[3] + "\t"
					+ fontSizes[3] + "\t" + textColors[4] + "\t" + fontSizes[4]
					+ "\t" + textColors[5] + "\t" + fontSizes[5] + "\t"
					+ textColors[6] + "\t" + fontSizes[6] + "\t" + textColors[7]
					+ "\t" + fontSizes[7] + "\t" +
					colorBySet + "\t" + axisFormats[0] + "\t" + axisFormats[1] + "\t" + axisFormats[2]
					+ "\t" + sortMode + "\t" + axisLabels[0] + "\t" + axisLabels[1] + "\t" + axisLabels[2]
					+ "\t" + rangeSpec + "\t";
		}
		case OP_SET_STATE: { // values separated by tab
			// Reads the OP_GET_STATE fields in the same order from args[3]; args[26], the variable
			// count, is skipped.
			backgroundColor = Integer.parseInt(args[3]);
			gridColor = Integer.parseInt(args[4]);
			axisMin[0] = Double.parseDouble(args[5]);
			axisMax[0] = Double.parseDouble(args[6]);
			axisMin[1] = Double.parseDouble(args[7]);
			axisMax[1] = Double.parseDouble(args[8]);
			axisMin[2] = Double.parseDouble(args[9]);
			axisMax[2] = Double.parseDouble(args[10]);
			axisAuto[0] = Integer.parseInt(args[11]);
			axisAuto[1] = Integer.parseInt(args[12]);
			axisAuto[2] = Integer.parseInt(args[13]);
			logScale[0] = Integer.parseInt(args[14]);
			logScale[1] = Integer.parseInt(args[15]);
			logScale[2] = Integer.parseInt(args[16]);
			graphTitle = args[17];
			numberFormat = args[18];
			precision = Integer.parseInt(args[19]);
			gridEnabled = (byte)Integer.parseInt(args[20]);
			styleFlag = (byte)Integer.parseInt(args[21]);
			nextColorIndex = Integer.parseInt(args[22]);
			axisVariable[0] = Integer.parseInt(args[23]);
			axisVariable[1] = Integer.parseInt(args[24]);
			axisVariable[2] = Integer.parseInt(args[25]);
			// Eight pairs fill args[27] to args[42], so the colour mode is at 43, the formats at
			// 44 to 46, the sort mode at 47, the labels at 48 to 50 and the range string at 51.
			int argIndex = 27; // color and font size pairs start here
			int i;
			for (i = 0; i < 8; i++) {
				textColors[i] = Integer.parseInt(args[argIndex++]);
				byte size = 0;
				fontSizes[i] = size = (byte)Integer.parseInt(args[argIndex++]);
				if (size == 0) { // text not shown
					fonts[i] = null;
				} else {
					fonts[i] = new Font("Dialog", Font.BOLD, size);
				}
			}
			colorBySet = (byte)Integer.parseInt(args[43]);
			for (i = 0; i < 3; i++) {
				axisFormats[i] = args[44 + i];
				axisFormatters[i] = new AxisFormatter(axisFormats[i]);
				axisFormatters[i].precision = precision;
			}
			sortMode = args[47];
			for (i = 0; i < 3; i++) {
				axisLabels[i] = args[48 + i];
			}
			rangeSpec = args[51];
			// applyRangeString recomputes all ranges, so automatic axes replace the bounds just
			// read.
			applyRangeString();
			repaintRegion(null);
			break;
		}
		case OP_GET_VAR:
		{
			// Replies with the series fields, the number of sets and one colour per set, the
			// series colour standing in where a set has no own colour.
			int varIndex = Integer.parseInt(args[4]);
			DataSeries v = getVariable(varIndex);
			if (v != null) {
				String complete = (((((((v.title + "\t") + v.showValues + "\t") + v.yAxis + "\t") + v.showLine + "\t") + v.lineWidth + "\t")
						+ v.shape + "\t") + v.filled + "\t") + v.weight + "\t" + v.color + "\t" + v.pointSize
						+ "\t" + variableSets.size(); // followed by the set colors
				for (int i = 0; i < variableSets.size(); i++) {
					int rgb = v.color;
					ColorRef setColor = null;
					if (i < v.setColors.size()) {
						setColor = (ColorRef)v.setColors.elementAt(i);
					}
					if (setColor != null) {
						rgb = setColor.color;
					}
					complete += "\t" + (rgb);
				}
				complete += "\t";
				return complete;
			} else {
				String message = "err: no such var:" + args[3];
				System.out.println("Invalid varindexr=" + varIndex);
				return message;
			}
		}
		case OP_SET_VAR: {
			int varIndex = Integer.parseInt(args[3]);
			DataSeries v = getVariable(varIndex);
			if (v == null) {
				// An index with no series gets a new one there, growing the vector with null slots
				// in between; its title is replaced just below.
				v = new DataSeries(this, "somename");
				if (varIndex >= variables.size()) {
					variables.setSize(varIndex + 1);
				}
				variables.setElementAt(v, varIndex);
			}
			v.title = args[4];
			v.showValues = (byte)Integer.parseInt(args[5]);
			v.yAxis = Integer.parseInt(args[6]);
			v.showLine = (byte)Integer.parseInt(args[7]);
			v.lineWidth = (byte)Integer.parseInt(args[8]);
			v.shape = (byte)Integer.parseInt(args[9]);
			v.filled = (byte)Integer.parseInt(args[10]);
			v.weight = (byte)Integer.parseInt(args[11]);
			v.color = Integer.parseInt(args[12]);
			v.pointSize = (byte)Integer.parseInt(args[13]);
			int numVarSets = Integer.parseInt(args[14]);
			// args[14] counts the set colours that follow from args[15].
			for (int i = 0; i < numVarSets; i++) {
				int rgb = Integer.parseInt(args[15 + i]);
				if (i >= v.setColors.size()) {
					v.setColors.setSize(i + 1);
				}
				v.setColors.setElementAt(new ColorRef(rgb), i);
			}
			break;
		}
		case OP_RESET_VARS:
		{
			resetVariables();
			repaintRegion(null);
			break;
		}
		case OP_PICK_LABEL_COLOR: {
			String result = chooseLabelColor(Integer.parseInt(args[3]));
			repaintRegion(null);
			return result;
		}
		case OP_SET_FONT: { // font
			int textType = Integer.parseInt(args[3]);
			int value = Integer.parseInt(args[4]);
			byte size = 0;
			// Slots 0 to 7 as for text colours; size 0 hides that text, and a hidden Y1 number
			// slot also changes the left margin in paintGraph.
			fontSizes[textType]  = size = (byte)value;
			if (size == 0) {
				fonts[textType] = null;
			} else {
				fonts[textType] = new Font("Dialog", Font.BOLD, size);
			}
			repaintRegion(null);
			break;
		}
		case OP_SET_MODE:
			dragMode = (byte)Integer.parseInt(args[3]);
			break;
		case OP_SET_SIZE: {
			// The font scale is (10 + n) / 10, so n = 2 gives 1.2.
			devwin.fontScale = (10 + Integer.parseInt(args[3])) / 10.0;
			devwin.initFonts();
			new ErrorDialog("The new size will become in effect\nafter you reopen the window",
					"Info!", host, false);
			break;
		}
		case OP_SET_AXIS_ORIENT: {
			int value = Integer.parseInt(args[3]);
			// Codes 1, 2 and 3 swap X with Y1, X with Y2 and Y1 with Y2; other values swap nothing
			// but still recompute and repaint.
			switch (value) {
			case 1: // xy
				swapAxes(0, 1);
				break;
			case 2: // xY2
				swapAxes(0, 2);
				break;
			case 3: // y1y2
				swapAxes(1, 2);
				break;
			}
			updateAllRanges();
			repaintRegion(null);
			break;
		}
		case OP_SET_COLOR_MODE: {
			colorBySet = (byte)Integer.parseInt(args[3]);
			// Switching colour mode drops all loaded data and sets.
			resetVariables();
			break;
		}
		case OP_SET_SET_ENABLED: {
			int setIndex = Integer.parseInt(args[3]);
			if (setIndex < variableSets.size()) {
				ByteLabel set = variableSets.elementAt(setIndex);
				if (set != null) {
					set.code = (byte)Integer.parseInt(args[4]);
					updateAllRanges();
					repaintRegion(null);
				}
			}
			break;
		}
		case OP_SET_SORT: {
			sortMode = args[3];
			// "None" keeps the current order instead of restoring the load order.
			if (!sortMode.equals("None")) {
				sortAllSets();
				repaintRegion(null);
			}
			break;
		}
		case OP_SET_LABEL: {
			int axis = Integer.parseInt(args[3]);
			axisLabels[axis] = args[4];
			repaintRegion(null);
			break;
		}
		case OP_SET_Y_RANGE: {
			rangeSpec = args[3];
			applyRangeString();
			repaintRegion(null);
			break;
		}
		case OP_GET_SET_VALUES: {
			int varIndex = Integer.parseInt(args[3]);
			// With no set selected set 0 is used. The reply is that extent formatted with the Y1
			// formatter, or "no data" twice when the set has none.
			int setIndex = 0;
			if (!args[4].equals("")) { // there may be no selected set
				setIndex = Integer.parseInt(args[4]);
			}
			DataSeries v = getVariable(varIndex);
			ValueRange extent = null;
			if (setIndex >= 0 && setIndex < v.extents.size()) {
				extent = (ValueRange)v.extents.elementAt(setIndex);
			}
			return (extent == null) ? "no data\tno data\t"
					: axisFormatters[1].format(extent.min) + "\t"
							+ axisFormatters[1].format(extent.max) + "\t";
		}
		case OP_LOAD_URL_LIST: {
			String result = loadFromUrl(args[3], "", args[5], args[6]);
			updateAllRanges();
			repaintRegion(null);
			return result;
		}
		default:
			System.out.println("Invalid graphoper=" + graphoper);
			break;
		}
		return "No";
	}

	/**
	 * Swaps everything that describes two axes: variable, log flag, auto flag, range, format
	 * string and formatter. Labels swap only when both axes have variables and neither label
	 * contains "-axis", so a default name stays on its own axis.
	 */
	void swapAxes(int index1, int index2) {
		int tempI = axisVariable[index1];
		axisVariable[index1] = axisVariable[index2];
		axisVariable[index2] = tempI;
		if (axisVariable[index1] != -1 && axisVariable[index2] != -1) {
			if (axisLabels[index1].indexOf("-axis") == -1
					&& axisLabels[index2].indexOf("-axis") == -1) // only variable names
			{
				String tempS = axisLabels[index1];
				axisLabels[index1] = axisLabels[index2];
				axisLabels[index2] = tempS;
			}
		}
		tempI = logScale[index1];
		logScale[index1] = logScale[index2];
		logScale[index2] = tempI;
		tempI = axisAuto[index1];
		axisAuto[index1] = axisAuto[index2];
		axisAuto[index2] = tempI;
		double temp = axisMin[index1];
		axisMin[index1] = axisMin[index2];
		axisMin[index2] = temp;
		temp = axisMax[index1];
		axisMax[index1] = axisMax[index2];
		axisMax[index2] = temp;
		String temps = axisFormats[index1];
		axisFormats[index1] = axisFormats[index2];
		axisFormats[index2] = temps;
		AxisFormatter formatObj = axisFormatters[index1];
		axisFormatters[index1] = axisFormatters[index2];
		axisFormatters[index2] = formatObj;
	}

	/**
	 * Draws a swatch for a text colour slot: fills the box with the plot background, paints the
	 * slot colour inset by 5 pixels and frames it with a bevel. A pressed (not raised) box shifts
	 * the swatch 1 pixel up and left.
	 */
	void drawColorBox(Graphics g, int x, int y, int width, int height,
			boolean raised, int whichColor) {
		Graphics2D g2;
		g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(backgroundColor));
		g2.fill(new Rectangle2D.Double(x, y, width, height));
		g2.setColor(new Color(textColors[whichColor]));
		if (!raised) {
			x--;
			y--;
		}
		g2.fillRect(x + 5, y + 5, width - 10, height - 10);
		if (!raised) {
			x++;
			y++;
		}
		Rectangle box = new Rectangle(x + 1, y + 1, width - 2, height - 2);
		host.appWindow.drawBevel(g, box, raised);
	}

	// drops all loaded data and sets, keeping the variables
	void resetVariables() {
		// Each variable gets one empty set 0 and a 0,0 extent, while its set colours stay. Without
		// colour-by-set the default set 0 is added back; with it, variableSets stays empty until a
		// load adds sets.
		if (variables != null) {
			for (int i = 0; i < variables.size(); i++) {
				DataSeries v = getVariable(i);
				if (v != null) {
					v.dataSets = new Vector<Vector<DataValue>>(12, 10);
					v.dataSets.add(new Vector<DataValue>(100, 50));
					v.extents = new Vector<ValueRange>(12, 10);
					v.extents.add(new ValueRange(0, 0));
				}
			}
		}
		variableSets = new Vector<ByteLabel>(12, 10);
		// graphVarsData adds to set 0, and without colour-by-set every file load goes there too
		if (colorBySet == 0)
			variableSets.add(new ByteLabel((byte)1, ""));
	}

	// graphSet CLEAR: drops the data and the sets, keeps the variables, undoes any zoom or pan
	void clearData() {
		resetVariables();
		// Undoing each step empties the stack, and undoZoom recomputes the ranges on its last
		// step; the call after the loop covers the case with no zoom.
		while (zoomHistory.size() > 0) {
			undoZoom();
		}
		updateAllRanges();
	}

	// graphSet: after the axis variables are set, the axes take their names and ranges from them
	void applySettings() {
		// An unset or unknown axis variable gives the default axis name.
		for (int i = 0; i < 3; i++) {
			DataSeries v = getVariable(axisVariable[i]);
			axisLabels[i] = (v == null) ? AXIS_NAMES[i] : v.title;
		}
		updateAllRanges();
	}

	/**
	 * Sorts each set in turn; with sort mode "None" nothing changes.
	 */
	void sortAllSets() {
		if (sortMode.equals("None")) {
			return;
		}
		for (int i = 0; i < variableSets.size(); i++) {
			sortSet(i);
		}
	}

	// sorts one set by the sort variable and reorders the other variables the same way
	void sortSet(int setIndex) {
		// Uses an exchange sort over the sort variable's values in this set and, at each exchange,
		// swaps the values at the same positions in every other variable's set so rows stay
		// together. Only the value fields move, not the DataValue objects. With Incr, sort values
		// 3,1,2 paired with 30,10,20 end as 1,2,3 and 10,20,30. Work grows with the square of the
		// point count.
		if (sortMode.equals("None")) {
			return;
		}
		int incr = 0;
		if (sortMode.startsWith("Incr:")) {
			incr = 1;
		} else if (sortMode.startsWith("Decr:")) {
			incr = 0;
		} else {
			return;
		}
		// An unknown variable name leaves the set in load order.
		DataSeries v = findVariable(sortMode.substring(5));
		if (v == null)
			return;
		if (setIndex >= v.dataSets.size())
			return;
		Vector set = (Vector)v.dataSets.elementAt(setIndex);
		if (set == null || set.size() == 0)
			return;
		int lastIndex = set.size() - 1;
		for (int j = 0; j <= lastIndex - 1; j++) {
			for (int k = j + 1; k <= lastIndex; k++) {
				if (j >= set.size() || k >= set.size()) {
					continue;
				}
				DataValue first = (DataValue)set.elementAt(j);
				DataValue second = (DataValue)set.elementAt(k);
				if (first == null || second == null) {
					continue;
				}
				double diff = second.value - first.value;
				// Swaps when the later value is smaller for increasing order or larger for
				// decreasing order; equal values never move.
				if (diff < 0 && incr != 0 || diff > 0 && incr == 0) {
					double temp = first.value;
					first.value = second.value;
					second.value = temp;
					for (int s = 0; s < variables.size(); s++) {
						DataSeries other = getVariable(s);
						if (other == v || other == null)
							continue;
						if (setIndex >= other.dataSets.size())
							continue;
						Vector otherSet = (Vector)other.dataSets.elementAt(setIndex);
						if (otherSet == null || otherSet.size() == 0)
							continue;
						// A variable with fewer values than either position is left untouched for
						// that exchange.
						if (j >= otherSet.size() || k >= otherSet.size()) {
							continue;
						}
						DataValue otherFirst = (DataValue)otherSet.elementAt(j);
						DataValue otherSecond = (DataValue)otherSet.elementAt(k);
						if (otherFirst == null || otherSecond == null) {
							continue;
						}
						double otherTemp = otherFirst.value;
						otherFirst.value = otherSecond.value;
						otherSecond.value = otherTemp;
					}
				}
			}
		}
	}
}
