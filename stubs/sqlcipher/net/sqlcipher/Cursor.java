// Stand-in for SQLCipher for Android's net.sqlcipher.Cursor (its native library cannot load under
// Robolectric): the cursor type that the stand-in SQLiteDatabase returns.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
