package app.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
  /**
   * Closes the stream or reader, ignoring null and any IOException from close.
   */
  public static void closeQuietly(Closeable closeable) {
    if (closeable == null) {
      return;
    }
    try {
      closeable.close();
    } catch (IOException ignored) {
    }
  }
}
