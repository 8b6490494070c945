import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tabbed window holding the pages of one sheet; it either stands alone or, when parentIndex is
 * nonzero, is hosted inside a layout cell of the parent ClientWindow.
 */
class SheetWindow extends JFrame implements ChangeListener {

	int sheetId;         // sheet identifier
	TabPanel tabPanel;   // sheet page tabs container
	int parentIndex = 0;    // index of layout component which embeds this sheet, else 0
	boolean pageAdded = false;

	IconScrollPane currentPage = null;
	Component scrollPane = null;

	/**
	 * Shared registry of every sheet ever constructed, searched by findSheet; entries are added
	 * here but never removed in this class.
	 */
	static Vector openSheets = null;
	int layoutMode = 2;

	/**
	 * Set before a programmatic selectPage to swallow the tab change event it causes; stateChanged
	 * clears it on that event, and selectPage clears it when no event came.
	 */
	boolean ignoreChange = false;

	ClientWindow parent = null;
	boolean closing = false;

	public SheetWindow(int sheetId, int parentIndex, ClientWindow parent) {
		this.sheetId = sheetId;
		this.parentIndex = parentIndex;
		this.parent = parent;

		// Created lazily on the first sheet, so findSheet must tolerate null before any sheet
		// exists.
		if (SheetWindow.openSheets == null)
			SheetWindow.openSheets = new Vector(5, 1);
		SheetWindow.openSheets.add(this);

		tabPanel = new TabPanel(this);

		// Embedded sheet: the tab panel replaces the host cell's component in the parent's content
		// panel at the same position, and the frame itself gets no content.
		if (this.parentIndex != 0) {
			JScrollPane scrollPane = new JScrollPane(tabPanel);
			scrollPane.getViewport().setBackground(Palette.THUMB_COLOR);
			int actualLayoutPosition = this.parent.dialogLayout.indexOfId(this.parentIndex);
			// A host id not found in the parent layout leaves the tab panel unattached to any
			// container.
			if (actualLayoutPosition != -1) {
				FieldLayout controlLayout = (FieldLayout) this.parent.dialogLayout.items
						.elementAt(actualLayoutPosition);
				controlLayout.component = scrollPane;
				this.scrollPane = controlLayout.component;

				// A cell with border flag 0 gets no border so the embedded tabs sit flush.
				if (controlLayout.border == 0)
					scrollPane.setBorder(BorderFactory.createEmptyBorder());

				// Remove then add at the same position keeps the parent's component order aligned
				// with its layout cells.
				this.parent.contentPanel.remove(actualLayoutPosition);
				this.parent.contentPanel.add(scrollPane, actualLayoutPosition);
				this.parent.pack();
			}
		} else
			getContentPane().add(tabPanel, BorderLayout.CENTER);

		WindowListener windowListener = new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				closing = true;
				devwin.mainWindow.sendCommand(
						"CLOSEWINDOW:SHEET=" + SheetWindow.this.sheetId, 0, false);

				// An embedded sheet also closes its host window, but only once that window has no
				// child windows left.
				if (SheetWindow.this.parentIndex != 0 && SheetWindow.this.parent != null
						&& SheetWindow.this.parent.childWindows.size() == 0) {
					System.out.println("MySheet closing our panel  parent ...n_childs="
							+ SheetWindow.this.parent.childWindows.size());
					SheetWindow.this.parent.closeWindow();
				}
			}
		};

		addWindowListener(windowListener);
	}

	int getTabCount() {
		return tabPanel.tabbedPane.getTabCount();
	}

	IconScrollPane getPage(int index) {
		if (index >= tabPanel.tabbedPane.getTabCount() || index < 0)
			return null;
		return (IconScrollPane) tabPanel.tabbedPane.getComponentAt(index);
	}

	/**
	 * Only acts on Linux; otherwise it returns at once without refreshing anything.
	 */
	public void refreshAll(ClientWindow context) {
		if (!devwin.isLinux)
			return;

		for (int i = 0; i < context.dialogLayout.items.size(); i++) {
			FieldLayout c = (FieldLayout) context.dialogLayout.items.elementAt(i);
			if (c.component instanceof RefreshablePanel)
				((RefreshablePanel) c.component).refresh();
			else if (c.component instanceof IconScrollPane)
				((IconScrollPane) c.component).context.refreshGraphs3d();
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (ignoreChange) {                                  // skip this change once
			ignoreChange = false;
			return;
		}

		// The selected index is -1 when the last tab has gone, so both blocks below are skipped
		// then.
		JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
		int index = sourceTabbedPane.getSelectedIndex();
		if (index >= 0) {
			currentPage = getPage(index);
			refreshAll(currentPage.context);

			if (devwin.collaboration)
				currentPage.context.sendCommand("CLONE3D:\tsetActivePage\t", 0, false);
		}

		// Clicks are reported only after a page has been added and while neither this sheet nor
		// its parent window is closing.
		if (index >= 0 && pageAdded && !closing) {
			if (parent != null && (parent.closeCount != 0 || parent.closed))
				return;

			// The click is always routed through page 0, whichever page was selected.
			String action = "CLICK:IDN=" 	+32759 +":LND=" +index ;
			// send the click through the first page
			IconScrollPane scrollPane = (IconScrollPane) tabPanel.tabbedPane.getComponentAt(0);
			if (!scrollPane.context.closed)
				scrollPane.context.sendCommand(action, 5, false);
		}
	}

	void setPageTitle(IconScrollPane scrollPane, String title, String iconName) {
		if (iconName == null)
			iconName = "@BMP_COMPNODE";
		for (int i = 0; i < tabPanel.tabbedPane.getTabCount(); i++) {
			if (scrollPane == tabPanel.tabbedPane.getComponentAt(i)) {
				scrollPane.showImage(iconName, i);
				// Always true inside this loop; showImage runs before the title is set.
				if (i < tabPanel.tabbedPane.getTabCount())
					tabPanel.tabbedPane.setTitleAt(i, title);
				break;
			}
		}
	}

	void addPage(ClientWindow c) {
		tabPanel.tabbedPane.addTab(c.windowTitle, c.scrollPane.icon, c.scrollPane, null);

		if (parentIndex != 0) {
			// An empty page gets bounds equal to the host cell less 30 on each axis, scaled; e.g.
			// a 230 by 130 cell at fontScale 1.5 gives 300 by 150, with scrolling reset to the
			// origin.
			if (c.dialogLayout.items.size() == 0) {
				// fit the empty page into the host item
				int hostIndex = parent.dialogLayout.indexOfId(parentIndex);
				if (hostIndex != -1) {
					FieldLayout controlLayout = (FieldLayout) parent.dialogLayout.items.elementAt(hostIndex);
					c.zoomLayout.bounds.setBounds(0, 0,
							((int) ((controlLayout.width - 30) * devwin.fontScale)
							),
							(int) ((controlLayout.height - 30) * devwin.fontScale));
					ZoomLayout.scaleRectBy(c.zoomLayout.bounds, 6, 13);
					c.dialogLayout.x = 0;
					c.dialogLayout.y = 0;
					c.dialogLayout.width = c.zoomLayout.bounds.width;
					c.dialogLayout.height = c.zoomLayout.bounds.height;
				}
			}
		}
		pageAdded = true;
	}

	void removePage(ClientWindow c) {
		for (int i = 0; i < tabPanel.tabbedPane.getTabCount(); i++) {
			if (c.scrollPane == tabPanel.tabbedPane.getComponentAt(i)) {
				try {
					// Exceptions from removing the tab are swallowed; the count check below still
					// runs.
					tabPanel.tabbedPane.remove(i);
				} catch (Exception e) {
				}
				break;
			}
		}
		// Removing the last page closes the sheet via the normal closing path, which sends
		// CLOSEWINDOW.
		if (tabPanel.tabbedPane.getTabCount() == 0)
			processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING)); // close it
	}

	void selectPage(IconScrollPane scrollPane) {
		tabPanel.tabbedPane.setSelectedComponent(scrollPane);
		// A page that was already selected fires no change, so an ignoreChange set for this
		// select would otherwise swallow the user's next tab change.
		ignoreChange = false;
		currentPage = scrollPane;

		ClientWindow parentWindow = parent;
		// Climbs while the next ancestor has a nonzero parentSlotId, stopping at the first ancestor
		// that is not itself embedded in a slot of its parent.
		while (parentWindow != null && parentWindow.parentWindow != null
				&& parentWindow.parentWindow.parentSlotId != 0)
			parentWindow = parentWindow.parentWindow;

		if (parentWindow != null)   // has real parent panel, update its size
			parentWindow.contentPanel.resizeListener.componentResized(null);
	}

	/**
	 * Returns the first registered sheet with this id, or null when none matches.
	 */
	static SheetWindow findSheet(int sheetId) {
		if (SheetWindow.openSheets == null)
			return null;
		for (int index = 0; index < SheetWindow.openSheets.size(); index++) {
			SheetWindow s = (SheetWindow) SheetWindow.openSheets.elementAt(index);
			if (s.sheetId == sheetId)
				return s;
		}
		return null;
	}

	void repaintPanel() {
		// Toggling visibility forces the hosting scroll pane to lay out and repaint again.
		if (scrollPane != null && scrollPane.isVisible()) {        // has real parent panel, repaint it
			scrollPane.setVisible(false);
			scrollPane.setVisible(true);
		}

		if (devwin.isLinux && currentPage != null && currentPage.context != null)
			refreshAll(currentPage.context);
	}

}
