/*
 * Draws one live value as a needle gauge over a 225-degree dial. The constructor reads range,
 * critical value, labels and value mode from a ParamRecord, registers the window in
 * chartData.spdmWindows, and either shows its own frame or draws into a host control found by id.
 * addSample moves the latest sample to the previous one, lets adjustRange widen the range and
 * requests a repaint. paintExtra draws from geometry that onLayoutChanged derives from the size of
 * focusComponent, so painting relies on that method having run; onPressAt toggles an options
 * dialog from the bottom-right button.
 */
import static java.lang.Math.cos;
import static java.lang.Math.sin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

class GaugeWindow extends ResizableGraphFrame
{
	public static final double TICK_RATIO = 0.1;
	public static final double NEEDLE_RATIO = 0.2;
	public static final double LABEL_OFFSET_RATIO = 0.15;
	public static final double SHADOW_RATIO = 0.02;
	public static final double HUB_RATIO = 0.02;
	public static final double FONT_RATIO = 0.13;
	public static final double TITLE_OFFSET_RATIO = 0.15;
	public static final int MAX_PERCENT = 100;

	/**
	 * Latest and previous raw samples with their timestamps; rate mode divides their differences.
	 */
	double sampleValue;
	double sampleTime;
	double prevValue;
	double prevTime;
	/**
	 * Angles are in radians, measured from the needle's leftmost position.
	 */
	double anglePerUnit;
	double anglePerMajorTick;
	double sweepAngle;
	double startAngle;
	double criticalAngle;

	/**
	 * Dial geometry in client pixels, set by onLayoutChanged; the drawing code passes each
	 * coordinate through insetX and insetY.
	 */
	int dialRadius;
	int centerX;
	int centerY;
	int needleTail;
	int needleLength;
	int shadowOffset;
	int dialMargin;

	/**
	 * Ends of the arc, 45 degrees below the centre on each side; a chord joins them.
	 */
	Point leftPoint;
	Point rightPoint;

	/**
	 * Inner area of the value box, updated on every paint.
	 */
	Rectangle valueBounds;

	/**
	 * 1 while the options dialog is open, else 0; also picks which button image is drawn.
	 */
	int optionsOpen;
	Rectangle optionsButton;

	public GaugeWindow(ClientWindow clientWindow, GroupController controller, String panelId, ParamRecord record)
	{
		super(clientWindow, controller, panelId);

		this.graphIndex = (int)record.slot;
		chartData.spdmWindows[this.graphIndex] = this;

		this.mode = "TSP";
		this.sampleCount = 0;
		sampleValue = 0.0;
		sampleTime = 0.0;
		prevValue = 0.0;
		prevTime = 0.0;
		// The record's minValue lands in yMax and maxValue in yMin; the swap below puts them in
		// order.
		this.yMax = record.minValue;
		yMin = record.maxValue;
		criticalValue = record.criticalValue;

		// yMax is the upper bound and yMin the lower; swap if the record gave them reversed so
		// every (yMax - yMin) divisor below stays positive. Equal bounds still give a zero
		// divisor.
		if (yMin > this.yMax)
		{
			double temp = yMin;
			yMin = this.yMax;
			this.yMax = temp;
		}

		this.statusText = record.name;
		this.caption = record.description;
		this.unitLabel = record.unit;

		// roughly 5/4 pi: the dial sweeps 225 degrees
		sweepAngle = 3.926990816875;
		// One hundredth of the sweep, so tick i in 0..100 sits at i percent of the dial.
		anglePerUnit = sweepAngle / 100.0;
		// Five units per major tick; the labels use twice this, one every 10 percent.
		anglePerMajorTick = anglePerUnit * 5.0;
		// onLayoutChanged resets this to 0.
		startAngle = sweepAngle * yMin / this.yMax;
		// Angle of the red-zone start, proportional to criticalValue over the range. onLayoutChanged
		// replaces this with the same ratio measured from yMin.
		criticalAngle = sweepAngle * criticalValue / this.yMax;

		this.percentMode = 0;
		this.rateMode = 0;
		this.absoluteMode = 0;

		// valueMode 0 selects percent mode, 1 rate mode and 2 absolute mode; any other code falls
		// back to percent mode. Within this class only rateMode changes how the shown value is
		// computed.
		switch(record.valueMode)
		{
		case 0:
			this.percentMode = 1;
			break;
		case 1:
			this.rateMode = 1;
			// Rate mode also keeps the starting range in rateYMin and rateYMax.
			this.rateYMin = yMin;
			this.rateYMax = this.yMax;
			break;
		case 2:
			this.absoluteMode = 1;
			break;
		default:
			this.percentMode = 1;
		}

		// Rate values are change per unit of timestamp, hence the suffix.
		if (this.rateMode != 0) this.unitLabel += "/sec";

		this.autoRangeX = 1;
		this.autoRangeY = 1;
		this.showCriticalLine = 0;
		this.recenterCount = 0;
		// Keeps the starting range, since adjustRange may widen yMin and yMax later.
		this.savedYMin = yMin;
		this.savedYMax = this.yMax;
		this.optionsDialog = null;
		this.optionsOpen = 0;

		this.graphIndex = (int)record.slot;

		// Only a window with its own frame gets an icon; slot 0 of groupSlots is read after
		// binding and -1 leaves the icon unset.
		if (record.hostControlId == 0)
		{
			chartData.bindGroup("BMP_BTSPDM", 0, this.graphIndex + 100);
			int index = chartData.groupSlots[0];
			if (index != -1) this.setIconImage(this.owner.appWindow.images[index]);
		}

		// Slots 4 and 5 supply the options button images that paintExtra draws for the closed and
		// open states.
		chartData.bindGroup("BMP_OP0", 4, this.graphIndex + 100);
		chartData.bindGroup("BMP_OP1", 5, this.graphIndex + 100);

		this.pollInterval = chartData.pointCount;
		this.hostControlId = record.hostControlId;
		this.legendControlId = record.legendControlId;

		// hostControlId 0 means a window of its own. Otherwise the gauge draws into the owner's
		// existing control: insets are zero, the control gets a back reference to this gauge when
		// it is a GraphLabel or KeyButton, and geometry is computed from its size before the first
		// repaint.
		if (this.hostControlId == 0)
		{
			this.focusComponent = this;
			this.setTitle(this.caption);
			this.showGraph(panelId);
		}

		else
		{
			this.customInsets = new Insets(0, 0, 0, 0);
			int index = owner.findControlIndex(this.hostControlId);
			this.focusComponent = this.owner.getComponentAt(index);
			if (this.focusComponent instanceof GraphLabel)
				((GraphLabel)this.focusComponent).owner = this;
			else if (this.focusComponent instanceof KeyButton)
				((KeyButton)this.focusComponent).dialog = this;
			this.onLayoutChanged();
			this.focusComponent.repaint();
		}
	}



	public void closeQuietly()
	{
		// Clears the registry slot first so chartData no longer reaches this window once it is
		// disposed.
		chartData.spdmWindows[this.graphIndex] = null;
		this.hide();
		this.dispose();
	}



	public void computeNeedlePoints(double value, Point[] points, Point[] shadow)
	{
		// Needle half-width at the tip, 1.5% of the radius.
		double needleWidth = dialRadius * 0.015;
		// Maps value linearly onto 0..sweepAngle: yMin gives 0, yMax gives the full 225
		// degrees. Example: range 0..200, value 100 gives about 1.96 rad.
		double rawAngle = (value - yMin) * sweepAngle / (this.yMax - yMin);
		// Angle 0 points straight left of the centre and larger angles turn clockwise over the
		// top, since both terms are subtracted and screen y grows downward; the full sweep ends at
		// the lower right.
		Point tip = new Point((int)(centerX - needleLength * cos(rawAngle)), (int)(centerY - needleLength * sin(rawAngle)));

		// points[0] and points[3] lie a tail length from the centre, EIGHTH_PI either side of the
		// needle direction, forming the wide base near the hub.
		points[0] = new Point(
			(int)(centerX - needleTail * cos(rawAngle - EIGHTH_PI)),
			(int)(centerY - needleTail * sin(rawAngle - EIGHTH_PI)));

		// Perpendicular direction that spreads the tip points; points[1] and points[2] sit
		// needleWidth either side of the tip, giving a thin four-sided needle.
		double perpen = HALF_PI_APPROX - rawAngle;

		points[1] = new Point(
			(int)(tip.x - needleWidth * cos(perpen)),
			(int)(tip.y + needleWidth * sin(perpen)));

		points[2] = new Point(
			(int)(tip.x + needleWidth * cos(perpen)),
			(int)(tip.y - needleWidth * sin(perpen)));

		points[3] = new Point(
			(int)(centerX - needleTail * cos(rawAngle + EIGHTH_PI)),
			(int)(centerY - needleTail * sin(rawAngle + EIGHTH_PI)));

		// The shadow is the same polygon shifted down and right by shadowOffset.
		for(int i = 0; i < 4; i ++)
		{
			shadow[i] = new Point(points[i].x + shadowOffset, points[i].y + shadowOffset);
		}
	}



	/**
	 * Widens the range when a value falls outside it. The new bound overshoots by a tenth of the
	 * old span, so a value just past the edge does not force another shift at once. Example: range
	 * 0..100, value 120 gives yMax 130.
	 */
	boolean adjustRange(double value)
	{
		// autoRangeY 0 fixes the range; no rescaling happens.
		if (this.autoRangeY == 0) return false;
		boolean wasShifted = false;

		if (value > this.yMax)
		{
			this.yMax = value + (this.yMax - yMin) / 10.0;
			// Upper growth also moves criticalValue to 5% of the new span below yMax, so the red
			// zone stays at the top. Example: new range 0..130 gives 123.5.
			criticalValue = this.yMax - (this.yMax - yMin) / 20.0;
			wasShifted = true;
		}

		if (value < yMin)
		{
			// Uses the span after any upper change above. Example: range 0..100, value -20 gives
			// yMin -30.
			yMin = value - (this.yMax - yMin) / 10.0;
			wasShifted = true;
		}

		// Recomputes geometry and criticalAngle for the new range.
		if (wasShifted) this.onLayoutChanged();
		return wasShifted;
	}



	public void addSample(double value, double timestamp)
	{
		// sampleCount counts samples. In rate mode (rateMode != 0) a value needs two samples so
		// there is a previous sample to subtract.
		this.sampleCount ++;
		prevValue = this.sampleValue;
		prevTime = this.sampleTime;
		this.sampleValue = value;
		this.sampleTime = timestamp;

		// sampleCount is nonzero after the increment above, so non-rate mode computes a value from
		// the first sample on; rate mode waits for the second.
		if ((this.sampleCount != 0 && this.rateMode == 0)
		|| (this.sampleCount >= 2 && this.rateMode != 0))
		{
			double realValue;

			if (this.rateMode != 0)
				realValue = (this.sampleValue - prevValue) / (this.sampleTime - prevTime);
			else
				realValue = this.sampleValue;

			// The range is widened here, before the repaint, so the next paint already uses the
			// new range.
			adjustRange(realValue);
			Point[] drawPos = new Point[4];
			Point[] shadowPos = new Point[4];
			computeNeedlePoints(realValue, drawPos, shadowPos);
		}

		// The repaint recomputes the displayed value in paintExtra from the stored samples.
		this.focusComponent.repaint();
	}



	@Override
	public void onLayoutChanged()
	{
		Dimension size = this.focusComponent.size();
		Insets insets = insets();
		this.clientWidth = size.width - insets.left - insets.right;
		this.clientHeight = size.height - insets.top - insets.bottom;
		// Radius is 48% of client width; the rest becomes dialMargin, so the circle is centred
		// horizontally and its top sits dialMargin below the client top. Example: width 400 gives
		// radius 192, margin 8, centre (200, 200).
		dialRadius = (int)(this.clientWidth * 0.48);
		this.dialMargin = this.clientWidth / 2 - dialRadius;
		centerX = this.clientWidth / 2;
		centerY = this.dialMargin + dialRadius;
		leftPoint = new Point(
			(int)(centerX - dialRadius * cos(QUARTER_PI)),
			(int)(centerY + dialRadius * sin(QUARTER_PI)));
		rightPoint = new Point(
			(int)(centerX + dialRadius * cos(QUARTER_PI)),
			leftPoint.y);
		// Hub radius 10%, needle length 87.5% and shadow offset 2.5% of the radius.
		needleTail = (int)(0.1 * dialRadius);
		needleLength = (int)(dialRadius * 0.875);
		shadowOffset = (int)(dialRadius * 0.025);

		int w = this.clientWidth;
		int h = this.clientHeight;
		// The options button is w/10 wide and w/15 tall, w/90 in from the right and bottom edges.
		// Example: 400 by 300 gives a 40 by 26 box at (356, 270).
		this.optionsButton = new Rectangle(w - w / 90 - w / 10, h - w / 90 - w / 15, w / 10, w / 15);

		startAngle = 0.0;
		// Same linear mapping as the needle, so the red zone starts where the needle points at
		// criticalValue.
		criticalAngle = (criticalValue - yMin) * sweepAngle / (this.yMax - yMin);
	}



	public String formatValue(double value)
	{
		String text;
		double absValue = Math.abs(value);
		// Scales to millions or thousands with an M or K suffix before truncate3 is applied;
		// 2500000 becomes truncate3(2.5) followed by M.
		if (absValue >= 1000000.0) text = truncate3(value / 1000000.0) + "M";
		else if (absValue >= 1000.0) text = truncate3(value / 1000.0) + "K";
		else if (absValue > 10.0) text = "" + truncate3(value);
		else text = "" + truncate3(value);
		return text;
	}



	@Override
	public void paint(Graphics g)
	{
		// All drawing is done by paintExtra.
		this.paintExtra(g);
	}



	@Override
	public void paintExtra(Graphics g)
	{
		final double tickOuter = 0.95;

		// Dials under 300 pixels wide drop minor ticks and some labels.
		boolean small = (this.clientWidth < 300);

		Rectangle area = new Rectangle(0, 0, this.clientWidth, this.clientHeight);

		// The background goes first, so everything after draws over it.
		g.setColor(devwin.panelColor);
		devwin.fillGradient((Graphics2D)g, devwin.panelColor,
			insetX(area.x), insetY(area.y), area.width, area.height, true);

		Point labelPos = new Point((int)(centerX + dialRadius * sin(QUARTER_PI)), (int)(centerY - dialRadius * cos(QUARTER_PI)));
		g.setColor(Color.darkGray);
		// A dark 225-degree arc, then a white 90-degree arc laid over it from -45 degrees, and a
		// white chord between the arc ends.
		g.drawArc(insetX(this.dialMargin), insetY(this.dialMargin), 2 * dialRadius, 2 * dialRadius, 0, 225);
		g.setColor(Color.white);
		g.drawArc(insetX(this.dialMargin), insetY(this.dialMargin), 2 * dialRadius, 2 * dialRadius, -45, 90);
		g.drawLine(insetX(rightPoint.x), insetY(rightPoint.y), insetX(leftPoint.x), insetY(leftPoint.y));

		for(int i = 0; i <= MAX_PERCENT; i ++)
		{
			// Ticks 1 to 4 are skipped; on small dials only every fifth tick remains.
			if (i <= 0 || i >= 5)
			if (i % 5 == 0 || !small)
			{
				boolean red;
				double rawAngle = anglePerUnit * i;
				// Tick 0 and every tick at or past criticalAngle are red, the rest green.
				if (i == 0 || rawAngle >= this.criticalAngle)
					red = true;
				else
					red = false;

				double cosine = cos(rawAngle);
				double sine = sin(rawAngle);
				Point end = new Point(
					(int)(centerX - dialRadius * tickOuter * cosine),
					(int)(centerY - dialRadius * tickOuter * sine));

				Color green = new Color(0, 0x80, 0);
				Point tickStart;

				// Major ticks start at 80% of the radius and are drawn three times, at the tick
				// angle and 0.1 unit either side, to look thicker; minor ticks start at 82%. All
				// end at 95%.
				if (i % 5 == 0)
				{
					tickStart = new Point(
						(int)(centerX - dialRadius * 0.8 * cosine),
						(int)(centerY - dialRadius * 0.8 * sine));
					if (red)
						g.setColor(Color.red);
					else
						g.setColor(green);

					double rawAngle2 = anglePerUnit * (i + 0.1);
					double cosine2 = cos(rawAngle2);
					double sine2 = sin(rawAngle2);
					Point outer2 = new Point((int)(centerX - dialRadius * tickOuter * cosine2),
						(int)(centerY - dialRadius * tickOuter * sine2));
					double rawAngle3 = anglePerUnit * (i - 0.1);
					double cosine3 = cos(rawAngle3);
					double sine3 = sin(rawAngle3);
					Point outer3 = new Point((int)(centerX - dialRadius * tickOuter * cosine3),
						(int)(centerY - dialRadius * tickOuter * sine3));
					Point inner3 = new Point((int)(centerX - dialRadius * 0.8 * cosine3),
						(int)(centerY - dialRadius * 0.8 * sine3));
					Point inner2 = new Point((int)(centerX - dialRadius * 0.8 * cosine2),
						(int)(centerY - dialRadius * 0.8 * sine2));

					g.drawLine(insetX(inner3.x), insetY(inner3.y), insetX(outer3.x), insetY(outer3.y));
					g.drawLine(insetX(inner2.x), insetY(inner2.y), insetX(outer2.x), insetY(outer2.y));
				} else
				{
					tickStart = new Point(
						(int)(centerX - dialRadius * 0.82 * cosine),
						(int)(centerY - dialRadius * 0.82 * sine));
					if (red)
						g.setColor(Color.red);
					else
						g.setColor(green);
				}

				g.drawLine(insetX(tickStart.x), insetY(tickStart.y), insetX(end.x), insetY(end.y));
			}
		}

		int fontSize = (int)(dialRadius * TICK_RATIO * 0.8);
		g.setFont(new Font("Helvetica", Font.BOLD, fontSize));
		int fontWidth = g.getFontMetrics().charWidth('a');
		int fontHeight = g.getFontMetrics().getHeight();
		int padX = fontWidth * 5;

		g.setColor(Color.black);
		int labelInset = (int)(dialRadius * 0.02);

		// Labels go every 10% of the span, i from 0 to 10 covering yMin..yMax. Labels 3 and 5
		// are always left out, and 1, 7 and 9 on small dials.
		for(int i = 0; i <= 10; i ++)
		{
			if (i != 3 && i != 5)
			if (!small || (i != 1 && i != 7 && i != 9))
			{
				// Ten units per step, so label i sits at i*10 percent of the sweep and shows yMin
				// plus i tenths of the span. Example: range 0..200, i 4 gives 80.
				double rawAngle = i * this.anglePerMajorTick * 2.0;
				labelPos.x = (int)(centerX - (dialRadius * 0.8 - labelInset) * cos(rawAngle));
				labelPos.y = (int)(centerY - (dialRadius * 0.8 - labelInset) * sin(rawAngle));
				double rawValue = 2 * i * (this.yMax - yMin) / 20.0;
				this.labelText = formatValue(yMin + rawValue);
				int textWidth = g.getFontMetrics().stringWidth(this.labelText);

				// Picks a text box by dial position: labels 0 to 3 get a box running right from
				// the label point, label 4 one centred on it, and later labels one ending at it;
				// labels 0 and 8 to 10 are centred vertically on the point.
				switch(i)
				{
				case 0:
					area = new Rectangle(labelPos.x, labelPos.y - fontHeight / 2, this.clientWidth - labelPos.x, fontHeight);
					break;
				case 1:
				case 2:
				case 3:
					area = new Rectangle(labelPos.x, labelPos.y, this.clientWidth - labelPos.x, fontHeight);
					break;
				case 4:
					area = new Rectangle(labelPos.x - textWidth, labelPos.y, textWidth * 2, fontHeight);
					break;
				case 5:
				case 6:
				case 7:
					area = new Rectangle(0, labelPos.y, labelPos.x, fontHeight);
					break;
				case 8:
				case 9:
				case 10:
					area = new Rectangle(0, labelPos.y - fontHeight / 2, labelPos.x, fontHeight);
					break;
				default:
					break;
				}

				int align;
				// align is -1 before the top of the dial, 0 exactly at it and 1 past it, and is
				// passed to drawAlignedText.
				if (rawAngle < HALF_PI_APPROX)
					align = -1;
				else if (rawAngle == HALF_PI_APPROX)
					align = 0;
				else
					align = 1;

				drawAlignedText(g, area, this.labelText, align);
			}
		}

		int titleSize = (int)(dialRadius * TICK_RATIO * 0.8);
		g.setFont(new Font("Helvetica", Font.BOLD, titleSize));
		int titleHeight = g.getFontMetrics().getHeight();
		int padX2 = (int)(dialRadius * 0.02);
		int padY2 = (int)(dialRadius * 0.02);

		double realValue = 0.0;

		// Pass 1 draws the statusText box above the hub; pass 2 draws the value box below it.
		for(int i = 1; i <= 2; i ++)
		{
			String s;

			if (i == 1)
				s = this.statusText;
			else
				s = this.caption;

			if (i == 2)
			{
				// The value box is sized from this fixed sample text, so its width does not change
				// with the value or the caption.
				s = "AAAAAAAAAAAA";
			}

			int textWidth = g.getFontMetrics().stringWidth(s);

			int topY, bottomY;
			if (i == 1)
			{
				// The box bottom sits 20% of the radius above the centre, and the box grows upward
				// from there.
				bottomY = (int)(centerY - dialRadius * 0.2);
				topY = bottomY - titleHeight - 2 * padY2;
			}

			else
			{
				topY = (int)(centerY + dialRadius * TITLE_OFFSET_RATIO);
				bottomY = topY + titleHeight + 2 * padY2;
			}
			int leftX = centerX - textWidth / 2 - padX2;
			int rightX = centerX + textWidth / 2 + padX2;
			area = new Rectangle(leftX, topY, rightX - leftX, bottomY - topY);
			drawFrame(g, area);

			if (i == 2)
			{
				// Same sample rule as addSample; until it holds, the box shows Waiting... and
				// realValue stays 0.
				if ((this.sampleCount != 0 && this.rateMode == 0)
				|| (this.sampleCount >= 2 && this.rateMode != 0))
				{
					if (this.rateMode != 0)
						realValue = (this.sampleValue - prevValue) / (this.sampleTime - prevTime);
					else
						realValue = this.sampleValue;
					this.labelText = formatValue(realValue);
				} else
					this.labelText = "Waiting...";

				// valueBounds records the box interior, one pixel in from its frame.
				this.valueBounds = new Rectangle(area.x + 1, area.y + 1, area.width - 2, area.height - 2);
				s = this.labelText;
			}

			g.setColor(Color.black);
			drawAlignedText(g, area, s, 0);
		}

		// The needle is drawn after the text boxes, so it covers them where they overlap.
		this.drawNeedle(g, realValue);

		g.setColor(Color.black);
		// The black hub is drawn after the needle, so it covers the needle's base.
		g.drawOval(insetX(centerX - needleTail), insetY(centerY - needleTail),
			2 * needleTail, 2 * needleTail);
		g.fillOval(insetX(centerX - needleTail), insetY(centerY - needleTail),
			2 * needleTail, 2 * needleTail);

		int iconSlot;
		// The button image follows optionsOpen: slot 5 when open, 4 when closed; -1 skips the
		// image.
		if (this.optionsOpen == 1)
			iconSlot = 5;
		else
			iconSlot = 4;

		int imageId = chartData.groupSlots[iconSlot];
		if (imageId != -1)
		{
			Image img = this.owner.appWindow.images[imageId];
			g.drawImage(img, insetX(this.optionsButton.x), insetY(this.optionsButton.y),
				this.optionsButton.width, this.optionsButton.height, this.focusComponent);
		}

		g.setColor(Color.black);
		// Reuses area for a one-pixel outer border.
		area.reshape(0, 0, this.clientWidth - 1, this.clientHeight - 1);
		g.drawRect(insetX(area.x), insetY(area.y), area.width, area.height);
	}


	public void drawNeedle(Graphics g, double realValue)
	{
		Point[] needle = new Point[4];
		Point[] shadow = new Point[4];
		int[] xPoly = new int[4];
		int[] yPoly = new int[4];

		int fontSize = (int)(dialRadius * FONT_RATIO * 0.8);
		g.setFont(new Font("Helvetica", Font.BOLD, fontSize));
		int titleHeight = g.getFontMetrics().getHeight();
		// The unit label goes above the left arc end, one text line plus LABEL_OFFSET_RATIO of the
		// radius higher; drawString takes a baseline, hence the added titleHeight.
		int y = (int)(leftPoint.y - titleHeight - LABEL_OFFSET_RATIO * dialRadius);
		int x = leftPoint.x;
		g.drawString(this.unitLabel, insetX(x), insetY(y + titleHeight));

		// Needle shadow first, then the hub shadow, then the orange needle, so the needle covers
		// both; without a value neither needle nor its shadow is drawn.
		if ((this.sampleCount != 0 && this.rateMode == 0)
		|| (this.sampleCount >= 2 && this.rateMode != 0))
		{
			computeNeedlePoints(realValue, needle, shadow);
			for(int i = 0; i < 4; i ++)
			{
				xPoly[i] = insetX(shadow[i].x);
				yPoly[i] = insetY(shadow[i].y);
			}
			Polygon p = new Polygon(xPoly, yPoly, 4);
			g.setColor(Color.darkGray);
			g.drawPolygon(p);
			g.fillPolygon(p);
		}

		g.setColor(Color.gray);
		g.drawOval(insetX(centerX - needleTail + shadowOffset),
			insetY(centerY - needleTail + shadowOffset), 2 * needleTail, 2 * needleTail);
		g.fillOval(insetX(centerX - needleTail + shadowOffset),
			insetY(centerY - needleTail + shadowOffset), 2 * needleTail, 2 * needleTail);

		// The needle points come from the call in the block above, since both blocks test the same
		// condition.
		if ((this.sampleCount != 0 && this.rateMode == 0)
		|| (this.sampleCount >= 2 && this.rateMode != 0))
		{
			for(int i = 0; i < 4; i ++)
			{
				xPoly[i] = insetX(needle[i].x);
				yPoly[i] = insetY(needle[i].y);
			}
			Polygon p = new Polygon(xPoly, yPoly, 4);
			g.setColor(new Color(0xFF, 0x80, 0));
			g.drawPolygon(p);
			g.fillPolygon(p);
		}
	}


	@Override
	public void onReleaseAt(IntPair point)
	{
		// A release clears the shown flag of an open popup or options dialog and brings that
		// window to the front.
		if (this.popupWindow != null && this.popupWindow.shown)
		{
			this.popupWindow.shown = false;
			this.popupWindow.toFront();
		}

		if (this.optionsDialog != null && this.optionsDialog.shown)
		{
			this.optionsDialog.shown = false;
			this.optionsDialog.toFront();
		}
	}


	@Override
	public void onPressAt(IntPair point)
	{
		Point pos = new Point(point.x, point.y);

		// optionsButton is kept in client coordinates, so it is shifted through insetX and insetY
		// before testing the press point.
		Rectangle area = new Rectangle(insetX(this.optionsButton.x), insetY(this.optionsButton.y),
			this.optionsButton.width, this.optionsButton.height);

		if (area.inside(pos.x, pos.y))
		{
			if (this.optionsOpen == 0)
				this.optionsOpen = 1;
			else
				this.optionsOpen = 0;

			if (this.optionsOpen == 1)
			{
				// Opening creates a new dialog each time and repaints just the button so it
				// switches to the open image.
				this.optionsDialog = new PollSettingsDialog("SPDM Options", this);

				this.focusComponent.repaint(insetX(this.optionsButton.x), insetY(this.optionsButton.y),
					this.optionsButton.width, this.optionsButton.height);
			} else
			{
				// optionsOpen was 1 before this press, so the dialog created on the opening press
				// is closed and dropped.
				this.optionsDialog.close();
				this.optionsDialog = null;
			}

		}
	}
}
