/*
 * Runs on the UI thread with the version string from an app update check. A non-empty string opens
 * the software update dialog. An empty string only tells a user-started check that the app is
 * current.
 */
package com.nornevia.readlaw;

import android.app.ProgressDialog;

public class AppUpdateResult implements Runnable {
    public final AppUpdateChecker checker;
    public final String version;

    public AppUpdateResult(AppUpdateChecker checker, String version) {
        this.checker = checker;
        this.version = version;
    }

    @Override
    public void run() {
        // A silent check showed no progress dialog, so it must not dismiss one that a user-started
        // check may still be showing.
        if (!checker.silent) {
            ProgressDialog pd = checker.activity.updateDialog;
            if (pd != null)
                pd.dismiss();
        }
        if ((version).length() > 0)
            MainActivity.showSoftwareUpdateFor(checker.activity, version);
        else if (!checker.silent)
            checker.activity.showToast("已是最新版本，无需更新");
    }
}
