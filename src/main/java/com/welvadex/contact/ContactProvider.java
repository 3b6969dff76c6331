/*
 * Exposes the contact database as an Android content provider. Each path under the provider's
 * authority is routed to one SQLite table, or to a fixed join, through a numeric match code from
 * getUriMatcher. Each collection code is paired with an item code one higher that carries a row
 * id; the exceptions are the database-file code 3 and the single entry-point code 32. query,
 * insert, update and delete each resolve the code to a table, merge any row id into the selection
 * and run the call on the shared ContactDatabaseHelper; the three writes then notify observers
 * through the content resolver. onCreate installs that helper in ContactDatabaseRegistry and
 * getDatabaseManager later reads it from there, so onCreate must have run before any data call.
 */
package com.welvadex.contact;

import core.ContactDatabaseHelper;
import core.ContactDatabaseRegistry;
import core.DatabaseWrapper;
import core.StringConcat;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.whatsapp.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class ContactProvider extends ContentProvider {
    public static final Uri contactsUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts").toString());
    /**
     * dbFileUri matches code 3, which no table backs: insert copies the database file and delete
     * removes it, while query, update and getType reject it with IllegalArgumentException.
     */
    public static final Uri dbFileUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/dbfile").toString());
    public static final Uri bizProfilesCategoriesUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/biz_profiles_categories").toString());
    public static final Uri bizProfilesHoursUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/biz_profiles_hours").toString());
    public static final Uri bizProfilesUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/biz_profiles").toString());
    public static final Uri bizProfilesWebsitesUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/biz_profiles_websites").toString());
    public static final Uri blockListUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/block_list").toString());
    /**
     * Cached helper, filled lazily by getDatabaseManager from ContactDatabaseRegistry; it is also
     * the lock that the database-file copy in insert synchronizes on.
     */
    public ContactDatabaseHelper databaseManager;
    public static final Uri groupAddBlackListUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/group_add_black_list").toString());
    public static final Uri groupAdminSettingsUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/group_admin_settings").toString());
    public static final Uri groupDescriptionsUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/group_descriptions").toString());
    public static final Uri lastEntryPointUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/last_entry_point").toString());
    public static final Uri propsUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/props").toString());
    public static final Uri storageUsageUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/storage_usage").toString());
    public static final Uri systemVersionUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/system_version").toString());
    /**
     * Built once on first use by getUriMatcher; read it through that method, since the field stays
     * null until then.
     */
    public UriMatcher uriMatcher;
    public static final Uri vnamesLocalizedUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/vnames_localized").toString());
    public static final Uri vnamesUri = Uri.parse(StringConcat.builderOf("content://").append("com.welvadex.provider.contact").append("/contacts/vnames").toString());

    /**
     * Maps a match code to the single table that delete and update write to; both codes of a pair
     * give the same table, e.g. 8 (vnames) and 9 (vnames/5) both give wa_vnames. Code 3,
     * UriMatcher.NO_MATCH (-1) and any other unlisted value throw IllegalArgumentException. query
     * and insert carry their own table strings, so a new table needs matching entries there, in
     * getUriMatcher and in getType too.
     */
    public static final String getTableName(Uri uri, int match) {
        switch (match) {
            case 1:
            case 2:
                return "wa_contacts";
            case 6:
            case 7:
                return "system_contacts_version_table";
            case 8:
            case 9:
                return "wa_vnames";
            case 10:
            case 11:
                return "wa_vnames_localized";
            case 12:
            case 13:
                return "wa_contact_storage_usage";
            case 14:
            case 15:
                return "wa_biz_profiles";
            case 16:
            case 17:
                return "wa_biz_profiles_websites";
            case 18:
            case 19:
                return "wa_group_descriptions";
            case 20:
            case 21:
                return "wa_biz_profiles_hours";
            case 22:
            case 23:
                return "wa_group_admin_settings";
            case 24:
            case 25:
                return "wa_block_list";
            case 26:
            case 27:
                return "wa_biz_profiles_categories";
            case 28:
            case 29:
                return "wa_group_add_black_list";
            case 30:
            case 31:
                return "wa_props";
            case 32:
                return "wa_last_entry_point";
            default:
                throw new IllegalArgumentException(StringConcat.concatObject("Unknown URI ", uri));
        }
    }

    /**
     * Checks only the scheme and authority, not the path, so any content URI under this authority
     * passes, including ones getUriMatcher would not match; a null URI gives false.
     */
    public static boolean isContactUri(Uri uri) {
        return uri != null && TextUtils.equals(uri.getScheme(), "content") && TextUtils.equals(uri.getAuthority(), "com.welvadex.provider.contact");
    }

    /**
     * Lazily builds the matcher under the instance lock, so concurrent first calls cannot build
     * two. Code numbers do not follow registration order (categories are 26/27 but are registered
     * before hours at 20/21), and every other method switches on these numbers, so renumbering
     * here means renumbering in each of them. "#" matches a single all-digit segment, so
     * contacts/12 gives 2 and contacts/dbfile can only give 3.
     */
    public final synchronized UriMatcher getUriMatcher() {
        if (this.uriMatcher == null) {
            this.uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts", 1);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/#", 2);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/dbfile", 3);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/system_version", 6);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/system_version/#", 7);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/vnames", 8);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/vnames/#", 9);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/vnames_localized", 10);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/vnames_localized/#", 11);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/storage_usage", 12);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/storage_usage/#", 13);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles", 14);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles/#", 15);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles_websites", 16);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles_websites/#", 17);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles_categories", 26);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles_categories/#", 27);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles_hours", 20);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/biz_profiles_hours/#", 21);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/group_descriptions", 18);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/group_descriptions/#", 19);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/group_admin_settings", 22);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/group_admin_settings/#", 23);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/block_list", 24);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/block_list/#", 25);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/group_add_black_list", 28);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/group_add_black_list/#", 29);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/props", 30);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/props/#", 31);
            // Both the bare path and the path with a numeric id map to code 32, so the entry-point
            // table has no separate item code, and delete and update never parse an id from it.
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/last_entry_point/", 32);
            this.uriMatcher.addURI("com.welvadex.provider.contact", "contacts/last_entry_point/#", 32);
        }
        return this.uriMatcher;
    }

    /**
     * Writes one row into table, as a replace when replace is true and as a plain insert
     * otherwise, and returns the row id the wrapper reports, appended to contactsUri.
     */
    public final Uri insertOrReplace(boolean replace, String table, ContentValues values) {
        long id;
        if (replace) {
            id = getDatabaseManager().getWritableDatabase().replace(table, values);
        } else {
            id = getDatabaseManager().getWritableDatabase().insert(table, values);
        }
        // The id is appended to contactsUri whatever the table, so row 7 written to wa_vnames
        // gives …/contacts/7, which getUriMatcher reads as code 2.
        Uri insertedUri = ContentUris.withAppendedId(contactsUri, id);
        // Observers are notified on this returned URI, not on the URI the caller inserted through.
        getContext().getContentResolver().notifyChange(insertedUri, null);
        return insertedUri;
    }

    /**
     * Returns the helper that onCreate registered, caching it on the first call; if the registry's
     * helper is replaced later, this instance keeps the one it first read.
     */
    public final ContactDatabaseHelper getDatabaseManager() {
        if (this.databaseManager == null) {
            this.databaseManager = ContactDatabaseRegistry.getInstance().databaseManager;
        }
        return this.databaseManager;
    }

    /**
     * Opens one transaction on the writable database and lets the base class apply each operation,
     * which calls this provider's insert, update or delete while the transaction is open.
     * setTransactionSuccessful is reached only if every operation returned normally; an exception
     * skips it, and endTransaction in the finally block then rolls the batch back. Change
     * notifications from the individual operations are still sent as each one runs, before the
     * commit.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        DatabaseWrapper writableDatabase = getDatabaseManager().getWritableDatabase();
        writableDatabase.database.beginTransaction();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            writableDatabase.database.setTransactionSuccessful();
            return results;
        } finally {
            writableDatabase.database.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = getUriMatcher().match(uri);
        // The database-file URI is handled before getTableName, which has no table for it; the
        // helper's boolean result is reported as a count of 1 or 0.
        if (match == 3) {
            // Deletes the database file itself.
            int deleted = getDatabaseManager().deleteDbFile() ? 1 : 0;
            getContext().getContentResolver().notifyChange(uri, null);
            return deleted;
        }
        // Resolved before any id is parsed, so an unknown URI throws before anything else happens.
        String tableName = getTableName(uri, match);
        // Item codes (2, and the odd codes 7 to 31) carry a row id as the last path segment. Code
        // 32 is not listed, so an entry-point URI with an id deletes by the caller's selection
        // alone.
        if (match == 2 || match == 7 || match == 9 || match == 11 || match == 13 || match == 15 || match == 17 || match == 19 || match == 21 || match == 23 || match == 25 || match == 27 || match == 29 || match == 31) {
            long id = ContentUris.parseId(uri);
            if (TextUtils.isEmpty(selection)) {
                selection = "_id = ?";
            } else {
                // The id clause comes first and the caller's selection is wrapped in parentheses,
                // so an OR inside it cannot escape the id restriction; for vnames/5 with "jid = ?
                // OR jid = ?" the result is "_id = ? AND (jid = ? OR jid = ?)".
                selection = StringConcat.concatThree("_id = ? AND (", selection, ")");
            }
            // With no caller arguments the id is the only bound value; an empty selection with
            // null args becomes "_id = ?" bound to {id}.
            if (selectionArgs == null) {
                selectionArgs = new String[]{String.valueOf(id)};
            } else {
                int length = selectionArgs.length;
                String[] withId = new String[length + 1];
                // Shifts the caller's arguments one place right so the id binds to the leading
                // "_id = ?"; args {"a","b"} with id 5 become {"5","a","b"}.
                System.arraycopy(selectionArgs, 0, withId, 1, length);
                withId[0] = String.valueOf(id);
                selectionArgs = withId;
            }
        }
        DatabaseWrapper writableDatabase = getDatabaseManager().getWritableDatabase();
        // Returns the wrapper's row count; observers of the request URI are notified afterwards
        // even when no row matched.
        int deleted = writableDatabase.delete(tableName, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    /**
     * Returns a dir MIME type for collection codes and an item type for id codes, each ending in
     * .provider.contact plus a per-table suffix. Codes 1 and 2 have no suffix, and 32 is always
     * reported as an item. Code 3 and unmatched URIs throw IllegalArgumentException.
     */
    @Override
    public String getType(Uri uri) {
        int match = getUriMatcher().match(uri);
        if (match == 1) {
            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact");
        } else if (match == 2) {
            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact");
        } else if (match == 32) {
            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.last_entry_point");
        } else if (match == 6) {
            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.system_version");
        } else if (match == 7) {
            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.system_version");
        } else if (match == 18) {
            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.group_descriptions");
        } else if (match == 19) {
            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.group_descriptions");
        } else if (match == 28) {
            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.group_add_black_list");
        } else if (match == 29) {
            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.group_add_black_list");
        } else if (match == 30) {
            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.props");
        } else if (match == 31) {
            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.props");
        } else {
            switch (match) {
                case 8:
                    // These suffixes are singular (vname, vname_localized) although the paths are
                    // vnames and vnames_localized, so callers comparing types must use these exact
                    // strings.
                    return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.vname");
                case 9:
                    return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.vname");
                case 10:
                    return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.vname_localized");
                case 11:
                    return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.vname_localized");
                case 12:
                    return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.storage_usage");
                case 13:
                    return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.storage_usage");
                default:
                    switch (match) {
                        case 22:
                            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.group_admin_settings");
                        case 23:
                            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.group_admin_settings");
                        case 24:
                            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.", "com.welvadex", ".provider.contact.block_list");
                        case 25:
                            return StringConcat.concatThree("vnd.android.cursor.item/vnd.", "com.welvadex", ".provider.contact.block_list");
                        case 14: case 16: case 20: case 26:
                            // For the four biz-profile tables the suffix is the URI's second path
                            // segment. For example, contacts/biz_profiles_hours has segments
                            // [contacts, biz_profiles_hours], so the type ends in
                            // .provider.contact.biz_profiles_hours; the match guarantees that the
                            // segment exists.
                            return StringConcat.concatThree("vnd.android.cursor.dir/vnd.com.welvadex", ".provider.contact.", uri.getPathSegments().get(1));
                        case 15: case 17: case 21: case 27:
                            return StringConcat.concatThree("vnd.android.cursor.item/vnd.com.welvadex", ".provider.contact.", uri.getPathSegments().get(1));
                        default:
                            throw new IllegalArgumentException(StringConcat.concatObject("Unknown URI ", uri));
                    }
            }
        }
    }

    /**
     * Accepts only collection codes and code 32; an item URI such as contacts/5 falls to the
     * default branch and throws. For code 3 the values carry a destination path instead of a row,
     * and the database file is copied to that path.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = getUriMatcher().match(uri);
        if (match == 3) {
            // Checked before anything is closed, so a missing path leaves the helper untouched.
            if (!values.containsKey("path")) {
                throw new IllegalArgumentException("path is a required value");
            }
            ContactDatabaseHelper databaseManager = getDatabaseManager();
            File file = new File(values.getAsString("path"));
            // Copies the contact database file to the requested path.
            synchronized (databaseManager) {
                // The helper is closed while its lock is held, so the file is not being written
                // during the copy; the lock excludes only other code that also synchronizes on
                // this helper.
                databaseManager.close();
                // The source is wa.db in the application's database directory. It is opened before
                // the destination, so a missing database returns null without creating the target
                // file.
                try (FileChannel source = new FileInputStream(databaseManager.context.getDatabasePath("wa.db")).getChannel()) {
                    // An existing destination is reused, and new FileOutputStream truncates it
                    // before the copy. If createNewFile reports false, the method returns the
                    // request URI without copying.
                    if (!file.exists()) {
                        boolean created = file.createNewFile();
                        Log.a(created);
                        if (!created) {
                            return uri;
                        }
                    }
                    try (FileChannel destination = new FileOutputStream(file).getChannel()) {
                        try {
                            // Copies the whole source in a single transferFrom call, from position
                            // 0 for source.size() bytes.
                            destination.transferFrom(source, 0L, source.size());
                        } catch (IOException e) {
                            Log.e("contactdatabasehelper/io exception during database copy" + e);
                            return null;
                        }
                    } catch (FileNotFoundException e) {
                        Log.e("contactdatabasehelper/destination error" + e);
                        return null;
                    } catch (IOException e) {
                        Log.e("contactdatabasehelper/file stream close error" + e);
                        return null;
                    }
                } catch (FileNotFoundException e) {
                    Log.e("contactdatabasehelper/file not found for database copy" + e);
                    return null;
                } catch (IOException e) {
                    // An IOException on the source side, including one raised while closing it,
                    // also yields null; every failure path of the copy returns null.
                    return null;
                }
            }
            // Success returns the request URI unchanged rather than a row URI, and no change
            // notification is sent for the copy.
            return uri;
        }
        boolean replace;
        // The "__insert_or_replace__" flag chooses replace over insert; when it is absent the row
        // is inserted.
        if (values.containsKey("__insert_or_replace__")) {
            replace = values.getAsBoolean("__insert_or_replace__");
        } else {
            replace = false;
        }
        // Removed before writing so the flag never reaches the table as a column; removing an
        // absent key has no effect.
        values.remove("__insert_or_replace__");
        // Only collection codes have a case here, and each passes its table name literally rather
        // than through getTableName, so these names must stay in line with that method.
        switch (match) {
            case 1:
                return insertOrReplace(replace, "wa_contacts", values);
            case 6:
                return insertOrReplace(replace, "system_contacts_version_table", values);
            case 8:
                return insertOrReplace(replace, "wa_vnames", values);
            case 10:
                return insertOrReplace(replace, "wa_vnames_localized", values);
            case 12:
                return insertOrReplace(replace, "wa_contact_storage_usage", values);
            case 14:
                return insertOrReplace(replace, "wa_biz_profiles", values);
            case 16:
                return insertOrReplace(replace, "wa_biz_profiles_websites", values);
            case 18:
                return insertOrReplace(replace, "wa_group_descriptions", values);
            case 20:
                return insertOrReplace(replace, "wa_biz_profiles_hours", values);
            case 22:
                return insertOrReplace(replace, "wa_group_admin_settings", values);
            case 24:
                return insertOrReplace(replace, "wa_block_list", values);
            case 26:
                return insertOrReplace(replace, "wa_biz_profiles_categories", values);
            case 28:
                return insertOrReplace(replace, "wa_group_add_black_list", values);
            case 30:
                return insertOrReplace(replace, "wa_props", values);
            case 32:
                return insertOrReplace(replace, "wa_last_entry_point", values);
            default:
                throw new IllegalArgumentException(StringConcat.concatObject("Unknown URI ", uri));
        }
    }

    /**
     * Creates the helper and publishes it through ContactDatabaseRegistry, where
     * getDatabaseManager finds it; returning true reports that the provider loaded.
     */
    @Override
    public boolean onCreate() {
        ContactDatabaseRegistry.getInstance().databaseManager = new ContactDatabaseHelper(getContext());
        return true;
    }

    /**
     * Picks a table expression and a query label for the code, adds an _id condition for item
     * codes, ANDs it with the caller's selection and runs the query on the readable database.
     * Selection arguments pass through unchanged, because the id is written into the clause as a
     * literal rather than bound.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The readable database is fetched before the URI is matched, so it is obtained even when
        // the URI turns out to be unknown and the switch throws.
        DatabaseWrapper readableDatabase = getDatabaseManager().getReadableDatabase();
        int match = getUriMatcher().match(uri);
        // This default is the table for codes 30 and 31, whose cases set only the label.
        String tables = "wa_props";
        String idSelection = null;
        String queryName;
        switch (match) {
            case 1:
                queryName = "CONTACTS";
                // Contacts are left-joined on jid to the vname, group description and group admin
                // settings tables, so a contact with no matching rows still appears, with nulls in
                // those columns. The item form qualifies the id as wa_contacts._id because the
                // joined tables also have _id columns, which their own item queries select on.
                tables = "wa_contacts LEFT JOIN wa_vnames ON (wa_contacts.jid = wa_vnames.jid) LEFT JOIN wa_group_descriptions ON (wa_contacts.jid = wa_group_descriptions.jid) LEFT JOIN wa_group_admin_settings ON (wa_contacts.jid = wa_group_admin_settings.jid)";
                break;
            case 2:
                idSelection = StringConcat.builderOf("wa_contacts._id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT";
                tables = "wa_contacts LEFT JOIN wa_vnames ON (wa_contacts.jid = wa_vnames.jid) LEFT JOIN wa_group_descriptions ON (wa_contacts.jid = wa_group_descriptions.jid) LEFT JOIN wa_group_admin_settings ON (wa_contacts.jid = wa_group_admin_settings.jid)";
                break;
            case 6:
                queryName = "CONTACT_SYSTEM_VERSIONS";
                tables = "system_contacts_version_table";
                break;
            case 7:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_SYSTEM_VERSION";
                tables = "system_contacts_version_table";
                break;
            case 8:
                queryName = "CONTACT_VNAMES";
                tables = "wa_vnames";
                break;
            case 9:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_VNAME";
                tables = "wa_vnames";
                break;
            case 10:
                queryName = "CONTACT_VNAMES_LOCALIZED";
                tables = "wa_vnames_localized";
                break;
            case 11:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_VNAME_LOCALIZED";
                tables = "wa_vnames_localized";
                break;
            case 12:
                queryName = "CONTACT_STORAGE_USAGES";
                tables = "wa_contact_storage_usage";
                break;
            case 13:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_STORAGE_USAGE";
                tables = "wa_contact_storage_usage";
                break;
            case 14:
                queryName = "CONTACT_BIZ_PROFILES";
                // The left join gives one row per website, so a profile with two websites appears
                // twice and a profile with none appears once with null website columns.
                tables = "wa_biz_profiles LEFT JOIN wa_biz_profiles_websites ON (wa_biz_profiles._id = wa_biz_profiles_websites.wa_biz_profile_id)";
                break;
            case 15:
                idSelection = StringConcat.builderOf("wa_biz_profiles._id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_BIZ_PROFILE";
                tables = "wa_biz_profiles LEFT JOIN wa_biz_profiles_websites ON (wa_biz_profiles._id = wa_biz_profiles_websites.wa_biz_profile_id)";
                break;
            case 16:
                queryName = "CONTACT_BIZ_PROFILES_WEBSITES";
                tables = "wa_biz_profiles_websites";
                break;
            case 17:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_BIZ_PROFILES_WEBSITE";
                tables = "wa_biz_profiles_websites";
                break;
            case 18:
                queryName = "CONTACT_GROUP_DESCRIPTIONS";
                tables = "wa_group_descriptions";
                break;
            case 19:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_GROUP_DESCRIPTION";
                tables = "wa_group_descriptions";
                break;
            case 20:
                // Hours use an inner join, so a profile without hours rows is missing from this
                // result; the item code 21 reads only the hours table.
                tables = "wa_biz_profiles INNER JOIN wa_biz_profiles_hours ON (wa_biz_profiles._id = wa_biz_profiles_hours.wa_biz_profile_id)";
                queryName = "CONTACT_BIZ_PROFILES_HOURS";
                break;
            case 21:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                tables = "wa_biz_profiles_hours";
                queryName = "CONTACT_BIZ_PROFILES_HOUR";
                break;
            case 22:
                queryName = "CONTACT_ADMIN_SETTINGS_GROUPS";
                tables = "wa_group_admin_settings";
                break;
            case 23:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_ADMIN_SETTINGS_GROUP";
                tables = "wa_group_admin_settings";
                break;
            case 24:
                queryName = "CONTACT_BLOCK_LIST";
                tables = "wa_block_list";
                break;
            case 25:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_BLOCK_LIST_ITEM";
                tables = "wa_block_list";
                break;
            case 26:
                tables = "wa_biz_profiles LEFT JOIN wa_biz_profiles_categories ON (wa_biz_profiles._id = wa_biz_profiles_categories.wa_biz_profile_id)";
                queryName = "CONTACT_BIZ_PROFILES_CATEGORIES";
                break;
            case 27:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                tables = "wa_biz_profiles_categories";
                queryName = "CONTACT_BIZ_PROFILES_CATEGORY";
                break;
            case 28:
                queryName = "CONTACT_GROUP_ADD_BLACK_LIST";
                tables = "wa_group_add_black_list";
                break;
            case 29:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_GROUP_ADD_BLACK_LIST_ITEM";
                tables = "wa_group_add_black_list";
                break;
            case 30:
                queryName = "CONTACT_PROPS";
                break;
            case 31:
                idSelection = StringConcat.builderOf("_id = ").append(ContentUris.parseId(uri)).toString();
                queryName = "CONTACT_PROPS_ITEM";
                break;
            case 32:
                tables = "wa_last_entry_point";
                queryName = "CONTACT_ENTRY_POINT";
                break;
            default:
                throw new IllegalArgumentException(StringConcat.concatObject("Unknown URI ", uri));
        }
        // With no id and an empty selection the builder stays empty and an empty string is passed
        // as the where clause. For code 9 with id 5 and "jid = ?", the clause is "(_id = 5) AND
        // (jid = ?)".
        StringBuilder whereBuilder = new StringBuilder();
        boolean hasIdSelection = !TextUtils.isEmpty(idSelection);
        if (hasIdSelection) {
            whereBuilder.append('(');
            whereBuilder.append(idSelection);
            whereBuilder.append(')');
        }
        if (!TextUtils.isEmpty(selection)) {
            if (hasIdSelection) {
                whereBuilder.append(" AND ");
            }
            whereBuilder.append('(');
            whereBuilder.append(selection);
            whereBuilder.append(')');
        }
        // The last argument is "ContactProvider/query/QUERY_" plus the name chosen in the switch,
        // e.g. ContactProvider/query/QUERY_CONTACT_VNAME for code 9.
        Cursor cursor = readableDatabase.query(tables, projection, whereBuilder.toString(), selectionArgs, sortOrder, StringConcat.concatTwo("ContactProvider/query/QUERY_", queryName));
        // Registers the request URI on the cursor, so notifyChange calls for that URI reach this
        // cursor's observers.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Applies values to the rows of the resolved table that match the selection, narrowed to one
     * _id for item codes in the same way as delete, and returns the wrapper's count. There is no
     * database-file branch, so code 3 makes getTableName throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = getUriMatcher().match(uri);
        String tableName = getTableName(uri, match);
        // Same id merge as delete; props/3 with a null selection and null args becomes "_id = ?"
        // bound to {"3"}.
        if (match == 2 || match == 7 || match == 9 || match == 11 || match == 13 || match == 15 || match == 17 || match == 19 || match == 21 || match == 23 || match == 25 || match == 27 || match == 29 || match == 31) {
            long id = ContentUris.parseId(uri);
            if (TextUtils.isEmpty(selection)) {
                selection = "_id = ?";
            } else {
                selection = StringConcat.concatThree("_id = ? AND (", selection, ")");
            }
            if (selectionArgs == null) {
                selectionArgs = new String[]{String.valueOf(id)};
            } else {
                int length = selectionArgs.length;
                String[] withId = new String[length + 1];
                System.arraycopy(selectionArgs, 0, withId, 1, length);
                withId[0] = String.valueOf(id);
                selectionArgs = withId;
            }
        }
        DatabaseWrapper writableDatabase = getDatabaseManager().getWritableDatabase();
        // Observers of the request URI are notified after the update, whatever the count.
        int updated = writableDatabase.update(tableName, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return updated;
    }
}
