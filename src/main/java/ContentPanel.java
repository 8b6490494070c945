import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;

/**
 * Content panel of a window: it holds the controls in dialog layout order (component i belongs to
 * items[i]) and is laid out by the window's ZoomLayout. Its resize listener fits the layout to
 * the panel each time the panel changes size; callers also run it directly, with a null event,
 * after they change the layout.
 */
class ContentPanel extends JPanel {
	/** Raised while a multipanel grid is laid out, so the resizes it causes are not fitted again. */
	static boolean layoutBusy = false;

	ClientWindow window;
	ComponentListener resizeListener;

	public ContentPanel(ClientWindow window) {
		this.window = window;
		// the window's own scroll bars show only when the panel is smaller than its content
		window.bottomScrollBar.setVisible(false);
		window.rightScrollBar.setVisible(false);
		resizeListener = new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				fitLayout();
			}
		};
		addComponentListener(resizeListener);
	}

	/** Controls lie over group boxes (sortByArea), so the children overlap. */
	public boolean isOptimizedDrawingEnabled() {
		return false;
	}

	/**
	 * A multipanel grid shares the panel out among its children by weight. Any other window zooms
	 * its fields when the panel is larger than the design size (not while its size is locked, and
	 * with splitters the fields keep the scales the splitters gave them); when the panel is smaller,
	 * a top-level window shows its own scroll bars.
	 */
	void fitLayout() {
		ZoomLayout zl = window.zoomLayout;
		Dimension size = getSize();
		if (layoutBusy || (zl == null) || (size.width <= 0) || (size.height <= 0)
				|| (zl.bounds.width <= 0) || (zl.bounds.height <= 0))
			return;
		zl.zoomX = 1;
		zl.zoomY = 1;
		if ((window.gridChildCount != 0) && (window.colOffsets != null)) {
			int w = (int) (size.width / devwin.fontScale);
			int h = (int) (size.height / devwin.fontScale);
			// a panel of the grid's own size is the echo of its last layout, which a new one would
			// shrink again
			if ((w != zl.bounds.width) || (h != zl.bounds.height)) {
				layoutBusy = true;
				WindowLayout.relayout(window, w, h, false);
				layoutBusy = false;
			}
		} else if (!window.sizeLocked) {
			if (size.width > zl.bounds.width)
				zl.zoomX = (double) size.width / zl.bounds.width;
			if (size.height > zl.bounds.height)
				zl.zoomY = (double) size.height / zl.bounds.height;
		}
		if (window.resizeHandles == null) {
			for (int i = 0; i < window.dialogLayout.items.size(); i++) {
				FieldLayout f = (FieldLayout) window.dialogLayout.items.elementAt(i);
				f.scaleX = f.scaleWidth = zl.zoomX;
				f.scaleY = f.scaleHeight = zl.zoomY;
				f.offsetX = 0;
				f.offsetY = 0;
			}
		}
		if (window.scrollPane == null)
			showScrollBars(size);
		refreshLayout(window, true);
	}

	/** The bars run from 0 to 100; the window turns their value into a percentage offset. */
	void showScrollBars(Dimension size) {
		ZoomLayout zl = window.zoomLayout;
		boolean across = window.showScrollbars && (size.width < zl.bounds.width);
		boolean down = window.showScrollbars && (size.height < zl.bounds.height);
		window.bottomScrollBar.setValues(across ? window.bottomScrollBar.getValue() : 0,
				Math.min(100, size.width * 100 / zl.bounds.width), 0, 100);
		window.rightScrollBar.setValues(down ? window.rightScrollBar.getValue() : 0,
				Math.min(100, size.height * 100 / zl.bounds.height), 0, 100);
		if (!across)
			zl.offsetX = 0;
		if (!down)
			zl.offsetY = 0;
		if ((across != window.bottomScrollBar.isVisible()) || (down != window.rightScrollBar.isVisible())) {
			window.bottomScrollBar.setVisible(across);
			window.rightScrollBar.setVisible(down);
			window.getContentPane().validate();
		}
	}

	/** Lays the window's content panel out again, e.g. after a splitter drag, and repaints it. */
	static void refreshLayout(ClientWindow win, boolean repaint) {
		win.contentPanel.invalidate();
		win.contentPanel.validate();
		if (repaint)
			win.contentPanel.repaint();
	}
}
