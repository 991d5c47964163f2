package b.r;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Patterns;

import app.analytics.AnalyticsEvent;
import app.storage.ContentStore;
import app.storage.RemoteService;

import java.util.UUID;

/**
 * The app's own helper: the device id, the signed-in account and the event log.
 */
public class AppHelper {
    /** Set by MainActivity when it starts. */
    public static Context context;

    private static SharedPreferences preferences() {
        return context.getSharedPreferences("readlaw", Context.MODE_PRIVATE);
    }

    /** The device id, made once and kept, so it stays the same across restarts. */
    public static synchronized String getDeviceId() {
        String id = preferences().getString("DEVICE_ID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences().edit().putString("DEVICE_ID", id).commit();
        }
        return id;
    }

    /** The signed-in account, or "" when none. */
    public static String getAccount() {
        return preferences().getString("ACCOUNT", "");
    }

    public static boolean hasAccount() {
        return getAccount().length() > 0;
    }

    /** Whether the email address is well formed. */
    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Keeps the account, as after a registration or a sign-in. */
    public static void setAccount(String account) {
        preferences().edit().putString("ACCOUNT", account).commit();
    }

    /** Signs in: 0 when the server gave no answer, 1 when signed in, 3 when refused. */
    public static int login(String email, String password) {
        Object response = RemoteService.callRpc("login", email, password);
        if (response == null)
            return 0;
        if (!"OK".equals(response))
            return 3;
        setAccount(email);
        return 1;
    }

    /** Signs out: 0 when the server gave no answer, else 1 and the account is forgotten. */
    public static int logout() {
        if (RemoteService.callRpc("logout", getAccount()) == null)
            return 0;
        setAccount("");
        return 1;
    }

    /** Writes one row (event ordinal, info as text, time) to user.dat's log table. */
    public static void log(AnalyticsEvent event, Object info) {
        ContentValues values = new ContentValues();
        values.put("type", event.ordinal());
        values.put("info", info == null ? null : info.toString());
        values.put("timestamp", System.currentTimeMillis());
        ContentStore.userDb.insert("log", null, values);
    }
}
