/*
 * Static helpers that add, remove, move and resize the controls (slots) of a ClientWindow, and
 * that lay out child windows placed in a grid of rows and columns inside a parent window. Callers
 * can give positions and sizes as codes such as FILL, CENTER, THIRD, QUARTER, MARGIN and KEEP,
 * which the resolve methods turn into numbers against the window's area. getSlotBounds and
 * setSlotBounds convert between screen pixels, scaled by devwin.fontScale, and the unscaled units
 * callers work in. Each FieldLayout in dialogLayout.items sits at the same index as its component
 * in the window, and addSlot and removeSlot keep the two in step. A grid is set up by applyParams
 * from the children's preferred sizes; computeMinSizes, computeOffsets and applyLayout then run in
 * that order, and relayout spreads spare space by weight and recurses into nested grids. A
 * negative row height or column width marks a hidden row or column.
 */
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
    /**
     * All the codes are above 32000, so they cannot be confused with ordinary pixel values. In the
     * resolve methods, the negated forms of MARGIN, CENTER, THIRD and QUARTER measure from the far
     * edge of the container.
     */
    static final int CENTER  = 100002;
    static final int THIRD   = 100003;
    static final int QUARTER = 100004;
    static final int MARGIN  = 100005;
    /**
     * KEEP leaves a coordinate or size unchanged in setSlotBounds and placeSlot. It is tested
     * before the offset rule there, because 100006 would otherwise count as an offset above 32000.
     */
    static final int KEEP    = 100006;

    static final int SIZE_UNIT   = 100;
    static final int OFFSET_UNIT = 1000;
    /**
     * layoutGrid numbers its separator buttons from here: the first separator gets 10000, the next
     * 10001, and so on.
     */
    static final int AUTO_ID_BASE = 10000;
    static final int ZERO        = 0;
    static final int ONE         = 1;
    static final int TWO         = 2;
    /**
     * These are the values of layoutGrid's sepMode. Mode 0 adds no separators and keeps 1-pixel
     * gaps; modes 1 and 2, compared as ONE and TWO, choose between two separator patterns with
     * 5-pixel gaps.
     */
    static final int MODE_NONE   = 0;
    static final int MODE_ONE    = 1;

    /**
     * Reports a slot's position and size in unscaled units through one-element output arrays, and
     * returns false when no control or component exists for the slot. Slot 0 is the window itself
     * and slot -1 is the whole screen. The screen is divided by devwin.fontScale rather than
     * passed to ZoomLayout.unscaleRect, so a 1920x1080 screen at fontScale 1.5 reports 1280x720.
     */
    static boolean getSlotBounds(ClientWindow win, int slot, int[] xOut, int[] yOut, int[] wOut, int[] hOut) {
        if (slot == 0) {
            Rectangle r = win.getBounds();
            // Unscaled first, so slot 0 reports the same unscaled units as the other slots.
            ZoomLayout.unscaleRect(r);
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
            wOut[0] = (int) (wOut[0] / devwin.fontScale);
            hOut[0] = (int) (hOut[0] / devwin.fontScale);
            return true;
        }
        int idx = win.findControlIndex(slot);
        // On failure the output arrays are not written, so a caller that ignores the result reads
        // whatever the arrays already held, which is zero for freshly made arrays.
        if (idx == -1) {
            System.out.println("**getSlotPos error id=" + slot);
            return false;
        }
        FieldLayout fl = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        Component c = fl.component;
        if (c == null) return false;
        Rectangle r = c.getBounds();
        // An all-zero rectangle means the component has not been given bounds yet. In that case r
        // is passed to fl.layoutBounds before unscaling.
        if (r.width == ZERO && r.height == ZERO && r.x == ZERO && r.y == ZERO) {
            fl.layoutBounds(r);
        }
        ZoomLayout.unscaleRect(r);
        xOut[0] = r.x;
        yOut[0] = r.y;
        wOut[0] = r.width;
        hOut[0] = r.height;
        return true;
    }

    /**
     * Moves and resizes a slot's component, with input in the same unscaled units getSlotBounds
     * reports. The new values are then written back into the FieldLayout. Returns false if the
     * slot id has no control.
     */
    static boolean setSlotBounds(ClientWindow win, int slot, int x, int y, int w, int h) {
        int idx = win.findControlIndex(slot);
        if (idx == -1) {
            System.out.println("changeSlotPos error id=" + slot);
            return false;
        }
        FieldLayout fl = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        Rectangle r = fl.component.getBounds();
        if (r.width == ZERO && r.height == ZERO && r.x == ZERO && r.y == ZERO) {
            fl.layoutBounds(r);
        }
        ZoomLayout.unscaleRect(r);

        // Values beyond +/-32000 are offsets relative to the current position
        if (x == KEEP) {} else if (x > 32000) r.x += x - 32000;
        else if (x >= ZERO) r.x = x;
        else if (x < -32000) r.x += x + 32000;

        if (y == KEEP) {} else if (y > 32000) r.y += y - 32000;
        else if (y >= ZERO) r.y = y;
        else if (y < -32000) r.y += y + 32000;

        // A negative width or height also leaves that size unchanged.
        if (w == KEEP) {} else if (w >= ZERO) r.width = w;
        if (h == KEEP) {} else if (h >= ZERO) r.height = h;

        // The component gets screen pixels. For example, a width of 200 at fontScale 1.5 becomes
        // 300.
        Rectangle newPos = new Rectangle(
            (int) (r.x * devwin.fontScale),
            (int) (r.y * devwin.fontScale),
            (int) (r.width * devwin.fontScale),
            (int) (r.height * devwin.fontScale));
        fl.component.setBounds(newPos);
        // The FieldLayout fields receive r after win.zoomLayout.unscaleRectDefault, not the values
        // the caller passed in.
        win.zoomLayout.unscaleRectDefault(r);
        fl.left = r.x;
        fl.top = r.y;
        fl.width = r.width;
        fl.height = r.height;
        fl.component.doLayout();
        // If an image control is registered under the same id, it is revalidated after the move.
        ImageControl imageControl = win.findLedById(slot);
        if (imageControl != null) imageControl.component.validate();
        return true;
    }

    /**
     * Shows or hides the child window placed in a slot of a grid window. It then hides or restores
     * that child's row and column and reruns the grid layout on this window and on each grid
     * ancestor. The method does nothing in a window without colOffsets, and nothing after the
     * search if no child sits in the slot.
     */
    static void setSlotVisible(ClientWindow win, int slot, int visible) {
        if (win.colOffsets == null) return;
        ClientWindow childWin = null;
        // The loop stops at the first child whose parentSlotId matches, so only that one is shown
        // or hidden.
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            if (cw == null) continue;
            if (cw.parentSlotId != slot) continue;
            childWin = cw;
            Component c = getComponent(childWin.parentWindow, childWin.parentSlotId);
            if (visible == 0) c.setVisible(false); else c.setVisible(true);
            break;
        }
        if (childWin == null) return;

        // These sums add the preferred sizes of the visible children that share the row or the
        // column. A sum of zero means every child there is hidden.
        int colWidthSum = 0;
        int rowHeightSum = 0;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            Component c = getComponent(cw.parentWindow, cw.parentSlotId);
            if (c != null) {
                if (cw.gridRow == childWin.gridRow && c.isVisible()) {
                    rowHeightSum += cw.preferredHeight;
                }
                if (cw.gridCol == childWin.gridCol && c.isVisible()) {
                    colWidthSum += cw.preferredWidth;
                }
            }
        }
        // A negative size marks a row or column whose children are all hidden
        if (rowHeightSum <= ZERO) {
            // Math.abs keeps the magnitude, so the row returns when a child is shown again.
            // computeMinSizes later resets only positive entries, which lets the negative mark
            // survive.
            win.rowHeights[childWin.gridRow] = -Math.abs(win.rowHeights[childWin.gridRow]);
        } else {
            win.rowHeights[childWin.gridRow] = Math.abs(win.rowHeights[childWin.gridRow]);
        }
        if (colWidthSum <= ZERO) {
            win.colWidths[childWin.gridCol] = -Math.abs(win.colWidths[childWin.gridCol]);
        } else {
            win.colWidths[childWin.gridCol] = Math.abs(win.colWidths[childWin.gridCol]);
        }
        // The order matters: cell sizes first, then offsets from those sizes, then child slot
        // bounds from both.
        computeMinSizes(win);
        computeOffsets(win);
        applyLayout(win);
        // Stops at the first ancestor whose gridChildCount is zero, which is not itself a grid.
        while (win.parentWindow != null && win.parentWindow.gridChildCount != ZERO) {
            win = win.parentWindow;
            computeMinSizes(win);
            computeOffsets(win);
            applyLayout(win);
        }
        // By this point win may be the topmost grid ancestor reached by the loop above, and these
        // checks apply to that window.
        if (win.colOffsets == null) return;
        if (win.colWidths == null) return;
        int totalW = win.colOffsets[win.lastVisibleCol] + win.colWidths[win.lastVisibleCol];
        int totalH = win.rowOffsets[win.lastVisibleRow] + win.rowHeights[win.lastVisibleRow];
        win.preferredWidth = totalW;
        win.preferredHeight = totalH;
        // The test is true when the grandparent's parentSlotId is 0, that is, when the grid sits
        // two levels below a window that is not placed in a slot. Its own total size is then
        // passed as the available space, so relayout finds no spare space to spread.
        boolean isTopLevel = win.parentWindow != null
            && win.parentWindow.parentWindow != null
            && win.parentWindow.parentWindow.parentSlotId == 0;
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
            // Otherwise the available space is the slot this grid occupies in its parent window.
            getSlotBounds(win.parentWindow, win.parentSlotId, xb, yb, wb, hb);
            relayout(win, wb[0], hb[0], true);
            win.zoomLayout.bounds.width = win.colOffsets[win.lastVisibleCol]
                + win.colWidths[win.lastVisibleCol];
            win.zoomLayout.bounds.height = win.rowOffsets[win.lastVisibleRow]
                + win.rowHeights[win.lastVisibleRow];
            ContentPanel.layoutBusy = false;
        }
    }

    /**
     * Sets the position and size of a window. For a top-level window the reference area is the
     * screen with 10% margins; for an embedded window it is the component of the slot it sits in,
     * with 2-pixel margins. The KEEP, MARGIN, CENTER and FILL codes are resolved against that
     * area.
     */
    static void placeSlot(ClientWindow win, int x, int y, int w, int h) {
        double screenH, screenW;
        int marginY, marginX;
        if (win.parentSlotId == 0) {
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            screenH = dim.getHeight();
            marginY = (int) screenH / 10;
            screenW = dim.getWidth();
            marginX = (int) screenW / 10;
        } else {
            ClientWindow parentWin = win.parentWindow;
            // This assumes the parent has a control for parentSlotId, since the index is used
            // without a -1 check.
            int idx = parentWin.dialogLayout.indexOfId(win.parentSlotId);
            FieldLayout fl = (FieldLayout) parentWin.dialogLayout.items.elementAt(idx);
            screenW = fl.component.getWidth();
            marginX = TWO;
            screenH = fl.component.getHeight();
            marginY = TWO;
            // A window embedded in a slot gets no extra width or height added to its bounds.
            win.zoomLayout.extraWidth = ZERO;
            win.zoomLayout.extraHeight = ZERO;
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
        // The extra width and height are added to the stored bounds; they are zero for an embedded
        // window.
        win.zoomLayout.bounds.height = h + win.zoomLayout.extraHeight;
        win.zoomLayout.bounds.width = w + win.zoomLayout.extraWidth;
        win.zoomLayout.bounds.x = x;
        win.zoomLayout.bounds.y = y;
        if (win.parentSlotId == 0) {
            win.pack();
            win.setLocation(x, y);
            // An AWT ACTION_EVENT is posted whose target and argument are the window itself.
            win.postEvent(new Event(win, Event.ACTION_EVENT, win));
        } else {
            // When the parent is a grid, the slot is moved to its current position plus the
            // margins and sized to the new bounds.
            if (win.parentWindow.gridChildCount != ZERO) {
                int[] xb = new int[ONE];
                int[] yb = new int[ONE];
                int[] wb = new int[ONE];
                int[] hb = new int[ONE];
                getSlotBounds(win.parentWindow, win.parentSlotId, xb, yb, wb, hb);
                setSlotBounds(win.parentWindow, win.parentSlotId, xb[0] + marginX, yb[0] + marginY,
                    win.zoomLayout.bounds.width, win.zoomLayout.bounds.height);
            }
            // The scrollbar policies switch to as-needed only if showScrollbars is already true.
            if (win.showScrollbars) {
                win.showScrollbars = true;
                win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            }
            win.contentPanel.setSize(win.zoomLayout.bounds.width, win.zoomLayout.bounds.height);
            win.contentPanel.doLayout();
            win.pack();
            // The resize listener is called directly with a null event, so it must not depend on
            // the event.
            win.contentPanel.resizeListener.componentResized(null);
        }
    }

    /**
     * Turns a horizontal position code into a pixel x within containerW. When the flag is false,
     * the width code is resolved first through resolveWidth, called with the flag true, so the two
     * methods recurse only one level. Example: CENTER with w = 200 in 600 gives 300 - 100 = 200.
     */
    static int resolveHorizontal(int x, int w, int containerW, boolean alreadyUnscaled) {
        if (x == MARGIN) return 0;
        if (x == (-MARGIN)) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return containerW - w;
        }
        if (x == CENTER || x == (-CENTER)) {
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return containerW / TWO - w / TWO;
        }
        // THIRD centres the slot on the one-third line: with containerW 600 and w 120, x = 200 -
        // 60 = 140.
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
            // Example: x = -20 and w = 100 in 600 give 480, which leaves the right edge 20 pixels
            // from the container's edge.
            if (!alreadyUnscaled) w = resolveWidth(x, w, containerW, true);
            return containerW + x - w;
        }
        return x;
    }

    /**
     * Turns a width code into pixels, taking the whole, half, third or quarter of the space to the
     * right of x, with x resolved first when the flag is false. Examples in 600: x = MARGIN with
     * FILL gives 600, and x = 100 with THIRD gives 166.
     */
    static int resolveWidth(int x, int w, int containerW, boolean alreadyUnscaled) {
        if (w == FILL) {
            if (!alreadyUnscaled) x = resolveHorizontal(x, w, containerW, true);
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
        // A negative width stretches the slot to |w| from the right edge, using x as given: x = 50
        // and w = -10 in 600 give 540.
        if (w < ZERO) {
            return containerW - x + w;
        }
        return w;
    }

    /**
     * Follows the same rules as resolveHorizontal, applied to y and containerH.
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
     * Follows the same rules as resolveWidth, applied to y and containerH.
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
     * Removes a control. If findControlIndex does not know the id, nothing changes. Only the first
     * matching entry in the slots array is removed, and later entries shift down one place.
     */
    static void removeSlot(ClientWindow win, int slot) {
        int idx = win.findControlIndex(slot);
        if (idx == -1) return;
        for (int i = 0; i < win.slotCount; i++) {
            if (win.slots[i].controlId == slot) {
                for (int j = i + 1; j < win.slotCount; j++) {
                    win.slots[j - 1] = win.slots[j];
                }
                win.slotCount--;
                break;
            }
        }
        FieldLayout oldField = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        // The field and the content panel child are removed at the same index, which keeps
        // getComponent's index lookup valid for the remaining controls.
        win.dialogLayout.items.remove(idx);
        win.getComponentAt(idx);
        win.contentPanel.remove(idx);
        oldField.component = null;
        // The group link is cleared before the group window is closed.
        if (oldField.group != null) {
            ClientWindow grp = oldField.group;
            oldField.group = null;
            grp.closeWindow();
        }
        win.contentPanel.doLayout();
        win.pack();
    }

    /**
     * Adds a control whose position and size may be codes, resolved against the window's unscaled
     * area. The FieldLayout is appended to dialogLayout.items and its component to contentPanel in
     * the same order, so both stay at matching indexes. An embedded window grows to hold the new
     * slot.
     */
    static void addSlot(ClientWindow win, int kind, int id, int x, int y, int w, int h, int style, String label) {
        Rectangle area = new Rectangle(win.zoomLayout.bounds);
        int extraW = win.zoomLayout.extraWidth;
        int extraH = win.zoomLayout.extraHeight;
        ZoomLayout.unscaleRect(area);
        // The extra width and height are added back so the codes resolve against the full area the
        // window was given.
        int containerW = area.width + extraW;
        int containerH = area.height + extraH;
        // Example: in a 400-wide area, x = CENTER with w = 200 gives slotX 100 and slotW 200.
        int slotX = resolveHorizontal(x, w, containerW, false);
        int slotY = resolveVertical(y, h, containerH, false);
        int slotW = resolveWidth(x, w, containerW, false);
        int slotH = resolveHeight(y, h, containerH, false);
        Rectangle layoutBounds = new Rectangle(slotX, slotY, slotW, slotH);
        // The resolved rectangle goes through unscaleRectDefault before it is stored, matching how
        // setSlotBounds fills FieldLayout fields.
        win.zoomLayout.unscaleRectDefault(layoutBounds);
        FieldLayout fl = new FieldLayout(kind, id, layoutBounds.x, layoutBounds.y,
            layoutBounds.width, layoutBounds.height, label, style, ONE, false);
        fl.owner = win;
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
                // A button added with an empty label is marked blank; layoutGrid adds every one of
                // its buttons this way.
                btn.blank = label.equals("");
                win.contentPanel.add(btn);
                break;
            }
            case 4: {
                GraphLabel gl = new GraphLabel(win, fl);
                LookAndFeels.applyColorScheme(win.templateKey, gl);
                // A label is locked when it was given FILL in either direction.
                gl.locked = w == FILL || h == FILL;
                win.contentPanel.add(gl);
                break;
            }
            case 5: {
                LineEdit ef = new LineEdit(win, fl);
                win.contentPanel.add(ef);
                break;
            }
            case 6:
            case 9: {
                ListBox ml = new ListBox(win, fl);
                if (kind == 9)
                    ml.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                else ml.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                win.contentPanel.add(ml);
                break;
            }
            case 7:
            case 13: {
                // Kind 13 is stored as kind 7 with required set, so computeSize also leaves it out
                // of the height.
                if (kind == 13) {
                    fl.kind = 7;
                    fl.required = true;
                }
                ComboBox cb = new ComboBox(win, fl);
                win.contentPanel.add(cb);
                break;
            }
            case 8: {
                ScrollBarControl sb = new ScrollBarControl(win, fl);
                win.contentPanel.add(sb);
                break;
            }
            case 10: {
                PasswordField ef = new PasswordField(win, fl);
                win.contentPanel.add(ef);
                break;
            }
            // Kind 12 is a plain panel with an etched titled border showing the field text, and
            // fl.component is set here.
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
        // Only an embedded window grows, and it grows in screen pixels. Example: at fontScale 1.5,
        // a slot at x 100 with width 200 ends at 450, so a bounds width of 400 becomes 450.
        if (win.parentSlotId != 0) {
            boolean grew = false;
            int screenX = (int) (slotX * devwin.fontScale);
            int screenY = (int) (slotY * devwin.fontScale);
            int screenW = (int) (slotW * devwin.fontScale);
            int screenH = (int) (slotH * devwin.fontScale);
            if (screenX + screenW > win.zoomLayout.bounds.width) {
                win.zoomLayout.bounds.width = screenX + screenW;
                win.dialogLayout.width = screenX + screenW;
                grew = true;
            }
            if (screenY + screenH > win.zoomLayout.bounds.height) {
                win.zoomLayout.bounds.height = screenY + screenH;
                win.dialogLayout.height = screenY + screenH;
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
        // Layout, pack and the resize callback run whether or not the window grew.
        win.contentPanel.doLayout();
        win.pack();
        win.contentPanel.resizeListener.componentResized(null);
    }

    /**
     * Fills the window with rows x cols blank buttons, optionally with separator buttons between
     * them. Cell ids run row by row, so cell (r, c) gets baseSlot + r * cols + c. The cells share
     * the area left after the gaps.
     */
    static void layoutGrid(ClientWindow win, int baseSlot, int rows, int cols, int sepMode, int style, int sepStyle) {
        int sepW = 1;
        int sepH = 1;
        int sepCount = 0;
        int cellCount = 0;
        if (sepMode != MODE_NONE) {
            sepW = 5;
            sepH = 5;
        }
        // An embedded window whose bounds are still all zero or negative takes its bounds from
        // dialogLayout, scaled to the panel.
        if (win.zoomLayout.bounds.width <= 0 && win.zoomLayout.bounds.height <= 0
            && win.zoomLayout.bounds.x <= 0 && win.zoomLayout.bounds.y <= 0
            && win.parentSlotId != 0) {
            win.zoomLayout.bounds = new Rectangle(
                win.dialogLayout.x, win.dialogLayout.y,
                win.dialogLayout.width, win.dialogLayout.height);
            win.zoomLayout.scaleRectToPanel(win.zoomLayout.bounds);
        }
        Rectangle area = new Rectangle(win.zoomLayout.bounds);
        int extraW = win.zoomLayout.extraWidth;
        int extraH = win.zoomLayout.extraHeight;
        win.zoomLayout.unscaleRectFrom(area);
        // The area is scaled by 6 and 13, the same factors computeSize uses.
        ZoomLayout.scaleRectBy(area, 6, 13);
        int containerW = area.width + extraW;
        int containerH = area.height + extraH;
        // Example: width 600, 3 columns, sepMode 1 gives 600 - 10 = 590 and cellW 196. The 2
        // pixels left over by integer division stay unused at the right.
        containerW -= (cols - ONE) * sepW;
        containerH -= (rows - ONE) * sepH;
        int cellW = containerW / cols;
        int cellH = containerH / rows;
        int curY = 0;
        // Separator slots get ids from AUTO_ID_BASE (10000) upwards
        for (int r = 0; r < rows; r++) {
            int curX = 0;
            for (int c = 0; c < cols; c++) {
                addSlot(win, 3, baseSlot + cellCount,
                    curX, curY, cellW, cellH, style, "");
                cellCount++;
                // Mode 1: a vertical separator goes to the right of each cell except in the last
                // column, and after each row except the last, a horizontal bar spans the row.
                if (sepMode == ONE && c < cols - ONE) {
                    addSlot(win, 3, AUTO_ID_BASE + sepCount,
                        curX + cellW, curY, sepW, cellH, sepStyle, "");
                    sepCount++;
                }
                // Mode 2: a horizontal separator goes under each cell except in the last row, and
                // vertical bars are added on the last row.
                if (sepMode == TWO && r < rows - ONE) {
                    addSlot(win, 3, AUTO_ID_BASE + sepCount,
                        curX, curY + cellH, cellW, sepH, sepStyle, "");
                    sepCount++;
                }
                curX += cellW + sepW;
                if (sepMode == TWO && r == rows - ONE && c < cols - ONE) {
                    addSlot(win, 3, AUTO_ID_BASE + sepCount,
                        curX - sepW, 0, sepW, curY + cellH, sepStyle, "");
                    sepCount++;
                }
            }
            if (sepMode == ONE && r < rows - ONE) {
                addSlot(win, 3, AUTO_ID_BASE + sepCount,
                    0, curY + cellH, curX - sepW, sepH, sepStyle, "");
                sepCount++;
            }
            curY += cellH + sepH;
        }
    }

    /**
     * Clears the grid state of a window. With the arrays null, setSlotVisible and relayout return
     * at once, and computeMinSizes, computeOffsets and applyLayout do nothing. The window must
     * have a parentWindow, whose resize listener is called last.
     */
    static void resetState(ClientWindow win, int rows, int cols, int childCount) {
        win.gridRows = rows;
        win.gridCols = cols;
        win.gridChildCount = childCount;
        win.nextGridRow = ZERO;
        win.nextGridCol = ZERO;
        win.lastVisibleCol = ZERO;
        win.lastVisibleRow = ZERO;
        win.weight = ZERO;
        win.initialRowOffsets = null;
        win.initialColOffsets = null;
        win.rowOffsets = null;
        win.colOffsets = null;
        win.initialRowHeights = null;
        win.initialColWidths = null;
        win.rowHeights = null;
        win.colWidths = null;
        win.childWeights = null;
        // The current slot goes back to its initial size.
        win.currentSlot.height = win.currentSlot.initialHeight;
        win.currentSlot.width = win.currentSlot.initialWidth;
        win.parentWindow.contentPanel.resizeListener.componentResized(null);
    }

    /**
     * Sizes a window so that its height reaches the bottom edge of the heightSource control and
     * its width reaches the right edge of the widthSource control. Both edges are taken from
     * component bounds in screen pixels. If either id is missing, the method prints an error and
     * changes nothing.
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
        // The window is size-locked here; relayout clears sizeLocked after calling this.
        win.setSizeLocked(true);
        Rectangle rctH = compH.getBounds();
        Rectangle rctW = compW.getBounds();
        win.zoomLayout.bounds.height = rctH.y + rctH.height;
        // Example: a control at y 300 with height 40 gives 340, or 325 when devwin.isWindows is
        // set.
        if (devwin.isWindows) win.zoomLayout.bounds.height -= 15;
        win.zoomLayout.bounds.width = rctW.x + rctW.width;
        win.pack();
        win.doLayout();
    }

    /**
     * Sets a control's text according to its component class. MultiLineEdit writes through its
     * textArea. ComboBox and any other class are not handled: they print an error and return
     * false.
     */
    static boolean setControlText(ClientWindow win, int id, String txt) {
        Component c = getComponent(win, id);
        if (c == null) {
            System.out.println("setText:: error id=" + id + " text=[" + txt + "]");
            return false;
        } else if (c instanceof GraphLabel) {
            ((GraphLabel) c).setText(txt);
        } else if (c instanceof LineEdit) {
            ((LineEdit) c).setText(txt);
        } else if (c instanceof PasswordField) {
            ((PasswordField) c).setText(txt);
        } else if (c instanceof MultiLineEdit) {
            ((MultiLineEdit) c).textArea.setText(txt);
        } else if (c instanceof KeyButton) {
            ((KeyButton) c).setLabel(txt);
        } else if (c instanceof CheckBoxIcon) {
            ((CheckBoxIcon) c).setLabel(txt);
        } else if (c instanceof RadioButton) {
            ((RadioButton) c).setLabel(txt);
        } else {
            System.out.println("setText: bad component class)" + id);
            return false;
        }
        return true;
    }

    /**
     * Returns the text of a control. Line breaks in a MultiLineEdit come back as backquotes, and an
     * empty result is replaced by the app window's emptyText.
     */
    static String getControlText(ClientWindow win, int id) {
        String text = "";
        Component c = getComponent(win, id);
        // A missing control returns "" directly, without the emptyText replacement.
        if (c == null) {
            System.out.println("getText:: error id=" + id);
            return "";
        } else if (c instanceof GraphLabel) {
            text = ((GraphLabel) c).getText();
        } else if (c instanceof LineEdit) {
            text = ((LineEdit) c).getText();
        } else if (c instanceof PasswordField) {
            text = ((PasswordField) c).getText();
        } else if (c instanceof MultiLineEdit) {
            text = ((MultiLineEdit) c).textArea.getText().replace('\n', '`');
        } else if (c instanceof KeyButton) {
            text = ((KeyButton) c).getLabel();
        } else if (c instanceof CheckBoxIcon) {
            text = ((CheckBoxIcon) c).getLabel();
        } else if (c instanceof RadioButton) {
            text = ((RadioButton) c).getLabel();
        } else if (c instanceof ComboBox) {
            text = (String) ((ComboBox) c).getSelectedItem();
        } else {
            // This marker is not empty, so emptyText never replaces it.
            text = "Er:getText";
        }
        if (text == null || text.equals("")) {
            text = win.appWindow.emptyText;
        }
        return text;
    }

    /**
     * Works because each control's index in dialogLayout.items is also its component index in the
     * window.
     */
    static Component getComponent(ClientWindow win, int id) {
        int index = win.findControlIndex(id);
        if (index == -1) return null;
        return win.getComponentAt(index);
    }

    /**
     * Computes a child window's preferred size from the right and bottom edges of its fields, plus
     * 4 pixels, scaled by 6 and 13. Example: fields ending at 120 and 80 across give w = 120, so
     * the width is 124 before scaling.
     */
    static void computeSize(ClientWindow win, int[] wOut, int[] hOut) {
        int w = 0;
        int h = 0;
        for (int i = 0; i < win.dialogLayout.items.size(); i++) {
            FieldLayout fl = (FieldLayout) win.dialogLayout.items.elementAt(i);
            int fw = fl.left + fl.width;
            if (fw > w) w = fw;
            int fh = fl.top + fl.height;
            // Kind 7 fields, including kind 13 after addSlot, count toward the width but not the
            // height.
            if (fh > h && fl.kind != 7) h = fh;
        }
        Rectangle r = new Rectangle(0, 0, w + 4, h + 4);
        ZoomLayout zl = win.parentWindow.zoomLayout;
        ZoomLayout.scaleRectBy(r, 6, 13);
        // An empty window takes the size of its slot in the parent
        if (w == 0) {
            int[] xb = new int[ONE];
            int[] yb = new int[ONE];
            int[] wb = new int[ONE];
            int[] hb = new int[ONE];
            // w stays 0 when the window has no fields, or when no field's right edge is above
            // zero.
            getSlotBounds(win.parentWindow, win.parentSlotId, xb, yb, wb, hb);
            r.width = wb[0];
            r.height = hb[0];
        }
        wOut[0] = r.width;
        hOut[0] = r.height;
    }

    /**
     * Recomputes each visible row's height and column's width as the largest preferred size among
     * the children in it, and recomputes the window's weight. childWeights must hold an entry for
     * every child, at the same index as in childWindows.
     */
    static void computeMinSizes(ClientWindow win) {
        if (win.rowHeights == null) return;
        for (int i = 0; i < win.gridRows; i++) {
            // Only positive entries are cleared. Negative entries keep their hidden mark, and zero
            // stays zero until a child fills it.
            if (win.rowHeights[i] > 0) {
                win.rowOffsets[i] = ZERO;
                win.rowHeights[i] = ZERO;
            }
        }
        for (int i = 0; i < win.gridCols; i++) {
            if (win.colWidths[i] > 0) {
                win.colOffsets[i] = ZERO;
                win.colWidths[i] = ZERO;
            }
        }
        win.weight = ZERO;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            if (win.rowHeights[cw.gridRow] < 0) continue;
            if (win.colWidths[cw.gridCol] < 0) continue;
            // A leaf child takes its weight from childWeights; a nested grid keeps the weight it
            // computed itself.
            if (cw.gridChildCount == ZERO) {
                cw.weight = win.childWeights[i];
            }
            win.weight += cw.weight;
            int w = cw.preferredWidth;
            int h = cw.preferredHeight;
            if (h > win.rowHeights[cw.gridRow]) {
                win.rowHeights[cw.gridRow] = h;
            }
            if (w > win.colWidths[cw.gridCol]) {
                win.colWidths[cw.gridCol] = w;
            }
        }
    }

    /**
     * Turns row heights and column widths into start offsets with a 4-pixel gap, and records the
     * last visible row and column in lastVisibleRow and lastVisibleCol. Rows start 20 pixels lower
     * when control 30000 shows a title.
     */
    static void computeOffsets(ClientWindow win) {
        if (win.rowHeights == null) return;
        int titleHeight = 20;
        String labelText = getControlText(win, 30000);
        // If control 30000 does not exist, getControlText returns "", so no title space is
        // reserved.
        if (labelText.equals("") || labelText.equals("...")) titleHeight = 0;
        win.lastVisibleRow = ZERO;
        for (int i = 0; i < win.gridRows; i++) {
            if (win.rowHeights[i] > 0) {
                win.lastVisibleRow = i;
                win.rowOffsets[i] = titleHeight;
                // Example: row heights [50, -30, 40] with a title give offsets 20 for row 0 and 20
                // + 50 + 4 = 74 for row 2. Row 1 keeps its old offset, and lastVisibleRow becomes
                // 2. If no row is positive, lastVisibleRow stays 0.
                for (int j = 0; j < i; j++) {
                    if (win.rowHeights[j] > 0) {
                        win.rowOffsets[i] += win.rowHeights[j] + 4;
                    }
                }
            }
        }
        // Columns follow the same rule, starting at 0 with no title space.
        win.lastVisibleCol = ZERO;
        for (int i = 0; i < win.gridCols; i++) {
            if (win.colWidths[i] > 0) {
                win.lastVisibleCol = i;
                win.colOffsets[i] = ZERO;
                for (int j = 0; j < i; j++) {
                    if (win.colWidths[j] > 0) {
                        win.colOffsets[i] += win.colWidths[j] + 4;
                    }
                }
            }
        }
    }

    /**
     * Places every child whose row and column are both visible into its cell through
     * setSlotBounds. If this window is itself embedded in a grid parent, it also sizes its own
     * slot to the grid's total and records that total as its preferred size.
     */
    static void applyLayout(ClientWindow win) {
        if (win.rowHeights == null) return;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            // Children in a hidden row or column keep their last bounds; setSlotVisible handles
            // their visibility.
            if (win.rowHeights[cw.gridRow] > 0 && win.colWidths[cw.gridCol] > 0) {
                setSlotBounds(win, cw.parentSlotId, win.colOffsets[cw.gridCol],
                    win.rowOffsets[cw.gridRow],
                    win.colWidths[cw.gridCol],
                    win.rowHeights[cw.gridRow]);
            }
        }
        int totalW = win.colOffsets[win.lastVisibleCol] + win.colWidths[win.lastVisibleCol];
        int totalH = win.rowOffsets[win.lastVisibleRow] + win.rowHeights[win.lastVisibleRow];
        if (win.parentSlotId != 0 && win.parentWindow.gridChildCount != ZERO) {
            setSlotBounds(win.parentWindow, win.parentSlotId,
                -ONE, -ONE, totalW, totalH);
            win.zoomLayout.bounds.width = totalW;
            win.zoomLayout.bounds.height = totalH;
            win.preferredWidth = totalW;
            win.preferredHeight = totalH;
        }
    }

    /**
     * Lays out a grid to fill availW x availH and recurses into nested grids with their cell
     * sizes. It then either sizes the enclosing windows (top-level case) or turns scrollbars on
     * for the outermost grid in a plain window. It returns at once if the window has no
     * colOffsets. The force flag is passed down unchanged.
     */
    static void relayout(ClientWindow win, int availW, int availH, boolean force) {
        if (win.colOffsets == null) return;
        computeMinSizes(win);
        computeOffsets(win);
        int totalW = win.colOffsets[win.lastVisibleCol] + win.colWidths[win.lastVisibleCol];
        int totalH = win.rowOffsets[win.lastVisibleRow] + win.rowHeights[win.lastVisibleRow];
        // Four pixels are kept back. Example: available 600 and total 500 give 96 spare pixels.
        int extraH = availH - totalH - 4;
        int extraW = availW - totalW - 4;
        // Spread the spare space over the children by their weights
        if (win.weight > ZERO) {
            for (int i = 0; i < win.childWindows.size(); i++) {
                ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
                if (cw.weight <= 0) continue;
                if (win.weight <= 0) continue;
                int colWidth = win.colWidths[cw.gridCol];
                int rowHeight = win.rowHeights[cw.gridRow];
                if (colWidth <= 0) continue;
                if (rowHeight <= 0) continue;
                if (extraH > 0) {
                    // Example: 90 spare pixels and a total weight of 3 add 30 to the row of a
                    // child of weight 1, and 60 to that of a child of weight 2.
                    win.rowHeights[cw.gridRow] += extraH * cw.weight / win.weight;
                    // A nested grid never gets a row or column smaller than its preferred size.
                    if (win.rowHeights[cw.gridRow] < cw.preferredHeight
                        && cw.gridChildCount != ZERO) {
                        win.rowHeights[cw.gridRow] = cw.preferredHeight;
                    }
                }
                if (extraW > 0) {
                    win.colWidths[cw.gridCol] += extraW * cw.weight / win.weight;
                    if (win.colWidths[cw.gridCol] < cw.preferredWidth
                        && cw.gridChildCount != ZERO) {
                        win.colWidths[cw.gridCol] = cw.preferredWidth;
                    }
                }
            }
        }
        // Offsets are recomputed after the growth and the slots applied before recursing, so each
        // nested grid is laid out in its final cell.
        computeOffsets(win);
        applyLayout(win);
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            if (win.colWidths[cw.gridCol] <= 0) continue;
            if (win.rowHeights[cw.gridRow] <= 0) continue;
            if (cw.gridChildCount == ZERO) continue;
            relayout(cw, win.colWidths[cw.gridCol],
                win.rowHeights[cw.gridRow], force);
        }
        // A grid inside another grid shows no scrollbars.
        if (win.parentWindow.gridChildCount != ZERO) {
            win.showScrollbars = false;
            win.bottomScrollBar.setVisible(false);
            win.rightScrollBar.setVisible(false);
            win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        }
        totalW = win.colOffsets[win.lastVisibleCol] + win.colWidths[win.lastVisibleCol];
        totalH = win.rowOffsets[win.lastVisibleRow] + win.rowHeights[win.lastVisibleRow];
        win.zoomLayout.bounds.width = totalW;
        win.zoomLayout.bounds.height = totalH;
        boolean isTopLevel = win.parentWindow != null
            && win.parentWindow.parentWindow != null
            && win.parentWindow.parentWindow.parentSlotId == 0;
        if (isTopLevel) {
            ContentPanel.layoutBusy = true;
            // In the top-level case, the first child of the grandparent's first child has its slot
            // sized to the totals. Slot 4 of the grandparent gets 15 more pixels each way, and
            // setWindowSize then sizes the grandparent from slot 4's edges before its size lock is
            // cleared.
            ClientWindow cw = (ClientWindow) win.parentWindow.parentWindow
                .childWindows.elementAt(0);
            cw = (ClientWindow) cw.childWindows.elementAt(0);
            setSlotBounds(cw.parentWindow, cw.parentSlotId, -ONE, -ONE, totalW, totalH);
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
        } else if (win.parentWindow.gridChildCount == ZERO) {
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
     * Sets up a grid window from a parameter array: p[3] is the weight count, p[4] the title, and
     * p[5 + i] the weight of child i. It allocates the row and column arrays, sizes them from the
     * children's preferred sizes, applies the layout and then calls relayout. gridRows, gridCols
     * and childWindows must already be set; each parse throws NumberFormatException on a
     * non-numeric entry.
     */
    static void applyParams(ClientWindow win, String[] p) {
        int[] xb = new int[ONE];
        int[] yb = new int[ONE];
        int[] wb = new int[ONE];
        int[] hb = new int[ONE];
        Integer.parseInt(p[ONE]);
        Integer.parseInt(p[TWO]);
        int weightCount = Integer.parseInt(p[3]);
        win.childWeights = null;
        if (weightCount != ZERO) {
            win.childWeights = new int[weightCount];
        }
        String title = p[4];
        int idx = win.findControlIndex(30000);
        FieldLayout titleLayout = null;
        if (idx != -1) {
            titleLayout = (FieldLayout) win.dialogLayout.items.elementAt(idx);
        }
        // Both "" and "..." mean no title: control 30000 is cleared and hidden, and computeOffsets
        // then reserves no title space.
        if (title.equals("") || title.equals("...")) {
            title = "";
            setControlText(win, 30000, title);
            if (titleLayout != null && titleLayout.component != null) {
                titleLayout.component.setVisible(false);
            }
        } else {
            setControlText(win, 30000, title);
            if (titleLayout != null && titleLayout.component != null) {
                titleLayout.component.setVisible(true);
            }
        }
        // The arrays are replaced only for a nonzero row or column count.
        if (win.gridRows != ZERO) {
            win.rowHeights = new int[win.gridRows];
            win.rowOffsets = new int[win.gridRows];
            win.initialRowHeights = new int[win.gridRows];
            win.initialRowOffsets = new int[win.gridRows];
        }
        if (win.gridCols != ZERO) {
            win.colWidths = new int[win.gridCols];
            win.colOffsets = new int[win.gridCols];
            win.initialColWidths = new int[win.gridCols];
            win.initialColOffsets = new int[win.gridCols];
        }
        for (int i = 0; i < win.gridRows; i++) {
            win.rowOffsets[i] = ZERO;
            win.rowHeights[i] = ZERO;
        }
        for (int i = 0; i < win.gridCols; i++) {
            win.colOffsets[i] = ZERO;
            win.colWidths[i] = ZERO;
        }
        ClientWindow ancestor = win;
        // Walks up through grid ancestors. If one of them has a grandparent with parentSlotId 0,
        // this window is flagged modalParent.
        while (ancestor.gridChildCount != ZERO && ancestor.parentWindow != null) {
            if (ancestor.parentWindow != null && ancestor.parentWindow.parentWindow != null
                && ancestor.parentWindow.parentWindow.parentSlotId == 0) {
                win.modalParent = true;
                System.out.println("Modal parent for mp with n_kids=" + win.gridChildCount);
                break;
            }
            ancestor = ancestor.parentWindow;
        }
        win.weight = ZERO;
        for (int i = 0; i < win.childWindows.size(); i++) {
            ClientWindow cw = (ClientWindow) win.childWindows.elementAt(i);
            // Example: with two children and p[5] = "1" and p[6] = "3", the leaf weights are 1 and
            // 3, for a total of 4. p must hold one weight per child, and childWeights must have
            // room for each.
            win.childWeights[i] = Integer.parseInt(p[TWO + 3 + i]);
            cw.showScrollbars = false;
            cw.bottomScrollBar.setVisible(false);
            cw.rightScrollBar.setVisible(false);
            cw.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            cw.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            if (cw.gridChildCount == ZERO) {
                cw.weight = win.childWeights[i];
            }
            win.weight += cw.weight;
            // The preferred size from computeSize is stored on the child and widens its row and
            // column.
            computeSize(cw, wb, hb);
            cw.preferredWidth = wb[0];
            cw.preferredHeight = hb[0];
            int w = wb[0];
            int h = hb[0];
            if (h > win.rowHeights[cw.gridRow]) {
                win.rowHeights[cw.gridRow] = h;
            }
            if (w > win.colWidths[cw.gridCol]) {
                win.colWidths[cw.gridCol] = w;
            }
        }
        // The initial copies are taken before computeOffsets runs, so the initial offsets are all
        // zero.
        for (int i = 0; i < win.gridRows; i++) {
            win.initialRowHeights[i] = win.rowHeights[i];
            win.initialRowOffsets[i] = win.rowOffsets[i];
        }
        for (int i = 0; i < win.gridCols; i++) {
            win.initialColWidths[i] = win.colWidths[i];
            win.initialColOffsets[i] = win.colOffsets[i];
        }
        computeOffsets(win);
        applyLayout(win);
        // A window flagged as a modal parent takes no spare space in relayout.
        if (win.modalParent) {
            win.weight = ZERO;
        }
        win.showScrollbars = false;
        win.bottomScrollBar.setVisible(false);
        win.rightScrollBar.setVisible(false);
        win.scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        win.scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The window's preferred size is set to the grid's total size.
        int totalW = win.colOffsets[win.lastVisibleCol] + win.colWidths[win.lastVisibleCol];
        int totalH = win.rowOffsets[win.lastVisibleRow] + win.rowHeights[win.lastVisibleRow];
        win.preferredWidth = totalW;
        win.preferredHeight = totalH;
        boolean isTopLevel = win.parentWindow != null
            && win.parentWindow.parentWindow != null
            && win.parentWindow.parentWindow.parentSlotId == 0;
        // In the top-level case the grid's own total is the available space; otherwise the space
        // is the slot in a parent that is not a grid.
        if (isTopLevel) {
            ContentPanel.layoutBusy = true;
            relayout(win, totalW, totalH, true);
            ContentPanel.layoutBusy = false;
        } else {
            // A grid whose parent is also a grid does no relayout here; the parent grid's
            // applyLayout and relayout size it instead.
            if (win.parentWindow.gridChildCount == ZERO) {
                ContentPanel.layoutBusy = true;
                getSlotBounds(win.parentWindow, win.parentSlotId, xb, yb, wb, hb);
                relayout(win, wb[0], hb[0], true);
                win.zoomLayout.bounds.width = win.colOffsets[win.lastVisibleCol]
                    + win.colWidths[win.lastVisibleCol];
                win.zoomLayout.bounds.height = win.rowOffsets[win.lastVisibleRow]
                    + win.rowHeights[win.lastVisibleRow];
                ContentPanel.layoutBusy = false;
                // The panel keeps its size, so no resize event drops the zoom it had before it
                // became a grid.
                win.contentPanel.resizeListener.componentResized(null);
            }
        }
    }
}
