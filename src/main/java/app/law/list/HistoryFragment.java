package app.law.list;

import android.app.Activity;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

import app.storage.MetaInfo;

public class HistoryFragment extends LawListFragment {

    @Override
    public void a(Activity activity) {
        F = true;
        ((MainActivity) activity).updateTitle(g_3.getInt("section_number"));
    }

    @Override
    public boolean b(MenuItem item) {
        if (item.getItemId() == R.id.order_by) {
            HistoryAdapter adapter = (HistoryAdapter) adapter_;
            // Flips the order. The menu title then offers the other one: view count while newest
            // first is shown, view time otherwise.
            adapter.reloadSorted(!adapter.newestFirst);
            boolean newestFirst = adapter.newestFirst;
            adapter_.notifyDataSetChanged();
            A0();
            // Returns to the top, since only the first page of the new order is loaded.
            c0_2.setSelection(0);
            item.setTitle(a(newestFirst ? R.string.order_by_view_count : R.string.order_by_view_time));
            return true;
        }

        return false;
    }

    @Override
    public void i0() {
        F = true;
        // Reloads in the current order. The ids are rebuilt only if needsReload is set.
        adapter_.refresh();
    }


    @Override
    public int getLayoutRes() {
        return R.layout.fragment_history;
    }

    @Override
    public boolean isSubjectMode() {
        return true;
    }

    @Override
    public void initViews() {
        if (adapter_ == null) {
            adapter_ = new HistoryAdapter(g());
        }
        a(adapter_);
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_lawlist, menu);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        w0().onCreateContextMenu(menu, v, menuInfo);
        g().getMenuInflater().inflate(R.menu.history_context_menu, menu);
    }

    @Override
    public boolean a(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int id = item.getItemId();
        if (id == R.id.remove_from_history) {
            HistoryAdapter adapter = (HistoryAdapter) adapter_;
            // info.position is used directly as an index into items_.
            MetaInfo meta = adapter.items_.get(info.position);
            // Removes the law, writes history at once and flags the id list for rebuild before
            // refreshing.
            HistoryAdapter.viewCounts.remove(meta.ulid);
            HistoryAdapter.needsSave = true;
            HistoryAdapter.needsReload = true;
            HistoryAdapter.saveHistory();
            adapter.refresh();
            return true;
        }
        return false;
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        A0();
        A0();
        // Registers this fragment as the context-menu listener, which adds the remove-from-history
        // menu.
        c0_2.setOnCreateContextMenuListener(this);
    }
}
