/*
 * Handles the contact-us confirm button by writing the device id to a cache file and launching an
 * email intent that attaches it. If writing fails the email goes without an attachment. If the
 * launch is refused for security reasons, it retries without the attachment. Other failures end in
 * an error dialog.
 */
package app.settings;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import b.r.AppHelper;

import app.analytics.AnalyticsEvent;
import app.storage.ContentStore;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class ContactUsClickListener implements DialogInterface.OnClickListener {

	public final SettingsFragment fragment;

	public ContactUsClickListener(SettingsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String to = fragment.getString(R.string.readlaw_service_email);
		String subject = fragment.getString(R.string.contactus_email_title);
		String text = fragment.getString(R.string.contactus_email_attachment_name);
		// On any write failure, text becomes null, so buildShareIntent gets no attachment name.
		try {
			ContentStore.writeCacheFile(fragment.getActivity(), text, AppHelper.getDeviceId());
		} catch (Exception ignored) {
			text = null;
		}
		Intent intent = ContentStore.buildShareIntent(to, subject,
											  "",
											  text);
		AppHelper.log(AnalyticsEvent.ContactUs, null);
		// The outer catch takes the first launch's other exceptions and a failing retry.
		// ActivityNotFoundException alone falls through to the no-client dialog at the end.
		try {
			try {
				fragment.startActivity(intent, null);
				return;
			} catch (ActivityNotFoundException ignored) {
				// no mail client installed, reported below
			} catch (SecurityException ignored) {
				// retry without the attachment
				intent = ContentStore.buildShareIntent(to, subject,
												"",
												null);
				fragment.startActivity(intent, null);
				return;
			}
		} catch (Exception ignored) {
			((MainActivity) fragment.getActivity()).showMessageDialog(
					"无法发送邮件",
					"请检测您的邮件发送配置",
					"好的");
			return;
		}
		((MainActivity) fragment.getActivity()).showMessageDialog(
				"无法发送邮件",
				"您未安装邮件发送客户端，请安装后重试",
				"好的");
	}
}
