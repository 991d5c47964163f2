/*
 * Handles the renew button of the expiry alert: records the tap in the event log, then opens the
 * subscribe screen through the activity it was built with.
 */
package app.reader.core;

import android.content.DialogInterface;

import b.r.AppHelper;

import app.analytics.AnalyticsEvent;
import app.settings.SubscribeFragment;

import com.nornevia.readlaw.MainActivity;

/**
 * The renew button of the expiry alert: opens the subscribe screen.
 */
public class RenewLicenseListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public RenewLicenseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // No info is passed, so the logged row's info is null.
        AppHelper.log(AnalyticsEvent.TryBuyFromRenewAlertView, null);
        activity.showFragment(new SubscribeFragment());
    }
}
