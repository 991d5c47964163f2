/*
 * Shows the view history through a HistoryAdapter. An options item toggles between the two orders,
 * and a context menu removes one entry. Removal sets needsSave and needsReload, saves the history
 * at once, then refreshes so that sortedIds and the first page are rebuilt. Each resume also
 * refreshes, so counts changed while away are shown.
 */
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
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).updateTitle(getArguments().getInt("section_number"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.order_by) {
            // The adapter is always a HistoryAdapter, set in initViews.
            HistoryAdapter adapter = (HistoryAdapter) this.adapter;
            // Flips the order and reloads the first page.
            adapter.reloadSorted(!adapter.newestFirst);
            boolean newestFirst = adapter.newestFirst;
            this.adapter.notifyDataSetChanged();
            // Scrolls to the top, since the first page of the new order is loaded.
            getListView().setSelection(0);
            // The title offers the other order. If the list is now newest first, it offers
            // ordering by view count.
            item.setTitle(getString(newestFirst ? R.string.order_by_view_count : R.string.order_by_view_time));
            return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh resets items to the first 20, so any pages added by loadMore are dropped on
        // resume.
        this.adapter.refresh();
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
        // The adapter is created once and kept when the views are rebuilt.
        if (this.adapter == null) {
            this.adapter = new HistoryAdapter(getActivity());
        }
        setListAdapter(this.adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.history_lawlist, menu);
        // The item offers the other order than the one shown.
        menu.findItem(R.id.order_by).setTitle(((HistoryAdapter) adapter).newestFirst
                ? R.string.order_by_view_count : R.string.order_by_view_time);
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.history_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int id = item.getItemId();
        if (id == R.id.remove_from_history) {
            HistoryAdapter adapter = (HistoryAdapter) this.adapter;
            // info.position is used directly as an index into items.
            MetaInfo meta = adapter.items.get(info.position);
            // The entry is removed by its ulid, not by its position.
            HistoryAdapter.viewCounts.remove(meta.ulid);
            HistoryAdapter.needsSave = true;
            HistoryAdapter.needsReload = true;
            // Saves at once, because needsSave was just set.
            HistoryAdapter.saveHistory();
            adapter.refresh();
            return true;
        }
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers this fragment to build the context menu when a list row is long-pressed.
        getListView().setOnCreateContextMenuListener(this);
    }
}
