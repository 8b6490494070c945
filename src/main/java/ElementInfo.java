import java.awt.Rectangle;

// **************************************************************************************
//
// Basic Element Information Record.
// 
// **************************************************************************************

class ElementInfo {

	/**
	 * kind is fixed at construction; position fields start at -1 to mean unset.
	 */
	ElementInfo(ScrollCanvas parent, byte kind) {
		this.parent = parent;
		this.kind = kind;
	}
	
	byte             kind;
	ScrollCanvas parent;
	
	/**
	 * Row and column bounds are -1 until the element is placed.
	 */
	int startRow = -1;
	int startCol = -1;
	int endRow = -1;
	int endCol = -1;
	byte level;
	int  flags;
	int  depth = 0;
	int  offset = 0;
	int  length = 0;
	
	boolean visible = false;
	Rectangle bounds = new Rectangle(0, 0, 0, 0);
	
	String label = null;
	int    index = -1;
	String tooltip = null;
	
	int    row;
	int    pos;
	int	code;
}
