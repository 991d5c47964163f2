/*
 * Lists laws as checkbox rows for adding to a subject. By default it pages through ContentStore 20
 * at a time with a trailing reveal-more row; when showAll is set, it shows a full search result
 * without that row. Ticks come from selectedIds, which starts from the subject's leaf ids and is
 * toggled by SelectLawFragment.
 */
package app.law.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nornevia.readlaw.R;
import com.nornevia.readlaw.subject.Subject;

import app.storage.ContentStore;
import app.storage.MetaInfo;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * SelectLawFragment 专用 Adapter
 */
public class SelectLawAdapter extends ArrayAdapter<MetaInfo> {

  /**
   * 显示全部，不追加“查看更多”
   */
  public boolean showAll = false;

  public Context context;
  /**
   * The same list object handed to ArrayAdapter, so getItem and lawList see the same entries;
   * SearchTask and SelectLawFragment change it in place.
   */
  public ArrayList<MetaInfo> lawList;
  public HashSet<Integer> selectedIds;

  public SelectLawAdapter(Context ctx, ArrayList<MetaInfo> list, Subject subject) {
    super(ctx, 0, list);
    this.context = ctx;
    this.lawList = list;
    // A new HashSet copy, so toggling ticks here does not change the subject's own collection; the
    // fragment updates the subject separately.
    this.selectedIds = new HashSet<Integer>(subject.getLeafIds());

    reload();
  }

  /**
   * 全量刷新
   */
  public final void reload() {
    // Replaces the contents with the first page: offset 0, 20 entries.
    lawList.clear();
    lawList.addAll(ContentStore.queryMetaInfoPage(0, 20));

    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    int size = lawList.size();
    if (showAll) {
      return size;
    } else {
      // 20 loaded with 150 laws in ContentStore gives 21 rows, the last being the reveal-more row.
      if (ContentStore.countMetaInfo(false) > size) {
        return size + 1;
      }
      return size;
    }
  }

  @Override
  public int getItemViewType(int position) {
    if (position == lawList.size()) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  /**
   * This adapter's own trailing row, separate from LawAdapter's reveal-more view.
   */
  public View revealMoreView;

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position == lawList.size()) {
      if (revealMoreView == null) {
        revealMoreView = LayoutInflater.from(context).inflate(
            R.layout.cell_reveal_more, parent, false);
      }
      return revealMoreView;
    }

    View view = convertView;
    if (view == null) {
      final LayoutInflater inflater = LayoutInflater.from(context);
      view = inflater.inflate(R.layout.cell_select_law, parent, false);
    }

    MetaInfo info = lawList.get(position);
    TextView corename = view.findViewById(R.id.textView);
    corename.setText(info.coreName);

    // The checkbox is set on every bind because reused rows still carry the previous law's tick.
    boolean checked = selectedIds.contains(info.ulid);
    CheckBox cb = view.findViewById(R.id.checkBox);
    cb.setChecked(checked);

    return view;
  }

}
