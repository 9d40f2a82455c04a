package query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds one SELECT: the columns (all unless select is called), the source (a table, or a whole
 * join clause), conditions joined with AND whose values are bound as parameters, an order and a
 * limit. rawQuery gives the whole statement and its parameters instead.
 */
public class QueryBuilder {
    private String columns = "*";
    private String source;
    private final ArrayList<String> conditions = new ArrayList<>();
    private final ArrayList<String> args = new ArrayList<>();
    private String order;
    private Integer limit;
    private String sql;

    public QueryBuilder select(String... columns) {
        this.columns = TextUtils.join(", ", columns);
        return this;
    }

    public QueryBuilder from(String table) {
        source = table;
        return this;
    }

    /**
     * The clause, such as "others JOIN othercats ON othercats._id = others._id", is the FROM
     * source.
     */
    public QueryBuilder join(String joinClause) {
        source = joinClause;
        return this;
    }

    public QueryBuilder where(String column, String value) {
        conditions.add(column + " = ?");
        args.add(value);
        return this;
    }

    /**
     * An empty list matches no row.
     */
    public QueryBuilder whereIn(String column, List<String> values) {
        conditions.add(column + " IN (" + TextUtils.join(", ", Collections.nCopies(values.size(), "?")) + ")");
        args.addAll(values);
        return this;
    }

    public QueryBuilder whereRaw(String condition) {
        conditions.add(condition);
        return this;
    }

    public QueryBuilder orderBy(String column) {
        order = column;
        return this;
    }

    public QueryBuilder orderByDesc(String column) {
        order = column + " DESC";
        return this;
    }

    public QueryBuilder limit(int count) {
        limit = count;
        return this;
    }

    public QueryBuilder rawQuery(String sql, String... params) {
        this.sql = sql;
        Collections.addAll(args, params);
        return this;
    }

    public Cursor execute(SQLiteDatabase db) {
        String query = sql;
        if (query == null) {
            query = "SELECT " + columns + " FROM " + source;
            if (!conditions.isEmpty()) {
                query += " WHERE " + TextUtils.join(" AND ", conditions);
            }
            if (order != null) {
                query += " ORDER BY " + order;
            }
            if (limit != null) {
                query += " LIMIT " + limit;
            }
        }
        return db.rawQuery(query, args.toArray(new String[0]));
    }
}
