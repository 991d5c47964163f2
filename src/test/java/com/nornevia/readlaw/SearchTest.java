/*
 * Drives the app's database screen through its title and full-text searches, checking row texts,
 * the level spinner's filtering, the empty-list messages and which law opens from a tapped row.
 * The static helpers carry each step. section taps a drawer row and returns the DatabaseFragment.
 * submit types a query into the action bar search and waits for the progress header to hide.
 * select moves the spinner, and openAndCloseDrawer forces a menu rebuild. The tests call submit
 * only after section, since submit reads that fragment's view and the current options menu.
 */
package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.database.ui.DatabaseFragment;
import app.database.ui.FullTextAdapter;
import app.database.ui.HighlightItem;
import app.database.ui.ResultItem;
import app.database.ui.SearchTask;
import app.database.ui.TitleAdapter;
import app.law.ui.LawDisplayerFragment;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 8 (title search) and 9 (full-text search), and the level filter they share. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Taps the drawer row at position and idles once the fragment is shown, so its startup work
     * finishes before the caller reads its views; in these tests position 1 is full-text search
     * and position 2 is title search.
     */
    static DatabaseFragment section(MainActivity activity, int position) {
        tapRow(activity.findViewById(R.id.navigation_drawer), position);
        DatabaseFragment screen = shown(activity, DatabaseFragment.class);
        idle();
        return screen;
    }

    /** Opens the action bar's search view, submits the query in it and waits for the answer. */
    static void submit(MainActivity activity, DatabaseFragment screen, String query) {
        // The progress view is fetched before submitting so the wait below watches that same view;
        // the search counts as done only once it is GONE.
        View progress = screen.getView().findViewById(R.id.linlaHeaderProgress);
        MenuItem item = optionsMenu(activity).findItem(R.id.search);
        item.expandActionView();
        search((SearchView) item.getActionView(), query);
        waitFor("search " + query, () -> progress.getVisibility() == View.GONE);
    }

    /** Picks a level in the spinner (the app ignores picks that come faster than 200 ms). */
    static void select(Spinner levels, int position) throws InterruptedException {
        // Sleeping 250 ms keeps each pick past the 200 ms window even when two selects run back to
        // back.
        Thread.sleep(250);
        levels.setSelection(position);
        // Laying out the spinner and idling lets the new selection reach the list before the
        // caller counts rows.
        layout(levels);
        idle();
    }

    /** Opens and closes the drawer, which rebuilds the options menu. */
    static void openAndCloseDrawer(MainActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    static String rowText(ListView list, int position) {
        // Reads the R.id.textView of the view rowView builds for the position, so it checks what
        // the adapter renders, not the item object.
        return ((TextView) rowView(list, position).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void titleSearchListsTitlesFiltersByLevelAndOpensALaw() throws Exception {
        // Before any query the empty text is blank and the splash view shows.
        MainActivity activity = startWithData();
        DatabaseFragment screen = section(activity, 2);
        TextView empty = screen.getView().findViewById(android.R.id.empty);
        // A drawer round trip before the first search must leave the empty text blank.
        openAndCloseDrawer(activity);
        assertEquals("", empty.getText().toString());
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.splash).getVisibility());
        // The query 合同 matches three titles; after it the splash hides and the action bar title is
        // the query in double quotes.
        submit(activity, screen, "合同");
        ListView list = screen.getListView();
        assertEquals(3, list.getCount());
        assertEquals("示例合同法", rowText(list, 0));
        assertEquals("示例电子合同备案管理办法", rowText(list, 2));
        assertEquals(View.GONE, screen.getView().findViewById(R.id.splash).getVisibility());
        assertEquals("\"合同\"", title(activity).toString());

        Spinner levels = (Spinner) optionsMenu(activity).findItem(R.id.spinner).getActionView();
        assertTrue("the level filter is on the action bar", levels.isShown());
        // Spinner position 4 keeps one of the three titles, the one that was last in the
        // unfiltered list.
        select(levels, 4);
        assertEquals(1, list.getCount());
        assertEquals("示例电子合同备案管理办法", rowText(list, 0));
        openAndCloseDrawer(activity);
        assertEquals("a drawer round trip keeps the filter", 1, list.getCount());
        // The drawer round trip rebuilds the menu, so the spinner is fetched again instead of
        // reusing the earlier view.
        levels = (Spinner) optionsMenu(activity).findItem(R.id.spinner).getActionView();
        // Position 2 matches none of the three titles, so the list empties and the empty view
        // shows the per-category message.
        select(levels, 2);
        assertEquals(0, list.getCount());
        assertEquals(activity.getString(R.string.no_search_result_in_database_category),
                empty.getText().toString());
        // Position 0 removes the filter, and all three titles return.
        select(levels, 0);
        assertEquals(3, list.getCount());

        // Row 1 of the unfiltered list opens law 0x40000004, which levelOf puts at level 2 because
        // its top three bits are 010.
        tapRow(list, 1);
        assertEquals(0x40000004, shown(activity, LawDisplayerFragment.class).lawId);
    }

    @Test
    public void titleSearchSaysWhenNothingIsFoundOrTheNetworkFails() throws Exception {
        MainActivity activity = startWithData();
        DatabaseFragment screen = section(activity, 2);
        // A first real search fills the list with three rows, so the later emptying can be
        // observed.
        submit(activity, screen, "合同");
        ListView list = screen.getListView();
        // the answer changes the results on the UI thread only, where the list reads them
        Thread worker = new Thread(new SearchTask(screen, "没有这个词",
                screen.getView().findViewById(R.id.linlaHeaderProgress), optionsMenu(activity)));
        // The task runs on a plain thread, and join makes sure it has returned before the count
        // check.
        worker.start();
        worker.join();
        // Right after join the adapter still holds the old three rows; idle runs the posted
        // update, which empties the list and sets the no-result-at-all message.
        assertEquals(3, list.getAdapter().getCount());
        idle();
        assertEquals(0, list.getCount());
        assertEquals(activity.getString(R.string.no_search_result_in_database_all_ts),
                ((TextView) screen.getView().findViewById(android.R.id.empty)).getText().toString());
        Thread.sleep(1100);
        // With the network off, the same search gives the network toast instead of a result list.
        offline(() -> submit(activity, screen, "合同"));
        waitForToast("网络不畅，稍候再试");
    }

    @Test
    public void fullTextSearchShowsHitLinesAndOpensTheLawAtTheHit() {
        MainActivity activity = startWithData();
        // Drawer position 1 is full-text search; 当事人 hits five laws, listed in this order.
        DatabaseFragment screen = section(activity, 1);
        submit(activity, screen, "当事人");
        ListView list = screen.getListView();
        String[] laws = {"示例合同法", "示例劳动法", "最高人民法院关于审理示例劳动合同纠纷案件适用法律的解释",
                "示例电子合同备案管理办法", "示例劳动保障监察条例"};
        assertEquals(laws.length, list.getCount());
        for (int i = 0; i < laws.length; i++)
            assertEquals(laws[i], rowText(list, i));

        // Tapping a law row expands it in place with four hit lines below it, so the count grows
        // from 5 to 9.
        tapRow(list, 0);
        waitFor("hit lines", () -> list.getCount() == laws.length + 4);
        // Row 1 is a HighlightItem; row 2 begins with the article number, an ideographic space and
        // the query, and its spannable colours exactly the query text.
        assertTrue(list.getAdapter().getItem(1) instanceof HighlightItem);
        assertTrue(rowText(list, 2).startsWith("第三条\u3000当事人"));
        Spanned line = ((HighlightItem) list.getAdapter().getItem(2)).getSpannable();
        ForegroundColorSpan[] spans = line.getSpans(0, line.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals("当事人", line.subSequence(line.getSpanStart(spans[0]), line.getSpanEnd(spans[0])).toString());

        // a sideways swipe on a hit line collapses its law
        swipe(list, 3);
        assertEquals(laws.length, list.getCount());

        tapRow(list, 0);
        waitFor("hit lines", () -> list.getCount() == laws.length + 4);
        // The expanded hit lines must survive the menu rebuild caused by a drawer round trip.
        openAndCloseDrawer(activity);
        assertEquals("the hit lines stay open", laws.length + 4, list.getCount());
        // Row 2 is a hit line of law 1, so the law opens with entry 4 highlighted and still lists
        // all eight of its rows.
        tapRow(list, 2);
        LawDisplayerFragment law = shown(activity, LawDisplayerFragment.class);
        waitFor("law", () -> law.loaded);
        assertEquals(1, law.lawId);
        assertEquals(new ArrayList<>(java.util.List.of(4)), new ArrayList<>(law.highlightedIds));
        assertEquals("the whole law shows", 8, law.getListView().getCount());

        // Back returns to the same DatabaseFragment instance with its results intact; the
        // second-to-last row is law 0x60000005, level 3 by levelOf, and its screen must show the
        // pay panel.
        activity.onBackPressed();
        idle();
        DatabaseFragment again = shown(activity, DatabaseFragment.class);
        assertSame(screen, again);
        ListView results = again.getListView();
        tapRow(results, results.getCount() - 2);
        LawDisplayerFragment denied = shown(activity, LawDisplayerFragment.class);
        assertEquals(0x60000005, denied.lawId);
        waitFor("pay panel", () -> denied.getView().findViewById(R.id.challenge_to_pay).getVisibility() == View.VISIBLE);
    }

    @Test
    public void levelOfTakesTheTopThreeBitsAndFoldsTheRestIntoThree() {
        startWithData();
        // The asserts expect levelOf to take the top three bits: 0x40000123 gives 2, 0x60000005
        // gives 3, and 0x80000001 (4) and 0xE0000001 (7) both fold to 3.
        assertEquals(0, FullTextAdapter.levelOf(0x00000001));
        assertEquals(1, FullTextAdapter.levelOf(0x20000003));
        assertEquals(2, FullTextAdapter.levelOf(0x40000123));
        assertEquals(3, FullTextAdapter.levelOf(0x60000005));
        assertEquals(3, FullTextAdapter.levelOf(0x80000001));
        assertEquals(3, FullTextAdapter.levelOf(0xE0000001));

        // The adapter is fed ids directly through allItems; filtering by 3 keeps only 0x80000001,
        // whose title is not found and reads as ..., and -1 brings all three back.
        TitleAdapter adapter = new TitleAdapter(org.robolectric.RuntimeEnvironment.getApplication(), new ArrayList<>());
        for (int id : new int[] {1, 0x20000003, 0x80000001})
            adapter.allItems.add(new ResultItem(id));
        adapter.filterByLevel(3);
        assertEquals(1, adapter.getCount());
        assertEquals("unknown titles show as ...", "...", adapter.getItem(0).getText());
        adapter.filterByLevel(-1);
        assertEquals(3, adapter.getCount());
        assertEquals("示例合同法", adapter.getItem(0).getText());
    }
}
