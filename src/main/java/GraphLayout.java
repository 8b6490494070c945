import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Layout manager only for ResizableGraphFrame; it sizes the frame itself rather than placing
 * children.
 */
class GraphLayout
        implements LayoutManager {

    public GraphLayout() {
    }

    public void addLayoutComponent(String s, Component component) {
    }

    public void removeLayoutComponent(Component component) {
    }

    public Dimension preferredLayoutSize(Container container) {
        ResizableGraphFrame resizablegraphframe = (ResizableGraphFrame) container;
        Insets insets = resizablegraphframe.insets();
        return new Dimension(
                resizablegraphframe.contentWidth + insets.left + insets.right,
                resizablegraphframe.contentHeight + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container container) {
        ResizableGraphFrame resizablegraphframe = (ResizableGraphFrame) container;
        Insets insets = resizablegraphframe.insets();
        return new Dimension(
                resizablegraphframe.baseWidth + insets.left + insets.right,
                resizablegraphframe.baseHeight + insets.top + insets.bottom);
    }

    /**
     * Before the frame is ready the fixed size is applied; afterwards the user's new size is
     * snapped to the aspect ratio and clamped between the base and max sizes.
     */
    public void layoutContainer(Container container) {
        ResizableGraphFrame resizablegraphframe = (ResizableGraphFrame) container;
        if (resizablegraphframe == null) {
            return;
        }
        Insets insets = resizablegraphframe.insets();
        if (insets == null) {
            return;
        }
        int widthForResize = 0;
        int heightForResize = 0;
        if (!resizablegraphframe.ready) {
            widthForResize = resizablegraphframe.fixedWidth;
            heightForResize = resizablegraphframe.fixedHeight;
        } else {
            Dimension dimension = resizablegraphframe.size();
            int i = (dimension.width - insets.left) - insets.right;
            int j = (dimension.height - insets.top) - insets.bottom;
            // Returning when nothing changed stops the resize below from setting off another
            // layout pass.
            if (i == resizablegraphframe.contentWidth
                    && j == resizablegraphframe.contentHeight) {
                return;
            }
            resizablegraphframe.contentWidth = i;
            // The larger of the new width and height drives the width, so dragging either edge
            // enlarges the window.
            if (j > resizablegraphframe.contentWidth) {
                resizablegraphframe.contentWidth = j;
            }
            resizablegraphframe.contentHeight =
                    (int) ((double) resizablegraphframe.contentWidth * resizablegraphframe.aspectRatio);
            // When clamped, both sizes are taken from the base or max pair, so the ratio holds
            // only as far as those pairs keep it.
            if (resizablegraphframe.contentWidth < resizablegraphframe.baseWidth
                    || resizablegraphframe.contentHeight < resizablegraphframe.baseHeight) {
                resizablegraphframe.contentWidth = resizablegraphframe.baseWidth;
                resizablegraphframe.contentHeight = resizablegraphframe.baseHeight;
            }
            if (resizablegraphframe.contentWidth > resizablegraphframe.maxWidth
                    || resizablegraphframe.contentHeight > resizablegraphframe.maxHeight) {
                resizablegraphframe.contentWidth = resizablegraphframe.maxWidth;
                resizablegraphframe.contentHeight = resizablegraphframe.maxHeight;
            }
            widthForResize = resizablegraphframe.contentWidth;
            heightForResize = resizablegraphframe.contentHeight;
        }
        resizablegraphframe.resize((widthForResize + insets.left) + insets.right, heightForResize + insets.top
                + insets.bottom);
        resizablegraphframe.onLayoutChanged();
    }


}
