import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Transparent overlay over a 2D graph that takes the mouse. A drag inside the plot zooms to the
 * dragged rectangle, or pans the view when it is made with the right button or the graph's
 * dragMode (op 34) is not 0, as the 3D view picks its drag mode by button or by mouseMode; a
 * drag inside the legend frame moves the legend. The graph's own undo is op 23.
 */
class SelectionPanel extends JPanel
{
	public Graph2d graph;
	float dashPhase = 0.0f;
	float[] dashPattern =
	{5.0f, 5.0f};
	private Point legendGrab; // legend drag: press point less the legend frame's top-left
	Rectangle2D plotArea = new Rectangle2D.Double(); // plot rectangle, set by paintGraph
	Rectangle2D legendArea = new Rectangle2D.Double(); // legend frame, set by drawGraph
	Timer repaintTimer; // moves the dashes of the rubber band while a drag lasts
	boolean legendDrag = false;
	boolean panning = false; // the drag in progress pans instead of zooming

	public SelectionPanel(Graph2d ref, int itemIndex)
	{
		legendGrab = new Point();
		graph = ref;

		setOpaque(false);


		// Save the existing state of the added field into the stack:
		// a copy with -1 as its second argument is inserted before the original
		FieldLayout original = (FieldLayout) graph.host.dialogLayout.items.elementAt(itemIndex);

		// The copy has -1 as its second argument and is inserted at itemIndex, so the original
		// moves to itemIndex + 1.
		FieldLayout copy = new FieldLayout(original.kind, -1, original.left, original.top, original.width, original.height, original.text, original.border, original.options, original.required);
		graph.host.dialogLayout.items.insertElementAt(copy, itemIndex);
		copy.owner = graph.host;
		copy.component = this;

		repaintTimer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				dashPhase = (dashPhase + 1.0f) % 10.0f;
				repaint();
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				Point p = toGraph(ev);
				if (legendArea.contains(p)) {
					legendDrag = true;
					legendGrab.setLocation(p.x - legendArea.getX(), p.y - legendArea.getY());
				} else if (plotArea.contains(p)) {
					graph.dragStart = p;
					graph.dragAnchor = p;
					panning = ev.getButton() == MouseEvent.BUTTON3 || graph.dragMode != 0;
					repaintTimer.start();
				}
			}

			public void mouseDragged(MouseEvent ev) {
				Point p = toGraph(ev);
				if (legendDrag) {
					// the legend frame's new top-left
					graph.legendX = p.x - legendGrab.x;
					graph.legendY = p.y - legendGrab.y;
					graph.repaint();
				} else if (graph.dragStart != null) {
					graph.dragAnchor = p;
					repaint();
				}
			}

			public void mouseReleased(MouseEvent ev) {
				Point p = toGraph(ev);
				if (legendDrag) {
					legendDrag = false;
					return;
				}
				if (graph.dragStart == null)
					return;
				repaintTimer.stop();
				if (!panning) {
					graph.zoomToRect(p.x, p.y);
				} else if (!p.equals(graph.dragStart)) {
					graph.panView(p.x, p.y);
				}
				graph.dragStart = null;
				graph.dragAnchor = null;
				graph.repaint();
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	// the graph's hit areas and zoom/pan work in the graph component's coordinates
	Point toGraph(MouseEvent ev) {
		return SwingUtilities.convertPoint(this, ev.getPoint(), graph.canvas);
	}

	// the rubber band: a dashed rectangle when zooming, a dashed line when panning
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Point start = graph.dragStart;
		Point end = graph.dragAnchor;
		if (start == null || end == null)
			return;
		Point origin = SwingUtilities.convertPoint(graph.canvas, 0, 0, this);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.translate(origin.x, origin.y);
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f,
				dashPattern, dashPhase));
		if (!panning) {
			g2.drawRect(Math.min(start.x, end.x), Math.min(start.y, end.y),
					Math.abs(end.x - start.x), Math.abs(end.y - start.y));
		} else {
			g2.drawLine(start.x, start.y, end.x, end.y);
		}
		g2.dispose();
	}
}
