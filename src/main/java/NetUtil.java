/*
 * Static helpers for fetching data and images over a URL and for converting images. downloadFile
 * streams a URL into a local file or a caller's byte array and returns the bytes read, or 0 after
 * any exception. fetchImage reads an image from a URL, saves a copy at a local path and returns
 * it. toBufferedImage turns any Image into a BufferedImage, using hasAlpha to choose a transparent
 * or opaque type.
 */
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;

class NetUtil
{
  static String cachedPath;
  
  static long downloadFile(String urlSpec, String localPath, byte[] dest)
  {
    long total = 0L;
    InputStream input = null;
    java.io.FileOutputStream output = null;
    
    try
    {
      // https URLs go through HttpsURLConnection; both branches read the response stream the same
      // way.
      if (urlSpec.startsWith("https"))
      {
        java.net.URL urlObj = new java.net.URL(urlSpec);
        HttpsURLConnection connection = (HttpsURLConnection)urlObj.openConnection();
        input = connection.getInputStream();
      }
      else
      {
        java.net.URL urlObj = new java.net.URL(urlSpec);
        java.net.URLConnection connection = urlObj.openConnection();
        input = connection.getInputStream();
      }
      // A file is written only when a non-empty localPath is given and dest is null; with dest,
      // the bytes go into dest instead.
      if ((localPath != null) && (!localPath.equals("")) && (dest == null)) {
        output = FileUtil.openOutput(localPath, "wb", true);
      }
      byte[] buffer;
      if (dest != null) {
        buffer = dest;
      } else {
        // Without dest a 10240-byte buffer is reused for every read; with neither dest nor a path
        // the data is only counted.
        buffer = new byte[10240];
      }
      int offset = 0;
      int maxLen = buffer.length;
      // In dest mode offset advances and maxLen shrinks, so reads fill dest from the start and
      // stop once it is full, leaving any further data unread. Example: a 4096-byte dest and a
      // 10000-byte response return 4096.
      int bytesRead; while ((bytesRead = input.read(buffer, offset, maxLen)) != -1)
      {
        total += bytesRead;
        if (output != null) {
          output.write(buffer, 0, bytesRead);
        } else if (dest != null)
        {
          offset += bytesRead;
          maxLen -= bytesRead;
          if (maxLen <= 0) {
            break;
          }
        }
      }
      if (output != null)
        output.close();
      input.close();
      
      return total;
    }
    catch (Exception e)
    {
      // On any failure the streams are closed and 0 is returned, even if some bytes were read.
      System.out.println("Could not get file from " + urlSpec + " " + e.getMessage());
      try { if (output != null) output.close(); if (input != null) input.close(); } catch (Exception e2) {}
    }
    
    return 0L;
  }
  
  static Image fetchImage(String urlSpec, String localPath)
  {
    try
    {
      java.net.URL urlObj = new java.net.URL(urlSpec);
      BufferedImage image = ImageIO.read(urlObj);
      java.io.File outFile = new java.io.File(localPath);
      // The text after the last dot of localPath is taken as the ImageIO format name, such as
      // "png" or "jpeg".
      String ext = localPath.substring(localPath.lastIndexOf('.') + 1);
      // Without a dot, lastIndexOf gives -1 and the whole path is used as the format name.
      ImageIO.write(image, ext, outFile);
      return image;
    }
    catch (Exception e)
    {
      System.out.println("Could not get " + urlSpec + " " + e.getMessage());
    }
    return null;
  }
  
  public static BufferedImage toBufferedImage(Image img)
  {
    if ((img instanceof BufferedImage))
    {
      return (BufferedImage)img;
    }
    
    // ImageIcon loads the image fully, so its width and height are known below.
    Image image = new javax.swing.ImageIcon(img).getImage();
    boolean hasAlpha = hasAlpha(image);
    
    BufferedImage bimage = null;
    GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
    try
    {
      // An image with alpha gets BITMASK transparency, otherwise OPAQUE.
      int transparency = Transparency.OPAQUE;
      if (hasAlpha) transparency = Transparency.BITMASK;
      GraphicsDevice gs = ge.getDefaultScreenDevice();
      GraphicsConfiguration gc = gs.getDefaultConfiguration();
      bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
    }
    catch (java.awt.HeadlessException e) {}
    
    // In a headless environment the screen lookup above throws, so a plain ARGB or RGB
    // BufferedImage is made instead.
    if (bimage == null)
    {
      int type = BufferedImage.TYPE_INT_RGB;
      
      if (hasAlpha) type = BufferedImage.TYPE_INT_ARGB;
      bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
    }
    Graphics g = bimage.createGraphics();
    
    // Copies the pixels into the new image; the Graphics is disposed afterwards.
    g.drawImage(image, 0, 0, null);
    g.dispose();
    
    return bimage;
  }
  
  public static boolean hasAlpha(Image image)
  {
    if ((image instanceof BufferedImage))
      return ((BufferedImage)image).getColorModel().hasAlpha();
    // For other images, one pixel at the top-left is grabbed just to read its color model; an
    // interrupted grab is ignored.
    PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
    try
    {
      pg.grabPixels();
    }
    catch (InterruptedException e) {}
    
    return pg.getColorModel().hasAlpha();
  }
}
