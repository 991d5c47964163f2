// Stand-in for SQLCipher for Android's SQLiteOpenHelper: opens (or creates) the named database
// file with plain SQLite, runs the hook around the (here empty) keying step as SQLCipher does,
// then creates, upgrades or downgrades it to the requested version and calls onOpen.
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;

public abstract class SQLiteOpenHelper {
    private final Context context;
    private final String name;
    private final int version;
    private final SQLiteDatabaseHook hook;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version) {
        this(context, name, factory, version, null);
    }

    /**
     * The factory argument is ignored here, whereas SQLCipher passes it on to the database it
     * opens so that its queries build their cursors with it.
     */
    public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                            int version, SQLiteDatabaseHook hook) {
        this.context = context;
        this.name = name;
        // A version below 1 is accepted by this stub, whereas SQLCipher's helper, like Android's,
        // throws IllegalArgumentException for it.
        this.version = version;
        this.hook = hook;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen())
            return database;
        File path = context.getDatabasePath(name);
        path.getParentFile().mkdirs();
        SQLiteDatabase db = new SQLiteDatabase(
                android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null));
        if (hook != null)
            hook.preKey(db);
        if (hook != null)
            hook.postKey(db);
        int current = db.getVersion();
        if (current != version) {
            db.beginTransaction();
            try {
                if (current == 0)
                    onCreate(db);
                else if (current > version)
                    onDowngrade(db, current, version);
                else
                    onUpgrade(db, current, version);
                db.setVersion(version);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        onOpen(db);
        database = db;
        return db;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new net.sqlcipher.SQLException(
                "Can't downgrade database from version " + oldVersion + " to " + newVersion, null);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
