package app.util;

import android.database.Cursor;

public class CursorUtils {
  /**
   * A null or already closed cursor is left alone.
   */
  public static void close(Cursor cursor) {
    if (cursor != null && !cursor.isClosed()) {
      cursor.close();
    }
  }
}
