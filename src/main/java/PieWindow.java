/*
 * Keeps a rolling history of up to 48 series of (value, time) samples, tracks their value or slope
 * range, and paints the newest enabled values as a pie chart with a row of toggle buttons beneath
 * it. The constructor registers the window in chartData and binds the button images. It then calls
 * applySettings, which copies chartData's history, puts the bounds in order and reads mode flags
 * from the record and its format string, before any layout runs. pushSample then appends each new
 * row, stretches the vertical and horizontal ranges when auto-ranging is on, and repaints.
 * onLayoutChanged sizes plotArea and the button rectangles, which paintExtra and onPressAt share,
 * while the mapping methods and paintExtra borrow yMin and yMax for percent or rate scales and
 * restore them from savedYMin and savedYMax.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

class PieWindow extends ResizableGraphFrame
{
	/**
	 * Indexed [series][row][k]: k 0 holds the value and k 1 the time, and rows 0..sampleCount-1
	 * are filled oldest first.
	 */
	public double[][][] seriesData;
	/**
	 * Set to 1 once pushSample has had to shift rows out; applySettings clears it.
	 */
	public int bufferFull;

	/**
	 * Format flags read by position: char 0 't' selects time mode, char 2 'n' hides the buttons, a
	 * '0' at char 3 or char 4 turns off vertical or horizontal auto-ranging, char 5 '1' sets
	 * showCriticalLine, and char 6 '1' drops the copied history on the next applySettings.
	 */
	public String configString;

	public double xMax;
	public double xMin;
	
	/**
	 * plotArea is the pie's bounding box and the reference for all value-to-pixel mapping;
	 * gridArea has the same size but is built without insetX/insetY and is what drawFrame
	 * outlines.
	 */
	public Rectangle plotArea;
	public Rectangle gridArea;

	public Font labelFont = null;
	public int lineHeight;
	public int labelX;
	public int gridDivisions;
	public int labelPadding;
	public int rowHeight;

	public int[] primaryIconIndex;
	public int[] secondaryIconIndex;
	/**
	 * Each entry is 0 or 1; onPressAt flips it, and paintExtra shows the secondary icon when it is
	 * 1.
	 */
	public int[] buttonStates;
	public Rectangle[] buttonRects;

	public Rectangle hoverArea;
	public String[] seriesLabels;
	public int seriesCount;
	
	/**
	 * 0 hides a series, -1 colours it with colorTable[seriesColorIndex[i]], and a positive n
	 * colours it with colorTable[n - 1].
	 */
	public int[] seriesEnabled;
	public int[] seriesColorIndex;
	public int nextColorIndex;

	/**
	 * When pushSample finds 1 here it clears the flag and marks the vertical range for update.
	 */
	public int refreshFlag;
	
	public long timeStamp;

	/**
	 * The format test at the top reads the configString left by the previous call (null on the
	 * first call), because record.format replaces it only further down.
	 */
	public void applySettings(GroupController group,ParamRecord record)
	{
		bufferFull = 0;
		refreshFlag = 0;

		dataRangeSet = false;

		if (configString != null)
		{
			if (configString.length() >= 7)
			{
				if (configString.charAt(6) == '1')
				{
					// Zeroing chartData.sampleCount makes the copy loop below run no times, so the
					// window restarts empty.
					chartData.sampleCount = 0;
				}
			}
		}
		
		sampleCount = chartData.sampleCount;

		// The range scan covers all 48 series whether enabled or not, so dataMin and dataMax start
		// from the whole copied history.
		for (int j = 0;j < sampleCount;j++)
		{
			for (int series = 0;series < 48;series++)
			{
				seriesData[series][j][0] = chartData.history[series][j][0];
				seriesData[series][j][1] = chartData.history[series][j][1];
				
				if (record.valueMode == 1)
				{
					if (j > 0)
					{
						// Slope between neighbouring rows is value change over time change.
						// Example: values 10 then 16 at times 2 then 5 give 2.
						double slope = (seriesData[series][j][0] - seriesData[series][j - 1][0]) / (seriesData[series][j][1] - seriesData[series][j - 1][1]);

						if (!dataRangeSet)
						{
							// The first value seen seeds both bounds; after that dataMax tracks the
							// maximum and dataMin the minimum.
							dataMax = dataMin = slope;

							dataRangeSet = true;
						}
						else
						{
							if (slope > dataMax)
							{
								dataMax = slope;
							}
							
							if (slope < dataMin)
							{
								dataMin = slope;
							}
						}
					}
				}
				else
				{
					double value = seriesData[series][j][0];

					if (!dataRangeSet)
					{
						dataMax = dataMin = value;

						dataRangeSet = true;
					}
					else
					{
						if (value > dataMax)
						{
							dataMax = value;
						}
						
						if (value < dataMin)
						{
							dataMin = value;
						}
					}
				}
			}
		}

		graphIndex = (int)record.slot;

		// record.minValue goes to yMax and maxValue to yMin; the swap below orders them whichever
		// way the record holds them.
		yMax = record.minValue;
		yMin = record.maxValue;
		criticalValue = record.criticalValue;
		
		// After this swap yMax always holds the larger bound and yMin the smaller, which the
		// vertical mapping relies on.
		if (yMin > yMax)
		{
			double t = yMin;
			yMin = yMax;
			yMax = t;
		}
		
		xMax = record.xMax;
		xMin = record.xMin;
		
		// This keeps xMin <= xMax, so the horizontal span xMax - xMin is never
		// negative.
		if (xMin > xMax)
		{
			double t = xMin;
			xMin = xMax;
			xMax = t;
		}
		
		// charAt(0) below needs a non-empty format string.
		configString = record.format;

		// In time mode ('t' first) the horizontal window keeps its width but starts at the oldest
		// stored time. Example: xMax 60 and xMin 0 with oldestTime 1000 give a range of
		// 1000..1060.
		if (configString.charAt(0) == 't')
		{
			double span = xMax - xMin;

			xMin = chartData.oldestTime;
			timeStamp = chartData.elapsed;
			
			xMax = xMin + span;

			pollInterval = chartData.pointCount;
		}

		// Exactly one of the three mode flags ends up set to 1.
		percentMode = absoluteMode = rateMode = 0;

		// Value mode 1 switches to slope mode using its own vertical range (rateYMin..rateYMax),
		// mode 2 to a fixed 0..100 percent scale, and any other value to plain values.
		switch (record.valueMode)
		{
			case 0:
				absoluteMode = 1;
				break;

			case 1:
				rateMode = 1;
				rateYMin = yMin;
				rateYMax = yMax;
				break;

			case 2:
				percentMode = 1;
				break;

			default:
				absoluteMode = 1;
				break;
		}

		// Auto-ranging is on by default, and only an explicit '0' turns it off; a format string
		// too short to reach that position keeps the default.
		autoRangeX = 1;
		autoRangeY = 1;
		showCriticalLine = 0;

		if (configString.length() >= 4)
		{
			if (configString.charAt(3) == '0')
			{
				autoRangeY = 0;
			}
		}

		if (configString.length() >= 5)
		{
			if (configString.charAt(4) == '0')
			{
				autoRangeX = 0;
			}
		}

		if (configString.length() >= 6)
		{
			if (configString.charAt(5) == '1')
			{
				showCriticalLine = 1;
			}
		}

/* Reset range state and series flags */
		recenterCount = 0;
		activeIndex = 0;
		// savedYMin and savedYMax keep the saved vertical range; the mapping and paint methods overwrite
		// yMin and yMax for a while and restore them from here.
		savedYMin = yMin;
		savedYMax = yMax;
		nextColorIndex = 0;

		// Every series starts disabled, so paintExtra draws no slice and pushSample tracks no
		// range for it until its seriesEnabled entry is made non-zero.
		for (int i = 0;i < 48;i++)
		{ 
			seriesEnabled[i] = 0;
			seriesColorIndex[i] = -1;
		}

		statusText = record.name;
		caption = record.description;
		unitLabel = record.unit;
		hostControlId = record.hostControlId;
		legendControlId = record.legendControlId;
	}

	public PieWindow(ClientWindow clientWindow,GroupController group,String panelId,ParamRecord record)
	{
		super(clientWindow,group,panelId);

		graphIndex = (int)record.slot;

		// This window registers itself under its slot before settings are applied, so
		// chartData can reach it by that slot.
		chartData.pieWindows[graphIndex] = this;

		buttonStates = new int[5];
		buttonRects = new Rectangle[5];

		// The second dimension is 122 so pushSample can reach sampleCount == 122 before shifting;
		// after the shift at most 121 rows are ever held, and rows 0..120 are the live window.
		seriesData = new double[49][122][2];
		seriesLabels = new String[48];

		seriesEnabled = new int[48];
		seriesColorIndex = new int[48];

		this.mode = "TBR";

		plotArea = new Rectangle(0, 0, 0, 0);
		gridArea = new Rectangle(0, 0, 0, 0);
		hoverArea = new Rectangle(0, 0, 0, 0);

		for (int i = 0;i < 5;i++)
		{
			buttonRects[i] = new Rectangle(0, 0, 0, 0);
		}

		popupWindow = null;
		optionsDialog = null;

		if (record.hostControlId == 0)
		{
			// For a standalone window slot 3 supplies the window icon; a groupSlots entry of -1
			// means no image was bound, and the icon is left as it is.
			chartData.bindGroup("BMP_BTPIES", 3, graphIndex + 400);

			int index = chartData.groupSlots[3];

			if (index != -1)
			{
				Image image = this.owner.appWindow.images[index];

				setIconImage(image);
			}
		}

		// Slots 4..13 hold the off and on images for the five buttons in pairs, and the index
		// tables below pick from them.
		chartData.bindGroup("BMP_OP0", 4, graphIndex + 400);
		chartData.bindGroup("BMP_OP1", 5, graphIndex + 400);
		
		chartData.bindGroup("BMP_SS0", 6, graphIndex + 400);
		chartData.bindGroup("BMP_SS1", 7, graphIndex + 400);
		
		chartData.bindGroup("BMP_LG0", 8, graphIndex + 400);
		chartData.bindGroup("BMP_LG1", 9, graphIndex + 400);
		
		chartData.bindGroup("BMP_HL0", 10, graphIndex + 400);
		chartData.bindGroup("BMP_HL1", 11, graphIndex + 400);
		
		chartData.bindGroup("BMP_QT0", 12, graphIndex + 400);
		chartData.bindGroup("BMP_QT1", 13, graphIndex + 400);
		
		primaryIconIndex = new int[5];
		secondaryIconIndex = new int[5];

		// 06, 07, 04 and 05 are octal literals equal to 6, 7, 4 and 5. Button 0 therefore uses
		// slots 6/7, button 1 uses 8/9, button 2 uses 4/5, button 3 uses 10/11 and button 4 uses
		// 12/13.
		primaryIconIndex[0] = 06;
		secondaryIconIndex[0] = 07;

		primaryIconIndex[1] = 8;
		secondaryIconIndex[1] = 9;

		primaryIconIndex[2] = 04;
		secondaryIconIndex[2] = 05;

		primaryIconIndex[3] = 10;
		secondaryIconIndex[3] = 11;

		primaryIconIndex[4] = 12;
		secondaryIconIndex[4] = 13;

		/* Button States */
		buttonStates[0] = 0;
		buttonStates[1] = 0;
		buttonStates[2] = 0;
		buttonStates[3] = 0;
		buttonStates[4] = 0;

		// applySettings must run before the layout code below, because onLayoutChanged reads
		// configString and percentMode.
		applySettings(group, record);

		// With hostControlId 0 the window paints itself. Otherwise it draws into the host
		// component found by that id, with zero insets, and gives that component a back-reference
		// to this object.
		if (hostControlId == 0)
		{
			focusComponent = this;
			setTitle(caption);
			showGraph(panelId);
		}
		else
		{
			customInsets = new Insets(0, 0, 0, 0);

			int index = this.owner.findControlIndex(hostControlId);
			
			focusComponent = this.owner.getComponentAt(index);
			
			if (focusComponent instanceof GraphLabel)
			{
				((GraphLabel)focusComponent).owner = this;
			}
			else
			{
				if (focusComponent instanceof KeyButton)
				{
					((KeyButton)focusComponent).dialog = this;
				}
			}
			
			onLayoutChanged();
			
			focusComponent.repaint();
		}

		// A legend window opens at once when the record names a legend control.
		if (legendControlId != 0)
		{
			popupWindow = new LegendWindow("BARS LEGEND", this);
		}
	}

	/**
	 * Inverse of valueToX. Example: plotArea.x 10, width 100, xMin 0 and xMax 60 turn x 60 into
	 * offset 50 and value 30.
	 */
	public double xToValue(int x)
	{
	    double offset = x - plotArea.x;
	    
	    return xMin + (xMax - xMin) * offset / plotArea.width;
	}
	
	public double yToValue(int y)
	{
	    double offset;
	   
	    // In percent mode pixels map onto 0..100, and in rate mode onto rateYMin..rateYMax,
	    // instead of the stored yMin..yMax.
	    if (percentMode != 0)
	    {
	    	yMin = 0.0;
	    	yMax = 100.0;
	    }
	    
	    if (rateMode != 0)
	    {
	    	yMin = rateYMin;
	    	yMax = rateYMax;
	    }
	    
	    offset = y - plotArea.y;

	    // The top edge maps to yMax (the maximum) and the bottom edge to yMin, so the vertical
	    // axis grows upward.
	    double value = yMax - (yMax - yMin) * offset / plotArea.height;

        // Restoring the saved range here keeps the temporary scale from leaking into other methods
        // that read yMin and yMax.
        yMin = savedYMin;
	    yMax = savedYMax;

	    return value;
	}
	
	/**
	 * The cast cuts toward zero. With the numbers used for xToValue, value 30 gives 10 + 100 * 30
	 * / 60 = 60.
	 */
	public int valueToX(double value)
	{
		double offset = value - xMin;
	    
	    return (int) (plotArea.x + plotArea.width * offset / (xMax - xMin));
	}
	
	public int valueToY(double value)
	{
		double scaled = value;

		double offset;

		if (percentMode != 0)
		{
			// The value becomes a percent of the stored range before yMin and yMax are replaced.
			// Example: yMin 0, yMax 50 and value 25 give 50, which lands halfway down the plot.
			scaled = (value - yMin) * 100.0 / (yMax - yMin);

			yMin = 0.0;
			yMax = 100.0;
		}

		if (rateMode != 0)
		{
			yMin = rateYMin;
			yMax = rateYMax;
		}

		offset = scaled - yMin;

		// Larger values give a smaller pixel y, so yMax sits at plotArea.y and yMin at the bottom
		// edge.
		int pixelY = (int)(plotArea.y + plotArea.height - plotArea.height * offset / (yMax - yMin));

		yMin = savedYMin;
	    yMax = savedYMax;

	    return pixelY;
	}
	
	public void repaintPlot()
	{
		// The repainted region covers the plot plus one pixel, and 22 further rows below it.
		focusComponent.repaint(plotArea.x, plotArea.y, plotArea.width + 1, plotArea.height + 1 + 22);
	}

	/**
	 * Expects values and times with at least 48 entries each; in time mode it overwrites entries
	 * of times with timeStamp, so the caller's array changes.
	 */
	public void pushSample(double[] values, double[] times)
	{
		int currentX;
		int lastX;

		Point[] strip = new Point[4];

		for (int i = 0;i < 4;i++)
		{
			strip[i] = new Point(0, 0);
		}
	
		int[] toUpdate = new int[5];

		if (configString.charAt(0) == 't')
		{
			timeStamp = chartData.elapsed;
		}

		// sampleCount counts stored samples, so index sampleCount - 1 is always the newest row and
		// sampleCount - 2 the one before it.
		sampleCount++;

		// When the buffer overflows, rows 1..120 move down one place and sampleCount falls back to
		// 121, so the new sample always lands in the last row. Example: the 122nd push shifts and
		// writes row 120.
		if (sampleCount == 122)
		{
			bufferFull = 1;

			for (int series = 0;series < 48;series++)
			{
				for (int j = 0;j <= 119;j++)
				{
					seriesData[series][j][0] = seriesData[series][j + 1][0];
					seriesData[series][j][1] = seriesData[series][j + 1][1];
				}
			}
			
			sampleCount--;
		}
		
		if (refreshFlag == 1)
		{
			refreshFlag = 0;
			
			toUpdate[2] = 1;
		}

		// A row is stored for every series, but disabled ones skip range tracking and re-centring.
		for (int series = 0;series < 48;series++)
		{
			if (configString.charAt(0) == 't')
			{
				times[series] = timeStamp;
			}
		
			seriesData[series][sampleCount - 1][0] = values[series];
			seriesData[series][sampleCount - 1][1] = times[series];
		
			if (seriesEnabled[series] == 0)
			{
				continue;
			}

			if (rateMode != 0)
			{
				if (sampleCount >= 2)
				{
					double slope = (values[series] - seriesData[series][sampleCount - 2][0]) / (times[series] - seriesData[series][sampleCount - 2][1]);

					if (!dataRangeSet)
					{
						dataMax = dataMin = slope;

						dataRangeSet = true;
					}
					else
					{
						if (slope > dataMax)
						{
							dataMax = slope;
						}

						if (slope < dataMin)
						{
							dataMin = slope;
						}
					}

					// Growing a bound adds a tenth of the current span as margin. Example: a rate
					// range of 0..100 and a slope of 150 give rateYMax 160.
					if (autoRangeY != 0)
					{
						if (dataMax > rateYMax)
						{
							rateYMax = dataMax + (rateYMax - rateYMin) / 10.0;

							toUpdate[2] = 1;
						}

						if (dataMin < rateYMin)
						{
							rateYMin = dataMin - (rateYMax - rateYMin) / 10.0;

							toUpdate[2] = 1;
						}

						// When the top data value sits within 1% of the span above the lower
						// bound, the upper bound shrinks to a tenth of the span above it. Example:
						// range 0..1000 and dataMax 5 give rateYMax 100.
						if ((dataMax > rateYMin) && (dataMax - rateYMin < (rateYMax - rateYMin) / 100.0))
						{	
							rateYMax = (rateYMin + (rateYMax - rateYMin) / 10.0);

							toUpdate[2] = 1;
						}
					}
				}
			}
			else
			{
				if (!dataRangeSet)
				{
					dataMax = dataMin = values[series];

					dataRangeSet = true;
				}
				else
				{
					if (values[series] > dataMax)
					{
						dataMax = values[series];
					}

					if (values[series] < dataMin)
					{
						dataMin = values[series];
					}
				}
			
				if (autoRangeY != 0)
				{
					// Unlike the rate branch, this branch also writes savedYMax and savedYMin,
					// because the mapping and paint methods restore yMin and yMax from them.
					if (dataMax > yMax)
					{
						yMax = dataMax + (yMax - yMin) / 10.0;
						savedYMax = yMax;
				
						toUpdate[4] = 1;
					}
					if (dataMin < yMin)
					{
						yMin = dataMin - (yMax - yMin) / 10.0;
						savedYMin = yMin;
					
						toUpdate[4] = 1;
					}
					if ((dataMax > yMin) && (dataMax - yMin < (yMax - yMin) / 100.0))
					{	
						savedYMax = (yMin + (yMax - yMin) / 10.0);
						yMax = savedYMax;
					
						toUpdate[4] = 1;
					}
				}
			}

			// A time outside the window moves it. In time mode the window's right edge follows the
			// newest time. Otherwise the window is re-centred and widened by recenterCount tenths, and
			// recenterCount grows with every re-centre.
			if (((times[series] > xMax) || (times[series] < xMin)) && (autoRangeX != 0))
			{
				if (configString.charAt(0) == 't')
				{
					double span = xMax - xMin;

					xMax = times[series];
					xMin = xMax - span;
				}
				else
				{
					// Example: xMin 0, xMax 100, recenterCount 0 and time 130 give span 100, xMin
					// 80 and xMax 180, and recenterCount becomes 1, so the next re-centre widens
					// the span by a tenth.
					double span = xMax - xMin;

					span += recenterCount * span / 10.0;	

					recenterCount++;

					xMin = times[series] - span / 2.0;
					
					xMax = xMin + span;
				}

				toUpdate[3] = 1;
			}

			// The strip is worked out from two neighbouring x positions, widened by a pixel
			// on each side, and reaches one pixel below the plot.
			if (sampleCount > 1)
			{
				currentX = valueToX(seriesData[series][0 + (sampleCount - 1)][1]);
				lastX = valueToX(seriesData[series][0 + (sampleCount - 2)][1]);

				if (currentX > lastX)
				{
					currentX += 1;
					
					lastX -= 1;

					strip[0].x = lastX;
					strip[0].y = plotArea.y; 
			
					strip[1].x = currentX;
					strip[1].y = plotArea.y; 

					strip[2].x = currentX;
					strip[2].y = plotArea.y + plotArea.height + 1; 

					strip[3].x = lastX;
					strip[3].y = plotArea.y + plotArea.height + 1; 
				}
				else
				{
					currentX -= 1;
					
					lastX += 1;
	
					strip[0].x = currentX;
					strip[0].y = plotArea.y; 
			
					strip[1].x = lastX;
					strip[1].y = plotArea.y; 

					strip[2].x = lastX;
					strip[2].y = plotArea.y + plotArea.height + 1; 

					strip[3].x = currentX;
					strip[3].y = plotArea.y + plotArea.height + 1; 
				}

				toUpdate[0] = 1;
			}
		}

		// While button 4 is on, samples are still stored, but neither the window nor the legend is
		// refreshed.
		if (buttonStates[4] == 1)
		{
			return;
		}
	
		focusComponent.repaint();
		
		if (popupWindow != null)
		{
			// The legend receives the index of the newest row.
			popupWindow.setLevel(sampleCount - 1);
		}
	}

	/**
	 * Reads configString and percentMode, so applySettings must already have run.
	 */
	@Override
	public void onLayoutChanged()
	{
		String labelText;

		double buttonSizeFactor = 0.121;

		Dimension currentSize = focusComponent.size();
		Insets insets = insets();

		clientWidth = currentSize.width - insets.left - insets.right;
		clientHeight = currentSize.height - insets.top - insets.bottom;

		// Buttons are 12.1% of the client height and each text row a fiftieth of it; the font is
		// one point larger than a row.
		buttonSize = (int)(clientHeight * buttonSizeFactor);

		gridDivisions = 50;
		rowHeight = clientHeight / gridDivisions;

		labelPadding = rowHeight / 2 + 1;

	    // The sample strings are only measured, never drawn; their width sets the left margin and
	    // labelX, and percent labels need less room.
	    if (percentMode != 0)
	    {
	    	labelText = "AAAAXXX";
	    }
	    else
	    {
	    	labelText = "-AAA.AAA MXX";
	    }
		
		labelFont = new Font("Helvetica", Font.BOLD, 1 + rowHeight);
		
		int labelWidth = focusComponent.getFontMetrics(labelFont).stringWidth(labelText);
		int fontHeight = focusComponent.getFontMetrics(labelFont).getHeight();
	
		labelX = (int)(-1 + labelWidth - buttonSize * 0.2);
		lineHeight = fontHeight;

		if ((configString.length() < 3) || (configString.charAt(2) != 'n'))
		{
			// With buttons, the plot starts half a button below the top and leaves two button
			// heights beneath it; the 'n' layout keeps only 0.9 below, so the pie grows taller.
			gridArea.reshape(labelWidth / 2, (int)(0.5 * buttonSize), (int)(clientWidth - 0.5 * buttonSize - labelWidth + labelWidth / 2), (int)(clientHeight - 2 * buttonSize - 0.5 * buttonSize));
			
			plotArea.reshape(insetX(labelWidth / 2), insetY((int)(0.5 * buttonSize)), (int)(clientWidth - 0.5 * buttonSize - labelWidth + labelWidth / 2), (int)(clientHeight - 2 * buttonSize - 0.5 * buttonSize));

			int buttonX = 0;

			for (int i = 0;i < 5;i++)
			{
				// Button 0 ends flush with the plot's right edge, and each later button sits 1.5
				// button widths further left.
				buttonX = (int)(plotArea.x + plotArea.width - 1 * i * (buttonSize * 1.500) - buttonSize);

				int buttonHeight = (buttonSize * 2) / 3;
				// buttonY is halfway between the plot bottom and the client bottom; the three
				// buttonSize terms almost cancel, for example 10 + 10 - 20 = 0 when buttonSize is
				// 30.
				int buttonY = plotArea.y + plotArea.height + (clientHeight + insets.top - (plotArea.y + plotArea.height)) / 2 + buttonSize / 3 + buttonSize / 3 - buttonSize * 2 / 3;

				buttonRects[i].reshape(buttonX, buttonY, buttonSize * 1, buttonHeight);
			}
		}
		else
		{
			gridArea.reshape(labelWidth / 2, (int)(0.5 * buttonSize), (int)(clientWidth - 0.5 * buttonSize - labelWidth + labelWidth / 2), (int)(clientHeight - 1.4 * buttonSize));
			
			plotArea.reshape(insetX(labelWidth / 2), insetY((int)(0.5 * buttonSize)), (int)(clientWidth - 0.5 * buttonSize - labelWidth + labelWidth / 2), (int)(clientHeight - 1.4 * buttonSize));
		}
	}

	@Override
	public void paint(Graphics g)
	{
		paintExtra(g);
	}

	@Override
	public void paintExtra(Graphics g)
	{
		int startAngle;
		int arcAngle;

		Rectangle rect = new Rectangle(0, 0, 0, 0);

		Point iconPos = new Point(0, 0);
		Point p2 = new Point(0, 0);
		Point p3 = new Point(0, 0);
		Point p4 = new Point(0, 0);

		Color[] colorTable = new Color[48];

		Image sourceImage;

		Graphics2D g2d;

		double total = 0.0;
		double sum = 0.0;
		int iconSlot = 0;

		colorTable[0] = new Color(255, 0, 0);
		colorTable[1] = new Color(0, 0, 255);
		colorTable[2] = Color.darkGray;
		colorTable[3] = Color.white;
		colorTable[4] = new Color(0, 255, 0);
		colorTable[5] = new Color(255, 255, 0);
		colorTable[6] = new Color(0, 128, 0);
		colorTable[7] = new Color(255, 0, 255);
		colorTable[8] = new Color(0, 255, 255);
		colorTable[9] = new Color(255, 153, 0);

		// Entries 10..47 repeat the first ten, so colour index 13 gives the same white as index 3.
		for (int i = 10;i < 48;i++)
		{
			colorTable[i] = colorTable[i - 10];
		}
	
		rect.reshape(0, 0, clientWidth, clientHeight);

		g.setColor(devwin.panelColor);
	    
	    g2d = (Graphics2D)g;
	    
		devwin.fillGradient(g2d, devwin.panelColor, insetX(rect.x), insetY(rect.y), rect.width, rect.height, true);
		
		g.setFont(labelFont);

		if (percentMode != 0)
	    {
	    	yMin = 0.0;
	    	yMax = 100.0;
	    }

	    if (rateMode != 0)
	    {
	    	yMin = rateYMin;
	    	yMax = rateYMax;
	    }

		g2d = (Graphics2D) g;

		total = 0.0;

		// total adds only enabled series whose newest value is positive, and the drawing loop
		// skips the same ones, so the slices fill the circle up to rounding.
		if (sampleCount > 0)
		{
			for (int i = 0;i < 48;i++)
			{
				if (seriesEnabled[i] == 0)
				{
					continue;
				}

				if (seriesData[i][sampleCount - 1][0] <= 0.0)
				{
					continue;
				}

				total += seriesData[i][sampleCount - 1][0];
			}
		}

		sum = 0.0;

		startAngle = 0;
	
		if (sampleCount > 0)
		{
			for (int i = 0;i < 48;i++)
			{
				if (seriesEnabled[i] == 0)
				{
					continue;
				}

				if (seriesData[i][sampleCount - 1][0] <= 0.0)
				{
					continue;
				}
			
				// Angles are whole degrees cut toward zero, and fillArc measures them
				// counter-clockwise from 3 o'clock. Example: newest values 1 and 2 give total 3,
				// so the slices run from 0 for 120 degrees and from 120 for 240.
				startAngle = (int)(sum * 360.0 / total);

				arcAngle = (int)(seriesData[i][sampleCount - 1][0] * 360.0 / total);

				if (seriesEnabled[i] == -1)
				{
					g2d.setColor(colorTable[seriesColorIndex[i]]);
				}
				else
				{
					g2d.setColor(colorTable[seriesEnabled[i] - 1]);
				}

				g2d.fillArc(plotArea.x, plotArea.y, plotArea.width, plotArea.height, startAngle, arcAngle);

				sum = sum + seriesData[i][sampleCount - 1][0];
			}
		}
		
		drawFrame(g, gridArea);

		if (percentMode != 0)
		{
			yMin = 0.0;
			yMax = 100.0;
		}

		if (rateMode != 0)
		{
			yMin = rateYMin;
			yMax = rateYMax;
		}

		if ((configString.length() < 3) || (configString.charAt(2) != 'n'))
		{
			for (int i = 0;i < 5;i++)
			{
				iconSlot = 0;

				if (buttonStates[i] == 1)
				{
					iconSlot = secondaryIconIndex[i];
				}
				else
				{
					iconSlot = primaryIconIndex[i];
				}

				iconPos.x = buttonRects[i].x;
				iconPos.y = buttonRects[i].y;

				// A groupSlots entry of -1 means no image is bound, and that button is left
				// undrawn.
				int index = chartData.groupSlots[iconSlot];

				if (index != -1)
				{
					sourceImage = owner.appWindow.images[index];

					g.drawImage(sourceImage, buttonRects[i].x, buttonRects[i].y, buttonRects[i].width, buttonRects[i].height, focusComponent);
				}
			}
		}
	
		yMin = savedYMin;
		yMax = savedYMax;

		g.setColor (Color.black);
		
		// Width and height reduced by one keep the outline inside the client area.
		rect.reshape(0, 0, clientWidth - 1, clientHeight - 1);
		
		g.drawRect(insetX(rect.x), insetY(rect.y), rect.width, rect.height);
	}

	@Override
	public void onReleaseAt(IntPair coordinates)
	{
		Point point = new Point(0, 0);

		point.x = coordinates.x;
		point.y = coordinates.y;

	    if (plotArea.inside(point.x, point.y))
	    {
	    	// The hover area is repainted with a one-pixel margin on the left and top and extra
	    	// room on the right and bottom.
	    	focusComponent.repaint(hoverArea.x - 1, hoverArea.y - 1, hoverArea.width + 4, hoverArea.height + 4);
	    }
	    
		if (popupWindow != null)
		{
			// A set shown flag raises its window above this one and is then cleared, so each set
			// flag raises the window once.
			if (popupWindow.shown)
			{
				popupWindow.shown = false;
	
				popupWindow.toFront();
			}
		}

		if (optionsDialog != null)
		{
			if (optionsDialog.shown)
			{
				optionsDialog.shown = false;
	
				optionsDialog.toFront();
			}
		}
	}

	@Override
	public void onPressAt(IntPair coordinates)
	{
		Point point = new Point(0, 0);

		point.x = coordinates.x;
		point.y = coordinates.y;

		// Buttons react only when they are laid out, that is, when char 2 of configString is not
		// 'n'.
		if ((configString.length() < 3) || (configString.charAt(2) != 'n'))
		{
			for (int i = 0;i < 5;i++)
			{
				if (buttonRects[i].inside(point.x, point.y))
				{
					// Each press flips the button between 0 and 1, and the switch below acts on
					// the new state.
					if (buttonStates[i] == 0)
					{
						buttonStates[i] = 1;
					}
					else
					{
						buttonStates[i] = 0;
					}

					switch (i)
					{
						case 0: 
							repaintPlot();
							break;

						case 1:
							if (legendControlId == 0)
							{
								if (buttonStates[1] == 1)
								{
									// The legend button makes or removes a legend only when no
									// legend was asked for in the record (legendControlId 0).
									popupWindow = new LegendWindow("BARS LEGEND", this);
								}
								else
								{
									popupWindow.setVisible(false);
									popupWindow.dispose();
									popupWindow = null;
								}
							}
							break;

						case 2:
							if (buttonStates[2] == 1)
							{
								optionsDialog = new PieSettingsDialog("BARS OPTIONS", this);
							}
							else
							{
								// Switching off closes the options dialog and drops the reference,
								// so the next press creates a new one.
								optionsDialog.close();
								optionsDialog = null;
							}
							break;


						case 3:
							if (buttonStates[3] == 1)
							{
								String urlString = "http://" + owner.serverHost;

								// An address that contains ':' is wrapped in square brackets, as
								// IPv6 literals need inside a URL, before the web port and the
								// fixed path are appended.
								if (owner.serverHost.indexOf(':') != -1)
								{
									urlString = "http://[" + owner.serverHost + "]";
								}

								urlString = urlString + ":" + owner.appWindow.webPort + "/@grp/web/grp.htm";

								owner.appWindow.openUrlWindow(urlString);
							}
							break;

						case 4:
							if (buttonStates[4] == 0)
							{
								repaintPlot();
							}
							break;

						default: break;
					}

					// Only the pressed button's rectangle is repainted, which switches its icon.
					focusComponent.repaint(buttonRects[i].x, buttonRects[i].y, buttonRects[i].width,buttonRects[i].height);
				}
			}
		}
	}

	/**
	 * Draws every fifth line: 50 divisions give 11 horizontal lines, and 120 columns give 25
	 * vertical lines.
	 */
	public void drawGrid(Graphics g,Color color)
	{
		int i;

		Point start = new Point(0, 0);
		Point end = new Point(0, 0);
	
		start.x = plotArea.x;
		end.x = plotArea.x + plotArea.width;

		g.setColor(color);

		for (i = 0;i <= gridDivisions;i++)
		{
			if (i % 5 == 0)
			{
				start.y = end.y = plotArea.y + (plotArea.height * i) / gridDivisions;
				
				g.drawLine(start.x, start.y, end.x, end.y);
			}
		}

		start.y = plotArea.y + plotArea.height;
		end.y = plotArea.y;
	
		for (i = 0;i <= 120;i++)
		{
			if (i % 5 == 0)
			{
				start.x = end.x = plotArea.x + (plotArea.width * i) / 120;

				g.drawLine(start.x, start.y, end.x, end.y);
			}
		}
	}

	/**
	 * Percent mode casts to int, so 42.9 shows as 42. Otherwise the absolute value chooses the
	 * scale, but the signed value is divided, so -4500 goes to truncate3 as -4.5 with " K"
	 * appended.
	 */
	public String formatValue(double value)
	{
		double xV = 0.0;
	
		String text;
		
		double suffixFactor = 1;
		
		String unitSuffix = "";
		
	    if (percentMode != 0)
	    {
			text = String.valueOf((int)(value));		
	    }
		else	    
	    {
		    xV = Math.abs(value);
		    
			// Inside each scale, every magnitude case formats through truncate3 in the same way,
			// and only the suffix differs.
			if (xV >= 1e6)
			{
				suffixFactor = 1e6;
				unitSuffix = " M";
				
				xV = value / suffixFactor;
				
				if ((xV < 1e3) && (xV >= 1e2))
				{
					text = String.valueOf(truncate3(xV));
				}
				else
				{
					if ((xV < 1e2) && (xV >= 1e1))
					{
						text = String.valueOf(truncate3(xV));
					}
					else
					{
						text = String.valueOf(truncate3(xV));
					}
				}
				
				text = text + unitSuffix;		
			}
			else
			{
				if (xV >= 1e3)
				{
					suffixFactor = 1e3;
					unitSuffix = " K";
					
					xV = value / suffixFactor;

					if ((xV < 1e3) && (xV >= 1e2))
					{
						text = String.valueOf(truncate3(xV));
					}
					else
					{
						if ((xV < 1e2) && (xV >= 1e1))
						{
							text = String.valueOf(truncate3(xV));
						}
						else
						{
							text = String.valueOf(truncate3(xV));
						}
					}

					text = text + unitSuffix;		
				}
				else
				{
					// Values below 1000 in size get no suffix.
					if (xV > 10)
					{
						text = String.valueOf(truncate3(value));		
					}
					else
					{
						text = String.valueOf(truncate3(value));		
					}
				}
			}
	    }

	    return (text);
	}

	/**
	 * Moves endPoint along the line from startPoint onto the rectangle's edge, testing right,
	 * left, top and bottom in turn; each test sees the point as the earlier tests left it, and
	 * integer division cuts toward zero. Example: rect 0,0,100,100, start (50,50) and end
	 * (150,100) give y = 50 + 50 * 50 / 100 = 75 and x 100.
	 */
	void clipLine(Rectangle rect, Point startPoint, Point endPoint)
	{
		if (endPoint.x > rect.x + rect.width)
		{
			endPoint.y = startPoint.y + (endPoint.y - startPoint.y) * (rect.x + rect.width - startPoint.x) / (endPoint.x - startPoint.x);

			endPoint.x = rect.x + rect.width;
		}

		if (endPoint.x < rect.x)
		{
			endPoint.y = startPoint.y + (endPoint.y - startPoint.y) * (startPoint.x - rect.x)  / (startPoint.x - endPoint.x);

			endPoint.x = rect.x;
		}
		
		if (endPoint.y < rect.y)
		{
			endPoint.x = startPoint.x + (endPoint.x - startPoint.x) * (startPoint.y - rect.y) / (startPoint.y - endPoint.y);

			endPoint.y = rect.y;
		}
		
		if (endPoint.y > rect.y + rect.height)
		{
			endPoint.x = startPoint.x + (endPoint.x - startPoint.x) * (rect.y + rect.height - startPoint.y) / (endPoint.y - startPoint.y);

			endPoint.y = rect.y + rect.height;
		}
	}
}
