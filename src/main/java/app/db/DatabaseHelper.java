/*
 * Manages the local SQLite file through one shared helper at schema version 10. A prebuilt copy
 * can be seeded from assets before first open. The open database is cached weakly, and reads go
 * through the same writable handle. Schema changes run as a chain of version steps that may reset
 * the per-source modified values kept in sinces.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rustybrick.util.RBLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;
    /**
     * Weak, so once no caller holds the database the next getWritableDatabase call asks the base
     * helper again.
     */
    private WeakReference<SQLiteDatabase> cachedDatabase;
    /**
     * Set by onCreate so the upgrade it runs skips the final reset of sinces.
     */
    private boolean justCreated = false;

    /**
     * Uses the application context, so the singleton does not keep the caller's context alive.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "lkwd.db", null, 10);
    }

    /**
     * Copies only when no file exists. If the helper has already opened the database, SQLite has
     * created the file and the copy is skipped, so this must run first. An IOException is logged
     * and not rethrown.
     */
    public static void copyDatabaseFromAssets(Context context) {
        File dbFile = context.getDatabasePath("lkwd.db");
        if (!dbFile.exists()) {
            RBLog.debug("DbHelper", "Copying database");
            try {
                if (!dbFile.getParentFile().exists())
                    dbFile.getParentFile().mkdirs();
                InputStream is = context.getAssets().open("lkwd.db");
                FileOutputStream fos = new FileOutputStream(dbFile);
                copyStream(is, fos);
                fos.flush();
                fos.close();
                is.close();
                is = context.getAssets().open("lkwd.db-journal");
                // The journal is written beside the database file, in the same directory.
                File jf = new File(dbFile.getParentFile(), "lkwd.db-journal");
                fos = new FileOutputStream(jf);
                copyStream(is, fos);
                fos.flush();
                fos.close();
                is.close();
                RBLog.debug("DbHelper", "Copy complete");
            } catch (IOException e) {
                RBLog.error("DbHelper", e);
            }
        } else
            RBLog.debug("DbHelper", "database exists");
    }

    private static void copyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop; each chunk holds up to 1024
        // bytes.
        while ((len = is.read(buf)) > 0)
            os.write(buf, 0, len);
    }

    public static void saveModified(SQLiteDatabase db, String id, String modified) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("modified", modified);
        // _id is the primary key of sinces, so replace keeps one row per id, overwriting any
        // earlier value.
        db.replace("sinces", null, values);
    }

    public static void resetModified(SQLiteDatabase db, String id) {
        // Writes the same base value the version 3 and 4 steps store for others.
        saveModified(db, id, "2001-01-01-00-00-00-000000");
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // The writable handle serves reads too; the base readable open is tried only when that
        // returns null.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
            db = super.getReadableDatabase();
        return db;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = (cachedDatabase == null ? null : cachedDatabase.get());
        if (db == null) {
            db = super.getWritableDatabase();
            cachedDatabase = new WeakReference<>(db);
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table daf( _id text primary key, isParent integer, parent text, title text NOT NULL, author text, published text, audio text, seq integer, prefix text, position integer, duration integer, runtime integer, download integer, checked integer, favorite text, cycl integer, mini integer);");
        db.execSQL("create table daftags( _id text, tag text );");
        db.execSQL("CREATE INDEX daftags_id_idx ON daftags(_id);");
        db.execSQL("create virtual table dafft using fts3 (keywords, tokenize=porter);");
        db.execSQL("create table others( _id text primary key, isParent integer, parent text, title text NOT NULL, author text, published text, audio text, artwork text, content text, position integer, duration integer, runtime integer, download integer, checked integer, favorite text, cycl integer, mini integer);");
        db.execSQL("create virtual table othersft using fts3 (keywords, tokenize=porter);");
        db.execSQL("create table sinces( _id text primary key, modified text );");
        // Set before onUpgrade so the reset at its end is skipped; the version 8 value for others
        // therefore remains.
        justCreated = true;
        // Running from 7 to 8 applies the 7 and 8 steps. Step 9 is not reached, as the tables above
        // already have its columns.
        onUpgrade(db, 7, 8);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The 7 step creates othercats with cato, so the 9 step adds cato only to an older table.
        final int fromVersion = oldVersion;
        boolean reset = false;
        // Each step advances oldVersion so the next if matches, which makes the order of these
        // blocks matter. From 5, steps 5, 6, 7 and 8 run, and step 9 runs only if newVersion
        // exceeds 8.
        if (oldVersion == 1) {
            db.execSQL("CREATE INDEX daftags_id_idx ON daftags(_id);");
            oldVersion = 2;
        }
        if (oldVersion == 2) {
            db.execSQL("ALTER TABLE daf ADD COLUMN runtime integer;");
            db.execSQL("ALTER TABLE others ADD COLUMN runtime integer;");
            oldVersion = 3;
        }
        if (oldVersion == 3) {
            ContentValues values = new ContentValues();
            values.put("_id", "others");
            values.put("modified", "2001-01-01-00-00-00-000000");
            // add 'others'
            db.replace("sinces", null, values);
            oldVersion = 4;
        }
        if (oldVersion == 4) {
            // add others fts
            db.execSQL("create virtual table othersft using fts3 (keywords, tokenize=porter);");
            ContentValues values = new ContentValues();
            values.put("_id", "others");
            values.put("modified", "2001-01-01-00-00-00-000000");
            db.replace("sinces", null, values);
            oldVersion = 5;
        }
        if (oldVersion == 5) {
            ContentValues values = new ContentValues();
            values.putNull("start");
            values.putNull("end");
            // Clears start and end on every daf row.
            db.update("daf", values, null, null);
            reset = true;
            oldVersion = 6;
        }
        if (oldVersion == 6) {
            reset = true;
            oldVersion = 7;
        }
        if (oldVersion == 7) {
            // adding video and pdf columns plus the other* tag, category, xdafim and sugya tables
            db.execSQL("ALTER TABLE daf ADD COLUMN video text;");
            db.execSQL("ALTER TABLE daf ADD COLUMN pdf text;");

            db.execSQL("ALTER TABLE others ADD COLUMN video text;");
            db.execSQL("ALTER TABLE others ADD COLUMN fdaf text;");

            db.execSQL("create table othertags( _id text, tag text );");
            db.execSQL("CREATE INDEX othertags_id_idx ON othertags(_id);");
            db.execSQL("create table othercats( _id text, cat text, cato integer);");
            db.execSQL("CREATE INDEX othercats_id_idx ON othercats(_id);");
            db.execSQL("create table otherxdafim( _id text, xdafim text );");
            db.execSQL("CREATE INDEX otherxdafim_id_idx ON otherxdafim(_id);");
            db.execSQL("create table othersugya( _id text, sugya text );");
            db.execSQL("CREATE INDEX othersugyaid_idx ON othersugya(_id);");

            reset = true;
            oldVersion = 8;
        }
        if (oldVersion == 8) {
            db.execSQL("ALTER TABLE others ADD COLUMN pdf TEXT;");
            db.execSQL("ALTER TABLE others ADD COLUMN forder INTEGER;");
            db.execSQL("ALTER TABLE otherxdafim ADD COLUMN xorder INTEGER;");
            // From 8 to 10 this value does not last: the next step sets reset, and the end of the
            // method sets others back to the base value.
            saveModified(db, "others", "2021-03-12-15-25-32-553773");
            oldVersion = 9;
        }
        // Skipped when onCreate upgrades to 8 only.
        if (oldVersion == 9 && newVersion > 8) {
            db.execSQL("ALTER TABLE daf ADD COLUMN cycl INTEGER;");
            db.execSQL("ALTER TABLE daf ADD COLUMN mini INTEGER;");
            db.execSQL("ALTER TABLE others ADD COLUMN cycl INTEGER;");
            db.execSQL("ALTER TABLE others ADD COLUMN mini INTEGER;");
            if (fromVersion > 7)
                db.execSQL("ALTER TABLE othercats ADD COLUMN cato INTEGER;");
            reset = true;
        }

        // Resetting both ids makes each stored modified value the base one again.
        if (!justCreated && reset) {
            resetModified(db, "daf");
            resetModified(db, "others");
        }
    }
}
