package app.reader.core.data.local;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Opens laws.dat, the law data that data updates fill. An update raises the database's version
 * above the one the app opens it with: that version and the data are kept.
 */
public class LawsDatabaseHelper extends SQLiteOpenHelper {
    /** The version a data update gave laws.dat, when it is above the one the app asks for. */
    public int dataVersion;

    public LawsDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                              int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists metainfo ("
                + "ulid integer primary key, "
                + "corename text, "
                + "owner text, "
                + "level integer, "
                + "effect integer, "
                + "edate text, "
                + "rlrank real)");
        db.execSQL("create table if not exists content ("
                + "ulid integer primary key, "
                + "revision integer, "
                + "xml text)");
        db.execSQL("create table if not exists conv(level blob, effect blob)");
        db.execSQL("create table if not exists subject(plist blob)");
        db.execSQL("create table if not exists corename_ft(ulid integer, corename text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dataVersion = oldVersion;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        if (dataVersion > db.getVersion())
            db.setVersion(dataVersion);
    }
}
