/*
 * Shared AWT colours kept in static, non-final fields. LIME is the same object as GREEN.
 * THUMB_COLOR copies devwin.panelColor once, when this class is initialised, so later changes to
 * that field do not reach it.
 */
import java.awt.Color;

class Palette
{
    Palette()
    {
    }

    public static Color BLACK = Color.black;
    public static Color WHITE = Color.white;
    public static Color GRAY = new Color(128, 128, 128);
    public static Color LIGHT_GRAY = new Color(192, 192, 192);
    public static Color BLUE = new Color(0, 0, 255);
    public static Color DARK_GREEN = new Color(0, 128, 0);
    public static Color GREEN = new Color(0, 255, 0);
    public static Color YELLOW = new Color(255, 255, 0); 
    public static Color RED = Color.red;
    public static Color MAGENTA = new Color(255, 0, 255);
    public static Color AMBER = new Color(255, 128, 0);
    public static Color SKY_BLUE = new Color(0, 192, 255);
    public static Color LIME = GREEN;
    public static Color THUMB_COLOR = devwin.panelColor;
    public static Color ORANGE = Color.orange;
    public static Color CYAN = Color.cyan;
}
