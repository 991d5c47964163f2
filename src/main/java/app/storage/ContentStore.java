/*
 * Reads law metadata and article XML through a lookup chain: the bundled lawsDb first, then
 * serviceDb, then the remote RPC service, with remote results saved back into a local database.
 * The static database handles must be opened and assigned before any method here runs, and
 * MetaInfo's static maps also query lawsDb when that class first loads. userDb serves as a
 * key-value store for serialized state. The remaining methods help with share intents, plist
 * parsing and cache files.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import b.r.AppHelper;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import app.license.License;
import app.license.LicenseState;

import com.nornevia.readlaw.subject.Subject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

public class ContentStore {
	public static SQLiteDatabase serviceDb;
	public static SQLiteDatabase lawsDb;
	public static SQLiteDatabase userDb;
	/**
	 * -1 marks that the count has not been read yet; countMetaInfo fills it.
	 */
	public static int metaCount = -1;
	/**
	 * Filled by checkDataUpdate from the semicolon-separated URL list in the server reply.
	 */
	public static String[] updateUrls;
	
	public static String checkDataUpdate(String versionAndStore) throws DataMissingException {
		// Sends the laws database's schema version and the given string; the reply is read as an
		// array of a message and a URL list, so "a;b" yields two entries.
		Object obj = RemoteService.callRpc("checkDataUpdateV3", lawsDb.getVersion(), versionAndStore);
		if (obj == null)
			throw new DataMissingException();
		
		Object[] info = (Object[]) obj;
		String message = (String) info[0];
		updateUrls = ((String) info[1]).split(";");
		
		return message;
	}
	
	@SuppressWarnings("unchecked")
	public static Map<Integer, String> queryConvMap(String field) {
		// The field name goes straight into the SQL, so it must be a column of conv such as
		// "level" or "effect".
		String sql = String.format("select %s from conv", field);
		Cursor cursor = lawsDb.rawQuery(sql, null);
		
		NSDictionary convMap;
		if (cursor.moveToNext())
		{
			byte[] bytes = cursor.getBlob(0);

			cursor.close();
			
			convMap = null;
			// A parse failure leaves convMap null, and the method then returns an empty map
			// instead of throwing.
			try {
				convMap = (NSDictionary) PropertyListParser.parse(bytes);
			} catch (Exception e) { }
		} else {
			cursor.close();
			convMap = null;
		}
		
		Map<Integer, String> oneConvMap = new HashMap<Integer, String>();
		
		if (convMap != null) {
			for (String key : convMap.keySet()) {
				// Plist keys are strings; each must parse as an integer or Integer.valueOf throws.
				oneConvMap.put(Integer.valueOf(key), convMap.get(key).toJavaObject().toString());
			}
		}
		
		return oneConvMap;
	}
	
	/**
	 * Looks up the article in lawsDb, then in serviceDb only when the license is InService or
	 * Verifying, and otherwise fetches it remotely. A local copy whose revision is below
	 * minUpdateVersion is refetched and replaced in the database it came from; for example
	 * revision 3 with minUpdateVersion 5 triggers a fetch, while revision 5 returns the stored
	 * XML.
	 */
	public static String getContent(int ulid, int minUpdateVersion) 
			throws DataMissingException, LicenseDeniedException {
		String sql = String.format("select xml, revision from content where ulid=%d", ulid);
		Cursor cursor = lawsDb.rawQuery(sql, null);
		
		if (cursor.moveToNext()) {
			String xml = cursor.getString(0);
			int revision = cursor.getInt(1);
			cursor.close();
			if (revision < minUpdateVersion)
				return fetchAndStoreContent(ulid, false);
			else
				return xml;
		} else {
			cursor.close();
		}
		
		// License.state may be unset on first use, so it is refreshed once before being compared.
		LicenseState state = License.state;
		if (state == null) {
			License.refreshState();
			state = License.state;
		}
		
		boolean inService = state.equals(LicenseState.InService) || state.equals(LicenseState.Verifying);
		if (inService) {
			cursor = serviceDb.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				String xml = cursor.getString(0);
				int revision = cursor.getInt(1);
				cursor.close();
				if (revision < minUpdateVersion)
					return fetchAndStoreContent(ulid, true);
				else
					return xml;
			} else
				cursor.close();
		}
		
		// Reached when no usable local copy exists; the fetched content is stored in serviceDb.
		return fetchAndStoreContent(ulid, true);
	}
	
	/**
	 * Follows the same chain as getContent without revision or license checks: lawsDb, then
	 * serviceDb, then RPC, with the remote row inserted into serviceDb so the next call finds it
	 * locally.
	 */
	public static MetaInfo getMetaInfo(int ulid) throws DataMissingException {
		String sql = String.format("select * from metainfo where ulid=%d", ulid);
		net.sqlcipher.Cursor cursor = lawsDb.rawQuery(sql, null);
		
		if (cursor.getCount() == 0)
		{
			cursor.close();
			cursor = serviceDb.rawQuery(sql, null);
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				MetaInfo meta = new MetaInfo(cursor);
				cursor.close();
				return meta;
			}
		} else {
			MetaInfo meta = new MetaInfo(cursor);
			cursor.close();
			return meta;
		}
		
		MetaInfo meta = RemoteService.fetchMetaInfo(ulid);
		ContentValues values = new ContentValues();
		values.put("ulid", meta.ulid);
		values.put("corename", meta.coreName);
		values.put("owner", meta.owner);
		values.put("level", meta.level);
		values.put("effect", meta.effect);
		values.put("edate", meta.editDate);
		values.put("rlrank", meta.rlRank);
		serviceDb.insert("metainfo", null, values);
		
		return meta;
	}
	
	/**
	 * Writes the plist's XML form through a UTF-8 writer; any failure yields an empty string.
	 */
	public static String serializeText(NSObject ds) {
		try {
			String text;
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
			writer.write(ds.toXMLPropertyList());
			writer.close();
			text = out.toString();
			return text;
		} catch(Exception e) { }
		
		return "";
	}
	
	/**
	 * The count is cached in metaCount; pass force to read it again after the table changes.
	 */
	public static int countMetaInfo(boolean force) {
		if (metaCount == -1 || force) {
			Cursor cursor = lawsDb.rawQuery("select count(*) from metainfo", null);
			cursor.moveToNext();
			metaCount = cursor.getInt(0);
			cursor.close();
		}
		return metaCount;
	}
	
	public static Intent buildShareIntent(
			String address, String subject, String text, String attachFile) {
		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("plain/text");

		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {
				address
		});

		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (attachFile != null)
		{
			// Attachments are exposed as content URIs under this provider authority, with the file
			// name appended as the path.
			String prefix = "content://com.nornevia.readlaw.datasource.provider/";
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(prefix + attachFile));			
		}

		return intent;
	}
	
	/**
	 * If the bytes are not a parsable plist array, sd stays null and null is passed to
	 * Subject.fromNode.
	 */
	public static Subject buildSubject(byte[] data, int cid) {
		NSArray sd = null;
		try {
			sd = (NSArray) PropertyListParser.parse(data);
		} catch (Exception e) {}
		
		return Subject.fromNode(sd, cid, 0);
	}
	
	/**
	 * Produces 64 hex digits from the low byte of each of the first 32 Fibonacci numbers, so the
	 * output is the same on every call; the sequence starts 1, 2, 3, 5, 8, giving "0102030508".
	 */
	public static String randomHex() {
		int f1 = 1;
		int f2 = 1;
		
		StringBuffer content = new StringBuffer(64);
		for (int i = 0; i < 32; ++i) {
			// Masking keeps only the low 8 bits; for example 233 becomes byte -23, which %02x
			// prints as "e9".
			byte hex =  (byte)(0xff & f1);
			f1 = f1 + f2;
			f2 = f1 - f2;
			
			content.append(String.format("%02x", hex));
		}
		
		return content.toString();
	}
	
	/**
	 * Fetch errors propagate before anything is written. replace overwrites any row with the same
	 * ulid, so a refetch updates the stored revision.
	 */
	public static String fetchAndStoreContent(int ulid, boolean isService) throws DataMissingException, LicenseDeniedException {
		ContentRecord cr = RemoteService.fetchContent(ulid);
		ContentValues values = new ContentValues();
		values.put("ulid", ulid);
		values.put("xml", cr.xml);
		values.put("revision", cr.revision);
		if (isService)
			serviceDb.replace("content", null, values);
		else
			lawsDb.replace("content", null, values);
		return cr.xml;
	}
	
	/**
	 * Ids whose metadata cannot be found are skipped, so the list may be shorter than ulids while
	 * keeping their order.
	 */
	public static List<MetaInfo> loadMetaInfos(List<Integer> ulids) {
		List<MetaInfo> metaInfos = new ArrayList<MetaInfo>(ulids.size());
		
		for (int ulid : ulids) {
			try {
				metaInfos.add(ContentStore.getMetaInfo(ulid));
			} catch (DataMissingException e) { }
		}
		
		return metaInfos;
	}
	
	public static void writeCacheFile(Context context, String fileName, String content) throws IOException {
		// createNewFile leaves an existing file in place and FileOutputStream truncates it, so the
		// file is overwritten; println adds a trailing line separator.
		File outputFile = new File(context.getCacheDir() + File.separator + fileName);
		outputFile.createNewFile();
		FileOutputStream outputStream = new FileOutputStream(outputFile);
		OutputStreamWriter outputWriter = new OutputStreamWriter(outputStream, "UTF8");
		PrintWriter printWriter = new PrintWriter(outputWriter);
		printWriter.println(content);
		printWriter.flush();
		printWriter.close();
	}
	
	/**
	 * replace keys on the primary-key column key, so writing an existing key overwrites its value.
	 */
	public static void putSerialization(String key, String value) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		userDb.replace("serialization", null, values);
	}
	
	public static List<MetaInfo> queryMetaInfoPage(int page, int pageSize) {
		// SQLite reads "limit a, b" as offset a and count b, so page is a row offset: page 20 with
		// pageSize 10 returns rows 21 to 30 by descending rlrank.
		String sql = String.format(
				"select * from metainfo order by rlrank desc limit %d, %d", 
				page, pageSize);
		net.sqlcipher.Cursor cursor = lawsDb.rawQuery(sql, null);
		
		return MetaInfo.listFromCursor(cursor);
	}
	
	/**
	 * Returns null when the key has never been stored.
	 */
	public static String getSerialization(String key) {
		String sql = "select value from serialization where key=?";
		Cursor cursor = userDb.rawQuery(sql, new String[] {key});
		
		String value = null;
		
		if (cursor.moveToNext()) {
			value = cursor.getString(0);
		}
		
		cursor.close();
		
		return value;
	}
}
