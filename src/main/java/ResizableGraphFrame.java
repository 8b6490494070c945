/*
 * Base AWT window for the graph views. It derives size bounds from the screen size and a fixed
 * aspect ratio, lets GraphLayout size it, and funnels presses and releases from both the mouse
 * listener and the older event methods into hooks that do nothing here. showGraph calls
 * resetLayout, shows the window and only then sets ready, after which layouts follow user
 * resizing. Closing clears the window's slot in chartData by subclass, closes its dialog and
 * popup, and reports the close to owner as a command string.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class ResizableGraphFrame extends Frame
implements ComponentListener, MouseListener, WindowListener {

    public static final int PANEL_GAP = 0x30;
    public static final int LABEL_WIDTH = 0x28;
    public static final int TITLE_HEIGHT = 0x28;
    public static final int MARGIN_SMALL = 0x18;
    public static final int MAX_ZOOM = 120;
    public static final int GRID_SPACING = 0x30;
    public static final int TICK_MARGIN = 5;
    public static final int PEN_WIDTH = 6;
    public static final int CURSOR_DELAY = 11;
    public static final String DIALOG_INPUT_NAME = "DialogInput";
    public static final int DEFAULT_WIDTH = 0x12c;
    public static final int TOOLBAR_HEIGHT = 20;
    public static final int ICON_PADDING = 5;
    public static final int DEFAULT_PADDING = 5;
    public static final int SCROLL_STEP = 3;
    public static final double HALF_PI_APPROX = 1.57079632675;
    public static final double QUARTER_PI = 0.785398163375;
    public static final double PI_APPROX = 3.1415926535;
    public static final double ANGLE_STEP = 0.785398163375;
    public static final double ANGLE_DEFAULT = 0.785398163375;
    public static final double EIGHTH_PI = 0.3926990816875;
    public static final double RATIO_LOW = 0.48;
    public static final double RATIO_HIGH = 0.80;
    public static final double ZOOM_LIMIT = 0.95;
    public static final double ASPECT_RATIO = 0.82;
    public static final double MARGIN_RATIO = 0.02;
    public static final double STEP_SMALL = 0.1;
    public static final double STEP_TINY = 0.1;
    public static final double EPSILON = 0.025;
    public static final double DECAY_FACTOR = 0.875;
    public static final double THRESHOLD = 0.015;
    public String labelText;
    public String statusText;
    public String caption;
    public String unitLabel;
    double yMax;
    double yMin;
    double zoomRatio;
    int percentMode;
    int absoluteMode;
    int rateMode;
    int autoRangeX;
    int autoRangeY;
    int showCriticalLine;
    int recenterCount;
    int activeIndex;
    double savedYMin;
    double savedYMax;
    double rateYMin;
    double rateYMax;
    int pollInterval;
    /* client area of focusComponent, button size (0.121 of its height), and the critical value */
    public int clientWidth, clientHeight, buttonSize;
    public double criticalValue;
    public int sampleCount;
    public ClientWindow owner;
    public GroupController chartData;
    public int fixedWidth;
    public int fixedHeight;
    /**
     * Closed and released together with this window by closeWindow and dispose.
     */
    public BaseDialog optionsDialog = null;
    public OverlayFrame popupWindow = null;
    /**
     * Slot of this window in the chartData window arrays, also sent as LND when the window closes.
     */
    public int graphIndex;
    /**
     * Size inside the insets, which GraphLayout keeps in step with the frame.
     */
    public int contentWidth;
    public int contentHeight;
    /**
     * While false, GraphLayout applies fixedWidth and fixedHeight; showGraph sets it to true once
     * the window is visible.
     */
    public boolean ready;
    public double margin;
    /**
     * Height-to-width ratio set in the constructor: (0.48 * (1 + sin 45°) + 2 * 0.02) / (2 * 0.5),
     * about 0.859.
     */
    public double aspectRatio;
    public int minWidth;
    public int minHeight;
    /**
     * Lower size bounds that GraphLayout enforces; the max fields below are the upper ones.
     */
    public int baseWidth;
    public int baseHeight;
    public int maxLocalWidth;
    public int maxLocalHeight;
    public int maxWidth;
    public int maxHeight;
    public int originX;
    public int originY;
    public int lineClientHeight;
    public int hoverIndex;
    public int clickCount;
    public String mode;
    /**
     * Chooses the platform insets when it is 0, and customInsets otherwise.
     */
    public int hostControlId;
    public int legendControlId;

    double dataMin;
    double dataMax;
    boolean dataRangeSet;

    public Component focusComponent = null;
    public Component legendComponent = null;
    public Insets customInsets = null;
    /**
     * Static, so the splash dialog appears only for the first showGraph call of any frame.
     */
    static boolean initialized = false;

    public ResizableGraphFrame(ClientWindow owner, GroupController chartData, String title) {
        super("TGraph");
        this.owner = owner;
        this.chartData = chartData;
        setLayout(new GraphLayout());
        Dimension screenSize = getToolkit().getScreenSize();
        int screenW = screenSize.width;
        int screenH = screenSize.height;
        margin = 0.020000000000000018;
        aspectRatio =
                (0.48D * (1.0D + Math.sin(QUARTER_PI)) + 2D * margin) /
                (2D * (0.48D + margin));
        // With zero insets on a 1920x1080 screen, the base is 640x550, the max is 1221x1080 and
        // originX is 699.
        baseWidth = screenW / 3;
        minWidth = toLocalX(baseWidth);
        minHeight = (int) (minWidth * aspectRatio);
        baseHeight = toContentY(minHeight);
        maxHeight = screenH;
        maxLocalHeight = toLocalY(maxHeight);
        // The height available under the screen top divided by the aspect ratio, so a full-height
        // window keeps the ratio.
        maxLocalWidth = (int) (maxLocalHeight / aspectRatio);
        maxWidth = toContentX(maxLocalWidth);
        originX = screenW - maxWidth;
        originY = 0;
        addComponentListener(this);
        addMouseListener(this);
        addWindowListener(this);
    }

    @Override
    public void componentHidden(ComponentEvent componentevent) {
    }

    @Override
    public void componentMoved(ComponentEvent componentevent) {
    }

    /**
     * Repaints on every resize so the content is redrawn at the size GraphLayout chose.
     */
    @Override
    public void componentResized(ComponentEvent componentevent) {
        repaint();
    }

    @Override
    public void componentShown(ComponentEvent componentevent) {
    }

    /**
     * On a 1920-wide screen this gives 960x825 content, recorded as the fixed size. Clearing ready
     * makes the next layout apply that size, and the window moves to the top of the screen at x =
     * screenW - fixedWidth.
     */
    public void resetLayout() {
        Dimension dimension = getToolkit().getScreenSize();
        int screenW = dimension.width;
        contentWidth = screenW / 2;
        contentHeight = (int) (contentWidth * aspectRatio);
        fixedWidth = contentWidth;
        fixedHeight = contentHeight;
        ready = false;
        move(screenW - fixedWidth, 0);
        layout();
    }

    /**
     * Initializes and shows the graph window.
     * On first call, displays a splash dialog ("Wait, initializing graphs...")
     * while the graph window is laid out and made visible.
     */
    public void showGraph(String title) {
        SplashDialog dialog = null;

        if (!initialized) {
            dialog = new SplashDialog("Wait, initializing graphs...");
            initialized = true;
        }

        resetLayout();
        setVisible(true);

        if (dialog != null) {
            dialog.setVisible(false);
            dialog.dispose();
        }

        toFront();
        // Set only after the window is visible, so the layouts run while showing keep the fixed
        // size; from then on GraphLayout follows user resizing.
        ready = true;
    }
    
    
    /**
     * With hostControlId 0 the platform insets are used; any other value returns customInsets, which
     * may still be null, and GraphLayout then skips layout.
     */
    @Override
    public Insets insets() {
        if (hostControlId == 0)
            return super.insets();
        return customInsets;
    }

    /**
     * insetX/insetY and toContentX/toContentY give the same result. Each call rereads insets(), so
     * with a nonzero hostControlId and null customInsets they throw NullPointerException.
     */
    public int insetX(int x) {
        return insets().left + x;
    }

    public int insetY(int y) {
        return insets().top + y;
    }

    public int toContentX(int x) {
        return x + insets().left;
    }

    public int toContentY(int y) {
        return y + insets().top;
    }

    public int toLocalX(int x) {
        return x - insets().left;
    }

    public int toLocalY(int y) {
        return y - insets().top;
    }

    public void onLayoutChanged() {
    }

    public void onPressAt(IntPair point) {
    }

    public void onReleaseAt(IntPair point) {
    }

    public void paintExtra(Graphics g) {
    }

    public void onMouseDragAt(MouseEvent mouseevent) {
    }

    public void onMouseMoveAt(MouseEvent mouseevent) {
    }

    @Override
    public void mouseClicked(MouseEvent mouseevent) {
    }

    @Override
    public void mouseEntered(MouseEvent mouseevent) {
    }

    @Override
    public void mouseExited(MouseEvent mouseevent) {
    }

    @Override
    public void mousePressed(MouseEvent mouseevent) {
        // This listener path and the older mouseDown/mouseUp methods feed the same hooks.
        onPressAt(new IntPair(mouseevent.getX(), mouseevent.getY()));
    }

    @Override
    public void mouseReleased(MouseEvent mouseevent) {
        onReleaseAt(new IntPair(mouseevent.getX(), mouseevent.getY()));
    }

    public void onFocusGained(FocusEvent focusevent) {
        // mode must be set before focus arrives; outside the TSP mode, focus makes this window's
        // line the active one in chartData.
        if (!mode.equals("TSP"))
            chartData.activeLine = graphIndex;
    }

    public void onFocusLost(FocusEvent focusevent) {
    }

    @Override
    public void windowActivated(WindowEvent windowevent) {
    }

    @Override
    public void windowClosed(WindowEvent windowevent) {
    }

    @Override
    public void windowClosing(WindowEvent windowevent) {
        closeWindow();
    }

    @Override
    public void windowDeactivated(WindowEvent windowevent) {
    }

    @Override
    public void windowDeiconified(WindowEvent windowevent) {
    }

    @Override
    public void windowIconified(WindowEvent windowevent) {
    }

    @Override
    public void windowOpened(WindowEvent windowevent) {
    }

    @Override
    public boolean mouseMove(Event event, int x, int y) {
        // Cursor 0 is Frame.DEFAULT_CURSOR; returning true marks the event as handled.
        setCursor(0);
        return true;
    }

    @Override
    public boolean mouseDown(Event event, int x, int y) {
        onPressAt(new IntPair(x, y));
        return true;
    }

    @Override
    public boolean mouseUp(Event event, int x, int y) {
        onReleaseAt(new IntPair(x, y));
        return true;
    }

    @Override
    public boolean gotFocus(Event event, Object obj) {
        if (!mode.equals("TSP"))
            chartData.activeLine = graphIndex;
        return super.gotFocus(event, obj);
    }

    /**
     * Draws a one-pixel bevel just outside rect, dark on the top and left and white on the right
     * and bottom, for a sunken look; rect is in content coordinates, and insetX/insetY shift it
     * into the frame.
     */
    public void drawFrame(Graphics g, Rectangle rect) {
        Rectangle border = new Rectangle(rect.x, rect.y, rect.width, rect.height);
        border.reshape(rect.x - 1, rect.y - 1, rect.width + 2, rect.height + 2);
        g.setColor(Color.darkGray);
        g.drawLine(insetX(border.x), insetY((border.y + border.height) - 1), insetX(border.x), insetY(border.y));
        g.drawLine(insetX(border.x), insetY(border.y), insetX(border.x + border.width), insetY(border.y));
        g.setColor(Color.white);
        g.drawLine(insetX(border.x + border.width), insetY(border.y),
                insetX(border.x + border.width), insetY(border.y + border.height));
        g.drawLine(insetX(border.x + border.width), insetY(border.y + border.height),
                insetX(border.x - 1), insetY(border.y + border.height));
    }

    /* alignment: -1 top left, 0 centered, 1 top right */
    public void drawAlignedText(Graphics g, Rectangle rect, String s, int alignment) {
        // Text height is approximated by the font's point size.
        double textWidth = g.getFontMetrics().stringWidth(s);
        double textHeight = g.getFontMetrics().getFont().getSize();
        double x = 0D;
        double y = 0D;
        double spaceX = rect.width - textWidth;
        double spaceY = rect.height - textHeight;
        switch (alignment) {
            case -1:
                x = rect.x;
                y = rect.y;
                break;

            case 0:
                x = rect.x + spaceX / 2D;
                y = rect.y + spaceY / 2D;
                break;

            case 1:
                x = rect.x + spaceX;
                y = rect.y;
                break;

            default:
                break;
        }
        // drawString takes the baseline, so the height is added to put the top of the text at y;
        // for example, 40-pixel-wide text centered in a 100-wide rect starts 30 pixels in.
        // Alignments outside -1..1 draw at the content origin.
        g.drawString(s, insetX((int) x), insetY((int) (y + textHeight)));
    }

    public void closeWindow() {
        // References are nulled before the dispose call below, so the overriding dispose does not
        // close them a second time.
        if (optionsDialog != null) {
            optionsDialog.close();
            optionsDialog = null;
        }
        if (popupWindow != null) {
            popupWindow.setVisible(false);
            popupWindow.dispose();
            popupWindow = null;
        }
        int id = 0;
        if (this instanceof GaugeWindow) {
            id = 32766;
            chartData.spdmWindows[graphIndex] = null;
        } else if (this instanceof GraphWindow) {
            id = 32767;
            chartData.lineWindows[graphIndex] = null;
        } else if (this instanceof BarGraphFrame) {
            id = 32765;
            chartData.barWindows[graphIndex] = null;
        } else if (this instanceof PieWindow) {
            id = 32768;
            chartData.pieWindows[graphIndex] = null;
        }
        // A GraphWindow at index 2 sends CLICK:IDN=32767:LND=2; a subclass not listed above sends
        // id 0 and clears no slot.
        String command = (new StringBuilder()).append("CLICK:IDN=").append(id).append(":LND=").append(
                graphIndex).toString();
        owner.sendCommand(command, 0, false);
        hide();
        dispose();
    }

    /* grpEnd disposes the graph without closeWindow: its options dialog and legend go with it */
    @Override
    public void dispose() {
        if (optionsDialog != null)
            optionsDialog.close();
        if (popupWindow != null)
            popupWindow.dispose();
        super.dispose();
    }

    /**
     * The long cast truncates toward zero: 2.71828 gives 2.718 and -1.2345 gives -1.234.
     */
    public double truncate3(double value) {
        long thousandths = (long) (value * 1000D);
        return thousandths / 1000D;
    }
    
}
