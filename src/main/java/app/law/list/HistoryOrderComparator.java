/*
 * Orders law ids by descending view count from HistoryAdapter.viewCounts. Both ids must be keys in
 * that map, and the constructor ignores its adapter argument.
 */
package app.law.list;

import java.util.Comparator;

public class HistoryOrderComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Integer ulid1 = (Integer) o1;
        Integer ulid2 = (Integer) o2;
        // With counts 3 for ulid1 and 9 for ulid2 this returns 6, so ulid2 sorts first.
        return HistoryAdapter.viewCounts.get(ulid2)
                - HistoryAdapter.viewCounts.get(ulid1);
    }

    public HistoryOrderComparator(HistoryAdapter adapter) {
    }
}
