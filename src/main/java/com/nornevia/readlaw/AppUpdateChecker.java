/*
 * Asks the remote service, on a background thread, whether a newer app version exists and posts
 * the reply to the activity's UI thread as an AppUpdateResult. A failed call leads to an
 * AppUpdateNetworkError, but only when the check is not silent.
 */
package com.nornevia.readlaw;

import app.storage.DataMissingException;
import app.storage.RemoteService;

public class AppUpdateChecker implements Runnable {

    public final MainActivity activity;
    public final boolean silent;

    public AppUpdateChecker(MainActivity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public void run() {
        try {
            String newVersion = (String) RemoteService.callRpc(
                    "checkAppUpdate", activity.getVersionName());
            // A null reply is treated like a failed call and takes the same error path as a
            // DataMissingException.
            if (newVersion == null)
                throw new DataMissingException();
            activity.runOnUiThread(new AppUpdateResult(this, newVersion));
        } catch (DataMissingException e) {
            if (!silent)
                activity.runOnUiThread(new AppUpdateNetworkError(this));
        }
    }

}
