/*
 * Runs one law search on a background thread: it sends the query to the remote "ts" call, turns
 * the returned ids into MetaInfo entries, and hands them to the fragment's SelectLawAdapter on the
 * UI thread. A null result is treated as a network failure and shown as a toast. In both outcomes
 * the progress layout that was passed in is hidden, unless the fragment has already lost its
 * activity.
 */
package app.law.list;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.storage.ContentStore;
import app.storage.DataMissingException;
import app.storage.MetaInfo;
import app.storage.RemoteService;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchTask implements Runnable {
    public final SelectLawFragment fragment;
    public final String query;
    public final LinearLayout layout;

    public SearchTask(SelectLawFragment fragment, String query, LinearLayout layout) {
        this.fragment = fragment;
        this.query = query;
        this.layout = layout;
    }

    @Override
    public void run() {
        Object result = RemoteService.callRpc("ts",
            new Object[] {query});

        // If the fragment has been detached by now, getActivity returns null and the outcome is
        // dropped without touching any view.
        if (result == null) {
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.GONE);
                    Toast.makeText(fragment.getActivity(), "网络不畅，稍候再试",
                        Toast.LENGTH_LONG).show();
                }
            });
        } else {
            // The laws are collected on this worker thread. The list is changed on the UI thread,
            // where the ListView reads it.
            final ArrayList<MetaInfo> found = new ArrayList<>();

            HashMap<String, Object[]> map = (HashMap<String, Object[]>) result;
            // The reply is a map whose "content" entry holds Integer indices; ids that
            // ContentStore cannot resolve are skipped, so the list may be shorter than the reply.
            for (Object i : map.get("content")) {
                try {
                    MetaInfo info = ContentStore.getMetaInfo(((Integer) i));
                    found.add(info);
                } catch (DataMissingException ignored) {
                    // do nothing
                }
            }
            Activity activity = fragment.getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SelectLawAdapter adapter = fragment.adapter;
                    adapter.lawList.clear();
                    adapter.lawList.addAll(found);
                    // showAll suppresses the reveal-more row, since search results are shown as
                    // one complete set rather than as a page.
                    adapter.showAll = true;
                    fragment.adapter.notifyDataSetChanged();
                    layout.setVisibility(View.GONE);
                }
            });
        }
    }
}
