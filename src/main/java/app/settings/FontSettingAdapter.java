/*
 * Binds the font-size settings list from a flat String array. Positions 0 and 5 are section titles
 * with their own layout. Positions 1 to 4 map to list-font indices 0 to 3, and positions 6 onward
 * map to content-font indices from 0. A size row shows its check mark only when its index equals
 * the value read through FontSettingFragment's preference getters.
 */
package app.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nornevia.readlaw.R;

public class FontSettingAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    public FontSettingAdapter(Context context, String[] items) {
        // Resource 0 is passed because getView inflates its own layouts and never uses the one
        // ArrayAdapter would inflate.
        super(context, 0, items);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Rows 0 and 5 are the title cells. FontSettingFragment.onListItemClick skips these same
        // two positions.
        if (position == 0 || position == 5) {
            return 1; // CELL1 (Title Cell)
        } else {
            return 0; // CELL0 (Normal Cell)
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View contentView; // 一级UI
        int objViewType = getItemViewType(position);
        if (convertView == null) {
            // With two view types declared, the ListView only recycles a convertView of the
            // matching type, so a reused view already has the right layout.
            int layoutId = objViewType == 0 ? R.layout.cell_font_setting : R.layout.cell_font_setting_title;
            contentView = inflater.inflate(layoutId, null); // 每次只填充一屏范围内的控件
        } else {
            contentView = convertView;
        }

        TextView textView = contentView.findViewById(R.id.textView);
        textView.setText(getItem(position));

        // A recycled size row may still show the mark of another size.
        if (objViewType == 0)
            contentView.findViewById(R.id.checkMark).setVisibility(View.INVISIBLE);

        // 显示当前设置的字体尺寸
        int settingIdx;
        // Example: position 3 gives list index 2. With the stored default of 1, the check mark
        // appears on position 2.
        if (position < 5) {
            settingIdx = position - 1;
            if (settingIdx == FontSettingFragment.getListFontSize(getContext())) {
                View checkMark = contentView.findViewById(R.id.checkMark);
                checkMark.setVisibility(View.VISIBLE);
            }
        } else {
            // Example: position 7 gives content index 1, which is the row checked when the
            // preference is unset.
            settingIdx = position - 6;
            if (settingIdx == FontSettingFragment.getContentFontSize(getContext())) {
                View checkMark = contentView.findViewById(R.id.checkMark);
                checkMark.setVisibility(View.VISIBLE);
            }
        }

        return contentView;
    }

}
