/*
 * Frame that shows content for a ResizableGraphFrame owner, sized by PaddedLayout from
 * contentWidth, contentHeight and its insets. Painting goes through paintContent, which draws
 * nothing at this level. Closing the window runs closeWindow, which hides and disposes the frame.
 * padLeft and padTop shift a point by the current insets, and drawBorder uses them to outline a
 * rectangle one pixel outside its bounds, dark grey on the left and top and white on the right and
 * bottom.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

class OverlayFrame extends Frame {

	public int sampleIndex, contentHeight = 0, contentWidth = 245, itemCount, itemHeight, itemWidth;
	Font labelFont = null;
	public Insets customInsets = null;
	public ResizableGraphFrame owner;
	boolean shown = false;

	public OverlayFrame(String title, ResizableGraphFrame owner) {
		super(title);
		this.owner = owner;
		labelFont = new Font("Helvetica", Font.BOLD, 11);
		setLayout(new PaddedLayout());
	}

	public void paint(Graphics g) {
		paintContent(g);
	}

	public void paintContent(Graphics g){
		
	}

	public void setLevel(int level) {
	}

	void refresh() {
	}

	/* the legends override this to release their owner's legend button */
	void closeWindow() {
		hide();
		dispose();
	}

	public Insets insets() {
		// The platform insets are used only while the owner's legendControlId is 0; otherwise
		// customInsets, which may be null.
		if (owner.legendControlId == 0)
			return super.insets();
		return customInsets;
	}

	public int padLeft(int x) {
		Insets insets = insets();
		// When insets() returns null, as it does while customInsets is unset and legendControlId
		// is nonzero, this throws NullPointerException.
		return insets.left + x;
	}

	public int padTop(int y) {
		Insets insets = insets();
		return insets.top + y;
	}

	public boolean handleEvent(Event e) {
		switch (e.id) {
		case Event.WINDOW_DESTROY:
			closeWindow();
			return true;
		default:
			return super.handleEvent(e);
		}
	}

	public void drawBorder(Graphics g, Rectangle r) {
		Rectangle rect = new Rectangle(r.x, r.y, r.width, r.height);
		rect.reshape(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
		g.setColor(Color.darkGray);
		g.drawLine(padLeft(rect.x), padTop(rect.y + rect.height - 1),
				padLeft(rect.x), padTop(rect.y));
		g.drawLine(padLeft(rect.x), padTop(rect.y),
				padLeft(rect.x + rect.width), padTop(rect.y));
		g.setColor(Color.white);
		g.drawLine(padLeft(rect.x + rect.width), padTop(rect.y), padLeft(rect.x
				+ rect.width), padTop(rect.y + rect.height));
		g.drawLine(padLeft(rect.x + rect.width), padTop(rect.y + rect.height),
				padLeft(rect.x - 1), padTop(rect.y + rect.height));
	}
}
