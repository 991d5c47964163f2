/*
 * Font-size settings screen. A tap on a size row stores its index in the default SharedPreferences
 * under PREF_LAW_LIST_FONT or PREF_LAW_CONTENT_FONT, then moves the check mark by hand instead of
 * re-binding the list. Rows 1 to 4 choose the list font, rows 6 onward the content font, and rows
 * 0 and 5 are titles. The static getters default to 1 and are read both here and by
 * FontSettingAdapter when it binds rows.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import app.law.list.LawAdapter;
import app.subject.list.SubjectAdapter;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class FontSettingFragment extends ListFragment {
    @Override
    public void onListItemClick(ListView l, View listItem, int position, long id) {
        // Rows 0 and 5 are the title rows, so a tap on them changes nothing.
        if (position == 0 || position == 5) {
            return;
        }
        boolean selectedList;
        int selectedIdx;
        if (position > 5) {
            selectedList = false;
            // Example: a tap on row 8 selects content index 2, and a tap on row 2 selects list
            // index 1.
            selectedIdx = position - 6;
        } else {
            selectedList = true;
            selectedIdx = position - 1;
        }

        SharedPreferences.Editor editor;
        int lastIdx;
        if (selectedList) {
            lastIdx = getListFontSize(getActivity());
            // Tapping the size that is already selected returns early, so no write happens and the
            // check marks stay as they are.
            if (lastIdx == selectedIdx) {
                return;
            }
            editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt("PREF_LAW_LIST_FONT", selectedIdx);
            // commit() writes synchronously. The new value is therefore stored before the adapters
            // are updated and before any later getListFontSize call.
            editor.commit();
            // Only the list font is pushed straight to LawAdapter and SubjectAdapter; the content
            // font branch has no such calls.
            LawAdapter.applyTextStyles(selectedIdx); // 立即改变字体样式
            SubjectAdapter.setTextSizeLevel(selectedIdx);
            listItem.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
            // The old index is turned back into its row: list index 2 becomes row 3.
            lastIdx += 1;
        } else {
            lastIdx = getContentFontSize(getActivity());
            if (lastIdx == selectedIdx) {
                return;
            }
            editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putInt("PREF_LAW_CONTENT_FONT", selectedIdx);
            editor.commit();
            listItem.findViewById(R.id.checkMark).setVisibility(View.VISIBLE);
            // Content index 1 becomes row 7, so that row's check mark is the one cleared.
            lastIdx += 6;
        }

        // The first visible position turns the row number into a child index. A row scrolled out
        // of sight has no child view, so null is returned and skipped.
        View lastListItem = l.getChildAt(lastIdx - l.getFirstVisiblePosition());
        if (lastListItem != null) {
            View checkMark = lastListItem.findViewById(R.id.checkMark);
            checkMark.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_font_setting, container, false);

        // 初始化列表项数据
        String[] cellTitles = getActivity().getResources().getStringArray(R.array.font_setting);
        // The order of the string array must match the row layout that the adapter and the click
        // handler assume, with titles at 0 and 5.
        ListAdapter cellAdapter = new FontSettingAdapter(getActivity(), cellTitles);
        setListAdapter(cellAdapter);

        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity activity = (MainActivity) getActivity();
        activity.showDrawerNavigation();

        activity.getSupportActionBar().setTitle(R.string.setting_item_font);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Activity activity = getActivity();
            activity.onBackPressed();
            return true;
        }
        return false;
    }

    public static int getContentFontSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference reads as index 1, so row 7 is checked before any choice has been
        // made.
        return settings.getInt("PREF_LAW_CONTENT_FONT", 1);
    }

    public static int getListFontSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset preference reads as index 1, which corresponds to row 2.
        return settings.getInt("PREF_LAW_LIST_FONT", 1);
    }
}
