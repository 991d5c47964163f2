/*
 * Keeps view counts per law id (ulid) in a static LinkedHashMap that is loaded once from the
 * history table of the user database when the class initializes. saveHistory writes the map back
 * only when needsSave is set. The adapter lists the ids either in reverse of the map's iteration
 * order (newestFirst) or by descending view count, and caches that order in sortedIds. It loads
 * their meta infos 20 at a time. needsReload makes sortIds rebuild the cached order after the map
 * changes.
 */
package app.law.list;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import app.storage.ContentStore;
import app.storage.MetaInfo;

public class HistoryAdapter extends LawAdapter {

    static {
        // 初始化viewCounts
        Cursor cursor = ContentStore.userDb.rawQuery("select data from history", null);
        // Only the first row's blob is read. An empty table starts an empty map.
        if (cursor.moveToNext()) {
            byte[] data = cursor.getBlob(0);
            cursor.close();
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            ObjectInputStream is = null;
            try {
                // On any failure viewCounts stays null, and the check below replaces it with an
                // empty map.
                viewCounts = (LinkedHashMap<Integer, Integer>) (is = new ObjectInputStream(bytes)).readObject();
            } catch (StreamCorruptedException e) {
                Log.e("get history", e.toString());
            } catch (ClassNotFoundException e) {
                Log.e("get history", e.toString());
            } catch (IOException e) {
                Log.e("get history", e.toString());
            } catch (Exception e) {
                Log.e("get history", e.toString());
            } finally {
                try {
                    bytes.close();
                } catch (IOException e) {
                    Log.e("close ByteArrayInputStream exception", e.toString());
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        Log.e("close ObjectInputStream exception", e.toString());
                    }
                }
            }
            if (HistoryAdapter.viewCounts == null) {
                viewCounts = new LinkedHashMap<>(20);
            }
        } else {
            cursor.close();
            viewCounts = new LinkedHashMap<>(20);
        }

        // The static fields below have no initializers, so their declarations do not overwrite the
        // values set in this block.
        needsSave = false;
        needsReload = false;
    }

    /**
     * Shared by every HistoryAdapter and by HistoryOrderComparator, and maps ulid to view count.
     */
    public static LinkedHashMap<Integer, Integer> viewCounts;
    /**
     * Set by code that changes viewCounts. saveHistory clears it.
     */
    public static boolean needsSave;
    /**
     * Set after viewCounts changes, so that the next sortIds call rebuilds sortedIds.
     */
    public static boolean needsReload;
    /**
     * Cached id order that sortIds fills. It stays null until the first sortIds call.
     */
    public List<Integer> sortedIds;
    // 默认为true
    public boolean newestFirst = true;

    /**
     * Does nothing unless needsSave is set. Then the whole map is serialized with Java
     * serialization into one blob.
     */
    public static void saveHistory() {
        if (needsSave) {
            byte[] data = null;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream os = null;
            try {
                os = new ObjectOutputStream(bytes);
                os.writeObject(viewCounts);
                data = bytes.toByteArray();
            } catch (IOException e) {
                Log.e("save history IOException", e.toString());
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        Log.e("close ObjectOutputStream exception", e.toString());
                    }
                }
                try {
                    bytes.close();
                } catch (IOException e) {
                    Log.e("close ByteArrayOutputStream exception", e.toString());
                }
            }
            // If serialization failed, data stays null and the stored row is left as it was, yet
            // needsSave is still cleared below.
            if (data != null) {
                SQLiteDatabase db = ContentStore.userDb;
                // Deleting every row before the insert keeps the table at a single row, the one
                // the static block reads.
                db.delete("history", null, null);
                SQLiteStatement statement = db.compileStatement("insert into history values(?)");
                statement.bindBlob(1, data);
                statement.executeInsert();
                statement.close();
            }
            needsSave = false;
        }
    }

    public HistoryAdapter(Context context) {
        super(context);
    }

    @Override
    public void loadMore() {
        // Called first so that sortedIds exists and reflects any pending needsReload before it is
        // indexed.
        sortIds(newestFirst);
        List<Integer> ids = sortedIds;
        int countLoaded = items.size();
        // Loads up to 20 more ids from sortedIds. With 45 ids and 40 loaded, count is 5 and
        // subList(40, 45) is loaded.
        int count = Math.min(ids.size() - countLoaded, 20);
        items.addAll(ContentStore.loadMetaInfos(ids.subList(countLoaded, countLoaded + count)));
    }

    /**
     * Switches to the requested order, reloads the first page of up to 20 meta infos and notifies
     * the list.
     */
    public final void reloadSorted(boolean newestFirst) {
        sortIds(newestFirst);
        // Now passes the current flag, so the order does not flip. It rebuilds only if sortedIds
        // is null or needsReload is set.
        sortIds(this.newestFirst);
        List<Integer> ids = sortedIds;
        // With 7 ids this loads subList(0, 7), and with 45 ids it loads subList(0, 20).
        items = ContentStore.loadMetaInfos(ids.subList(0, Math.min(ids.size(), 20)));
        notifyDataSetChanged();
    }

    /**
     * Rebuilds sortedIds from viewCounts when the flag changes, and again when there is no cached
     * order or needsReload is set.
     */
    public final void sortIds(boolean newestFirst) {
        if (this.newestFirst != newestFirst) {
            this.newestFirst = newestFirst;
            List<Integer> ids;
            if (this.newestFirst) {
                ids = new ArrayList<>(viewCounts.keySet());
                // Reverses the map's iteration order, so the key inserted last comes first.
                Collections.reverse(ids);
            } else {
                ids = new ArrayList<>(viewCounts.keySet());
                // HistoryOrderComparator puts higher view counts first.
                Collections.sort(ids, new HistoryOrderComparator(this));
            }
            sortedIds = ids;
        }
        if (sortedIds == null || needsReload) {
            List<Integer> ids;
            if (this.newestFirst) {
                ids = new ArrayList<>(viewCounts.keySet());
                Collections.reverse(ids);
            } else {
                ids = new ArrayList<>(viewCounts.keySet());
                Collections.sort(ids, new HistoryOrderComparator(this));
            }
            sortedIds = ids;
            needsReload = false;
        }
    }

    @Override
    public String getLawText(int position) {
        MetaInfo meta = items.get(position);
        // Shows the view count, such as "* 3". Each item's ulid must still be a key in viewCounts,
        // or intValue() fails on null.
        return String.format("* %d", viewCounts.get(meta.ulid).intValue());
    }

    @Override
    public void reload() {
        // Always resets to the newestFirst order.
        reloadSorted(true);
    }

    @Override
    public int getTotalCount() {
        return viewCounts.size();
    }

    @Override
    public void refresh() {
        // Keeps the current order but resets items to its first page of up to 20.
        reloadSorted(newestFirst);
    }
}
