/*
 * Runs on the UI thread after a user-started app update check fails: it closes updateDialog if one
 * is set and shows a network error toast.
 */
package com.nornevia.readlaw;

import android.app.ProgressDialog;

public class AppUpdateNetworkError implements Runnable {

    public final AppUpdateChecker checker;

    public AppUpdateNetworkError(AppUpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        ProgressDialog pd = checker.activity.updateDialog;
        if (pd != null)
            pd.dismiss();
        checker.activity.showToast("网络不畅，稍候再试");
    }

}
