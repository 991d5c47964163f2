/*
 * Loads a law's content on a worker thread and then updates the owning fragment on the UI thread.
 * run() calls LawDisplayerFragment.loadContent; a DataMissingException leads to the network-error
 * view, a LicenseDeniedException to the pay challenge, and success builds a LawTreeAdapter from
 * the fragment's visibleItems and highlightedIds. In each path the given layout is hidden, and
 * nothing is posted when the fragment has no activity. The success path finally marks the fragment
 * loaded and refreshes the options menu.
 */
package app.law.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.fragment.app.FragmentActivity;

import app.storage.DataMissingException;
import app.storage.LicenseDeniedException;

public class LawLoadTask implements Runnable {
    @NonNull public final LawDisplayerFragment owner;
    @NonNull public final LinearLayout layout;

    public LawLoadTask(@NonNull LawDisplayerFragment lawFragment, @NonNull LinearLayout l) {
        super();
        owner = lawFragment;
        layout = l;
    }

    @Override
    @WorkerThread
    public void run() {
        Activity activity;

        try {
            LawDisplayerFragment.loadContent(owner);
            // A null from getActivity() ends the task without posting anything, so no UI work runs once it
            // is gone.
            if ((activity = owner.getActivity()) == null) {
                return;
            }
        } catch (DataMissingException e) {
            if ((activity = owner.getActivity()) == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.GONE);
                    LawDisplayerFragment.showNetworkError(owner);
                }
            });
            return;
        } catch (LicenseDeniedException e) {
            if ((activity = owner.getActivity()) == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layout.setVisibility(View.GONE);
                    LawDisplayerFragment.showChallengeToPay(owner);
                }
            });
            return;
        }

        // The host must be a FragmentActivity, which supplies supportInvalidateOptionsMenu used
        // below.
        final FragmentActivity fragmentActivity = (FragmentActivity) activity;

        fragmentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListView listView = owner.getListView();
                owner.lawAdapter = new LawTreeAdapter(owner.getActivity(), owner.visibleItems, owner.highlightedIds);
                listView.setAdapter(owner.lawAdapter);
                // With highlighted ids, the list jumps to the first one the set's iterator yields,
                // used as a row position; e.g. ids {12, 30} in that order select row 12.
                if (owner.highlightedIds.size() > 0) {
                    listView.setSelection(owner.highlightedIds.iterator().next());
                }
                layout.setVisibility(View.GONE);
                // Set before the options menu is invalidated, so a menu rebuilt from here on sees
                // the loaded state.
                owner.loaded = true;
                fragmentActivity.supportInvalidateOptionsMenu();
            }
        });
    }
}
