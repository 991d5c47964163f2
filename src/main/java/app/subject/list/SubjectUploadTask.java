package app.subject.list;

import android.database.Cursor;

import app.storage.ContentStore;
import app.storage.RemoteService;

import java.util.ArrayList;

public final class SubjectUploadTask implements Runnable {

    @Override
    public void run() {
        ArrayList<byte[]> subjectData = new ArrayList<>();
        Cursor c = ContentStore.userDb.query("subject", new String[]{"plist"}, "needUpload<>0", null, null, null, null, null);
        while (c.moveToNext()) {
            subjectData.add(c.getBlob(0));
        }
        c.close();

        // With nothing pending, no remote call is made.
        if (subjectData.size() == 0) {
            return;
        }

        // If the call returns null, the flags stay set and the rows are sent again on the next
        // run. A row changed during the call no longer holds what was sent, so its flag stays.
        if (RemoteService.callRpc("uploadSubject", subjectData) != null) {
            for (byte[] plist : subjectData)
                ContentStore.userDb.execSQL("update subject set needUpload=0 where plist=?", new Object[]{plist});
        }
    }
}
