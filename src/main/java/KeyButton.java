import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;

/**
 * Button that paints one of four content kinds, or hands painting to an attached frame; its layout
 * item and listener are wired up in the constructor.
 */
class KeyButton extends JButton {

    public ImageControl content = null;
    public TableView table = null;
    public ScrollCanvas scrollCanvas = null;
    public ClientWindow listener = null;
    public FieldLayout item = null;
    public boolean pressed = false;
    public boolean focused = false;
    public int clickCount = 0;
    //	when set, painting is delegated to this frame
    public Frame dialog = null;
    public ResizeHandle resizeHandle = null;
    boolean blank = false;
    public boolean spaceKey = false;

    public KeyButton(ClientWindow listener, FieldLayout item) {
        super(item.text);
        // A single space as text marks the space key; the comparison throws if the item text is
        // null.
        if (item.text.equals(" ")) {
            spaceKey = true;
        }
        this.item = item;
        // Links the item back to this button and to the listener, so the item can reach both.
        this.item.component = this;
        this.listener = listener;
        this.item.owner = this.listener;
        // One listener object receives action, mouse, motion, key, focus and wheel events.
        addActionListener(this.listener);
        addMouseListener(this.listener);
        addMouseMotionListener(this.listener);
        addKeyListener(this.listener);
        addFocusListener(this.listener);
        addMouseWheelListener(this.listener);
        // A NUL mnemonic means none is set.
        if (this.item.mnemonic != '\0') {
            this.setMnemonic(this.item.mnemonic);
        }
        // Id 1 shows dark green text and id 2 shows red; other values keep the default
        // foreground.
        if (this.item.id == 1) {
            this.setForeground(Color.green.darker());
        } else if (this.item.id == 2) {
            this.setForeground(Color.red);
        }
        this.setFont(devwin.headerFont);
    }

    @Override
    public void paint(Graphics g) {
        // While a frame is attached, none of the button's own background, text or border is
        // painted.
        if (dialog != null) {
            /*
             * delegate painting to the attached frame
             */
            if (dialog instanceof ResizableGraphFrame) {
                ((ResizableGraphFrame) dialog).paintExtra(g);
            } else if (dialog instanceof OverlayFrame) {
                ((OverlayFrame) dialog).paintContent(g);
            }
            return;
        }
        Rectangle r = getBounds();
        Color fill = devwin.panelColor;
        Color highlight = Color.white;
        Color shadow = Color.black;
        // Without a listener nothing is drawn at all, since the theme comes from its templateKey.
        if (listener == null) {
            return;
        }
        // A templateKey starting with "w" picks a light theme and "b" a dark one; the key must not
        // be null.
        if (listener.templateKey.startsWith("w")) {
            fill = Color.white;
            highlight = devwin.panelColor;
            shadow = Color.gray;
        } else if (listener.templateKey.startsWith("b")) {
            fill = Color.black;
            highlight = Color.white;
            shadow = Color.gray;
        }

        Color textColor = getForeground();
        BackgroundStyle style = item.style;

        // An item style overrides the background and the text colour chosen above.
        if (style != null) {
            fill = style.backgroundColor;
            textColor = style.foregroundColor;
        }

        g.setColor(fill);

        // The gradient fill is used only for text buttons; image content gets a flat fill of the
        // same colour.
        if (content == null && table == null && scrollCanvas == null) {
            devwin.fillGradient((Graphics2D) g, fill, 0, 0, r.width, r.height, false);
        } else {
            g.fillRect(0, 0, r.width, r.height);
        }

        if (content != null) {
            content.paint(g);
            if (focused) {
                g.setColor(Color.darkGray);
                // The focus box around image content is drawn only when its mode is -1 and the
                // button is enabled.
                if (content.mode == -1 && isEnabled()) {
                    g.drawRect(2, 2, r.width - 4, r.height - 4);
                }
            }
        } else if (table != null) {
            table.paint(g);
        } else if (scrollCanvas != null) {
            scrollCanvas.paint(g);
        } else {
            int offset = 0;
            Font font;
            if (style != null && style.font != null) {
                font = style.font;
                // Half the style's font delta lifts the baseline; for example a delta of 6 moves
                // the text up 3 pixels.
                offset = style.fontDelta / 2;
            } else {
                font = devwin.headerFont;
            }
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();

            String s = getText();
            int textWidth = fm.stringWidth(s);
            int fontHeight = fm.getHeight();
            // Centres the text; for a width of 100 and a text width of 40, x is 30.
            int xOffset = (r.width - textWidth) / 2;
            // Baseline is the bottom edge less 2, less the style offset, less half the spare
            // height; height 30, font height 14 and offset 0 give 30 - 2 - 8 = 20.
            int yOffset = r.height - 2 - offset - (r.height - fontHeight) / 2;

            if (isEnabled()) {
                g.setColor(textColor);
            } else {
                g.setColor(Color.gray);
            }
            g.drawString(s, xOffset, yOffset);
            if (focused) {
                g.setColor(Color.darkGray);
                // The focus box hugs the text, from 3 pixels below the ascent line over
                // fontHeight - 2 rows.
                g.drawRect(xOffset - 1, yOffset - fontHeight + 3, textWidth + 1, fontHeight - 2);
            }
            // Pressed buttons get a sunken border and all others a raised one, both drawn last
            // over the text.
            if (pressed) {
                FieldLayout.drawSunkenBorder(g, r, highlight, shadow);
            } else {
                FieldLayout.drawRaisedBorder(g, r, highlight, shadow);
            }
        }
    }
}
