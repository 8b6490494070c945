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
 * variableMode (op 34) is not 0, as the 3D view picks its drag mode by button or by mouseMode; a
 * drag inside the legend frame moves the legend. The graph's own undo is op 23.
 */
class SelectionPanel extends JPanel
{
	public GraphCanvas3 mRef;
	float dashPhase = 0.0f;
	float[] dashPattern =
	{5.0f, 5.0f};
	private Point point; // legend drag: press point less the legend frame's top-left
	Rectangle2D verticalHitArea = new Rectangle2D.Double(); // plot rectangle, set by paintGraph
	Rectangle2D horizontalHitArea = new Rectangle2D.Double(); // legend frame, set by drawGraph
	Timer repaintTimer; // moves the dashes of the rubber band while a drag lasts
	boolean legendDrag = false;
	boolean panning = false; // the drag in progress pans instead of zooming

	public SelectionPanel(GraphCanvas3 ref, int n)
	{
		point = new Point();
		mRef = ref;

		setOpaque(false);


		// Save the existing state of the added field into the stack:
		// a copy with -1 as its second argument is inserted before the original
		FieldLayout e = (FieldLayout) mRef.host.dialogLayout.items.elementAt(n);

		// The copy has -1 as its second argument and is inserted at n, so the original moves to n
		// + 1.
		FieldLayout tempStateEntry = new FieldLayout(e.kind, -1, e.left, e.top, e.width, e.height, e.text, e.border, e.options, e.required);
		mRef.host.dialogLayout.items.insertElementAt(tempStateEntry, n);
		tempStateEntry.owner = mRef.host;
		tempStateEntry.component = this;

		repaintTimer = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				dashPhase = (dashPhase + 1.0f) % 10.0f;
				repaint();
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent ev) {
				Point p = toGraph(ev);
				if (horizontalHitArea.contains(p)) {
					legendDrag = true;
					point.setLocation(p.x - horizontalHitArea.getX(), p.y - horizontalHitArea.getY());
				} else if (verticalHitArea.contains(p)) {
					mRef.dragStart = p;
					mRef.dragAnchor = p;
					panning = ev.getButton() == MouseEvent.BUTTON3 || mRef.variableMode != 0;
					repaintTimer.start();
				}
			}

			public void mouseDragged(MouseEvent ev) {
				Point p = toGraph(ev);
				if (legendDrag) {
					// the legend frame's new top-left
					mRef.legendTopY = p.x - point.x;
					mRef.legendFixedY = p.y - point.y;
					mRef.repaint();
				} else if (mRef.dragStart != null) {
					mRef.dragAnchor = p;
					repaint();
				}
			}

			public void mouseReleased(MouseEvent ev) {
				Point p = toGraph(ev);
				if (legendDrag) {
					legendDrag = false;
					return;
				}
				if (mRef.dragStart == null)
					return;
				repaintTimer.stop();
				if (!panning) {
					mRef.zoomToRect(p.x, p.y);
				} else if (!p.equals(mRef.dragStart)) {
					mRef.panView(p.x, p.y);
				}
				mRef.dragStart = null;
				mRef.dragAnchor = null;
				mRef.repaint();
				repaint();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	// the graph's hit areas and zoom/pan work in the graph component's coordinates
	Point toGraph(MouseEvent ev) {
		return SwingUtilities.convertPoint(this, ev.getPoint(), mRef.canvas);
	}

	// the rubber band: a dashed rectangle when zooming, a dashed line when panning
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Point start = mRef.dragStart;
		Point end = mRef.dragAnchor;
		if (start == null || end == null)
			return;
		Point origin = SwingUtilities.convertPoint(mRef.canvas, 0, 0, this);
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
