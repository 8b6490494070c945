import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

class GraphCanvas implements
		MouseListener,
		MouseMotionListener,
		Printable {

	/**
	 * Replays a peer's drag step (CLONE3D): its button, mouseMode and last point are already set,
	 * (a,b) is the point it moved to. c is the peer's model count. The step ends there, so that a
	 * press here starts a drag of its own.
	 */
	public void moveTo(float a, float b, int c)
	{
		handler.handleDrag((int) a, (int) b);
		lastPoint.setLocation(-1, -1);
		pressPoint.setLocation(-1, -1);
		pressedButton = -1;
	}

	static boolean initialized = false;
	static int instanceCount = 0;
	int dragMode;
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
		// The view takes the control's place: drawn here, or by the server after 3dMode n != 0.
		handler = new GlRenderer(this);
		this.canvas = (instanceCount != 0) ? new GraphCanvas2(this) : new RefreshablePanel(this);
		this.connection.removeComponentAt(layoutIndex);
		this.connection.addComponentAt(this.canvas, layoutIndex);
		FieldLayout fl = null;
		ConfigEntry l = this.connection.dialogLayout;
		fl = (FieldLayout) l.items.elementAt(layoutIndex);
		fl.component = this.canvas;
		ContentPanel.refreshLayout(this.connection, true);

		ArrayUtils.identity(modelMatrix);
		ArrayUtils.identity(projectionMatrix);
		handler.reset();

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

	/** Draws the view again; the server-drawn view fetches its image (0,0,0: the whole view). */
	public void repaintRegion(
		boolean force,
		int x,
		int y,
		int z) {
		if (canvas instanceof GraphCanvas2)
			((GraphCanvas2) canvas).requestImage(x, y, z, force, null);
		else
			canvas.repaint();
	}

	public void registerWindow() {
		// reuse a cached image if the loader already has one
		cacheId = connection.appWindow.loaderThread.findCachedImage("BMP_SYSV", "local");
		if (cacheId != -1) {
			return;
		}
		connection.appWindow.loaderThread.pending.add(new ImageRequest("BMP_SYSV",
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

	/**
	 * drawPrim/axesPrim start a primitive record, contPrim lines add fields to it; a complete
	 * record joins the model being built. Returns true when a record was completed.
	 */
	static boolean isBlocked(ClientWindow cw, String sInfoType) {
		if (sInfoType.startsWith("contPrim,"))
			MeshPrimitive.cur += (MeshPrimitive.cur.endsWith(",") ? "" : ",") + sInfoType.substring(9);
		else
			MeshPrimitive.cur = sInfoType;
		String[] f = MeshPrimitive.cur.split(",");
		if (f.length < 9 || f.length < 9 + Integer.parseInt(f[2].trim()) * (Integer.parseInt(f[4].trim()) != 0 ? 6 : 3))
			return false;
		MeshPrimitive.build();
		return true;
	}

	/**
	 * command3d<TAB>id<TAB>op<TAB>, with the 2D graph's operation codes: save the view as an image,
	 * print it, or undo zoom (back to the start view).
	 */
	static boolean isAllowed(ClientWindow cw, String sInfoType) {
		String[] args = sInfoType.split("\t");
		GraphCanvas graph = cw.findActionById(Integer.parseInt(args[1]));
		if (graph == null)
			return false;
		switch (Integer.parseInt(args[2])) {
		case GraphCanvas3.OP_SAVE_IMAGE:
			graph.saveImage();
			break;
		case GraphCanvas3.OP_PRINT:
			graph.printView();
			break;
		case GraphCanvas3.OP_UNDO_ZOOM:
			graph.handler.reset();
			graph.refresh();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * setModelFromDataChunk<TAB>id<TAB>key<TAB>name<TAB>: the text gathered by dataChunk under key
	 * (or, without one, the records sent as drawPrim lines) becomes the model name of the view.
	 */
	static String getFlagText(ClientWindow cw, String sInfoType) {
		String[] args = sInfoType.split("\t");
		GraphCanvas graph = cw.findActionById(Integer.parseInt(args[1]));
		String text = (cw.tokenMap == null) ? null : (String) cw.tokenMap.remove(args[2]);
		if (graph == null)
			return "No";
		if (text != null) {
			Vector prims = new Vector();
			MeshPrimitive.parseAll(text, prims, null, null, 0);
			for (int i = 0; i < prims.size(); i++)
				MeshPrimitive.add((MeshPrimitive) prims.elementAt(i));
		}
		graph.addModel(args[3]);
		return args[3];
	}

	/**
	 * Makes a model of the groups built so far, scaled so that its largest extent spans [-1,1],
	 * centred, in place of any model of the same name. It shows after displayModel.
	 */
	void addModel(String name) {
		if (MeshPrimitive.last != null)
			MeshPrimitive.last.merge();
		Vector groups = MeshPrimitive.list;
		MeshPrimitive.list = new Vector(100, 100);
		MeshPrimitive.last = null;
		float[] mins = new float[3], maxs = new float[3];
		for (int i = 0; i < groups.size(); i++) {
			GraphLabel2 g = (GraphLabel2) groups.elementAt(i);
			for (int c = 0; c < 3; c++) {
				mins[c] = (i == 0) ? g.trans[c] : Math.min(mins[c], g.trans[c]);
				maxs[c] = (i == 0) ? g.scale[c] : Math.max(maxs[c], g.scale[c]);
			}
		}
		MeshPrimitive.layout(groups, mins, maxs, 0, 0, new float[3], new float[1]);
		SceneNode model = new SceneNode(this, name);
		model.children = groups;
		SceneNode old = findSeries(name);
		if (old == null)
			graphs.add(model);
		else
			graphs.setElementAt(model, graphs.indexOf(old));
	}

	/** The current picture of the view: the server's image, or the last frame drawn here. */
	Image viewImage() {
		return (canvas instanceof GraphCanvas2) ? buffer : handler.image;
	}

	void printView() {
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = job.defaultPage();
		pf.setOrientation(PageFormat.LANDSCAPE);
		job.setPrintable(this, pf);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (PrinterException ex) {
				new ErrorDialog("Printing problem: " + ex.getMessage(), "Error!", connection, true);
			}
		}
	}

	/** Saves the view in the format of the file's extension (png without one). */
	void saveImage() {
		Image image = viewImage();
		if (image == null)
			return;
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("Save as...(file extension defines format)");
		if (exportFile != null)
			fc.setSelectedFile(exportFile);
		if (fc.showSaveDialog(connection) != JFileChooser.APPROVE_OPTION)
			return;
		exportFile = fc.getSelectedFile();
		String name = exportFile.getName();
		int dot = name.lastIndexOf('.');
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics g = bi.getGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		try {
			if (!ImageIO.write(bi, (dot == -1) ? "png" : name.substring(dot + 1), exportFile))
				new ErrorDialog("cannot save image: no writer for " + name, "Error!", connection, true);
		} catch (IOException ex) {
			new ErrorDialog("cannot save image: " + ex.getMessage(), "Error!", connection, true);
		}
	}

	/** Page 0 only: the view scaled to fit the page. */
	@Override
	public int print(
		Graphics g,
		PageFormat f,
		int _id) throws PrinterException {
		if (_id > 0)
			return Printable.NO_SUCH_PAGE;
		Image image = viewImage();
		if (image != null) {
			double fit = Math.min(f.getImageableWidth() / width, f.getImageableHeight() / height);
			Graphics2D g2 = (Graphics2D) g;
			g2.translate(f.getImageableX(), f.getImageableY());
			g2.scale(fit, fit);
			g2.drawImage(image, 0, 0, width, height, null);
		}
		return Printable.PAGE_EXISTS;
	}

	/** A press picks what lies under it and is announced as the server-drawn view does. */
	@Override
	public void mousePressed(final MouseEvent e) {
		handler.mouseDown(e);
		Point point = e.getPoint();
		handler.handleDrag(point.x, point.y);
		pressedButton = e.getButton();
		connection.sendCommand("CLICK:IDN=" + viewId + ":XCO=" + point.x + ":YCO=" + point.y + ":LND=2:DSC=MYGRAPH3D:", 0, true);
		refresh();
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		// -1,-1 marks that no press or drag is in progress.
		lastPoint.setLocation(-1, -1);
		pressPoint.setLocation(-1, -1);
		pressedButton = -1;
	}

	/** Turns, zooms or pans the view; with collaboration the step also goes to the peers. */
	@Override
	public void mouseDragged(final MouseEvent e) {
		if (devwin.collaboration)
			connection.sendCommand("CLONE3D:\t" + viewId + "\t" + e.getX() + "\t" + e.getY() + "\t" + graphs.size()
				+ "\t" + pressPoint.x + "\t" + pressPoint.y + "\t" + lastPoint.x + "\t" + lastPoint.y
				+ "\t" + dirty + "\t" + ready + "\t" + dragMode + "\t" + width + "\t" + height
				+ "\t" + selectedIndex + "\t" + selectedSubIndex + "\t" + visible + "\t" + enabled
				+ "\t" + translation[0] + "\t" + translation[1] + "\t" + translation[2]
				+ "\t" + rotation[0] + "\t" + rotation[1] + "\t" + rotation[2] + "\t" + (pressedButton - 1) + "\t", 0, false);
		handler.handleDrag(e.getX(), e.getY());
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
	int selectedSubIndex = -1;
	int frame = 0;
	boolean visible = true;
	boolean enabled = true;
	float[]
		rotation = new float[] { 0, 0, 0 },
		translation = new float[3],
		color = new float[4],
		modelMatrix = new float[16];
	GlRenderer handler = null;

	Point lastPoint = new Point(-1, -1), pressPoint = new Point(-1, -1);
	int pressedButton = -1;

	/** displayModel's other modes: s > 0 shows the model, s < 0 hides it. */
	void addSeries(int s, SceneNode subTree) {
		subTree.visible = s > 0;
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

	SelectionPanel printSettings = null;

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
