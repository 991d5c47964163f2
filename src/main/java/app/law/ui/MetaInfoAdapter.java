/*
 * Shows a law's metadata as label-value rows: the label for row i is titles[i] and the value is
 * the i-th string given to the constructor, so callers pass values in the order of titles.
 */
package app.law.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nornevia.readlaw.R;

public class MetaInfoAdapter extends ArrayAdapter<String> {
    /**
     * Fixed row labels; there are five, so details may hold at most five entries, as
     * titles[position] is read for each row.
     */
    public static String[] titles = {"法规名称", "颁布机构", "效力级别", "效力状况", "生效时间"};
    public LayoutInflater inflater;

    public MetaInfoAdapter(Context context, String[] details) {
        super(context, 0, details);
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = inflater.inflate(R.layout.cell_metainfo_item, null);
        }
        TextView t = cell.findViewById(R.id.tvTitle);
        t.setText(titles[position]);

        TextView v = cell.findViewById(R.id.tvValue);
        v.setText(getItem(position));

        return cell;
    }
}
