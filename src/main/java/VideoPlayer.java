import java.awt.Desktop;
import java.net.URI;

/**
 * Plays a video ("showHelp" with a .mp4 path) by handing its URL to the desktop, which opens it
 * in the user's player or browser.
 */
class VideoPlayer
{
	static void play(String url)
	{
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(new URI(url));
			else
				BrowserLauncher.openInBrowser(url);
		} catch (Exception e) {
			System.out.println("Cannot play " + url + ": " + e);
		}
	}
}
