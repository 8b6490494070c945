import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

class GifWriter {

    /**
     * Writes into the given stream and returns null; with no stream it encodes into memory and
     * returns that buffer. Encoding errors are printed, not thrown.
     */
    static ByteArrayOutputStream encodeGif(Image image, BufferedOutputStream bufferedoutputstream) {
        ByteArrayOutputStream bytearrayoutputstream = null;

        OutputStream outputstream;
        if (bufferedoutputstream == null)
            outputstream = bytearrayoutputstream = new ByteArrayOutputStream();
        else
            outputstream = bufferedoutputstream;
        ImageEncoder imageencoder = new GifEncoder();
        try {
            imageencoder.writeImage(image, outputstream);
        } catch (Exception exception) {
            System.out.println("error sending encoded GIF");
        }
        return bytearrayoutputstream;
    }
}
