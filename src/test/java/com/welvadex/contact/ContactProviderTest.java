/*
 * Drives ContactProvider end to end through the Robolectric ContentResolver, so each call passes
 * through the provider's URI matching, its contact database and its change notifications, as a
 * real client's call would. The helpers turn name/value pairs into ContentValues and flatten a
 * cursor into one string, so that each expectation is a single literal. The tests cover inserts
 * and replaces on every table, joined queries, updates and deletes by selection and by item id,
 * MIME types, unknown URIs, copying and deleting the database file, batch rollback and the URI
 * check.
 */
package com.welvadex.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactProviderTest {
    /**
     * Robolectric gives each test a new application with its own data directory, so every test
     * starts with an empty database, and the first row inserted into a table gets _id 1.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /** Each table's list URI and one of its value columns. */
    private static final Object[][] TABLES = {
        {ContactProvider.contactsUri, "display_name"}, {ContactProvider.systemVersionUri, "version"},
        {ContactProvider.vnamesUri, "jid"}, {ContactProvider.vnamesLocalizedUri, "locale"},
        {ContactProvider.storageUsageUri, "conversation_size"}, {ContactProvider.bizProfilesUri, "description"},
        {ContactProvider.bizProfilesWebsitesUri, "websites"}, {ContactProvider.groupDescriptionsUri, "description"},
        {ContactProvider.bizProfilesHoursUri, "open_time"}, {ContactProvider.groupAdminSettingsUri, "restrict_mode"},
        {ContactProvider.blockListUri, "jid"}, {ContactProvider.bizProfilesCategoriesUri, "category_name"},
        {ContactProvider.groupAddBlackListUri, "jid"}, {ContactProvider.propsUri, "prop_value"},
        {ContactProvider.lastEntryPointUri, "entry_point"},
    };

    /**
     * Pairs alternate column name and value, and String.valueOf turns each value into text, so 7
     * arrives as "7" and true as "true"; an odd number of arguments throws
     * ArrayIndexOutOfBoundsException.
     */
    private Uri insert(Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        return resolver.insert(uri, values);
    }

    /**
     * parseId reads the last path segment of the answered URI, so this fails unless the provider
     * answers with a URI ending in a number.
     */
    private long insertId(Uri uri, Object... pairs) {
        return ContentUris.parseId(insert(uri, pairs));
    }

    /**
     * Columns are joined with ',' and each row ends in ';', so two rows of one column read "a;b;"
     * and an empty result reads ""; a SQL NULL comes back from getString as null, which
     * StringBuilder appends as "null".
     */
    private String rows(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        StringBuilder out = new StringBuilder();
        try (Cursor cursor = resolver.query(uri, projection, selection, args, sortOrder)) {
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    out.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                out.append(';');
            }
        }
        return out.toString();
    }

    /**
     * For every table, stores 7 and reads it back through the item URI. It then inserts again with
     * the same _id and the replace flag, and expects the same answer URI and the value 8 in the
     * same row.
     */
    @Test
    public void insertsIntoEveryTableAndReplacesOnRequest() {
        for (Object[] table : TABLES) {
            Uri list = (Uri) table[0];
            String column = (String) table[1];
            Uri answer = insert(list, column, 7);
            // Whatever the table, the provider's answer URI starts with the "contacts" segment.
            assertEquals("contacts", answer.getPathSegments().get(0));
            Uri item = ContentUris.withAppendedId(list, ContentUris.parseId(answer));
            // The list URI is the assertion message, so a failure names the table it happened on.
            assertEquals(list.toString(), "7;", rows(item, new String[] {column}, null, null, null));
            Uri replaced = insert(list, "_id", ContentUris.parseId(answer), column, 8, "__insert_or_replace__", true);
            assertEquals(answer, replaced);
            assertEquals(list.toString(), "8;", rows(item, new String[] {column}, null, null, null));
        }
        // The shadow resolver records every notified URI; the first contacts row has id 1, so its
        // item URI must be among them.
        assertTrue(shadowOf(resolver).getNotifiedUris().stream()
                .anyMatch(notified -> notified.uri.equals(ContentUris.withAppendedId(ContactProvider.contactsUri, 1))));
    }

    /**
     * Only Ann has rows in the verified name, group description and admin settings tables, all
     * tied to her by jid. The first expectation shows that the contacts query keeps Bob, with
     * nulls, and so left-joins those tables. "display_name < ?" with "Cy" drops Cy, and DESC puts
     * Bob before Ann.
     */
    @Test
    public void queriesJoinsWithProjectionSelectionAndSortOrder() {
        long ann = insertId(ContactProvider.contactsUri, "jid", "ann@s", "display_name", "Ann");
        insert(ContactProvider.contactsUri, "jid", "bob@s", "display_name", "Bob");
        insert(ContactProvider.contactsUri, "jid", "cy@s", "display_name", "Cy");
        insert(ContactProvider.vnamesUri, "jid", "ann@s", "verified_name", "Ann Ltd");
        insert(ContactProvider.groupDescriptionsUri, "jid", "ann@s", "description", "friends");
        insert(ContactProvider.groupAdminSettingsUri, "jid", "ann@s", "restrict_mode", 1);
        // jid is qualified because several of the joined tables have a jid column.
        String[] projection = {"wa_contacts.jid", "verified_name", "wa_group_descriptions.description", "restrict_mode"};
        assertEquals("bob@s,null,null,null;ann@s,Ann Ltd,friends,1;",
                rows(ContactProvider.contactsUri, projection, "display_name < ?", new String[] {"Cy"}, "display_name DESC"));
        assertEquals("ann@s,Ann Ltd,friends,1;",
                rows(ContentUris.withAppendedId(ContactProvider.contactsUri, ann), projection, null, null, null));

        // shop has two websites, one hours row and one category, and other has none; the hours row
        // for profile 99 points at no profile.
        long shop = insertId(ContactProvider.bizProfilesUri, "jid", "shop@s", "description", "bakery");
        insert(ContactProvider.bizProfilesUri, "jid", "other@s");
        insert(ContactProvider.bizProfilesWebsitesUri, "wa_biz_profile_id", shop, "websites", "a.example");
        insert(ContactProvider.bizProfilesWebsitesUri, "wa_biz_profile_id", shop, "websites", "b.example");
        insert(ContactProvider.bizProfilesHoursUri, "wa_biz_profile_id", shop, "day_of_week", 1, "open_time", 8);
        insert(ContactProvider.bizProfilesHoursUri, "wa_biz_profile_id", 99, "day_of_week", 2, "open_time", 9);
        insert(ContactProvider.bizProfilesCategoriesUri, "wa_biz_profile_id", shop, "category_name", "food");
        // Each website becomes its own row, so shop appears twice and other appears once with a
        // null website; the ordering uses the qualified wa_biz_profiles._id.
        assertEquals("shop@s,a.example;shop@s,b.example;other@s,null;", rows(ContactProvider.bizProfilesUri,
                new String[] {"jid", "websites"}, null, null, "wa_biz_profiles._id, websites"));
        // The item id of shop is combined with the LIKE selection, which leaves only b.example.
        assertEquals("bakery,b.example;", rows(ContentUris.withAppendedId(ContactProvider.bizProfilesUri, shop),
                new String[] {"description", "websites"}, "websites LIKE ?", new String[] {"b%"}, null));
        // The orphan hours row for profile 99 is missing from the result, while the categories
        // query still lists other with a null category; the two URIs join their tables
        // differently.
        assertEquals("shop@s,1,8;", rows(ContactProvider.bizProfilesHoursUri,
                new String[] {"jid", "day_of_week", "open_time"}, null, null, null));
        assertEquals("shop@s,food;other@s,null;", rows(ContactProvider.bizProfilesCategoriesUri,
                new String[] {"jid", "category_name"}, null, null, "wa_biz_profiles._id"));
    }

    /**
     * "jid != ?" with a@s matches b@s and c@s, so 2 rows change; deleting a@s removes 1 row and
     * leaves the two rows now set to x@s.
     */
    @Test
    public void updatesAndDeletesBySelection() {
        insert(ContactProvider.blockListUri, "jid", "a@s");
        insert(ContactProvider.blockListUri, "jid", "b@s");
        insert(ContactProvider.blockListUri, "jid", "c@s");
        ContentValues values = new ContentValues();
        values.put("jid", "x@s");
        assertEquals(2, resolver.update(ContactProvider.blockListUri, values, "jid != ?", new String[] {"a@s"}));
        assertEquals(1, resolver.delete(ContactProvider.blockListUri, "jid = ?", new String[] {"a@s"}));
        assertEquals("x@s;x@s;", rows(ContactProvider.blockListUri, new String[] {"jid"}, null, null, null));
    }

    @Test
    public void itemUriOfEveryTableTouchesOnlyItsRow() {
        for (Object[] table : TABLES) {
            Uri list = (Uri) table[0];
            if (list.equals(ContactProvider.lastEntryPointUri)) {
                continue; // its item URI names no row: the code reads it as the whole table
            }
            // Passing _id sets the row id directly. Item 2 is updated to _id 3, item 1 is deleted,
            // and a selection then deletes _id 3. Each step must count exactly 1, which shows that
            // an item URI reaches only its own row, and the table is empty at the end.
            long first = insertId(list, "_id", 1);
            long second = insertId(list, "_id", 2);
            ContentValues values = new ContentValues();
            values.put("_id", 3);
            assertEquals(list.toString(), 1, resolver.update(ContentUris.withAppendedId(list, second), values, null, null));
            assertEquals(list.toString(), 1, resolver.delete(ContentUris.withAppendedId(list, first), null, null));
            assertEquals(list.toString(), 1, resolver.delete(list, "_id = 3", null));
        }
    }

    /**
     * The item URI names row a while the selection names b, so the query, the update and the
     * delete all match nothing. The id therefore narrows the caller's selection rather than
     * replacing it, and the caller's args still bind to its "?".
     */
    @Test
    public void itemIdIsJoinedWithTheCallersSelectionAndArgs() {
        long a = insertId(ContactProvider.propsUri, "prop_name", "a", "prop_value", "1");
        insert(ContactProvider.propsUri, "prop_name", "b", "prop_value", "2");
        Uri item = ContentUris.withAppendedId(ContactProvider.propsUri, a);
        String[] other = {"b"};
        ContentValues values = new ContentValues();
        values.put("prop_value", "3");
        assertEquals("", rows(item, null, "prop_name = ?", other, null));
        assertEquals(0, resolver.update(item, values, "prop_name = ?", other));
        assertEquals(0, resolver.delete(item, "prop_name = ?", other));
        assertEquals(1, resolver.update(item, values, "prop_name = ?", new String[] {"a"}));
        assertEquals("a,3;b,2;", rows(ContactProvider.propsUri, new String[] {"prop_name", "prop_value"}, null, null, "_id"));
    }

    /**
     * A list URI answers a dir type with no table suffix, and an item URI answers an item type
     * ending in the table name. The last entry point list URI already answers an item type.
     */
    @Test
    public void getTypeAndUnknownUris() {
        assertEquals("vnd.android.cursor.dir/vnd.com.welvadex.provider.contact", resolver.getType(ContactProvider.contactsUri));
        assertEquals("vnd.android.cursor.item/vnd.com.welvadex.provider.contact.props",
                resolver.getType(ContentUris.withAppendedId(ContactProvider.propsUri, 4)));
        assertEquals("vnd.android.cursor.item/vnd.com.welvadex.provider.contact.last_entry_point",
                resolver.getType(ContactProvider.lastEntryPointUri));
        Uri unknown = Uri.parse("content://com.welvadex.provider.contact/contacts/nothing");
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> insert(unknown, "jid", "a@s"));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // Insert is refused on an item URI, not only on unknown paths.
        assertThrows(IllegalArgumentException.class, () -> insert(ContentUris.withAppendedId(ContactProvider.contactsUri, 1), "jid", "a@s"));
    }

    /**
     * Inserting a path into dbFileUri copies the database file there and answers dbFileUri itself.
     * The copy, opened read-only, holds the contact inserted first.
     */
    @Test
    public void copiesTheDatabaseFileToAPath() {
        insert(ContactProvider.contactsUri, "jid", "ann@s");
        File copy = new File(context.getCacheDir(), "copy.db");
        assertEquals(ContactProvider.dbFileUri, insert(ContactProvider.dbFileUri, "path", copy.getPath()));
        try (SQLiteDatabase database = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = database.rawQuery("SELECT jid FROM wa_contacts", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("ann@s", cursor.getString(0));
        }
        // With no path the insert throws with this exact message, and the provider still serves
        // queries afterwards.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> insert(ContactProvider.dbFileUri));
        assertEquals("path is a required value", e.getMessage());
        assertEquals("ann@s;", rows(ContactProvider.contactsUri, new String[] {"wa_contacts.jid"}, null, null, null));
    }

    /**
     * Deleting dbFileUri counts 1 and removes wa.db. The following query still succeeds and finds
     * an empty table, so the provider opens a freshly created schema.
     */
    @Test
    public void deletesTheDatabaseFile() {
        insert(ContactProvider.contactsUri, "jid", "ann@s");
        assertEquals(1, resolver.delete(ContactProvider.dbFileUri, null, null));
        assertFalse(context.getDatabasePath("wa.db").exists());
        assertEquals("", rows(ContactProvider.contactsUri, null, null, null, null));
    }

    /**
     * The first batch applies two inserts and answers one result for each. The second run repeats
     * those two, adds a third insert, and ends with an update of every props row that expects 0
     * changes.
     */
    @Test
    public void appliesABatchAllOrNothing() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(ContactProvider.propsUri).withValue("prop_name", "a").build());
        operations.add(ContentProviderOperation.newInsert(ContactProvider.propsUri).withValue("prop_name", "b").build());
        assertEquals(2, resolver.applyBatch("com.welvadex.provider.contact", operations).length);
        operations.add(ContentProviderOperation.newInsert(ContactProvider.propsUri).withValue("prop_name", "c").build());
        // With rows present, this update changes more than 0 rows, so the expected count fails
        // after the three inserts have run. The final read shows only the first batch's a and b,
        // so none of the second batch was kept.
        operations.add(ContentProviderOperation.newUpdate(ContactProvider.propsUri).withValue("prop_name", "d").withExpectedCount(0).build());
        assertThrows(OperationApplicationException.class, () -> resolver.applyBatch("com.welvadex.provider.contact", operations));
        assertEquals("a;b;", rows(ContactProvider.propsUri, new String[] {"prop_name"}, null, null, "_id"));
    }

    /**
     * Only a URI with the content scheme and the provider's own authority counts: another
     * authority, an https URI with the same host, and null are all rejected.
     */
    @Test
    public void recognisesContactUris() {
        assertTrue(ContactProvider.isContactUri(ContactProvider.bizProfilesUri));
        assertFalse(ContactProvider.isContactUri(Uri.parse("content://com.example.other/contacts")));
        assertFalse(ContactProvider.isContactUri(Uri.parse("https://com.welvadex.provider.contact/contacts")));
        assertFalse(ContactProvider.isContactUri(null));
    }
}
