import java.awt.Color;
import java.awt.Font;

class BackgroundStyle
{
	Color foregroundColor, backgroundColor;
	int controlId, lineWidth;
	int wheelIndex;
	int fontStyle, fontDelta;
	Font font, fontBackup;
	ClientWindow owner;

	/**
	 * The style keeps the id of its control. Colors and fonts start as null, and the line width
	 * and wheel index start at 0.
	 */
	BackgroundStyle(int controlId, ClientWindow owner, int fontStyle, int fontDelta)
	{
		foregroundColor = null;
		backgroundColor = null;
		this.controlId = controlId;
		lineWidth = 0;
		this.fontStyle = fontStyle;
		this.fontDelta = fontDelta;
		wheelIndex = 0;
		font = null;
		fontBackup = null;
		this.owner = owner;
	}
}
