import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Pixel store for one image, with vertex and edge arrays and state counters used by its
 * Graph3d owner.
 */
class PixelBuffer
{
	ByteBuffer pixels;
	int width;
	int height;

	float vertexData[] = new float[18];
	float edgeData[] = new float[12];
	float colorData[] = new float[3];

	FloatBuffer vertexBuffer = null;
	FloatBuffer edgeBuffer = null;

	int bytesPerPixel;

	int lastId;
	int handleId;
	int bufferId;
	int listId;

	int counter;
	int fillCount;
	int pending;
    boolean dirty;
	int state;

	Graph3d owner = null;

	public PixelBuffer(Graph3d owner, int bytesPerPixel, int width, int height)
	{
		this.owner = owner;

		// Identifiers start at -1 to mark them as not yet assigned.
		listId = -1;
		bufferId = -1;
		handleId = -1;
		lastId = -1;
		state = 0;
		pending = 0;
		counter = 0;

		allocate(bytesPerPixel, width, height);
	}

	void allocate(int bytesPerPixel, int width, int height)
	{
		dirty = false;
		// 4 bytes per pixel when bytesPerPixel is non-zero, otherwise 1
		pixels = ByteBuffer.allocate(width*height*(bytesPerPixel!=0?4:1));
		pixels.order(ByteOrder.LITTLE_ENDIAN);

		this.width = width;
		this.height = height;
		this.bytesPerPixel = bytesPerPixel;
		// Derived float buffers are dropped so they are rebuilt for the new size.
		edgeBuffer = null;
		vertexBuffer = null;
		fillCount = 0;
	}
}
