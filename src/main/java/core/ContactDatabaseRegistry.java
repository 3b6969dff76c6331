package core;

/** Holds the app's one contact database. */
public class ContactDatabaseRegistry {
    private static final ContactDatabaseRegistry instance = new ContactDatabaseRegistry();

    public ContactDatabaseHelper databaseManager;

    public static ContactDatabaseRegistry getInstance() {
        return instance;
    }
}
