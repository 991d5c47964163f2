/*
 * Drives the running app through reading a law: opening it from the featured list, folding its
 * outline, searching inside it, the pay panel, its details screen and adding it to a user subject.
 * Each test starts the app with its data and then taps, long-presses, swipes and picks menu items
 * much as a user would. After each step it checks the ListView adapters, the static stores and the
 * event log. The open helper is also used by LicenseTest; it returns whether or not the content
 * could be shown, so callers check loaded or the pay panel themselves.
 */
package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.ClipboardManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import app.analytics.AnalyticsEvent;
import app.law.list.FeaturedLawFragment;
import app.law.list.HistoryAdapter;
import app.law.ui.AddToSubjectFragment;
import app.law.ui.LawDisplayerFragment;
import app.law.ui.LawParser;
import app.law.ui.MetaInfoFragment;
import app.settings.SubscribeFragment;
import app.storage.ContentStore;
import app.subject.list.SubjectStore;

import com.nornevia.readlaw.subject.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4 (read a law), 5 (search inside it), 6 (its details) and 7 (add it to subjects). */
@RunWith(RobolectricTestRunner.class)
public class LawTest {
    /**
     * Law ids as the featured list yields them: row 0 is CONTRACT_LAW, row 2 is LICENSING and row
     * 4 is FILING_RULES.
     */
    static final int CONTRACT_LAW = 1, LICENSING = 0x20000003, FILING_RULES = 0x60000005;

    /** Opens the featured law at this row; the featured list is ordered by rank. */
    static LawDisplayerFragment open(MainActivity activity, int row) {
        tapRow(shown(activity, FeaturedLawFragment.class).getListView(), row);
        LawDisplayerFragment law = shown(activity, LawDisplayerFragment.class);
        // The wait ends either when the content is loaded or when the pay panel becomes visible,
        // so a return does not mean the law could be read.
        waitFor("law loaded", () -> law.loaded || law.getView().findViewById(R.id.challenge_to_pay)
                .getVisibility() == View.VISIBLE);
        return law;
    }

    /**
     * The outline and the search results both hold LawParser rows, so this reads from either
     * adapter.
     */
    static String rowText(ListView list, int position) {
        return ((LawParser) list.getAdapter().getItem(position)).text;
    }

    @Test
    public void readsALawAsACollapsibleOutline() {
        MainActivity activity = startWithData();
        LawDisplayerFragment law = open(activity, 0);
        assertEquals(CONTRACT_LAW, law.lawId);
        // One open counts as one view in the history counts.
        assertEquals(Integer.valueOf(1), HistoryAdapter.viewCounts.get(CONTRACT_LAW));
        ListView list = law.getListView();
        // Collapsed, the law shows three rows. Tapping the chapter at row 1 opens three articles
        // under it, and tapping it again closes them.
        assertEquals(3, list.getCount());
        assertEquals("示例合同法", rowText(list, 0));
        assertEquals("第一章\u3000总则", rowText(list, 1));

        tapRow(list, 1);
        assertEquals(6, list.getCount());
        assertTrue(rowText(list, 2).startsWith("第一条\u3000"));
        tapRow(list, 1);
        assertEquals(3, list.getCount());

        // expand shows all eight rows, and collapse returns to the three-row outline.
        menu(activity, R.id.expand);
        assertEquals(8, list.getCount());
        menu(activity, R.id.collapse);
        assertEquals(3, list.getCount());

        // long press on a row, then "copy" in the context menu
        tapRow(list, 1);
        // The long press stores its position in contextPosition, and the copy item then puts that
        // row's text on the clipboard.
        longPress(list, 3);
        assertEquals(3, law.contextPosition);
        assertTrue(contextItem(activity, R.id.copy_item, list, 3));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(rowText(list, 3), clipboard.getText().toString());

        // a sideways swipe on an article collapses its chapter
        swipe(list, 3);
        // Swiping article 3 folds its chapter back to three rows and logs a CollapseOneItem event
        // whose info is the chapter's text.
        assertEquals(3, list.getCount());
        assertTrue(count("select count(*) from log where type=" + AnalyticsEvent.CollapseOneItem.ordinal()
                + " and info='第一章\u3000总则'") > 0);
    }

    @Test
    public void contentComesFromLawsDatElseTheServiceCacheElseTheServer() {
        MainActivity activity = startWithData();
        // Offline, row 0 still opens from laws.dat, but row 2 has no local copy and only the
        // network toast appears.
        offline(() -> {
            LawDisplayerFragment law = open(activity, 0);
            assertEquals("laws.dat has it", 3, law.getListView().getCount());
            activity.onBackPressed();
            tapRow(shown(activity, FeaturedLawFragment.class).getListView(), 2);
            waitForToast("网络不畅，稍候再试");
            activity.onBackPressed();
        });
        // Online, LICENSING comes from the server, and the next offline open finds it in
        // cache.dat.
        LawDisplayerFragment law = open(activity, 2);
        assertEquals(LICENSING, law.lawId);
        assertEquals(3, law.getListView().getCount());
        activity.onBackPressed();
        offline(() -> assertEquals("kept in cache.dat", 3, open(activity, 2).getListView().getCount()));
    }

    @Test
    public void aLawTheLicenceDoesNotCoverShowsThePayPanel() {
        MainActivity activity = startWithData();
        // FILING_RULES is not covered by the licence, so open returns with loaded false and the
        // pay panel shown.
        LawDisplayerFragment law = open(activity, 4);
        assertEquals(FILING_RULES, law.lawId);
        assertFalse(law.loaded);
        View panel = law.getView().findViewById(R.id.challenge_to_pay);
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findViewById(R.id.button_subscribe).performClick();
        shown(activity, SubscribeFragment.class);
        // Subscribing from the panel logs exactly one TryBuyFromChallengePayView event.
        assertEquals(1, count("select count(*) from log where type="
                + AnalyticsEvent.TryBuyFromChallengePayView.ordinal()));
    }

    @Test
    public void searchesInsideTheLawAndShowsTheHitInTheWholeLaw() {
        MainActivity activity = startWithData();
        LawDisplayerFragment law = open(activity, 0);
        search((SearchView) law.searchItem.getActionView(), "合同 当事人");
        // Results count as shown only once searching is set and the list uses searchAdapter.
        waitFor("results", () -> law.searching && law.getListView().getAdapter() == law.searchAdapter);
        ListView list = law.getListView();
        // The expected order is the search ranking, not the law's document order.
        String[] expected = {"第一条", "第三条", "第五条", "第二条", "第四条"};
        assertEquals(expected.length, list.getCount());
        for (int i = 0; i < expected.length; i++)
            assertTrue(rowText(list, i).startsWith(expected[i]));
        // Row views exist only after layout, and the first result's text view then carries two
        // colour spans.
        layout(list);
        CharSequence shown = ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.textView)).getText();
        assertEquals(2, ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length);
        // the results are no outline: a swipe on them does nothing
        swipe(list, 4);
        assertEquals(expected.length, list.getCount());
        assertEquals(3, law.lawAdapter.getCount());

        // Tapping result 1 (第三条) ends the search and puts lawAdapter back with all eight rows and
        // id 4 highlighted.
        tapRow(list, 1);
        assertFalse(law.searching);
        assertSame(law.lawAdapter, list.getAdapter());
        assertEquals(8, list.getCount());
        assertTrue(law.highlightedIds.contains(4));
        layout(list);
        // getChildAt counts only laid-out rows, so adapter position 4 is shifted by the first
        // visible position. The hit row is painted gray.
        View hit = list.getChildAt(4 - list.getFirstVisiblePosition());
        assertEquals(android.graphics.Color.GRAY, ((ColorDrawable) hit.getBackground()).getColor());
    }

    @Test
    public void showsTheLawDetails() {
        MainActivity activity = startWithData();
        open(activity, 0);
        menu(activity, R.id.info);
        MetaInfoFragment info = shown(activity, MetaInfoFragment.class);
        // The details list gets its adapter only after a delay, hence the wait before reading it.
        waitFor("details", () -> info.getListAdapter() != null);
        ListView list = info.getListView();
        layout(list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.append(texts(list.getChildAt(i)));
        // Rows alternate label and value, each text followed by a bar.
        assertEquals("法规名称|示例合同法|颁布机构|全国人民代表大会常务委员会|效力级别|法律|效力状况|现行有效|"
                + "生效时间|2019-03-15|", rows.toString());
        assertEquals(activity.getString(R.string.title_metainfo), title(activity).toString());
    }

    @Test
    public void addsTheOpenLawToUserSubjects() {
        MainActivity activity = startWithData();
        open(activity, 0);
        menu(activity, R.id.add_to_subject);
        AddToSubjectFragment add = shown(activity, AddToSubjectFragment.class);
        // The user has no subjects yet, so the list starts empty.
        assertEquals(0, add.getListView().getCount());

        menu(activity, R.id.create_new_subject);
        // A name of spaces only creates no subject.
        answer("输入新专题名称", "  ");
        assertEquals("an empty name creates nothing", 0, add.getListView().getCount());
        menu(activity, R.id.create_new_subject);
        answer("输入新专题名称", "我的合同");
        ListView list = add.getListView();
        assertEquals(1, list.getCount());

        // Checking the subject adds the law both to SubjectStore.userSubjects and to the saved
        // copy in user.dat. Unchecking removes it from the saved copy.
        tapRow(list, 0);
        assertTrue(list.isItemChecked(0));
        Subject subject = SubjectStore.userSubjects.get(0);
        assertTrue(subject.containsId(CONTRACT_LAW));
        assertTrue("saved in user.dat", storedSubjects().get(0).containsId(CONTRACT_LAW));

        tapRow(list, 0);
        assertFalse(list.isItemChecked(0));
        assertFalse(storedSubjects().get(0).containsId(CONTRACT_LAW));
    }
}
