/*
 * Supplies a ListView with rows of law metadata and, while more laws exist than are loaded, one
 * extra trailing "reveal more" row. Subclasses fill items through reload and loadMore, and report
 * the total through getTotalCount. getCount compares the total with items to decide whether the
 * trailing row exists, and getItemViewType marks that row as type 1 so click handlers can tell it
 * apart. Text styles live in static fields chosen by applyTextStyles from the list font setting,
 * so every adapter and the static createCell/bindCell helpers share them. Those helpers look rows
 * up by index in ContentStore rather than in items, and fall back to placeholder text when data is
 * missing.
 */
package app.law.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nornevia.readlaw.R;

import app.settings.FontSettingFragment;
import app.storage.ContentStore;
import app.storage.DataMissingException;
import app.storage.MetaInfo;

import java.util.List;

/**
 * 法规列表 ListAdapter
 */
public abstract class LawAdapter extends BaseAdapter implements ListAdapter {
  // style ids
  public static int corenameStyle;
  public static int ownerStyle;
  public static int numTagStyle;
  /**
   * Used to inflate rows and to apply text appearances in getView.
   */
  public final Context context;
  /**
   * 已加载的法规条目缓存
   */
  public List<MetaInfo> items;

  /**
   * This adapter's own trailing row. It is inflated once, against the first parent that asks for
   * it, and the same view is returned for the trailing row every time after that.
   */
  public View revealMoreView;

  /**
   * Fills items first, then sets the shared text styles from the saved list font size; getView and
   * getCount read both, so both must be ready before the list asks for rows.
   */
  public LawAdapter(Context context) {
    super();
    this.context = context;
    // reload must leave items non-null, since getCount calls items.size() directly.
    reload();

    applyTextStyles(FontSettingFragment.getListFontSize(context));
  }

  /**
   * Builds a detached law cell for the ContentStore entry at metaInfoIndex, applying the current
   * static styles and tagging the view with a ViewHolder so bindCell can later rebind it without
   * further findViewById calls.
   */
  public static View createCell(LayoutInflater inflater, ViewGroup group,
      int metaInfoIndex) {
    View view = inflater.inflate(R.layout.cell_law_list, group, false);

    ImageView levelIcon = view.findViewById(R.id.level_icon);

    TextView corenameText = view.findViewById(R.id.law_corename_text);
    corenameText.setTextAppearance(group.getContext(), corenameStyle);

    TextView ownerText = view.findViewById(R.id.law_owner_text);
    ownerText.setTextAppearance(group.getContext(), ownerStyle);

    TextView numTag = view.findViewById(R.id.num_tag);
    numTag.setTextAppearance(group.getContext(), numTagStyle);

    ViewHolder holder = new ViewHolder(levelIcon, corenameText, ownerText,
        numTag);
    view.setTag(holder);

    // If the entry cannot be read, the cell is still returned, showing the placeholder content
    // from bindUnknownCell.
    try {
      MetaInfo info = ContentStore.getMetaInfo(metaInfoIndex);

      levelIcon.setImageResource(info.getIconRes());
      corenameText.setText(info.coreName);
      ownerText.setText(info.owner);
      numTag.setText(formatNumTag(info));
    } catch (DataMissingException ignored) {
      bindUnknownCell(holder);
    }

    return view;
  }

  /**
   * Effective laws (effect == 1) show their rank with two decimals, e.g. rlRank 3.14159 gives "*
   * 3.14"; any other effect value shows its effectName instead.
   */
  public static String formatNumTag(MetaInfo info) {
    if (info.effect == 1) {
      return String.format("* %.2f", info.rlRank);
    } else {
      return info.effectName;
    }
  }

  /**
   * Rebinds a view made by createCell; a view without a ViewHolder tag is left unchanged.
   */
  public static void bindCell(View view, int metaInfoIndex) {
    ViewHolder holder = (ViewHolder) view.getTag();
    if (holder == null) {
      return;
    }

    try {
      MetaInfo info = ContentStore.getMetaInfo(metaInfoIndex);
      holder.levelIcon.setImageResource(info.getIconRes());
      holder.corenameText.setText(info.coreName);
      holder.ownerText.setText(info.owner);
      holder.numTag.setText(formatNumTag(info));
    } catch (DataMissingException ignored) {
      bindUnknownCell(holder);
    }
  }

  /**
   * Sets a fallback icon and placeholder strings so a reused cell never keeps the previous law's
   * content.
   */
  public static void bindUnknownCell(ViewHolder holder) {
    if (holder == null) {
      return;
    }

    holder.levelIcon.setImageResource(R.drawable.fl);
    holder.corenameText.setText("未知法规标题");
    holder.ownerText.setText("...");
    holder.numTag.setText("...");
  }

  /**
   * 按字号设置选择列表单元格的文字样式
   */
  public static void applyTextStyles(int setting) {
    // Settings 0 to 3 map to small, medium, large and huge styles, and any other value falls back
    // to medium. Because the fields are static, a change affects cells inflated afterwards by any
    // adapter, not cells that already have their appearance applied.
    switch (setting) {
    case 0:
      corenameStyle = R.style.LawListCellCorename_Small;
      ownerStyle = R.style.LawListCellOwner_Small;
      numTagStyle = R.style.LawListCellNumtag_Small;
      break;
    case 1:
      corenameStyle = R.style.LawListCellCorename_Medium;
      ownerStyle = R.style.LawListCellOwner_Medium;
      numTagStyle = R.style.LawListCellNumtag_Medium;
      break;
    case 2:
      corenameStyle = R.style.LawListCellCorename_Large;
      ownerStyle = R.style.LawListCellOwner_Large;
      numTagStyle = R.style.LawListCellNumtag_Large;
      break;
    case 3:
      corenameStyle = R.style.LawListCellCorename_Huge;
      ownerStyle = R.style.LawListCellOwner_Huge;
      numTagStyle = R.style.LawListCellNumtag_Huge;
      break;
    default:
      corenameStyle = R.style.LawListCellCorename_Medium;
      ownerStyle = R.style.LawListCellOwner_Medium;
      numTagStyle = R.style.LawListCellNumtag_Medium;
      break;
    }
  }

  /**
   * Tag text for a loaded row, read from items rather than from ContentStore.
   */
  public String getLawText(int position) {
    return formatNumTag(items.get(position));
  }

  /**
   * 重写此方法来自定义如何获取所有数据总量用来确定是否继续翻页加载
   */
  public abstract int getTotalCount();

  /**
   * 将新数据添加至翻页缓存
   *
   * @see #refresh()
   */
  public abstract void loadMore();

  /**
   * 清除缓存重新获取数据
   *
   * @see #refresh()
   * @see #loadMore()
   */
  public abstract void reload();

  /**
   * reload alone changes items without telling the ListView; the notify afterwards makes it query
   * getCount again and redraw.
   */
  public void refresh() {
    reload();
    notifyDataSetChanged();
  }

  // -----------------------------------------
  // adapter
  // -----------------------------------------

  @Override
  public boolean areAllItemsEnabled() {
    return true;
  }

  @Override
  public boolean isEnabled(int position) {
    return true;
  }

  @Override
  public int getCount() {
    int size = items.size();
    // One extra row is added when the total exceeds what is loaded: 20 loaded of 57 gives 21 rows,
    // the last being the reveal-more row, while 57 of 57 gives 57 rows and no trailing row.
    if (getTotalCount() > size) {
      size++;
    }
    return size;
  }

  @Override
  public boolean isEmpty() {
    return getCount() == 0;
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so they shift when items change; hasStableIds reports false to match.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public int getItemViewType(int position) {
    // The first position past the loaded items is the trailing row (type 1); all loaded rows share
    // type 0, so the ListView offers law cells for reuse only among law cells.
    if (position == items.size()) {
      return 1;
    } else {
      return 0;
    }
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    if (position == items.size()) {
      if (revealMoreView == null) {
        revealMoreView = LayoutInflater.from(context)
            .inflate(R.layout.cell_reveal_more, parent, false);
      }
      return revealMoreView;
    }

    ImageView levelIcon;
    TextView corenameText;
    TextView ownerText;
    TextView numTag;
    View view;

    // The reveal-more view has no ViewHolder tag. If it comes back as convertView, it must
    // be replaced by a fresh law cell rather than reused.
    if (convertView == null || convertView == revealMoreView) {
      view = LayoutInflater.from(context)
          .inflate(R.layout.cell_law_list, parent, false);

      levelIcon = view.findViewById(R.id.level_icon);

      corenameText = view.findViewById(R.id.law_corename_text);
      corenameText.setTextAppearance(context, corenameStyle);

      ownerText = view.findViewById(R.id.law_owner_text);
      ownerText.setTextAppearance(context, ownerStyle);

      numTag = view.findViewById(R.id.num_tag);
      numTag.setTextAppearance(context, numTagStyle);

      view.setTag(new ViewHolder(levelIcon, corenameText, ownerText, numTag));
    } else {
      view = convertView;

      ViewHolder holder = (ViewHolder) view.getTag();
      levelIcon = holder.levelIcon;
      corenameText = holder.corenameText;
      ownerText = holder.ownerText;
      numTag = holder.numTag;
    }

    // Reused views keep the text styles applied when they were inflated; only their content is
    // rebound here.
    MetaInfo info = items.get(position);
    levelIcon.setImageResource(info.getIconRes());
    corenameText.setText(info.coreName);
    ownerText.setText(info.owner);
    numTag.setText(getLawText(position));

    return view;
  }

  /**
   * Caches the four child views of a law cell in the view's tag so rebinding skips findViewById.
   */
  public static class ViewHolder {
    public final ImageView levelIcon;
    public final TextView corenameText;
    public final TextView ownerText;
    public final TextView numTag;

    public ViewHolder(ImageView iconViewLevel, TextView linlaCorename,
                      TextView linlaOwner, TextView numTag) {
      this.levelIcon = iconViewLevel;
      this.corenameText = linlaCorename;
      this.ownerText = linlaOwner;
      this.numTag = numTag;
    }
  }

}
