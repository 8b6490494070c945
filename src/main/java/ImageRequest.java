// **************************************************************************************
//
// Image Loader Request Record: one queued image fetch and the target that receives it.
// 
// **************************************************************************************

class ImageRequest {

	/**
	 * targetKind is the kind of target (0 graph icon, 1 image panel, 2 and 3 cell images, 4 group
	 * icon, 5 table cell, 6 window icon, 7 tree node, 8 tab icon, 9 picture element or
	 * background). controlId is sent as IDN (the group mode for kind 4); slot is the state slot
	 * (kind 3), the group handle (kind 4) or the tab (kind 8); baseId is the cache base id.
	 */
	ImageRequest(String name, int controlId, ClientWindow parent, ImageControl panel, Hotspot hotspot,
			int slot, int targetKind, String baseId, TableCell cell, TreeItemNode treeNode,
			ElementInfo element, Object graph) {
		this.name = name;
		this.controlId = controlId;
		this.parent = parent;
		this.panel = panel;
		this.hotspot = hotspot;
		this.slot = slot;
		this.targetKind = targetKind;
		this.baseId = baseId;
		this.cell = cell;
		this.treeNode = treeNode;
		this.element = element;
		this.graph = graph;
	}

	String       name;
	int          controlId;
	// cleared by ImageLoader.cancelRequests when the window closes
	ClientWindow parent;
	ImageControl panel;
	Hotspot      hotspot;
	int          slot;
	int          targetKind;
	String       baseId;
	TableCell    cell;
	TreeItemNode treeNode;
	ElementInfo  element;
	// the requesting Graph3d or Graph2d (kind 0)
	Object       graph;
	// the picture whose background image is loaded (kind 9 without an element)
	ScrollCanvas picture = null;
}
