package app.adapter;

import android.widget.BaseAdapter;

import java.util.Collection;
import java.util.List;

/**
 * An adapter over the very list it is given: edits made through it show in that list, and each
 * edit refreshes the views.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    public final List<T> items;

    public BaseListAdapter(List<T> items) {
        this.items = items;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> collection) {
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public void addAll(int position, Collection<? extends T> collection) {
        items.addAll(position, collection);
        notifyDataSetChanged();
    }

    /** Removes the items at the given positions, which are in ascending order. */
    public void remove(List<Integer> positions) {
        for (int i = positions.size() - 1; i >= 0; --i)
            items.remove((int) positions.get(i));
        notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
