import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.TextField;

class PieSettingsDialog extends BaseDialog 
{
	public PieSettingsDialog(String title, ResizableGraphFrame parent) 
	{
		super(title, parent);
		
		int k = 0;
		
		// Six labels come first, so text fields start at index 6 and components keep item order.
		items[k++] = new ItemSpec(4, -1, gap/3, gap*3/4, 80, gap*11/12, "Poll Interval(sec)", 0);
		items[k++] = new ItemSpec(4, -1, gap*57/12, gap*28/12, 27, gap*10/12, "Y", 0);
		items[k++] = new ItemSpec(4, -1, gap/3, gap*10/3, 26, gap*10/12, "Min", 0);
		items[k++] = new ItemSpec(4, -1, gap/3, gap*5, 26, gap*10/12, "Max", 0);
		items[k++] = new ItemSpec(4, -1, gap*3, gap*81/12, 105, gap*10/12, "Automatic change of ranges", 0);
		items[k++] = new ItemSpec(4, -1, gap/3, gap*113/12, 105, gap*10/12, "Show in the graph:", 0);
		
		for(int i = 0; i <= 5; i++)
			add(new Label(items[i].label));
		
		items[k++] = new ItemSpec(5, 101, gap*5/2, gap*38/12, 70, gap*12/12, " ", 0);
		items[k++] = new ItemSpec(5, 103, gap*5/2, gap*58/12, 70, gap*12/12, " ", 0);
		items[k++] = new ItemSpec(5, 100, gap*87/12, gap*7/12, 88, gap*12/12, " ", 0);
		
		PieWindow bars = (PieWindow) owner;
		
		for(int i = 6; i <= k - 1; i++) 
		{
			TextField textField = new TextField();
			add(textField);
			textField.setEditable(true);
			
			// In relative mode the fields show rateYMin and rateYMax rather than yMin and
			// yMax.
			if (bars.rateMode == 0)
			{
				if(items[i].column == 101) 
					textField.setText("" + (long) bars.yMin);
				else if(items[i].column == 103) 
					textField.setText("" + (long) bars.yMax);
			}
			else
			{
				if(items[i].column == 101) 
					textField.setText("" + (long) bars.rateYMin);
				else if(items[i].column == 103) 
					textField.setText("" + (long) bars.rateYMax);
				
			}
			if(items[i].column == 100)
				textField.setText("" + bars.chartData.pointCount);
		}

		// The show-in-graph checkbox has code 105, read back by getCheckState in applyChanges.
		items[k++] = new ItemSpec(1, 105, gap*5/2, gap*92/12, 20, gap*10/12, " ", 0);
		
		Checkbox checkBox = new Checkbox(items[k-1].label);
		add(checkBox);
		if(bars.autoRangeY != 0) checkBox.setState(true);
		else checkBox.setState(false);

		items[k++] = new ItemSpec(3, 1, gap*10/3, gap*172/12, 40, gap*16/12, "OK", 0);
		items[k++] = new ItemSpec(3, 2, gap*41/4, gap*172/12, 40, gap*16/12, "Cancel", 0);

		for(int i = k - 2; i <= k - 1; i++) 
		{
			Button b = new Button(items[i].label);
			add(b);
		}

		// index marks the Cancel item; the radio options follow it.
		int index = k - 1;
		items[k++] = new ItemSpec(2, 707, gap*5/4, gap*125/12, 130, gap*10/12, "Absolute value", 0);
		items[k++] = new ItemSpec(2, 708, gap*5/4, gap*137/12, 130, gap*10/12, "Relative to X (e.g:packets/sec)", 0);
		items[k++] = new ItemSpec(2, 709, gap*5/4, gap*149/12, 130, gap*10/12, "Value in percents (%)", 0);

		// Putting all three options in one group keeps at most one selected.
		CheckboxGroup group = new CheckboxGroup();
		
		for(int i = index + 1; i <= k - 1; i++) 
		{
			Checkbox checkBox1 = new Checkbox(items[i].label);
			checkBox1.setCheckboxGroup(group);
			add(checkBox1);
			if(items[i].column == 707) 
			{
				if(bars.absoluteMode != 0) checkBox1.setState(true);
				else checkBox1.setState(false);
			} 
			else if(items[i].column == 708) 
			{
				if(bars.rateMode != 0) checkBox1.setState(true);
				else checkBox1.setState(false);
			}
			
			if( items[i].column == 709) 
			{
				if(bars.percentMode != 0) checkBox1.setState(true);
				else checkBox1.setState(false);
			}
			
		}

		// Set after all items are added, unlike PollSettingsDialog, so every item is searchable by
		// id.
		itemCount = k;
		// At the default gap of 12 this gives 278 by 290 pixels.
		width = gap*139/6;
		height = gap*145/6;

		showWindow();
	}
	
	void close() 
	{
		if(owner != null) 
		{
			PieWindow bars = (PieWindow) owner;
			bars.buttonStates[2] = 0;
			bars.optionsDialog = null;
			bars.focusComponent.repaint(bars.buttonRects[2].x, bars.buttonRects[2].y,
					bars.buttonRects[2].width, bars.buttonRects[2].height);
		}
		
		hide();
		dispose();
		
	} // end of close
	
	@Override
	public boolean applyChanges()
	{
		double[] aDouble = new double[1];
		int[] iInteger = new int[1];
		
		PieWindow bars = (PieWindow) owner;
		
		// Fields are stored as read, so a failure part way leaves earlier values changed.
		if(!readDoubleField(101, aDouble, "Error in min")) return false;
		bars.yMin = aDouble[0];
		
		if(!readDoubleField(103, aDouble, "Error in max")) return false;
		bars.yMax = aDouble[0];

		if(!readIntField(100, iInteger, "Error in polling interval")) return false;
		// Intervals under 5 seconds are refused and the dialog stays open.
		if (iInteger[0] < 5)
		{
			new ErrorDialog(
					"Polling interval should be not less than 5 sec!",
					"Error!", devwin.mainWindow, true);
			return false;
		}
		bars.pollInterval = iInteger[0];
		if (bars.chartData.pointCount != bars.pollInterval)
		{
			bars.chartData.pointCount = bars.pollInterval;
			String cmd = "CLICK:IDN=32764:LND=" + bars.pollInterval;
			bars.owner.sendCommand(cmd, 0, false);
		}

		// Each mode becomes 1 or 0 from its checkbox, 0 if the control is not found.
		bars.absoluteMode = getCheckState(707);
		bars.rateMode = getCheckState(708);
		bars.percentMode = getCheckState(709);
		bars.autoRangeY = getCheckState(105);
		
		if(bars.yMin > bars.yMax) 
		{
			double buf = bars.yMin;
			bars.yMin = bars.yMax;
			bars.yMax = buf;
		}
		
		if(bars.xMin > bars.xMax) 
		{
			double buf = bars.xMin;
			bars.xMin = bars.xMax;
			bars.xMax = buf;
		}
		
		// configString must be non-empty or charAt throws; with 't' the range keeps its length but
		// starts at the oldest time.
		if( bars.configString.charAt(0) == 't') 
		{
			double len = bars.xMax - bars.xMin;
			bars.xMin = bars.chartData.oldestTime;
			bars.xMax = bars.xMin + len;
		}

		// In relative mode the entered values go to rateYMin and rateYMax, and the displayed range
		// returns to the saved fixed bounds.
		if(bars.rateMode != 0)
		{
			bars.rateYMin = bars.yMin;
			bars.rateYMax = bars.yMax;

			bars.yMin = bars.savedYMin;
			bars.yMax = bars.savedYMax;
	  }
		else
		{
			bars.savedYMin = bars.yMin;
			bars.savedYMax = bars.yMax;
		}

		// Resets the view to the start and asks for a refresh.
		bars.recenterCount = 0;
		bars.lineClientHeight = 0;
		bars.refreshFlag = 1;
		
		return true;
	}
	
	/**
	 * Returns 1 if checked, else 0, including when the id or component is missing.
	 */
	public int getCheckState(int controlId)
	{
		int index = indexOfId(controlId);
		if (index == -1)
			return 0;
		
		Checkbox cb = (Checkbox)getComponent(index);
		if (cb == null)
			return 0;
		if (cb.getState())
			return 1;
		else
			return 0;
	}
	
}
