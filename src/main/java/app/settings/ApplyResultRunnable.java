/*
 * Runs on the UI thread after a subscription request finishes: it closes the progress dialog, then
 * reports ApplyRunnable's result code as a toast for 0 (no response) or as a success or failure
 * dialog. For any answered request it also switches the subscribe screen to its resend state,
 * reaching the views through the held listener.
 */
package app.settings;

import android.view.View;

import b.r.AppHelper;

import app.analytics.AnalyticsEvent;
import app.license.License;

import com.nornevia.readlaw.R;

public class ApplyResultRunnable implements Runnable {
	
	public final ApplyRunnable applyRunnable;
	public final int result;

	public ApplyResultRunnable(ApplyRunnable applyRunnable, int result) {
		this.applyRunnable = applyRunnable;
		this.result = result;
	}

	@Override
	public void run() {
		applyRunnable.dialog.dismiss();
		switch (result) {
			case 0:
				applyRunnable.listener.activity.showToast("网络不畅，稍候再试");
				break;
			case 1:
				SubscribeClickListener listener = applyRunnable.listener;
				listener.activity.showMessageDialog(
						listener.subscribeFragment.getString(R.string.hint_subscribe_dialog_success_title),
						listener.subscribeFragment.getString(R.string.hint_subscribe_dialog_success),
						listener.subscribeFragment.getString(R.string.ok));
				AppHelper.log(AnalyticsEvent.LaunchPurchase, null);
				break;
			// Every code other than 0 or 1 lands here; the applied flag is still set, so the next
			// tap takes ApplyRunnable's resend-email path.
			default:
				listener = applyRunnable.listener;
				listener.activity.showMessageDialog(
						listener.subscribeFragment.getString(R.string.hint_subscribe_dialog_failure_title),
						listener.subscribeFragment.getString(R.string.hint_subscribe_dialog_failure),
						listener.subscribeFragment.getString(R.string.ok));
				License.setSubscriptionApplied(true);
				break;
		}
		// Skipped for 0, so an unanswered request keeps its original labels and can be retried
		// unchanged.
		if (result != 0) {
			applyRunnable.listener.instructionView.setText(R.string.hint_subscribe_instruction_resend);
			applyRunnable.listener.applyButton.setText(R.string.hint_subscribe_button_resend);
			applyRunnable.listener.secondaryButton.setVisibility(View.VISIBLE);
		}
	}
}
