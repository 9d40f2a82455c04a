/*
 * Stores and loads page bitmaps as PNG files inside a "pages" folder of the app cache dir, one
 * file per path, through one lazily built shared instance. getInstance uses the application
 * context to find that folder. Lookups check whether the file exists, reads decode it, and writes
 * replace it.
 */
package app.pribemex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Page images kept as PNG files under the app's cache dir, one file per page path
 * (PribeMex.buildSimplePath).
 */
public class ImageDiskCache {

  private static ImageDiskCache instance;
  private final File dir;

  private ImageDiskCache(File dir) {
    this.dir = dir;
  }

  public static synchronized ImageDiskCache getInstance(Context context) {
    if (instance == null)
      instance = new ImageDiskCache(new File(context.getApplicationContext().getCacheDir(), "pages"));
    return instance;
  }

  private File fileFor(String path) {
    return new File(dir, path + ".png");
  }

  public boolean hasBitmapInCache(String path) {
    return fileFor(path).isFile();
  }

  public Bitmap getBitmapFromDiskCache(String path) {
    // A missing file raises FileNotFoundException, which is an IOException, so the method returns
    // null rather than throwing.
    try (FileInputStream in = new FileInputStream(fileFor(path))) {
      return BitmapFactory.decodeStream(in);
    } catch (IOException e) {
      return null;
    }
  }

  public synchronized void addBitmapToCache(String path, Bitmap bitmap) {
    File file = fileFor(path);
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    } catch (IOException e) {
      file.delete();
    }
  }
}
