/*
 * Builds the subscription screen from account and license state. With an account, it shows the
 * license expiry, labels the main button as apply or resend depending on whether a subscription
 * was already applied, and wires that button to SubscribeClickListener; the secondary button opens
 * a web page and shows only after an application. Without an account, the main button opens
 * AccountFragment in registration mode, as the account menu item also does. The options menu sets
 * the title and shows drawer navigation.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import b.r.AppHelper;

import app.license.License;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class SubscribeFragment extends Fragment {

	/**
	 * Shared by the no-account button and the account menu item; the one-entry bundle carries
	 * INITIAL_REGISTERING set to true.
	 */
	public final void showRegisterFragment() {
		Fragment fr = new AccountFragment();
		Bundle args = new Bundle(1);
		args.putBoolean("INITIAL_REGISTERING", true);
		fr.setArguments(args);
		((MainActivity) getActivity()).showFragment(fr);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_subscribe, container, false);
		MainActivity activity = (MainActivity) getActivity();
		TextView textview_license_state = (TextView) view.findViewById(R.id.textview_license_state);
		final TextView textview_subscribe_instruction = (TextView) view.findViewById(R.id.textview_subscribe_instruction);
		final Button button_apply_to_subscribe = (Button) view.findViewById(R.id.button_apply_to_subscribe);
		Button button_secondary = (Button) view.findViewById(R.id.button_secondary);
		// When AppHelper.hasAccount() is true, the subscription request is wired up. Otherwise the main
		// button leads to registration, and both the terms text and the secondary button are hidden.
		if (AppHelper.hasAccount()) {
			String licenseStatus = License.getExpiryText();
			// An empty expiry text selects the no-license message; otherwise the text fills the
			// placeholder of the normal status format.
			if (licenseStatus.length() == 0)
				licenseStatus = getString(R.string.hint_subscribe_license_status_none);
			else
				licenseStatus = String.format(getString(R.string.hint_subscribe_license_status_normal), licenseStatus);
			String instruction, button_label;
			if (License.isSubscriptionApplied()) {
				instruction = getString(R.string.hint_subscribe_instruction_resend);
				button_label = getString(R.string.hint_subscribe_button_resend);
			} else {
				instruction = getString(R.string.hint_subscribe_instruction_apply);
				button_label = getString(R.string.hint_subscribe_button_apply);
			}
			textview_license_state.setText(licenseStatus);
			textview_subscribe_instruction.setText(instruction);
			button_apply_to_subscribe.setText(button_label);
			// The listener receives the instruction view and both buttons, so ApplyResultRunnable
			// can switch them to the resend state without rebuilding the view.
			button_apply_to_subscribe.setOnClickListener(new SubscribeClickListener(this, activity, textview_subscribe_instruction, button_apply_to_subscribe, button_secondary));
			// Before an application the secondary button stays hidden; ApplyResultRunnable makes
			// it visible once a request is answered.
			if (!License.isSubscriptionApplied())
				button_secondary.setVisibility(View.GONE);
			button_secondary.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("readlaw", "GOTO TAOBAO");
					// Opens a fixed web address in whichever app handles ACTION_VIEW for it.
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse("http://item.taobao.com/item.htm?id=40468180965");
					intent.setData(content_url);
					startActivity(intent, null);
				}
			});
		} else {
			textview_license_state.setText(R.string.hint_subscribe_account_status_none);
			textview_subscribe_instruction.setText(R.string.hint_subscribe_instruction_noaccount);
			button_apply_to_subscribe.setText(R.string.hint_subscribe_button_noaccount);
			button_apply_to_subscribe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showRegisterFragment();
				}
			});
			view.findViewById(R.id.textview_terms).setVisibility(View.GONE);
			button_secondary.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.subscribe, menu);
		MainActivity activity = (MainActivity) getActivity();
		activity.showDrawerNavigation();
		ActionBar actionBar = activity.getSupportActionBar();
		actionBar.setTitle(getString(R.string.title_subscribe));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back through the activity's back handling; unknown ids return false so other
		// handlers can process them.
		switch (item.getItemId()) {
			case R.id.account:
				showRegisterFragment();
				return true;
			case android.R.id.home:
				getActivity().onBackPressed();
				return true;
			default:
				return false;
		}
	}
}
