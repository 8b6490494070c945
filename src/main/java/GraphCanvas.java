import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.swing.JComponent;

class GraphCanvas implements
		MouseListener,
		MouseMotionListener,
		Printable {

	public void moveTo(float a, float b, int c)
	{
	}

	static boolean initialized = false;
	static int instanceCount = 0;
	byte dragMode;
	byte zoomMode;
	byte rotateMode = 0;

	byte lightMode = 0;

	Vector dataSeries = null;

	String label = null;
	String title = null;

	double minValue;

	double maxValue;

	int cacheId = -1;

	static String axisNames[] = { "X-axis", "Y-axis", "Y2-axis" };

	File dataFile = null;
	File exportFile = null;
	int rowCount;
	String sessionName;

	String axisLabels[] = new String[3];
	AxisScale[] axisScales = new AxisScale[3];
	String axisUnits[] = new String[3];
	String xLabel = null;

	ClientWindow connection = null;

	Component canvas = null;

	Image buffer = null;

	public GraphCanvas(
		int viewId,
		ClientWindow connection,
		JComponent canvas,
		int layoutIndex,
		float[] fa,
		int m,
		boolean flag) {
		this.connection = connection;
		// The view id is sent in the CLICK command below, so it must be set first.
		this.viewId = viewId;
		this.canvas = canvas;
		scaled = flag;
		setScales(fa, m);

		bounds = this.canvas.getBounds();
		// Keeps only the size; the origin is reset to 0,0 for local drawing.
		bounds = new Rectangle(0, 0, bounds.width, bounds.height);
		width = bounds.width;
		height = bounds.height;

		// Announces the canvas id and size to the server; width and height must already be set.
		String s = "CLICK:IDN="
			+ this.viewId
			+ ":XCO="
			+ width
			+ ":YCO="
			+ height
			+ ":LND="
			+ 9
			+ ":DSC="
			+ "MYGRAPH3D"
			+ ":";
		this.connection.sendCommand(s, 0, false);
		ClientUtil.prepare(this.connection, true);
		FieldLayout fl = null;
		ConfigDomainList l = this.connection.dialogLayout;
		// The layout is fetched but not used here; an out-of-range layoutIndex still throws.
		fl = (FieldLayout) l.layouts.elementAt(layoutIndex);

		MatrixUtil.setIdentity(modelView);
		MatrixUtil.setIdentity(projectionMatrix);

		dirty = false;
		ready = true;
	}

	public SceneNode findSeries(String seriesName) {
		SceneNode graph = null;
		if (seriesName == null)
			return null;
		for (int i = 0; i < graphs.size(); i++) {
			graph = (SceneNode) graphs.elementAt(i);

			if (graph.name.equals(seriesName))
				return graph;
		}
		return null;
	}

	public void setScales(float facs[], int m) {
		scaleCount = m;
		scaleFactors = facs;
	}

	public void setStatus(boolean running, String toolTip)
	{
	}

	GraphLabel2 buildGraphic(int s, SceneNode parent) {
		return null;
	}

	public void clearBuffer() {
		pixelBuffer = null;
	}

	public void refresh()
	{
		repaintRegion(false, 0, 0, 0);
	}

	public void repaint(boolean force)
	{
		repaintRegion(force, 0, 0, 0);
	}

	public void repaintRegion(
		boolean force,
		int x,
		int y,
		int z) {
	}

	public void registerWindow() {
		// reuse a cached image if the loader already has one
		cacheId = connection.appWindow.loaderThread.findCachedImage("BMP_SYSV", "local");
		if (cacheId != -1) {
			return;
		}
		connection.appWindow.loaderThread.pending.add(new Widget("BMP_SYSV",
			viewId,
			connection, null, null, 0, 0, "local",
			null, null, null, this));
		// Wakes the loader so that the queued widget gets processed.
		connection.appWindow.loaderThread.resume();
	}

	public void logMessage(
		String socketName,
		String message,
		int id) {
	}

	static boolean isBlocked(ClientWindow cw, String sInfoType) {
		return false;
	}

	static boolean isAllowed(ClientWindow cw, String sInfoType) {
		return true;
	}

	static String getFlagText(ClientWindow cw, String sInfoType) {
		return "No";
	}

	@Override
	public int print(
		Graphics g,
		PageFormat f,
		int _id) throws PrinterException {
		return Printable.PAGE_EXISTS;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		Point point = e.getPoint();
		handler.handleDrag(point.x, point.y);
		pressedButton = e.getButton();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// -1,-1 marks that no press or drag is in progress.
		lastPoint.setLocation(-1, -1);
		pressPoint.setLocation(-1, -1);
		pressedButton = -1;
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
	}

	Vector graphs = new Vector(10,12);
	Vector markers = new Vector(12,10);
	int viewId = 0, width, height;
	Rectangle bounds = null;

	int selectedIndex = -1, hitIndex = -1, dragStartIndex = -1, focusIndex = -1;
	int frame = 0;
	boolean visible = true;
	boolean enabled = true;
	float[]
		rotation = new float[] { 0, 0, 0 },
		translation = new float[3],
		color = new float[4],
		modelView = new float[16];
	GlRenderer handler = null;

	Point lastPoint = new Point(-1, -1), pressPoint = new Point(-1, -1);
	int pressedButton = -1;

	void addSeries(int s, SceneNode subTree) {
	}

	float scaleFactors[];
	int scaleCount;

	boolean scaled;

	float zoom, tilt, spin, spinSpeed;
	float pan, panSpeed;

	float scaleLength, depth;
	float[] projectionMatrix = new float[16],
	lightPosition = new float[3], eyePosition = new float[3];

	boolean dirty = true;
	boolean ready = false;
	int step = 0;

	int pendingCount = 0;

	ByteBuffer pixelBuffer = null;

	Vector textItems = null;
	Vector lines = null;

	PrintSettings printSettings = null;

	/**
	 * Reads exactly size bytes into the start of the buffer's backing array; the buffer must be
	 * array-backed and at least size long.
	 */
	static boolean readFully(
		int size,
		BufferedInputStream inputStream,
		ByteBuffer receiveBuffer) throws IOException {
		int bytesRead = 0;
		int bytesToRead = size;
		int byteCount = 0;
		receiveBuffer.rewind();
		while((byteCount = inputStream.read(
			receiveBuffer.array(),
			bytesRead,
			bytesToRead)) >= 0) {
			bytesRead += byteCount;
			bytesToRead -= byteCount;
			if(bytesToRead == 0) {
				break;
			}
		}
		// End of stream returns false, but if part of the data had already arrived, that is
		// returned as false too rather than as an error.
		if(byteCount == -1) {
			return false;
		}
		if(bytesRead != size) {
			throw new IOException("Not enough bytes!!!");
		}
		return true;
	}
}
