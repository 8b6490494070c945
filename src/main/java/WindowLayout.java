import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

class WindowLayout {
    // Special position and size codes understood by the layout helpers
    static final int FILL    = 100001;
    static final int CENTER  = 100002;
    static final int THIRD   = 100003;
    static final int QUARTER = 100004;
    static final int MARGIN  = 100005;
    static final int KEEP    = 100006;

    static final int SIZE_UNIT   = 100;
    static final int OFFSET_UNIT = 1000;
    static final int AUTO_ID_BASE = 10000;
    static final int ZERO        = 0;
    static final int ONE         = 1;
    static final int TWO         = 2;
    static final int MODE_NONE   = 0;
    static final int MODE_ONE    = 1;

    /**
     * Writes the bounds of a slot into element 0 of each output array. Slot 0 is the window
     * itself, slot -1 is the whole screen, any other value is a control id. Returns false when the
     * id is unknown or has no component.
     */
    static boolean getSlotBounds(ClientWindow win, int slot, int[] xOut, int[] yOut, int[] wOut, int[] hOut) {
        if (slot == 0) {
            Rectangle r = win.getBounds();
            // Unscaled first, so slot 0 reports the same unscaled units as the other slots.
            ScaledLayout2.unscaleRect(r);
            xOut[0] = r.x;
            yOut[0] = r.y;
            wOut[0] = r.width;
            hOut[0] = r.height;
            return true;
        }
        if (slot == -1) {
            yOut[0] = 0;
            xOut[0] = 0;
            Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
            hOut[0] = size.height;
            wOut[0] = size.width;
            // The screen size is divided by fontScale so slot -1 reports the same unscaled units
            // as the other slots.
            wOut[0] = (int) (wOut[0] / devwin.fontScale);
            hOut[0] = (int) (hOut[0] / devwin.fontScale);
            return true;
        }
        int idx = win.findControlIndex(slot);
        if (idx == -1) {
            System.out.println("**getSlotPos error id=" + slot);
            return false;
        }
        FieldLayout fl = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        Component c = fl.component;
        if (c == null) return false;
        Rectangle r = c.getBounds();
        // An all-zero rectangle means the component has not been laid out yet, so the bounds come
        // from the field layout instead.
        if (r.width == ZERO && r.height == ZERO && r.x == ZERO && r.y == ZERO) {
            fl.layoutBounds(r);
        }
        ScaledLayout2.unscaleRect(r);
        xOut[0] = r.x;
        yOut[0] = r.y;
        wOut[0] = r.width;
        hOut[0] = r.height;
        return true;
    }

    /**
     * Moves and resizes the control with the given id. Each value equal to KEEP leaves that
     * coordinate as it is; coordinates are in unscaled units.
     */
    static boolean setSlotBounds(ClientWindow win, int slot, int x, int y, int w, int h) {
        int idx = win.findControlIndex(slot);
        if (idx == -1) {
            System.out.println("changeSlotPos error id=" + slot);
            return false;
        }
        FieldLayout fl = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        Rectangle r0 = fl.component.getBounds();
        if (r0.width == ZERO && r0.height == ZERO && r0.x == ZERO && r0.y == ZERO) {
            // A component that has never been laid out reports an all-zero rectangle, so the
            // stored field layout supplies the bounds instead.
            fl.layoutBounds(r0);
        }
        // Callers pass and expect unscaled units; the rectangle is scaled back up by fontScale
        // before it reaches the component.
        ScaledLayout2.unscaleRect(r0);

        // Values beyond +/-32000 are offsets relative to the current position
        if (x == KEEP) {} else if (x > 32000) r0.x += x - 32000;
        else if (x >= ZERO) r0.x = x;
        else if (x < -32000) r0.x += x + 32000;

        // Example: y = 32010 moves the slot down by 10 from its current position, y = -32010 moves
        // it up by 10, and y between -32000 and -1 leaves y unchanged.
        if (y == KEEP) {} else if (y > 32000) r0.y += y - 32000;
        else if (y >= ZERO) r0.y = y;
        else if (y < -32000) r0.y += y + 32000;

        // A negative width or height leaves the current value; applyLayout and relayout pass -1
        // for x and y to keep the position and change only the size.
        if (w == KEEP) {} else if (w >= ZERO) r0.width = w;
        if (h == KEEP) {} else if (h >= ZERO) r0.height = h;

        // The component gets screen pixels, i.e. the unscaled rectangle multiplied by fontScale.
        Rectangle newPos = new Rectangle(
            (int) (r0.x * devwin.fontScale),
            (int) (r0.y * devwin.fontScale),
            (int) (r0.width * devwin.fontScale),
            (int) (r0.height * devwin.fontScale));
        fl.component.setBounds(newPos);
        // The field layout stores coordinates in the zoom layout's own default units, so the
        // rectangle is converted again before it is saved.
        win.zoomLayout.unscaleRectDefault(r0);
        fl.left = r0.x;
        fl.top = r0.y;
        fl.width = r0.width;
        fl.height = r0.height;
        fl.component.doLayout();
        ImageControl lc = win.findLedById(slot);
        if (lc != null) lc.component.validate();
        return true;
    }

    /**
     * Shows or hides the child window placed in the given slot, then recomputes the grid of this
     * window and of every enclosing grid window up the chain. Does nothing when this window has no
     * grid arrays.
     */
    static void setSlotVisible(ClientWindow win, int slot, int visible) {
        if (win.scratchSizes == null) return;
        ClientWindow childWin = null;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            if (cw == null) continue;
            if (cw.sheetIndex != slot) continue;
            childWin = cw;
            Component c = getComponent(childWin.parentWindow, childWin.sheetIndex);
            if (visible == 0) c.setVisible(false); else c.setVisible(true);
            break;
        }
        if (childWin == null) return;

        int maxPrefW = 0;
        int maxPrefH = 0;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            Component c = getComponent(cw.parentWindow, cw.sheetIndex);
            if (c != null) {
                // Sums the preferred sizes of the visible children sharing the toggled child's row
                // and column; a zero sum means the whole row or column is now hidden.
                if (cw.savedRow == childWin.savedRow && c.isVisible()) {
                    maxPrefH += cw.updateCount;
                }
                if (cw.savedIndex == childWin.savedIndex && c.isVisible()) {
                    maxPrefW += cw.resizeCount;
                }
            }
        }
        // A negative size marks a row or column whose children are all hidden
        if (maxPrefH <= ZERO) {
            // The sign carries the hidden state while the magnitude keeps the size, so showing the
            // row again restores its old height.
            win.rowsBuffer[childWin.savedRow] = -Math.abs(win.rowsBuffer[childWin.savedRow]);
        } else {
            win.rowsBuffer[childWin.savedRow] = Math.abs(win.rowsBuffer[childWin.savedRow]);
        }
        if (maxPrefW <= ZERO) {
            win.scratchFlags[childWin.savedIndex] = -Math.abs(win.scratchFlags[childWin.savedIndex]);
        } else {
            win.scratchFlags[childWin.savedIndex] = Math.abs(win.scratchFlags[childWin.savedIndex]);
        }
        computeMinSizes(win);
        computeOffsets(win);
        applyLayout(win);
        // Stops at the first ancestor whose rowCount is zero, which is not itself a grid.
        while (win.parentWindow != null && win.parentWindow.rowCount != ZERO) {
            win = win.parentWindow;
            computeMinSizes(win);
            computeOffsets(win);
            applyLayout(win);
        }
        if (win.scratchSizes == null) return;
        if (win.scratchFlags == null) return;
        int totalW = win.scratchSizes[win.scratchCount] + win.scratchFlags[win.scratchCount];
        int totalH = win.colsBuffer[win.pendingRepaints] + win.rowsBuffer[win.pendingRepaints];
        win.resizeCount = totalW;
        win.updateCount = totalH;
        boolean isTopLevel = win.parentWindow != null
            && win.parentWindow.parentWindow != null
            && win.parentWindow.parentWindow.sheetIndex == 0;
        // layoutBusy is raised around relayout and cleared afterwards in both branches.
        if (isTopLevel) {
            ContentPanel.layoutBusy = true;
            relayout(win, totalW, totalH, true);
            ContentPanel.layoutBusy = false;
        } else {
            ContentPanel.layoutBusy = true;
            int[] xb = new int[ONE];
            int[] yb = new int[ONE];
            int[] wb = new int[ONE];
            int[] hb = new int[ONE];
            getSlotBounds(win.parentWindow, win.sheetIndex, xb, yb, wb, hb);
            relayout(win, wb[0], hb[0], true);
            win.zoomLayout.bounds.width = win.scratchSizes[win.scratchCount]
                + win.scratchFlags[win.scratchCount];
            win.zoomLayout.bounds.height = win.colsBuffer[win.pendingRepaints]
                + win.rowsBuffer[win.pendingRepaints];
            ContentPanel.layoutBusy = false;
        }
    }

    /**
     * Positions and sizes a window. KEEP keeps the current value, MARGIN uses a tenth of the
     * screen for a top-level window or 2 pixels inside a slot, CENTER centers only when the size
     * is kept, and FILL spans the area minus a margin on each side.
     */
    static void placeSlot(ClientWindow win, int x, int y, int w, int h) {
        double screenH, screenW;
        int marginY, marginX;
        if (win.sheetIndex == 0) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            screenH = dim.getHeight();
            marginY = (int) screenH / 10;
            screenW = dim.getWidth();
            marginX = (int) screenW / 10;
        } else {
            ClientWindow parentWin = win.parentWindow;
            int idx = parentWin.dialogLayout.indexOfCode(win.sheetIndex);
            FieldLayout fl = (FieldLayout) parentWin.dialogLayout.items.elementAt(idx);
            screenW = fl.component.getWidth();
            marginX = TWO;
            screenH = fl.component.getHeight();
            marginY = TWO;
            ScaledLayout2 zl = win.zoomLayout;
            // A window embedded in a slot gets no extra margin or spacing added to its bounds.
            win.zoomLayout.margin = ZERO;
            zl.spacing = ZERO;
        }
        Rectangle cur = new Rectangle(win.zoomLayout.bounds);
        if (x == KEEP) x = cur.x;
        else if (x == MARGIN) x = marginX;
        else if (x == CENTER && w == KEEP) x = ((int) screenW - cur.width) / TWO;
        if (y == KEEP) y = cur.y;
        else if (y == MARGIN) y = marginY;
        else if (y == CENTER && h == KEEP) y = ((int) screenH - cur.height) / TWO;
        if (w == KEEP) w = cur.width;
        else if (w == FILL) w = (int) screenW - TWO * marginX;
        if (h == KEEP) h = cur.height;
        else if (h == FILL) h = (int) screenH - TWO * marginY;
        win.zoomLayout.bounds.height = h + win.zoomLayout.spacing;
        win.zoomLayout.bounds.width = w + win.zoomLayout.margin;
        win.zoomLayout.bounds.x = x;
        win.zoomLayout.bounds.y = y;
        if (win.sheetIndex == 0) {
            win.pack();
            win.setLocation(x, y);
            // A top-level window announces its new geometry with an action event after packing.
            win.postEvent(new Event(win, Event.ACTION_EVENT, win));
        } else {
            if (win.parentWindow.rowCount != ZERO) {
                int[] xb = new int[ONE];
                int[] yb = new int[ONE];
                int[] wb = new int[ONE];
                int[] hb = new int[ONE];
                getSlotBounds(win.parentWindow, win.sheetIndex, xb, yb, wb, hb);
                setSlotBounds(win.parentWindow, win.sheetIndex, xb[0] + marginX, yb[0] + marginY,
                    win.zoomLayout.bounds.width, win.zoomLayout.bounds.height);
            }
            if (win.showScrollbars) {
                win.showScrollbars = true;
                win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            }
            win.contentPanel.setSize(win.zoomLayout.bounds.width, win.zoomLayout.bounds.height);
            win.contentPanel.doLayout();
            win.pack();
            // The resize listener is called directly so the content reacts to the new size without
            // waiting for a real resize event.
            win.contentPanel.resizeListener.componentResized(null);
        }
    }

    /**
     * Turns an x code into an unscaled coordinate within a container of width containerW. When
     * alreadyUnscaled is false the width code is first resolved through resolveWidth so alignment
     * uses the real width; passing true stops the two methods from recursing into each other.
     */
    static int resolveHorizontal(int x, int w, int containerW, boolean alreadyUnscaled) {
        if (x == MARGIN) return 0;
        if (x == (-MARGIN)) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return containerW - w;
        }
        if (x == CENTER || x == (-CENTER)) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            // Example: containerW 400 and w 100 give 200 - 50 = 150.
            return containerW / TWO - w / TWO;
        }
        if (x == THIRD) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return containerW / 3 - w / TWO;
        }
        if (x == (-THIRD)) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return TWO * containerW / 3 - w / TWO;
        }
        if (x == QUARTER) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return containerW / 4 - w / TWO;
        }
        if (x == (-QUARTER)) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return 3 * containerW / 4 - w / TWO;
        }
        // Other negative values count from the right edge
        if (x < ZERO) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return containerW + x - w;
        }
        return x;
    }

    /**
     * Turns a width code into an unscaled width, resolving the x code first where the width
     * depends on where the slot starts.
     */
    static int resolveWidth(int x, int w, int containerW, boolean alreadyUnscaled) {
        if (w == FILL) {
            if (!alreadyUnscaled) x = resolveHorizontal(x, w, containerW, true);
            // Example: containerW 400 and x 100 give a FILL width of 300.
            return containerW - x;
        }
        if (w == CENTER) {
            if (!alreadyUnscaled) x = resolveHorizontal(x, w, containerW, true);
            return (containerW - x) / TWO;
        }
        if (w == THIRD) {
            if (!alreadyUnscaled) x = resolveHorizontal(x, w, containerW, true);
            return (containerW - x) / 3;
        }
        if (w == QUARTER) {
            if (!alreadyUnscaled) x = resolveHorizontal(x, w, containerW, true);
            return (containerW - x) / 4;
        }
        // A negative width stops that many pixels short of the right edge: containerW 400, x 50, w
        // -20 give 330.
        if (w < ZERO) {
            return containerW - x + w;
        }
        return w;
    }

    /**
     * Vertical counterpart of resolveHorizontal with the same rules for the y codes.
     */
    static int resolveVertical(int y, int h, int containerH, boolean alreadyUnscaled) {
        if (y == MARGIN) return 0;
        if (y == (-MARGIN)) {
            if (!alreadyUnscaled) h = resolveHeight(y, h, containerH, true);
            return containerH - h;
        }
        if (y == CENTER || y == (-CENTER)) {
            if (!alreadyUnscaled) h = resolveHeight(y, h, containerH, true);
            return containerH / TWO - h / TWO;
        }
        if (y == THIRD) {
            if (!alreadyUnscaled) h = resolveHeight(y, h, containerH, true);
            return containerH / 3 - h / TWO;
        }
        if (y == (-THIRD)) {
            if (!alreadyUnscaled) h = resolveHeight(y, h, containerH, true);
            return TWO * containerH / 3 - h / TWO;
        }
        if (y == QUARTER) {
            if (!alreadyUnscaled) h = resolveHeight(y, h, containerH, true);
            return containerH / 4 - h / TWO;
        }
        if (y == (-QUARTER)) {
            if (!alreadyUnscaled) h = resolveHeight(y, h, containerH, true);
            return 3 * containerH / 4 - h / TWO;
        }
        if (y < ZERO) {
            if (!alreadyUnscaled) h = resolveHeight(y, h, containerH, true);
            return containerH + y - h;
        }
        return y;
    }

    /**
     * Vertical counterpart of resolveWidth with the same rules for the height codes.
     */
    static int resolveHeight(int y, int h, int containerH, boolean alreadyUnscaled) {
        if (h == FILL) {
            if (!alreadyUnscaled) y = resolveVertical(y, h, containerH, true);
            return containerH - y;
        }
        if (h == CENTER) {
            if (!alreadyUnscaled) y = resolveVertical(y, h, containerH, true);
            return (containerH - y) / TWO;
        }
        if (h == THIRD) {
            if (!alreadyUnscaled) y = resolveVertical(y, h, containerH, true);
            return (containerH - y) / 3;
        }
        if (h == QUARTER) {
            if (!alreadyUnscaled) y = resolveHorizontal(y, h, containerH, true);
            return (containerH - y) / 4;
        }
        if (h < ZERO) {
            return containerH - y + h;
        }
        return h;
    }

    /**
     * Removes a control by id from the slot table, the field list and the content panel, closing
     * any group window it owned. Unknown ids are ignored.
     */
    static void removeSlot(ClientWindow win, int slot) {
        int idx = win.findControlIndex(slot);
        if (idx == -1) return;
        for (int i = 0; i < win.slotCount; i++) {
            if (win.slots[i].controlId == slot) {
                for (int j = i + 1; j < win.slotCount; j++) {
                    // Shifting the later entries down keeps the slot table packed in the first
                    // slotCount entries.
                    win.slots[j - 1] = win.slots[j];
                }
                win.slotCount--;
                break;
            }
        }
        FieldLayout oldField = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        // Field list and panel children share indices, so the same index is removed from both.
        win.dialogLayout.items.remove(idx);
        win.getComponentAt(idx);
        win.contentPanel.remove(idx);
        oldField.component = null;
        if (oldField.group != null) {
            ClientWindow grp = oldField.group;
            oldField.group = null;
            grp.closeWindow();
        }
        win.contentPanel.doLayout();
        win.pack();
    }

    /**
     * Creates a control of the given kind at a position given in layout codes, adds it to the
     * field list and the content panel, and grows an embedded window when the new control reaches
     * past its current bounds.
     */
    static void addSlot(ClientWindow win, int kind, int id, int x, int y, int w, int h, int style, String label) {
        Rectangle r1 = new Rectangle(win.zoomLayout.bounds);
        int unlockW = win.zoomLayout.margin;
        int unlockH = win.zoomLayout.spacing;
        ScaledLayout2.unscaleRect(r1);
        // margin and spacing are added back so the codes resolve against the full area the window
        // was given.
        int containerW = r1.width + unlockW;
        int containerH = r1.height + unlockH;
        int slotX = resolveHorizontal(x, w, containerW, false);
        int slotY = resolveVertical(y, h, containerH, false);
        int slotW = resolveWidth(x, w, containerW, false);
        int slotH = resolveHeight(y, h, containerH, false);
        Rectangle layoutBounds = new Rectangle(slotX, slotY, slotW, slotH);
        win.zoomLayout.unscaleRectDefault(layoutBounds);
        FieldLayout fl = new FieldLayout(kind, id, layoutBounds.x, layoutBounds.y,
            layoutBounds.width, layoutBounds.height, label, style, ONE, false);
        fl.owner = win;
        // The field is added before the component so the component can find its own layout.
        win.dialogLayout.items.add(fl);
        switch (kind) {
            case 1: {
                CheckBoxIcon cb = new CheckBoxIcon(win, fl);
                LookAndFeels.applyColorScheme(win.templateKey, cb);
                win.contentPanel.add(cb);
                break;
            }
            case 2: {
                RadioButton rb = new RadioButton(win, fl);
                LookAndFeels.applyColorScheme(win.templateKey, rb);
                win.contentPanel.add(rb);
                break;
            }
            case 3: {
                KeyButton btn = new KeyButton(win, fl);
                LookAndFeels.applyColorScheme(win.templateKey, btn);
                boolean emptyLabel = label.equals("");
                btn.selected = emptyLabel;
                win.contentPanel.add(btn);
                break;
            }
            case 4: {
                GraphLabel gl = new GraphLabel(win, fl);
                LookAndFeels.applyColorScheme(win.templateKey, gl);
                boolean autoSize = w == FILL || h == FILL;
                gl.locked = autoSize;
                win.contentPanel.add(gl);
                break;
            }
            case 5: {
                EditField2 ef = new EditField2(win, fl);
                win.contentPanel.add(ef);
                break;
            }
            case 6:
            case 9: {
                MyList ml = new MyList(win, fl);
                if (kind == 9)
                    ml.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                else ml.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                win.contentPanel.add(ml);
                break;
            }
            case 7:
            // Kind 13 is built as kind 7 with the required flag set.
            case 13: {
                if (kind == 13) {
                    fl.kind = 7;
                    fl.required = true;
                }
                ComboBox cb = new ComboBox(win, fl);
                win.contentPanel.add(cb);
                break;
            }
            case 8: {
                int orientation = 1;
                if (fl.width > fl.height) {
                    orientation = 0;
                }
                ScrollBarControl sb = new ScrollBarControl(win, fl);
                win.contentPanel.add(sb);
                break;
            }
            case 10: {
                EditField ef = new EditField(win, fl);
                win.contentPanel.add(ef);
                break;
            }
            case 12: {
                TitledBorder border = BorderFactory.createTitledBorder(
                    BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                border.setTitle(fl.text);
                border.setTitleFont(devwin.plainFont);
                border.setTitleColor(Color.black);
                JPanel gp = new JPanel();
                LookAndFeels.applyColorScheme(win.templateKey, gp);
                gp.setBorder(border);
                fl.component = gp;
                win.contentPanel.add(gp);
                break;
            }
            // Every field needs a component at the same index, so other kinds become static text.
            default: {
                win.contentPanel.add(new GraphLabel(win, fl));
                break;
            }
        }
        // Only embedded windows grow here; a top-level window is sized by pack below.
        if (win.sheetIndex != 0) {
            boolean grew = false;
            int screenX = (int) (slotX * devwin.fontScale);
            int screenY = (int) (slotY * devwin.fontScale);
            int screenW = (int) (slotW * devwin.fontScale);
            int screenH = (int) (slotH * devwin.fontScale);
            if (screenX + screenW > win.zoomLayout.bounds.width) {
                win.zoomLayout.bounds.width = screenX + screenW;
                win.dialogLayout.rowCount = screenX + screenW;
                grew = true;
            }
            if (screenY + screenH > win.zoomLayout.bounds.height) {
                win.zoomLayout.bounds.height = screenY + screenH;
                win.dialogLayout.code = screenY + screenH;
                grew = true;
            }
            if (grew) {
                if (win.showScrollbars) {
                    win.showScrollbars = true;
                    win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                    win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                }
                win.contentPanel.setSize(win.zoomLayout.bounds.width, win.zoomLayout.bounds.height);
            }
        }
        win.contentPanel.doLayout();
        win.pack();
        win.contentPanel.resizeListener.componentResized(null);
    }

    /**
     * Fills the window with a rows x cols grid of kind 3 controls whose ids run from baseSlot.
     * With a separator mode, 5-pixel separators are added between cells: mode 1 adds them between
     * columns of each row and then across between rows, mode 2 adds them below each cell and then
     * full-height ones between columns on the last row.
     */
    static void layoutGrid(ClientWindow win, int baseSlot, int rows, int cols, int sepMode, int style, int sepStyle) {
        int unlockW = 1;
        int unlockH = 1;
        int stampsBase = 0;
        int slotCursor = 0;
        if (sepMode != MODE_NONE) {
            unlockW = 5;
            unlockH = 5;
        }
        // An embedded window with no bounds yet takes them from its dialog layout, scaled to the
        // panel.
        if (win.zoomLayout.bounds.width <= 0 && win.zoomLayout.bounds.height <= 0
            && win.zoomLayout.bounds.x <= 0 && win.zoomLayout.bounds.y <= 0
            && win.sheetIndex != 0) {
            win.zoomLayout.bounds = new Rectangle(
                win.dialogLayout.index, win.dialogLayout.order,
                win.dialogLayout.rowCount, win.dialogLayout.code);
            win.zoomLayout.scaleRectToPanel(win.zoomLayout.bounds);
        }
        Rectangle r1 = new Rectangle(win.zoomLayout.bounds);
        int unlockW2 = win.zoomLayout.margin;
        int unlockH2 = win.zoomLayout.spacing;
        win.zoomLayout.unscaleRectFrom(r1);
        ScaledLayout2.scaleRectBy(r1, 6, 13);
        int containerW = r1.width + unlockW2;
        int containerH = r1.height + unlockH2;
        // Separators are taken out of the space first. Example: width 400, 4 columns and 5-pixel
        // gaps leave 385, so each cell is 385 / 4 = 96 wide.
        containerW -= (cols - ONE) * unlockW;
        containerH -= (rows - ONE) * unlockH;
        int cellW = containerW / cols;
        int cellH = containerH / rows;
        int curY = 0;
        // Separator slots get ids from 10000 upwards
        for (int r = 0; r < rows; r++) {
            int curX = 0;
            for (int c = 0; c < cols; c++) {
                addSlot(win, 3, baseSlot + slotCursor,
                    curX, curY, cellW, cellH, style, "");
                slotCursor++;
                if (sepMode == ONE && c < cols - ONE) {
                    addSlot(win, 3, 10000 + stampsBase,
                        curX + cellW, curY, unlockW, cellH, sepStyle, "");
                    stampsBase++;
                }
                if (sepMode == TWO && r < rows - ONE) {
                    addSlot(win, 3, 10000 + stampsBase,
                        curX, curY + cellH, cellW, unlockH, sepStyle, "");
                    stampsBase++;
                }
                curX += cellW + unlockW;
                if (sepMode == TWO && r == rows - ONE && c < cols - ONE) {
                    addSlot(win, 3, 10000 + stampsBase,
                        curX - unlockW, 0, unlockW, curY + cellH, sepStyle, "");
                    stampsBase++;
                }
            }
            if (sepMode == ONE && r < rows - ONE) {
                addSlot(win, 3, 10000 + stampsBase,
                    0, curY + cellH, curX - unlockW, unlockH, sepStyle, "");
                stampsBase++;
            }
            curY += cellH + unlockH;
        }
    }

    /**
     * Sets the grid dimensions and clears every grid array, so the next applyParams rebuilds them
     * from scratch.
     */
    static void resetState(ClientWindow win, int n_dialog, int n_groups, int n_kids) {
        win.slotHint = n_dialog;
        win.slotLimit = n_groups;
        win.rowCount = n_kids;
        win.retryCount = ZERO;
        win.rowStep = ZERO;
        win.scratchCount = ZERO;
        win.pendingRepaints = ZERO;
        win.clickCount = ZERO;
        win.scratchIndex = null;
        win.scratchIds = null;
        win.colsBuffer = null;
        win.scratchSizes = null;
        win.tableIds = null;
        win.scratchOffsets = null;
        win.rowsBuffer = null;
        win.scratchFlags = null;
        win.slotFlags = null;
        win.currentSlot.height = win.currentSlot.minWidth;
        win.currentSlot.width = win.currentSlot.minSize;
        win.parentWindow.contentPanel.resizeListener.componentResized(null);
    }

    /**
     * Sizes the window to reach the bottom of one control and the right edge of another, locking
     * the size against later changes. Both ids must exist or nothing changes.
     */
    static void setWindowSize(ClientWindow win, int heightSource, int widthSource) {
        int idxH = win.findControlIndex(heightSource);
        if (idxH == -1) {
            System.out.println("setWindowSize error id=" + heightSource);
            return;
        }
        int idxW = win.findControlIndex(widthSource);
        if (idxW == -1) {
            System.out.println("setWindowSize error id=" + widthSource);
            return;
        }
        Component compH = win.getComponentAt(idxH);
        Component compW = win.getComponentAt(idxW);
        win.setSizeLocked(true);
        Rectangle rctH = compH.getBounds();
        Rectangle rctW = compW.getBounds();
        win.zoomLayout.bounds.height = rctH.y + rctH.height;
        // On Windows the height is reduced by 15 pixels.
        if (devwin.isWindows) win.zoomLayout.bounds.height -= 15;
        win.zoomLayout.bounds.width = rctW.x + rctW.width;
        win.pack();
        win.doLayout();
    }

    /**
     * Sets the text of the control with the given id; returns false when the id is unknown or the
     * control kind takes no text.
     */
    static boolean setText2(ClientWindow win, int id, String txt) {
        Component c = getComponent(win, id);
        if (c == null) {
            System.out.println("setText:: error id=" + id + " text=[" + txt + "]");
            return false;
        } else if (c instanceof GraphLabel) {
            ((GraphLabel) c).setText(txt);
        } else if (c instanceof EditField2) {
            String txt2 = txt;
            ((EditField2) c).setText(txt2);
        } else if (c instanceof EditField) {
            String txt2 = txt;
            ((EditField) c).setText(txt2);
        } else if (c instanceof LabeledEdit) {
            String txt2 = txt;
            ((LabeledEdit) c).textArea.setText(txt2);
        } else if (c instanceof KeyButton) {
            String txt2 = txt;
            ((KeyButton) c).setLabel(txt2);
        } else if (c instanceof CheckBoxIcon) {
            String txt2 = txt;
            ((CheckBoxIcon) c).setLabel(txt2);
        } else if (c instanceof RadioButton) {
            String txt2 = txt;
            ((RadioButton) c).setLabel(txt2);
        } else {
            System.out.println("setText: bad component class)" + id);
            return false;
        }
        return true;
    }

    /**
     * Returns the text of a control. Line breaks in a LabeledEdit come back as backquotes, and an
     * empty result is replaced by the app window's emptyText.
     */
    static String getText2(ClientWindow win, int id) {
        String text = "";
        Component c = getComponent(win, id);
        if (c == null) {
            System.out.println("getText:: error id=" + id);
            return "";
        } else if (c instanceof GraphLabel) {
            text = ((GraphLabel) c).getText();
        } else if (c instanceof EditField2) {
            text = ((EditField2) c).getText();
        } else if (c instanceof EditField) {
            text = ((EditField) c).getText();
        } else if (c instanceof LabeledEdit) {
            text = ((LabeledEdit) c).textArea.getText().replace('\n', '`');
        } else if (c instanceof KeyButton) {
            text = ((KeyButton) c).getLabel();
        } else if (c instanceof CheckBoxIcon) {
            text = ((CheckBoxIcon) c).getLabel();
        } else if (c instanceof RadioButton) {
            text = ((RadioButton) c).getLabel();
        } else if (c instanceof ComboBox) {
            text = (String) ((ComboBox) c).getSelectedItem();
        } else {
            text = "Er:getText";
        }
        if (text == null || text.equals("")) {
            text = win.appWindow.emptyText;
        }
        return text;
    }

    static Component getComponent(ClientWindow win, int id) {
        int index = win.findControlIndex(id);
        if (index == -1) return null;
        return win.getComponentAt(index);
    }

    /**
     * Computes a child window's preferred size from the extent of its fields plus 4 pixels, scaled
     * by 6/13. Kind 7 fields are left out of the height.
     */
    static void computeSize(ClientWindow win, int[] wOut, int[] hOut) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < win.dialogLayout.items.size(); i++) {
            FieldLayout fl = (FieldLayout) win.dialogLayout.items.elementAt(i);
            int fw = fl.left + fl.width;
            if (fw > w) w = fw;
            int fh = fl.top + fl.height;
            if (fh > h && fl.kind != 7) h = fh;
        }
        Rectangle r = new Rectangle(0, 0, w + 4, h + 4);
        ScaledLayout2 zl = win.parentWindow.zoomLayout;
        ScaledLayout2.scaleRectBy(r, 6, 13);
        // An empty window takes the size of its slot in the parent
        if (w == 0) {
            int[] xb = new int[ONE];
            int[] yb = new int[ONE];
            int[] wb = new int[ONE];
            int[] hb = new int[ONE];
            getSlotBounds(win.parentWindow, win.sheetIndex, xb, yb, wb, hb);
            r.width = wb[0];
            r.height = hb[0];
        }
        wOut[0] = r.width;
        hOut[0] = r.height;
    }

    /**
     * Recomputes each visible row height and column width as the largest preferred size of its
     * children. Hidden (negative) rows and columns keep their marker, and children in them
     * contribute nothing.
     */
    static void computeMinSizes(ClientWindow win) {
        if (win.rowsBuffer == null) return;
        for (int i = 0; i < win.slotHint; i++) {
            if (win.rowsBuffer[i] > 0) {
                win.colsBuffer[i] = ZERO;
                win.rowsBuffer[i] = ZERO;
            }
        }
        for (int i = 0; i < win.slotLimit; i++) {
            if (win.scratchFlags[i] > 0) {
                win.scratchSizes[i] = ZERO;
                win.scratchFlags[i] = ZERO;
            }
        }
        win.clickCount = ZERO;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            if (win.rowsBuffer[cw.savedRow] < 0) continue;
            if (win.scratchFlags[cw.savedIndex] < 0) continue;
            if (cw.rowCount == ZERO) {
                // A child that is not itself a grid takes its weight from the values parsed by
                // applyParams.
                cw.clickCount = win.slotFlags[i];
            }
            win.clickCount += cw.clickCount;
            int w = cw.resizeCount;
            int h = cw.updateCount;
            if (h > win.rowsBuffer[cw.savedRow]) {
                win.rowsBuffer[cw.savedRow] = h;
            }
            if (w > win.scratchFlags[cw.savedIndex]) {
                win.scratchFlags[cw.savedIndex] = w;
            }
        }
    }

    /**
     * Turns row heights and column widths into start offsets with a 4-pixel gap, and records the
     * last visible row and column in pendingRepaints and scratchCount. Rows start 20 pixels lower
     * when control 30000 shows a title.
     */
    static void computeOffsets(ClientWindow win) {
        if (win.rowsBuffer == null) return;
        int xOffset = 20;
        String labelText = getText2(win, 30000);
        if (labelText.equals("") || labelText.equals("...")) xOffset = 0;
        win.pendingRepaints = ZERO;
        for (int i = 0; i < win.slotHint; i++) {
            if (win.rowsBuffer[i] > 0) {
                win.pendingRepaints = i;
                win.colsBuffer[i] = xOffset;
                for (int j = 0; j < i; j++) {
                    if (win.rowsBuffer[j] > 0) {
                        // Example: visible rows of 50 and 30 with a title put the third row at 20
                        // + 54 + 34 = 108.
                        win.colsBuffer[i] += win.rowsBuffer[j] + 4;
                    }
                }
            }
        }
        win.scratchCount = ZERO;
        for (int i = 0; i < win.slotLimit; i++) {
            if (win.scratchFlags[i] > 0) {
                win.scratchCount = i;
                win.scratchSizes[i] = ZERO;
                for (int j = 0; j < i; j++) {
                    if (win.scratchFlags[j] > 0) {
                        win.scratchSizes[i] += win.scratchFlags[j] + 4;
                    }
                }
            }
        }
    }

    /**
     * Places each child in its row and column cell, skipping hidden ones, and when the parent is a
     * grid also resizes this window's slot in the parent to the total size.
     */
    static void applyLayout(ClientWindow win) {
        if (win.rowsBuffer == null) return;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            if (win.rowsBuffer[cw.savedRow] > 0 && win.scratchFlags[cw.savedIndex] > 0) {
                setSlotBounds(win, cw.sheetIndex, win.scratchSizes[cw.savedIndex],
                    win.colsBuffer[cw.savedRow],
                    win.scratchFlags[cw.savedIndex],
                    win.rowsBuffer[cw.savedRow]);
            }
        }
        // The total extent is the offset of the last visible column or row plus its size.
        int totalW = win.scratchSizes[win.scratchCount] + win.scratchFlags[win.scratchCount];
        int totalH = win.colsBuffer[win.pendingRepaints] + win.rowsBuffer[win.pendingRepaints];
        if (win.sheetIndex != 0 && win.parentWindow.rowCount != ZERO) {
            setSlotBounds(win.parentWindow, win.sheetIndex,
                -ONE, -ONE, totalW, totalH);
            win.zoomLayout.bounds.width = totalW;
            win.zoomLayout.bounds.height = totalH;
            win.resizeCount = totalW;
            win.updateCount = totalH;
        }
    }

    /**
     * Lays out the grid to fill availW x availH: spare space beyond the minimum sizes and a
     * 4-pixel border is shared out by weight, then nested grid children are laid out recursively
     * inside their cells.
     */
    static void relayout(ClientWindow win, int availW, int availH, boolean force) {
        if (win.scratchSizes == null) return;
        computeMinSizes(win);
        computeOffsets(win);
        int totalW = win.scratchSizes[win.scratchCount] + win.scratchFlags[win.scratchCount];
        int totalH = win.colsBuffer[win.pendingRepaints] + win.rowsBuffer[win.pendingRepaints];
        int extraH = availH - totalH - 4;
        int extraW = availW - totalW - 4;
        // Spread the spare space over the children by their weights
        if (win.clickCount > ZERO) {
            for (int i = 0; i < win.childWindows.size(); i++) {
                ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
                if (cw.clickCount <= 0) continue;
                if (win.clickCount <= 0) continue;
                int colWidth = win.scratchFlags[cw.savedIndex];
                int rowHeight = win.rowsBuffer[cw.savedRow];
                if (colWidth <= 0) continue;
                if (rowHeight <= 0) continue;
                if (extraH > 0) {
                    // Example: 90 spare pixels and a total weight of 3 add 30 to the row of a
                    // child of weight 1, and 60 to that of a child of weight 2.
                    win.rowsBuffer[cw.savedRow] += extraH * cw.clickCount / win.clickCount;
                    // A nested grid never drops below its own minimum size.
                    if (win.rowsBuffer[cw.savedRow] < cw.updateCount
                        && cw.rowCount != ZERO) {
                        win.rowsBuffer[cw.savedRow] = cw.updateCount;
                    }
                }
                if (extraW > 0) {
                    win.scratchFlags[cw.savedIndex] += extraW * cw.clickCount / win.clickCount;
                    if (win.scratchFlags[cw.savedIndex] < cw.resizeCount
                        && cw.rowCount != ZERO) {
                        win.scratchFlags[cw.savedIndex] = cw.resizeCount;
                    }
                }
            }
        }
        computeOffsets(win);
        applyLayout(win);
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            if (win.scratchFlags[cw.savedIndex] <= 0) continue;
            if (win.rowsBuffer[cw.savedRow] <= 0) continue;
            if (cw.rowCount == ZERO) continue;
            relayout(cw, win.scratchFlags[cw.savedIndex],
                win.rowsBuffer[cw.savedRow], force);
        }
        if (win.parentWindow.rowCount != ZERO) {
            win.showScrollbars = false;
            win.bottomScrollBar.setVisible(false);
            win.rightScrollBar.setVisible(false);
            win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
        totalW = win.scratchSizes[win.scratchCount] + win.scratchFlags[win.scratchCount];
        totalH = win.colsBuffer[win.pendingRepaints] + win.rowsBuffer[win.pendingRepaints];
        win.zoomLayout.bounds.width = totalW;
        win.zoomLayout.bounds.height = totalH;
        boolean isTopLevel = win.parentWindow != null
            && win.parentWindow.parentWindow != null
            && win.parentWindow.parentWindow.sheetIndex == 0;
        // A grid two levels under a top-level window also resizes the enclosing window's slot 4
        // and the window itself, leaving 15 pixels for the frame.
        if (isTopLevel) {
            ContentPanel.layoutBusy = true;
            ClientWindow cw = (ClientWindow) win.parentWindow.parentWindow
                .childWindows.elementAt(0);
            cw = (ClientWindow) cw.childWindows.elementAt(0);
            setSlotBounds(cw.parentWindow, cw.sheetIndex, -ONE, -ONE, totalW, totalH);
            cw.showScrollbars = false;
            cw.bottomScrollBar.setVisible(false);
            cw.rightScrollBar.setVisible(false);
            cw.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            cw.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            setSlotBounds(win.parentWindow.parentWindow, 4, -ONE, -ONE,
                totalW + 15, totalH + 15);
            ClientWindow topWin = win.parentWindow.parentWindow;
            setWindowSize(win.parentWindow.parentWindow, 4, 4);
            topWin.sizeLocked = false;
            ContentPanel.layoutBusy = false;
        } else if (win.parentWindow.rowCount == ZERO) {
            win.showScrollbars = true;
            win.bottomScrollBar.setVisible(true);
            win.rightScrollBar.setVisible(true);
            win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            win.parentWindow.showScrollbars = false;
            win.parentWindow.bottomScrollBar.setVisible(false);
            win.parentWindow.rightScrollBar.setVisible(false);
            win.parentWindow.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            win.parentWindow.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            devwin.hideSplash();
        }
    }

    /**
     * Applies a layout parameter list: p[3] is the number of child weights, p[4] the title for
     * control 30000, and the weights follow from p[5]. Allocates the grid arrays, sizes rows and
     * columns from the children and lays the grid out.
     */
    static void applyParams(ClientWindow win, String[] p) {
        int[] xb = new int[ONE];
        int[] yb = new int[ONE];
        int[] wb = new int[ONE];
        int[] hb = new int[ONE];
        // Entries 1 and 2 are only parsed, so a non-numeric value still throws here.
        Integer.parseInt(p[ONE]);
        Integer.parseInt(p[TWO]);
        int n_dialog_stuff = Integer.parseInt(p[3]);
        win.slotFlags = null;
        if (n_dialog_stuff != ZERO) {
            win.slotFlags = new int[n_dialog_stuff];
        }
        String title = p[4];
        int idx = win.findControlIndex(30000);
        FieldLayout ctllay = null;
        if (idx != -1) {
            ctllay = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        }
        int xOffset = 20;
        if (title.equals("") || title.equals("...")) {
            title = "";
            xOffset = 0;
            setText2(win, 30000, title);
            if (ctllay != null && ctllay.component != null) {
                ctllay.component.setVisible(false);
            }
        } else {
            setText2(win, 30000, title);
            if (ctllay != null && ctllay.component != null) {
                ctllay.component.setVisible(true);
            }
        }
        // Arrays are allocated only for non-zero dimensions; the zeroing loops that follow use the
        // same bounds.
        if (win.slotHint != ZERO) {
            win.rowsBuffer = new int[win.slotHint];
            win.colsBuffer = new int[win.slotHint];
            win.tableIds = new int[win.slotHint];
            win.scratchIndex = new int[win.slotHint];
        }
        if (win.slotLimit != ZERO) {
            win.scratchFlags = new int[win.slotLimit];
            win.scratchSizes = new int[win.slotLimit];
            win.scratchOffsets = new int[win.slotLimit];
            win.scratchIds = new int[win.slotLimit];
        }
        for (int i = 0; i < win.slotHint; i++) {
            win.colsBuffer[i] = ZERO;
            win.rowsBuffer[i] = ZERO;
        }
        for (int i = 0; i < win.slotLimit; i++) {
            win.scratchSizes[i] = ZERO;
            win.scratchFlags[i] = ZERO;
        }
        ClientWindow xw = win;
        while (xw.rowCount != ZERO && xw.parentWindow != null) {
            if (xw.parentWindow != null && xw.parentWindow.parentWindow != null
                && xw.parentWindow.parentWindow.sheetIndex == 0) {
                win.sendRequested = true;
                System.out.println("Modal parent for mp with n_kids=" + win.rowCount);
                break;
            }
            xw = xw.parentWindow;
        }
        win.clickCount = ZERO;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            // The weight array must hold one entry per child, otherwise this index runs past it.
            win.slotFlags[i] = Integer.parseInt(p[TWO + 3 + i]);
            cw.showScrollbars = false;
            cw.bottomScrollBar.setVisible(false);
            cw.rightScrollBar.setVisible(false);
            cw.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            cw.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            if (cw.rowCount == ZERO) {
                cw.clickCount = win.slotFlags[i];
            }
            win.clickCount += cw.clickCount;
            computeSize(cw, wb, hb);
            cw.resizeCount = wb[0];
            cw.updateCount = hb[0];
            int w = wb[0];
            int h = hb[0];
            if (h > win.rowsBuffer[cw.savedRow]) {
                win.rowsBuffer[cw.savedRow] = h;
            }
            if (w > win.scratchFlags[cw.savedIndex]) {
                win.scratchFlags[cw.savedIndex] = w;
            }
        }
        // The initial sizes and offsets are kept as a copy before later changes.
        for (int i = 0; i < win.slotHint; i++) {
            win.tableIds[i] = win.rowsBuffer[i];
            win.scratchIndex[i] = win.colsBuffer[i];
        }
        for (int i = 0; i < win.slotLimit; i++) {
            win.scratchOffsets[i] = win.scratchFlags[i];
            win.scratchIds[i] = win.scratchSizes[i];
        }
        computeOffsets(win);
        applyLayout(win);
        // A window flagged for a send request takes no spare space in relayout.
        if (win.sendRequested) {
            win.clickCount = ZERO;
        }
        win.showScrollbars = false;
        win.bottomScrollBar.setVisible(false);
        win.rightScrollBar.setVisible(false);
        win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        int totalW = win.scratchSizes[win.scratchCount] + win.scratchFlags[win.scratchCount];
        int totalH = win.colsBuffer[win.pendingRepaints] + win.rowsBuffer[win.pendingRepaints];
        win.resizeCount = totalW;
        win.updateCount = totalH;
        boolean isTopLevel = win.parentWindow != null
            && win.parentWindow.parentWindow != null
            && win.parentWindow.parentWindow.sheetIndex == 0;
        if (isTopLevel) {
            ContentPanel.layoutBusy = true;
            relayout(win, totalW, totalH, true);
            ContentPanel.layoutBusy = false;
        } else {
            if (win.parentWindow.rowCount == ZERO) {
                ContentPanel.layoutBusy = true;
                getSlotBounds(win.parentWindow, win.sheetIndex, xb, yb, wb, hb);
                relayout(win, wb[0], hb[0], true);
                win.zoomLayout.bounds.width = win.scratchSizes[win.scratchCount]
                    + win.scratchFlags[win.scratchCount];
                win.zoomLayout.bounds.height = win.colsBuffer[win.pendingRepaints]
                    + win.rowsBuffer[win.pendingRepaints];
                ContentPanel.layoutBusy = false;
                // The panel keeps its size, so no resize event drops the zoom it had before it
                // became a grid.
                win.contentPanel.resizeListener.componentResized(null);
            }
        }
    }
}
