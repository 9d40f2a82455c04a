/*
 * Splits and compares two-part media ids of the form "<class>/<id>", matching the prefixed ids the
 * browser builds.
 */
package auto.browse;

import android.support.v4.media.MediaMetadataCompat;

import model.BaseItem;

public class MediaIdParser {

    /**
     * Returns null for a null id or one that does not split into exactly two parts, such as
     * "a/b/c".
     */
    public static String[] parseMediaId(String mediaId) {
        if (mediaId == null) {
            return null;
        }
        String[] parts = mediaId.split("/");
        if (parts.length != 2) {
            return null;
        }

        return parts;
    }

    public static boolean matchesMetadata(MediaMetadataCompat metadata, String className, String id) {
        return metadata != null && matchesMediaId(metadata.getDescription().getMediaId(), className, id);
    }

    /**
     * Returns false if any argument is null; both parts must match exactly.
     */
    public static boolean matchesMediaId(String mediaId, String className, String id) {
        if (mediaId == null || className == null || id == null) {
            return false;
        }
        String[] parts = mediaId.split("/");
        if (parts.length != 2) {
            return false;
        }

        return parts[0].equals(className) && parts[1].equals(id);
    }

    public static String getMediaId(BaseItem item) {
        return item.getKey();
    }

}
