/*
 * Makes the subscription network call off the UI thread and hands a result code to a UI-thread
 * runnable. If a subscription was already applied it asks the server to resend the email;
 * otherwise it applies, and an OK reply records the applied state.
 */
package app.settings;

import android.app.ProgressDialog;

import b.r.AppHelper;

import app.license.License;
import app.storage.RemoteService;

public class ApplyRunnable implements Runnable {

	public final SubscribeClickListener listener;
	public final ProgressDialog dialog;

	public ApplyRunnable(SubscribeClickListener listener, ProgressDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void run() {
		// 0: no response, 1: accepted, 2: rejected
		int result = 0;
		Runnable handler;
		if (License.isSubscriptionApplied()) {
			if (RemoteService.callRpc("sendSubscriptionEmail", AppHelper.getAccount()) != null) {
				result = 1;
			}
			handler = new SendEmailResultRunnable(this, result);
		} else {
			Object response = RemoteService.callRpc("applySubscription", AppHelper.getAccount());
			if (response != null) {
				// The reply is cast to String; any text but OK counts as rejected (2).
				if (((String)response).contentEquals("OK")) {
					License.setSubscriptionApplied(true);
					result = 1;
				} else
					result = 2;
			}
			handler = new ApplyResultRunnable(this, result);
		}
		// Results go through runOnUiThread because this runs on the thread SubscribeClickListener
		// starts.
		listener.activity.runOnUiThread(handler);
	}

}
