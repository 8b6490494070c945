import javax.swing.JOptionPane;

class ErrorDialog extends Thread
{
	String message, errorTitle;
	ClientWindow window;
	boolean isError;
	static int openCount = 0;

	/**
	 * Shows the box on its own thread so the caller is not blocked. With two boxes already open,
	 * the request is dropped and the window state is left untouched.
	 */
	public ErrorDialog(String message, String title, ClientWindow window, boolean isError)
	{
		// Don't show more than 2 dialogs simultaneously
		synchronized (ErrorDialog.class) {
			if (openCount >= 2)
				return;
			openCount++;
		}

		this.message = message;
		errorTitle = title;
		this.isError = isError;
		this.window = window;
		this.window.closing = true;

		start();
	}

	public void run()
	{
		if (message != null)
			message = message.replace('\t', '\n');

		if (isError)
		{
			if (errorTitle == null || errorTitle.equals(""))
				errorTitle = "Error!";
			JOptionPane.showMessageDialog(window, message, errorTitle, JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			if (errorTitle == null || errorTitle.equals(""))
				errorTitle = "Info!";
			JOptionPane.showMessageDialog(window, message, errorTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		window.closing = false;

		// A close requested while the box was open is carried out now; otherwise the host
		// session's connection thread is resumed.
		if (window.closePending)
			window.closeWindow();
		else
			if (devwin.hostSession != null)
				devwin.hostSession.resume();
		synchronized (ErrorDialog.class) { openCount--; }
	}
}
