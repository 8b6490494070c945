/*
 * Shows, for a GraphWindow owner, each enabled trace's value at one sample. The display is either
 * a separate window or an existing control linked back to this object. refresh sizes the rows from
 * traceCount and the format's first character, then setLevel selects the latest sample and
 * repaints. paintContent draws one row per enabled trace with its x value or time, its value or
 * rate and a coloured label. closeWindow clears the owner's button state and popup reference.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * Overlay window that lists the current value of each enabled trace at the sample index held in
 * sampleIndex.
 */
class ValueWindow extends OverlayFrame {
	public ValueWindow(String title, ResizableGraphFrame graph) {
		super(title, graph);
		GraphWindow line = (GraphWindow) owner;
		itemCount = line.traceCount;
		// sampleCount is 1-based, so sampleIndex is the 0-based sample index and -1 means no sample.
		sampleIndex = line.sampleCount - 1;
		// Legend control id 0 shows a separate window at the focus component; otherwise the window
		// attaches to an existing control found by that id.
		if (line.legendControlId == 0) {
			line.legendComponent = this;
			setTitle(title);
			Rectangle focusBounds = owner.focusComponent.bounds();
			move(focusBounds.x, focusBounds.y);
			setVisible(true);
			toFront();
			refresh();
			// shown is set only for the separate window, and only when hostControlId is nonzero.
			if (line.hostControlId != 0)
				shown = true;
		} else {
			customInsets = new Insets(0, 0, 0, 0);
			int index = line.owner.findControlIndex(line.legendControlId);
			line.legendComponent = line.owner.getComponentAt(index);
			// Only a GraphLabel or a KeyButton is linked back to this window; any other component
			// gets no link.
			if (line.legendComponent instanceof GraphLabel)
				((GraphLabel) line.legendComponent).owner = this;
			else if (line.legendComponent instanceof KeyButton)
				((KeyButton) line.legendComponent).dialog = this;
			refresh();
		}
	}

	/**
	 * With no owner, only hides and disposes; otherwise it first resets button 1 and repaints just
	 * that button's area.
	 */
	void closeWindow() {
		if (owner != null) {
			GraphWindow line = (GraphWindow) owner;
			line.buttonStates[1] = 0;
			line.popupWindow = null;
			line.focusComponent.repaint(line.buttonBounds[1].x, line.buttonBounds[1].y, line.buttonBounds[1].width, line.buttonBounds[1].height);
		}
		hide();
		dispose();
	}

	@Override
	public void setLevel(int level) {
		GraphWindow line = (GraphWindow) owner;
		itemCount = line.traceCount;
		sampleIndex = level;
		line.legendComponent.repaint();
	}

	@Override
	void refresh() {
		GraphWindow line = (GraphWindow) owner;
		itemCount = line.traceCount;
		itemWidth = 6 * 12;
		if ((line.format.charAt(0) == 't') || (line.format.charAt(0) == 'd')) {
			itemHeight = 11 + 2;
		} else {
			itemHeight = 2 * (11 + 2);
		}
		// For three traces, a numeric format gives (26+4)*3 + 55 - 26 = 119, and a 't' format
		// gives (13+4)*3 + 55 - 13 = 93.
		contentHeight = (itemHeight + 4) * itemCount + 5 * 11 - itemHeight;
		if (owner.legendControlId == 0)
			layout();
		// Always moves the display to the newest sample.
		setLevel(owner.sampleCount - 1);
	}

	@Override
	public void paint(Graphics g) {
		Rectangle bounds = getBounds();
		devwin.fillGradient((Graphics2D) g, devwin.panelColor, 0, 0, bounds.width, bounds.height, true);
		paintContent(g);
	}

	@Override
	public void paintContent(Graphics g) {
		GraphWindow line = (GraphWindow) owner;
		int[] y = new int[5];
		String xText = "AAA";
		String text = "BBB";
		Rectangle box = new Rectangle(0, 0, 0, 0);

		// Rows start below padTop(10), and each row advances by itemHeight + 4.
		int top = padTop(6 + 4);

		Color[] colours = new Color[48];
		Color gray = Color.gray;
		Color darkGray = Color.darkGray;
		Color white = Color.white;
		Color darkGreen = new Color(0, 128, 0);
		Color red = new Color(0xff, 0, 0);
		Color gray2 = Color.gray;
		Color blue = new Color(0, 0, 0xff);
		Color yellow = new Color(0xff, 0xff, 0);
		Color green = new Color(0, 0xff, 0);
		Color magenta = new Color(0xff, 0, 0xff);
		Color cyan = new Color(0, 0xff, 0xff);
		Color orange = new Color(0xff, 0x99, 0);

		colours[0] = red;
		colours[1] = blue;
		colours[2] = darkGray;
		colours[3] = white;
		colours[4] = green;
		colours[5] = yellow;
		colours[6] = darkGreen;
		colours[7] = magenta;
		colours[8] = cyan;
		colours[9] = orange;
		// Colours repeat every ten entries, so index 13 is white like index 3.
		for (int i = 10; i < 48; i++)
			colours[i] = colours[i - 10];

		Dimension size = owner.legendComponent.size();
		int areaWidth = size.width - insets().left - insets().right;
		int areaHeight = size.height - insets().top - insets().bottom;
		g.setColor(devwin.panelColor);
		devwin.fillGradient((Graphics2D) g, devwin.panelColor, padLeft(0), padTop(0), areaWidth, areaHeight, true);
		g.setFont(labelFont);

		// The value column starts 35 pixels right of the centre, and labels are drawn at
		// padLeft(2).
		box.x = padLeft(areaWidth / 2 + 35);
		box.width = itemWidth;

		int fontHeight = g.getFontMetrics(labelFont).getHeight();
		boolean timeShown = false;
		// one row per enabled trace
		for (int k = 0; k < 48; k++) {
			// 0 hides the trace, -1 colours its label from defaultColors[k], and n colours it with
			// colours[n - 1].
			if (line.traceEnabled[k] != 0) {
				if (line.format.charAt(0) == 't') {
					// The time or date line is computed and drawn only for the first enabled
					// trace, since timeShown becomes true when it is drawn.
					if (!timeShown) {

						long time;
						if (sampleIndex >= 0)
							time = (long) line.samples[k][sampleIndex][1];
						else
							time = 0L;
						int parts[];
						parts = line.chartData.splitTime(time);
						// Prints the three parts from the last to the first without padding: parts
						// {5, 3, 1} give "t=1:3:5".
						if (line.rateMode != 0)
							xText = "t=" + parts[2] + ":" + parts[1] + ":" + parts[0] + " /per sec";
						else
							xText = "t=" + parts[2] + ":" + parts[1] + ":" + parts[0];
					}
				} else if (line.format.charAt(0) == 'd') {
					if (!timeShown) {
						String timeText[] = new String[1];
						String dateText[] = new String[1];
						long time = 0L;
						if (sampleIndex >= 0)
							time = (long) line.samples[k][sampleIndex][1];
						line.chartData.formatTimestamp(timeText, dateText, time);
						xText = timeText[0] + "," + dateText[0];
					}
				} else {

					double x = 0.0D;
					if (sampleIndex >= 0)
						x = line.samples[k][sampleIndex][1];
					// In numeric formats each row shows its own x value, column 1 of the sample;
					// column 0 holds the value.
					xText = line.formatValue(x);
				}
				if (line.rateMode != 0) {
					// A rate needs this sample and the one before; it divides the change in column 0 by
					// the change in column 1, giving infinity or NaN when column 1 is unchanged.
					if (sampleIndex > 0)
						text = line.formatValue((line.samples[k][sampleIndex][0] - line.samples[k][sampleIndex - 1][0])
								/ (line.samples[k][sampleIndex][1] - line.samples[k][sampleIndex - 1][1]));
					else
						text = "waiting...";
				} else {

					double value = 0.0D;
					if (sampleIndex >= 0)
						value = line.samples[k][sampleIndex][0];
					text = line.formatValue(value);
				}

				box.y = top + 4;
				box.height = itemHeight;
				top = box.y + box.height;
				drawBorder(g, new Rectangle(box.x - 1 - insets().left, box.y + 2 - insets().top,
						box.width, box.height));
				int textY = box.y;
				// Numeric rows draw the x text and then the value one font height lower, which is
				// why refresh doubles itemHeight for them.
				if ((line.format.charAt(0) != 't') && (line.format.charAt(0) != 'd')) {
					g.setColor(Color.black);
					g.drawString(xText, box.x, textY + fontHeight);
					textY = textY + fontHeight + 1;
				} else if (!timeShown) {
					timeShown = true;
					g.setColor(Color.black);
					g.drawString(xText, padLeft(2), padTop(2) + fontHeight);
				}
				g.setColor(Color.black);
				g.drawString(text, box.x + 1, textY + fontHeight);
				// text is reused for the trace's label, drawn on the value's baseline at the left
				// edge.
				text = line.labels[k];
				if (line.traceEnabled[k] == -1) {
					g.setColor(colours[line.defaultColors[k]]);
				} else {
					g.setColor(colours[line.traceEnabled[k] - 1]);
				}
				g.drawString(text, padLeft(2), textY + fontHeight);
			}
		}

		// Only a linked control gets a one-pixel black frame.
		if (line.legendControlId != 0) {
			g.setColor(Color.black);
			g.drawRect(0, 0, areaWidth - 1, areaHeight - 1);
		}
	}
}
