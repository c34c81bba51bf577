/*
 * Holds image compression settings and writes a compressed copy of a file through
 * DrawableUtil.compressImageFile. Instances come only from the Builder, which starts from 612x816,
 * JPEG, quality 80 and the Compressor folder under the app cache directory.
 */
package app.util2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * To compress images of several formats into a file with default parameters.
 */
public class ImageCompressor {
  private float maxWidth = 612.0f;
  private float maxHeight = 816.0f;
  private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
  private int quality = 80;
  private String destinationDirectory;
  private Context context;

  private ImageCompressor(Context context) {
    this.context = context;
    this.destinationDirectory = context.getCacheDir().getPath() + File.separator + "Compressor";
  }

  /**
   * The file is passed as a file Uri together with the current settings, and the File that
   * DrawableUtil returns is handed back unchanged.
   */
  public File compressToFile(File imageFile) {
    return DrawableUtil.compressImageFile(context, Uri.fromFile(imageFile),maxWidth, maxHeight, compressFormat, quality, destinationDirectory);
  }

  public static class Builder {
    private ImageCompressor compressor;

    public Builder(Context context) {
      compressor = new ImageCompressor(context);
    }

    public Builder setMaxWidth(float maxWidth) {
      compressor.maxWidth = maxWidth;
      return this;
    }

    public Builder setMaxHeight(float maxHeight) {
      compressor.maxHeight = maxHeight;
      return this;
    }

    public Builder setQuality(int quality) {
      compressor.quality = quality;
      return this;
    }

    public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
      compressor.compressFormat = compressFormat;
      return this;
    }

    public Builder setDestinationDirectory(String destinationDirectory) {
      compressor.destinationDirectory = destinationDirectory;
      return this;
    }

    /**
     * build returns the same instance the setters changed, so calling a setter after build still
     * alters the compressor already handed out.
     */
    public ImageCompressor build() {
      return compressor;
    }
  }
}
