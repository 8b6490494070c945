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
	public ValueWindow(String s, ResizableGraphFrame zwin) {
		super(s, zwin);
		GraphWindow obj = (GraphWindow) owner;
		itemCount = obj.traceCount;
		// sampleCount is 1-based, so sampleIndex is the 0-based sample index and -1 means no sample.
		sampleIndex = obj.sampleCount - 1;
		// State code 0 shows a separate window at the focus component; otherwise the window
		// attaches to an existing control found by that code.
		if (obj.legendControlId == 0) {
			obj.legendComponent = this;
			setTitle(s);
			Rectangle bnd = owner.focusComponent.bounds();
			move(bnd.x, bnd.y);
			setVisible(true);
			toFront();
			refresh();
			if (obj.hostControlId != 0)
				shown = true;
		} else {
			customInsets = new Insets(0, 0, 0, 0);
			int cmp = obj.owner.findControlIndex(obj.legendControlId);
			obj.legendComponent = obj.owner.getComponentAt(cmp);
			if (obj.legendComponent instanceof GraphLabel)
				((GraphLabel) obj.legendComponent).owner = this;
			else if (obj.legendComponent instanceof KeyButton)
				((KeyButton) obj.legendComponent).dialog = this;
			refresh();
		}
	}

	void closeWindow() {
		if (owner != null) {
			GraphWindow obj = (GraphWindow) owner;
			// Clears button 1's pressed state and repaints only that button's area.
			obj.buttonStates[1] = 0;
			obj.popupWindow = null;
			obj.focusComponent.repaint(obj.buttonBounds[1].x, obj.buttonBounds[1].y, obj.buttonBounds[1].width, obj.buttonBounds[1].height);
		}
		hide();
		dispose();
	}

	@Override
	public void setLevel(int i) {
		GraphWindow obj = (GraphWindow) owner;
		itemCount = obj.traceCount;
		sampleIndex = i;
		obj.legendComponent.repaint();
	}

	@Override
	void refresh() {
		GraphWindow obj = (GraphWindow) owner;
		itemCount = obj.traceCount;
		// Rows are 13 pixels high for time or date mode, where the value line is drawn once at the
		// top, and 26 otherwise for two lines.
		itemWidth = 6 * 12;
		if ((obj.format.charAt(0) == 't') || (obj.format.charAt(0) == 'd')) {
			itemHeight = 11 + 2;
		} else {
			itemHeight = 2 * (11 + 2);
		}
		// With 3 traces and a row height of 13, height is 17 * 3 + 55 - 13 = 93.
		contentHeight = (itemHeight + 4) * itemCount + 5 * 11 - itemHeight;
		if (owner.legendControlId == 0)
			layout();
		setLevel(owner.sampleCount - 1);
	}

	@Override
	public void paint(Graphics g) {
		Rectangle bnd = getBounds();
		devwin.fillGradient((Graphics2D) g, devwin.panelColor, 0, 0, bnd.width, bnd.height, true);
		paintContent(g);
	}

	@Override
	public void paintContent(Graphics g) {
		GraphWindow obj = (GraphWindow) owner;
		int[] y = new int[5];
		String s = "AAA";
		String s1 = "BBB";
		Rectangle rectTmp = new Rectangle(0, 0, 0, 0);

		int j = padTop(6 + 4);
		int rowHeight = itemHeight;
		int colWidth = itemWidth;

		// Ten base colours repeat through 48 entries so any trace colour index up to 47 resolves.
		Color[] colours = new Color[48];
		Color salmon = Color.gray;
		Color red2 = Color.darkGray;
		Color pink = Color.white;
		Color magenta1 = new Color(0, 128, 0);
		Color pink2 = new Color(0xff, 0, 0);
		Color powderblue = Color.gray;
		Color lightskyblue1 = new Color(0, 0, 0xff);
		Color lightskyblue2 = new Color(0xff, 0xff, 0);
		Color lightskyblue3 = new Color(0, 0xff, 0);
		Color lightskyblue4 = new Color(0xff, 0, 0xff);
		Color red1 = new Color(0, 0xff, 0xff);
		Color darkgreen = new Color(0xff, 0x99, 0);

		colours[0] = pink2;
		colours[1] = lightskyblue1;
		colours[2] = red2;
		colours[3] = pink;
		colours[4] = lightskyblue3;
		colours[5] = lightskyblue2;
		colours[6] = magenta1;
		colours[7] = lightskyblue4;
		colours[8] = red1;
		colours[9] = darkgreen;
		for (int i = 10; i < 48; i++)
			colours[i] = colours[i - 10];

		Dimension dim = owner.legendComponent.size();
		int i_width = dim.width - insets().left - insets().right;
		int i_height = dim.height - insets().top - insets().bottom;
		g.setColor(devwin.panelColor);
		devwin.fillGradient((Graphics2D) g, devwin.panelColor, padLeft(0), padTop(0), i_width, i_height, true);
		g.setFont(labelFont);

		rectTmp.x = padLeft(i_width / 2 + 35);
		rectTmp.width = colWidth;

		int yOffset = g.getFontMetrics(labelFont).getHeight();
		boolean timeScale = false;
		// one row per enabled trace
		for (int k = 0; k < 48; k++) {
			if (obj.traceEnabled[k] != 0) {
				// In time and date modes the timestamp is formatted once, from the first enabled
				// trace, and drawn at the top left.
				if (obj.format.charAt(0) == 't') {
					if (!timeScale) {

						long l;
						if (sampleIndex >= 0)
							l = (long) obj.samples[k][sampleIndex][1];
						else
							l = 0L;
						int ai[];
						ai = obj.chartData.splitTime(l);
						if (obj.rateMode != 0)
							s = "t=" + ai[2] + ":" + ai[1] + ":" + ai[0] + " /per sec";
						else
							s = "t=" + ai[2] + ":" + ai[1] + ":" + ai[0];
					}
				} else if (obj.format.charAt(0) == 'd') {
					if (!timeScale) {
						String dateText[] = new String[1];
						String timeText[] = new String[1];
						long l = 0L;
						if (sampleIndex >= 0)
							l = (long) obj.samples[k][sampleIndex][1];
						obj.chartData.formatTimestamp(dateText, timeText, l);
						s = dateText[0] + "," + timeText[0];
					}
				} else {

					double d = 0.0D;
					if (sampleIndex >= 0)
						d = obj.samples[k][sampleIndex][1];
					s = obj.formatValue(d);
				}
				if (obj.rateMode != 0) {
					// A rate needs this sample and the one before; it divides the change in column 0 by
					// the change in column 1, giving infinity or NaN when column 1 is unchanged.
					if (sampleIndex > 0)
						s1 = obj.formatValue((obj.samples[k][sampleIndex][0] - obj.samples[k][sampleIndex - 1][0])
								/ (obj.samples[k][sampleIndex][1] - obj.samples[k][sampleIndex - 1][1]));
					else
						s1 = "waiting...";
				} else {

					double d1 = 0.0D;
					if (sampleIndex >= 0)
						d1 = obj.samples[k][sampleIndex][0];
					s1 = obj.formatValue(d1);
				}

				rectTmp.y = j + 4;
				rectTmp.height = rowHeight;
				j = rectTmp.y + rectTmp.height;
				drawBorder(g, new Rectangle(rectTmp.x - 1 - insets().left, rectTmp.y + 2 - insets().top,
						rectTmp.width, rectTmp.height));
				int y1 = rectTmp.y;
				if ((obj.format.charAt(0) != 't') && (obj.format.charAt(0) != 'd')) {
					g.setColor(Color.black);
					g.drawString(s, rectTmp.x, y1 + yOffset);
					y1 = y1 + yOffset + 1;
				} else if (!timeScale) {
					timeScale = true;
					g.setColor(Color.black);
					g.drawString(s, padLeft(2), padTop(2) + yOffset);
				}
				g.setColor(Color.black);
				g.drawString(s1, rectTmp.x + 1, y1 + yOffset);
				s1 = obj.labels[k];
				// A trace flag of -1 takes its default colour; positive flags are 1-based colour
				// indices.
				if (obj.traceEnabled[k] == -1) {
					g.setColor(colours[obj.defaultColors[k]]);
				} else {
					g.setColor(colours[obj.traceEnabled[k] - 1]);
				}
				g.drawString(s1, padLeft(2), y1 + yOffset);
			}
		}

		if (obj.legendControlId != 0) {
			g.setColor(Color.black);
			g.drawRect(0, 0, i_width - 1, i_height - 1);
		}
	}
}
