/*
 * Starts a subscription request when the subscribe button is tapped: it shows a progress dialog
 * and runs ApplyRunnable on a new thread. The result runnables later read the fragment, activity
 * and views held here to show dialogs and relabel the screen.
 */
package app.settings;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornevia.readlaw.MainActivity;

public class SubscribeClickListener implements View.OnClickListener {

	public final SubscribeFragment subscribeFragment;
	public final MainActivity activity;
	public final TextView instructionView;
	public final Button applyButton;
	public final Button secondaryButton;

	public SubscribeClickListener(SubscribeFragment subscribeFragment, MainActivity activity, TextView instructionView, Button applyButton, Button secondaryButton) {
		this.subscribeFragment = subscribeFragment;
		this.activity = activity;
		this.instructionView = instructionView;
		this.applyButton = applyButton;
		this.secondaryButton = secondaryButton;
	}

	@Override
	public void onClick(View v) {
		// Indeterminate and not cancelable, so the user waits until a result runnable dismisses
		// it.
		ProgressDialog mProgress = ProgressDialog.show(activity, null, "正在发送请求", true, false, null);
		(new Thread(new ApplyRunnable(this, mProgress))).start();
	}
}
