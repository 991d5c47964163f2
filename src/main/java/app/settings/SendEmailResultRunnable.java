/*
 * Reports the resend-email request on the UI thread: it closes the progress dialog, then shows a
 * toast for 0 or a success dialog for 1. Other codes show nothing, and unlike ApplyResultRunnable
 * it leaves the screen's labels unchanged.
 */
package app.settings;

import com.nornevia.readlaw.R;

public class SendEmailResultRunnable implements Runnable {

	public final ApplyRunnable applyRunnable;
	public final int result;

	public SendEmailResultRunnable(ApplyRunnable applyRunnable, int result) {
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
						listener.subscribeFragment.getString(R.string.hint_subscribe_dialog_send_email_success_title),
						listener.subscribeFragment.getString(R.string.hint_subscribe_dialog_send_email_success),
						listener.subscribeFragment.getString(R.string.ok));
				break;
		}
	}
}
