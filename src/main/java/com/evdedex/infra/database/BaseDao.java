package com.evdedex.infra.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the data access objects: each one works on one table of the SDK database.
 */
public class BaseDao {

    private final Table table;

    public BaseDao(String tableName) {
        table = new Table(tableName);
    }

    public Table getTable() {
        return table;
    }

    /**
     * One table of DatabaseHelper's database.
     */
    public static class Table {

        private final String name;

        Table(String name) {
            this.name = name;
        }

        private SQLiteDatabase db() {
            // Asks on every call. SQLiteOpenHelper keeps the open database, so only the first call
            // opens it.
            return DatabaseHelper.getInstance().getWritableDatabase();
        }

        public long insert(ContentValues values) {
            // Returns the new row id, or -1 on failure.
            return db().insert(name, null, values);
        }

        /**
         * Inserts the row, or updates the row that holds the same unique key (DatabaseHelper names
         * each table's key), leaving the columns that the values lack as they were.
         */
        public void insertOrUpdate(ContentValues values) {
            // With CONFLICT_IGNORE an existing unique key makes this return -1, and the row is
            // then updated by that key instead.
            if (db().insertWithOnConflict(name, null, values, SQLiteDatabase.CONFLICT_IGNORE) == -1) {
                String key = DatabaseHelper.uniqueKey(name);
                // The values must hold the table's unique key column, or the update matches
                // nothing.
                update(values, key + "=?", new String[]{values.getAsString(key)});
            }
        }

        public int update(ContentValues values, String whereClause, String[] whereArgs) {
            return db().update(name, values, whereClause, whereArgs);
        }

        public int delete(String whereClause, String[] whereArgs) {
            return db().delete(name, whereClause, whereArgs);
        }

        public Cursor query(String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
            return db().query(name, columns, selection, selectionArgs, groupBy, having, orderBy);
        }

        public Cursor rawQuery(String sql, String... selectionArgs) {
            return db().rawQuery(sql, selectionArgs);
        }
    }
}
