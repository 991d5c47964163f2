/*
 * Asks ContentStore, on a background thread, whether new law data exists for this version and
 * store name, and posts the returned message to the UI thread as a DataUpdateResult. On
 * DataMissingException it posts a DataUpdateNetworkError, but only when the check is not silent.
 */
package com.nornevia.readlaw;

import app.storage.ContentStore;
import app.storage.DataMissingException;

public class DataUpdateChecker implements Runnable {
    public final MainActivity activity;
    public final boolean silent;

    public DataUpdateChecker(MainActivity activity, boolean silent) {
        this.activity = activity;
        this.silent = silent;
    }

    @Override
    public void run() {
        try {
            String result = ContentStore.checkDataUpdate(activity.getVersionAndStore());
            activity.runOnUiThread(new DataUpdateResult(this, result));
        } catch (DataMissingException e) {
            if (!silent)
                activity.runOnUiThread(new DataUpdateNetworkError(this));
        }
    }
}
