import javax.swing.JOptionPane;

class ErrorDialog extends Thread
{
	String s, errorTitle;
	ClientWindow c;
	boolean isError;
	static int openCount = 0;

	/**
	 * Shows the box on its own thread so the caller is not blocked. With two boxes already open,
	 * the request is dropped and the window state is left untouched.
	 */
	public ErrorDialog(String someString, String s2, ClientWindow someObj, boolean someFlag)
	{
		// Don't show more than 2 dialogs simultaneously
		synchronized (ErrorDialog.class) {
			if (openCount >= 2)
				return;
			openCount++;
		}

		s = someString;
		errorTitle = s2;
		isError = someFlag;
		c = someObj;
		c.closing = true;

		start();
	}

	public void run()
	{
		if (s != null)
			s = s.replace('\t', '\n');

		if (isError)
		{
			if (errorTitle == null || errorTitle.equals(""))
				errorTitle = "Error!";
			JOptionPane.showMessageDialog(c, s, errorTitle, JOptionPane.ERROR_MESSAGE);
		}
		else
		{
			if (errorTitle == null || errorTitle.equals(""))
				errorTitle = "Info!";
			JOptionPane.showMessageDialog(c, s, errorTitle, JOptionPane.INFORMATION_MESSAGE);
		}

		c.closing = false;

		// A close requested while the box was open is carried out now; otherwise the host
		// session's connection thread is resumed.
		if (c.closePending)
			c.closeWindow();
		else
			if (devwin.hostSession != null)
				devwin.hostSession.resume();
		synchronized (ErrorDialog.class) { openCount--; }
	}
}
