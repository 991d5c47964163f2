/*
 * Runs one query against the remote RPC service, choosing title or full-text search from the owner
 * fragment's mode, and converts the reply into list items. Title hits become plain ResultItem
 * entries; full-text hits become collapsed FulltextGroup entries that share the reply's token
 * array. On success, the posted task installs these items as the matching adapter's allItems,
 * shows every level, switches the fragment into search mode and resets the level spinner. On a
 * null reply, it shows a toast and an empty state instead.
 */
package app.database.ui;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import app.storage.RemoteService;

import com.nornevia.readlaw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Does the remote search and collects its hits in run(), then hands them and every view change to
 * the activity's UI thread in one posted task, since the list reads the adapter there.
 */
public class SearchTask implements Runnable {
    public final DatabaseFragment owner;
    public final String query;
    public final LinearLayout container;
    public final Menu menu;

    @Override
    public void run() {
        String methodName = owner.titleSearch ? "ts" : "fts";
        HashMap<String, Object> result = (HashMap<String, Object>) RemoteService.callRpc(methodName, query);
        Runnable task;
        final ArrayList found = new ArrayList();
        if (result != null) {
            // 请求成功
            if (owner.titleSearch) { // 按标题搜索所有内容
                // 对于每一个搜索结果
                for (Object item : (Object[]) result.get("content")) {
                    // In title search, content is a flat array of law ids, each read as an
                    // Integer.
                    found.add(new ResultItem((int) item));
                }
            } else { // 全文搜索
                FullTextAdapter adapter = owner.fulltextAdapter;
                // 对于每一个搜索结果
                Object[] content = (Object[]) result.get("content");
                Object[] tokens = (Object[]) result.get("tokens");
                // The tokens are copied into a String[] on the adapter before any group is built,
                // and every group receives that same array, so all hit lines are highlighted with
                // this query's tokens.
                adapter.tokens = Arrays.copyOf(tokens, tokens.length, String[].class);
                // Each entry has the shape [[lawId, revision], [nodeId, ...]], e.g.
                // [[5, 0], [12, 40]] gives two hit lines in law 5.
                for (Object entry : content) {
                    Object[] hit = (Object[]) entry;
                    Object[] law = (Object[]) hit[0];
                    int lawId = (int) law[0];
                    int revision = (int) law[1];
                    Object[] lines = (Object[]) hit[1];
                    FulltextGroup group = new FulltextGroup(lawId, lines, revision, adapter.tokens);
                    // Groups start collapsed here, and filterByLevel also resets expanded on every
                    // pass.
                    group.expanded = false;
                    found.add(group);
                }
            }

            task = new Runnable() {
                @Override
                public void run() {
                    // adapter refresh
                    if (owner.titleSearch) {
                        TitleAdapter adapter = owner.titleAdapter;
                        adapter.allItems = found;
                        // -1 copies every hit into visibleItems unfiltered.
                        adapter.filterByLevel(-1);
                        adapter.notifyDataSetChanged();
                        // getCount reads the visibleItems that filterByLevel just refilled, so a
                        // reply with no hits switches the fragment to an empty state.
                        if (adapter.getCount() == 0) {
                            owner.showEmptyState(2);
                        }
                    } else {
                        FullTextAdapter adapter = owner.fulltextAdapter;
                        adapter.allItems = found;
                        adapter.filterByLevel(-1);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            owner.showEmptyState(1);
                        }
                    }
                    // 标识页面正处于搜索模式
                    container.setVisibility(View.GONE);
                    // searchQuery and searchActive change only on success; the failure task leaves
                    // them as they were.
                    owner.searchQuery = query;
                    owner.searchActive = true;
                    // The menu must still hold the search item with a SearchView action view, or
                    // this lookup and cast fail.
                    SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
                    searchView.clearFocus();
                    // Each successful search resets the selected level to 0 before the spinner is
                    // rebuilt from the menu.
                    owner.selectedLevel = 0;
                    owner.configureSpinner(menu);
                    owner.updateActionBarTitle();
                }
            };
        } else { // 查询失败 请求超时或没信号
            task = new Runnable() {
                @Override
                public void run() {
                    // The container is hidden whether or not the request succeeded.
                    container.setVisibility(View.GONE);
                    Toast.makeText(owner.getActivity(), "网络不畅，稍候再试", Toast.LENGTH_LONG).show();
                    owner.showEmptyState(0);
                }
            };
        }

        // A detached fragment has no activity, so the UI task is dropped with the hits.
        Activity activity = owner.getActivity();
        if (activity != null)
            activity.runOnUiThread(task);
    }

    public SearchTask(DatabaseFragment owner, String query, LinearLayout container, Menu menu) {
        this.owner = owner;
        this.query = query;
        this.container = container;
        this.menu = menu;
    }
}
