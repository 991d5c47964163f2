/*
 * Runs on the UI thread with the message from a data update check. A message starting with 新增
 * opens the data update dialog, even for a silent check. Any other message is shown as a toast,
 * but only when the check was user-started.
 */
package com.nornevia.readlaw;

import android.app.ProgressDialog;

public class DataUpdateResult implements Runnable {
    public final DataUpdateChecker checker;
    public final String message;

    public DataUpdateResult(DataUpdateChecker checker, String result) {
        this.checker = checker;
        this.message = result;
    }

    @Override
    public void run() {
        if (!checker.silent) {
            ProgressDialog pd = checker.activity.dataUpdateDialog;
            if (pd != null)
                pd.dismiss();
        }
        if (message.startsWith("新增"))
            MainActivity.showDataUpdateFor(checker.activity, message);
        else if (!checker.silent)
            checker.activity.showToast(message);
    }
}
