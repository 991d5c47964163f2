/*
 * Turns LawParser nodes into list rows using three layouts: a level 0 node becomes the title, a
 * bold node the terminal-node cell, and any other node an outline cell with a carat and
 * indentation. Text styles are chosen once in the constructor from the content font size setting,
 * so a new size takes effect only with a new adapter. A recycled view is reused only when its tag
 * names the layout the row needs (1 outline, 2 terminal). The title view is inflated once and
 * returned for every title row.
 */
package app.law.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

import app.settings.FontSettingFragment;
import app.adapter.BaseListAdapter;

import java.util.ArrayList;
import java.util.HashSet;

public class LawTreeAdapter extends BaseListAdapter<LawParser> {

    /**
     * Used to inflate row layouts and to apply the text appearance styles.
     */
    public final Context context;

    /**
     * Inflated for the first level 0 row and returned for every later one. Its text is set only at
     * inflation, so it keeps the first title's text.
     */
    public View cachedTitleView = null;

    /**
     * Style resource ids fixed by the constructor's font size switch.
     */
    public int titleStyle;
    public int outlineStyle;
    public int terminalStyle;

    /**
     * 需要高亮显示的律条id
     */
    public HashSet<Integer> highlightedIds;

    /**
     * The highlighted set is stored as the caller's own object, so changes made to it later show
     * when rows are next bound.
     */
    public LawTreeAdapter(Context context, ArrayList<LawParser> items,
                          HashSet<Integer> highlightedIds) {
        super(items);
        this.context = context;
        this.highlightedIds = highlightedIds;

        //根据字体大小设置选择样式
        switch (FontSettingFragment.getContentFontSize(this.context)) {
            // Sizes 0 to 3 run from small to huge. Any other value falls back to medium, the same
            // as 1.
            case 0:
                titleStyle = R.style.LawTitle_Small;
                outlineStyle = R.style.LawOutline_Small;
                terminalStyle = R.style.LawTerminal_Small;
                break;
            case 1:
                titleStyle = R.style.LawTitle_Medium;
                outlineStyle = R.style.LawOutline_Medium;
                terminalStyle = R.style.LawTerminal_Medium;
                break;
            case 2:
                titleStyle = R.style.LawTitle_Large;
                outlineStyle = R.style.LawOutline_Large;
                terminalStyle = R.style.LawTerminal_Large;
                break;
            case 3:
                titleStyle = R.style.LawTitle_Huge;
                outlineStyle = R.style.LawOutline_Huge;
                terminalStyle = R.style.LawTerminal_Huge;
                break;
            default:
                titleStyle = R.style.LawTitle_Medium;
                outlineStyle = R.style.LawOutline_Medium;
                terminalStyle = R.style.LawTerminal_Medium;
                break;
        }
    }

    /**
     * 判断是否创建一个新的convertView
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LawParser node = items.get(position);
        if (node.level == 0) {
            if (this.cachedTitleView == null) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.cell_law_title, parent, false);
                TextView textView = view.findViewById(R.id.textView);
                textView.setTextAppearance(this.context, this.titleStyle);
                textView.setText(node.text);
                this.cachedTitleView = view;
            }
            return this.cachedTitleView;
        } else if (node.isBold) {
            View ret = null;
            //convertView != null说明当前正在滑动或使用过
            if (convertView != null) {
                Object tag = convertView.getTag();
                // Tag 2 marks a cell inflated by this branch. A reused view keeps the text style
                // it got at inflation, so only its text and background are reset.
                if (tag != null && (Integer) tag == 2) { /* cell_law_terminal_node */
                    TextView textView = convertView.findViewById(R.id.textView);
                    textView.setText(node.getSpannable());
                    // A reused cell's background is reset to readingColor, so gray left by an
                    // earlier highlighted row does not stay.
                    ret = convertView;

                    //将convertView的背景色设为readingColor
                    convertView.setBackgroundColor(MainActivity.readingColor);
                }
            }
            if (ret == null) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.cell_law_terminal_node, parent, false);
                view.setTag(2); /* cell_law_terminal_node */
                TextView textView = view.findViewById(R.id.textView);
                textView.setTextAppearance(this.context, this.terminalStyle);
                textView.setText(node.getSpannable());
                ret = view;
            }
            // Highlighting matches on the node's id, not on its position.
            if (this.highlightedIds != null && this.highlightedIds.contains(node.id)) {
                //设置背景色
                ret.setBackgroundColor(Color.GRAY);
            }
            return ret;
        } else {
            View ret = null;
            //convertView != null说明当前正在滑动或使用过
            if (convertView != null) {
                Object tag = convertView.getTag();
                // Tag 1 marks a cell inflated by the outline branch below. Any other tag, or none,
                // causes a fresh inflation.
                if (tag != null && (Integer) tag == 1) { /* cell_law_structure_node */
                    TextView textView = convertView.findViewById(R.id.textView);
                    textView.setText(node.text);
                    ret = convertView;
                }
            }
            if (ret == null) {
                View view = LayoutInflater.from(this.context).inflate(R.layout.cell_law_structure_node, parent, false);
                view.setTag(1); /* cell_law_structure_node */
                TextView textView = view.findViewById(R.id.textView);
                textView.setTextAppearance(this.context, this.outlineStyle);
                textView.setText(node.text);
                ret = view;
            }
            // The carat and indent are applied to reused and fresh cells alike, since both depend
            // on the node and not on the view.
            this.updateCaratIcon(ret, node);
            this.applyIndent(ret, node);
            return ret;
        }
    }

    //根据hasChildren值选择carat图标
    public final void updateCaratIcon(View view, LawParser node) {
        ImageView carat = view.findViewById(R.id.carat);
        // carat_open shows when hasChildren is true, the flag the fragment sets when a node is
        // expanded.
        int caratId = node.hasChildren ? R.drawable.carat_open : R.drawable.carat;
        carat.setImageResource(caratId);
    }

    //根据level缩进文字
    public final void applyIndent(View view, LawParser node) {
        // Left padding is (level−1)*12+8 pixels. Example: level 1 gives 8, level 2 gives 20, level
        // 3 gives 32. Only the left edge changes.
        view.setPadding((node.level - 1) * 12 + 8, view.getPaddingTop(),
                view.getPaddingRight(), view.getPaddingBottom());
    }
}
