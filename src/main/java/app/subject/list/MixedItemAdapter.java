/*
 * Builds rows for one list holding both Subject objects and Integer law ids. getView picks the row
 * kind from the item's type: subjects get a subject cell styled with SubjectAdapter's shared text
 * appearance, and law ids are drawn by LawAdapter's createCell and bindCell. A recycled view is
 * reused only when its tag holds the holder type matching the item; otherwise a new cell is built.
 */
package app.subject.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.law.list.LawAdapter;

import com.nornevia.readlaw.R;
import com.nornevia.readlaw.subject.Subject;

import java.util.ArrayList;

// Adapter for a list mixing Subject items and law ids (Integer)
public class MixedItemAdapter extends ArrayAdapter<Object> {
    @NonNull public final Context context;
    public MixedItemAdapter(@NonNull Context context, ArrayList<Object> items) {
        super(context, 0, items);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Object at = getItem(position);
        View cell = convertView;
        if (at instanceof Subject) {
            Subject sj = (Subject) at;
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag != null && tag instanceof ViewHolder) {
                    ViewHolder vh = (ViewHolder) tag;
                    vh.titleView.setText(sj.name);
                    return cell;
                }
            }

            LayoutInflater inflater = LayoutInflater.from(this.context);
            cell = inflater.inflate(R.layout.cell_subject_item, parent, false);
            TextView textView = cell.findViewById(R.id.textView);
            textView.setTextAppearance(context, SubjectAdapter.textAppearance);
            textView.setText(sj.name);
            // The holder tag marks this cell as a subject cell and keeps its TextView, so reuse
            // needs no further lookup.
            cell.setTag(new ViewHolder(textView));
        } else {
            // Any item that is not a Subject is cast to Integer, so the list must hold only these
            // two types.
            Integer lawId = (Integer) at;
            if (convertView != null) {
                Object tag = convertView.getTag();
                if (tag != null && tag instanceof LawAdapter.ViewHolder) {
                    LawAdapter.bindCell(convertView, lawId);
                    return cell;
                }
            }
            cell = LawAdapter.createCell(LayoutInflater.from(this.context), parent, lawId);
        }
        return cell;
    }

    /**
     * Holds a subject cell's title view; its type in the tag tells getView the cell was built for
     * a subject.
     */
    public static class ViewHolder {
        @NonNull public final TextView titleView;

        public ViewHolder(@NonNull TextView titleView) {
            super();
            this.titleView = titleView;
        }
    }

}
