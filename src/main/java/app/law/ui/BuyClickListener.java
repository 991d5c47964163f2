/*
 * Opens the subscription screen from the pay-challenge view: each click logs an analytics event,
 * then asks the owning fragment's MainActivity to show a new SubscribeFragment.
 */
package app.law.ui;

import android.view.View;

import androidx.annotation.NonNull;

import app.analytics.AnalyticsEvent;
import app.settings.SubscribeFragment;
import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;

public class BuyClickListener implements View.OnClickListener {
    @NonNull public final LawDisplayerFragment owner;

    public BuyClickListener(@NonNull LawDisplayerFragment lawFragment) {
        super();
        owner = lawFragment;
    }
    @Override
    public void onClick(View v) {
        AppHelper.log(AnalyticsEvent.TryBuyFromChallengePayView, null);
        SubscribeFragment buyFragment = new SubscribeFragment();
        // The owner must be attached to a MainActivity when the click arrives, since its activity
        // is cast and used directly.
        MainActivity mainActivity = (MainActivity) owner.getActivity();
        mainActivity.showFragment(buyFragment);
    }
}
