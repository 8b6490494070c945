/*
 * Keeps a table of rows of cells in which the first headerCount rows stay fixed at the top while
 * the body scrolls, vertically by topRow and horizontally by scrollX pixels. Rows arrive through
 * addRow as TAB-delimited records read by readInt and readString, and measureCell and
 * setColumnWidth keep every cell in a column at one width. paint walks the header rows plus the
 * body from topRow, decides which scrollbars show, and records pageRows and the thumb positions.
 * hitTest, handleMouseDown, the scroll methods and selectRow then read those values. beginEdit and
 * endEdit lay a LineEdit or ComboBox over a cell, and when autoCommit is set the edited text goes
 * back out as a TBLED command. Rows can also be sorted on a column and written to a file as padded
 * text or CSV.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JComponent;

class TableView {
    // Scrollable table control: row/cell storage, scroll offsets,
    // visible viewport size, editor state, and scrollbar geometry.
    static final int noOffset = 99999;  // sentinel meaning "no per-cell text offset override"
    static final int cellPadding = 6;
    static final int defaultCellHeight = 11;
    /**
     * Shared by every table: hitTest sets it to the table that last took a real press; probe calls
     * leave it alone.
     */
    static TableView lastPressedView = null;
    static TableCell pressedCell = null;  // press-able cell under a held mouse button
    /**
     * Scaled by devwin.fontScale in the constructor. updateCell uses it as the minimum height of a
     * row whose cells carry text but no image.
     */
    int baseRowHeight = 18;
    int scrollBarSize = 15;  // base width/height of each scrollbar; scaled by devwin.fontScale at init
    /**
     * Holds the point of a button-down press (clickCount 0) and is nulled for clicks; releaseMouse
     * clears it.
     */
    Point pressPoint = null;
    int componentId = 0;  // identifier sent to the server in commands
    ClientWindow container = null;  // window that owns this control
    int pendingIndex = -1;
    JComponent canvas = null;  // repaint/client surface drawn by this model
    int fieldEnd = 0;  // scratch: end offset of the most recently parsed TAB-delimited field
    int parsePos = 0;  // scratch: current read cursor for readInt/readString tokenization
    Vector rows = null;  // all content rows (ItemList); rows[0..headerCount-1] are header rows
    int headerCount = 0;  // number of frozen header rows
    Rectangle bounds = null;  // canvas bounds, taken again at each paint
    Font font = null;  // base font used for painting
    int viewWidth;  // viewport width in pixels
    int viewHeight;  // viewport height in pixels
    int scrollX;  // horizontal scroll offset in pixels (content scrolled left by this amount)
    int topRow = 0;  // index of the first body (non-header) row shown
    int pageRows;  // number of rows drawn in the last paint (used for page scrolls)
    int editOffset;
    int selectedRow = -1;  // currently selected row index into rows (-1 = none)
    int selectedCell = -1;  // currently selected column index within selectedRow (-1 = none)
    /**
     * Rebuilt on every paint. hitTest, handleMouseDown and the thumb arithmetic read whatever the
     * last paint decided.
     */
    boolean vScrollVisible = false;
    boolean hScrollVisible = false;
    /**
     * Paint cursor: after a paint, cellX is the right edge of the last cell drawn and cellY is the
     * total height of the rows drawn. Both feed the scrollbar decisions at the end of paint.
     */
    int cellX;
    int cellY;
    /**
     * Packed RGB value. paint fills the background with it, and when it equals selectColor no
     * selection outline is drawn.
     */
    int backColor;
    /**
     * The value 1 suppresses the outer border in paint.
     */
    int borderStyle;
    /**
     * The value 1 turns the selected-row highlight off both in paint and in hitTest's validate
     * check.
     */
    int selectColor;
    int focusCol = 0;  // first column highlighted on the selected row
    int scrollY;  // Y position of the vertical scrollbar thumb
    boolean wideHitZone = false;  // true while cursor is in the column-divider drag zone
    boolean draggingV = false;  // true while the vertical scrollbar thumb is dragged, until mouse release
    boolean draggingH = false;  // true while the horizontal scrollbar thumb is dragged, until mouse release
    /**
     * Set once an X or Y row is added. After that, cells running past the right edge no longer
     * turn the horizontal scrollbar on.
     */
    boolean hasSpecialRows = false;
    /**
     * Updated by every real press and click on a cell. hitTest sends CLICK/DCLICK only when the
     * click lands on the same cell as the event before it, and releaseMouse un-presses it.
     */
    TableCell lastClickedCell = null;
    boolean leftArrowHot = false;  // highlight state for "scroll left" button
    boolean rightArrowHot = false;  // highlight state for "scroll right" button
    boolean upArrowHot = false;  // highlight state for "scroll up" button
    boolean downArrowHot = false;  // highlight state for "scroll down" button
    int thumbX;  // current pixel X of the horizontal scrollbar thumb (left edge of the draggable knob)
    /**
     * Read only by endEdit. When true, a LineEdit's text is written back into its cell and sent to
     * the server.
     */
    boolean autoCommit = false;
    /**
     * Row and column of the cell under the open editor. beginEdit uses them to ignore a second
     * request for the same cell, and endEdit sends them as YCO and XCO.
     */
    int editRow = -1;
    int editCol = -1;
    boolean dirty = false;

    public TableView(int componentId, ClientWindow container, JComponent canvas) {
        this.container = container;
        this.componentId = componentId;
        this.canvas = canvas;
        pendingIndex = -1;
        headerCount = 0;
        // Initial capacity 10, growing by 12 elements at a time.
        rows = new Vector(10, 12);
        scrollX = 0;
        // With no headers yet this is 0; each header row added later moves topRow to the first
        // body row.
        topRow = headerCount;
        pageRows = 0;
        editOffset = 0;
        selectedRow = -1;
        cellX = 0;
        cellY = 0;
        bounds = this.canvas.bounds();
        this.font = devwin.dialogFont;
        this.backColor = Color.white.getRGB();
        this.selectColor = Color.blue.getRGB();
        // Sizes are scaled once, here. With fontScale 1.5 the row height becomes 27 and the
        // scrollbar size 22 (15 × 1.5 = 22.5, truncated by the int cast).
        this.baseRowHeight = (int) (this.baseRowHeight * devwin.fontScale);
        this.scrollBarSize = (int) (this.scrollBarSize * devwin.fontScale);
    }

    /**
     * Despite its name, this places the vertical thumb from topRow. It hands Graph2d.linearMap
     * topRow, the row range headerCount..rows.size()-1 and the track range
     * scrollBarSize..viewHeight-2*scrollBarSize, less one more bar width when both bars show.
     * repaintRegion calls it before every repaint, so the thumb tracks topRow.
     */
    void clampScrollY() {
        int fixedHeight = 0;
        if (this.hScrollVisible && this.vScrollVisible) {
            fixedHeight = this.scrollBarSize;
        }
        this.scrollY = (int) Graph2d.linearMap(this.topRow, this.headerCount, this.rows.size() - 1, this.scrollBarSize, (this.viewHeight - (2 * this.scrollBarSize)) - fixedHeight);
        return;
    }

    /**
     * The inverse of clampScrollY, used while the thumb is dragged. scrollY is clamped into the
     * track, and a position at either end snaps topRow to the first body row or the last row.
     * Example: viewHeight 200, bar 15, both bars visible gives a trackEnd of 200 - 30 - 15 = 155,
     * and scrollY 10 is raised to 15 with topRow set to headerCount.
     */
    void syncTopRowFromScroll() {
        int fixedHeight = 0;
        if (this.hScrollVisible && this.vScrollVisible) {
            fixedHeight = this.scrollBarSize;
        }
        int trackEnd = (this.viewHeight - (2 * this.scrollBarSize)) - fixedHeight;
        if (this.scrollY < this.scrollBarSize) {
            this.scrollY = this.scrollBarSize;
            this.topRow = this.headerCount;
        } else if (this.scrollY > trackEnd) {
            this.scrollY = trackEnd;
            this.topRow = this.rows.size() - 1;
        } else {
            this.topRow = (int) Graph2d.linearMap(this.scrollY, this.scrollBarSize, trackEnd, this.headerCount, this.rows.size() - 1);
        }
    }

    /**
     * Handles button-down moves and, with hoverOnly, plain moves. A press on the vertical thumb
     * starts a vertical drag. A press anywhere off the horizontal thumb checks for a column
     * divider in the header. A press on the horizontal thumb starts a horizontal drag. The drag
     * flags stay set until releaseMouse, so later moves keep scrolling through the blocks at the
     * end.
     */
    void handleMouseDown(int mx, int my, boolean hoverOnly) {
        int bottomReserve = 0;
        if (this.hScrollVisible && this.vScrollVisible) {
            bottomReserve = this.scrollBarSize;
        }
        // The vertical thumb's hit box is a scrollBarSize square at the right edge, starting at
        // scrollY.
        if (this.vScrollVisible && mx >= this.viewWidth - this.scrollBarSize && mx <= this.viewWidth && my >= this.scrollY && my <= this.scrollY + this.scrollBarSize) {
            if (!hoverOnly && !this.draggingV) {
                this.draggingV = true;
                this.container.setCursorType(Cursor.HAND_CURSOR);
            }
        } else if (!this.hScrollVisible || my < this.viewHeight - this.scrollBarSize || my > this.viewHeight || mx < this.thumbX || mx > this.thumbX + this.scrollBarSize) {
            ItemList headerRow = null;
            int headerHeight = 0;
            // Sums the header row heights. After the loop headerRow holds the last header row, and
            // its cells supply the column edges.
            for (int i = 0; i < this.headerCount; i++) {
                headerRow = getRow(i);
                if (headerRow != null) {
                    headerHeight += headerRow.height;
                }
            }
            // A divider counts within hitSlack pixels of a column's right edge. Once a resize is
            // under way (wideHitZone), real presses get 30 pixels and 20 extra pixels below the
            // header, so a fast drag does not lose the divider.
            int hitSlack = 8;
            int extraHeight = 0;
            if (!hoverOnly && this.wideHitZone) {
                hitSlack = 30;
                extraHeight = 20;
            }
            // Resizing needs at least two columns in the last header row and a pointer no lower
            // than the header (plus the extra height).
            if (headerRow != null && headerRow.items.size() >= 2 && my <= headerHeight + extraHeight) {
                int cellLeft = 0;
                int columnRight = 0;
                boolean searching = true;
                for (int col = 0; col < headerRow.items.size(); col++) {
                    TableCell cell = headerRow.getItem(col);
                    columnRight += cell.width;
                    if (columnRight >= this.scrollX) {
                        if (searching) {
                            // The first column whose right edge reaches scrollX is partly hidden,
                            // so its left edge is negative. With widths 100 and 80 and scrollX
                            // 130, column 0 is skipped (right edge 100) and column 1 starts at
                            // -(80 - 50) = -30.
                            cellLeft = -(cell.width - (columnRight - this.scrollX));
                            searching = false;
                        }
                        if (cell != null && mx >= (cellLeft + cell.width) - hitSlack && mx <= (cellLeft + cell.width) + hitSlack && my > 4 && (mx < this.viewWidth - this.scrollBarSize || !this.hScrollVisible)) {
                            this.container.setCursorType(Cursor.W_RESIZE_CURSOR);
                            this.wideHitZone = true;
                            if (!hoverOnly) {
                                // The new width is the pointer's distance from the column's left
                                // edge. setColumnWidth applies it to every row, headers included.
                                setColumnWidth(col, mx - cellLeft);
                                repaintRegion(null);
                            }
                            return;
                        }
                        cellLeft += cell.width;
                    }
                }
            }
            // Leaving the divider zone drops the widened hit area and restores the default cursor.
            if (this.wideHitZone) {
                this.wideHitZone = false;
            }
            this.container.setCursorType(Cursor.DEFAULT_CURSOR);
        } else if (!hoverOnly && !this.draggingH) {
            this.draggingH = true;
            this.container.setCursorType(Cursor.HAND_CURSOR);
        }
        if (this.draggingV) {
            this.container.setCursorType(Cursor.HAND_CURSOR);
            // The thumb top follows the pointer's y directly. syncTopRowFromScroll then clamps it
            // and derives topRow.
            this.scrollY = my;
            syncTopRowFromScroll();
            repaintRegion(null);
            return;
        }
        if (this.draggingH) {
            this.container.setCursorType(Cursor.HAND_CURSOR);
            this.thumbX = mx;
            // The horizontal track ends one bar short of the right end, and one more when both
            // bars show.
            int trackEnd = (this.viewWidth - (2 * this.scrollBarSize)) - bottomReserve;
            if (this.thumbX < this.scrollBarSize) {
                this.thumbX = this.scrollBarSize;
            } else if (this.thumbX > trackEnd) {
                this.thumbX = trackEnd;
            }
            // Horizontal scrolling always spans 0..2*viewWidth, whatever the content width. paint
            // maps scrollX back onto the thumb over the same range.
            this.scrollX = (int) Graph2d.linearMap(this.thumbX, this.scrollBarSize, trackEnd, 0.0d, this.viewWidth * 2);
            repaintRegion(null);
            return;
        }
    }

    /**
     * Attaches the image named imageKey to the cell. If the loader already has it, the cell takes
     * its index and may grow to fit. Otherwise a load request is queued and the loader is resumed,
     * with the cell passed along.
     */
    public void setCellImage(TableCell cell, String imageKey, int row, int col) {
        // The key is stored before the image resolves. sortRows and writeToFile use tag in place
        // of the text whenever it is set.
        cell.tag = imageKey;
        int imageIndex = devwin.loaderThread.findCachedImage(imageKey, this.container.deviceId);
        if (imageIndex != -1) {
            cell.imageIndex = imageIndex;
            // The cell grows to fit the image only when imageAlign is negative, which updateCell
            // sets from a negative rowHeight.
            if (cell.imageAlign < 0) {
                Image image = devwin.images[cell.imageIndex];
                int height = image.getHeight(cell.row.owner.canvas);
                // Any textOffset other than noOffset adds to the image's space both vertically and
                // horizontally.
                if (cell.textOffset != noOffset) {
                    height += cell.textOffset;
                }
                if (cell.row.height < height) {
                    cell.row.height = height;
                }
                int width = image.getWidth(cell.row.owner.canvas);
                if (cell.textOffset != noOffset) {
                    width += cell.textOffset;
                }
                // measureCell then adds one pixel for image cells and widens the whole column.
                // Example: a 32-pixel image in a 20-pixel cell with textOffset noOffset gives
                // width 32, which measureCell turns into 33 for every row.
                if (cell.width < width) {
                    cell.width = width;
                    cell.row.owner.measureCell(cell, false, -1, cell.width);
                }
            }
        } else {
            // On a cache miss the request is queued on the loader's pending list along with this
            // cell and componentId, and the loader is resumed.
            devwin.loaderThread.pending.add(new ImageRequest(imageKey, this.componentId, this.container, null, null, 0, 5, this.container.deviceId, cell, null, null, null));
            devwin.loaderThread.resume();
        }
    }

    public void endEdit(boolean commitEdit) {
        if (this.container.cellEditor != null) {
            // Only a LineEdit under autoCommit writes back. Its text replaces the cell text, is
            // remeasured (repainting if the column grows), and is sent with the row and column the
            // editor was opened on.
            if (this.autoCommit && (this.container.cellEditor instanceof LineEdit)) {
                LineEdit editor = (LineEdit) this.container.cellEditor;
                editor.cell.text = editor.getText();
                editor.cell.row.owner.measureCell(editor.cell, true, -1, editor.cell.width);
                String msg = new StringBuilder("TBLED:IDN=").append(editor.cell.row.owner.componentId).append(":YCO=").append(this.editRow).append(":XCO=").append(this.editCol).append(":DSC=").append(editor.cell.text).toString();
                this.container.sendCommand(msg, 0, false);
            }
            // beginEdit inserts the editor as element 0 of both the dialog layout items and the
            // container's components, so both are removed at index 0 together. Removing only one
            // would shift every other field's index.
            if (this.container.cellEditor != null) {
                this.container.cellEditor.setVisible(false);
                this.container.cellEditor = null;
                this.container.dialogLayout.items.remove(0);
                this.container.removeComponentAt(0);
            }
        }
        // Focus goes back to the table canvas so key events reach the table again.
        if (this.canvas != null) {
            this.canvas.requestFocus();
        }
    }

    /**
     * Opens an in-place editor over a visible cell. It is a ComboBox when comboItems is given,
     * otherwise an LineEdit. The editor is placed as element 0 of both the dialog layout and the
     * content panel. It returns without doing anything if the cell is scrolled out of view,
     * missing, or has no text.
     */
    public void beginEdit(int row, int col, String[] comboItems) {
        LineEdit editor = null;
        int itemCount = 0;
        if (comboItems != null) {
            itemCount = comboItems.length;
        }
        // This may replace canvas and container.dialogLayout, so it must run before the layout
        // lookups below, which then read the new objects.
        swapInEditorPanel();
        Rectangle editRect = cellBounds(row, col);
        if (editRect == null) {
            return;
        }
        int itemIndex = this.container.dialogLayout.indexOfId(this.componentId);
        FieldLayout tableLayout = (FieldLayout) this.container.dialogLayout.items.elementAt(itemIndex);
        ItemList rowItem = getRow(row);
        if (rowItem == null) {
            return;
        }
        TableCell cell = rowItem.getItem(col);
        if (cell == null) {
            return;
        }
        // Width and height come from the cell itself, so the editor covers exactly that cell.
        editRect.width = cell.width;
        editRect.height = cell.row.height;
        // The cell's pixel position is turned back into unscaled layout units (divide by scale,
        // subtract offset), adjusted by zoomLayout, shifted by the table's own left/top, and then
        // scaled back. Example with scaleX 2, offsetX 10, x 50 and a table left of 100, and no
        // change from adjustBounds: 50/2 - 10 = 15, then 115, then 115*2 + 10 = 240.
        editRect.x = (int) (editRect.x / tableLayout.scaleX) - tableLayout.offsetX;
        editRect.y = (int) (editRect.y / tableLayout.scaleY) - tableLayout.offsetY;
        this.container.zoomLayout.adjustBounds(editRect);
        int cellLeft = editRect.x + tableLayout.left;
        int cellWidth = editRect.width;
        int cellTop = editRect.y + tableLayout.top;
        int cellHeight = editRect.height;
        int adjX = ((int) (cellLeft * tableLayout.scaleX)) + tableLayout.offsetX;
        int adjY = ((int) (cellTop * tableLayout.scaleY)) + tableLayout.offsetY;
        if (cell.text == null) {
            return;
        }
        cell.pressed = false;
        // A request for the cell already being edited is ignored. Any other open editor is
        // committed and closed first.
        if (this.container.cellEditor != null) {
            if (row == this.editRow && col == this.editCol) {
                return;
            }
            endEdit(true);
        }
        this.editRow = row;
        this.editCol = col;
        FieldLayout editorLayout;
        JComponent component;
        if (comboItems != null) {
            editorLayout = new FieldLayout(7, -1, 0, 0, 10, 10, "", 1, 1, false);
            ComboBox combo = new ComboBox(this.container, editorLayout);
            // armed stays false while items are added and the selection is set, and becomes true
            // only once the combo is filled.
            combo.armed = false;
            combo.selection = cell;
            // An exact match wins. Failing that, the last item that is a prefix of the cell text
            // is chosen. For text "Redwood" and items "Re", "Red", item 1 is selected.
            int exactFound = -1;
            int partialFound = -1;
            for (int k = 0; k < itemCount; k++) {
                combo.addItem(comboItems[k]);
                if (cell.text.equals(comboItems[k])) {
                    exactFound = k;
                } else if (cell.text.startsWith(comboItems[k])) {
                    partialFound = k;
                }
            }
            if (exactFound != -1) {
                combo.setSelectedIndex(exactFound);
            } else if (partialFound != -1) {
                combo.setSelectedIndex(partialFound);
            }
            combo.armed = true;
            component = combo;
            // The combo is drawn 10 pixels wider than the cell.
            cellWidth += 10;
        } else {
            editorLayout = new FieldLayout(5, -1, 0, 0, 10, 10, "", 1, 1, false);
            editor = new LineEdit(this.container, editorLayout);
            editor.cell = cell;
            editor.setText(cell.text);
            component = editor;
        }
        // Insert the temporary editor as synthetic element 0
        // so focus bookkeeping can treat it like a real field.
        if (this.container.cellEditor != null) {
            this.container.dialogLayout.items.setElementAt(editorLayout, 0);
            this.container.cellEditor.setVisible(false);
            this.container.contentPanel.remove(0);
        } else {
            this.container.dialogLayout.items.insertElementAt(editorLayout, 0);
        }
        this.container.cellEditor = component;
        editorLayout.left = adjX;
        editorLayout.top = adjY;
        editorLayout.width = cellWidth;
        editorLayout.height = cellHeight;
        // Component index 0 matches layout item 0; endEdit relies on this pairing.
        this.container.contentPanel.add(this.container.cellEditor, 0);
        this.container.contentPanel.doLayout();
        if (this.container.cellEditor != null) {
            this.container.cellEditor.doLayout();
        }
        // Only the text editor takes focus and selects everything, so typing replaces the whole
        // cell text.
        if (editor != null) {
            editor.requestFocus();
            editor.selectAll();
        }
    }

    /**
     * Runs only while the canvas is a KeyButton. It builds a kind-4 FieldLayout copying the old
     * one's geometry and scale, puts a GraphLabel for it at the same panel index, and rebuilds the
     * dialog layout with the new item in place of the old. The index from indexOfId is used as a
     * panel component index, so panel order must match the layout item order.
     */
    void swapInEditorPanel() {
        if (this.canvas instanceof KeyButton) {
            int componentIndex = this.container.dialogLayout.indexOfId(this.componentId);
            FieldLayout oldLayout = ((KeyButton) this.canvas).item;
            FieldLayout newLayout = new FieldLayout(4, oldLayout.id, oldLayout.left, oldLayout.top, oldLayout.width, oldLayout.height, oldLayout.text, oldLayout.border, oldLayout.options, oldLayout.required);
            newLayout.scaleWidth = oldLayout.scaleWidth;
            newLayout.scaleX = oldLayout.scaleX;
            newLayout.scaleHeight = oldLayout.scaleHeight;
            newLayout.scaleY = oldLayout.scaleY;
            newLayout.offsetX = oldLayout.offsetX;
            newLayout.offsetY = oldLayout.offsetY;
            GraphLabel newCanvas = new GraphLabel(this.container, newLayout);
            this.canvas = newCanvas;
            this.container.addKeyListener(this.container);
            this.container.contentPanel.remove(componentIndex);
            this.container.contentPanel.add(this.canvas, componentIndex);
            this.container.contentPanel.doLayout();
            // The label is pointed back at this table, and canvas is now that label.
            newCanvas.table = this;
            DialogLayout newDialogLayout = new DialogLayout(this.container.dialogLayout.deviceId, this.container.dialogLayout.displayName, this.container.dialogLayout.title, this.container.dialogLayout.x, this.container.dialogLayout.y, this.container.dialogLayout.width, this.container.dialogLayout.height, this.container.dialogLayout.borderless);
            for (int k = 0; k < this.container.dialogLayout.items.size(); k += 1) {
                FieldLayout layout = (FieldLayout) this.container.dialogLayout.items.elementAt(k);
                if (layout != oldLayout) {
                    newDialogLayout.items.add(layout);
                } else {
                    newDialogLayout.items.add(newLayout);
                }
            }
            this.container.dialogLayout = newDialogLayout;
        }
    }

    /**
     * Returns the larger of currentMaxWidth and the cell's measured width. When the cell is wider,
     * it resizes the whole column through setColumnWidth.
     */
    public int measureCell(TableCell cell, boolean forceLayout, int col, int currentMaxWidth) {
        FontMetrics metrics;
        Font previousFont = null;
        Graphics g = null;
        int newWidth = 0;
        // A cell with neither text nor image has nothing to measure, so the given width comes back
        // unchanged.
        if (cell.text == null && cell.imageIndex == -1) {
            return currentMaxWidth;
        }
        // -1 means the column is looked up from the cell's position in its row.
        if (col == -1) {
            col = cell.row.indexOfItem(cell);
        }
        Font targetFont = null;
        g = this.canvas.getGraphics();
        // getGraphics can give null, for example before the canvas is displayable, in which case
        // nothing is measured.
        if (g == null) {
            return currentMaxWidth;
        }
        if (cell.imageIndex != -1) {
            // Image cells always propose one pixel more than they already have, so each call
            // widens the column by one.
            newWidth = cell.width + 1;
        } else {
            // Font precedence runs: the cell's own font, the row's font, then kind or row style 1
            // bold, 2 small italic, 3 italic. Otherwise the graphics context keeps its current
            // font.
            if (cell.font != null) {
                targetFont = cell.font;
            } else if (cell.row.font != null) {
                targetFont = cell.row.font;
            } else if (cell.fontKind == 1 || cell.row.fontStyle == 1) {
                targetFont = devwin.boldFont;
            } else if (cell.fontKind == 2 || cell.row.fontStyle == 2) {
                targetFont = devwin.smallItalicFont;
            } else if (cell.fontKind == 3 || cell.row.fontStyle == 3) {
                targetFont = devwin.italicFont;
            }
            if (targetFont != null) {
                previousFont = g.getFont();
                g.setFont(targetFont);
            }
            metrics = g.getFontMetrics();
            // One extra "A" is measured as a margin. Example: "Total" measuring 30 pixels with the
            // "A" becomes 37 in the default font after the padding is added.
            String testText = new StringBuilder(String.valueOf(cell.text)).append("A").toString();
            newWidth = metrics.stringWidth(testText);
            if (targetFont == null) {
                // Default-font cells keep one pixel separator plus fixed cell padding.
                newWidth = (newWidth + 6) + 1;
            }
        }
        if (newWidth > currentMaxWidth) {
            currentMaxWidth = newWidth;
            cell.width = newWidth;
            setColumnWidth(col, newWidth);
            if (forceLayout) {
                repaintRegion(null);
            }
        }
        // The font is restored before dispose, because getGraphics returns a new context that has
        // to be released.
        if (previousFont != null) {
            g.setFont(previousFont);
        }
        g.dispose();
        return currentMaxWidth;
    }

    public void updateCell(int row, int col, int rowHeight, int alignment, int borderColor, int backColor, int selectedColor, int foreColor, String text, String imageKey, int repaint, int fontKind, int fontOffset, int textOffset) {
        int height;
        ItemList item = getRow(row);
        if (item == null) {
            return;
        }
        TableCell cell = item.getItem(col);
        if (cell == null) {
            return;
        }
        boolean widthChanged = false;
        // A non-negative rowHeight only grows the row. A negative one is stored as the cell's
        // imageAlign and may raise the row to baseRowHeight plus the font offset for text-only
        // cells.
        if (rowHeight >= 0) {
            if (item.height < rowHeight) {
                item.height = rowHeight;
            }
        } else {
            // A negative rowHeight replaces imageAlign only while imageAlign is -1 or higher. A
            // stored value below -1 stays, so -2 followed by -3 keeps -2.
            if (cell.imageAlign >= -1) {
                cell.imageAlign = rowHeight;
            }
            // This only applies to cells with no current or incoming image key.
            if (cell.tag == null && imageKey.equals("")) {
                height = this.baseRowHeight;
                if (fontOffset != -1) {
                    height += fontOffset;
                } else {
                    height += cell.fontOffset;
                }
                if (item.height < height) {
                    item.height = height;
                }
            }
        }
        // Any change of text, fontKind, textOffset or fontOffset marks the width for remeasuring.
        // For the three numeric fields, -1 means leave unchanged.
        if (cell.text == null || !cell.text.equals(text)) {
            cell.text = text;
            widthChanged = true;
        }
        cell.borderColor = borderColor;
        cell.backColor = backColor;
        cell.selectedColor = selectedColor;
        cell.foreColor = foreColor;
        cell.pressed = false;
        if (fontKind != -1 && cell.fontKind != fontKind) {
            cell.fontKind = fontKind;
            widthChanged = true;
        }
        if (textOffset != -1 && cell.textOffset != textOffset) {
            cell.textOffset = textOffset;
            widthChanged = true;
        }
        if (fontOffset != -1 && cell.fontOffset != fontOffset) {
            cell.fontOffset = fontOffset;
            widthChanged = true;
            // The derived font takes its style from the fontKind argument, so -1 gives plain.
            // Example: baseFontSize 12, offset 2, kind 1 gives bold 14. An offset of 0 clears the
            // cell font.
            if (fontOffset != 0) {
                int style = 0;
                if (fontKind == 1) {
                    style |= Font.BOLD;
                } else if (fontKind == 2) {
                    style |= Font.ITALIC;
                } else if (fontKind == 3) {
                    style = style | Font.ITALIC | Font.BOLD;
                }
                cell.font = new Font(devwin.fontFamily, style, devwin.baseFontSize + fontOffset);
            } else {
                cell.font = null;
            }
        }
        if (widthChanged) {
            // Passing cell.width as the current maximum means the column can only grow here.
            measureCell(cell, false, col, cell.width);
        }
        boolean iconChanged = false;
        // A new key is resolved or queued through setCellImage, and an empty key removes the
        // image.
        if (!imageKey.equals("")) {
            if (cell.tag == null || !cell.tag.equals(imageKey)) {
                iconChanged = true;
                setCellImage(cell, imageKey, row, col);
            }
        } else {
            cell.imageIndex = -1;
            cell.tag = null;
        }
        // The whole table repaints only when asked (repaint non-zero) and either a new image
        // resolved from the cache or the image was cleared.
        if ((iconChanged && cell.imageIndex != -1 || imageKey.equals("")) && repaint != 0) {
            repaintRegion(null);
        }
    }

    public void addRow(String rowData, int columnCount, char rowType, int rowIndex, int borderStyle, int backColor, int headerSelectedColor, int headerForeColor, int selectColor, int rowHeight, int focusCol, int deferRepaint, int fontStyle, int fontOffset) {
        boolean redrawNeeded = false;
        // T and X rows are header rows. They raise headerCount, move topRow to the first body row,
        // and take over the table's border style and colours. focusCol changes only when it is not
        // -1.
        if (rowType == 'T' || rowType == 'X') {
            this.headerCount++;
            this.topRow = this.headerCount;
            this.borderStyle = borderStyle;
            this.backColor = backColor;
            this.selectColor = selectColor;
            if (focusCol != -1) {
                this.focusCol = focusCol;
            }
        }
        ItemList targetRow = new ItemList(this);
        // Without a positive rowHeight the ItemList keeps its own default height.
        if (rowHeight > 0) {
            targetRow.height = rowHeight;
        }
        targetRow.fontStyle = fontStyle;
        targetRow.fontOffset = fontOffset;
        if (fontOffset != 0) {
            int style = 0;
            if (fontStyle == 1) {
                style |= Font.BOLD;
            } else if (fontStyle == 2) {
                style |= Font.ITALIC;
            } else if (fontStyle == 3) {
                style = style | Font.ITALIC | Font.BOLD;
            }
            targetRow.font = new Font(devwin.fontFamily, style, devwin.baseFontSize + fontOffset);
        }
        ItemList headerRow = null;
        // New cells start at the width of the matching cell in row 0, so columns line up. A column
        // row 0 lacks starts at 0 and is grown by measureCell.
        if (this.headerCount >= 1) {
            headerRow = getRow(0);
        }
        // The cursor restarts for each record. Every cell takes ten fields, each ending in a TAB
        // including the last, so three columns need 30 TAB-terminated fields. If a TAB is missing,
        // indexOf returns -1 and substring throws.
        this.parsePos = 0;
        this.fieldEnd = 0;
        for (int col = 0; col < columnCount; col++) {
            // The leading field of each cell record is skipped.
            readInt(rowData);
            int cellBorderColor = readInt(rowData);
            int cellBackColor = readInt(rowData);
            int cellSelectedColor = readInt(rowData);
            int cellForeColor = readInt(rowData);
            String text = readString(rowData);
            String imageKey = readString(rowData);
            int fontKind = readInt(rowData);
            int cellFontOffset = readInt(rowData);
            int textOffset = readInt(rowData);
            int width = 0;
            TableCell headerCell = null;
            if (headerRow != null) {
                headerCell = headerRow.getItem(col);
            }
            if (headerCell != null) {
                width = headerCell.width;
            }
            TableCell cell;
            // Body cells take their own colours. Header cells ignore the per-cell colours and use
            // the row-level border style, back colour and header colours.
            if (rowType != 'T' && rowType != 'X') {
                cell = new TableCell(targetRow, width, text, cellBorderColor, cellBackColor, cellSelectedColor, cellForeColor);
            } else {
                cell = new TableCell(targetRow, width, text, borderStyle, backColor, headerSelectedColor, headerForeColor);
            }
            cell.fontKind = fontKind;
            cell.fontOffset = cellFontOffset;
            cell.textOffset = textOffset;
            if (cell.fontOffset != 0) {
                int style = 0;
                if (cell.fontKind == 1) {
                    style |= Font.BOLD;
                } else if (cell.fontKind == 2) {
                    style |= Font.ITALIC;
                } else if (cell.fontKind == 3) {
                    style = style | Font.ITALIC | Font.BOLD;
                }
                cell.font = new Font(devwin.fontFamily, style, devwin.baseFontSize + cell.fontOffset);
            }
            // An empty image field means no image; any other key goes through setCellImage, which
            // may grow the cell.
            if (imageKey.equals("")) {
                cell.imageIndex = -1;
            } else {
                setCellImage(cell, imageKey, rowIndex, col);
            }
            targetRow.items.addElement(cell);
            // Each new cell can widen its column for all rows.
            measureCell(cell, false, col, cell.width);
        }
        if (rowType != 'T' && rowType != 'A' && rowType != 'X' && rowType != 'Y') {
            if (rowType == 'I') {
                redrawNeeded = true;
                this.rows.insertElementAt(targetRow, rowIndex);
                // Inserting at or above the selection shifts it down, so selected 5 with an insert
                // at 3 becomes 6.
                if (this.selectedRow != -1 && this.selectedRow >= rowIndex) {
                    this.selectedRow++;
                    if (this.selectedRow >= this.rows.size()) {
                        this.selectedRow = -1;
                    }
                }
            } else if (rowType == 'R') {
                // An existing row is replaced in place, without a full redraw.
                if (getRow(rowIndex) != null) {
                    this.rows.setElementAt(targetRow, rowIndex);
                } else {
                    redrawNeeded = true;
                    if (rowIndex >= this.rows.size()) {
                        // Writing past the end pads the vector with nulls. For size 4 and rowIndex
                        // 6 the size becomes 7, with slots 4 and 5 null. getRow returns those
                        // nulls and the walks skip them.
                        this.rows.setSize(rowIndex + 1);
                        this.rows.setElementAt(targetRow, rowIndex);
                    } else {
                        this.rows.setElementAt(targetRow, rowIndex);
                    }
                }
            }
        } else {
            this.rows.addElement(targetRow);
        }
        // The row count changed, so the vertical thumb position is recomputed.
        clampScrollY();
        if (rowType == 'X' || rowType == 'Y') {
            this.hasSpecialRows = true;
        }
        if (rowType == 'T' || rowType == 'X') {
            // A new header always repaints, even when the caller deferred repainting.
            deferRepaint = 0;
            redrawNeeded = true;
        }
        if (deferRepaint == 0) {
            if (redrawNeeded) {
                repaintRegion(null);
            } else {
                // Only the row's strip and the vertical bar are repainted. If cellBounds finds the
                // row off-screen, only the bar repaints.
                Rectangle rowRect = cellBounds(rowIndex, -1);
                if (rowRect != null) {
                    repaintRegion(rowRect);
                }
                repaintVerticalBar();
            }
        }
    }

    /**
     * With probeOnly, writes the row and cell under the point into rowOut[0] and cellOut[0] and
     * restores the selection, with no repaint, command or editor change. The walk still records
     * the row top and cell left. For real events, clickCount 0 is the button-down, which
     * highlights arrows and presses cells, and a non-zero count is a click, which scrolls and
     * sends commands.
     */
    void hitTest(int x, int y, int clickCount, boolean probeOnly, int[] rowOut, int[] cellOut) {
        if (!probeOnly) {
            lastPressedView = this;
            if (clickCount == 0) {
                pressPoint = new Point(x, y);
            } else {
                pressPoint = null;
            }
        }
        int bottomReserve = 0;
        if (!probeOnly) {
            // Any real press closes an open editor first, committing under autoCommit.
            endEdit(true);
        }
        // Vertical scrollbar: arrows, page areas above/below the thumb.
        if (!probeOnly && this.vScrollVisible && x > this.viewWidth - this.scrollBarSize) {
            if (this.hScrollVisible) {
                bottomReserve = this.scrollBarSize;
            }
            // The corner square below the vertical bar, where the two bars meet, does nothing.
            if (y > this.viewHeight - bottomReserve) {
                return;
            }
            if (y < this.scrollBarSize) {
                if (clickCount != 0) {
                    scrollUp();
                } else {
                    this.upArrowHot = true;
                }
                return;
            }
            if (y > this.viewHeight - this.scrollBarSize - bottomReserve) {
                if (clickCount != 0) {
                    scrollDown();
                } else {
                    this.downArrowHot = true;
                }
                return;
            }
            // The thumb itself does nothing here; handleMouseDown drags it.
            if (y >= this.scrollY && y <= this.scrollY + this.scrollBarSize) {
                return;
            }
            // Clicks in the track above or below the thumb page by pageRows.
            if (y < this.scrollY) {
                if (clickCount != 0) {
                    pageUp();
                }
            } else if (clickCount != 0) {
                pageDown();
            }
            return;
        }
        // Horizontal scrollbar: arrows and areas left/right of the thumb.
        if (!probeOnly && this.hScrollVisible && y > this.viewHeight - this.scrollBarSize) {
            if (this.vScrollVisible) {
                bottomReserve = this.scrollBarSize;
            }
            if (x < this.scrollBarSize) {
                if (clickCount != 0) {
                    scrollLeft();
                } else {
                    this.leftArrowHot = true;
                }
                return;
            }
            if (x > this.viewWidth - this.scrollBarSize - bottomReserve) {
                if (clickCount != 0) {
                    scrollRight();
                } else {
                    this.rightArrowHot = true;
                }
                return;
            }
            // Unlike the vertical track, clicks beside the horizontal thumb scroll by one step,
            // the same as the arrows.
            if (x < this.thumbX) {
                if (clickCount != 0) {
                    scrollLeft();
                } else {
                    this.leftArrowHot = true;
                }
                return;
            }
            if (x > this.thumbX + this.scrollBarSize) {
                if (clickCount != 0) {
                    scrollRight();
                } else {
                    this.rightArrowHot = true;
                }
                return;
            }
            return;
        }
        boolean cellPressed = false;
        Rectangle oldRect = new Rectangle();
        Rectangle newRect = new Rectangle();
        int oldSel = this.selectedRow;
        boolean rowHit = false;  // set true when a row was hit by the click
        int oldCell = this.selectedCell;
        TableCell oldActive = this.lastClickedCell;
        int rowTop = 0;
        // Hit testing uses the same body-row walk/order as paint().
        for (int row = 0; row < this.rows.size(); row++) {
            if (row >= this.topRow || row < this.headerCount) {
                ItemList targetRow = (ItemList) this.rows.elementAt(row);
                if (targetRow != null) {
                    // The walk stops at the first row that does not fit completely, so a partly
                    // visible bottom row cannot be hit.
                    if (rowTop + targetRow.height > this.viewHeight) {
                        break;
                    }
                    // The previously selected row's strip is repainted so its highlight can be
                    // removed.
                    if (!probeOnly && row == oldSel) {
                        oldRect.setBounds(0, rowTop, this.viewWidth, targetRow.height);
                        repaintRegion(oldRect);
                    }
                    // Both bounds are strict: a y exactly on a row boundary hits no row.
                    if (y > rowTop && y < rowTop + targetRow.height) {
                        if (!probeOnly) {
                            newRect.setBounds(0, rowTop, this.viewWidth, targetRow.height);
                            repaintRegion(newRect);
                        }
                        targetRow.top = rowTop;
                        this.selectedRow = row;
                        this.selectedCell = -1;
                        int cellLeft = 0;
                        int columnRight = 0;
                        boolean searching = true;
                        for (int col = 0; col < targetRow.items.size(); col++) {
                            TableCell cell = targetRow.getItem(col);
                            columnRight += cell.width;
                            if (columnRight >= this.scrollX) {
                                if (searching) {
                                    cellLeft = -(cell.width - (columnRight - this.scrollX));
                                    searching = false;
                                }
                                // x must lie strictly inside the cell. Example: with widths 100
                                // and 80 and scrollX 130, column 1 spans -30..50, so x 20 selects
                                // it and x 50 selects neither.
                                if (cell != null && x < cellLeft + cell.width && x > cellLeft) {
                                    this.selectedCell = col;
                                    cell.cellX = cellLeft;
                                    if (!probeOnly) {
                                        // Only cells with noOffset (99999) show a press and become
                                        // pressedCell. releaseMouse clears both.
                                        if (cell.textOffset == noOffset) {
                                            if (clickCount == 0) {
                                                cell.pressed = true;
                                            } else {
                                                cell.pressed = false;
                                            }
                                            cellPressed = true;
                                            pressedCell = cell;
                                        }
                                        // Set on both press and click. A press on one cell
                                        // followed by a click on another leaves oldActive
                                        // different at the check below, so no command is sent.
                                        this.lastClickedCell = cell;
                                    }
                                    break;
                                }
                                cellLeft += cell.width;
                            }
                        }
                        rowHit = true;
                        break;
                    }
                    rowTop += targetRow.height;
                }
            }
        }
        if (probeOnly) {
            rowOut[0] = this.selectedRow;
            cellOut[0] = this.selectedCell;
            this.selectedRow = oldSel;
            this.selectedCell = oldCell;
            return;
        }
        if (rowHit) {
            String msg;
            // A count of 0 or 1 sends CLICK, more sends DCLICK. Both carry the raw pixel point and
            // the row and cell as hit, before any header clamping.
            if (clickCount <= 1) {
                msg = new StringBuilder("CLICK:IDN=").append(this.componentId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(this.selectedRow).append(":SCR=").append(this.selectedCell).toString();
            } else {
                msg = new StringBuilder("DCLICK:IDN=").append(this.componentId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(this.selectedRow).append(":SCR=").append(this.selectedCell).toString();
            }
            // Header rows are clamped back to the remembered prior row.
            if (this.selectedRow < this.headerCount) {
                this.selectedRow = oldSel;
                this.selectedCell = oldCell;
            }
            // The canvas is revalidated when a highlighted selection moved or a cell was pressed.
            if (this.selectedRow != oldSel && this.backColor != this.selectColor && this.selectColor != 1 || cellPressed) {
                this.canvas.validate();
            }
            if (clickCount != 0 && oldActive == this.lastClickedCell) {
                this.container.sendCommand(msg, 0, true);
            }
        } else {
            // A click below the last row selects nothing but still revalidates.
            this.canvas.validate();
        }
    }

    void scrollLeft() {
        // One step is a fiftieth of the view width, so a 500-pixel view scrolls 10 pixels. A view
        // narrower than 50 pixels gives a step of 0.
        int step = this.viewWidth / 50;
        int newX = this.scrollX - step;
        if (newX < 0) {
            newX = 0;
        }
        this.scrollX = newX;
        repaintRegion(null);
    }

    void scrollRight() {
        int step = this.viewWidth / 50;
        int newX = this.scrollX + step;
        // The right limit 2*viewWidth matches the range the thumb maps onto.
        if (newX > this.viewWidth * 2) {
            newX = this.viewWidth * 2;
        }
        this.scrollX = newX;
        repaintRegion(null);
        return;
    }

    void scrollUp() {
        // topRow never goes above the first body row. The editor is closed because it sits at
        // fixed pixels over the old position.
        if (this.topRow - 1 >= this.headerCount) {
            endEdit(true);
            this.topRow--;
            repaintRegion(null);
        }
    }

    void pageUp() {
        endEdit(true);
        // Moves back by pageRows - (headerCount + 1). pageRows counts the drawn header rows and
        // the row crossing the bottom. With one header, pageRows 12 and topRow 20, topRow becomes
        // 10. If the jump would land in the headers, it moves one row instead.
        if (this.topRow - this.pageRows + (this.headerCount + 1) >= this.headerCount) {
            this.topRow = (this.topRow - this.pageRows) + (this.headerCount + 1);
            repaintRegion(null);
        } else {
            scrollUp();
        }
    }

    void scrollDown() {
        // topRow may reach the last row, leaving just that row under the headers.
        if (this.topRow + 1 <= this.rows.size() - 1) {
            endEdit(true);
            this.topRow++;
            repaintRegion(null);
        }
    }

    void pageDown() {
        endEdit(true);
        // The mirror of pageUp. With one header and pageRows 12, topRow 1 becomes 11 if there are
        // at least 12 rows.
        if (this.topRow + this.pageRows - (this.headerCount + 1) <= this.rows.size() - 1) {
            this.topRow = (this.topRow + this.pageRows) - (this.headerCount + 1);
            repaintRegion(null);
        } else {
            scrollDown();
        }
    }

    /**
     * Arrows scroll by one row or one step, Page Up/Down page, and all other keys are ignored.
     */
    void handleKey(int keyCode) {
        if (KeyEvent.VK_UP == keyCode) {
            scrollUp();
            return;
        }
        if (KeyEvent.VK_DOWN == keyCode) {
            scrollDown();
            return;
        }
        if (KeyEvent.VK_PAGE_UP == keyCode) {
            pageUp();
            return;
        }
        if (KeyEvent.VK_PAGE_DOWN == keyCode) {
            pageDown();
            return;
        }
        if (KeyEvent.VK_LEFT == keyCode) {
            scrollLeft();
            return;
        }
        if (KeyEvent.VK_RIGHT == keyCode) {
            scrollRight();
            return;
        }
    }

    void removeRow(int rowIndex) {
        int idx = rowIndex;
        // -1 means the selected row.
        if (idx == -1 && this.selectedRow != -1) {
            idx = this.selectedRow;
        }
        if (this.selectedRow != -1) {
            // Removing the selected row clears the selection. A selection below it moves up one,
            // and is cleared if that would put it on a header row.
            if (this.selectedRow == idx) {
                this.selectedRow = -1;
            } else if (this.selectedRow > idx) {
                this.selectedRow--;
                if (this.selectedRow <= this.headerCount - 1) {
                    this.selectedRow = -1;
                }
            }
        }
        // The editor is closed first because it is tied to row and column indexes that are about
        // to shift.
        if (this.container.cellEditor != null) {
            endEdit(true);
        }
        this.rows.removeElementAt(idx);
        repaintRegion(null);
        return;
    }

    void clearRows() {
        if (this.container.cellEditor != null) {
            endEdit(true);
        }
        // Truncating to headerCount keeps the header rows and drops every body row.
        this.rows.setSize(this.headerCount);
        this.topRow = this.headerCount;
        this.selectedRow = -1;
        this.selectedCell = -1;
        // Widths are rebuilt from the header cells alone, so columns can shrink back to fit their
        // captions.
        remeasureAll();
        repaintRegion(null);
        return;
    }

    /**
     * Rebuilds column widths one column at a time, starting each column from 0, so a column can
     * shrink to its widest remaining cell. widthSum carries the running maximum returned by
     * measureCell, not a sum. Null rows are skipped, and the loop stops at the first column some
     * non-null row lacks: with a three-cell header and two-cell body rows, column 2 is not
     * remeasured.
     */
    void remeasureAll() {
        boolean more = true;
        int col = 0;
        while (more) {
            int widthSum = 0;
            // With no rows left (a table without headers cleared), no row has this column.
            more = false;
            for (int row = 0; row < this.rows.size(); row += 1) {
                ItemList targetRow = (ItemList) this.rows.elementAt(row);
                if (targetRow != null) {
                    TableCell cell = targetRow.getItem(col);
                    if (cell == null) {
                        more = false;
                        break;
                    }
                    more = true;
                    if (cell.text != null) {
                        widthSum = measureCell(cell, false, col, widthSum);
                    }
                }
            }
            col += 1;
        }
        return;
    }

    void selectRow(int rowIdx, int cellIdx) {
        // The index is clamped into the body rows. selectedCell is left as it was.
        if (rowIdx < this.headerCount) {
            rowIdx = this.headerCount;
        }
        if (rowIdx > this.rows.size() - 1) {
            rowIdx = this.rows.size() - 1;
        }
        int oldRow = this.selectedRow;
        this.selectedRow = rowIdx;
        // With the vertical bar shown, topRow moves just enough to bring the row into view.
        // Example: one header, pageRows 12, topRow 5; selecting 20 exceeds 5 + 12 - 2 = 15, so
        // topRow becomes 20 - 12 + 2 = 10.
        if (this.vScrollVisible) {
            if (rowIdx <= this.topRow) {
                this.topRow = rowIdx;
            } else {
                if (rowIdx > (this.topRow + this.pageRows) - (this.headerCount + 1)) {
                    this.topRow = (rowIdx - this.pageRows) + (this.headerCount + 1);
                }
            }
            // If the adjusted topRow fell past the end or below the row, the row itself goes to
            // the top instead.
            if (this.topRow <= this.rows.size() - 1) {
                if (rowIdx >= this.topRow) {
                    repaintRegion(null);
                    return;
                }
            }
            this.topRow = rowIdx;
        }
        repaintRegion(null);
        return;
    }

    /**
     * Every row with a cell at col gets the width, headers included, so each column has a single
     * width. Rows too short for col or null are skipped.
     */
    void setColumnWidth(int col, int width) {
        int i;
        ItemList row;
        TableCell cell;
        int nextRow = 0;
        while (true) {
            i = nextRow;
            if (i >= this.rows.size()) {
                break;
            }
            row = (ItemList) this.rows.elementAt(i);
            if (row != null) {
                cell = row.getItem(col);
                if (cell != null) {
                    cell.width = width;
                }
            }
            nextRow = i + 1;
        }
        this.canvas.invalidate();
        return;
    }

    /**
     * Out-of-range indexes give null, and so do null slots left by addRow's padding.
     */
    ItemList getRow(int n) {
        if (n < 0 || n >= this.rows.size()) {
            return null;
        }
        return (ItemList) this.rows.elementAt(n);
    }

    public void paint(Graphics g) {
        // Taken before the flags are reset, so the first overflow test below uses the horizontal
        // bar state from the previous paint.
        int hBarHeight = 0;
        if (this.hScrollVisible) {
            hBarHeight = this.scrollBarSize;
        }
        // The canvas may have been resized or replaced since the last paint.
        this.bounds = this.canvas.getBounds();
        this.viewWidth = this.bounds.width;
        this.viewHeight = this.bounds.height;
        Color bkColor = new Color(this.backColor);
        g.setColor(bkColor);
        devwin.fillGradient((Graphics2D) g, bkColor, 0, 0, this.viewWidth, this.viewHeight, false);
        g.setFont(this.font);
        // Both bars and pageRows are rebuilt from scratch by this paint.
        this.hScrollVisible = false;
        this.vScrollVisible = false;
        this.pageRows = 0;
        Rectangle selectRect = new Rectangle();
        Rectangle selectedRect = null;
        this.cellY = 0;
        // Header rows 0..headerCount-1 are always drawn in addition to the scrolled body.
        for (int rowIdx = 0; rowIdx < this.rows.size(); rowIdx++) {
            if (rowIdx >= this.topRow || rowIdx < this.headerCount) {
                ItemList row = (ItemList) this.rows.elementAt(rowIdx);
                if (row != null) {
                    this.cellX = 0;
                    int columnRight = 0;
                    boolean isFirstVisibleCell = true;
                    for (int j = 0; j < row.items.size(); j++) {
                        // The highlight fill starts at the x reached when column focusCol comes up
                        // and runs to the right edge. It is drawn before that cell, so cells from
                        // focusCol on paint over it in their selected style.
                        if (rowIdx == this.selectedRow && this.selectColor != 1 && j == this.focusCol) {
                            g.setColor(new Color(this.selectColor));
                            selectRect.setBounds(this.cellX, this.cellY, this.viewWidth - 1, row.height);
                            selectedRect = selectRect;
                            g.fillRect(selectRect.x, selectRect.y, selectRect.width, selectRect.height);
                        }
                        TableCell cell = (TableCell) row.items.elementAt(j);
                        columnRight += cell.width;
                        // Columns wholly left of scrollX are skipped, and the first visible one
                        // starts at a negative x, as in hitTest.
                        if (columnRight >= this.scrollX) {
                            if (isFirstVisibleCell) {
                                this.cellX = -(cell.width - (columnRight - this.scrollX));
                                isFirstVisibleCell = false;
                            }
                            if (this.cellX + cell.width > this.viewWidth && !this.hasSpecialRows) {
                                this.hScrollVisible = true;
                                hBarHeight = this.scrollBarSize;
                            }
                            if (rowIdx == this.selectedRow && j >= this.focusCol) {
                                cell.paint(g, this.cellX, this.cellY, true, rowIdx);
                            } else {
                                cell.paint(g, this.cellX, this.cellY, false, rowIdx);
                            }
                            this.cellX += cell.width;
                            // Columns beyond the right edge are not drawn.
                            if (this.cellX > this.viewWidth) {
                                break;
                            }
                        }
                    }
                    // Counted before the overflow test, so pageRows includes the header rows and
                    // the row that crosses the bottom.
                    this.pageRows++;
                    this.cellY += row.height;
                    if (this.cellY > this.viewHeight - hBarHeight) {
                        this.vScrollVisible = true;
                        break;
                    }
                }
            }
        }
        // The selected row gets an outline, black unless backColor is 0, in which case it is
        // white.
        if (selectedRect != null && this.selectColor != this.backColor) {
            if (this.backColor != 0) {
                g.setColor(Color.black);
            } else {
                g.setColor(Color.white);
            }
            g.drawRect(selectedRect.x, selectedRect.y - 1, selectedRect.width, selectedRect.height + 1);
        }
        // Scrolled state forces the matching bar on even when the content fits, so the view can be
        // scrolled back.
        if (this.topRow > this.headerCount) {
            this.vScrollVisible = true;
        }
        if (this.scrollX > 0) {
            this.hScrollVisible = true;
        }
        // One bar's space can push content underneath it, which then calls for the other bar.
        if (this.hScrollVisible && !this.vScrollVisible && this.cellY > this.viewHeight - this.scrollBarSize) {
            this.vScrollVisible = true;
        }
        if (this.vScrollVisible && !this.hScrollVisible && this.cellX > this.viewWidth - this.scrollBarSize && !this.hasSpecialRows) {
            this.hScrollVisible = true;
        }
        int[] x = new int[3];
        int[] y = new int[3];
        if (this.hScrollVisible) {
            g.setColor(Color.white);
            g.fillRect(0, this.viewHeight - this.scrollBarSize, this.viewWidth, this.scrollBarSize - 1);
            g.setColor(Color.black);
            g.drawRect(0, this.viewHeight - this.scrollBarSize, this.viewWidth - 1, this.scrollBarSize - 1);
            // A highlighted arrow gets a dark square behind its gray triangle.
            if (this.leftArrowHot) {
                g.setColor(Color.darkGray);
                g.fillRect(0, this.viewHeight - this.scrollBarSize, this.scrollBarSize, this.scrollBarSize);
            }
            x[0] = this.scrollBarSize - 4;
            y[0] = this.viewHeight - 4;
            x[1] = 4;
            y[1] = this.viewHeight - this.scrollBarSize / 2;
            x[2] = this.scrollBarSize - 4;
            y[2] = this.viewHeight - this.scrollBarSize + 4;
            g.setColor(Color.gray);
            g.fillPolygon(x, y, 3);
            int vBarWidth = 0;
            if (this.vScrollVisible) {
                vBarWidth = this.scrollBarSize;
            }
            // The right arrow sits left of the corner when the vertical bar is also shown.
            if (this.rightArrowHot) {
                g.setColor(Color.darkGray);
                g.fillRect(this.viewWidth - this.scrollBarSize - vBarWidth, this.viewHeight - this.scrollBarSize, this.scrollBarSize, this.scrollBarSize);
            }
            x[0] = this.viewWidth - this.scrollBarSize + 4 - vBarWidth;
            y[0] = this.viewHeight - 4;
            x[1] = this.viewWidth - 4 - vBarWidth;
            y[1] = this.viewHeight - this.scrollBarSize / 2;
            x[2] = this.viewWidth - this.scrollBarSize + 4 - vBarWidth;
            y[2] = this.viewHeight - this.scrollBarSize + 4;
            g.setColor(Color.gray);
            g.fillPolygon(x, y, 3);
            // The thumb sits at the left end unless scrolled. When scrolled, scrollX over
            // 0..2*viewWidth maps onto the track from scrollBarSize to trackEnd; for a 400-pixel
            // view, a 15-pixel bar and no vertical bar, trackEnd is 355.
            this.thumbX = this.scrollBarSize;
            if (this.rows != null && this.rows.size() > 0 && this.scrollX > 0 && this.rows.elementAt(0) != null) {
                int trackEnd = this.viewWidth - 2 * this.scrollBarSize - vBarWidth;
                this.thumbX = (int) Graph2d.linearMap(this.scrollX, 0.0d, this.viewWidth * 2, this.scrollBarSize, trackEnd);
            }
            Rectangle rcThumb = new Rectangle(this.thumbX, this.viewHeight - this.scrollBarSize + 1, this.scrollBarSize - 2, this.scrollBarSize - 4);
            g.setColor(Color.lightGray);
            g.fillRect(rcThumb.x, rcThumb.y, rcThumb.width, rcThumb.height);
            g.setColor(Color.white);
            g.drawLine(rcThumb.x, rcThumb.y + rcThumb.height - 1, rcThumb.x, rcThumb.y);
            g.drawLine(rcThumb.x, rcThumb.y, rcThumb.x + rcThumb.width, rcThumb.y);
            g.setColor(Color.white);
            g.drawLine(rcThumb.x + rcThumb.width, rcThumb.y, rcThumb.x + rcThumb.width, rcThumb.y + rcThumb.height);
            g.drawLine(rcThumb.x + rcThumb.width, rcThumb.y + rcThumb.height, rcThumb.x, rcThumb.y + rcThumb.height);
        }
        if (this.vScrollVisible) {
            g.setColor(Color.white);
            g.fillRect(this.viewWidth - this.scrollBarSize, 0, this.scrollBarSize - 1, this.viewHeight);
            g.setColor(Color.black);
            g.drawRect(this.viewWidth - this.scrollBarSize, 0, this.scrollBarSize - 1, this.viewHeight - 1);
            if (this.upArrowHot) {
                g.setColor(Color.darkGray);
                g.fillRect(this.viewWidth - this.scrollBarSize, 0, this.scrollBarSize, this.scrollBarSize);
            }
            x[0] = this.viewWidth - this.scrollBarSize + 4;
            y[0] = this.scrollBarSize - 4;
            x[1] = this.viewWidth - this.scrollBarSize / 2;
            y[1] = 4;
            x[2] = this.viewWidth - 4;
            y[2] = this.scrollBarSize - 4;
            g.setColor(Color.gray);
            g.fillPolygon(x, y, 3);
            int hBarReserve = 0;
            // With both bars shown, a line marks off the corner and the down arrow moves up by one
            // bar.
            if (this.hScrollVisible) {
                hBarReserve = this.scrollBarSize;
                g.drawLine(this.viewWidth - this.scrollBarSize, this.viewHeight - this.scrollBarSize, this.viewWidth, this.viewHeight - this.scrollBarSize);
            }
            if (this.downArrowHot) {
                g.setColor(Color.darkGray);
                g.fillRect(this.viewWidth - this.scrollBarSize, this.viewHeight - this.scrollBarSize - hBarReserve, this.scrollBarSize, this.scrollBarSize);
            }
            x[0] = this.viewWidth - this.scrollBarSize + 4;
            y[0] = this.viewHeight - this.scrollBarSize + 4 - hBarReserve;
            x[1] = this.viewWidth - this.scrollBarSize / 2;
            y[1] = this.viewHeight - 4 - hBarReserve;
            x[2] = this.viewWidth - 4;
            y[2] = this.viewHeight - this.scrollBarSize + 4 - hBarReserve;
            g.setColor(Color.gray);
            g.fillPolygon(x, y, 3);
            // scrollY was set by clampScrollY in repaintRegion, or by a drag, before this paint.
            Rectangle rcThumb = new Rectangle(this.viewWidth - this.scrollBarSize + 1, this.scrollY, this.scrollBarSize - 2, this.scrollBarSize - 2);
            g.setColor(devwin.panelColor);
            g.fillRect(rcThumb.x, rcThumb.y, rcThumb.width, rcThumb.height);
            g.setColor(Color.white);
            g.drawLine(rcThumb.x, rcThumb.y + rcThumb.height - 1, rcThumb.x, rcThumb.y);
            g.drawLine(rcThumb.x, rcThumb.y, rcThumb.x + rcThumb.width, rcThumb.y);
            g.setColor(Color.black);
            g.drawLine(rcThumb.x + rcThumb.width, rcThumb.y, rcThumb.x + rcThumb.width, rcThumb.y + rcThumb.height);
            g.drawLine(rcThumb.x + rcThumb.width, rcThumb.y + rcThumb.height, rcThumb.x, rcThumb.y + rcThumb.width);
        }
        if (this.borderStyle != 1) {
            g.setColor(Color.black);
            g.drawRect(0, 0, this.viewWidth - 1, this.viewHeight - 1);
            // A second rectangle one pixel inside makes the border thicker while the canvas has
            // focus.
            if (this.canvas.isFocusOwner()) {
                g.drawRect(0, 0, this.viewWidth - 2, this.viewHeight - 2);
            }
        }
    }

    public void refresh() {
        repaintRegion(null);
    }

    public void repaintRegion(Rectangle updateRegion) {
        // The thumb position is refreshed from topRow before each repaint request, so the next
        // paint draws it in step.
        clampScrollY();
        if (updateRegion == null) {
            this.canvas.repaint();
        } else {
            this.canvas.repaint(updateRegion.x, updateRegion.y, updateRegion.width, updateRegion.height);
        }
    }

    void repaintVerticalBar() {
        // Repaints the vertical bar strip so its thumb reflects a changed row count.
        this.canvas.repaint(this.viewWidth - this.scrollBarSize, 0, this.viewWidth, this.viewHeight);
    }

    /**
     * Reads from parsePos up to the next TAB (char 9) and moves parsePos past it. For
     * "12\t-1\tAB\t", readInt gives 12 then -1, and readString then gives "AB" with parsePos at 9.
     * Non-numeric text makes parseInt throw NumberFormatException.
     */
    public int readInt(String rowData) {
        this.fieldEnd = rowData.indexOf(9, this.parsePos);
        String field = rowData.substring(this.parsePos, this.fieldEnd);
        this.parsePos = this.fieldEnd + 1;
        return Integer.parseInt(field);
    }

    public String readString(String rowData) {
        this.fieldEnd = rowData.indexOf(9, this.parsePos);
        // An empty field gives "", which addRow and updateCell treat as no image.
        String field = rowData.substring(this.parsePos, this.fieldEnd);
        this.parsePos = this.fieldEnd + 1;
        return field;
    }

    /**
     * Returns the on-screen rectangle of a row (col -1) or of a cell. It returns null when the row
     * is beyond the rows that fit, or the column is scrolled off to the left. For whole rows the
     * height holds rowTop+height rather than height.
     */
    public Rectangle cellBounds(int row, int col) {
        Rectangle rect = new Rectangle();
        int rowTop = 0;
        for (int r = 0; r < this.rows.size(); r++) {
            // Uses the same row walk as paint and hitTest, so the rectangles match what was drawn.
            if (r >= this.topRow || r < this.headerCount) {
                ItemList item = getRow(r);
                if (item == null) {
                    continue;
                }
                if (rowTop + item.height > this.viewHeight) {
                    return null;
                }
                if (r == row) {
                    rect.setBounds(0, rowTop, this.viewWidth, rowTop + item.height);
                    if (col == -1) {
                        return rect;
                    }
                    int cellLeft = 0;
                    int columnRight = 0;
                    boolean searching = true;
                    for (int c = 0; c < item.items.size(); c++) {
                        TableCell cell = item.getItem(c);
                        columnRight += cell.width;
                        // Example: widths 100, 80 and 60 with scrollX 130 put column 1 at x -30
                        // and column 2 at x 50. Column 0 lies wholly left of the view and gives
                        // null.
                        if (columnRight >= this.scrollX) {
                            if (searching) {
                                cellLeft = -(cell.width - (columnRight - this.scrollX));
                                searching = false;
                            }
                            if (c == col) {
                                rect.setBounds(cellLeft, rowTop, cell.width, item.height);
                                return rect;
                            }
                            cellLeft += cell.width;
                        }
                    }
                    return null;
                }
                rowTop += item.height;
            }
        }
        return null;
    }

    // Clears press/drag state and un-highlights pressed buttons and cells.
    void releaseMouse() {
        this.pressPoint = null;
        this.wideHitZone = false;
        this.draggingH = false;
        this.draggingV = false;
        // Each highlighted arrow is cleared and only its own square is repainted.
        if (this.upArrowHot) {
            this.upArrowHot = false;
            repaintRegion(new Rectangle(this.viewWidth - this.scrollBarSize, 0, this.scrollBarSize, this.scrollBarSize));
        }
        if (this.downArrowHot) {
            int hBarReserve = 0;
            if (this.hScrollVisible) {
                hBarReserve = this.scrollBarSize;
            }
            this.downArrowHot = false;
            repaintRegion(new Rectangle(this.viewWidth - this.scrollBarSize, this.viewHeight - this.scrollBarSize - hBarReserve, this.scrollBarSize, this.scrollBarSize));
        }
        if (this.leftArrowHot) {
            this.leftArrowHot = false;
            repaintRegion(new Rectangle(0, this.viewHeight - this.scrollBarSize, this.scrollBarSize, this.scrollBarSize));
        }
        if (this.rightArrowHot) {
            this.rightArrowHot = false;
            int vBarWidth = 0;
            if (this.vScrollVisible) {
                vBarWidth = this.scrollBarSize;
            }
            repaintRegion(new Rectangle(this.viewWidth - this.scrollBarSize - vBarWidth, this.viewHeight - this.scrollBarSize, this.scrollBarSize, this.scrollBarSize));
        }
        // The shared pressedCell is cleared only when this table's last clicked cell is still
        // pressed.
        if (this.lastClickedCell != null && this.lastClickedCell.pressed) {
            pressedCell = null;
            this.lastClickedCell.pressed = false;
            repaintRegion(null);
        }
    }

    /**
     * Sorts the body rows on column col by pairwise exchange, keying each cell by its tag when
     * set, otherwise its text. The comparison is String.compareTo, so "10" sorts before "9".
     * toggle 0 gives descending order and any other value ascending: for "b" above "a", cmp is
     * negative and the rows swap only when toggle is non-zero. With col -1 nothing is sorted and
     * only the header markers are stripped.
     */
    void sortRows(int col, int toggle) {
        int lastRow = this.rows.size() - 1;
        if (col != -1) {
            for (int first = this.headerCount; first <= lastRow - 1; first++) {
                for (int second = first + 1; second <= lastRow; second++) {
                    ItemList firstRow = (ItemList) this.rows.elementAt(first);
                    ItemList secondRow = (ItemList) this.rows.elementAt(second);
                    if (firstRow != null && secondRow != null) {
                        TableCell firstCell = firstRow.getItem(col);
                        TableCell secondCell = secondRow.getItem(col);
                        if (firstCell != null && secondCell != null) {
                            String key1;
                            if (firstCell.tag == null) {
                                key1 = firstCell.text;
                            } else {
                                key1 = firstCell.tag;
                            }
                            String key2;
                            if (secondCell.tag == null) {
                                key2 = secondCell.text;
                            } else {
                                key2 = secondCell.tag;
                            }
                            int cmp = key2.compareTo(key1);
                            if ((cmp < 0 && toggle != 0) || (cmp > 0 && toggle == 0)) {
                                this.rows.setElementAt(secondRow, first);
                                this.rows.setElementAt(firstRow, second);
                                // The selection follows its row through each swap.
                                if (this.selectedRow == first) {
                                    this.selectedRow = second;
                                } else if (this.selectedRow == second) {
                                    this.selectedRow = first;
                                }
                            }
                        }
                    }
                }
            }
            int sel = this.selectedRow;
            // Keeps the selected row in view, using the same rules as selectRow.
            if (this.vScrollVisible && sel != -1) {
                if (sel <= this.topRow) {
                    this.topRow = sel;
                } else if (sel > (this.topRow + this.pageRows) - (this.headerCount + 1)) {
                    this.topRow = (sel - this.pageRows) + (this.headerCount + 1);
                }
                if (this.topRow > this.rows.size() - 1 || sel < this.topRow) {
                    this.topRow = sel;
                }
            }
        }
        ItemList header;
        if (this.headerCount > 0 && (header = getRow(0)) != null) {
            // Header captions carry a " v " / " ^ " marker for the sorted column.
            for (int i = 0; i < header.items.size(); i++) {
                TableCell cell = header.getItem(i);
                int length;
                // Only captions longer than three characters are touched, so a caption of three
                // characters or fewer never gets a marker.
                if (cell != null && cell.text != null && (length = cell.text.length()) > 3) {
                    String suffix = cell.text.substring(length - 3);
                    if (suffix.equals(" v ") || suffix.equals(" ^ ")) {
                        cell.text = cell.text.substring(0, length - 3);
                    }
                    if (i == col) {
                        if (toggle == 0) {
                            cell.text = new StringBuilder(String.valueOf(cell.text)).append(" v ").toString();
                        } else {
                            cell.text = new StringBuilder(String.valueOf(cell.text)).append(" ^ ").toString();
                        }
                    }
                }
            }
            // Captions changed length, so all column widths are rebuilt.
            remeasureAll();
        }
        repaintRegion(null);
    }

    public void save(Object source, String path) {
        // The work is done by constructing a TableSaver with this table and the path.
        new TableSaver(this, path);
    }

    // Writes the rows as padded columns, or as comma-separated values when csv is set.
    public boolean writeToFile(String path, boolean includeHeaders, boolean csv) {
        Writer writer = null;
        try {
            // The file is overwritten, not appended to.
            writer = new BufferedWriter(new FileWriter(path, false));
            if (writer == null) {
                return false;
            }
            // Widths are tracked per column index for up to 1000 columns.
            int[] columnWidths = new int[1000];
            for (int i = 0; i < 1000; i++) {
                columnWidths[i] = 0;
            }
            // Header rows are skipped unless includeHeaders is set.
            int firstRow = this.headerCount;
            if (includeHeaders) {
                firstRow = 0;
            }
            // In padded mode a first pass finds each column's longest value, using tag in place of
            // text when it is set.
            if (!csv) {
                for (int i = firstRow; i < this.rows.size(); i++) {
                    ItemList row = (ItemList) this.rows.elementAt(i);
                    if (row != null) {
                        for (int col = 0; col < row.items.size(); col++) {
                            TableCell cell = (TableCell) row.items.elementAt(col);
                            if (cell != null) {
                                String value;
                                if (cell.tag == null) {
                                    value = cell.text;
                                } else {
                                    value = cell.tag;
                                }
                                int length = value.length();
                                if (length > columnWidths[col]) {
                                    columnWidths[col] = length;
                                }
                            }
                        }
                    }
                }
            }
            for (int i = firstRow; i < this.rows.size(); i++) {
                ItemList row = (ItemList) this.rows.elementAt(i);
                if (row != null) {
                    String line = "";
                    for (int col = 0; col < row.items.size(); col++) {
                        TableCell cell = (TableCell) row.items.elementAt(col);
                        if (cell != null) {
                            String value;
                            if (cell.tag == null) {
                                value = cell.text;
                            } else {
                                value = cell.tag;
                            }
                            if (!csv) {
                                // Each value is padded with spaces to its column width and
                                // followed by one space, including at line end. With widths 5 and
                                // 3, the values "ab" and "xyz" give "ab    xyz ".
                                for (int length = value.length(); length < columnWidths[col]; length++) {
                                    value = new StringBuilder(String.valueOf(value)).append(" ").toString();
                                }
                                line = new StringBuilder(String.valueOf(line)).append(value).append(" ").toString();
                                continue;
                            }
                            // In CSV mode commas inside values become spaces and nothing is
                            // quoted, so "1,5" is written as "1 5". Every cell but the last in the
                            // row is followed by a comma.
                            String field = value.replace(',', ' ');
                            if (col != row.items.size() - 1) {
                                field = new StringBuilder(String.valueOf(field)).append(",").toString();
                            }
                            line = new StringBuilder(String.valueOf(line)).append(field).toString();
                        }
                    }
                    // Lines end with CR LF.
                    writer.write(new StringBuilder(String.valueOf(line)).append("\r\n").toString());
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {}
            }
        } catch (Exception e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e2) {}
            }
            return false;
        }
        return true;
    }
}
