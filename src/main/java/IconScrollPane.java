/*
 * Scroll pane holding a ContentPanel as a sheet tab's view; it passes AWT events to its
 * ClientWindow and sets the tab's icon from devwin.images, either at once from the cache or by
 * queuing an ImageRequest for the loader thread.
 */
import java.awt.Event;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

class IconScrollPane extends JScrollPane {
	ClientWindow context;
	ContentPanel view;
	ImageIcon icon = null;
	SheetWindow tabs;

	public IconScrollPane(ClientWindow form, SheetWindow sheets, ContentPanel content) {
		super(content);
		this.view = content;
		this.context = form;
		this.tabs = sheets;
	}

	@Override
	public boolean handleEvent(Event evt) {
		return context.handleEvent(evt);
	}

	public void setTabIcon(int slot, int index) {
		icon = new ImageIcon(devwin.images[index]);
		// The icon is built even when the slot has no tab, and is then left unset.
		if (slot >= tabs.tabPanel.tabbedPane.getTabCount())
			return;
		tabs.tabPanel.tabbedPane.setIconAt(slot, icon);
	}

	// uses the cached image if present, otherwise queues it for the loader
	public void showImage(String spec, int slot) {
		int index = devwin.loaderThread.findCachedImage(spec, context.deviceId);
		if (index != -1) {
			setTabIcon(slot, index);
			return;
		}
		// Carries the spec, the tab slot and the device id; resume is called after the add so the
		// request is in the queue first.
		ImageRequest request = new ImageRequest(spec, -3, context, null, null, slot, 8, context.deviceId, null, null, null, null);
		devwin.loaderThread.pending.add(request);
		devwin.loaderThread.resume();
	}
}
