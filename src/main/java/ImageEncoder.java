/*
 * Copies an image's pixels into one int array and passes them to the subclass's writePixels, which
 * does the encoding. An interrupted or aborted grab throws before writePixels is called.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.io.OutputStream;

abstract class ImageEncoder {

	public void writeImage(Image image, OutputStream stream) throws Exception {
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int[] pixels = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(image, 0, 0, width, height, pixels, 0, width);
		try {
			grabber.grabPixels();
		} catch(InterruptedException ex) {
			// An interrupted or aborted grab is reported and thrown, so no partly filled pixels are
			// encoded.
			System.err.println("interrupted waiting for pixels!");
			throw ex;
		}
		if((grabber.getStatus() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			throw new java.io.IOException("image fetch aborted or errored");
		}
		writePixels(pixels, width, height, stream);
	}

	/**
	 * Receives width*height pixels, row by row, with the pixel at (x,y) at index y*width+x.
	 */
	public abstract void writePixels(int[] pixels, int width, int height, OutputStream stream) throws Exception;
}
