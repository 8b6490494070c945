/*
 * Lays out a ResizableGraphFrame by resizing the frame itself rather than placing children.
 * Preferred and minimum sizes are the frame's content and base sizes plus insets. layoutContainer
 * picks a new content size, resizes the frame and then calls its onLayoutChanged hook. Until the
 * frame's ready flag is set, it forces the fixed size stored by resetLayout. After that it follows
 * the user's resizing, keeping the frame's aspect ratio and its base and max bounds.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class GraphLayout
        implements LayoutManager {

    public GraphLayout() {
    }

    public void addLayoutComponent(String s, Component component) {
    }

    public void removeLayoutComponent(Component component) {
    }

    public Dimension preferredLayoutSize(Container container) {
        ResizableGraphFrame frame = (ResizableGraphFrame) container;
        Insets insets = frame.insets();
        return new Dimension(
                frame.contentWidth + insets.left + insets.right,
                frame.contentHeight + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container container) {
        ResizableGraphFrame frame = (ResizableGraphFrame) container;
        Insets insets = frame.insets();
        return new Dimension(
                frame.baseWidth + insets.left + insets.right,
                frame.baseHeight + insets.top + insets.bottom);
    }

    public void layoutContainer(Container container) {
        ResizableGraphFrame frame = (ResizableGraphFrame) container;
        if (frame == null) {
            return;
        }
        // The frame returns null insets when customInsets is unset, and layout is then skipped.
        Insets insets = frame.insets();
        if (insets == null) {
            return;
        }
        int widthForResize = 0;
        int heightForResize = 0;
        if (!frame.ready) {
            widthForResize = frame.fixedWidth;
            heightForResize = frame.fixedHeight;
        } else {
            Dimension dimension = frame.size();
            int newWidth = (dimension.width - insets.left) - insets.right;
            int newHeight = (dimension.height - insets.top) - insets.bottom;
            // An unchanged content size ends the pass, so a pass run after the frame already holds
            // the size set below does nothing more.
            if (newWidth == frame.contentWidth
                    && newHeight == frame.contentHeight) {
                return;
            }
            frame.contentWidth = newWidth;
            // The larger dimension becomes the width and the height follows the aspect ratio:
            // resizing the content to 500x700 gives a width of 700 and a height of (int)(700 *
            // 0.859), which is 601.
            if (newHeight > frame.contentWidth) {
                frame.contentWidth = newHeight;
            }
            frame.contentHeight =
                    (int) (frame.contentWidth * frame.aspectRatio);
            // If either axis is out of range, both axes reset together to the stored base pair
            // (and likewise to the max pair below) instead of each being clamped alone.
            if (frame.contentWidth < frame.baseWidth
                    || frame.contentHeight < frame.baseHeight) {
                frame.contentWidth = frame.baseWidth;
                frame.contentHeight = frame.baseHeight;
            }
            if (frame.contentWidth > frame.maxWidth
                    || frame.contentHeight > frame.maxHeight) {
                frame.contentWidth = frame.maxWidth;
                frame.contentHeight = frame.maxHeight;
            }
            widthForResize = frame.contentWidth;
            heightForResize = frame.contentHeight;
        }
        // resize takes the outer size, so the insets are added back.
        frame.resize((widthForResize + insets.left) + insets.right, heightForResize + insets.top
                + insets.bottom);
        frame.onLayoutChanged();
    }


}
