package app.reader.core;

import android.content.DialogInterface;

import com.nornevia.readlaw.MainActivity;

/**
 * The skip button of the expiry alert: the alert closes itself and nothing else happens.
 */
public class SkipRenewalListener implements DialogInterface.OnClickListener {

    public SkipRenewalListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
