package cursor;

import android.database.Cursor;

/**
 * Reads columns of the cursor's current row by name. A NULL cell reads as null, or as the default
 * given to getLong.
 */
public class CursorReader {
    private final Cursor cursor;

    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    public Long getLong(String column, Long defaultValue) {
        final int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? defaultValue : cursor.getLong(index);
    }

    /**
     * Any non-zero number is true.
     */
    public Boolean getBoolean(String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? null : cursor.getLong(index) != 0;
    }

    /**
     * An integer cell gives an Integer (as seq, cycl and the 0/1 flags are stored), NULL gives
     * null and any other cell its text.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(String column) {
        final int index = cursor.getColumnIndexOrThrow(column);
        switch (cursor.getType(index)) {
            case Cursor.FIELD_TYPE_NULL:
                return null;
            case Cursor.FIELD_TYPE_INTEGER:
                return (T) Integer.valueOf(cursor.getInt(index));
            default:
                return (T) cursor.getString(index);
        }
    }
}
