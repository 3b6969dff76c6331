/*
 * Owns one SQLiteOpenHelper for the contact database file and hands out its opened database
 * wrapped in a new DatabaseWrapper on each call. When the file does not yet exist, the first get
 * call creates it at version 1 and runs the fixed SCHEMA statements in order. Opening, closing and
 * deleting all synchronize on this object. Because of that lock, deleteDbFile can close the helper
 * and remove the file without another thread reopening it in between, and a later get call creates
 * a fresh file with the same empty schema.
 */
package core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Opens the contact database "wa.db", creating its schema at version 1. */
public class ContactDatabaseHelper {
    /**
     * deleteDbFile passes this same string to Context.deleteDatabase, so it must always equal the
     * name given to the open helper.
     */
    private static final String NAME = "wa.db";
    /**
     * The tables declare no foreign keys, so each wa_biz_profile_id column refers to
     * wa_biz_profiles._id only by value, and no row is removed when its profile is deleted; every
     * _id is an INTEGER PRIMARY KEY and so takes the SQLite row id.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE wa_contacts (_id INTEGER PRIMARY KEY, jid TEXT, display_name TEXT)",
        "CREATE TABLE system_contacts_version_table (_id INTEGER PRIMARY KEY, version INTEGER)",
        "CREATE TABLE wa_vnames (_id INTEGER PRIMARY KEY, jid TEXT, verified_name TEXT)",
        "CREATE TABLE wa_vnames_localized (_id INTEGER PRIMARY KEY, jid TEXT, locale TEXT, verified_name TEXT)",
        "CREATE TABLE wa_contact_storage_usage (_id INTEGER PRIMARY KEY, jid TEXT, conversation_size INTEGER)",
        "CREATE TABLE wa_biz_profiles (_id INTEGER PRIMARY KEY, jid TEXT, description TEXT)",
        "CREATE TABLE wa_biz_profiles_websites (_id INTEGER PRIMARY KEY, wa_biz_profile_id INTEGER, websites TEXT)",
        "CREATE TABLE wa_group_descriptions (_id INTEGER PRIMARY KEY, jid TEXT, description TEXT)",
        "CREATE TABLE wa_biz_profiles_hours (_id INTEGER PRIMARY KEY, wa_biz_profile_id INTEGER, day_of_week INTEGER, open_time INTEGER, close_time INTEGER)",
        "CREATE TABLE wa_group_admin_settings (_id INTEGER PRIMARY KEY, jid TEXT, restrict_mode INTEGER, announcement_group INTEGER)",
        "CREATE TABLE wa_block_list (_id INTEGER PRIMARY KEY, jid TEXT)",
        "CREATE TABLE wa_biz_profiles_categories (_id INTEGER PRIMARY KEY, wa_biz_profile_id INTEGER, category_id INTEGER, category_name TEXT)",
        "CREATE TABLE wa_group_add_black_list (_id INTEGER PRIMARY KEY, jid TEXT)",
        "CREATE TABLE wa_props (_id INTEGER PRIMARY KEY, prop_name TEXT, prop_value TEXT)",
        "CREATE TABLE wa_last_entry_point (_id INTEGER PRIMARY KEY, jid TEXT, entry_point INTEGER)",
    };

    public final Context context;
    private final SQLiteOpenHelper openHelper;

    public ContactDatabaseHelper(Context context) {
        this.context = context;
        // The open helper is lazy: no file is opened or created until the first get call below.
        this.openHelper = new SQLiteOpenHelper(context, NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // SQLiteOpenHelper runs onCreate inside a transaction, so if one statement throws,
                // none of the tables are kept and the next open tries the whole schema again.
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Each call builds a new wrapper, but all wrappers share the one SQLiteDatabase that the
     * helper caches until close.
     */
    public synchronized DatabaseWrapper getWritableDatabase() {
        return new DatabaseWrapper(openHelper.getWritableDatabase());
    }

    /**
     * SQLiteOpenHelper normally returns the same writable database here too and opens it read-only
     * only when it cannot be opened for writing.
     */
    public synchronized DatabaseWrapper getReadableDatabase() {
        return new DatabaseWrapper(openHelper.getReadableDatabase());
    }

    /**
     * Wrappers obtained before this call keep a reference to the database that has now been
     * closed.
     */
    public synchronized void close() {
        openHelper.close();
    }

    /** Closes the database and deletes its file; answers whether it was deleted. */
    public synchronized boolean deleteDbFile() {
        // Closing first means the helper holds no open handle on the file while deleteDatabase
        // removes it together with its journal files; the call answers false when there was no
        // file to delete.
        close();
        return context.deleteDatabase(NAME);
    }
}
