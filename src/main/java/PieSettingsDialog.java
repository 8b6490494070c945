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
		
		PieWindow pie = (PieWindow) owner;
		
		for(int i = 6; i <= k - 1; i++) 
		{
			TextField textField = new TextField();
			add(textField);
			textField.setEditable(true);
			
			// In relative mode the fields show rateYMin and rateYMax rather than yMin and
			// yMax.
			if (pie.rateMode == 0)
			{
				if(items[i].column == 101) 
					textField.setText("" + (long) pie.yMin);
				else if(items[i].column == 103) 
					textField.setText("" + (long) pie.yMax);
			}
			else
			{
				if(items[i].column == 101) 
					textField.setText("" + (long) pie.rateYMin);
				else if(items[i].column == 103) 
					textField.setText("" + (long) pie.rateYMax);
				
			}
			if(items[i].column == 100)
				textField.setText("" + pie.chartData.pointCount);
		}

		// The show-in-graph checkbox has code 105, read back by getCheckState in applyChanges.
		items[k++] = new ItemSpec(1, 105, gap*5/2, gap*92/12, 20, gap*10/12, " ", 0);
		
		Checkbox checkBox = new Checkbox(items[k-1].label);
		add(checkBox);
		if(pie.autoRangeY != 0) checkBox.setState(true);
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
			Checkbox option = new Checkbox(items[i].label);
			option.setCheckboxGroup(group);
			add(option);
			if(items[i].column == 707) 
			{
				if(pie.absoluteMode != 0) option.setState(true);
				else option.setState(false);
			} 
			else if(items[i].column == 708) 
			{
				if(pie.rateMode != 0) option.setState(true);
				else option.setState(false);
			}
			
			if( items[i].column == 709) 
			{
				if(pie.percentMode != 0) option.setState(true);
				else option.setState(false);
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
			PieWindow pie = (PieWindow) owner;
			pie.buttonStates[2] = 0;
			pie.optionsDialog = null;
			pie.focusComponent.repaint(pie.buttonRects[2].x, pie.buttonRects[2].y,
					pie.buttonRects[2].width, pie.buttonRects[2].height);
		}
		
		hide();
		dispose();
		
	} // end of close
	
	@Override
	public boolean applyChanges()
	{
		double[] doubleValue = new double[1];
		int[] intValue = new int[1];
		
		PieWindow pie = (PieWindow) owner;
		
		// Fields are stored as read, so a failure part way leaves earlier values changed.
		if(!readDoubleField(101, doubleValue, "Error in min")) return false;
		pie.yMin = doubleValue[0];
		
		if(!readDoubleField(103, doubleValue, "Error in max")) return false;
		pie.yMax = doubleValue[0];

		if(!readIntField(100, intValue, "Error in polling interval")) return false;
		// Intervals under 5 seconds are refused and the dialog stays open.
		if (intValue[0] < 5)
		{
			new ErrorDialog(
					"Polling interval should be not less than 5 sec!",
					"Error!", devwin.mainWindow, true);
			return false;
		}
		pie.pollInterval = intValue[0];
		if (pie.chartData.pointCount != pie.pollInterval)
		{
			pie.chartData.pointCount = pie.pollInterval;
			String cmd = "CLICK:IDN=32764:LND=" + pie.pollInterval;
			pie.owner.sendCommand(cmd, 0, false);
		}

		// Each mode becomes 1 or 0 from its checkbox, 0 if the control is not found.
		pie.absoluteMode = getCheckState(707);
		pie.rateMode = getCheckState(708);
		pie.percentMode = getCheckState(709);
		pie.autoRangeY = getCheckState(105);
		
		if(pie.yMin > pie.yMax) 
		{
			double buf = pie.yMin;
			pie.yMin = pie.yMax;
			pie.yMax = buf;
		}
		
		if(pie.xMin > pie.xMax) 
		{
			double buf = pie.xMin;
			pie.xMin = pie.xMax;
			pie.xMax = buf;
		}
		
		// configString must be non-empty or charAt throws; with 't' the range keeps its length but
		// starts at the oldest time.
		if( pie.configString.charAt(0) == 't') 
		{
			double len = pie.xMax - pie.xMin;
			pie.xMin = pie.chartData.oldestTime;
			pie.xMax = pie.xMin + len;
		}

		// In relative mode the entered values go to rateYMin and rateYMax, and the displayed range
		// returns to the saved fixed bounds.
		if(pie.rateMode != 0)
		{
			pie.rateYMin = pie.yMin;
			pie.rateYMax = pie.yMax;

			pie.yMin = pie.savedYMin;
			pie.yMax = pie.savedYMax;
	  }
		else
		{
			pie.savedYMin = pie.yMin;
			pie.savedYMax = pie.yMax;
		}

		// Resets the view to the start and asks for a refresh.
		pie.recenterCount = 0;
		pie.lineClientHeight = 0;
		pie.refreshFlag = 1;
		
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
