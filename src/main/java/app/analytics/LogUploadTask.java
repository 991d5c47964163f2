package app.analytics;

import android.database.Cursor;

import app.storage.ContentStore;
import app.storage.RemoteService;

import java.util.ArrayList;

/**
 * Uploads every row of the log table, then deletes the rows it sent; rows logged meanwhile stay.
 */
public final class LogUploadTask implements Runnable {

    @Override
    public void run() {
        final ArrayList<ArrayList> logl = new ArrayList<>();

        long lastRowid = 0;
        Cursor c = ContentStore.userDb.rawQuery("select *, rowid from log", null);
        while (c.moveToNext()) {
            // Each row becomes [int, string, long], read by column position.
            ArrayList<Object> l = new ArrayList<>(3);
            l.add(c.getInt(0));
            l.add(c.getString(1));
            l.add(c.getLong(2));
            logl.add(l);
            lastRowid = c.getLong(3);
        }
        c.close();
        // 上传并删除记录
        if (RemoteService.callRpc("uploadLog", logl) != null)
            ContentStore.userDb.delete("log", "rowid<=?", new String[]{Long.toString(lastRowid)});
    }
}
