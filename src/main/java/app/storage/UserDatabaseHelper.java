/*
 * Opens the SQLCipher file user.dat at schema version 1 with the same compatibility-mode hook as
 * the cache database. It creates tables for a log, subjects stored as plist blobs with an upload
 * flag, history blobs, and the key-value serialization table that ContentStore reads and writes by
 * key.
 */
package app.storage;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {
	
	public static SQLiteDatabaseHook userHook = new SQLiteDatabaseHook() {
		
		@Override
		public void preKey(SQLiteDatabase database) {
			
		}
		
		@Override
		public void postKey(SQLiteDatabase database) {
			database.rawExecSQL("PRAGMA cipher_compatibility = 2");
		}
	};

	public UserDatabaseHelper(Context context) {
		super(context, "user.dat", null, 1, userHook);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists log("
				+ "type integer, "
				+ "info text, "
				+ "timestamp integer)");
		
		db.execSQL("create table if not exists subject("
				+ "sbid integer primary key, "
				+ "plist blob, "
				+ "needUpload integer default 0)");
		
		db.execSQL("create table if not exists history(data blob)");
		
		db.execSQL("create table if not exists serialization("
				+ "key text primary key, "
				+ "value text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
