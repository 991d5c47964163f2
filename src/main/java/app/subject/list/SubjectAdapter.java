/*
 * Lists Subject names with a text size taken from the list-font setting. The constructor reads the
 * setting and stores the matching style in the static textAppearance, which MixedItemAdapter also
 * uses for its subject rows. getView applies the style only when it inflates a new cell; a
 * recycled cell keeps the style it was built with and only gets the new name.
 */
package app.subject.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.settings.FontSettingFragment;

import com.nornevia.readlaw.R;
import com.nornevia.readlaw.subject.Subject;

import java.util.ArrayList;

// Adapter is reused by system subject and custom subject which both contain Subject objects
public class SubjectAdapter extends ArrayAdapter<Subject> {
    public final Context context;
    /**
     * Static, so creating any SubjectAdapter or calling setTextSizeLevel changes the style of
     * cells built afterwards by every adapter reading it.
     */
    public static int textAppearance;

    public SubjectAdapter(@NonNull Context context, ArrayList<Subject> subjects) {
        super(context, 0, subjects);
        this.context = context;
        int level = FontSettingFragment.getListFontSize(this.context);
        setTextSizeLevel(level);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Subject at = getItem(position);
        View cell = convertView;
        if (convertView != null) {
            TextView textView = cell.findViewById(R.id.textView);
            textView.setText(at.name);
        } else {
            LayoutInflater inflater = LayoutInflater.from(this.context);
            cell = inflater.inflate(R.layout.cell_subject_item, parent, false);
            TextView textView = cell.findViewById(R.id.textView);
            textView.setTextAppearance(context, textAppearance);
            textView.setText(at.name);
        }
        return cell;
    }
    public static void setTextSizeLevel(int level) {
        // Levels 0 to 3 map to Small, Medium, Large and Huge; any other value, e.g. 7, falls to
        // the default and gets Medium.
        switch (level) {
            case 0:
                textAppearance = R.style.SubjectCellTitle_Small;
                break;
            case 1:
            default:
                textAppearance = R.style.SubjectCellTitle_Medium;
                break;
            case 2:
                textAppearance = R.style.SubjectCellTitle_Large;
                break;
            case 3:
                textAppearance = R.style.SubjectCellTitle_Huge;
                break;
        }
    }
}
