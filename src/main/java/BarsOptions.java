import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.TextField;

/**
 * Options dialog for a bar graph frame: poll interval, min and max range, automatic range change,
 * and value mode.
 */
class BarsOptions extends BaseDialog
{

	public BarsOptions(String title, ResizableGraphFrame owner)
	{
		super(title, owner);


		// Layout controls (kind 4: labels)
		int rowNum = 0;
		// Labels take items 0 to 5. The loops below address items by these fixed indices, so the
		// order of entries matters.
		items[rowNum++] = new ItemSpec(4, -1, 4, 9, 80, 11, "Poll Interval(sec)" ,0);
		items[rowNum++] = new ItemSpec(4, -1, 57, 28, 27, 10, "Y",0 );
		items[rowNum++] = new ItemSpec(4, -1,  4, 40, 26, 10, "Min",0);
		items[rowNum++] = new ItemSpec(4, -1,  4, 60, 26, 10, "Max",0);

		items[rowNum++] = new ItemSpec(4, -1,  36, 81, 105, 10, "Automatic change of ranges",0);
		items[rowNum++] = new ItemSpec(4, -1,  4, 113, 105, 10, "Show in the graph:",0);

		for (int i=0; i<=5; i++) {
			// add labels
			add(new Label(items[i].label));
		}

		// add fields (kind 5)
		items[rowNum++] = new ItemSpec(5, 101, 30, 38, 70, 12, " ",0 ); // local-var Min
		items[rowNum++] = new ItemSpec(5, 103, 30, 58, 70, 12, " ",0 ); // local-var Max
		items[rowNum++] = new ItemSpec(5, 100, 87, 7,  88, 12, " ",0 ); // local-var Poll Interval

		// Fields are items 6 to 8. Column ids 101, 103 and 100 are the ones applyChanges reads
		// back.
		BarGraphFrame bars = (BarGraphFrame) owner;
		for (int i=6; i<=8; i++) {
			TextField tf = new TextField();
			add(tf); tf.setEditable(true);
			// Absolute mode shows yMin and yMax; relative mode shows rateYMin and
			// rateYMax. Both are truncated to whole numbers.
			if (bars.rateMode == 0) {
				if (items[i].column == 101) {
					tf.setText(""+(long)bars.yMin);
				} else if (items[i].column == 103)  {
					tf.setText(""+(long)bars.yMax);
				}
			} else {
				if (items[i].column == 101) {
					tf.setText(""+(long)bars.rateYMin);
				} else if (items[i].column == 103)  {
					tf.setText(""+(long)bars.rateYMax);
				}
			}
			if (items[i].column == 100) {
				tf.setText(""+(bars.chartData.pointCount));
			}
		}

		// add Checkbox (kind 1)
		items[rowNum++] = new ItemSpec(1, 105, 30,  92, 20, 10, " ",0 ); // automatic change of ranges

		// Item 9, the automatic-range checkbox, is checked when autoRangeY is nonzero.
		Checkbox cb = new Checkbox(items[9].label);
		add(cb);
		if (bars.autoRangeY != 0) {
			cb.setState(true);
		} else {
			cb.setState(false);
		}

		// add buttons (kind 3): 1 = OK, 2 = Cancel
		items[rowNum++] = new ItemSpec(3, 1, 40,  172, 40,16, "OK",0 );
		items[rowNum++] = new ItemSpec(3, 2, 123, 172, 40,16, "Cancel",0 );
		for (int i=10; i<=11; i++) {
			add(new Button(items[i].label));
		}

		// add radio buttons (kind 2): 707 absolute, 708 relative to X, 709 percent
		items[rowNum++] = new ItemSpec(2, 707, 15,  125, 130, 10, "Absolute value" ,0);
		items[rowNum++] = new ItemSpec(2, 708, 15,  137, 130, 10, "Relative to X (e.g:packets/sec)" ,0);
		items[rowNum++] = new ItemSpec(2, 709, 15,  149, 130, 10, "Value in percents (%)" ,0);

		// The three mode radios share one group, so if several flags are nonzero, the last one set
		// to true stays checked.
		CheckboxGroup cbg = new CheckboxGroup();
		for (int i=12; i<=14; i++) {
			cb = new Checkbox(items[i].label);
			cb.setCheckboxGroup(cbg);
			add(cb);
			if (items[i].column == 707) {
				if (bars.absoluteMode != 0) {
					cb.setState(true);
				} else {
					cb.setState(false);
				}
			} else if (items[i].column == 708) {
				if (bars.rateMode != 0) {
					cb.setState(true);
				} else {
					cb.setState(false);
				}
			}
			if (items[i].column == 709) {
				if (bars.percentMode != 0) {
					cb.setState(true);
				} else {
					cb.setState(false);
				}
			}
		}

		// 6 labels, 3 fields, 1 checkbox, 2 buttons and 3 radios make 15 items.
		itemCount = rowNum; // 15 items
		width = 278;
		height = 290;

		showWindow();

	}

	/**
	 * Clears the owner's button 2 state and its options dialog, and repaints that button's area
	 * before disposing.
	 */
	void close()
	{
		if (owner != null) {
			BarGraphFrame bars  = (BarGraphFrame) owner;
			bars.buttonStates[2] = 0;
			// Drop the frame's reference to this dialog
			bars.optionsDialog = null;

			bars.focusComponent.repaint(bars.buttonRects[2].x, bars.buttonRects[2].y, bars.buttonRects[2].width, bars.buttonRects[2].height);
		}
		this.hide();
		this.dispose();
	}

	@Override
	public boolean applyChanges() {
		double[] min = new double[1], max = new double[1];
		int[] interval = new int[1];
		BarGraphFrame bars  = (BarGraphFrame) owner;

		// Each read returns false on bad input; the frame is changed only once every field is read.
		if (!readDoubleField(101, min, "Error in min")) return false;

		if (!readDoubleField(103, max, "Error in max")) return false;

		if (!readIntField(100, interval, "Error in polling interval")) return false;

		// Intervals under 5 seconds are rejected and the dialog stays open.
		if (interval[0] < 5) {
			new ErrorDialog("Polling interval should be not less than 5 sec!", "Error!", devwin.mainWindow, true);
			return false;
		}
		bars.yMin = min[0];
		bars.yMax = max[0];
		bars.pollInterval = interval[0];
		// The host is sent a command only when the interval actually changed.
		if (bars.chartData.pointCount != bars.pollInterval) {
			bars.chartData.pointCount = bars.pollInterval;
			bars.owner.sendCommand("CLICK:IDN=32764:LND="+bars.pollInterval, 0, false);
		}

		bars.absoluteMode = isChecked(707);
		bars.rateMode = isChecked(708);
		bars.percentMode = isChecked(709);
		bars.autoRangeY = isChecked(105);

		// Min and max entered in reverse are swapped, so yMin <= yMax afterwards.
		if (bars.yMin > bars.yMax) {
			double temp;
			temp = bars.yMin; bars.yMin = bars.yMax; bars.yMax = temp;
		}
		if (bars.viewStartValue > bars.viewEndValue) {
			double temp;
			temp = bars.viewStartValue; bars.viewStartValue = bars.viewEndValue; bars.viewEndValue = temp;
		}

		// On a time axis the visible span is kept and moved to start at the oldest stored time: a span
		// of 60 with oldest time 1000 becomes 1000 to 1060.
		if (bars.modeString.charAt(0) == 't') {
			double span, oldest;
			span = bars.viewEndValue - bars.viewStartValue;

			oldest = bars.chartData.oldestTime;
			bars.viewStartValue = oldest;
			bars.viewEndValue = oldest + span;
		}

		// In relative mode the entered values go to rateYMin and rateYMax, and yMin and
		// yMax are restored from savedYMin and savedYMax. Otherwise the entered values are also
		// copied into savedYMin and savedYMax.
		if (bars.rateMode != 0) {
			bars.rateYMin = bars.yMin;
			bars.rateYMax = bars.yMax;

			bars.yMin = bars.savedYMin;
			bars.yMax = bars.savedYMax;
		} else {
			bars.savedYMin = bars.yMin;
			bars.savedYMax = bars.yMax;
		}
		bars.recenterCount = 0;
        bars.activeIndex = 0;
        bars.rescalePending = 1;

        return true;
	} // applyChanges

	/**
	 * Returns 1 if the checkbox with this id is checked, and 0 if it is unchecked or not found.
	 * The cast expects the id to belong to a Checkbox.
	 */
	public int isChecked(int column) {
		int index = indexOfId(column);
		if (index == -1) {
			return 0;
		}
		Checkbox cb = (Checkbox) this.getComponent(index);
		if (cb == null) {
			return 0;
		}
		if (cb.getState() == true) {
			return 1;
		}
		return 0;
	}

} // BarsOptions
