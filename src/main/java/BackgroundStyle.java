import java.awt.Color;
import java.awt.Font;

class BackgroundStyle
{
	Color foregroundColor, backgroundColor;
	int fillStyle, lineWidth;
	int wheelIndex;
	int wheelRadius, offset;
	Font font, fontBackup;
	ClientWindow owner;

	/**
	 * The code becomes the fill style. Colors and fonts start as null, and the line width and
	 * wheel index start at 0.
	 */
	BackgroundStyle(int code, ClientWindow owner, int mWeight, int mGraph)
	{
		foregroundColor = null;
		backgroundColor = null;
		fillStyle = code;
		lineWidth = 0;
		wheelRadius = mWeight;
		offset = mGraph;
		wheelIndex = 0;
		font = null;
		fontBackup = null;
		this.owner = owner;
	}
}
