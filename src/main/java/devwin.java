import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * Start class of the client. Holds the state shared by all windows (main window, image cache,
 * fonts, colours, settings) and, through main(), starts the client standalone: it connects to the
 * server given on the command line and opens the hidden "MainWind" window that owns the socket.
 * Usage: devwin [host [port [http|https [mPort]]]]
 */
public class devwin extends Applet
{
	static final String INI_FILE = "devwin.ini";
	static final int MAX_IMAGES = 1000;

	// The window that owns the socket (also the owner of dialogs and the MPR for requests).
	public static ClientWindow mainWindow = null;
	public static ImageLoader loaderThread = null;

	// Shared image cache, filled by the loader thread.
	public static Image[] images;
	public static String[] imageNames;
	public static String[] imageBaseIds;
	public static int imageCount = 0;

	public static double fontScale = 1.0;
	public static double dpiScale = 1.0;
	public static String fontFamily = "SansSerif";
	public static int baseFontSize = 12;
	public static Font plainFont, boldFont, italicFont, smallItalicFont, headerFont, titleFont,
		hugeFont, dialogFont, readOnlyFont, lucidaFont;

	public static Color panelColor;
	public static Cursor waitCursor = Cursor.getDefaultCursor();

	public static boolean isWindows = false;
	public static boolean isLinux = false;
	public static String rootDir = ".";
	public static Properties iniProperties = null;

	public static boolean newSession = false;   // started standalone by main()
	public static boolean embedded = false;
	public static boolean analyzed = false;
	public static String lastSource = "";
	public static String lastTarget = "";
	public static boolean collaboration = false;
	public static boolean nativeLook = false;
	public static boolean boundsFix = false;
	public static boolean refreshActions = false;
	public static boolean charFlag = false;
	public static boolean interrupted = false;

	public static SocketClient hostSession = null;   // connection of a hosting session, resumed after a message box
	public static FieldLayout dragSource = null;
	public static GraphLabel configHolder = null;
	public static ImageControl messageLog = null;
	public static GroupController[] sessions = new GroupController[20];
	public static int sessionCount = 0;
	static SplashDialog splash = null;

	// Connection settings of this client.
	public String address = "localhost";
	public int webPort = 80;
	public String protocol = "http";
	public int mPort = 0;
	public String language = "EN";
	public String serverPlatform = "";
	public int slotIndex = 0;
	public int visible;   // sent as SJV (2 when mode is 1)
	public int mode;
	public String emptyText = "...";   // an empty text in replies, as mpLayout's empty title is "..."
	public Font smallFont;

	static
	{
		panelColor = new Color(212, 208, 200);
		initFonts();
	}

	public devwin()
	{
		smallFont = new Font(fontFamily, Font.PLAIN, Math.max(baseFontSize - 3, 6));
	}

	public static void main(String[] args)
	{
		newSession = true;
		embedded = false;
		String os = System.getProperty("os.name", "");
		isWindows = os.startsWith("Windows");
		isLinux = os.startsWith("Linux");
		rootDir = System.getProperty("user.dir");

		iniProperties = new Properties();
		File ini = new File(rootDir, INI_FILE);
		if (ini.exists()) {
			try (InputStream in = new FileInputStream(ini)) {
				iniProperties.load(in);
			} catch (Exception e) {
				System.out.println("Cannot read " + ini + ": " + e);
			}
		}
		try {
			fontScale = (10 + Integer.parseInt(iniProperties.getProperty("SYSFONTSSIZE", "0").trim())) / 10.0;
		} catch (NumberFormatException e) {
			fontScale = 1.0;
		}
		dpiScale = Math.max(1.0, Toolkit.getDefaultToolkit().getScreenResolution() / 96.0);
		initFonts();

		images = new Image[MAX_IMAGES];
		imageNames = new String[MAX_IMAGES];
		imageBaseIds = new String[MAX_IMAGES];
		imageCount = 0;

		devwin inst = new devwin();
		if (args.length > 0) inst.address = args[0];
		if (args.length > 1) inst.webPort = Integer.parseInt(args[1]);
		if (args.length > 2) inst.protocol = args[2];
		if (args.length > 3) inst.mPort = Integer.parseInt(args[3]);

		loaderThread = new ImageLoader(inst);
		splash = new SplashDialog("Connecting to " + inst.address + ":" + inst.webPort + " ...");

		ClientWindow main = new ClientWindow(inst.address, "MainWind", null, null, inst);
		hideSplash();
		if (!main.session.isAlive()) {   // the reader starts only after a complete handshake
			String err = "Cannot connect to " + inst.address + ":" + inst.webPort;
			System.out.println(err);
			javax.swing.JOptionPane.showMessageDialog(null, err, "Error!", javax.swing.JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}
	}

	/** Builds the shared fonts from fontScale. */
	static void initFonts()
	{
		baseFontSize = (int) Math.round(12 * fontScale);
		plainFont = new Font(fontFamily, Font.PLAIN, baseFontSize);
		boldFont = new Font(fontFamily, Font.BOLD, baseFontSize);
		italicFont = new Font(fontFamily, Font.ITALIC, baseFontSize);
		smallItalicFont = new Font(fontFamily, Font.ITALIC, baseFontSize - 2);
		headerFont = new Font(fontFamily, Font.BOLD, baseFontSize);
		titleFont = new Font(fontFamily, Font.BOLD, baseFontSize + 2);
		hugeFont = new Font(fontFamily, Font.BOLD, baseFontSize * 2);
		dialogFont = new Font("Dialog", Font.PLAIN, baseFontSize);
		readOnlyFont = new Font(fontFamily, Font.PLAIN, baseFontSize);
		lucidaFont = new Font("Lucida Sans", Font.PLAIN, baseFontSize);
	}

	/** Loads the image through the toolkit, so it works without an applet stub. */
	@Override
	public Image getImage(URL url)
	{
		return Toolkit.getDefaultToolkit().getImage(url);
	}

	/** Fills the rectangle with a gradient from a lighter tone of c to c, top-down or left-right. */
	static void fillGradient(Graphics2D g, Color c, int x, int y, int width, int height, boolean vertical)
	{
		Color light = c.brighter();
		GradientPaint paint = vertical
			? new GradientPaint(x, y, light, x, y + height, c)
			: new GradientPaint(x, y, light, x + width, y, c);
		java.awt.Paint old = g.getPaint();
		g.setPaint(paint);
		g.fillRect(x, y, width, height);
		g.setPaint(old);
	}

	/** Draws a 1-pixel bevel frame: dark top-left when sunken, light top-left when raised. */
	void drawBevel(Graphics g, Rectangle r, boolean sunken)
	{
		Color hi = sunken ? Color.gray : Color.white;
		Color lo = sunken ? Color.white : Color.gray;
		int x2 = r.x + r.width - 1, y2 = r.y + r.height - 1;
		g.setColor(hi);
		g.drawLine(r.x, r.y, x2, r.y);
		g.drawLine(r.x, r.y, r.x, y2);
		g.setColor(lo);
		g.drawLine(r.x, y2, x2, y2);
		g.drawLine(x2, r.y, x2, y2);
	}

	static void hideSplash()
	{
		if (splash != null) {
			splash.dispose();
			splash = null;
		}
	}

	static void keepOnTop(JFrame frame, boolean onTop)
	{
		frame.setAlwaysOnTop(onTop);
	}

	/** Writes the ini properties to rootDir. */
	static void saveIni()
	{
		try (OutputStream out = new FileOutputStream(new File(rootDir, INI_FILE))) {
			iniProperties.store(out, null);
		} catch (Exception e) {
			System.out.println("Cannot write " + INI_FILE + ": " + e);
		}
	}

	/**
	 * Starts a new client process with the same class path and arguments, reattaching to this
	 * client's server session (mPort), and ends this one.
	 */
	static void restartApplication()
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add("devwin");
		devwin app = mainWindow.appWindow;
		cmd.add(app.address);
		cmd.add(String.valueOf(app.webPort));
		cmd.add(app.protocol);
		cmd.add(String.valueOf(app.mPort));
		try {
			new ProcessBuilder(cmd).inheritIO().start();
		} catch (Exception e) {
			System.out.println("Cannot restart: " + e);
			return;
		}
		System.exit(0);
	}

	/** Opens a help page in the built-in viewer. */
	void openUrlWindow(String url)
	{
		try {
			new BrowserWindow(url, new URL(url));
		} catch (Exception e) {
			System.out.println("Cannot open " + url + ": " + e);
		}
	}

	/** Opens an outside link in the desktop's browser. */
	void openDocument(String url)
	{
		if (!BrowserLauncher.openInBrowser(url))
			System.out.println("No browser for " + url);
	}

	/** Runs a local program. */
	void launchProgram(String cmd)
	{
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (Exception e) {
			System.out.println("Cannot run [" + cmd + "]: " + e);
		}
	}

	void addSession(GroupController group)
	{
		if (sessionCount == sessions.length) {
			GroupController[] grown = new GroupController[sessionCount * 2];
			System.arraycopy(sessions, 0, grown, 0, sessionCount);
			sessions = grown;
		}
		sessions[sessionCount++] = group;
	}

	void removeSession(GroupController group)
	{
		for (int i = 0; i < sessionCount; i++) {
			if (sessions[i] == group) {
				System.arraycopy(sessions, i + 1, sessions, i, sessionCount - i - 1);
				sessions[--sessionCount] = null;
				return;
			}
		}
	}
}
