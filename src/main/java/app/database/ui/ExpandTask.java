/*
 * Loads one full-text result group's hit lines and then posts exactly one runnable to the view's
 * UI thread. On success, that runnable splices the group's children into the adapter's visible
 * list just below the group row and marks the group expanded. On failure, it hides the progress
 * bar and then either shows a network toast or hands the law id to the main activity.
 */
package app.database.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.storage.DataMissingException;
import app.storage.LicenseDeniedException;

import com.nornevia.readlaw.MainActivity;

public class ExpandTask implements Runnable {
    public final FullTextAdapter adapter;
    public final FulltextGroup group;
    public final View view;
    public final ProgressBar progressBar;
    public final int position;

    public ExpandTask(FullTextAdapter adapter, FulltextGroup group, View view,
                      ProgressBar progressBar, int position) {
        this.adapter = adapter;
        this.group = group;
        this.view = view;
        this.progressBar = progressBar;
        this.position = position;
    }

    @Override
    public void run() {
        Runnable runnable;
        try {
            // load() can block while fetching and parsing content, so run() belongs on a
            // background thread; each branch touches views only inside a runnable given to
            // view.post.
            group.load();
        } catch (DataMissingException e) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(adapter.context, "网络不畅，稍候再试", Toast.LENGTH_LONG).show();
                }
            };
            view.post(runnable);
            return;
        } catch (LicenseDeniedException e) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);

                    // The cast requires the adapter to have been built with MainActivity as its
                    // context; any other context throws ClassCastException here.
                    MainActivity activity = (MainActivity) adapter.context;
                    activity.showSearchResultsByText(group.lawId, "SERVICE-DENIAL-BY-BAD-LICENSE", false);
                }
            };
            view.post(runnable);
            return;
        }
        // Children go in at position + 1 so they sit directly under the group row; collapse()
        // later removes the same span by children.size(), so that span must still line up.
        runnable = new Runnable() {
            @Override
            public void run() {
                // 修改数据
                adapter.visibleItems.addAll(position + 1, group.children);
                // 更新视图状态
                group.expanded = true;
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        };
        view.post(runnable);
    }
}
