package downloads;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;

import app.util.CursorUtils;

public class DownloadUris {
    /**
     * The local file of a finished download, by its DownloadManager id; null for a null or 0 id,
     * an unknown id or a download that has not succeeded.
     */
    public static Uri toUri(DownloadManager downloadManager, Long downloadId) {
        if (downloadId == null || downloadId == 0) {
            return null;
        }
        final Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        try {
            if (cursor == null || !cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndexOrThrow(
                    DownloadManager.COLUMN_STATUS)) != DownloadManager.STATUS_SUCCESSFUL) {
                return null;
            }
            final String localUri = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));
            return localUri == null ? null : Uri.parse(localUri);
        } finally {
            CursorUtils.close(cursor);
        }
    }
}
