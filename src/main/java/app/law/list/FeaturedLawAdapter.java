/*
 * Pages meta info records from ContentStore in blocks of 20. reload replaces the items with the
 * first page, and loadMore appends the page that starts at the current item count.
 */
package app.law.list;

import android.content.Context;

import app.storage.ContentStore;

public class FeaturedLawAdapter extends LawAdapter {

    public FeaturedLawAdapter(Context context) {
        super(context);
    }

    @Override
    public void loadMore() {
        // With 40 items loaded this asks for offset 40, count 20.
        items.addAll(ContentStore.queryMetaInfoPage(items.size(), 20));
    }

    @Override
    public void reload() {
        items = ContentStore.queryMetaInfoPage(0, 20);
    }

    @Override
    public int getTotalCount() {
        return ContentStore.countMetaInfo(false);
    }

}
