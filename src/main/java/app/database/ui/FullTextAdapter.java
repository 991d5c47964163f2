/*
 * Backs the full-text search list, which mixes law group rows and their hit-line rows in one flat
 * list. allItems holds only groups; filterByLevel rebuilds visibleItems from it with every group
 * collapsed. Expanding or collapsing a group inserts or removes its children directly after it in
 * visibleItems. getView chooses between two row layouts and tags each view, so a recycled view is
 * reused only for a row of the same kind.
 */
package app.database.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.storage.ContentStore;
import app.storage.DataMissingException;

import com.nornevia.readlaw.R;

import java.util.ArrayList;
import java.util.List;

public class FullTextAdapter extends ArrayAdapter {
    public final Context context;
    public ArrayList allItems;
    public ArrayList visibleItems;
    public String[] tokens = new String[0]; // 全文搜索中拆解到的词组

    public FullTextAdapter(Context context, ArrayList items) {
        super(context, 0, items);

        this.context = context;
        // visibleItems is the same list object passed to the super constructor, so the clear, add
        // and subList edits made on it below are what getCount and getItem read.
        visibleItems = items;
        allItems = new ArrayList<>();
    }

    /**
     * 调用 notifyDataSetChanged() 以让用户看到数据的更新变化
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    // 移除条目
    public void collapse(int position) {
        Object item = getItem(position);
        if (item instanceof FulltextGroup) {
            FulltextGroup group = (FulltextGroup) item;

            if (group.expanded) {
                // The span runs from position + 1 up to position + 1 + children.size(), end
                // exclusive; for example, a group at 4 with 3 children clears indices 5, 6 and 7.
                // Clearing the subList view removes those entries from visibleItems itself.
                List sub = visibleItems.subList(position + 1, position + 1 + group.children.size());
                sub.clear();
                group.expanded = false;

                notifyDataSetChanged();
            }
        }
    }

    /**
     * 由数据中找出满足条件的项加入到展示列表中。
     * @param level -1表示不过滤，否则表示只显示处于该级别的法律
     */
    public void filterByLevel(int level) {
        // 数据源更改，将所有元素加入到展示列表中
        visibleItems.clear();
        // Elements are cast as they are read, so this works only while allItems holds
        // FulltextGroup objects, as SearchTask fills it; a plain ResultItem would throw
        // ClassCastException.
        for (FulltextGroup item : (ArrayList<FulltextGroup>) allItems) {
            if (level != -1 && levelOf(item.lawId) != level) {
                continue;
            }
            // 每次都修改展开状态为：收起
            item.expanded = false;
            // A missing name is looked up from stored metadata. If that lookup fails, text stays
            // null, getText shows the placeholder, and the next filter pass tries again.
            if (item.text == null) {
                try {
                    item.text = ContentStore.getMetaInfo(item.lawId).coreName;
                } catch (DataMissingException e) { }
            }
            visibleItems.add(item);
        }
    }

    public static int levelOf(int lawId) {
        // The top three bits give 0 to 7, with >>> keeping the result non-negative, and every
        // value from 3 up folds into 3; for example, 0x40000005 gives 2, and 0xE0000001 gives 7,
        // which is returned as 3.
        int level = (lawId & 0xE0000000) >>> 29;
        if (level >= 3)
            level = 3;
        return level;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof FulltextGroup) {
            FulltextGroup group = (FulltextGroup) item;
            // Tag 1 marks a group row and tag 2 a hit row; a recycled view that has no tag or the
            // other tag is replaced by a fresh inflation.
            if (view == null || view.getTag() == null || (int) view.getTag() != 1) {
                view = LayoutInflater.from(context).inflate(R.layout.cell_fts_law, parent, false);
                view.setTag(1);
                // A fresh row sets the caret image only when the group is expanded and otherwise
                // keeps whatever the layout inflates; a reused row sets it in both states, because
                // it may still show another group's caret.
                if (group.expanded)
                    ((ImageView) view.findViewById(R.id.carat)).setImageResource(R.drawable.carat_open);

                TextView textView = view.findViewById(R.id.textView);
                textView.setText(group.getText());
            } else {
                ((ImageView) view.findViewById(R.id.carat)).setImageResource(group.expanded ? R.drawable.carat_open : R.drawable.carat);

                TextView textView = view.findViewById(R.id.textView);
                textView.setText(group.getText());
            }
        } else {
            // Any item that is not a group is cast to HighlightItem, so no other type may appear
            // in visibleItems.
            HighlightItem hl = (HighlightItem) item;

            if (view == null || view.getTag() == null || (int) view.getTag() != 2) {
                view = LayoutInflater.from(context).inflate(R.layout.cell_fts_lawnode, parent, false);
                view.setTag(2);

                TextView textView = view.findViewById(R.id.textView);
                textView.setText(hl.getSpannable());
            } else {
                TextView textView = view.findViewById(R.id.textView);
                textView.setText(hl.getSpannable());
            }

        }

        return view;
    }
}
