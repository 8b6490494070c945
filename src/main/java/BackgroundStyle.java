import java.awt.Color;
import java.awt.Font;

class BackgroundStyle
{
	Color line, fillColor;
	int fillStyle, lineWidth;
	int wheelIndex;
	int wheelRadius, wheelItemRadius;
	Font titleFont, labelFont;
	ClientWindow owner;

	/**
	 * The code becomes the fill style. Colors and fonts start as null, and the line width and
	 * wheel index start at 0.
	 */
	BackgroundStyle(int code, ClientWindow owner, int mWeight, int mGraph)
	{
		line = null;
		fillColor = null;
		fillStyle = code;
		lineWidth = 0;
		wheelRadius = mWeight;
		wheelItemRadius = mGraph;
		wheelIndex = 0;
		titleFont = null;
		labelFont = null;
		this.owner = owner;
	}
}
