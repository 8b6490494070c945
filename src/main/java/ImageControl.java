/*
 * Draws a bitmap inside a Swing button or label and lays a set of cells (hotspots) over it, read
 * from tab-separated layout lines. parseCells rebuilds the whole cell array and parseCell updates
 * one cell. Both read fields through the shared readPos cursor, and both can queue uncached images
 * on the application's loader thread. paint draws the image according to mode, then the cells,
 * then a bevelled box and caption. After selectCell, the next paint redraws only the selected
 * cell. hitTest maps a point to a cell, and waitFor/wakeUp let a thread block until it is woken or
 * a timeout passes.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

import javax.swing.JComponent;

class ImageControl {
	public int controlId; // control id
	public ClientWindow host; // ClientWindow object
	public Image image = null;
	public String tag = null;
	public JComponent component; // KeyButton or GraphLabel
	/**
	 * Length of cells; parseCells keeps the two equal.
	 */
	public int cellCount = 0; // total number of cells
	/**
	 * 0 draws cells as text and colour dots; any other value uses the per-kind drawing in paint.
	 */
	public int layoutType;
	public Hotspot cells[] = null; // array of cells
	/**
	 * Parse cursor shared by readInt and readString: readPos is where the next field starts, and
	 * tabIndex is the tab that ended the last field.
	 */
	int tabIndex =0, readPos = 0;
	/**
	 * Index of a cell to repaint alone on the next paint, or -1 to paint everything; paint resets
	 * it to -1.
	 */
	public int selectedCell = -1;
	/**
	 * -2 draws only the whole image, and -1 draws the image unframed at the origin.
	 */
	public int mode = -1; //0: label in box, 1: sunken box
	public int pending = 0; 
	public int theme=0;
	boolean hovered = false;
	public boolean dirty = false;
	int index, counter;
	/**
	 * 1 while a thread waits in waitFor; whichever call wakes that thread sets it back to 0.
	 */
	byte waitState =0;
	
	public ImageControl(int controlId,ClientWindow host,JComponent control,int nItems,String layout) {
		this.host = host; 
		this.controlId = controlId;
		component = control;
		component.setDoubleBuffered(true);
		// With no items, the cell array stays null and paint skips the cells.
		if (nItems != 0) parseCells(layout,nItems);

	}


	
	public void repaint() {
		repaint((Rectangle)null);
	}

	public void repaint(Rectangle rect) {
		if (rect == null)
			component.repaint();
		else
			component.repaint(rect.x,rect.y,rect.width,rect.height);
	}

	/**
	 * Marks the cell so that the next paint draws only that cell, then repaints just its
	 * rectangle; cellIndex must lie within cells.
	 */
	public void selectCell(int cellIndex) {
		selectedCell = cellIndex;
		Hotspot cell = cells[cellIndex];
		repaint(new Rectangle(cell.posX,cell.posY,cell.cellWidth,cell.cellHeight));
	}
	
	public void paint(Graphics gc) {
		if (gc == null) return;
		if (component==null) return;
		// Full-image path: mode -2 or a SCREENSHOT tag skips the cells and the framing. tag must
		// be set whenever mode is not -2.
		if (image != null && (mode == -2 || tag.equals("SCREENSHOT"))) {
			// whole image, scaled unless the scale is about 1
			if (devwin.fontScale > 0.99 && devwin.fontScale < 1.01)
				gc.drawImage(image,0,0,component);
			else
				gc.drawImage(image,0,0,(int)(image.getWidth(null)*devwin.fontScale),
					(int)(image.getHeight(null)*devwin.fontScale),component);
			return;
		}
		
		int h,w,xo=0,yo=0;
		KeyButton button=null;
		GraphLabel label=null;
		boolean sunken=false;
		Rectangle rect=null;
		Dimension dim = component.size();
		h = dim.height;
		w = dim.width;
		// A single-cell repaint leaves the background and the image as they are.
		if (selectedCell == -1) {
			gc.setColor(component.getBackground());
			gc.fillRect(0,0,w,h);
		}
		if (image == null) return;
		if (component instanceof KeyButton) button = (KeyButton)component;
		else if (component instanceof GraphLabel) label = (GraphLabel)component;
		else {
			System.out.println("Error! Cannot put bitmap on wrong control id="+controlId);
		    return;
		}
	
		// paint image
		int imageX=0,imageY=0;
		if (selectedCell == -1) {
			int imageWidth,imageHeight;
			imageWidth = (int)(image.getWidth(component) * devwin.fontScale);
			imageHeight = (int)(image.getHeight(component) * devwin.fontScale);
			if (mode >= 0) {
				// A box is centred horizontally with a 1-pixel margin around the scaled image. For
				// w=100 and imageWidth=40: x=(100-40-2)/2+1=30, width=42.
				rect = new Rectangle((w-imageWidth-2)/2+1,2,imageWidth+2,imageHeight+2);
				imageX = rect.x + 1;
				imageY = 2;
				if (mode == 1) { 
					// sunken box: shift the image by one pixel
					imageX++; imageY++;
					sunken = true;
				}
			}
			// Highlight: a pending, active label or a hovered space-key button gets a raised edge,
			// white along the top and left and black along the bottom and right.
			if ((label!=null && label.pending && label.active)
						|| (button!=null && button.spaceKey && hovered))  {
				if (mode == -1) {
					if (devwin.fontScale > 0.99 && devwin.fontScale < 1.01)
						gc.drawImage(image,xo,yo,component); 
					else
						gc.drawImage(image,xo,yo,imageWidth,imageHeight,component); 
				}
				else gc.drawImage(image,imageX,imageY,imageWidth,imageHeight,component); 
				// white border
				gc.setColor(Color.white);
				gc.fillRect(imageX,imageY,imageWidth,1);
				gc.fillRect(imageX,imageY,1,imageHeight);
				gc.setColor(Color.black);
				gc.drawLine(imageX+1,imageY+imageHeight-1,imageX+imageWidth-1,imageY+imageHeight-1);
				gc.drawLine(imageX+imageWidth-1,imageY+1,imageX+imageWidth-1,imageY+imageHeight-1);
			}
			else
				if (mode == -1) {
					if (devwin.fontScale > 0.99 && devwin.fontScale < 1.01)
						gc.drawImage(image,xo,yo,component); 
					else
						gc.drawImage(image,xo,yo,imageWidth,imageHeight,component); 
				}
				else gc.drawImage(image,imageX,imageY,imageWidth,imageHeight,component); 
			
		}

		if (cellCount != 0 && cells != null) {
			int start=0,end=cellCount;
			// A single-cell pass paints only cells[selectedCell] and clears the selection, so the
			// next paint draws all cells.
			if (selectedCell != -1) {
				start = selectedCell;
				end = selectedCell+1;
				selectedCell = -1;
			}
			for (int i=start;i<end;i++) {
			 Hotspot cell = cells[i];
			 if (cell != null) {
			// paint cells
				if (layoutType == 0) {
			
					if (cell.kind >= 100) {
						gc.setFont(new Font("TimesRoman", Font.PLAIN, cell.gridSize[0]));
						if (cell.kind==100 && cell.text != null) {
							gc.drawString(cell.text,imageX+xo+cell.posX,imageY+yo+cell.posY);
						}
						else if (cell.kind==101) {
						}
					}
					else if (cell.textIndex != -1) {
						gc.setColor(new Color(cell.red,cell.green,cell.blue));
						gc.fillRect(imageX+xo+cell.posX, imageY+yo+cell.posY, 4,4);
					}
				}
				else {  // label
					if (cell.label != null) {
						gc.setFont(host.appWindow.smallFont);
						gc.setColor(Color.white);
						gc.drawString(cell.label,imageX+xo+cell.posX,imageY+yo+cell.posY+9);
					}
					else if (cell.visible && cell.imageIndex != -1) 
						gc.drawImage(host.appWindow.images[cell.imageIndex],imageX+xo+cell.posX,imageY+yo+cell.posY,component);
					else if (cell.kind == 5 && cell.text != null) {
						gc.setFont(new Font(cell.text, Font.PLAIN, cell.gridSize[0]));
					}
					else if (cell.kind ==6 || cell.kind==7 || cell.kind==3 ) {
						// nothing to paint
					}
					else if (cell.kind == 10) {
						cell.draw(i,gc,imageX+xo,imageY+yo);
						// A kind 10 cell draws itself and then ends the loop, so cells after it
						// are not painted in this pass.
						break;
					}
					else if (cell.kind == 1 && cell.textIndex != -1) {
						gc.setColor(new Color(cell.red,cell.green,cell.blue));
						gc.fillRect(imageX+xo+cell.posX-3, imageY+yo+cell.posY-3, 4,4);	
					}
					else if (cell.kind == 4 && cell.imageIndex != -1) {
						Image small = host.appWindow.images[cell.imageIndex];
						try{gc.drawImage(small,imageX+xo+cell.posX, imageY+yo+cell.posY,component);  }
						catch (Exception e) { }
					}
					
					else if (cell.kind== 2 && cell.text != null) {
						gc.drawString(cell.text,imageX+xo+cell.posX, imageY+yo+cell.posY);
					}
					else if (cell.kind == 11 && cell.text != null) { //plain text small font
						gc.setFont(host.appWindow.smallFont);
						gc.setColor(Color.black);
						gc.drawString(cell.text,imageX+xo+cell.posX,imageY+yo+cell.posY+9);
					}
				}
			}
		}
		}
	    	
		// Frame, focus ring and caption are drawn last so that they sit over the image and the
		// cells.
		if (mode >= 0 && rect!=null) {
			host.appWindow.drawBevel(gc,rect,sunken);
			// Templates whose key starts with 'b' get a white outline; all others get black.
			if (!host.templateKey.equals("") && host.templateKey.charAt(0) == 'b') {
				gc.setColor(Color.white);
			}
			else gc.setColor(Color.black);
			gc.drawRect(rect.x-1,rect.y-1,rect.width+1,rect.height+1);
			if (component.isFocusOwner()) {
				// Focus adds a second rectangle one pixel further out.
				gc.drawRect(rect.x-2,rect.y-2,rect.width+2,rect.height+2);
			}
			String s = "";
			if (button != null) s = button.getText();
			else if (label != null) s = label.getText();
			if (!s.equals("")) {
				gc.setFont(devwin.plainFont);
				FontMetrics fm = gc.getFontMetrics();
				// The caption is centred below the box. With rect.x=30, width 42 and text 20 wide,
				// x=30+(42-20)/2=41, and the baseline sits one ascent under the box.
				gc.drawString(s,rect.x+(rect.width-fm.stringWidth(s))/2, rect.y+rect.height+fm.getAscent());
			}
		}
	}


	/**
	 * Reads from readPos up to the next tab and moves past that tab. Every field, including the
	 * last, must end in a tab, because without one substring throws.
	 */
	public int readInt(String line) {
		tabIndex = line.indexOf('\t',readPos);
		String s = line.substring(readPos,tabIndex);
		readPos = tabIndex+1;
		return Integer.parseInt(s);
	}

	public String readString(String line) {
		tabIndex = line.indexOf('\t',readPos);
		String s = line.substring(readPos,tabIndex);
		readPos = tabIndex +1;
		return s;
	}

	/**
	 * Splits a comma list into at most max entries and sets validCount when the text runs out. For
	 * "a,b": i=0 gives "a", i=1 gives "b", and start becomes 4, past length 3, so validCount=2. A
	 * trailing comma adds a final empty entry.
	 */
	public String[] splitHelpIds(String line,int max,Hotspot cell) {
		int i=0,sLen=line.length();
		String[] result = new String[max];
		int end=0,start=0;
		for (i=0;i<max;i++) {
			end = line.indexOf(',',start);
			if (end == -1) end = line.length();
			result[i] = line.substring(start,end);
			start = end+1;
			if (start > sLen) break;
		}
		cell.validCount = i+1;
		return result;
	}
	
	/**
	 * Updates one existing cell in place and ignores out-of-range or empty slots. The position,
	 * size, colour-count and kind fields are read only to move the cursor forward.
	 */
	public void parseCell(String line,int cellIndex) {
		if (cellIndex < 0 || cellIndex >= cellCount || cells[cellIndex] == null) return;
		Hotspot cell = cells[cellIndex];
		readPos = 0;
		tabIndex = 0;
		readInt(line);//column x in grid
		readInt(line);//row row in grid
		readInt(line);//w width of cell in grid
		readInt(line);//h height of cell in grid
		int offsets = readInt(line);//offsets count of offsets
		int cellType = readInt(line);//cell type (4: image)
		int sizes = readInt(line);//sizes count of sizes (typically 0 or 2)
		readInt(line);//colors cnt of colors (0 or 3)
		readInt(line); // cell kind
		int i=0;
		for (i=0; i<3; i++)
			cell.gridSize[i] = readInt(line);//font sizes array of three sizes
		cell.textIndex = readInt(line);//textindex current text in text array
		cell.red = readInt(line);//red byte red color component (0-255)
		cell.green = readInt(line);//green byte green color component (0-255)
		cell.blue = readInt(line);//blue byte blue color component (0-255)
		for (i=0; i<offsets; i++) {
			int value = readInt(line);//offset offsets array of offsets
			// Values beyond the array are still read, so the cursor stays aligned with the fields
			// that follow.
			if (i < cell.cellData.length) cell.cellData[i] = value;
		}
		for (i=0; i<sizes; i++) {
			int value = readInt(line);//size sizes array of sizes
			if (i < cell.offsetTable.length) cell.offsetTable[i] = value;
		}
		// The text is picked from the names kept by the last parseCells.
		if (cell.names != null && cell.textIndex >= 0 && cell.textIndex < cell.names.length)
			cell.text = cell.names[cell.textIndex];
		// An image found already is used at once. Otherwise a ImageRequest is queued and the loader
		// thread is resumed.
		if (cellType == 4 && cell.text != null) {
			// load the cell's image
			int result = host.appWindow.loaderThread.findCachedImage(cell.text,host.deviceId);
			if (result != -1)
				cell.imageIndex = result;
			else {
				host.appWindow.loaderThread.pending.add(
					new ImageRequest(cell.text,controlId,host,this,cell,0,2,host.deviceId,null,null,null,null));
				host.appWindow.loaderThread.resume();   
			}
		}
	}

	/**
	 * Rebuilds the array at nItems entries. Cells below the old count are kept so their labels and
	 * loaded images can carry over.
	 */
	public void parseCells(String line, int nItems) {
		int i, j;
		Hotspot newCells[] = new Hotspot[nItems];
		for (i=0; i<nItems; i++) {
			if (i < cellCount) newCells[i] = cells[i];
			else newCells[i] = null;
		}
		cellCount = nItems;
		cells = newCells;
		readPos = 0;
		tabIndex = 0;
		layoutType = readInt(line);
		boolean processed=false;
		for (i=0; i<cellCount; i++) {
			// Each record starts with its index. A jump forward nulls the skipped slots: at i=1,
			// reading 3 clears cells[1] and cells[2] and then fills cells[3]. An index at or past
			// cellCount ends parsing.
			int cellIndex=readInt(line);
			if (cellIndex > i) {
				if (cellIndex >= cellCount) break;
				for (int k=i; k<cellIndex; k++) {
					cells[k] = null;
				}
				i = cellIndex;
			}
			int x=readInt(line);
			int y=readInt(line);
			int extra=readInt(line);
			int offsets=readInt(line);
			int cellType=readInt(line);
			int sizes=readInt(line);
			int colors=readInt(line);
			int cellKind=readInt(line);
			Hotspot cell = new Hotspot(this,x,y,extra,offsets,cellType,sizes,colors,cellKind);
			// The old cell's label survives the rebuild, and so does its image if it was shown.
			if (cells[i] != null) {
				cell.label = cells[i].label;
				if (cells[i].visible) {
					cell.imageIndex = cells[i].imageIndex;
					cell.visible = true;
				}
			}
			cells[i] = cell;
			cell.index = i;
			for (j = 0; j < 3; j++)
				cell.gridSize[j] = readInt(line);
			cell.textIndex = readInt(line);
			cell.red = readInt(line);
			cell.green = readInt(line);
			cell.blue = readInt(line);
			for (j = 0; j < offsets; j++) {
				int value = readInt(line);
				if (j < cell.cellData.length) cell.cellData[j] = value;
			}
			for (j = 0; j < sizes; j++) {
				int value = readInt(line);
				if (j < cell.offsetTable.length) cell.offsetTable[j] = value;
			}
			// Text and names are reset, so a 'nohelp' record ends with no text.
			cell.text = null;
			cell.names = null;
			cell.validCount = 0;
			String helpList = readString(line);
			if (!helpList.equals("nohelp")) {
				cell.names = splitHelpIds(helpList,255,cell);
				if (cell.textIndex >= 0 && cell.textIndex < cell.names.length)
					cell.text = cell.names[cell.textIndex];
			
				// the sixth field selects the type: 4 loads an image, 10 loads slot images
				if (cellType==4 && cell.text != null) {
					// load the cell's image
					int result = host.appWindow.loaderThread.findCachedImage(cell.text,host.deviceId);
					if (result != -1)
						cell.imageIndex = result;
					else {
						host.appWindow.loaderThread.pending.add(
							new ImageRequest(cell.text,controlId,host,this,cell,0,2,host.deviceId,null,null,null,null));
						host.appWindow.loaderThread.resume();   
					}
				}
				else if (cellType == 10 && !processed) {
					// Only the first type 10 cell in a line loads images. It takes up to three
					// names, and each is either found in the cache or queued for slot j.
					processed = true;
					for (j=0; j<3; j++) {
						if (cell.names[j] == null) break;
						cell.imageIds[j] = -1;
						int result = host.appWindow.loaderThread.findCachedImage(cell.names[j],host.deviceId);
						if (result != -1)
							cell.imageIds[j] = result;
						else {
							host.appWindow.loaderThread.pending.add(
								new ImageRequest(cell.names[j],controlId,host,this,cell,j,3,host.deviceId,null,null,null,null));
							host.appWindow.loaderThread.resume();   
						}
					}
			
				}
			}
		}
	}

	/**
	 * Returns the index of the first cell that contains the point, or -1 if none does. A cell's
	 * unknown size (-1) is filled from its image the first time it is tested and stored on the
	 * cell.
	 */
	public int hitTest(int x, int y) {
		for (int i=0; i<cellCount; i++) {
			Hotspot cell = cells[i];
			if (cell == null) continue;
		  // take unknown width and height from the cell's image
			if (cell.cellWidth == -1 && cell.imageIndex != -1)
		  		cell.cellWidth = host.appWindow.images[cell.imageIndex].getWidth(component);
			if (cell.cellHeight == -1 && cell.imageIndex != -1)
		  		cell.cellHeight = host.appWindow.images[cell.imageIndex].getHeight(component);
			// kind 9 cells take their size from the sizes array
			if (cell.tileRows >= 2 && cell.kind == 9 && cell.cellWidth == -1) {
		  		cell.cellWidth = cell.offsetTable[0];
		  		cell.cellHeight = cell.offsetTable[1];
			}
			Rectangle r = new Rectangle(cell.posX, cell.posY, cell.cellWidth, cell.cellHeight);
			if (r.inside(x,y)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resizes the control to the image size plus a margin.
	 */
	void resizeToImage() {
		if (image == null) return;
		int newWidth = image.getWidth(component) + 6;
		int newHeight = image.getHeight(component) + 6;
		// Example: a 40x20 image gives a 46x26 slot.
		WindowLayout.setSlotBounds(host, controlId, -1, -1, newWidth, newHeight);
		System.out.println("changeSizePerImage id="+controlId+" : "+ newWidth+ "," + newHeight);
		// Releases any thread blocked in waitFor once the new size is set.
		wakeUp();
	}
	
	/**
	 * Waits up to timeOut ms, or without limit if timeOut is negative. Returns 1 when wakeUp
	 * cleared waitState and 0 when it is still set, as after a timeout or an interrupt. Any thread
	 * already waiting is released first.
	 */
	int waitFor(int timeOut) {
		if (waitState != 0)
			synchronized(this) { notify(); waitState =0;}
		synchronized(this) {
			// Set under the lock, so a wakeUp that sees it waits until wait() has released the lock.
			waitState = 1;
			try {
				if (timeOut >= 0)
					wait(timeOut);
				else
					wait();
			}
			catch (InterruptedException e) {}
		}
		int retCode;
		if (waitState != 0) retCode=0; else retCode=1;
		
		waitState = 0;
		return retCode;
	}
	
	/**
	 * Notifies only when a waiter has set the flag, so a call made before waitFor sets waitState
	 * has no effect.
	 */
	void wakeUp() {
		if (waitState != 0)
			synchronized(this) { notify(); waitState =0;}
		
	}
}
