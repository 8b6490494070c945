/*
 * Encodes an AWT image as GIF through GifEncoder, writing to the given stream or, when it is null,
 * to a new in-memory buffer that is returned.
 */
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

class GifWriter {

    static ByteArrayOutputStream encodeGif(Image image, BufferedOutputStream stream) {
        ByteArrayOutputStream buffer = null;

        OutputStream out;
        if (stream == null)
            out = buffer = new ByteArrayOutputStream();
        else
            out = stream;
        ImageEncoder encoder = new GifEncoder();
        try {
            encoder.writeImage(image, out);
        } catch (Exception e) {
            System.out.println("error sending encoded GIF");
        }
        return buffer;
    }
}
