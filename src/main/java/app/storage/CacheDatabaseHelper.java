/*
 * Opens the SQLCipher database file cache.dat at schema version 1, creating the metainfo and
 * content tables the first time it is created. The shared hook runs after the key is applied and
 * sets the connection to cipher compatibility mode 2. MetaInfo reads metainfo columns by position,
 * so the numbered column order below must stay fixed.
 */
package app.storage;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CacheDatabaseHelper extends SQLiteOpenHelper {
	public static SQLiteDatabaseHook cipherHook = new SQLiteDatabaseHook() {
		
		@Override
		public void preKey(SQLiteDatabase database) {
			
		}
		
		@Override
		public void postKey(SQLiteDatabase database) {
			database.rawExecSQL("PRAGMA cipher_compatibility = 2");
		}
	};

	public CacheDatabaseHelper(Context context) {
		super(context, "cache.dat", null, 1, cipherHook);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE if not exists metainfo (" 
				+ "ulid integer primary key, "  // 0
				+ "corename text, "             // 1
				+ "owner text, "                // 2
				+ "level integer, "             // 3
				+ "effect integer, "            // 4
				+ "edate text, "                // 5
				+ "rlrank real)");              // 6
		
		db.execSQL("CREATE TABLE if not exists content (" 
				+ "ulid integer primary key, "     // 0
				+ "revision integer, "             // 1
				+ "xml text)");                    // 2
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
