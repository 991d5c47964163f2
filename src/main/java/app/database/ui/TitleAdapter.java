/*
 * Backs the title search list, where each row is a single law name. allItems holds every hit, and
 * filterByLevel refills visibleItems, the list passed to ArrayAdapter, so notifyDataSetChanged can
 * show the new rows. Rows use a single layout.
 */
package app.database.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.storage.ContentStore;
import app.storage.DataMissingException;

import com.nornevia.readlaw.R;

import java.util.ArrayList;

public class TitleAdapter extends ArrayAdapter<ResultItem> {
    public final Context context;
    public ArrayList<ResultItem> allItems;
    public ArrayList<ResultItem> visibleItems;

    public TitleAdapter(Context context, ArrayList<ResultItem> items) {
        super(context, 0, items);

        this.context = context;
        // visibleItems is the same list object given to the super constructor, so filterByLevel's
        // edits change what the list displays.
        visibleItems = items;
        allItems = new ArrayList<>();
    }

    /**
     * 调用 notifyDataSetChanged() 以让用户看到数据的更新变化
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 由数据中找出满足条件的项加入到展示列表中。
     * @param level -1表示不过滤，否则表示只显示处于该级别的法律
     */
    public void filterByLevel(int level) {
        // 数据源更改，将所有元素加入到展示列表中
        visibleItems.clear();
        for (ResultItem item : allItems) {
            // Levels come from FullTextAdapter.levelOf, so both lists sort laws by the same
            // top-bit rule; a level of -1 keeps every item.
            if (level != -1 && FullTextAdapter.levelOf(item.lawId) != level) {
                continue;
            }
            // Names are looked up while filtering; an item whose metadata is missing keeps null
            // text and shows "..." until a later filter pass succeeds.
            if (item.text == null) {
                try {
                    item.text = ContentStore.getMetaInfo(item.lawId).coreName;
                } catch (DataMissingException e) { }
            }
            visibleItems.add(item);
        }
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        ResultItem item = getItem(position);
        // Only one row layout is inflated here, so a recycled view is filled in place.
        if (view != null) {
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(item.getText());
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.cell_ts_law, parent, false);
            TextView textView = view.findViewById(R.id.textView);
            textView.setText(item.getText());
        }

        return view;
    }
}
