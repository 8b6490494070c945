import javax.swing.JMenuItem;

class MenuItemCommand extends JMenuItem
{
	public int commandId;
	ClientWindow listener;

	public MenuItemCommand(String text, int id, ClientWindow win)
	{
		super(text);
		listener = win;
		commandId = id;
		// The action command carries the numeric id as text, so the shared listener can tell the
		// items apart.
		setActionCommand(String.valueOf(commandId));
		addActionListener(listener);

		applyMnemonic();
	}

	/**
	 * The character after the first '&' becomes the mnemonic and the '&' is dropped, so "&File"
	 * shows "File" with mnemonic F. A trailing '&' is kept as is.
	 */
	void applyMnemonic()
	{
		String s = getText();
		int idx = s.indexOf('&');

		char ch = '\0';
		if (idx != -1 && (idx + 1) < s.length())
			ch = s.charAt(idx + 1);

		// if mnemonic char is not specified, nothing to do
		if (ch != '\0')
		{
			// remove '&' from text
			setText(s.substring(0, idx) + s.substring(idx + 1));

			// set the mnemonic
			setMnemonic(ch);
		}
	}
}
