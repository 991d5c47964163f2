/*
 * Exercises the help and settings sections and the laws data update. Help topics load bundled
 * HTML, font sizes are saved to preferences and applied to list styles, and the update is offered,
 * downloaded over FTP and applied. The remaining settings rows open screens, dialogs or outgoing
 * intents. settings opens drawer row 7, and tapSetting taps a row in whichever SettingsFragment is
 * showing, so tapSetting needs settings to have run first. update writes an SQL file into the FTP
 * home of the shared StandInServers and runs the app's update dialog on it; the update-loop test
 * uses it to probe how statements are split, skipped and rolled back.
 */
package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import app.help.HelpListFragment;
import app.help.HelpPageFragment;
import app.law.list.FeaturedLawFragment;
import app.law.list.LawAdapter;
import app.law.ui.MetaInfoFragment;
import app.settings.FontSettingFragment;
import app.settings.RestoreFragment;
import app.settings.SettingsFragment;
import app.settings.SubscribeFragment;
import app.storage.ContentStore;
import app.subject.list.SubjectAdapter;
import app.subject.list.SubjectFragment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServers;

/** Jobs 13 (help) and 14 (settings), and the data update's SQL loop. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SettingsFragment settings(MainActivity activity) {
        tapRow(activity.findViewById(R.id.navigation_drawer), 7);
        return shown(activity, SettingsFragment.class);
    }

    static void tapSetting(MainActivity activity, int row) {
        // The fragment is looked up on every call, so the row is tapped on the current screen even
        // after navigating back to settings.
        tapRow(shown(activity, SettingsFragment.class).getListView(), row);
    }

    static int metainfoCount() {
        return ContentStore.countMetaInfo(true);
    }

    @Test
    public void helpOpensEachTopicsBundledPage() throws Exception {
        // Help is drawer row 6; topic i must load its HelpPage asset URL and show a title starting
        // with 使用说明 - , and the asset itself must contain a body tag.
        MainActivity activity = start();
        tapRow(activity.findViewById(R.id.navigation_drawer), 6);
        String[] pages = {"intro", "view", "search", "subject"};
        for (int i = 0; i < pages.length; i++) {
            tapRow(shown(activity, HelpListFragment.class).getListView(), i);
            HelpPageFragment page = shown(activity, HelpPageFragment.class);
            WebView web = page.getView().findViewById(R.id.webView);
            String url = "file:///android_asset/HelpPage/" + pages[i] + ".html";
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertTrue(title(activity).toString().startsWith("使用说明 - "));
            try (InputStream html = activity.getAssets().open("HelpPage/" + pages[i] + ".html")) {
                assertTrue(new String(html.readAllBytes(), StandardCharsets.UTF_8).contains("<body"));
            }
            // Back returns to the topic list, so the next loop turn can tap its row.
            activity.onBackPressed();
            idle();
        }
    }

    @Test
    public void fontSizesAreSavedAndApplied() {
        MainActivity activity = startWithData();
        settings(activity);
        // Settings row 0 opens ten font rows, and the defaults tick rows 2 and 7.
        tapSetting(activity, 0);
        ListView rows = shown(activity, FontSettingFragment.class).getListView();
        assertEquals(10, rows.getCount());
        assertEquals(View.VISIBLE, rowView(rows, 2).findViewById(R.id.checkMark).getVisibility());
        assertEquals(View.VISIBLE, rowView(rows, 7).findViewById(R.id.checkMark).getVisibility());

        // The asserts below show that row 4 sets list size 3 with the Huge styles and row 6 sets
        // content size 0 with the Small law title; row 0, tapped last, changes neither size.
        tapRow(rows, 4);
        tapRow(rows, 6);
        tapRow(rows, 0);
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("PREF_LAW_LIST_FONT", -1));
        assertEquals(0, FontSettingFragment.getContentFontSize(activity));
        // Only one row in the list-size group stays ticked: row 4 gains the mark and row 2 loses
        // it.
        assertEquals(View.VISIBLE, rowView(rows, 4).findViewById(R.id.checkMark).getVisibility());
        assertEquals(View.INVISIBLE, rowView(rows, 2).findViewById(R.id.checkMark).getVisibility());
        assertEquals(R.style.LawListCellCorename_Huge, LawAdapter.corenameStyle);
        assertEquals(R.style.SubjectCellTitle_Huge, SubjectAdapter.textAppearance);

        // Opening a law afterwards checks that the saved content size reaches the law screen's
        // title style.
        tapRow(activity.findViewById(R.id.navigation_drawer), 0);
        assertEquals(R.style.LawTitle_Small, LawTest.open(activity, 0).lawAdapter.titleStyle);
    }

    /** The font rows as the host's own window shows them: 8 of the 10, so they scroll. */
    @Test
    public void fontMarksStayOnTheSavedSizesWhenTheRowsScroll() {
        MainActivity activity = start();
        settings(activity);
        tapSetting(activity, 0);
        ListView rows = shown(activity, FontSettingFragment.class).getListView();
        // Scrolling to row 9 moves the first visible row past 0, so child indexes no longer equal
        // positions.
        rows.setSelection(9);
        idle();
        assertTrue(rows.getFirstVisiblePosition() > 0);
        // A child index is the position minus the first visible position: with first visible 2,
        // row 9 is child 7.
        View huge = rows.getChildAt(9 - rows.getFirstVisiblePosition());
        // Clicking row 9 saves content size 3; a recycled row view that kept a stale mark would
        // fail the checks on row 7 and, after scrolling back, on rows 1 to 4.
        rows.performItemClick(huge, 9, rows.getItemIdAtPosition(9));
        idle();
        assertEquals(3, FontSettingFragment.getContentFontSize(activity));
        assertEquals(View.VISIBLE, huge.findViewById(R.id.checkMark).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(7 - rows.getFirstVisiblePosition())
                .findViewById(R.id.checkMark).getVisibility());

        // Back at the top, child indexes equal positions again, and of rows 1 to 4 only row 2, the
        // untouched default, carries the mark.
        rows.setSelection(0);
        idle();
        for (int row = 1; row <= 4; row++)
            assertEquals("row " + row, row == 2 ? View.VISIBLE : View.INVISIBLE,
                    rows.getChildAt(row).findViewById(R.id.checkMark).getVisibility());
    }

    @Test
    public void dataUpdateIsOfferedDownloadedAppliedAndThenCurrent() {
        MainActivity activity = start();
        // The first start offers the update at once; declining it leaves no metainfo rows.
        click(dialog("数据更新"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, metainfoCount());
        settings(activity);
        // Offline, settings row 1 only gives the network toast.
        offline(() -> {
            tapSetting(activity, 1);
            waitForToast("网络不畅，稍候再试");
        });
        // Online, the offer reports six new laws; accepting it fills six metainfo rows and raises
        // the laws database version to 2.
        tapSetting(activity, 1);
        AlertDialog offer = dialog("数据更新");
        assertTrue(shadowOf(offer).getMessage().toString().startsWith("新增6部法规"));
        click(offer, DialogInterface.BUTTON_POSITIVE);
        waitForToast("更新成功");
        assertEquals(6, metainfoCount());
        assertEquals(2, ContentStore.lawsDb.getVersion());

        // A second check finds nothing newer, and after a restart the version stays 2 and the
        // featured list shows the six laws.
        tapSetting(activity, 1);
        waitForToast("数据已是最新版本");
        MainActivity again = restart();
        assertEquals("the raised version is kept", 2, ContentStore.lawsDb.getVersion());
        assertEquals(6, shown(again, FeaturedLawFragment.class).getListView().getCount());
    }

    @Test
    public void anAppliedUpdateShowsAtOnceWithoutARestart() {
        MainActivity activity = start();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Drawer row 3 lists no subjects before the update; afterwards the same sections show the
        // new data without a restart.
        tapRow(drawer, 3);
        assertEquals(0, shown(activity, SubjectFragment.class).getListView().getCount());
        addTwentyMoreLaws();
        acceptDataUpdate();

        tapRow(drawer, 3);
        assertEquals("the update's subjects", 2, shown(activity, SubjectFragment.class).getListView().getCount());
        tapRow(drawer, 0);
        ListView laws = shown(activity, FeaturedLawFragment.class).getListView();
        // Twenty laws plus the 查看更多 row make 21; row texts are compared joined with |, as the
        // expected strings show.
        assertEquals("20 laws and 查看更多", 21, laws.getCount());
        assertEquals("示例劳动法|全国人民代表大会常务委员会|已被修改|", texts(rowView(laws, 1)));
        LawTest.open(activity, 0);
        // The info menu item opens the law's details, whose rows must include its level and status
        // pairs.
        menu(activity, R.id.info);
        MetaInfoFragment info = shown(activity, MetaInfoFragment.class);
        waitFor("details", () -> info.getListAdapter() != null);
        layout(info.getListView());
        assertTrue(texts(info.getListView()).contains("|效力级别|法律|效力状况|现行有效|"));
    }

    /** Runs the app's update of laws.dat on one file served by the FTP stand-in. */
    static void update(MainActivity activity, String file, String sql) throws Exception {
        StandInServers servers = StandInServers.shared();
        Files.writeString(servers.ftpHome.resolve(file), sql, StandardCharsets.UTF_8);
        // The URL list is replaced by this one file on localhost at the server's port, so the
        // update reads nothing else.
        ContentStore.updateUrls = new String[] {"ftp://127.0.0.1:" + servers.ftpPort + "/" + file};
        // The dialog is raised directly with a fixed message instead of going through a version
        // check, then accepted.
        activity.showDataUpdateDialog("新增1部法规");
        click(dialog("数据更新"), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void updateLoopSkipsAFailingStatementAndFailsOnALeftoverOne() throws Exception {
        MainActivity activity = start();
        // Each metainfo insert spans two lines, so the update loop has to join lines until a
        // statement is complete.
        String law = "insert into metainfo values(%d,'甲法','机关',0,1,\n'2020-01-01',1.0);\n";
        // The first file holds law 900, a malformed statement, a corename_ft insert and law 901;
        // success with two metainfo rows and an empty corename_ft shows that both the bad
        // statement and the corename_ft one are passed over.
        update(activity, "skip.sql", String.format(law, 900) + "not a statement;\n"
                + "insert into corename_ft values(900, '甲法');\n" + String.format(law, 901));
        waitForToast("更新成功");
        assertEquals(2, metainfoCount());
        try (android.database.Cursor c = ContentStore.lawsDb.rawQuery("select count(*) from corename_ft", null)) {
            c.moveToNext();
            assertEquals("corename_ft statements are skipped", 0, c.getInt(0));
        }

        // The second file ends with an unfinished insert for 903; the update reports failure and
        // law 902 is rolled back, leaving the count at 2.
        update(activity, "leftover.sql", String.format(law, 902) + "insert into metainfo values(903,\n");
        waitForToast("更新失败");
        assertEquals("the failed file is rolled back", 2, metainfoCount());
    }

    @Test
    public void subscribeAndRestoreScreensOpen() {
        MainActivity activity = start();
        settings(activity);
        // Rows 2 and 3 open the subscribe and restore screens, and back between them returns to
        // the settings list.
        tapSetting(activity, 2);
        shown(activity, SubscribeFragment.class);
        activity.onBackPressed();
        idle();
        tapSetting(activity, 3);
        shown(activity, RestoreFragment.class);
    }

    @Test
    public void commentOpensTheStoreOrSaysThereIsNone() {
        MainActivity activity = start();
        settings(activity);
        // Row 4 first sends an ACTION_VIEW intent to the store details page for the app's own
        // package.
        tapSetting(activity, 4);
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.nornevia.readlaw", market.getDataString());

        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent no
        // activity resolves, so the same tap shows the 找不到软件商店 dialog instead.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).checkActivities(true);
        tapSetting(activity, 4);
        assertEquals("需要在相应的软件商店进行下一步操作",
                shadowOf(dialog("找不到软件商店")).getMessage().toString());
    }

    @Test
    public void contactUsMailsTheServiceWithTheDeviceIdAttached() throws Exception {
        MainActivity activity = start();
        settings(activity);
        // Row 5 asks for confirmation, then sends a mail intent with one recipient and an
        // attachment served by the app's content provider.
        tapSetting(activity, 5);
        click(dialog(activity.getString(R.string.setting_item_contactus)), DialogInterface.BUTTON_POSITIVE);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"service@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        Uri attachment = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.nornevia.readlaw.datasource.provider/readlaw_id.txt", attachment.toString());
        // Reading the attachment back through the content resolver must give the device id,
        // ignoring surrounding whitespace.
        try (InputStream in = activity.getContentResolver().openInputStream(attachment)) {
            assertEquals(b.r.AppHelper.getDeviceId(), new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
        }
    }

    @Test
    public void appUpdateCheckOffersANewerVersionOrSaysItIsCurrent() {
        MainActivity activity = start();
        settings(activity);
        // Row 6 offers version 1.1 while the installed version name differs; once the package info
        // reports 1.1, the check says the app is current.
        tapSetting(activity, 6);
        assertTrue(shadowOf(dialog("软件更新")).getMessage().toString().contains("1.1"));
        click(dialog("软件更新"), DialogInterface.BUTTON_NEGATIVE);

        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .versionName = "1.1";
        tapSetting(activity, 6);
        waitForToast("已是最新版本，无需更新");
    }
}
