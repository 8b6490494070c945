class IntRect
{
	int
	xPos,
	yPos,
	width,
	height;
	
	/**
	 * Stores position and size as given; no checks on negative values.
	 */
	public IntRect(int xPos, int yPos, int width, int height)
	{
		this.xPos = xPos;
		this.yPos = yPos;
		this.width = width;
		this.height = height;
	}
}
