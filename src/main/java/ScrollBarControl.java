import java.awt.Event;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

/**
 * Scroll bar control (kind 8), horizontal when its item is wider than high. Each one-line step is
 * handed to the owner window as an old-style SCROLL_LINE_UP or SCROLL_LINE_DOWN event with this
 * bar as its target, the form ClientWindow.handleEvent reads; page steps and thumb drags send
 * nothing.
 */
class ScrollBarControl extends JScrollBar implements AdjustmentListener {
	ClientWindow owner;
	FieldLayout item;
	int lastValue;

	public ScrollBarControl(ClientWindow owner, FieldLayout item) {
		super(item.width > item.height ? HORIZONTAL : VERTICAL);
		this.owner = owner;
		this.item = item;
		this.item.component = this;
		this.item.owner = owner;
		lastValue = getValue();
		addAdjustmentListener(this);
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		int step = e.getValue() - lastValue;
		lastValue = e.getValue();
		if ((step == 0) || (Math.abs(step) > getUnitIncrement()) || getValueIsAdjusting())
			return;
		owner.postEvent(new Event(this, (step < 0) ? Event.SCROLL_LINE_UP : Event.SCROLL_LINE_DOWN,
				Integer.valueOf(lastValue)));
	}
}
