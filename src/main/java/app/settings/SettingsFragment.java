/*
 * Shows the settings menu as a seven-entry list and routes each tap by its position. Some entries
 * open another fragment through MainActivity; others start MainActivity checks, open the store
 * page, or show a contact-us dialog. The title is set through the host MainActivity when attached
 * and again when resumed.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import b.r.AppHelper;

import app.analytics.AnalyticsEvent;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class SettingsFragment extends ListFragment {

	@Override
	public void onAttach(Activity activity) {
		// Needs arguments holding section_number; a null getArguments() would throw here, and a
		// missing key yields 0.
		super.onAttach(activity);
		((MainActivity) activity).updateTitle(getArguments().getInt("section_number"));
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.title_settings);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment fr;
		// Positions index the array built in onCreateView. Reordering that array without these
		// cases sends taps to the wrong action, and positions above 6 do nothing.
		switch (position) {
			// follow position in setting_items
			case 0:
				fr = new FontSettingFragment();
				((MainActivity) getActivity()).showFragment(fr);
				break;
			case 1:
				((MainActivity) getActivity()).checkDataUpdate(false);
				break;
			case 2:
				AppHelper.log(AnalyticsEvent.TryBuyFromAboutView, null);
				fr = new SubscribeFragment();
				((MainActivity) getActivity()).showFragment(fr);
				break;
			case 3:
				AppHelper.log(AnalyticsEvent.TryRestoreLicenseFromAboutView, null);
				fr = new RestoreFragment();
				((MainActivity) getActivity()).showFragment(fr);
				break;
			case 4:
				// The event carries MainActivity's version and store string, logged before the
				// market opens.
				AppHelper.log(AnalyticsEvent.CommentInAppstore, ((MainActivity) getActivity()).getVersionAndStore());
				((MainActivity) getActivity()).openMarket();
				break;
			case 5:
				AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
				alert.setTitle(R.string.setting_item_contactus);
				alert.setMessage(R.string.hint_contact_us);
				// Only the confirm button sends mail; the negative button's listener adds nothing
				// beyond the dialog's own dismissal.
				alert.setPositiveButton("继续", new ContactUsClickListener(this));
				alert.setNegativeButton(getString(R.string.dismiss), new DismissClickListener(this));
				alert.create().show();
				break;
			case 6:
				((MainActivity) getActivity()).checkAppUpdate(false);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		// The platform list id lets ListFragment find this ListView as its list.
		ListView listView = (ListView) view.findViewById(android.R.id.list);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1,
				new String[]{
						getString(R.string.setting_item_font),
						getString(R.string.setting_item_dataupdate),
						getString(R.string.setting_item_subscribe),
						getString(R.string.setting_item_restore),
						getString(R.string.setting_item_comment),
						getString(R.string.setting_item_contactus),
						getString(R.string.setting_item_appupdate),
				});
		listView.setAdapter(adapter);

		return view;
	}
}
