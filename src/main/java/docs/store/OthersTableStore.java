/*
 * Keeps SQLite in step with a batch of OtherItem records. An active item has its others row
 * updated, or inserted when the update changes no row, and its keyword row and four lists of
 * related rows rewritten. An inactive item loses its rows in others, othersft and the four side
 * tables. saveAll binds the main statement through the bind helpers, calls replaceRelated, and
 * then executes. The INSERT and UPDATE use the same parameter numbers with _id last at 16, so
 * bindOptionalFields serves both.
 */
package docs.store;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import model.OtherItem;

import java.util.ArrayList;

import app.util.CommonUtils;

/**
 * Writes OtherItem rows into others, with keywords in othersft and tags, categories, xdafim
 * and sugya in their own tables keyed by _id. Statements are compiled on first use and cached.
 */
public class OthersTableStore extends TableStore<OtherItem> {

    private final SQLiteDatabase database;
    /**
     * These are the delete statements for the four side tables. Each takes the item _id as its
     * only parameter and is shared by replaceRelated and the inactive branch of saveAll.
     */
    private SQLiteStatement deleteOthertagsStatement;
    private SQLiteStatement deleteCatsStatement;
    private SQLiteStatement deleteXdafimStatement;
    private SQLiteStatement deleteSugyaStatement;

    /**
     * These are the main-table and keyword statements. The insert and update forms of each share
     * one parameter layout.
     */
    private SQLiteStatement insertOthersStatement;
    private SQLiteStatement updateOthersStatement;
    private SQLiteStatement insertOthertagsStatement;
    private SQLiteStatement insertCatsStatement;
    private SQLiteStatement insertXdafimStatement;
    private SQLiteStatement insertSugyaStatement;
    private SQLiteStatement insertOthersftStatement;
    private SQLiteStatement updateOthersftStatement;

    public OthersTableStore(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Like every prepare method here, it compiles on the first call and returns the same instance
     * until close nulls the field.
     */
    private SQLiteStatement prepareDeleteSugya() {
        if (deleteSugyaStatement == null) {
            deleteSugyaStatement = database.compileStatement("DELETE FROM othersugya WHERE _id=?;");
        }
        return deleteSugyaStatement;
    }

    private SQLiteStatement prepareInsertSugya() {
        if (insertSugyaStatement == null) {
            insertSugyaStatement = database.compileStatement("INSERT INTO othersugya (_id, sugya) VALUES (?, ?);");
        }
        return insertSugyaStatement;
    }

    private SQLiteStatement prepareDeleteCats() {
        if (deleteCatsStatement == null) {
            deleteCatsStatement = database.compileStatement("DELETE FROM othercats WHERE _id=?;");
        }
        return deleteCatsStatement;
    }

    private SQLiteStatement prepareInsertCats() {
        if (insertCatsStatement == null) {
            // cato holds the order value paired with each category at the same list position.
            insertCatsStatement = database.compileStatement("INSERT INTO othercats (_id, cat, cato) VALUES (?, ?, ?);");
        }
        return insertCatsStatement;
    }

    private SQLiteStatement prepareDeleteXdafim() {
        if (deleteXdafimStatement == null) {
            deleteXdafimStatement = database.compileStatement("DELETE FROM otherxdafim WHERE _id=?;");
        }
        return deleteXdafimStatement;
    }

    private SQLiteStatement prepareInsertXdafim() {
        if (insertXdafimStatement == null) {
            // xorder holds the order value paired with each xdafim entry at the same index.
            insertXdafimStatement = database.compileStatement("INSERT INTO otherxdafim (_id, xdafim, xorder) VALUES (?, ?, ?);");
        }
        return insertXdafimStatement;
    }


    private SQLiteStatement prepareDeleteOthertags() {
        if (deleteOthertagsStatement == null) {
            deleteOthertagsStatement = database.compileStatement("DELETE FROM othertags WHERE _id=?;");
        }
        return deleteOthertagsStatement;
    }

    private SQLiteStatement prepareInsertOthertags() {
        if (insertOthertagsStatement == null) {
            insertOthertagsStatement = database.compileStatement("INSERT INTO othertags (_id, tag) VALUES (?, ?);");
        }
        return insertOthertagsStatement;
    }

    private SQLiteStatement prepareInsertOthersft() {
        if (insertOthersftStatement == null) {
            insertOthersftStatement = database.compileStatement("INSERT INTO othersft (keywords, docid) VALUES (?, ?)");
        }
        return insertOthersftStatement;
    }

    private SQLiteStatement prepareUpdateOthersft() {
        if (updateOthersftStatement == null) {
            updateOthersftStatement = database.compileStatement("UPDATE othersft SET keywords=? WHERE docid=?");
        }
        return updateOthersftStatement;
    }

    private SQLiteStatement prepareInsertOthers() {
        if (insertOthersStatement == null) {
            // _id is parameter 16, matching its place in the UPDATE's WHERE clause.
            insertOthersStatement = database.compileStatement("INSERT INTO others(isParent, parent, title, author, published, audio, artwork, content, runtime, fdaf, video, pdf, forder, cycl, mini, _id) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        }
        return insertOthersStatement;
    }

    private SQLiteStatement prepareUpdateOthers() {
        if (updateOthersStatement == null) {
            updateOthersStatement = database.compileStatement("UPDATE others SET isParent=?, parent=?, title=?, author=?, published=?, audio=?, artwork=?, content=?, runtime=?, fdaf=?, video=?, pdf=?, forder =?, cycl =?, mini=? WHERE _id=?;");
        }
        return updateOthersStatement;
    }

    /**
     * Clears old bindings, then binds columns 1 to 5 and 14 to 16. Parameters 6 to 13 are left for
     * bindOptionalFields, which must run afterwards. cycle and isMini are unboxed, so they must be
     * non-null, which saveAll ensures.
     */
    private SQLiteStatement bindInsertOthers(String id,
                                             Boolean isParent,
                                             String parent,
                                             String title,
                                             String author,
                                             String published,
                                             Integer cycle,
                                             Boolean isMini) {
        SQLiteStatement statement = prepareInsertOthers();
        statement.clearBindings();

        // A null isParent is stored as 0.
        statement.bindLong(1, isParent != null && isParent ? 1 : 0);
        bindNullableString(statement, 2, parent);
        statement.bindString(3, title);
        bindNullableString(statement, 4, author);
        statement.bindString(5, published);
        statement.bindLong(14, cycle);
        statement.bindLong(15, (isMini) ? 1 : 0);
        statement.bindString(16, id);

        return statement;
    }

    /**
     * Fills parameters 6 to 13. Each null field becomes SQL NULL except runtime, which falls back
     * to 0. For example, an item with only audioUrl set gets that URL at 6, runtime 0 at 9, and
     * NULL in the other six slots.
     */
    private void bindOptionalFields(SQLiteStatement statement, OtherItem doc) {
        if (doc.audioUrl != null) {
            statement.bindString(6, doc.audioUrl);
        } else {
            statement.bindNull(6);
        }

        if (doc.artwork != null) {
            statement.bindString(7, doc.artwork);
        } else {
            statement.bindNull(7);
        }

        if (doc.content != null) {
            statement.bindString(8, doc.content);
        } else {
            statement.bindNull(8);
        }

        if (doc.runtime != null) {
            statement.bindLong(9, doc.runtime);
        } else {
            statement.bindLong(9, 0);
        }

        if (doc.fdaf != null) {
            statement.bindString(10, doc.fdaf);
        } else {
            statement.bindNull(10);
        }

        if (doc.videoUrl != null) {
            statement.bindString(11, doc.videoUrl);
        } else {
            statement.bindNull(11);
        }

        if (doc.pdfUrl != null) {
            statement.bindString(12, doc.pdfUrl);
        } else {
            statement.bindNull(12);
        }

        if (doc.forder != null) {
            statement.bindString(13, doc.forder);
        } else {
            statement.bindNull(13);
        }

    }

    /**
     * Mirrors bindInsertOthers on the cached UPDATE. The same indexes apply because the SET list
     * follows the INSERT column order and _id is the WHERE parameter at 16.
     */
    private SQLiteStatement bindUpdateOthers(String id,
                                          Boolean isParent,
                                          String parent,
                                          String title,
                                          String author,
                                          String published,
                                          Integer cycle,
                                          Boolean isMini) {
        SQLiteStatement statement = prepareUpdateOthers();
        statement.clearBindings();

        statement.bindLong(1, isParent != null && isParent ? 1 : 0);
        bindNullableString(statement, 2, parent);
        statement.bindString(3, title);
        bindNullableString(statement, 4, author);
        statement.bindString(5, published);
        statement.bindLong(14, cycle);
        statement.bindLong(15, (isMini) ? 1 : 0);
        statement.bindString(16, id);


        return statement;
    }

    /**
     * Rewrites every row tied to the id outside others. Keywords are upserted in othersft. Each
     * side table is cleared for the id and then refilled from the item, so the stored rows match
     * the item's current lists, and a null or empty list leaves none.
     */
    private void replaceRelated(String id, OtherItem item) {

        String stringValue = item.getKeywords();
        if (stringValue != null) {
            SQLiteStatement stmt = prepareUpdateOthersft();
            stmt.bindString(1, stringValue);
            stmt.bindString(2, id);
            // Zero affected rows means othersft has no row for this docid yet, so the INSERT below
            // creates it.
            int res = stmt.executeUpdateDelete();
            if(res <= 0) {
                SQLiteStatement insertStmt = prepareInsertOthersft();
                insertStmt.bindString(1, stringValue);
                insertStmt.bindString(2, id);
                insertStmt.executeInsert();
            }
        } else {
            // A null keyword string drops any stored full-text row.
            database.delete("othersft", "docid=?", new String[]{id});
        }

        SQLiteStatement delStmt = prepareDeleteOthertags();
        delStmt.bindString(1, id);
        delStmt.executeUpdateDelete();

        if (item.tags != null && item.tags.size() > 0) {
            SQLiteStatement stmt = prepareInsertOthertags();

            for (String tag : item.tags) {
                stmt.bindString(1, id);
                stmt.bindString(2, tag);
                stmt.executeInsert();
            }
        }

        delStmt = prepareDeleteCats();
        delStmt.bindString(1, id);
        delStmt.executeUpdateDelete();

        if (item.cats != null && item.cats.size() > 0) {
            SQLiteStatement catsStmt = prepareInsertCats();

            // Categories and their orders are paired by position: the i-th cat is stored with the
            // value CommonUtils.getListItem returns for catOrders at the same i.
            for (int i = 0; i < item.cats.size(); i++) {
                String cat = CommonUtils.getListItem(item.cats, i);
                String cato = CommonUtils.getListItem(item.catOrders, i);
                catsStmt.bindString(1, id);
                catsStmt.bindString(2, cat);
                catsStmt.bindString(3, cato);
                catsStmt.executeInsert();
            }
        }

        delStmt = prepareDeleteXdafim();
        delStmt.bindString(1, id);
        delStmt.executeUpdateDelete();

        if (item.xdafim != null && item.xdafim.size() > 0) {
            SQLiteStatement stmt = prepareInsertXdafim();

            // The same positional pairing applies here: each xdafim entry is stored with the value
            // returned for xorders at its index.
            for (int i = 0; i < item.xdafim.size(); i++) {
                String xdafim = CommonUtils.getListItem(item.xdafim, i);
                String xorder = CommonUtils.getListItem(item.xorders, i);
                stmt.bindString(1, id);
                stmt.bindString(2, xdafim);
                stmt.bindString(3, xorder);
                stmt.executeInsert();
            }
        }

        delStmt = prepareDeleteSugya();
        delStmt.bindString(1, id);
        delStmt.executeUpdateDelete();

        if (item.sugya != null && item.sugya.size() > 0) {
            SQLiteStatement stmt = prepareInsertSugya();

            for (String sugya : item.sugya) {
                // TextUtils.isEmpty is true for null and for a zero-length string, so such sugya
                // entries are skipped rather than stored.
                if (!TextUtils.isEmpty(sugya)) {
                    stmt.bindString(1, id);
                    stmt.bindString(2, sugya);
                    stmt.executeInsert();
                }
            }
        }
    }

    /**
     * Closes each cached statement that was compiled; the null checks cover statements never
     * requested since the last close.
     */
    @Override
    public void close() {
        if (updateOthersStatement != null) {
            updateOthersStatement.close();
            updateOthersStatement = null;
        }

        if (insertOthersStatement != null) {
            insertOthersStatement.close();
            insertOthersStatement = null;
        }

        if (updateOthersftStatement != null) {
            updateOthersftStatement.close();
            updateOthersftStatement = null;
        }

        if (insertOthersftStatement != null) {
            insertOthersftStatement.close();
            insertOthersftStatement = null;
        }

        for (SQLiteStatement statement : new SQLiteStatement[]{deleteOthertagsStatement, deleteCatsStatement,
                deleteXdafimStatement, deleteSugyaStatement, insertOthertagsStatement, insertCatsStatement,
                insertXdafimStatement, insertSugyaStatement}) {
            if (statement != null) {
                statement.close();
            }
        }
        // Nulling the fields makes the prepare methods compile new statements if the store is used
        // after close.
        deleteOthertagsStatement = deleteCatsStatement = deleteXdafimStatement = deleteSugyaStatement = null;
        insertOthertagsStatement = insertCatsStatement = insertXdafimStatement = insertSugyaStatement = null;
    }

    /**
     * A null active flag counts as inactive and deletes the item. For an active item the main
     * UPDATE is bound, replaceRelated runs, and only then does the UPDATE execute, followed by an
     * INSERT when it changed no row.
     */
    @Override
    public void saveAll(ArrayList<OtherItem> items) {
        for (OtherItem item : items) {
            String id = item.id;
            if (item.active != null && item.active) {
                Boolean isParent = item.isParent;
                String parent = item.parentId;
                String title = item.title;
                String author = item.author;
                String published = item.published;
                Integer cycle = (item.cycle == null) ? -1 : item.cycle;
                Boolean isMini = item.mini != null && item.mini;

                SQLiteStatement insertSt = bindUpdateOthers(id, isParent, parent, title, author, published, cycle, isMini);
                bindOptionalFields(insertSt, item);
                // replaceRelated runs other statements, but the bindings stay on insertSt until it
                // executes.
                replaceRelated(id, item);

                int res = insertSt.executeUpdateDelete();
                if (res <= 0) { // add if the update didn't go through
                    insertSt = bindInsertOthers(id, isParent, parent, title, author, published, cycle, isMini);
                    bindOptionalFields(insertSt, item);
                    insertSt.executeInsert();
                }
            } else {
                // inactive items are removed, with their rows in the side tables
                SQLiteStatement stmt = database.compileStatement("DELETE FROM others WHERE _id=?;");
                // The deletes on others and othersft use one-off statements that are closed right
                // away, while the four side tables reuse the cached delete statements and compile
                // them if needed.
                stmt.bindString(1, id);
                stmt.executeUpdateDelete();
                stmt.close();

                stmt = database.compileStatement("DELETE FROM othersft WHERE docid=?");
                stmt.bindString(1, id);
                stmt.executeUpdateDelete();
                stmt.close();

                // Each cached delete takes the id as parameter 1; binding it here replaces the
                // value left from any earlier item.
                for (SQLiteStatement delStmt : new SQLiteStatement[]{prepareDeleteOthertags(), prepareDeleteCats(),
                        prepareDeleteXdafim(), prepareDeleteSugya()}) {
                    delStmt.bindString(1, id);
                    delStmt.executeUpdateDelete();
                }
            }
        }
    }
}
