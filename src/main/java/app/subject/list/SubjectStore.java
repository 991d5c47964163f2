/*
 * Keeps the system and user subject lists in static fields, loaded on first request and shared
 * afterwards. User subjects live in ContentStore.userDb as serialized plist bytes, with needUpload
 * set on each insert or update; system subjects are read from ContentStore.lawsDb and all get
 * group id 0. findSubject walks an index path from a top-level subject down through getChild.
 */
package app.subject.list;

import android.content.ContentValues;
import android.database.Cursor;

import app.storage.ContentStore;

import com.nornevia.readlaw.subject.Subject;

import java.util.ArrayList;

public class SubjectStore {
    public static ArrayList<Subject> systemSubjects;
    public static ArrayList<Subject> userSubjects;

    /**
     * userSubjects must already be loaded, because the new subject is appended to it; the inserted
     * row id becomes groupId.
     */
    public static Subject createSubject(String name) {
        // The database generates the sbid key of the new subject
        Subject subject = new Subject(name);
        subject.depth = 0;
        String xml = ContentStore.serializeText(subject.toNode());
        ContentValues values = new ContentValues();
        values.put("plist", xml.getBytes());
        // needUpload marks the row for the next upload of changed subjects.
        values.put("needUpload", 1);
        subject.groupId = (int) ContentStore.userDb.insert("subject", null, values);
        userSubjects.add(subject);
        return subject;
    }

    public static ArrayList<Subject> loadUserSubjects() {
        if (userSubjects == null) {
            ArrayList<Subject> items = new ArrayList<>();
            Cursor c = ContentStore.userDb.rawQuery("select sbid, plist from subject", null);
            while (c.moveToNext()) {
                int sbid = c.getInt(0);
                Subject subject = ContentStore.buildSubject(c.getBlob(1), sbid);
                items.add(subject);
            }
            c.close();
            userSubjects = items;
        }
        return userSubjects;
    }

    /**
     * Writes the cached subject with this groupId back to its row and flags it for upload; an id
     * not found in userSubjects changes nothing.
     */
    static public void updateSubject(int groupId) {
        for (Subject subject : userSubjects) {
            if (subject.groupId == groupId) {
                String xml = ContentStore.serializeText(subject.toNode());
                ContentValues values = new ContentValues();
                values.put("plist", xml.getBytes());
                values.put("needUpload", 1);
                ContentStore.userDb.update("subject", values, "sbid=?", new String[]{Integer.toString(groupId)});
                break;
            }
        }
    }

    public static ArrayList<Subject> loadSystemSubjects() {
        if (systemSubjects == null) {
            ArrayList<Subject> items = new ArrayList<>();
            Cursor c = ContentStore.lawsDb.rawQuery("select plist from subject", null);
            while (c.moveToNext()) {
                Subject subject = ContentStore.buildSubject(c.getBlob(0), 0);
                items.add(subject);
            }
            c.close();
            systemSubjects = items;
        }
        return systemSubjects;
    }

    public static Subject findSubject(ArrayList<Integer> path, boolean isForUser) {
        ArrayList<Subject> subjectSet = isForUser ? loadUserSubjects() : loadSystemSubjects();
        // path.get(0) picks the top-level subject and each later index a child of the previous
        // one; e.g. [1, 0] yields the first child of the second subject.
        Subject subject = subjectSet.get(path.get(0));
        for (int i = 1; i < path.size(); ++i) {
            subject = subject.getChild(path.get(i));
        }

        return subject;
    }
}
