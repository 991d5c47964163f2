/*
 * Checks the two lists of laws a user browses: the featured list, paged and ordered by rank, and
 * the history of viewed laws with its two orderings and removal. Rows are read as MetaInfo through
 * lawAt. The tests also check what survives a restart: the history counts and a 查看更多 row built for
 * the new activity.
 */
package com.nornevia.readlaw;

import static com.nornevia.readlaw.AppDriver.*;
import static org.junit.Assert.*;

import android.widget.ListView;

import app.database.ui.DatabaseFragment;
import app.law.list.FeaturedLawFragment;
import app.law.list.HistoryAdapter;
import app.law.list.HistoryFragment;
import app.law.ui.LawDisplayerFragment;
import app.storage.MetaInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3 (featured laws) and 12 (history). */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    /**
     * Both lists hold MetaInfo rows, and coreName is the name shown for the law.
     */
    static String lawAt(ListView list, int position) {
        return ((MetaInfo) list.getAdapter().getItem(position)).coreName;
    }

    @Test
    public void featuredLawsComeByRankTwentyAPage() {
        MainActivity activity = startWithTwentyMoreLaws();
        ListView list = shown(activity, FeaturedLawFragment.class).getListView();
        // The first page holds 20 laws and ends with the 查看更多 row at position 20.
        assertEquals("20 laws and the 查看更多 row", 21, list.getCount());
        assertEquals("示例合同法", lawAt(list, 0));
        assertEquals("示例劳动法", lawAt(list, 1));
        assertEquals("补充法规13", lawAt(list, 19));
        assertTrue(texts(rowView(list, 20)).contains("查看更多"));

        // Tapping 查看更多 fetches the next page, after which the list has 26 rows, with 补充法规19 at 25.
        tapRow(list, 20);
        waitFor("next page", () -> list.getCount() == 26);
        assertEquals("补充法规19", lawAt(list, 25));

        tapRow(list, 1);
        // Row 1 opens law id 2.
        assertEquals(2, shown(activity, LawDisplayerFragment.class).lawId);
        activity.onBackPressed();
        idle();
        shown(activity, FeaturedLawFragment.class);
        // title_search opens DatabaseFragment in title-search mode.
        menu(activity, R.id.title_search);
        assertTrue(shown(activity, DatabaseFragment.class).titleSearch);

        MainActivity again = restart();
        ListView newList = shown(again, FeaturedLawFragment.class).getListView();
        // The row's context must be the new activity, so the row view is not carried over from the
        // first start.
        assertSame("a new start's 查看更多 row is its own", again, rowView(newList, 20).getContext());
    }

    @Test
    public void historyListsViewedLawsNewestFirstOrByCountAndKeepsThem() {
        MainActivity activity = startWithData();
        // Opens row 0 twice and row 1 once, giving view counts of 2 and 1.
        int[] views = {0, 0, 1};
        for (int row : views) {
            tapRow(shown(activity, FeaturedLawFragment.class).getListView(), row);
            shown(activity, LawDisplayerFragment.class);
            activity.onBackPressed();
            idle();
        }
        tapRow(activity.findViewById(R.id.navigation_drawer), 5);
        HistoryFragment history = shown(activity, HistoryFragment.class);
        ListView list = history.getListView();
        assertEquals(2, list.getCount());
        // Newest first: the law viewed last leads, and each row ends with its view count.
        assertEquals("示例劳动法|全国人民代表大会常务委员会|* 1|", texts(rowView(list, 0)));
        assertEquals("示例合同法|全国人民代表大会常务委员会|* 2|", texts(rowView(list, 1)));

        // order_by toggles between ordering by count and newest first.
        menu(activity, R.id.order_by);
        assertEquals("示例合同法", lawAt(list, 0));
        menu(activity, R.id.order_by);
        assertEquals("示例劳动法", lawAt(list, 0));

        // Removing row 0 drops that law. After a restart its count is gone, while the other law's
        // count of 2 is kept.
        assertTrue(contextItem(activity, R.id.remove_from_history, list, 0));
        assertEquals(1, list.getCount());
        assertEquals("示例合同法", lawAt(list, 0));

        activity = restart();
        assertEquals(Integer.valueOf(2), HistoryAdapter.viewCounts.get(1));
        assertFalse(HistoryAdapter.viewCounts.containsKey(2));
        tapRow(activity.findViewById(R.id.navigation_drawer), 5);
        assertEquals(1, shown(activity, HistoryFragment.class).getListView().getCount());
    }
}
