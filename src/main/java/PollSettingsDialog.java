import java.awt.Button;
import java.awt.Color;
import java.awt.Label;
import java.awt.TextField;

class PollSettingsDialog extends BaseDialog 
{
	public PollSettingsDialog(String title, ResizableGraphFrame parent) 
	{
		super(title, parent);
		
		// itemCount covers only the first ten items, so indexOfId and indexOfComponent look at no
		// later ones.
		itemCount = 10;
		int k = 0;
		
		items[k++] = new ItemSpec(4, -1, gap * 1 / 3, gap * 3 / 4, 80, gap * 11 / 12, "Poll Interval(sec)", 0);
		items[k++] = new ItemSpec(4, -1, gap * 1 / 3, gap * 10 / 3, 36, gap * 10 / 12, "Min", 0);
		items[k++] = new ItemSpec(4, -1, gap * 1 / 3, gap * 58 / 12, 36, gap * 10 / 12, "Max", 0);
		items[k++] = new ItemSpec(4, -1, gap * 1 / 3, gap * 79 / 12, 36, gap * 10 / 12, "Critical", 0);

		// Labels are added first so component index i matches items[i]; BaseDialog looks up fields
		// by that index.
		for(int i = 0; i <= 3; i++) 
		{
			Label label = new Label(items[i].label);
			add(label);
			if(i == 3) label.setForeground(Color.red);
		}

		// Codes 101, 102, 103 and 100 are the ids applyChanges reads with readDoubleField and
		// readIntField.
		items[k++] = new ItemSpec(5, 101, gap * 5, gap * 38 / 12, 70, gap * 12 / 12, " ", 0);
		items[k++] = new ItemSpec(5, 102, gap * 5, gap * 57 / 12, 70, gap * 12 / 12, " ", 0);
		items[k++] = new ItemSpec(5, 103, gap * 5, gap * 77 / 12, 70, gap * 12 / 12, " ", 0);
		items[k++] = new ItemSpec(5, 100, gap * 87 / 12, gap * 7 / 12, 50, gap * 12 / 12, " ", 0);

		// Items 4 to 7 map to min, max, critical and poll interval in the order the items were
		// added.
		for(int i = 4; i <= k - 1; i++) 
		{
			TextField textField = new TextField();
			add(textField);
			textField.setEditable(true);
			
			GaugeWindow gauge = (GaugeWindow) owner;
			
			if(i == 4) textField.setText("" + (long) gauge.yMin);
			else if(i == 5) textField.setText("" + (long) gauge.yMax);
			else if(i == 6)
			{
				textField.setForeground(Color.red);
				textField.setText("" + (long) gauge.criticalValue);
			}
			else if(i == 7) textField.setText("" + gauge.chartData.pointCount);
		}

		items[k++] = new ItemSpec(3, 1, gap * 17 / 12, gap * 102 / 12, 40, gap * 16 / 12, "OK", 0);
		items[k++] = new ItemSpec(3, 2, gap * 13 / 2, gap * 102 / 12, 40, gap * 16 / 12, "Cancel", 0);

		// The last two items are OK and Cancel; OK has code 1, which handleEvent treats as apply.
		for(int i = k - 2; i <= k - 1; i++) 
		{
			Button b = new Button(items[i].label);
			add(b);
		}

		// Size scales with gap, e.g. 12 * 215 / 12 = 215 by 190 at the default gap of 12.
		width = gap * 215 / 12;
		height = gap * 190 / 12;

		showWindow();
	}

	@Override
	public void close() 
	{   
		if(owner != null) 
		{
			GaugeWindow gauge = (GaugeWindow) owner;
			gauge.optionsOpen = 0;
			gauge.optionsDialog = null;
			// Repaints only the options button so it no longer shows as pressed.
			gauge.focusComponent.repaint(gauge.insetX(gauge.optionsButton.x), gauge.insetY(gauge.optionsButton.y),
					gauge.optionsButton.width, gauge.optionsButton.height);
		}
		hide();
		dispose();
	}
	
	@Override
	public boolean applyChanges()
	{
		double[] doubleValue = new double[1];
		int[] intValue = new int[1];
		
		GaugeWindow gauge = (GaugeWindow) owner;
		
		// Each field is written to the gauge as soon as it parses, so a later failure leaves
		// earlier fields already changed.
		if(!readDoubleField(101, doubleValue, "Error in min")) return false;
		gauge.yMin = doubleValue[0];
		
		if(!readDoubleField(102, doubleValue, "Error in max")) return false;
		gauge.yMax = doubleValue[0];
		
		if(!readDoubleField(103, doubleValue, "Error in critical")) return false;
		gauge.criticalValue = doubleValue[0];
		
		if(!readIntField(100, intValue, "Error in polling interval")) return false;
		// Intervals under 5 seconds are refused and the dialog stays open.
		if (intValue[0] < 5)
		{
			new ErrorDialog(
					"Polling interval should be not less than 5 sec!",
					"Error!", devwin.mainWindow, true);
			return false;
		}
		gauge.pollInterval = intValue[0];
		// The command is sent only when the interval changed, and pointCount is updated first.
		if (gauge.chartData.pointCount != gauge.pollInterval)
		{
			gauge.chartData.pointCount = gauge.pollInterval;
			String cmd = "CLICK:IDN=32764:LND=" + gauge.pollInterval;
			gauge.owner.sendCommand(cmd, 0, false);
		}
		
		// Min and max are swapped if reversed, so min <= max afterwards.
		if(gauge.yMin > gauge.yMax) 
		{
			double buffer = gauge.yMin;
			gauge.yMin = gauge.yMax;
			gauge.yMax = buffer;
		}
		
		// A critical value above max becomes the new max, and the old max becomes critical.
		if(gauge.criticalValue > gauge.yMax) 
		{
			double buffer = gauge.criticalValue;
			gauge.criticalValue = gauge.yMax;
			gauge.yMax = buffer;
		}
		
		return true;
	}
}
