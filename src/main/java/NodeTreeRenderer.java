/*
 * Renders tree cells of a TreeView: each TreeItemNode gets its label, an optional icon from the
 * shared image table scaled by the font scale, its tooltip and its style colours, while other
 * nodes keep the default look over the tree's background.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class NodeTreeRenderer extends DefaultTreeCellRenderer {
   @Override
   public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
      
      // Called first so the node-specific settings below override the defaults it sets.
      super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
      
      TreeView treeComponent = (TreeView) tree;
      // Reset on every call because one renderer instance is reused for all cells.
      setBackgroundNonSelectionColor(new Color(treeComponent.background));

      if (node instanceof TreeItemNode) {
         TreeItemNode itemNode = (TreeItemNode) node;
         setText(itemNode.label);

         // An imageIndex of -1 means the node has no icon.
         if (itemNode.imageIndex != -1) {
            Image image = devwin.images[itemNode.imageIndex];
            // Scaling is skipped for font scales within 0.01 of 1; at 1.5 a 16-pixel image becomes
            // 24 pixels.
            if (!((devwin.fontScale > 0.99) && (devwin.fontScale < 1.01))) {
               image = image.getScaledInstance((int) (image.getWidth(null) * devwin.fontScale), (int) (image.getHeight(null) * devwin.fontScale), Image.SCALE_SMOOTH);
            }
            setIcon(new ImageIcon(image));
         }

         // A null or empty tooltip is cleared explicitly so the reused renderer does not keep the
         // previous node's tip.
         if ((itemNode.tooltip != null) && (!itemNode.tooltip.equals(""))) setToolTipText(itemNode.tooltip);
         else setToolTipText(null);
            
         if (itemNode.style != null) {
            setForeground(itemNode.style.foregroundColor);
            // The renderer fills with the non-selection colour, so the node's background goes there.
            setBackgroundNonSelectionColor(itemNode.style.backgroundColor);
         }
         
      } else setToolTipText(null);
   
      return this;
   }
}
