import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Question box of the confirm and yesNo commands. The constructor blocks until the user answers
 * (or the timer closes the box) and leaves the reply in result: "1" for OK or Yes, "0" for
 * Cancel, No, closing the box or the timeout. A box that is not enabled is not shown and its
 * result stays "No", which sends no reply.
 */
class ConfirmDialog
{
	String result = "No";

	public ConfirmDialog(ClientWindow owner, String title, String text, boolean enabled,
		boolean yesNo, devwin app, OptionBoxTimer timer)
	{
		if (!enabled)
			return;
		if (text != null)
			text = text.replace('\t', '\n');
		JOptionPane pane = new JOptionPane(text, JOptionPane.QUESTION_MESSAGE,
		    yesNo ? JOptionPane.YES_NO_OPTION : JOptionPane.OK_CANCEL_OPTION);
		JDialog box = pane.createDialog(owner.sheet != null ? owner.sheet : owner, title);
		if (timer != null)
			timer.start(box);
		box.setVisible(true);
		if (timer != null)
			timer.stop();
		box.dispose();
		Object answer = pane.getValue();
		// YES_OPTION and OK_OPTION are both 0
		if ((answer instanceof Integer) && (((Integer)answer).intValue() == JOptionPane.YES_OPTION))
			result = "1";
		else result = "0";
	}
}
