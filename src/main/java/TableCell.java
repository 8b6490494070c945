import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

/**
 * One cell of a TableView row (ItemList): its column width, text, colours, fonts, image and
 * tooltip. A colour of 1 means "none" (no fill or border), as the table's own select colour does.
 */
class TableCell {
    ItemList row;  // the row holding this cell; row.owner is the TableView
    int width;  // column width in pixels; the row height is row.height
    String text;
    String tag = null;  // image key; also the sort and save key when set
    String tooltip = null;
    int imageIndex = -1;  // index into devwin.images, -1 = no image
    int imageAlign = -1;  // negative: the cell grows to fit its image
    int textOffset = 0;  // TableView.noOffset marks a press-able cell
    int fontKind = 0;  // 1 bold, 2 small italic, 3 italic
    int fontOffset = 0;
    int borderColor;
    int backColor;
    int selectedColor;
    int foreColor;
    boolean pressed = false;  // pressed look, set while the mouse is down on a press-able cell
    int cellX;  // left edge found by the last hit test
    Font font = null;  // own font, built when fontOffset is nonzero

    TableCell(ItemList row, int width, String text, int borderColor, int backColor, int selectedColor, int foreColor) {
        this.row = row;
        this.width = width;
        this.text = text;
        this.borderColor = borderColor;
        this.backColor = backColor;
        this.selectedColor = selectedColor;
        this.foreColor = foreColor;
    }

    /**
     * Draws the cell as a width x row-height box at x,y: background (the selected colour when
     * selected), image centred, text in foreColor after textOffset, then the border. The font
     * follows the same order as TableView.measureCell. rowIdx is the row's index in the table.
     */
    void paint(Graphics g, int x, int y, boolean selected, int rowIdx) {
        int height = this.row.height;
        Graphics cg = g.create(x, y, this.width, height);
        int fill = selected ? this.selectedColor : this.backColor;
        if (fill != 1) {
            cg.setColor(new Color(fill));
            cg.fillRect(0, 0, this.width, height);
        }
        // A pressed cell draws its content one pixel down and right.
        int shift = this.pressed ? 1 : 0;
        if (this.imageIndex != -1 && devwin.images[this.imageIndex] != null) {
            Image image = devwin.images[this.imageIndex];
            int iw = image.getWidth(this.row.owner.canvas);
            int ih = image.getHeight(this.row.owner.canvas);
            cg.drawImage(image, (this.width - iw) / 2 + shift, (height - ih) / 2 + shift, this.row.owner.canvas);
        }
        if (this.text != null && this.text.length() > 0) {
            Font targetFont = null;
            if (this.font != null) {
                targetFont = this.font;
            } else if (this.row.font != null) {
                targetFont = this.row.font;
            } else if (this.fontKind == 1 || this.row.fontStyle == 1) {
                targetFont = devwin.boldFont;
            } else if (this.fontKind == 2 || this.row.fontStyle == 2) {
                targetFont = devwin.smallItalicFont;
            } else if (this.fontKind == 3 || this.row.fontStyle == 3) {
                targetFont = devwin.italicFont;
            }
            if (targetFont != null) {
                cg.setFont(targetFont);
            }
            FontMetrics metrics = cg.getFontMetrics();
            int textX = TableView.cellPadding / 2;
            if (this.textOffset != TableView.noOffset) {
                textX += this.textOffset;
            }
            int baseline = (height - metrics.getHeight()) / 2 + metrics.getAscent();
            cg.setColor(new Color(this.foreColor));
            cg.drawString(this.text, textX + shift, baseline + shift);
        }
        if (this.borderColor != 1) {
            cg.setColor(new Color(this.borderColor));
            cg.drawRect(0, 0, this.width - 1, height - 1);
            if (this.pressed) {
                cg.drawRect(1, 1, this.width - 3, height - 3);
            }
        }
        cg.dispose();
    }
}
