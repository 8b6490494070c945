/**
 * Maps 24-bit colors to palette indices through a cube of size^3 cells. Each cell holds the index
 * of the palette entry nearest to that cell.
 */
class ColorCube
{

	int bits;
	int shift;
	int size;
	int volume;
	byte table[];


	/**
	 * Construct a 5 bit quantizer.
	 */
	public ColorCube()
	{
		this(5);
	}

	/**
	 * Construct a quantizer.
	 * @param	bits	the number of bits to quantize the table to.
	 */
	public ColorCube(int bits)
	{
		this.bits = bits;
		// With the default 5 bits: shift 3, size 32, volume 32768, and each cell spans 8 levels
		// per component. Bits above 8 make shift negative.
		shift = 8 - this.bits;

		size = 1 << this.bits;

		volume = size*size*size;

		table = new byte[volume];
	}

	/**
	 * Lookup a color value in the table.
	 * @param	argb	a color value.
	 * @return	a small table index for the color
	 */
	public int lookup(int argb)
	{
		// Index is r*size*size + g*size + b after shifting each component and dropping alpha. For
		// 5 bits, 0xFF8040 gives 31*1024 + 16*32 + 8 = 32264.
		return table[((argb & 0x00ff0000) >> (16 + shift) << (bits << 1))
					 | ((argb & 0x0000ff00) >>  (8 + shift) << bits)
					 | ((argb & 0x000000ff) >>  shift)] & 0x000000ff;
	}

	/**
	 * Lookup a color's rgb value in the table.
	 * @param	red	a red component from 0 to 255
	 * @param	green	a green component from 0 to 255
	 * @param	blue	a blue component from 0 to 255
	 * @return	a small table index for the color (red, green, blue)
	 */
	public int lookupRgb(int red, int green, int blue)
	{
		// Components must be 0 to 255; larger values index past the table.
		return table[(red >> shift << (bits << 1))
			| (green >> shift << bits)
			| (blue >> shift)] & 0x000000ff;
	}

	/**
	 * Map and array of colors into the table
	 * @param	count	the number of colors in the array.
	 * @param	colors	an array of colors.
	 */
	void mapColors(int count, int colors[])
	{
		int side = 1 << shift;

		int sideSq = 1 << (shift + shift);

		int twoSideSq = sideSq+sideSq;

		int distanceTable[] = new int[volume];

		// Every cell starts at MAX_VALUE, so the first palette entry claims all cells. With count
		// 0 the table keeps index 0 everywhere.
		for (int z=volume; --z>=0;)
		{
			distanceTable[z] = Integer.MAX_VALUE;
		}

		for (int i=0; i < count; ++i)
		{
			// get red, green, and blue components
			int red = (colors[i] >> 16) & 0xff;
			int green = (colors[i] >> 8) & 0xff;
			int blue = colors[i] & 0xff;

			// calculate the result of the color from the center of the cube
			int latchRed = (side >> 1) - red;
			int latchGreen = (side >> 1) - green;
			int latchBlue = (side >> 1) - blue;

			int red2 = latchRed * latchRed;
			int green2 = latchGreen * latchGreen;
			int blue2 = latchBlue * latchBlue;

			int originDistance = red2 + green2 + blue2;

			// Moving one cell of width side raises (side/2 - red)^2 by 2*side^2 - 2*side*red, and
			// this step itself grows by 2*side^2 per cell, so no multiply is needed inside the
			// loops.
			int originDeltaRed = twoSideSq - (red << (shift + 1));

			int originDeltaGreen = twoSideSq - (green << (shift + 1));

			int originDeltaBlue = twoSideSq - (blue << (shift + 1));

			int p = 0;

			int distance = originDistance;

			// loop through the red component 'plane'
			for (int lr=0; lr < size; ++lr)
			{
				int rowDistance = distance;
				int deltaGreen = originDeltaGreen;
				// loop through the green component of the red plane
				for (int lg=0; lg < size; ++lg)
				{
					int cellDistance = rowDistance;
					int deltaBlue = originDeltaBlue;
					// loop through the blue component of the green plane
					for (int lb=0; lb < size; ++lb)
					{
						// A cell changes owner only when the new entry is strictly closer, so on
						// ties the lower palette index keeps the cell.
						if (cellDistance < distanceTable[p])
						{
							distanceTable[p] = cellDistance;

							// Stored as a byte and masked with 0xff on lookup, so 256 palette
							// entries can be told apart.
							table[p] = (byte) i;
						}
						cellDistance += deltaBlue;

						deltaBlue += twoSideSq;

						++p;
					}
					rowDistance += deltaGreen;

					deltaGreen += twoSideSq;
				}
				distance += originDeltaRed;

				originDeltaRed += twoSideSq;
			}
		}
	}

	/**
	 * Assign red, green, blue colors nearest the center of the quanatized
	 * cube.
	 * @param	count	the number of colors.
	 * @param	r	an array of red components.
	 * @param	g	an array of green components.
	 * @param	b	an array of blue components.
	 */
	void assignNearest(int count, byte r[], byte g[], byte b[])
	{
		// Same cube fill as mapColors, but the components come from three separate byte arrays.
		int side = 1 << shift;

		int sideSq = 1 << (shift + shift);

		int twoSideSq = sideSq+sideSq;

		int distanceTable[] = new int[volume];

		for (int z=volume; --z>=0;)
		{
			distanceTable[z] = Integer.MAX_VALUE;
		}

		for (int i=0; i < count; ++i)
		{
			// get red, green, and blue components
			int red = r[i] & 0xff;
			int green = g[i] & 0xff;
			int blue = b[i] & 0xff;

			// calculate the result of the color from the center of the cube
			int latchRed = (side >> 1) - red;
			int latchGreen = (side >> 1) - green;
			int latchBlue = (side >> 1) - blue;

			int red2 = latchRed * latchRed;
			int green2 = latchGreen * latchGreen;
			int blue2 = latchBlue * latchBlue;

			int originDistance = red2 + green2 + blue2;

			int originDeltaRed = twoSideSq - (red << (shift + 1));

			int originDeltaGreen = twoSideSq - (green << (shift + 1));

			int originDeltaBlue = twoSideSq - (blue << (shift + 1));

			int p = 0;

			int distance = originDistance;

			// loop through the red component 'plane'
			for (int lr=0; lr < size; ++lr)
			{
				int rowDistance = distance;
				int deltaGreen = originDeltaGreen;
				// loop through the green component of the red plane
				for (int lg=0; lg < size; ++lg)
				{
					int cellDistance = rowDistance;
					int deltaBlue = originDeltaBlue;
					// loop through the blue component of the green plane
					for (int lb=0; lb < size; ++lb)
					{
						if (cellDistance < distanceTable[p])
						{
							distanceTable[p] = cellDistance;

							table[p] = (byte) i;
						}
						cellDistance += deltaBlue;

						deltaBlue += twoSideSq;

						++p;
					}
					rowDistance += deltaGreen;

					deltaGreen += twoSideSq;
				}
				distance += originDeltaRed;

				originDeltaRed += twoSideSq;
			}
		}
	}

}
