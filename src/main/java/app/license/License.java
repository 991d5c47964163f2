/*
 * Holds the license expiry date and the derived LicenseState in static fields and persists values
 * through ContentStore. With no expiry date, refreshState gives Verifying if stored receipts are
 * present and NoLicense otherwise; with a date, it gives InService before the date and Expired
 * after it. sync asks the remote syncLicense RPC for the current account's date and, when a Date
 * comes back, stores it through setExpiryDate, which persists it and refreshes the state.
 */
package app.license;

import b.r.AppHelper;

import app.storage.ContentStore;
import app.storage.RemoteService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class License {
    public static Date expiryDate = null;
    public static LicenseState state;

    public static LicenseState refreshState() {
        LicenseState newState;
        if (expiryDate == null) {
            // need verification
            String receiptList = ContentStore.getSerialization("RECEITPS");
            // A stored receipt string of at least 40 characters counts as present.
            newState = (receiptList != null && receiptList.length() >= 40 && receiptList.split(";") != null)
                    ? LicenseState.Verifying : LicenseState.NoLicense;
        } else {
            newState = new Date().before(expiryDate) ? LicenseState.InService : LicenseState.Expired;
        }
        state = newState;
        return newState;
    }

    public static void sync() {
        Object obj = RemoteService.callRpc("syncLicense", AppHelper.getAccount());
        if (obj instanceof Date) {
            Date newExpiryDate = (Date) obj;
            // A new date more than 2592000000 ms (30 days) past the old one clears the
            // applied-subscription flag.
            if (newExpiryDate.getTime() - expiryDate.getTime() > 2592000000L)
                setSubscriptionApplied(false);
            setExpiryDate(newExpiryDate);
        }
    }

    public static Date getExpiryDate() {
        return expiryDate;
    }

    public static void setExpiryDate(Date date) {
        expiryDate = date;
        ContentStore.putSerialization("EXPIRY_DATE", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date));
        refreshState();
    }

    public static void setSubscriptionApplied(boolean applied) {
        ContentStore.putSerialization("APPLY_SUB", applied ? "true" : "");
    }

    public static String getExpiryText() {
        if (expiryDate == null)
            return "";
        // Dates past this threshold show a fixed text instead of a formatted date.
        if (expiryDate.getTime() > 1990656000000L)
            return "世界末日";
        return new SimpleDateFormat("yyyy年MM月dd日").format(expiryDate);
    }

    public static boolean isSubscriptionApplied() {
        String applied = ContentStore.getSerialization("APPLY_SUB");
        // Only an exact "true" counts, so the empty string written for false reads as not applied.
        return applied != null && applied.contentEquals("true");
    }
}
