/*
 * Opens the license-restore screen from the pay-challenge view: each click logs an analytics event
 * and asks the owning fragment's MainActivity to show a new RestoreFragment.
 */
package app.law.ui;

import android.view.View;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsEvent;
import app.settings.RestoreFragment;
import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;

public class RestoreClickListener implements View.OnClickListener {
    @NonNull public final LawDisplayerFragment owner;

    public RestoreClickListener(@NonNull LawDisplayerFragment lawFragment) {
        super();
        owner = lawFragment;
    }
    @Override
    public void onClick(View v) {
        AppHelper.log(AnalyticsEvent.TryRestoreLicenseFromChallengePayView, null);
        RestoreFragment restoreFragment = new RestoreFragment();
        // The owner must be attached to a MainActivity when the click arrives, as its activity is
        // cast and used directly.
        MainActivity mainActivity = (MainActivity) owner.getActivity();
        mainActivity.showFragment(restoreFragment);
    }
}
