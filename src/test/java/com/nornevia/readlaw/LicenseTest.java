/*
 * Covers the licence and the event log from the app's side. The licence tests set License fields
 * directly, call refreshState or sync, and compare the resulting state and expiry text. One of
 * them checks the effect on reading a cached law through LawTest.open. The log test creates events
 * by tapping, then runs LogUploadTask once offline and once online and compares the log table with
 * what StandInServers recorded.
 */
package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;

import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import app.analytics.AnalyticsEvent;
import app.analytics.LogUploadTask;
import app.help.HelpListFragment;
import app.law.ui.LawDisplayerFragment;
import app.license.License;
import app.license.LicenseState;
import app.settings.RestoreFragment;
import app.storage.ContentStore;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Jobs 17 (licence) and 19 (event log). */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * The L suffix makes DAY a long, so 30 * DAY, 2,592,000,000, is computed without int overflow.
     */
    static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void theTrialShowsItsExpiryAndTheServerNeverExtendsIt() {
        MainActivity activity = start();
        Date expiry = License.getExpiryDate();
        // A fresh start gives a 30-day trial, shown as the year, month and day of today plus 30
        // days.
        String text = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis() + 30 * DAY));
        assertEquals(text, License.getExpiryText());
        SettingsTest.settings(activity);
        // Settings row 3 opens the restore screen, which shows the same date after its prefix.
        SettingsTest.tapSetting(activity, 3);
        View restore = shown(activity, RestoreFragment.class).getView();
        assertEquals("订阅有效期至" + text,
                ((TextView) restore.findViewById(R.id.textview_license_state)).getText().toString());

        // sync leaves the expiry unchanged and the state InService.
        License.sync();
        assertEquals("the licence server refuses", expiry, License.getExpiryDate());
        assertEquals(LicenseState.InService, License.state);
    }

    @Test
    public void stateFollowsTheExpiryAndTheStoredReceipts() {
        start();
        // refreshState derives the state: a past expiry gives Expired, and no expiry gives
        // NoLicense with empty text.
        License.expiryDate = new Date(System.currentTimeMillis() - 1000);
        assertEquals(LicenseState.Expired, License.refreshState());
        License.expiryDate = null;
        assertEquals(LicenseState.NoLicense, License.refreshState());
        assertEquals("", License.getExpiryText());
        // Stored receipts of 40 characters switch the state to Verifying, while 39 still count as
        // no licence.
        ContentStore.putSerialization("RECEITPS", "r".repeat(39));
        assertEquals(LicenseState.NoLicense, License.refreshState());
        ContentStore.putSerialization("RECEITPS", "r".repeat(40));
        assertEquals(LicenseState.Verifying, License.refreshState());
        // At this fixed instant the expiry text is a phrase rather than a date.
        License.expiryDate = new Date(1990656000001L);
        assertEquals("世界末日", License.getExpiryText());
    }

    @Test
    public void anExpiredLicenceNoLongerReadsTheServiceCache() {
        startWithData();
        // Writes a row for FILING_RULES, which the licence does not cover, straight into the
        // service cache's content table, then restarts so the app reads it.
        ContentValues cached = new ContentValues();
        cached.put("ulid", 0x60000005);
        cached.put("revision", 1);
        cached.put("xml", "<n l=\"0\"><t>缓存的法规</t><n l=\"1b1\"><t>第一条　缓存。</t></n></n>");
        ContentStore.serviceDb.replace("content", null, cached);
        MainActivity activity = restart();
        LawDisplayerFragment law = LawTest.open(activity, 4);
        assertTrue("in service: the service cache is read", law.loaded);
        assertEquals("缓存的法规", LawTest.rowText(law.getListView(), 0));

        // With the expiry a day past, a restart computes Expired, the cached row is no longer
        // shown and the pay panel appears instead.
        License.setExpiryDate(new Date(System.currentTimeMillis() - DAY));
        activity = restart();
        assertEquals(LicenseState.Expired, License.state);
        law = LawTest.open(activity, 4);
        assertFalse(law.loaded);
        assertEquals(View.VISIBLE, law.getView().findViewById(R.id.challenge_to_pay).getVisibility());
    }

    @Test
    public void everyEventIsLoggedAndTheUploadEmptiesTheLog() {
        MainActivity activity = start();
        // Drawer row 6 opens help, and tapping help row 2 logs ViewHelp with info "2" and a
        // timestamp no earlier than before.
        tapRow(activity.findViewById(R.id.navigation_drawer), 6);
        long before = System.currentTimeMillis();
        tapRow(shown(activity, HelpListFragment.class).getListView(), 2);
        try (android.database.Cursor c = ContentStore.userDb.rawQuery(
                "select info, timestamp from log where type=?", new String[] {"" + AnalyticsEvent.ViewHelp.ordinal()})) {
            assertTrue(c.moveToNext());
            assertEquals("2", c.getString(0));
            assertTrue(c.getLong(1) >= before);
        }
        int rows = count("select count(*) from log");
        assertTrue(rows >= 2);

        // Offline, the upload keeps every row. Online it empties the log, and the server's
        // entries, each as type, info and timestamp, include the ViewHelp event.
        offline(() -> new LogUploadTask().run());
        assertEquals("kept while the server is away", rows, count("select count(*) from log"));
        int uploaded = StandInServers.uploadedLogs.size();
        new LogUploadTask().run();
        assertEquals(0, count("select count(*) from log"));
        // Only the entries after the earlier count belong to this upload, one for each logged row.
        List<Object[]> received = StandInServers.uploadedLogs.subList(uploaded, uploaded + rows);
        assertTrue(received.stream().anyMatch(r -> r[0].equals(AnalyticsEvent.ViewHelp.ordinal())
                && "2".equals(r[1]) && (Long) r[2] >= before));
    }
}
