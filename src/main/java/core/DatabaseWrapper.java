package core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** A SQLiteDatabase with the calls the contact provider makes on it. */
public class DatabaseWrapper {
    public final SQLiteDatabase database;

    public DatabaseWrapper(SQLiteDatabase database) {
        this.database = database;
    }

    public long insert(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    public long replace(String table, ContentValues values) {
        return database.replace(table, null, values);
    }

    public int update(String table, ContentValues values, String selection, String[] selectionArgs) {
        return database.update(table, values, selection, selectionArgs);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        return database.delete(table, selection, selectionArgs);
    }

    /** Queries a table or a join clause; queryName is the caller's label for the query and is not used here. */
    public Cursor query(String tables, String[] projection, String selection, String[] selectionArgs, String sortOrder, String queryName) {
        return database.query(tables, projection, selection, selectionArgs, null, null, sortOrder);
    }
}
