// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector: a query on one bean's table for
// DbUtils. Column names and operators go into the SQL; values are bound as parameters.
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class Selector {
    private final Class<?> entityType;
    private final StringBuilder where = new StringBuilder();
    private final ArrayList<String> whereArgs = new ArrayList<String>();
    private String orderBy;
    private int limit = -1;
    private int offset;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(String columnName, String op, Object value) {
        where.append(columnName).append(' ').append(op).append(" ?");
        whereArgs.add(String.valueOf(value));
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        where.append(" AND ");
        return where(columnName, op, value);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = columnName + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /**
     * For DbUtils: runs this query on the given table.
     */
    public Cursor query(SQLiteDatabase database, String table) {
        return database.query(table, null, where.length() > 0 ? where.toString() : null, whereArgs.toArray(new String[0]),
                null, null, orderBy, limit < 0 ? null : offset + "," + limit);
    }

    /**
     * For DbUtils: counts the rows of the given table that match.
     */
    public long count(SQLiteDatabase database, String table) {
        return DatabaseUtils.queryNumEntries(database, table, where.length() > 0 ? where.toString() : null,
                whereArgs.toArray(new String[0]));
    }
}
