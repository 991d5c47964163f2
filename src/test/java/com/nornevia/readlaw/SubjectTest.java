/*
 * Walks the subject sections through the built-in subjects, which come from the data and drill
 * down to a law, and through the user's own subjects. Those are created, renamed, given a child
 * subject and law members, then deleted, with each change checked against storedSubjects as well
 * as the list. Subject lists mix Subject entries and Integer law ids, which name reads the same
 * way.
 */
package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.law.list.SelectLawFragment;
import app.law.ui.LawDisplayerFragment;
import app.subject.list.SubjectDisplayerFragment;
import app.subject.list.SubjectFragment;

import com.nornevia.readlaw.subject.Subject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 10 (system subjects) and 11 (user subjects). */
@RunWith(RobolectricTestRunner.class)
public class SubjectTest {

    static String name(ListView list, int position) {
        Object item = list.getAdapter().getItem(position);
        // Subject rows give their name; other entries, such as Integer law ids, fall back to
        // toString.
        return item instanceof Subject ? ((Subject) item).name : item.toString();
    }

    @Test
    public void systemSubjectsShowTheirMembersAndDrillDownToALaw() {
        MainActivity activity = startWithData();
        // Drawer row 3 shows two system subjects; row 1 holds three members, with law id 2 first
        // and a child subject at row 2.
        tapRow(activity.findViewById(R.id.navigation_drawer), 3);
        ListView subjects = shown(activity, SubjectFragment.class).getListView();
        assertEquals(2, subjects.getCount());
        assertEquals("劳动专题", name(subjects, 1));

        tapRow(subjects, 1);
        SubjectDisplayerFragment labour = shown(activity, SubjectDisplayerFragment.class);
        assertEquals("劳动专题", title(activity).toString());
        ListView members = labour.getListView();
        assertEquals(3, members.getCount());
        assertEquals(Integer.valueOf(2), members.getAdapter().getItem(0));
        assertTrue(texts(rowView(members, 0)).startsWith("示例劳动法|"));

        tapRow(members, 2);
        SubjectDisplayerFragment child = shown(activity, SubjectDisplayerFragment.class);
        assertNotSame(labour, child);
        // The child's subjectPath [1, 2] is its index chain from the top list: subject 1, then its
        // member 2.
        assertEquals(List.of(1, 2), child.subjectPath);
        assertEquals("劳动行政管理", title(activity).toString());
        tapRow(child.getListView(), 1);
        assertEquals(0x20000003, shown(activity, LawDisplayerFragment.class).lawId);
    }

    @Test
    public void userSubjectsAreMadeRenamedFilledAndDeletedAndKept() {
        // Starts with the extra laws so the law picker has more than one page.
        MainActivity activity = startWithTwentyMoreLaws();
        tapRow(activity.findViewById(R.id.navigation_drawer), 4);
        ListView subjects = shown(activity, SubjectFragment.class).getListView();
        assertEquals(0, subjects.getCount());
        menu(activity, R.id.create_new_subject);
        // An empty name in the new-subject prompt creates nothing; 劳动 creates one subject, which
        // is renamed through the context menu and saved to storedSubjects.
        answer("输入新专题名称", "");
        assertEquals("an empty name makes nothing", 0, subjects.getCount());
        menu(activity, R.id.create_new_subject);
        answer("输入新专题名称", "劳动");
        assertEquals(1, subjects.getCount());
        assertTrue(contextItem(activity, R.id.edit_subject_name, subjects, 0));
        answer("修改此专题名称", "劳动法规");
        assertEquals("劳动法规", name(subjects, 0));
        assertEquals("劳动法规", storedSubjects().get(0).name);

        // Inside the subject, a child 工伤 is added and law row 1 is picked into it; two back
        // presses return to the parent, and the child then holds law id 2.
        tapRow(subjects, 0);
        SubjectDisplayerFragment inside = shown(activity, SubjectDisplayerFragment.class);
        menu(activity, R.id.add_new_subject);
        answer("输入子专题名称", "工伤");
        assertEquals(1, inside.getListView().getCount());
        tapRow(inside.getListView(), 0);
        menu(activity, R.id.add_new_lawmember);
        tapRow(shown(activity, SelectLawFragment.class).getListView(), 1);
        activity.onBackPressed();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(List.of(2), storedSubjects().get(0).getChild(0).getItems());

        menu(activity, R.id.add_new_lawmember);
        SelectLawFragment select = shown(activity, SelectLawFragment.class);
        ListView laws = select.getListView();
        // The picker shows one page of 20 plus 查看更多; law 2 sits only in the child, so it is not
        // ticked at this level.
        assertEquals("a page of 20 and 查看更多", 21, laws.getCount());
        assertFalse("the child's law is not ticked here", ((android.widget.CheckBox) rowView(laws, 1)
                .findViewById(R.id.checkBox)).isChecked());
        // Tapping 查看更多 at row 20 loads more, giving 26 rows; row 25 and the first title-search hit
        // are then ticked.
        tapRow(laws, 20);
        assertEquals(26, laws.getCount());
        tapRow(laws, 25);
        search((SearchView) select.searchItem.getActionView(), "劳动");
        waitFor("title search", () -> laws.getCount() == 3);
        tapRow(laws, 0);
        assertTrue(((android.widget.CheckBox) rowView(laws, 0).findViewById(R.id.checkBox)).isChecked());
        // The first back press ends the search and restores the 21-row list, and the second leaves
        // the picker.
        activity.onBackPressed();
        idle();
        assertEquals("back leaves the search first", 21, laws.getCount());
        activity.onBackPressed();
        idle();

        inside = shown(activity, SubjectDisplayerFragment.class);
        ListView members = inside.getListView();
        // The parent now lists the child first, then laws 119 and 2.
        assertEquals(3, members.getCount());
        assertEquals("工伤", name(members, 0));
        assertEquals(Integer.valueOf(119), members.getAdapter().getItem(1));
        assertEquals(Integer.valueOf(2), members.getAdapter().getItem(2));
        // Deleting member 1 drops law 119, and renaming the child keeps its depth at 1; the stored
        // items become the child, then law 2.
        assertTrue(contextItem(activity, R.id.delete_subject_member, members, 1));
        assertTrue(contextItem(activity, R.id.edit_subject_name, members, 0));
        answer("修改此专题名称", "工伤保险");
        Subject stored = storedSubjects().get(0);
        assertEquals("工伤保险", stored.getChild(0).name);
        assertEquals(List.of(stored.getChild(0), 2), stored.getItems());
        assertEquals(1, stored.getChild(0).depth);

        activity.onBackPressed();
        idle();
        subjects = shown(activity, SubjectFragment.class).getListView();
        // Deleting the only top-level subject empties both the list and storage.
        assertTrue(contextItem(activity, R.id.delete_subject_member, subjects, 0));
        assertEquals(0, subjects.getCount());
        assertEquals(0, storedSubjects().size());
    }
}
