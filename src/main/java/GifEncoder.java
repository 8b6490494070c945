import java.io.OutputStream;

/**
 * Writes a single-frame GIF89a: header, global colour table, optional transparency extension,
 * image descriptor, LZW data and trailer.
 */
class GifEncoder extends ImageEncoder {
 private class GifHeader {
  byte[] signature = new byte[] { 0x47, 0x49, 0x46 };
  byte[] version = new byte[] { 0x38, 0x37, 0x61 };
  short width = 0;
  short height = 0;
  /**
   * 0x88 flags a global colour table; the low bits are ORed with the table size code later.
   */
  byte flags = ( byte )0x88;
  byte background = 0;
  byte aspectRatio = 0;

  void writeHeader( OutputStream os ) throws Exception {
	byte[] header = new byte[ 13 ];

	header[ 0 ] = signature[ 0 ];
	header[ 1 ] = signature[ 1 ];
	header[ 2 ] = signature[ 2 ];

	header[ 3 ] = version[ 0 ];
	header[ 4 ] = version[ 1 ];
	header[ 5 ] = version[ 2 ];

	header[ 6 ] = ( byte )( width & 0xff );
	header[ 7 ] = ( byte )( ( width >> 8 ) & 0xff );

	header[ 8 ] = ( byte )( height & 0xff );
	header[ 9 ] = ( byte )( ( height >> 8 ) & 0xff );

	header[ 10 ] = ( byte )( flags & 0xff );
	header[ 11 ] = ( byte )( background & 0xff );
	header[ 12 ] = ( byte )( aspectRatio & 0xff );
	os.write( header, 0, 13 );

  }

 }

 private GifHeader header; // gif header

 /**
  * Index of the byte in buffer now being filled; a block is flushed when it reaches 255.
  */
 int bufferPos = 0; // buffer pointer

 /**
  * Free bits left in buffer[bufferPos]; 8 means the byte is empty.
  */
 int bitCount = 8; // bit disp of buffer to write the next code to

 byte[] buffer = new byte[ 256 ]; // buffer before writing to output

 int initCodeSize = 8;   // used to init code size

 int codeSize; // code size (may vary from 9-12)

 int clearCode; // clear code

 int endCode; // end code

 int nextCode; // code next to process

 final int trailerByte = 0x3b; // trailer

 int[] palette; // colours can be at most 256

 final int[] bitMasks =
	 new int[] { 0x0000, 0x0001, 0x0003, 0x0007,0x000f,0x001f, 0x003f, 0x007f, 0x00ff};

 /**
  * 4097 entries cover the 12-bit code space of 4096 codes plus one slot.
  */
 int[] prefixTable = new int[ 4097 ], nextTable = new int[ 4097 ],
	 suffixTable = new int[ 4097 ];

 @Override
 public void writePixels( int[] data, int width, int height, OutputStream os ) throws Exception {
	header = new GifHeader();
	header.version[0] = '8';
	header.version[1] = '9';
	header.version[2] = 'a';
	header.width = ( short )width;
	header.height = ( short )height;
	header.background = 0;
	boolean transparent = false;

	byte[] pixels = new byte[ width * height ];
	palette = new int[ 256 ];

	int paletteInfo[] = ColorQuantizer.buildPalette( data, pixels, palette );

	// reduce to 256 colours if need be
	if ( paletteInfo[ 0 ] > 8 ) {
	 paletteInfo = ColorQuantizer.reduceColorsSized( data, width, height, initCodeSize, pixels, palette );
	}

	// paletteInfo[0] is taken as the bits per pixel, capped at 8; the table written holds 1 << bits
	// entries, e.g. 5 bits gives 32 colours and 96 bytes.
	initCodeSize = paletteInfo[ 0 ];

	int transparentIndex = paletteInfo[ 1 ];
	if ( initCodeSize > 8 ) {
	 initCodeSize = 8;
	}

	int tableSize = 1 << initCodeSize;

	// encode the screen info
	header.flags |= initCodeSize - 1;

	// signal that we have a global colour map
	header.flags |= ( initCodeSize - 1 );

	if ( transparentIndex >= 0 ) {
	 transparent = true;
	 header.background = ( byte )transparentIndex;
	}

	header.writeHeader( os );
	writeColorTable( os,tableSize);

	// write the optional gif control info
	if ( transparent ) {
	 writeGraphicControl( os, header.background );
	}

	writeImageDescriptor( os, width, height );

	encodeLzw( pixels, width, height, os );



	os.write( 0 );
	os.write( trailerByte );
	os.close();
 }

 private void encodeLzw( byte[] pixels, int width, int height, OutputStream os ) throws Exception {
	    int entry = 0;
		int pixel = 0;
		int child = 0;
		int i = 0;

	int dataEnd = pixels.length;

	// LZW needs a minimum code size of at least 2, so 1-bit images are encoded as 2-bit.
	initCodeSize = initCodeSize == 1 ? 2 : initCodeSize;
	os.write( initCodeSize );

        initTable( initCodeSize );
	writeCode( clearCode, os ); // write code to reset dict

    entry = pixels[ i++ ] & 0xff;

    nextPixel:
	while ( i < dataEnd ) {
	  pixel = pixels[ i++ ] & 0xff;

	  // prefixTable gives the first child code of a string; siblings are chained through nextTable
	  // and matched by suffixTable.
	  child = prefixTable[ entry ];

	  // we have an existing entry

	  if ( child > 0 ) {

	   // current string found in table

	   if ( suffixTable[ child ] == pixel ) {
		entry = child;

		continue nextPixel;
	   }

	   int bucket = child;

	   // nextTable holds the index of the next entry in the bucket chain

	   while ( nextTable[ bucket ] > 0 ) {
		bucket = nextTable[ bucket ];

		if ( suffixTable[ bucket ] == pixel ) {
		 entry = bucket;

		 continue nextPixel;
		}
	   }

	   nextTable[ bucket ] = nextCode;
	   suffixTable[ nextCode ] = pixel;
	  } else {
	   prefixTable[ entry ] = nextCode;
	   suffixTable[ nextCode ] = pixel;
	  }

	  // we've just added a new entry so maybe increase code size

	  writeCode( entry, os ); // output the interim code
	  entry = pixel; // unmatched, add next char

	  nextCode++;

	  // Once codes pass the current width it grows by one bit; at 12 bits a clear code is sent and
	  // the dictionary restarts.
	  if ( nextCode > ( 1 << codeSize ) ) {
	   if ( codeSize == 12 ) {
		writeCode( clearCode, os ); // send table flush request
		initTable( initCodeSize );
	   } else {
		codeSize++;
	   }
	  }
	}

	writeCode( entry, os );
	writeCode( endCode, os );

	// bufferPos + 1 includes the partly filled last byte.
	flushBlock( os, bufferPos + 1 );
 }

 private void writeColorTable( OutputStream os, int colorCount)  throws Exception{
	int colorPos = 0;

	// write red, green then blue
	byte[] colorTable = new byte[ colorCount * 3 ];

	for ( int i = 0; i < colorCount; i++ ) {
	 colorTable[ colorPos++ ] = ( byte )( ( palette[ i ] >> 16 ) & 0xff );
	 colorTable[ colorPos++ ] = ( byte )( ( ( palette[ i ] >> 8 ) & 0xff ) );
	 colorTable[ colorPos++ ] = ( byte )( ( palette[ i ] & 0xff ) );
	}
	os.write( colorTable, 0, colorCount * 3 );
 }

 // graphic control extension with a transparent colour
 private void writeGraphicControl( OutputStream os,
	 byte transpIndex ) throws Exception {
	byte[] headerGIF = new byte[ 8 ];

	headerGIF[ 0 ] = 0x21; // extension block
	headerGIF[ 1 ] = ( byte )0xf9; // graphic control
	headerGIF[ 2 ] = 0x04; // block length
	headerGIF[ 3 ] = 0x01; // flags transparency enabled
	headerGIF[ 4 ] = 0; // delay lo
	headerGIF[ 5 ] = 0; // delay hi 

	headerGIF[ 6 ] = transpIndex;
	headerGIF[ 7 ] = 0; // block terminator

	os.write( headerGIF, 0, 8 );
 }

 private void writeImageDescriptor( OutputStream os, int width,
		 int height ) throws Exception {
	byte[] imageDesc = new byte[ 10 ];

	imageDesc[ 0 ] = 0x2c;
	// image position 0,0
	imageDesc[ 1 ] = 0;
	imageDesc[ 2 ] = 0;
	imageDesc[ 3 ] = 0;
	imageDesc[ 4 ] = 0;
	// width lo
	imageDesc[ 5 ] = ( byte )( width & 0xff );
	// width hi
	imageDesc[ 6 ] = ( byte )( ( width >> 8 ) & 0xff );
	// height lo
	imageDesc[ 7 ] = ( byte )( height & 0xff );
	// height hi
	imageDesc[ 8 ] = ( byte )( ( height >> 8 ) & 0xff );

	imageDesc[ 9 ] = 0; // all flags 0, no local colour table

	os.write( imageDesc, 0, 10 );
 }

 private void initTable( int initCodeSize ) {
	for ( int i = 0; i < 4097; i++ ) {
	 prefixTable[ i ] = 0;
	 nextTable[ i ] = 0;
	}

	// With 8-bit pixels the clear code is 256, end 257, first free code 258, and codes start 9
	// bits wide.
	clearCode = 1 << initCodeSize;
									 // the clear and end codes
	endCode = clearCode + 1;         // are reserved
	codeSize = initCodeSize + 1;
	nextCode = endCode + 1;
 }

 private void writeCode( int code, OutputStream os ) throws Exception {
	int localCodeSize = codeSize;
	// Codes are packed least significant bit first, filling the current byte's free high bits
	// before moving to new bytes.
	buffer[ bufferPos ] |= ( code & bitMasks[ bitCount ] ) << ( 8 - bitCount );
	code >>= bitCount;
	localCodeSize -= bitCount;

	while ( localCodeSize > 0 ) {
	 bufferPos++;

	 // buffer full, write 255 bytes and clear the buffer;

	 if ( bufferPos >= 0xff ) {
	  flushBlock( os, 0xff );
	 }

	 buffer[ bufferPos ] |= code & 0xff;
	 code >>= 8;

	 localCodeSize -= 8;
	}

	// A negative remainder means that many bits of the last byte are still free for the next code.
	bitCount = -localCodeSize;
 }

 // flush buffers

 private void flushBlock(OutputStream os, int length) throws Exception{

	// write length of block to be flushed
	os.write( length );

	os.write( buffer, 0, length );

	bufferPos = 0;

	// Bytes must be zeroed because writeCode ORs bits into them.
	for ( int i = 0; i < 0xff; i++ ) {
	 buffer[ i ] = 0;
	}
 }
}
