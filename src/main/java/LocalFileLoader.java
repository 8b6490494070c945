import java.io.File;

import javax.swing.JFileChooser;

/**
 * Action of the button marked by setLoadLocalButton: the user picks a local file (the chooser
 * opens at the file chosen last), and its text goes to the server from the button's window as
 * TBLED:IDN=<button id>:DSC=<text>, line breaks sent as '`' like a multi-line edit's text.
 */
class LocalFileLoader
{
	static void load()
	{
		KeyButton button = ClientWindow.loadLocalButton;
		if (button == null)
			return;
		ClientWindow win = button.listener;
		JFileChooser fc = new JFileChooser();
		if (ClientWindow.currentFile != null)
			fc.setSelectedFile(ClientWindow.currentFile);
		if (fc.showOpenDialog(win) != JFileChooser.APPROVE_OPTION)
			return;
		File file = fc.getSelectedFile();
		ClientWindow.currentFile = file;
		String text;
		try {
			text = FileUtil.readText(file.getPath());
		} catch (Exception e) {
			new ErrorDialog("Cannot read file:\n" + file.getPath(), "Error!", win, true);
			return;
		}
		text = text.replace("\r", "").replace('\n', '`');
		win.sendCommand("TBLED:IDN=" + button.item.id + ":DSC=" + text, 0, false);
	}
}
