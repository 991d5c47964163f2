/*
 * Shows either the system subjects or the user's own subjects, chosen by the "MODE_SYS_NOT_USER"
 * argument, and lets the user manage their own. The host must be a MainActivity implementing
 * OnSubjectMemberSelectedListener; a row click reports the position and whether the list is the
 * user's. In user mode the options menu offers creating a subject and a row's context menu offers
 * delete and rename, which go through SubjectStore or ContentStore.userDb and then refresh
 * userAdapter. The lists come from SubjectStore's static caches, so edits here change the lists
 * other screens load.
 */
package app.subject.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.analytics.AnalyticsEvent;
import app.storage.ContentStore;
import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;
import com.nornevia.readlaw.subject.Subject;

import java.util.ArrayList;

public class SubjectFragment extends ListFragment {
    /**
     * Read in onCreate; true shows system subjects and turns off the context menu and the create
     * option.
     */
    public boolean systemMode;

    // adapters are created on first use
    public SubjectAdapter systemAdapter = null;
    /**
     * Set only in user mode, yet the context-menu and dialog handlers use it, so those paths must
     * stay limited to user mode.
     */
    public SubjectAdapter userAdapter = null;

    public interface OnSubjectMemberSelectedListener {
        /**
         * semanticPosition is a path of indexes into the subject tree, as SubjectStore.findSubject
         * reads it; this fragment sends only the top-level row index.
         */
        void onSubjectMemberSelected(ArrayList<Integer> semanticPosition, boolean isForUser);
    }

    public OnSubjectMemberSelectedListener listener;

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the host that onAttach(Activity) stored.
        listener = null;
    }

    public SubjectFragment() {super();}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        MainActivity mainActivity = (MainActivity) activity;
        // The arguments must hold "section_number"; the activity's title is updated from it as
        // soon as the fragment is attached.
        int sectionNo = getArguments().getInt("section_number");
        mainActivity.updateTitle(sectionNo);
        try {
            // A host without the listener fails at attach time with a message naming it, instead
            // of on the first row click.
            listener = (OnSubjectMemberSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSubjectMemberSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        systemMode = getArguments().getBoolean("MODE_SYS_NOT_USER");

        SubjectAdapter adapter;
        if (systemMode) {
            // Both fields start null in each new fragment instance, so these checks only avoid
            // rebuilding within one instance; the lists behind them are cached statically in
            // SubjectStore.
            if (systemAdapter == null) {
                systemAdapter = new SubjectAdapter(getActivity(), SubjectStore.loadSystemSubjects());
            }
            adapter = systemAdapter;
        } else {
            if (userAdapter == null) {
                userAdapter = new SubjectAdapter(getActivity(), SubjectStore.loadUserSubjects());
            }
            adapter = userAdapter;
        }

        setListAdapter(adapter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // System lists get no context menu, so onContextItemSelected only sees user-mode rows and
        // can use userAdapter.
        if (systemMode) {
            return;
        }
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.subject_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
            case R.id.delete_subject_member:
                // Deletes the row by its sbid, then removes the same object from
                // SubjectStore.userSubjects, the list backing userAdapter, before redrawing.
                Subject subject = userAdapter.getItem(info.position);
                int sbid = subject.groupId;
                ContentStore.userDb.delete("subject", "sbid=?", new String[]{Integer.toString(sbid)});
                SubjectStore.userSubjects.remove(subject);
                userAdapter.notifyDataSetChanged();
                return true;
            case R.id.edit_subject_name:
                Subject subject2 = userAdapter.getItem(info.position);
                showSubjectNameDialog(false, subject2);
                return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ListView listView = getListView();
        // Registers this fragment for long-press context menus on the list rows.
        listView.setOnCreateContextMenuListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_subject, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!systemMode) {
            inflater.inflate(R.menu.subject_collection, menu);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // A one-element path holding the clicked top-level index; e.g. row 2 sends [2].
        ArrayList<Integer> semanticPosition = new ArrayList<>();
        semanticPosition.add(position);
        listener.onSubjectMemberSelected(semanticPosition, !systemMode);
    }

    /**
     * create true makes a new subject from the typed name; false renames subject, which must then
     * be non-null.
     */
    public final void showSubjectNameDialog(final boolean create, final Subject subject) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        String title = create ? "输入新专题名称" : "修改此专题名称";
        alertBuilder.setTitle(title);
        final EditText inputField = new EditText(getActivity());
        inputField.setSingleLine(true);
        if (!create) {
            inputField.setText(subject.name);
        }
        alertBuilder.setView(inputField);
        String buttonText = create ? "创建":"修改";
        alertBuilder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String subjectName = inputField.getText().toString().trim();
                AnalyticsEvent e = null;
                // Input is trimmed, so a name of only spaces counts as empty and the dialog closes
                // without changes.
                if (subjectName == null || subjectName.length() < 1) {
                    return;
                }

                if (create) {
                    // createSubject inserts the row and appends the new subject to
                    // SubjectStore.userSubjects, the list userAdapter shows, so the refresh below
                    // displays it.
                    SubjectStore.createSubject(subjectName);
                    e = AnalyticsEvent.CreateSubject;
                } else {
                    subject.setName(subjectName);
                    e = AnalyticsEvent.ChangeSubjectTitle;
                }
                AppHelper.log(e, subjectName);
                userAdapter.notifyDataSetChanged();
            }
        });

        alertBuilder.setNegativeButton(this.getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        alertBuilder.create().show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This item is inflated only in user mode, so the create dialog opens only for the
            // user's list.
            case R.id.create_new_subject:
                showSubjectNameDialog(true, null);
                return true;
            default:
                return false;
        }
    }
}
