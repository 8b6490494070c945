import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.MemoryImageSource;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;
import org.junit.Test;

public class GifWriterTest {

    @Test
    public void imageOfFewColoursReadsBackWithTheSamePixels() throws Exception {
        BufferedImage image = new BufferedImage(37, 23, BufferedImage.TYPE_INT_RGB);
        int[] colours = {0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0x123456};
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colours[(x * 3 + y * 7) % colours.length]);
            }
        }
        ByteArrayOutputStream gif = GifWriter.encodeGif(image, null);
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(gif.toByteArray()));
        assertEquals(image.getWidth(), back.getWidth());
        assertEquals(image.getHeight(), back.getHeight());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                assertEquals(image.getRGB(x, y), back.getRGB(x, y));
            }
        }
    }

    @Test
    public void everyTransparentColourReadsBackTransparent() throws Exception {
        BufferedImage image = new BufferedImage(6, 2, BufferedImage.TYPE_INT_ARGB);
        int[] colours = {0xffff0000, 0x100000ff, 0x2000ff00};
        for (int x = 0; x < 6; x++) {
            image.setRGB(x, 0, colours[x % 3]);
            image.setRGB(x, 1, colours[x % 3]);
        }
        BufferedImage back = ImageIO.read(new ByteArrayInputStream(GifWriter.encodeGif(image, null).toByteArray()));
        for (int x = 0; x < 6; x++) {
            assertEquals(x % 3 == 0 ? 0xff : 0, back.getRGB(x, 0) >>> 24);
            assertEquals(x % 3 == 0 ? 0xff : 0, back.getRGB(x, 1) >>> 24);
        }
    }

    @Test
    public void anImageWhosePixelsFailToArriveIsNotEncoded() throws Exception {
        ImageProducer failing = new MemoryImageSource(4, 4, new int[16], 0, 4) {
            @Override
            public void startProduction(ImageConsumer ic) {
                ic.setDimensions(4, 4);
                ic.imageComplete(ImageConsumer.IMAGEERROR);
            }
        };
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB) {
            @Override
            public ImageProducer getSource() {
                return failing;
            }
        };
        assertEquals(0, GifWriter.encodeGif(image, null).size());
    }

    /** At 8 bits each cell is one colour; the light cyan (64,207,252) is nearer white than black. */
    @Test
    public void colourCubeCellsTakeTheNearestPaletteEntry() {
        ColorCube mapped = new ColorCube(8);
        mapped.mapColors(2, new int[] {0x000000, 0xffffff});
        assertEquals(1, mapped.lookupRgb(64, 207, 252));
        ColorCube assigned = new ColorCube(8);
        byte[] c = {0, (byte) 255};
        assigned.assignNearest(2, c, c, c);
        assertEquals(1, assigned.lookupRgb(64, 207, 252));
    }
}
