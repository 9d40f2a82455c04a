/*
 * Mirrors a batch of DafItem records into SQLite: each active item is upserted into daf, with its
 * tags rewritten in daftags and its keywords kept in dafft under docid, while each inactive item
 * has its rows removed from all three tables. saveAll drives the work, calling the bind helpers
 * and replaceTags, which draw on statements compiled once and cached in fields. The insert and
 * update SQL list their columns in the same order with _id last, so both share one parameter
 * numbering. close releases the cached statements, and later calls compile them again.
 */
package docs.store;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import model.DafItem;

import java.util.ArrayList;

public class DafTableStore extends TableStore<DafItem> {

    private final SQLiteDatabase database;
    /**
     * Each statement is compiled on first request by its prepare method and reused for every item
     * until close sets it back to null.
     */
    private SQLiteStatement deleteTagsStatement;
    private SQLiteStatement insertDafStatement;
    private SQLiteStatement updateDafStatement;
    private SQLiteStatement insertTagStatement;
    private SQLiteStatement updateKeywordsStatement;
    private SQLiteStatement insertKeywordsStatement;


    public DafTableStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Compiles only while the field is null and otherwise returns the cached instance; callers
     * rebind parameter 1 before each run, so the id left from a previous item is overwritten.
     */
    private SQLiteStatement prepareDeleteTags() {
        if (deleteTagsStatement == null) {
            deleteTagsStatement = database.compileStatement("DELETE FROM daftags WHERE _id=?;");
        }
        return deleteTagsStatement;
    }

    private SQLiteStatement prepareInsertKeywords() {
        if (insertKeywordsStatement == null) {
            insertKeywordsStatement = database.compileStatement("INSERT INTO dafft (keywords, docid) VALUES (?, ?)");
        }
        return insertKeywordsStatement;
    }

    private SQLiteStatement prepareInsertDaf() {
        if (insertDafStatement == null) {
            // _id is parameter 14 here, as it is in the UPDATE's WHERE clause, which lets
            // bindInsertDaf and bindUpdateDaf use identical indexes.
            insertDafStatement = database.compileStatement("INSERT INTO daf(isParent, parent, title, author, published, audio, seq, prefix, runtime, video, pdf,cycl,mini, _id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        }
        return insertDafStatement;
    }

    private SQLiteStatement prepareInsertTag() {
        if (insertTagStatement == null) {
            insertTagStatement = database.compileStatement("INSERT INTO daftags (_id, tag) VALUES (?, ?);");
        }
        return insertTagStatement;
    }

    private SQLiteStatement prepareUpdateKeywords() {
        if (updateKeywordsStatement == null) {
            updateKeywordsStatement = database.compileStatement("UPDATE dafft SET keywords=? WHERE docid=?");
        }
        return updateKeywordsStatement;
    }

    private SQLiteStatement prepareUpdateDaf() {
        if (updateDafStatement == null) {
            updateDafStatement = database.compileStatement("UPDATE daf SET isParent=?, parent=?, title=?, author=?, published=?, audio=?, seq=?, prefix=?, runtime=?, video=?, pdf=?, cycl=?, mini=? WHERE _id=?;");
        }
        return updateDafStatement;
    }

    /**
     * Fills parameters 6 to 11, which sit at the same places in the INSERT and UPDATE SQL, so one
     * method serves both. It must run after bindInsertDaf or bindUpdateDaf, because their
     * clearBindings call would otherwise wipe these values.
     */
    private void bindOptionalFields(SQLiteStatement statement, DafItem item) {
        if (item.audioUrl != null) {
            statement.bindString(6, item.audioUrl);
        } else {
            statement.bindNull(6);
        }

        if (item.seq != null) {
            statement.bindLong(7, item.seq);
        } else {
            statement.bindNull(7);
        }

        if (item.prefix != null) {
            statement.bindString(8, item.prefix);
        } else {
            statement.bindNull(8);
        }

        // A missing runtime is stored as 0, not as NULL like the other optional columns.
        if (item.runtime != null) {
            statement.bindLong(9, item.runtime);
        } else {
            statement.bindLong(9, 0);
        }

        if (item.videoUrl != null) {
            statement.bindString(10, item.videoUrl);
        } else {
            statement.bindNull(10);
        }

        if (item.pdfUrl != null) {
            statement.bindString(11, item.pdfUrl);
        } else {
            statement.bindNull(11);
        }
    }

    /**
     * Binds the required columns 1 to 5 and 12 to 14 of the cached INSERT. cycle and isMini are
     * unboxed, so they must be non-null; saveAll turns a null cycle into -1 and a null mini into
     * false before calling.
     */
    private SQLiteStatement bindInsertDaf(String id,
                                         Boolean isParent,
                                         String parent,
                                         String title,
                                         String author,
                                         String published,
                                         Integer cycle,
                                         Boolean isMini) {
        SQLiteStatement statement = prepareInsertDaf();
        statement.clearBindings();

        // A null isParent counts as false and is stored as 0.
        statement.bindLong(1, isParent != null && isParent ? 1 : 0);
        bindNullableString(statement, 2, parent);
        statement.bindString(3, title);
        bindNullableString(statement, 4, author);
        statement.bindString(5, published);
        statement.bindLong(12, cycle);
        statement.bindLong(13, (isMini) ? 1 : 0);
        statement.bindString(14, id);

        return statement;
    }

    /**
     * Uses the same parameter layout as bindInsertDaf, applied to the cached UPDATE, where
     * parameter 14 is the _id in the WHERE clause.
     */
    private SQLiteStatement bindUpdateDaf(String id,
                                          Boolean isParent,
                                          String parent,
                                          String title,
                                          String author,
                                          String published,
                                          Integer cycle,
                                          Boolean isMini) {
        SQLiteStatement statement = prepareUpdateDaf();
        statement.clearBindings();

        statement.bindLong(1, isParent != null && isParent ? 1 : 0);
        bindNullableString(statement, 2, parent);
        statement.bindString(3, title);
        bindNullableString(statement, 4, author);
        statement.bindString(5, published);
        statement.bindLong(12, cycle);
        statement.bindLong(13, (isMini) ? 1 : 0);
        statement.bindString(14, id);


        return statement;
    }

    /**
     * Makes daftags and dafft match the item. All existing tags for the id are deleted first, so
     * the inserts leave exactly the item's list and no stale rows; a null or empty list leaves no
     * tags.
     */
    private void replaceTags(String id, DafItem item) {
        SQLiteStatement delStmt = prepareDeleteTags();
        delStmt.bindString(1, id);
        delStmt.executeUpdateDelete();

        if (item.tags != null && item.tags.size() > 0) {
            SQLiteStatement dafStmt = prepareInsertTag();

            for (String tag : item.tags) {
                dafStmt.bindString(1, id);
                dafStmt.bindString(2, tag);
                dafStmt.executeInsert();
            }
        }

        // Keywords are upserted. When the UPDATE on docid changes no row, as for an id seen for
        // the first time, the code falls back to an INSERT. A null keyword string removes the
        // full-text row instead.
        String stringValue = item.getKeywords();
        if (stringValue != null) {
            SQLiteStatement dafStmt = prepareUpdateKeywords();
            dafStmt.bindString(1, stringValue);
            dafStmt.bindString(2, id);
            int res = dafStmt.executeUpdateDelete();
            if(res <= 0) {
                SQLiteStatement dafStmtInsert = prepareInsertKeywords();
                dafStmtInsert.bindString(1, stringValue);
                dafStmtInsert.bindString(2, id);
                dafStmtInsert.executeInsert();
            }
        } else {
            database.delete("dafft", "docid=?", new String[]{id});
        }
    }

    /**
     * Closing and nulling each field lets the prepare methods compile a fresh statement, so the
     * store can be used again after close.
     */
    @Override
    public void close() {
        if (updateDafStatement != null) {
            updateDafStatement.close();
            updateDafStatement = null;
        }

        if (insertDafStatement != null) {
            insertDafStatement.close();
            insertDafStatement = null;
        }

        if (deleteTagsStatement != null) {
            deleteTagsStatement.close();
            deleteTagsStatement = null;
        }

        if (insertTagStatement != null) {
            insertTagStatement.close();
            insertTagStatement = null;
        }

        if (updateKeywordsStatement != null) {
            updateKeywordsStatement.close();
            updateKeywordsStatement = null;
        }

        if (insertKeywordsStatement != null) {
            insertKeywordsStatement.close();
            insertKeywordsStatement = null;
        }
    }

    /**
     * Items are handled in list order. A null active flag counts as inactive, so such items are
     * deleted.
     */
    @Override
    public void saveAll(ArrayList<DafItem> items) {
        for (DafItem item : items) {
            String id = item.id;
            if (item.active != null && item.active) {
                Boolean isParent = item.isParent;
                String parent = item.parentId;
                String title = item.title;
                String author = item.author;
                String published = item.published;
                Integer cycle = (item.cycle == null) ? -1 : item.cycle;
                Boolean isMini = item.mini != null && item.mini;

                // The UPDATE is fully bound here but only executed after replaceTags has run its
                // own statements; the bindings stay on this statement until executeUpdateDelete.
                SQLiteStatement insertSt = bindUpdateDaf(id, isParent, parent, title, author, published, cycle, isMini);
                bindOptionalFields(insertSt, item);
                replaceTags(id, item);

                // For example, for an id not yet in daf the UPDATE affects 0 rows, so res is 0 and
                // the INSERT below writes the same values as a new row.
                int res = insertSt.executeUpdateDelete();
                if (res <= 0) { // add if the update didn't go through
                    insertSt = bindInsertDaf(id, isParent, parent, title, author, published, cycle, isMini);
                    bindOptionalFields(insertSt, item);
                    insertSt.executeInsert();
                }
            } else {
                // inactive items are removed
                SQLiteStatement dafStmt = database.compileStatement("DELETE FROM daf WHERE _id=?;");
                // These deletes compile their own statements and close each right after use,
                // rather than going through the cached ones.
                dafStmt.bindString(1, id);
                dafStmt.executeUpdateDelete();
                dafStmt.close();

                dafStmt = database.compileStatement("DELETE FROM daftags WHERE _id=?");
                dafStmt.bindString(1, id);
                dafStmt.executeUpdateDelete();
                dafStmt.close();

                dafStmt = database.compileStatement("DELETE FROM dafft WHERE docid=?");
                dafStmt.bindString(1, id);
                dafStmt.executeUpdateDelete();
                dafStmt.close();
            }
        }
    }
}
