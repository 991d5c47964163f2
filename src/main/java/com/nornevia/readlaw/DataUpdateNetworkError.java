/*
 * Runs on the UI thread after a user-started data update check fails: it closes dataUpdateDialog
 * if one is set and shows a network error toast.
 */
package com.nornevia.readlaw;

import android.app.ProgressDialog;

public class DataUpdateNetworkError implements Runnable {
    public final DataUpdateChecker checker;

    public DataUpdateNetworkError(DataUpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void run() {
        ProgressDialog pd = checker.activity.dataUpdateDialog;
        if (pd != null)
            pd.dismiss();
        checker.activity.showToast("网络不畅，稍候再试");
    }
}
