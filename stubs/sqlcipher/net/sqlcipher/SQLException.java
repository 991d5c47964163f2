// Stand-in for SQLCipher for Android's net.sqlcipher.SQLException: an SQL error raised by the
// stand-in SQLiteDatabase.
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
