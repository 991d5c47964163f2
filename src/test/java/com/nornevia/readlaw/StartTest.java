/*
 * Covers the app's start, the navigation drawer and the back key. The first-start test reads the
 * trial expiry back from ContentStore and the StartApp row from the analytics log. The upload test
 * fills that log and adds a pending subject, then restarts on wifi and watches the counters of
 * StandInServers. The expiry test moves the licence date and restarts to meet the alert. The
 * drawer and back tests walk through screens and check the shown fragment, the title and the back
 * stack.
 */
package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.analytics.AnalyticsEvent;
import app.database.ui.DatabaseFragment;
import app.help.HelpListFragment;
import app.help.HelpPageFragment;
import app.law.list.FeaturedLawFragment;
import app.law.list.HistoryFragment;
import app.law.ui.LawDisplayerFragment;
import app.law.ui.MetaInfoFragment;
import app.license.License;
import app.license.LicenseState;
import app.settings.SettingsFragment;
import app.settings.SubscribeFragment;
import app.storage.ContentStore;
import app.subject.list.SubjectFragment;
import app.subject.list.SubjectStore;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** Jobs 1 (start), 2 (drawer) and 18 (back key). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartOpensTheDataStartsTheTrialAndOffersTheDataUpdate() throws Exception {
        MainActivity activity = start();
        // The expiry is stored as a yyyy-MM-dd HH:mm:ss string and must lie 30 days ahead, within
        // one minute.
        long expiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .parse(ContentStore.getSerialization("EXPIRY_DATE")).getTime();
        assertEquals(30 * 24 * 3600 * 1000L, expiry - System.currentTimeMillis(), 60000);
        assertEquals(LicenseState.InService, License.state);
        assertNull("no expiry alert", showingDialog(activity.getString(R.string.hint_license_expire_alert_title)));
        // The data update offer must be up on a first start, and the StartApp event is logged
        // exactly once.
        dialog("数据更新");
        assertEquals(1, count("select count(*) from log where type=" + AnalyticsEvent.StartApp.ordinal()));
        // The drawer has eight sections, and the first start shows 推荐法规.
        assertEquals(8, ((ListView) activity.findViewById(R.id.navigation_drawer)).getAdapter().getCount());
        assertEquals("推荐法规", title(activity));
    }

    @Test
    public void startOnWifiUploadsPendingSubjectsAndFromTwoHundredRowsTheLog() {
        start();
        SubjectStore.loadUserSubjects();
        // A subject made here is pending upload, and 199 ViewHelp rows bring the log to the
        // 200-row mark the test name gives.
        SubjectStore.createSubject("待上传");
        for (int i = 0; i < 199; i++)
            b.r.AppHelper.log(AnalyticsEvent.ViewHelp, i);
        int subjects = StandInServers.uploadedSubjects.size();
        int logs = StandInServers.uploadedLogs.size();
        // Wifi is switched off in finally, so later starts in the test run without it even if the
        // wait fails.
        wifi(true);
        try {
            restart();
            // Uploading is done once no subject is pending and at least 200 more log rows have
            // reached the server; after that the local log holds fewer than 200 rows.
            waitFor("uploads", () -> count("select count(*) from subject where needUpload<>0") == 0
                    && StandInServers.uploadedLogs.size() >= logs + 200);
        } finally {
            wifi(false);
        }
        assertEquals(subjects + 1, StandInServers.uploadedSubjects.size());
        assertTrue(count("select count(*) from log") < 200);

        // below 200 rows the log stays
        restart();
        // The uploaded ViewHelp rows are gone locally; one new row, well under 200, must survive a
        // wifi start.
        assertEquals(0, count("select count(*) from log where type=" + AnalyticsEvent.ViewHelp.ordinal()));
        b.r.AppHelper.log(AnalyticsEvent.ViewHelp, "x");
        wifi(true);
        try {
            restart();
        } finally {
            wifi(false);
        }
        waitFor("subject upload check", () -> true);
        assertEquals(1, count("select count(*) from log where type=" + AnalyticsEvent.ViewHelp.ordinal()));

        // a device without wifi has no wifi network info, and starts without the uploads
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no wifi network info the start must still reach the featured section.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertEquals("推荐法规", title(restart()).toString());
    }

    @Test
    public void expiryAlertUnderThreeDaysOffersRenewalOrSkip() {
        start();
        // An expiry two days ahead is under the three-day mark, so the next start shows the alert.
        License.setExpiryDate(new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L));
        MainActivity activity = restart();
        String title = activity.getString(R.string.hint_license_expire_alert_title);
        // Skipping closes the alert and stays on the featured list; the alert comes back on the
        // next start.
        click(dialog(title), DialogInterface.BUTTON_NEGATIVE);
        assertNull(showingDialog(title));
        assertTrue(shown(activity) instanceof FeaturedLawFragment);

        activity = restart();
        AlertDialog alert = dialog(title);
        assertTrue(shadowOf(alert).getMessage().toString().contains(License.getExpiryText()));
        // Accepting opens the subscribe screen and logs one TryBuyFromRenewAlertView event.
        click(alert, DialogInterface.BUTTON_POSITIVE);
        shown(activity, SubscribeFragment.class);
        assertEquals(1, count("select count(*) from log where type="
                + AnalyticsEvent.TryBuyFromRenewAlertView.ordinal()));
    }

    @Test
    public void drawerOpensEachSectionAndSetsItsTitle() {
        MainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        Class<?>[] screens = {FeaturedLawFragment.class, DatabaseFragment.class, DatabaseFragment.class,
                SubjectFragment.class, SubjectFragment.class, HistoryFragment.class, HelpListFragment.class,
                SettingsFragment.class};
        String[] titles = {"推荐法规", "全文检索", "检索标题", "法规分类", "我的专题", "浏览历史", "使用说明", "设置"};
        // Counting down from 7 means the first tap leaves the starting section 0, so every tap
        // switches screens; sections 1 and 2 share DatabaseFragment and differ by titleSearch, and
        // 3 and 4 share SubjectFragment and differ by systemMode.
        for (int i = 7; i >= 0; i--) {
            tapRow(drawer, i);
            Fragment screen = shown(activity, screens[i].asSubclass(Fragment.class));
            idle();
            assertEquals(titles[i], title(activity).toString());
            if (screen instanceof DatabaseFragment)
                assertEquals(i == 2, ((DatabaseFragment) screen).titleSearch);
            if (screen instanceof SubjectFragment)
                assertEquals(i == 3, ((SubjectFragment) screen).systemMode);
        }

        // picked from a deeper screen, a section starts from an empty back stack with the drawer icon
        tapRow(drawer, 6);
        tapRow(shown(activity, HelpListFragment.class).getListView(), 0);
        shown(activity, HelpPageFragment.class);
        // On the help page the toggle shows the up arrow rather than the drawer icon.
        assertFalse(activity.navigationDrawer.drawerToggle.isDrawerIndicatorEnabled());
        tapRow(drawer, 0);
        shown(activity, FeaturedLawFragment.class);
        // Picking section 0 clears the back stack and brings the drawer icon back.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(activity.navigationDrawer.drawerToggle.isDrawerIndicatorEnabled());
    }

    @Test
    public void backLeavesTheSearchThenTheBackStackThenExitsOnASecondPress() {
        MainActivity activity = startWithData();
        // The path goes featured list, law, details, and each back press then undoes one layer.
        tapRow(shown(activity, FeaturedLawFragment.class).getListView(), 0);
        LawDisplayerFragment law = shown(activity, LawDisplayerFragment.class);
        waitFor("law", () -> law.loaded);
        menu(activity, R.id.info);
        MetaInfoFragment info = shown(activity, MetaInfoFragment.class);
        waitFor("details", () -> info.getListAdapter() != null);

        // Back from the details returns to the same law fragment, and a search there opens in-law
        // results.
        activity.onBackPressed();
        idle();
        assertSame(law, shown(activity, LawDisplayerFragment.class));
        search((androidx.appcompat.widget.SearchView) law.searchItem.getActionView(), "合同");
        waitFor("search", () -> law.searching && law.searchAdapter.getCount() > 0);
        // While searching, back only ends the search and keeps the law on screen.
        activity.onBackPressed();
        idle();
        assertFalse(law.searching);
        assertSame(law, shown(activity));

        activity.onBackPressed();
        idle();
        shown(activity, FeaturedLawFragment.class);
        // On the root screen the first back press shows the press-again toast and does not finish.
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.press_back_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the last press 5001 ms into the past puts it outside the 5 s window, so this
        // press counts as a first one again, and the immediate next press finishes the activity.
        activity.lastBackPressed -= 5001;
        activity.onBackPressed();
        assertFalse("a press after 5 s asks again", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
