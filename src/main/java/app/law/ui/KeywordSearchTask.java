/*
 * Runs a keyword search off the UI thread and hands the results to the owning fragment. run()
 * calls LawDisplayerFragment.searchNodes, then, if the fragment still has an activity, posts a
 * UI-thread step that hides the given layout, appends the results to the fragment's searchAdapter
 * and shows that adapter.
 */
package app.law.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.ArrayList;

public class KeywordSearchTask implements Runnable {
    @NonNull public final LawDisplayerFragment owner;
    @NonNull public final String query;
    @NonNull public final LinearLayout layout;

    public KeywordSearchTask(@NonNull LawDisplayerFragment lawFragment, @NonNull String q, @NonNull LinearLayout l) {
        super();
        owner = lawFragment;
        query = q;
        layout = l;
    }

    @Override
    @WorkerThread
    public void run() {
        // The search runs before the null check, so it still runs when getActivity() has already become
        // null.
        final ArrayList results = LawDisplayerFragment.searchNodes(owner, query);
        Activity activity = owner.getActivity();
        if (activity == null) {
            return;
        }
        // Adapter and view changes are posted to the UI thread because run() itself executes on a
        // worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layout.setVisibility(View.GONE);
                // addAll appends, so entries already in searchAdapter are not cleared here.
                owner.searchAdapter.addAll(results);
                owner.showSearchResults(owner.searchAdapter);
            }
        });
    }
}
