/*
 * Shows the user's subjects as a multiple-choice list and lets the user tick or untick the ones
 * that hold the law whose id arrives under the "ULID" argument. onCreate reads that id.
 * onCreateView builds two lists that grow together, the subjects and their row names, and records
 * which rows already contain the id. onViewCreated then ticks those rows, so it depends on
 * onCreateView having filled checkedIndices first. Each tap adds the law to, or removes it from,
 * the subject at that row, and the options menu opens a dialog that appends a newly created
 * subject as a new row.
 */
package app.law.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;
import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;
import com.nornevia.readlaw.subject.Subject;

import app.analytics.AnalyticsEvent;
import app.subject.list.SubjectStore;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 将某篇law根据法律id放入到专题
 */
public class AddToSubjectFragment extends ListFragment {

    /**
     * Id of the law being filed. Set in onCreate and passed to Subject.containsId, add and remove.
     */
    public int lawId;

    /**
     * Row positions currently ticked. This set, not the ListView's own check state, decides
     * whether a tap adds or removes the law.
     */
    public HashSet<Integer> checkedIndices;

    /**
     * Row i of the list always shows subjects.get(i). CreateSubjectListener keeps this by
     * appending to this list and to nameAdapter together.
     */
    public ArrayList<Subject> subjects = null;

    public ArrayAdapter<String> nameAdapter;

    public AddToSubjectFragment() {
        this.checkedIndices = new HashSet<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        // The caller must set arguments holding "ULID" before the fragment is created, as
        // LawDisplayerFragment does for its add-to-subject action.
        lawId = bundle.getInt("ULID");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The adapter was already set in onCreateView, so the indices recorded there name real
        // rows.
        ListView listView = this.getListView();
        for (Integer index : this.checkedIndices) {
            listView.setItemChecked(index, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_to_subject, container, false);
        // Rebuilt on every view creation, so the rows follow the subjects as loaded at that
        // moment.
        subjects = new ArrayList<>();

        ArrayList<Subject> topSubjects = SubjectStore.loadUserSubjects();
        for (Subject tsubj : topSubjects) {
            //遍历顶层专题, 将其与所有子专题加入列表
            subjects.add(tsubj);
            // A top-level subject is added first and the subjects from its flatten() follow, so
            // those rows sit directly below it.
            ArrayList<Subject> lsubj = tsubj.flatten();
            subjects.addAll(lsubj);
        }
        ArrayList<String> names = new ArrayList<>();
        int index = 0;
        //遍历已有专题名称
        for (Subject subject : subjects) {
            // getIndentedName supplies the text. The plain list row has no other way to show
            // nesting.
            names.add(subject.getIndentedName());
            //如果该专题已经包含了id, 就记录下, 方便下面勾选
            if (subject.containsId(lawId)) {
                // index counts rows in the same order as names.add, so it equals the row position
                // of this subject.
                checkedIndices.add(index);
            }
            index++;
        }

        // The simple_list_item_multiple_choice row layout draws a checkbox whose state follows
        // setItemChecked.
        nameAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names);
        setListAdapter(nameAdapter);
        return view;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Example: row 2 already holds the law, so a tap removes 2 from the set, unticks the row
        // and removes the law from subjects.get(2). A second tap takes the other branch and adds
        // it back.
        if (checkedIndices.contains(position)) {
            checkedIndices.remove(position);
            listView.setItemChecked(position, false);
            Subject subject = subjects.get(position);
            subject.remove(lawId);
        } else {
            checkedIndices.add(position);
            listView.setItemChecked(position, true);
            Subject subject = subjects.get(position);
            subject.add(lawId);
            // Only adding is logged. Removal sends no event.
            AppHelper.log(AnalyticsEvent.AddLawToSubjectsFromMetainfoPage,
                    null);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The cast needs MainActivity as the host. Showing the drawer and setting the title happen
        // each time the menu is built.
        inflater.inflate(R.menu.add_to_subject, menu);
        ((MainActivity) getActivity()).showDrawerNavigation();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_add_to_subject);
    }

    /**
     * 处理功能键点击动作
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            // The dialog's single-line EditText is read by CreateSubjectListener when the create
            // button is pressed. The dismiss listener does nothing beyond the dialog closing.
            case R.id.create_new_subject:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("输入新专题名称");

                final EditText editText = new EditText(getActivity());
                editText.setSingleLine(true);
                builder.setView(editText);
                builder.setPositiveButton("创建", new CreateSubjectListener(this, editText));
                builder.setNegativeButton(getString(R.string.dismiss), new DismissDialogListener(this));

                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            default:
                // Returning false lets the host or other fragments handle menu items this one does
                // not know.
                return false;
        }
    }
}
