import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Vector;

/**
 * Layout manager of a window's content panel. Component i of the panel is placed at
 * items[i].layoutBounds() of the window's dialog layout. Design units are turned into pixels like
 * ScaledLayout does: one x unit is a quarter of the base unit width, one y unit an eighth of the
 * base unit height; the base units are 6 by 13 at font scale 1. The zoom (zoomX, zoomY) is set by
 * the panel's resize listener and reaches the fields through their own scale factors.
 */
class ZoomLayout implements LayoutManager {
	Window owner;          // the window showing the panel: the frame, or the borderless SubFrame
	ClientWindow window;   // the window whose dialog layout is placed
	Rectangle bounds;      // panel area in pixels at zoom 1; x and y are the window position
	int offsetX = 0;       // scroll offsets in pixels, set by the window's own scroll bars
	int offsetY = 0;
	int extraWidth = 0;    // extra width and height beside the content
	int extraHeight = 0;
	double zoomX = 1;      // zoom of the panel against its design size
	double zoomY = 1;
	double unitWidth;      // current base units
	double unitHeight;

	public ZoomLayout(Window owner, int width, int height, ClientWindow window) {
		this.owner = owner;
		this.window = window;
		unitWidth = 6 * devwin.fontScale;
		unitHeight = 13 * devwin.fontScale;
		bounds = new Rectangle(0, 0, width, height);
		scaleRectToPanel(bounds);
	}

	/** Design units to pixels with the given base units. */
	static void scaleRectBy(Rectangle r, double unitWidth, double unitHeight) {
		r.x = (int) (r.x * unitWidth / 4);
		r.y = (int) (r.y * unitHeight / 8);
		r.width = (int) (r.width * unitWidth / 4);
		r.height = (int) (r.height * unitHeight / 8);
	}

	/** Pixels to unscaled pixels (font scale 1). */
	static void unscaleRect(Rectangle r) {
		r.x = (int) (r.x / devwin.fontScale);
		r.y = (int) (r.y / devwin.fontScale);
		r.width = (int) (r.width / devwin.fontScale);
		r.height = (int) (r.height / devwin.fontScale);
	}

	/** Pixels to design units with the given base units; the inverse of scaleRectBy. */
	static void unscaleRectBy(Rectangle r, double unitWidth, double unitHeight) {
		r.x = (int) Math.round(r.x * 4 / unitWidth);
		r.y = (int) Math.round(r.y * 8 / unitHeight);
		r.width = (int) Math.round(r.width * 4 / unitWidth);
		r.height = (int) Math.round(r.height * 8 / unitHeight);
	}

	/** Unscaled pixels to design units (the default base units 6 by 13). */
	void unscaleRectDefault(Rectangle r) {
		unscaleRectBy(r, 6, 13);
	}

	/** Pixels of this panel to design units. */
	void unscaleRectFrom(Rectangle r) {
		unscaleRectBy(r, unitWidth, unitHeight);
	}

	/** Pixels of this panel, relative to a field, to design units. */
	void adjustBounds(Rectangle r) {
		unscaleRectFrom(r);
	}

	/** Design units to pixels of this panel. */
	void scaleRectToPanel(Rectangle r) {
		scaleRectBy(r, unitWidth, unitHeight);
	}

	/** Scales a content rectangle given in design units to the panel and makes it the panel area. */
	void applyContentBounds(Rectangle r) {
		scaleRectToPanel(r);
		bounds.setBounds(r);
	}

	/** Turns a point in pixels of this panel into design units, in place; returns it. */
	Point scalePoint(Point p) {
		p.x = (int) Math.round(p.x * 4 / unitWidth);
		p.y = (int) Math.round(p.y * 8 / unitHeight);
		return p;
	}

	int getItemX(FieldLayout item) {
		Rectangle r = new Rectangle();
		item.layoutBounds(r);
		return r.x;
	}

	int getItemY(FieldLayout item) {
		Rectangle r = new Rectangle();
		item.layoutBounds(r);
		return r.y;
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		return new Dimension(bounds.width + in.left + in.right, bounds.height + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		Insets in = parent.getInsets();
		Rectangle r = new Rectangle();
		Vector items = window.dialogLayout.items;
		// Component i belongs to items[i]; layoutBounds reads the zoom through the item's owner.
		int count = Math.min(parent.getComponentCount(), items.size());
		for (int i = 0; i < count; i++) {
			FieldLayout item = (FieldLayout) items.elementAt(i);
			item.owner = window;
			item.layoutBounds(r);
			parent.getComponent(i).setBounds(r.x + in.left, r.y + in.top, r.width, r.height);
		}
	}
}
