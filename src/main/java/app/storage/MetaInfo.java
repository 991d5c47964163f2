/*
 * Describes one law entry and resolves its level and effect codes to display names through maps
 * loaded from lawsDb's conv table. Those maps load when the class is first used, so lawsDb must be
 * open before then. Instances come either from a metainfo row read by column position or from an
 * RPC result array in the same order.
 */
package app.storage;

import com.nornevia.readlaw.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.Cursor;

public class MetaInfo {
	public int ulid;
	public String coreName;
	public String owner;
	public int level;
	public int effect;
	public String editDate;
	public float rlRank;
	
	public String levelName;
	public String effectName;
	
	public Date date;
	
	public static Map<Integer, String> levelNames = ContentStore.queryConvMap("level");
	public static Map<Integer, String> effectNames = ContentStore.queryConvMap("effect");
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 
	
	/**
	 * Built from RPC results. The date slot may be a Date, formatted as yyyy-MM-dd, or a string
	 * kept as given, and the rank arrives as a Double.
	 */
	public MetaInfo(Object[] info) {
		ulid = (Integer) info[0];
		coreName = (String) info[1];
		owner = (String) info[2];
		level = (Integer) info[3];
		levelName = levelNames.get(level);
		effect = (Integer) info[4];
		effectName = effectNames.get(effect);
		Object odate = info[5];
		String sdate = "";
		if (odate instanceof Date) {
			date = (Date) odate;
			sdate = dateFormat.format(date);
		} else if (odate instanceof String) {
			sdate = (String) odate;
			date = null;
		}
		editDate = sdate;
		rlRank = ((Double) info[6]).floatValue();
	}
	
	public MetaInfo(Cursor cursor) {
		// getMetaInfo passes a fresh cursor still before its first row, while listFromCursor has
		// already moved onto one.
		if (cursor.isBeforeFirst())
			cursor.moveToNext();
		
		ulid = cursor.getInt(0);
		coreName = cursor.getString(1);
		owner = cursor.getString(2);
		level = cursor.getInt(3);
		levelName = levelNames.get(level);
		effect = cursor.getInt(4);
		effectName = effectNames.get(effect);
		editDate = cursor.getString(5);
		rlRank = cursor.getFloat(6);
	}
	
	public static List<MetaInfo> listFromCursor(Cursor cursor) {
		List<MetaInfo> metaInfos = new LinkedList<MetaInfo>();
		
		while (cursor.moveToNext())
			metaInfos.add(new MetaInfo(cursor));
		
		cursor.close();
		
		return metaInfos;
	}
	
	/**
	 * Level codes map to icons in bands of eight: below 8, 8 to 15, 16 to 23, and 24 or more.
	 */
	public int getIconRes() {
		if (level < 8) return R.drawable.fl;
		if (level < 16) return R.drawable.xzfg;
		if (level < 24) return R.drawable.sfjs;
		else return R.drawable.bmgz;
	}
}
