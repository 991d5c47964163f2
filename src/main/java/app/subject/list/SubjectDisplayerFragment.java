/*
 * Shows the members of one subject, a mix of child subjects and laws, found through an index path
 * and a user-defined flag kept in the fragment arguments. Taps go to the host activity through
 * OnSubjectMemberSelectedListener: a child subject as its extended path, any other item as the
 * item itself. For user-defined subjects, the options and context menus add a child subject,
 * rename or delete a member, or open SelectLawFragment to add laws. Each edit changes the Subject
 * and the adapter together and is logged. onAttach sets the listener, and onCreateView resolves
 * subject before the view, resume and menu callbacks read it.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.analytics.AnalyticsEvent;
import app.law.list.SelectLawFragment;

import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;
import com.nornevia.readlaw.subject.Subject;

import java.util.ArrayList;

public class SubjectDisplayerFragment extends ListFragment {

    /** 祖宗三代加自己拼出来的索引的列表。从系统subject索引到用户subject索引的引用路径，最后一个是准备展示的项 */
    public ArrayList<Integer> subjectPath;
    /** 是否用户定义的subject，否则不允许修改 */
    public boolean userDefined;

    /**
     * Null until onCreateView resolves it; the click, menu and dialog handlers all read it
     * afterwards.
     */
    public Subject subject;
    /**
     * Built from subject.getItems(), so list positions match member indexes only while every edit
     * updates both the subject and this adapter.
     */
    public MixedItemAdapter adapter;

    public interface OnSubjectMemberSelectedListener {
        /** 选中一个subject member后调用callback
         * @param item 对应的subject，或者law条目
         * @param userDefined 是否用户定义的subject。这个参数在点击subject member时是不需要的，但是在点击back键时必须*/
        void onMemberSelected(Object item, boolean userDefined);
    }

    /**
     * Set in onAttach and cleared in onDetach.
     */
    public OnSubjectMemberSelectedListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // 要求容器一定要实现这个接口
        try {
            // An activity that does not implement the interface fails here, with a message naming
            // the activity.
            listener = (OnSubjectMemberSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSubjectMemberSelectedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public static SubjectDisplayerFragment newInstance(ArrayList<Integer> path, boolean userDefined) {
        SubjectDisplayerFragment f = new SubjectDisplayerFragment();
        // Without this, onCreateOptionsMenu is not called for this fragment.
        f.setHasOptionsMenu(true);
        Bundle args = new Bundle(2);
        // onCreateView reads the path and flag back under these same keys.
        args.putIntegerArrayList("SUBJECT_PATH", path);
        args.putBoolean("IS_USER_DEFINED", userDefined);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subject_displayer, container, false);

        Bundle args = getArguments();
        // Read again each time the view is created, so a recreated fragment rebuilds from its
        // arguments rather than from its fields.
        subjectPath = args.getIntegerArrayList("SUBJECT_PATH");
        userDefined = args.getBoolean("IS_USER_DEFINED");

        subject = SubjectStore.findSubject(subjectPath, userDefined);
        adapter = new MixedItemAdapter(getActivity(), subject.getItems());
        AppHelper.log(userDefined ? AnalyticsEvent.EnterOneUserSubject : AnalyticsEvent.EnterOneSysSubject, subject.name);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        //Give the ListFragment an auto-created long-click behavior
        lv.setOnCreateContextMenuListener(this);
        setListAdapter(adapter);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object viewObj = getListAdapter().getItem(position);
        Object objToSend = viewObj;
        if (viewObj instanceof Subject) {
            // A copy, so this fragment's own path is left unchanged: with path [2, 0] and a tap at
            // position 3, the listener gets [2, 0, 3].
            ArrayList<Integer> p = new ArrayList<>(subjectPath);
            p.add(position);
            objToSend = p;
        }
        listener.onMemberSelected(objToSend, userDefined);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(subject.name);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Only user-defined subjects get the edit menu; system subjects still get the title and
        // drawer navigation below.
        if (userDefined)
            inflater.inflate(R.menu.subject_displayer, menu);
        MainActivity activity = (MainActivity) getActivity();
        // 显示actionbar，回到DrawerView状态的左上角
        activity.showDrawerNavigation();
        activity.getSupportActionBar().setTitle(subject.name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            case R.id.add_new_subject:
                showSubjectNameDialog(true, null);
                return true;
            case R.id.add_new_lawmember:
                // 添加法规
                SelectLawFragment f = new SelectLawFragment();
                Bundle args = new Bundle(1);
                // Passes the current subject path under the same key this fragment uses, so the
                // selection screen receives which subject to add to.
                args.putIntegerArrayList("SUBJECT_PATH", subjectPath);
                f.setArguments(args);

                ((MainActivity)getActivity()).showFragment(f);
                return true;
            default:
                return false;
        }
    }

    /**
     * When creating is true, a child is added under subject and targetSubject is not read, so it
     * may be null; when creating is false, targetSubject is renamed and must be non-null.
     */
    public final void showSubjectNameDialog(final boolean creating, final Subject targetSubject) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(creating? "输入子专题名称" : "修改此专题名称");

        final EditText input = new EditText(getActivity());
        input.setSingleLine(true);
        if (!creating)
            input.setText(targetSubject.name);
        builder.setView(input);

        builder.setPositiveButton(creating? "创建" : "修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString().trim();
                // A blank or whitespace-only name closes the dialog with no change and no log
                // entry.
                if (name == null || name.length() < 1) return;
                AnalyticsEvent e;
                if (creating) {
                    Subject child = new Subject(name);
                    subject.add(child);
                    // 更新视图
                    ArrayAdapter<Object> adp = adapter;
                    ArrayList<Object> l = subject.getItems();
                    // The adapter is refilled from the subject's item list instead of having the
                    // child appended, so its order follows whatever order Subject.add produced.
                    adp.clear();
                    for (Object o : l) adp.add(o);
                    adp.notifyDataSetChanged();
                    e = AnalyticsEvent.CreateMemberSubject;
                } else {
                    targetSubject.setName(name);
                    // The rename changes the Subject in place, so a redraw is enough to show it.
                    adapter.notifyDataSetChanged();
                    e = AnalyticsEvent.ChangeSubjectTitle;
                }
                AppHelper.log(e, name);
            }
        });
        builder.setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create().show();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Returning before anything is inflated leaves the menu empty for system subjects.
        if (!userDefined) return;
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater i = getActivity().getMenuInflater();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Object renameObj = adapter.getItem(info.position);
        // Only Subject members get the rename entry; law members get the menu without it.
        int menuId = (renameObj instanceof Subject)? R.menu.subject_context_menu : R.menu.subject_context_menu_without_edit;
        i.inflate(menuId, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
            case R.id.edit_subject_name:
                Object targetSubject = adapter.getItem(info.position);
                // edit_subject_name is inflated only for Subject items, so this cast matches the
                // item at that position.
                showSubjectNameDialog(false, (Subject) targetSubject);
                return true;
            case R.id.delete_subject_member:
                Object obj = getListAdapter().getItem(info.position);
                // Removed from both the subject and the adapter, so later positions still line up
                // with member indexes.
                subject.remove(obj);
                adapter.remove(obj);
                adapter.notifyDataSetChanged();
                // The log records the removed member's toString value.
                AppHelper.log(AnalyticsEvent.DeleteSubjectMember, obj.toString());
                return true;
            default:
                return false;
        }
    }
}
