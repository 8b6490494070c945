/*
 * Shows a server-rendered image of the host's 3D view and forwards mouse input to the server.
 * Presses send a CLICK command through the host window. Drags and click-releases call
 * requestImage, which builds a LOADGIF URL carrying the session ports, view id, coordinates and
 * LND code, fetches the image into host.buffer through the loader thread and repaints. The
 * repainting flag lets one fetch run until paintComponent ends it; a serialized request made
 * meanwhile sets pendingRepaint, and the next paint then issues one full-size request.
 */
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;

import javax.swing.JPanel;

class ServerImagePanel extends JPanel implements MouseListener, MouseMotionListener
{
	boolean repainting = false;
	boolean pendingRepaint = false;

	Graph3d host;
	static int frameCount = 0;

	public ServerImagePanel(Graph3d host)
	{
		this.host = host;

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	public void paintComponent(Graphics g)
	{
		// A fetch that brought no image ends too, so that the next request fetches again.
		repainting = false;
		if (host.buffer == null)
			return;

		g.drawImage(host.buffer, 0, 0, host.width, host.height, host.window);
		repainting = false;
		// A request deferred while busy is replayed here as (0,0,0), which requestImage turns into
		// a full-size image request.
		if (pendingRepaint) {
			pendingRepaint = false;
			requestImage(0, 0, 0, false, null);
		}
	}

	public void requestImage(int xco, int yco, int lnd, boolean serialize, String dsc)
	{
		// While a fetch is running, non-serialized requests such as drags are dropped; serialized
		// ones are remembered through pendingRepaint, so several of them collapse into one.
		if (repainting) {
			if (!serialize)
				return;

			pendingRepaint = true;
			return;
		}
		repainting = true;

		// Zero coordinates mean the whole view: on a 640x480 host, for example, the URL gets
		// XCO=640, YCO=480 and LND=0.
		if (xco == 0 && yco == 0) {
			xco = host.width;
			yco = host.height;
			lnd = 0;
		}

		int sessionPort = host.window.session.port;
		int mpr = devwin.mainWindow.session.port;
		// The random number goes into both the path and the fragment, so successive request URLs
		// usually differ.
		int random = devwin.loaderThread.random.nextInt();

		String server = host.window.appWindow.protocol+"://"+host.window.serverHost;
		// IPv6 addresses are put in brackets
		if (host.window.serverHost.indexOf(':') != -1) {
			server = new StringBuilder(host.window.appWindow.protocol).append("://[").append(host.window.serverHost).append("]").toString();
		}

		String url = 
			new StringBuilder(server).append(":").append(host.window.appWindow.webPort).append("/").
							append(random).append("LOADGIF").append(":BMP=3dimage.gif").
							append(":PRT=").append(sessionPort).append(":MPR=").append(mpr).append(":IDN=").append(host.viewId).
							append(":").append(":YCO=").append(yco).append(":XCO=").append(xco).
							append(":LND=").append(lnd).append(":").append("#").append(random).append(":").toString();

		try {

			URL imageUrl = new URL(url);

			host.buffer = devwin.loaderThread.fetchImage(imageUrl);

		} catch (Exception error) {
			System.out.println("problemd gettingr URL: "+url+" "+error.getMessage());
			// The fetch has ended, so later requests fetch again.
			repainting = false;
			return;
		}
		repaint();
	}

    public void mouseClicked(MouseEvent event)
    {
    }

    public void mouseEntered(MouseEvent event)
    {
    }

    public void mouseExited(MouseEvent event)
    {
    }

    public void mousePressed(MouseEvent event)
    {
		// The button is kept so mouseDragged can pick the LND code, and the press point so
		// mouseReleased can tell a click from a drag.
		host.pressedButton = event.getButton();
		Point point = event.getPoint();

		host.pressPoint.setLocation(point.x, point.y);
		String command = new StringBuilder("CLICK:IDN=").append(host.viewId).append(":XCO=").
							append(point.x).append(":YCO=").append(point.y).append(":LND=2:DSC=MYGRAPH3D:").toString();
		
		(host.window).sendCommand(command, 0, true);
    }

    public void mouseReleased(MouseEvent event)
    {
		Point point = event.getPoint();
		// Only a release at the exact press point counts as a click, and only while the host is
		// ready or dirty; it asks for an image with LND 3 at that point.
		if ((host.ready || host.dirty) && host.pressPoint.x == point.x && host.pressPoint.y == point.y)
			requestImage(point.x, point.y, 3, false, null);
		// Reset so the next drag reads the button of its own press rather than this one.
		host.pressPoint.setLocation(-1, -1);
		host.pressedButton = -1;
    }

    public void mouseDragged(MouseEvent event)
    {
		Point point = event.getPoint();
		int lnd;

		// The right button or mouseMode 1 gives LND 4; the middle button or mouseMode 2 gives LND 5;
		// anything else gives LND 3.
		if (host.pressedButton == MouseEvent.BUTTON3 || host.dragMode==1)
			lnd = 4;
		else if (host.pressedButton == MouseEvent.BUTTON2 || host.dragMode==2)
			lnd = 5;
		else
			lnd = 3;
		requestImage(point.x, point.y, lnd, false, null);
    }

    public void mouseMoved(MouseEvent event)
    {
    }
}
