import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Countdown of a question box: it ticks once a second from count down to 0, shows the seconds
 * left in the box title and then closes the box, which counts as the negative answer. 9 gives
 * ten seconds, 59 a minute.
 */
class OptionBoxTimer implements ActionListener
{
	int count;
	Dialog box;
	String title;
	Timer timer;

	public OptionBoxTimer(int count, Object box)
	{
		this.count = count;
		if (box instanceof Dialog)
			this.box = (Dialog)box;
		timer = new Timer(1000, this);
	}

	/** Attaches the box and starts counting. */
	void start(Dialog box)
	{
		this.box = box;
		title = box.getTitle();
		box.setTitle(title + " (" + (count + 1) + ")");
		timer.start();
	}

	void stop()
	{
		timer.stop();
	}

	@Override
	public void actionPerformed(ActionEvent ev)
	{
		if (count <= 0)
		{
			timer.stop();
			box.dispose();
			return;
		}
		box.setTitle(title + " (" + count + ")");
		count--;
	}
}
