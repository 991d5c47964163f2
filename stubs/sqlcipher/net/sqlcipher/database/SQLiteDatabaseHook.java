// Stand-in for SQLCipher for Android's SQLiteDatabaseHook: code run just before and just after a
// database is keyed.
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
