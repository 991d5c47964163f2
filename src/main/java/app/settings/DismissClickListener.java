/*
 * Does nothing on click; the alert dialog dismisses itself when its button is pressed.
 */
package app.settings;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

	public DismissClickListener(SettingsFragment fragment) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
