import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;

/**
 * Handle bar bound to one item of the owner's zoom layout. While it hovers or drags, it records
 * itself in the owner's hoverHandle and draggedHandle and sets the resize cursor.
 */
class ResizeHandle
    implements MouseListener, MouseMotionListener {
    static final char HORIZONTAL = 'H';
    static final char VERTICAL = 'V';
    static final char ARROW = 'A';
    static final char PAN = 'P';

    ClientWindow owner;
    int index;
    char orientation;
    char mode;
    KeyButton component;
    FieldLayout item = null;
    int position;

    /**
     * Creates a handle bar bound to an item of the owner's zoom layout.
     * The handle registers itself with the owner window and listens to
     * the mouse events of the item's component.
     */
    public ResizeHandle(ClientWindow owner, KeyButton component, int index, char orientation, char mode, FieldLayout item, int position) {
        
	/* The window which owns all this stuff */ 
	this.owner = owner;

	this.index = index;

	/* 'H' or 'V', selects the resize cursor shape */
	this.orientation = orientation;

        this.mode = mode;
        this.item = item;
        this.position = position;
        this.component = component;
        this.component.resizeHandle = this;
        
	/* Register this handle in the owner's resizeHandles array */
	if(this.owner.resizeHandles == null) {
            // The array is created with room for five handles and doubled when it is full.
            this.owner.resizeHandles = new ResizeHandle[5];
        }
        if(this.owner.resizeHandleCount == this.owner.resizeHandles.length) {
            this.owner.resizeHandles = Arrays.copyOf(this.owner.resizeHandles, 2 * this.owner.resizeHandleCount);
        }
        
	// The count is post-incremented, so the next handle takes the next free slot.
	this.owner.resizeHandles[this.owner.resizeHandleCount++] = this;

        // The component passed in is replaced by the item's own component, which must be a
        // KeyButton or the cast fails. Its resizeHandle is set again for that reason.
        this.component = (KeyButton)this.item.component;
        // Attach this handle to the layout item's component
        this.component.resizeHandle = this;
        
	// The component is disabled so its own button behaviour does not react while it serves as a
	// handle. The mouse listeners below still receive events.
	this.component.setEnabled(false);

	/* We respond to the listeners of the associated component */
	this.component.addMouseListener(this);
	this.component.addMouseMotionListener(this);

        // A position of -1 means the bar is not placed at construction.
        if(this.position != -1) {
	    /* Lay out the content panel first, then place the
	       handle bar at the requested position
		*/
            this.owner.contentPanel.doLayout();
            setPosition(this.position);
        }
    }

    /**
     * Places the bar by simulating one drag to the given coordinate. 'H' moves along x and any
     * other orientation along y; the fixed 99 is the coordinate on the other axis.
     */
    public void setPosition(int position) {
        this.position = position;
        Point point;
        
	if(this.orientation == HORIZONTAL) {
            point = new Point(this.position, 99);
        } else {
            point = new Point(99, this.position);
        }
        
	// Both handle fields must point at this handle during the simulated drag. They are cleared
	// afterwards so no hover state is left behind.
	this.owner.hoverHandle = this;
        this.owner.draggedHandle = this;
        this.owner.handleResizeDrag(this, point, true);
        this.owner.hoverHandle = null;
        this.owner.draggedHandle = null;
    }
    
    public void mouseMoved(MouseEvent e) {
    }
    
    public void mouseDragged(MouseEvent e) {
        this.owner.draggedHandle = this;
        
	if(this.orientation == HORIZONTAL) {
            this.owner.setCursorShape(new Cursor(Cursor.W_RESIZE_CURSOR));
        } else  {
            this.owner.setCursorShape(new Cursor(Cursor.N_RESIZE_CURSOR));
        }
        
	Point point = e.getPoint();
        // The event point is relative to the component. Adding the item's layout origin turns it
        // into layout coordinates, e.g. (3,4) on an item at (120,40) gives (123,44).
        point.translate(this.owner.zoomLayout.getItemX(this.item), this.owner.zoomLayout.getItemY(this.item));
        this.owner.handleResizeDrag(this, point, true);
    }
    
    public void mouseReleased(MouseEvent e) {
        // draggedHandle is only set by a drag, so a release without a drag leaves the cursor alone.
        if(this.owner.draggedHandle != null) {
            this.owner.setCursorShape(devwin.waitCursor);
            this.owner.draggedHandle = null;
        }
    }
    
    public void mousePressed(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
        this.owner.hoverHandle = this;
        
	if(this.orientation == HORIZONTAL) {
            this.owner.setCursorShape(new Cursor(Cursor.W_RESIZE_CURSOR));
        } else {
            this.owner.setCursorShape(new Cursor(Cursor.N_RESIZE_CURSOR));
        }
    }

    public void mouseExited(MouseEvent e) {
        // The hover is released only while no drag is running, so leaving the bar mid-drag keeps
        // the resize state.
        if(this.owner.hoverHandle != null && this.owner.hoverHandle == this && this.owner.draggedHandle == null) {
            this.owner.hoverHandle = null;
            this.owner.setCursorShape(devwin.waitCursor);
        }
    }
}
