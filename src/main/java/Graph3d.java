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

class Graph3d implements
		MouseListener,
		MouseMotionListener,
		Printable {

	/**
	 * Replays a peer's drag step (CLONE3D): its button, mouseMode and last point are already set,
	 * (x,y) is the point it moved to. modelCount is the peer's model count. The step ends there, so
	 * that a press here starts a drag of its own.
	 */
	public void moveTo(float x, float y, int modelCount)
	{
		renderer.handleDrag((int) x, (int) y);
		lastPoint.setLocation(-1, -1);
		pressPoint.setLocation(-1, -1);
		pressedButton = -1;
	}

	static boolean initialized = false;
	static int mode3d = 0;
	int dragMode;
	byte zoomMode;
	byte rotateMode = 0;

	byte lightMode = 0;

	Vector dataSeries = null;

	String label = null;
	String title = null;

	double minValue;

	double maxValue;

	int iconIndex = -1;

	static String axisNames[] = { "X-axis", "Y-axis", "Y2-axis" };

	File dataFile = null;
	File exportFile = null;
	int rowCount;
	String sessionName;

	String axisLabels[] = new String[3];
	AxisFormatter[] axisFormatters = new AxisFormatter[3];
	String axisUnits[] = new String[3];
	String xLabel = null;

	ClientWindow window = null;

	Component canvas = null;

	Image buffer = null;

	public Graph3d(
		int viewId,
		ClientWindow window,
		JComponent canvas,
		int layoutIndex,
		float[] colors,
		int colorCount,
		boolean scaled) {
		this.window = window;
		// The view id is sent in the CLICK command below, so it must be set first.
		this.viewId = viewId;
		this.canvas = canvas;
		this.scaled = scaled;
		setBackgroundColors(colors, colorCount);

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
		this.window.sendCommand(s, 0, false);
		// The view takes the control's place: drawn here, or by the server after 3dMode n != 0.
		renderer = new GlRenderer(this);
		this.canvas = (mode3d != 0) ? new ServerImagePanel(this) : new RefreshablePanel(this);
		this.window.removeComponentAt(layoutIndex);
		this.window.addComponentAt(this.canvas, layoutIndex);
		FieldLayout fl = null;
		DialogLayout l = this.window.dialogLayout;
		fl = (FieldLayout) l.items.elementAt(layoutIndex);
		fl.component = this.canvas;
		ContentPanel.refreshLayout(this.window, true);

		MatrixUtils.identity(modelMatrix);
		MatrixUtils.identity(projectionMatrix);
		renderer.reset();

		dirty = false;
		ready = true;
	}

	public SceneNode findModel(String name) {
		SceneNode model = null;
		if (name == null)
			return null;
		for (int i = 0; i < models.size(); i++) {
			model = (SceneNode) models.elementAt(i);

			if (model.name.equals(name))
				return model;
		}
		return null;
	}

	public void setBackgroundColors(float colors[], int count) {
		backgroundColorCount = count;
		backgroundColors = colors;
	}

	public void setStatus(boolean running, String toolTip)
	{
	}

	PrimitiveBatch buildGraphic(int s, SceneNode parent) {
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
		int lnd) {
		if (canvas instanceof ServerImagePanel)
			((ServerImagePanel) canvas).requestImage(x, y, lnd, force, null);
		else
			canvas.repaint();
	}

	public void loadIcon() {
		// reuse a cached image if the loader already has one
		iconIndex = window.appWindow.loaderThread.findCachedImage("BMP_SYSV", "local");
		if (iconIndex != -1) {
			return;
		}
		window.appWindow.loaderThread.pending.add(new ImageRequest("BMP_SYSV",
			viewId,
			window, null, null, 0, 0, "local",
			null, null, null, this));
		// Wakes the loader so that the queued widget gets processed.
		window.appWindow.loaderThread.resume();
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
	static boolean addPrimitiveLine(ClientWindow cw, String line) {
		if (line.startsWith("contPrim,"))
			MeshPrimitive.recordText += (MeshPrimitive.recordText.endsWith(",") ? "" : ",") + line.substring(9);
		else
			MeshPrimitive.recordText = line;
		String[] f = MeshPrimitive.recordText.split(",");
		if (f.length < 9 || f.length < 9 + Integer.parseInt(f[2].trim()) * (Integer.parseInt(f[4].trim()) != 0 ? 6 : 3))
			return false;
		MeshPrimitive.build();
		return true;
	}

	/**
	 * command3d<TAB>id<TAB>op<TAB>, with the 2D graph's operation codes: save the view as an image,
	 * print it, or undo zoom (back to the start view).
	 */
	static boolean runCommand3d(ClientWindow cw, String command) {
		String[] args = command.split("\t");
		Graph3d graph = cw.findGraph3dById(Integer.parseInt(args[1]));
		if (graph == null)
			return false;
		switch (Integer.parseInt(args[2])) {
		case Graph2d.OP_SAVE_IMAGE:
			graph.saveImage();
			break;
		case Graph2d.OP_PRINT:
			graph.printView();
			break;
		case Graph2d.OP_UNDO_ZOOM:
			graph.renderer.reset();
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
	static String setModelFromDataChunk(ClientWindow cw, String command) {
		String[] args = command.split("\t");
		Graph3d graph = cw.findGraph3dById(Integer.parseInt(args[1]));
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
			MeshPrimitive.last.trim();
		Vector groups = MeshPrimitive.list;
		MeshPrimitive.list = new Vector(100, 100);
		MeshPrimitive.last = null;
		float[] mins = new float[3], maxs = new float[3];
		for (int i = 0; i < groups.size(); i++) {
			PrimitiveBatch g = (PrimitiveBatch) groups.elementAt(i);
			for (int c = 0; c < 3; c++) {
				mins[c] = (i == 0) ? g.mins[c] : Math.min(mins[c], g.mins[c]);
				maxs[c] = (i == 0) ? g.maxs[c] : Math.max(maxs[c], g.maxs[c]);
			}
		}
		MeshPrimitive.layout(groups, mins, maxs, 0, 0, new float[3], new float[1]);
		SceneNode model = new SceneNode(this, name);
		model.children = groups;
		SceneNode old = findModel(name);
		if (old == null)
			models.add(model);
		else
			models.setElementAt(model, models.indexOf(old));
	}

	/** The current picture of the view: the server's image, or the last frame drawn here. */
	Image viewImage() {
		return (canvas instanceof ServerImagePanel) ? buffer : renderer.image;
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
				new ErrorDialog("Printing problem: " + ex.getMessage(), "Error!", window, true);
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
		if (fc.showSaveDialog(window) != JFileChooser.APPROVE_OPTION)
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
				new ErrorDialog("cannot save image: no writer for " + name, "Error!", window, true);
		} catch (IOException ex) {
			new ErrorDialog("cannot save image: " + ex.getMessage(), "Error!", window, true);
		}
	}

	/** Page 0 only: the view scaled to fit the page. */
	@Override
	public int print(
		Graphics g,
		PageFormat f,
		int pageIndex) throws PrinterException {
		if (pageIndex > 0)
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
		renderer.mouseDown(e);
		Point point = e.getPoint();
		renderer.handleDrag(point.x, point.y);
		pressedButton = e.getButton();
		window.sendCommand("CLICK:IDN=" + viewId + ":XCO=" + point.x + ":YCO=" + point.y + ":LND=2:DSC=MYGRAPH3D:", 0, true);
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
			window.sendCommand("CLONE3D:\t" + viewId + "\t" + e.getX() + "\t" + e.getY() + "\t" + models.size()
				+ "\t" + pressPoint.x + "\t" + pressPoint.y + "\t" + lastPoint.x + "\t" + lastPoint.y
				+ "\t" + dirty + "\t" + ready + "\t" + dragMode + "\t" + width + "\t" + height
				+ "\t" + selectedIndex + "\t" + selectedSubIndex + "\t" + visible + "\t" + enabled
				+ "\t" + translation[0] + "\t" + translation[1] + "\t" + translation[2]
				+ "\t" + rotation[0] + "\t" + rotation[1] + "\t" + rotation[2] + "\t" + (pressedButton - 1) + "\t", 0, false);
		renderer.handleDrag(e.getX(), e.getY());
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

	Vector models = new Vector(10,12);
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
		rotationCenter = new float[4],
		modelMatrix = new float[16];
	GlRenderer renderer = null;

	Point lastPoint = new Point(-1, -1), pressPoint = new Point(-1, -1);
	int pressedButton = -1;

	/** displayModel's other modes: mode > 0 shows the model, mode < 0 hides it. */
	void showModel(int mode, SceneNode model) {
		model.visible = mode > 0;
	}

	float backgroundColors[];
	int backgroundColorCount;

	boolean scaled;

	float zoom, tilt, panX, panY;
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
