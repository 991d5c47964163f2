/*
 * Lists parsed law nodes, with each row's text colored blue where words of the adapter's keyword
 * occur. getView reuses a recycled cell when one is given and otherwise inflates the terminal-node
 * cell; in both cases the text comes from LawParser.highlightKeywords with the current keyword.
 */
package app.law.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.adapter.BaseListAdapter;

import com.nornevia.readlaw.R;

import java.util.ArrayList;

public class LawTreeAdapter2 extends BaseListAdapter<LawParser> {
    @NonNull public final Context context;
    /**
     * Must be non-null before any row is drawn, since highlightKeywords splits it on whitespace.
     */
    public String keyword;

    public LawTreeAdapter2(@NonNull Context context, @NonNull ArrayList<LawParser> displayed) {
        super(displayed);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LawParser at = items.get(position);
        View cell = convertView;
        
        if (convertView != null) {
            TextView textView = cell.findViewById(R.id.textView);
            textView.setText(at.highlightKeywords(keyword));
            return cell;
        }

        LayoutInflater inflater = LayoutInflater.from(this.context);
        cell = inflater.inflate(R.layout.cell_law_terminal_node, parent, false);
        TextView textView = cell.findViewById(R.id.textView);
        textView.setText(at.highlightKeywords(keyword));
        return cell;
    }
}
