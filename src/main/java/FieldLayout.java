/*
 * Holds one form field's position, size, text and options, and turns them into on-screen bounds.
 * The constructor strips the '&' mnemonic marker from the label and gives kind 7 fields an item
 * list. layoutBounds scales the stored box by the owner's zoomLayout unit sizes and subtracts its
 * offsets. It then applies this field's own scale factors and offsets, with per-component
 * exceptions. The static border helpers draw one-pixel bevels.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

class FieldLayout {
	public int left;
	public int top;
	public int width;
	public int height;
	public int id;
	public int kind;
	public String text;
	public int border;
	/**
	 * Stays 0 when the label has no '&'.
	 */
	public char mnemonic = 0;
	public int options;
	boolean required = false;
	/**
	 * Keeps the label as passed, including any '&'.
	 */
	String rawText;
	/**
	 * -1 for kind 7 fields, 0 for all others.
	 */
	int extent;
	byte align;
	double scaleWidth;
	double scaleHeight;
	double scaleX;
	double scaleY;
	int offsetX;
	int offsetY;

	Component component;
	ClientWindow owner;
	Vector items;

	BackgroundStyle style = null;
	ClientWindow group = null;
	int initialWidth;
	int initialHeight;

	public FieldLayout(int fieldType, int id, int startX, int startY, int preferredWidth, int preferredHeight,
			String label, int border, int flags, boolean mandatory) {
		this.kind = fieldType;
		this.id = id;
		this.text = label;
		this.border = border;
		this.left = startX;
		this.top = startY;
		initialWidth = preferredWidth;
		width = initialWidth;
		initialHeight = preferredHeight;
		height = initialHeight;
		options = flags;
		required = mandatory;

		// '&' marks the mnemonic character and is removed from the text
		if ((text != null) && (!text.equals(""))) {
			// Only the first '&' is removed, and the character after it becomes the mnemonic:
			// "&File" gives "File" and 'F', "Sa&ve" gives "Save" and 'v'.
			int ix = text.indexOf('&', 0);
			if (ix != -1) {
				if (ix == 0) {
					text = text.substring(1);
					mnemonic = text.charAt(ix);
				} else {
					text = text.substring(0, ix) + text.substring(ix + 1);
					mnemonic = text.charAt(ix);
				}
			}
		}
		rawText = label;
		if (fieldType == 7) {
			extent = -1;
			items = new Vector(50, 5);
		} else {
			extent = 0;
			items = null;
		}
		align = -1;
		scaleY = 1.0;
		scaleX = 1.0;
		scaleHeight = 1.0;
		scaleWidth = 1.0;
		offsetY = 0;
		offsetX = 0;
		component = null;
		owner = null;
	}

	/**
	 * Draws at (0, 0) using only rect's width and height, so g must already be placed at the
	 * component's origin; highlight goes on the top and left edges, shadow on the bottom and
	 * right, and drawSunkenBorder swaps the two.
	 */
	public static void drawRaisedBorder(Graphics g, Rectangle rect, Color highlight, Color shadow) {
		g.setColor(highlight);
		g.fillRect(0, 0, rect.width, 1);
		g.fillRect(0, 0, 1, rect.height);
		g.setColor(shadow);
		g.drawLine(1, rect.height - 1, rect.width - 1, rect.height - 1);
		g.drawLine(rect.width - 1, 1, rect.width - 1, rect.height - 1);
	}

	public static void drawSunkenBorder(Graphics g, Rectangle rect, Color highlight, Color shadow) {
		g.setColor(shadow);
		g.fillRect(0, 0, rect.width, 1);
		g.fillRect(0, 0, 1, rect.height);
		g.setColor(highlight);
		g.drawLine(1, rect.height - 1, rect.width - 1, rect.height - 1);
		g.drawLine(rect.width - 1, 1, rect.width - 1, rect.height - 1);
	}

	/**
	 * owner is null after construction and must be assigned before this runs; target is
	 * overwritten with the result.
	 */
	public void layoutBounds(Rectangle target) {
		target.x = left;
		target.y = top;
		target.height = height;
		target.width = width;
		ZoomLayout.scaleRectBy(target, owner.zoomLayout.unitWidth, owner.zoomLayout.unitHeight);

		if (kind == 7 || kind == 5)
			target.height = 2 * devwin.baseFontSize;

		target.x -= owner.zoomLayout.offsetX;
		target.y -= owner.zoomLayout.offsetY;

		// A size-locked owner resets the zoom and this field's scale factors to 1 for this
		// and later calls.
		if (owner.sizeLocked) {
			owner.zoomLayout.zoomX = 1;
			owner.zoomLayout.zoomY = 1;
			scaleX = 1;
			scaleY = 1;
			scaleWidth = 1;
			scaleHeight = 1;
		}

		// Per-field scaling runs only while zoom is active, resize handles exist or this field has
		// an offset; otherwise target keeps the unit-scaled, offset-adjusted box.
		if ((owner.zoomLayout.zoomX != 1) || (owner.zoomLayout.zoomY != 1)
				|| (owner.resizeHandles != null) || (offsetX != 0)
				|| (offsetY != 0)) {
			// Position is scaled, then offset: x 100 with scaleX 1.5 and offsetX 10 gives 160.
			int scaledX = (int) (target.x * scaleX) + offsetX;
			int scaledY = (int) (target.y * scaleY) + offsetY;
			int scaledWidth = (int) (target.width * scaleWidth);
			int scaledHeight = (int) (target.height * scaleHeight);
			if (kind == 7 || kind == 5)
				scaledHeight = target.height;
			else if (component instanceof KeyButton) {
				KeyButton button = (KeyButton) component;
				// A button with a resize handle keeps its unscaled height when the handle is
				// vertical, otherwise its unscaled width.
				if (button.resizeHandle != null) {
					if (button.resizeHandle.orientation == ResizeHandle.VERTICAL)
						scaledHeight = target.height;
					else
						scaledWidth = target.width;
				} else if ((button.content == null) && (button.table == null) && (button.scrollCanvas == null)
						&& (button.dialog == null) && (button.resizeHandle == null) && (!button.blank)) {
					// Plain buttons never grow; an oversized result is shrunk back around its
					// centre, so width 80 scaled to 120 moves x right by 60 - 40 = 20 and keeps
					// width 80.
					if (scaledWidth > target.width) {
						scaledX = scaledX + scaledWidth / 2 - target.width / 2;
						scaledWidth = target.width;
					}
					if (scaledHeight > target.height) {
						scaledY = scaledY + scaledHeight / 2 - target.height / 2;
						scaledHeight = target.height;
					}
				} else if ((button.content != null) && (button.content.pending == 1)
						&& (button.content.mode != -2)) {
					scaledHeight = target.height;
					scaledWidth = target.width;
				}
			} else if (component instanceof GraphLabel) {
				GraphLabel label = (GraphLabel) component;
				if ((label.imageControl != null) && (label.imageControl.pending == 1) && (label.imageControl.mode != -2)) {
					scaledHeight = target.height;
					scaledWidth = target.width;
				}
			}
			target.x = scaledX;
			target.y = scaledY;
			target.width = scaledWidth;
			target.height = scaledHeight;
		}
	}
}
