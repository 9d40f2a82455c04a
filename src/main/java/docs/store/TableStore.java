/*
 * Defines the contract for a table writer: saveAll persists a batch and close releases resources.
 * It also provides a helper for binding nullable strings and a factory that picks the
 * implementation by table name.
 */
package docs.store;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public abstract class TableStore<T> {

    public abstract void close();

    public abstract void saveAll(ArrayList<T> elements);

    protected static void bindNullableString(SQLiteStatement statement, int index, String value) {
        if (value != null) {
            statement.bindString(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    /**
     * "daf" and "others" select their own stores, and any other table name falls back to
     * DafTableStore.
     */
    public @NonNull static <T> TableStore<T> create(String table, SQLiteDatabase database) {
        switch (table) {
            case "daf":
                return (TableStore<T>) new DafTableStore(database);
            case "others":
                return (TableStore<T>) new OthersTableStore(database);
            default:
                return (TableStore<T>) new DafTableStore(database);
        }
    }
}
