// **************************************************************************************
//
// Image Loader Request Record: one queued image fetch and the target that receives it.
// 
// **************************************************************************************

class ImageRequest {

	/**
	 * index is the kind of target (0 graph icon, 1 image panel, 2 and 3 cell images, 4 group
	 * icon, 5 table cell, 6 window icon, 7 tree node, 8 tab icon, 9 picture element or
	 * background). type is sent as IDN (the group mode for kind 4); flags is the state slot
	 * (kind 3), the group handle (kind 4) or the tab (kind 8); label is the cache base id.
	 */
	ImageRequest(String name, int type, ClientWindow parent, ImageControl style, Hotspot spec,
			int flags, int index, String label, TableCell cell, TreeItemNode source,
			ElementInfo handler, Object data) {
		this.name = name;
		this.type = type;
		this.parent = parent;
		this.style = style;
		this.spec = spec;
		this.flags = flags;
		this.index = index;
		this.label = label;
		this.cell = cell;
		this.source = source;
		this.handler = handler;
		this.data = data;
	}

	String       name;
	int          type;
	// cleared by ImageLoader.cancelRequests when the window closes
	ClientWindow parent;
	ImageControl style;
	Hotspot      spec;
	int          flags;
	int          index;
	String       label;
	TableCell    cell;
	TreeItemNode source;
	ElementInfo  handler;
	// the requesting GraphCanvas or GraphCanvas3 (kind 0)
	Object       data;
	// the picture whose background image is loaded (kind 9 without an element)
	ScrollCanvas value = null;
}
