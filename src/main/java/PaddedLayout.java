/*
 * Lays out an OverlayFrame by sizing the frame itself rather than its children: preferred and
 * minimum sizes are both contentWidth by contentHeight plus the frame's insets, and
 * layoutContainer resizes the frame to that size. Any other container fails the cast.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class PaddedLayout implements LayoutManager {

    public PaddedLayout() {
        // nothing to do ;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // nothing to do ;
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // nothing to do ;
    }

    @Override
    public Dimension preferredLayoutSize(Container target) {
        OverlayFrame parent = (OverlayFrame) target;
        Insets insets = parent.insets();
        // Example: contentWidth 245, contentHeight 0 and insets of 30 top and 8 on each other side
        // give 261 by 38; null insets throw NullPointerException here, while layoutContainer
        // checks for them.
        return new Dimension(parent.contentWidth + insets.left + insets.right, parent.contentHeight + insets.top + insets.bottom);
    }

    @Override
    public Dimension minimumLayoutSize(Container target) {
        OverlayFrame parent = (OverlayFrame) target;
        Insets insets = parent.insets();
        return new Dimension(parent.contentWidth + insets.left + insets.right, parent.contentHeight + insets.top + insets.bottom);
    }

    @Override
    public void layoutContainer(Container target) {
        OverlayFrame parent = (OverlayFrame) target;
        /*
         * Insets are our padding
         */
        if (parent == null) {
            return;
        }
        Insets insets = parent.insets();
        // insets() returns customInsets once the owner's legendControlId is nonzero, and that field
        // starts out null.
        if (insets == null) {
            return;
        }

        parent.resize(parent.contentWidth + insets.left + insets.right, parent.contentHeight + insets.top + insets.bottom);
    }
}
