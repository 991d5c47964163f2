/*
 * Shows one law as an expandable outline of LawParser rows and searches inside it. newInstance
 * updates the view count and packs the id, optional prepared content and highlighted node ids into
 * arguments, which onCreate reads back. If loaded is still false, onActivityCreated starts
 * LawLoadTask on a new thread; otherwise it reattaches lawAdapter or searchAdapter according to
 * searching. loadContent parses the content into allItems and derives collapsedItems and the
 * starting visibleItems. Taps and swipes then expand or collapse nodes by inserting or removing
 * rows in lawAdapter. A submitted query sets searching and runs KeywordSearchTask until exitSearch
 * puts lawAdapter back.
 */
package app.law.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.ListFragment;
import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

import app.analytics.AnalyticsEvent;
import app.law.list.HistoryAdapter;
import app.storage.ContentStore;
import app.storage.DataMissingException;
import app.storage.LicenseDeniedException;
import app.touch.ListTouchHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class LawDisplayerFragment extends ListFragment {

    public int lawId;

    /**
     * When non-null, loadContent uses this text instead of fetching from ContentStore. The exact
     * value "SERVICE-DENIAL-BY-BAD-LICENSE" makes loading throw LicenseDeniedException.
     */
    public String preparedContent;

    //是否处于检索状态
    public boolean searching = false;

    //法律素材是否通过LawLoadTask加载完成
    public boolean loaded = false;

    //当前显示的律条(allItems或collapsedItems的副本)
    public ArrayList<LawParser> visibleItems;

    //所有律条
    public ArrayList<LawParser> allItems;

    //不带所有term node的所有律条
    public ArrayList<LawParser> collapsedItems;

    //searchAdapter传参对象
    public ArrayList<LawParser> searchResults;

    /**
     * Outline adapter whose rows are edited in place. A row tap inserts children, collapseItem
     * removes descendants, and the collapse and expand actions refill it from collapsedItems or
     * allItems.
     */
    public LawTreeAdapter lawAdapter;

    /**
     * Built lazily on the first submitted query over searchResults, then reused for later queries.
     */
    public LawTreeAdapter2 searchAdapter;

    //当长按某个item时，记录其所在的位置
    public int contextPosition = -1;

    //在查看法律素材时在搜索栏中进行搜索
    public MenuItem searchItem;

    /**
     * Ids of nodes to shade. A non-empty set makes loadContent start fully expanded, and a tap on
     * a search result replaces its contents with the ids of all results.
     */
    public HashSet<Integer> highlightedIds;

    /**
     * The lists start empty rather than null, so loadContent can append to collapsedItems
     * directly.
     */
    public LawDisplayerFragment() {
        this.visibleItems = new ArrayList<>();
        this.allItems = new ArrayList<>();
        this.collapsedItems = new ArrayList<>();
        this.searchResults = new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //如果已完成load，按照searching状态将对应的adapter用于更新listView
        if (this.loaded) {
            // The adapters live on the fragment instance, so when the view is created again after
            // loading they are reattached without parsing again.
            if (this.searching) {
                this.getListView().setAdapter(this.searchAdapter);
            } else {
                this.getListView().setAdapter(this.lawAdapter);
            }
        } else {
            // The progress header is shown before the task starts and handed to it. The parsing
            // runs on a plain Thread, off the main thread.
            final LinearLayout header = this.getView().findViewById(R.id.linlaHeaderProgress);
            header.setVisibility(View.VISIBLE);
            LawLoadTask loadTask = new LawLoadTask(this, header);
            new Thread(loadTask).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //清空actionbar标题
        ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();

        // The "ULID" key is the same one put into the arguments for AddToSubjectFragment and
        // MetaInfoFragment in onOptionsItemSelected.
        this.lawId = args.getInt("ULID");
        this.preparedContent = args.getString("PREPARED_CONTENT");

        ArrayList<Integer> idList = args.getIntegerArrayList("HIGHLIGHTED_NODE_IDS");
        // With no list passed, the set is empty, which loadContent reads as "start collapsed".
        if (idList != null) {
            this.highlightedIds = new HashSet<Integer>(idList);
        } else {
            this.highlightedIds = new HashSet<Integer>();
        }
    }

    /**
     * 创建显示指定法律的fragment，record为true时记录浏览次数
     */
    public static LawDisplayerFragment newInstance(int lawId, String
            preparedContent, ArrayList<Integer> highlightedIds, boolean record) {
        // Example: a stored count of 3 is replaced by 4, and an id with no entry gets 1. Both
        // flags are then raised for HistoryAdapter. When record is false, none of this happens.
        if (record) {
            if (HistoryAdapter.viewCounts.containsKey(lawId)) {
                int viewCount = HistoryAdapter.viewCounts.get(lawId).intValue();
                HistoryAdapter.viewCounts.remove(Integer.valueOf(lawId));
                HistoryAdapter.viewCounts.put(lawId, Integer.valueOf(viewCount + 1));
            } else {
                HistoryAdapter.viewCounts.put(lawId, 1);
            }
            HistoryAdapter.needsSave = true;
            HistoryAdapter.needsReload = true;
        }
        // The entry event is logged whether or not the view is counted.
        AppHelper.log(AnalyticsEvent.EnterOneLaw, lawId);
        LawDisplayerFragment fragment = new LawDisplayerFragment();
        // Without this call onCreateOptionsMenu would not run, so there would be no search, expand
        // or collapse actions.
        fragment.setHasOptionsMenu(true);
        // The keys must match those read back in onCreate(Bundle): "ULID", "PREPARED_CONTENT" and
        // "HIGHLIGHTED_NODE_IDS".
        Bundle parms = new Bundle(3);
        parms.putInt("ULID", lawId);
        parms.putString("PREPARED_CONTENT", preparedContent);
        parms.putIntegerArrayList("HIGHLIGHTED_NODE_IDS", highlightedIds);
        fragment.setArguments(parms);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_law_displayer, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        //长按不反应
        final ListView listView = this.getListView();
        // Returning true consumes the list's own long click. The context menu is instead opened by
        // ListTouchHandler's long press, after contextPosition has been stored.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                           int arg2, long arg3) {
                return true;
            }
        });

        //设置弹出式（上下文）菜单
        listView.setOnCreateContextMenuListener(this);
        //设置触摸监听器
        listView.setOnTouchListener(new ListTouchHandler(this.getActivity(), listView) {
            @Override
            public void onItemLongPress(int position) {
                // Stored before the menu opens because onContextItemSelected reads it to find the
                // row.
                contextPosition = position;
                listView.showContextMenu();
            }

            @Override
            public void onItemCollapse(int position) {
                // The search results are no outline rows: while searching the swipe does nothing.
                if (searching) return;
                //得到item level
                int level = visibleItems.get(position).level;
                int pos = -1;
                //寻找上级节点
                for (int i = position - 1; i > 0; --i) {
                    if (visibleItems.get(i).level < level) {
                        pos = i;
                        break;
                    }
                }
                //如果pos=-1 即不存在
                if (pos != -1) {
                    collapseItem(pos, visibleItems.get(pos));
                    // Scrolls so the collapsed parent sits at the top of the list.
                    LawDisplayerFragment.this.getListView().setSelectionFromTop(pos, 0);
                }
            }
        });
    }

    /**
     * 长按响应菜单弹出框
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getActivity().getMenuInflater();
        inflater.inflate(R.menu.law_displayer_context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // -1 means no long press has been recorded yet, so the action is consumed without doing
        // anything.
        if (this.contextPosition < 0) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.copy_item:
                ClipboardManager clipboard = (ClipboardManager) this.getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                //得到被选择item的text
                String text = (this.searching ? this.searchAdapter : this.lawAdapter)
                        .getItem(this.contextPosition).text;
                // contextPosition indexes whichever list is on screen, which is why the adapter is
                // picked by searching. This older android.text ClipboardManager takes plain text
                // through setText.
                clipboard.setText(text);
                AppHelper.log(AnalyticsEvent.CopyOneItem,
                        this.contextPosition);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.law_displayer, menu);
        ((MainActivity) this.getActivity()).showDrawerNavigation();
        ((MainActivity) this.getActivity()).getSupportActionBar().setTitle("");

        // Kept so onListItemClick and onPrepareOptionsMenu can collapse the search view later.
        this.searchItem = menu.findItem(R.id.search); // 获取搜索的MenuItem
        SearchView searchView = (SearchView) searchItem.getActionView(); // 获取searchView
        searchView.setQueryHint(this.getString(R.string.search_hint_law_displayer)); // 设置查询提示的文本

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Lives on this listener, so each time the menu is rebuilt a new listener starts again
            // from 0.
            private long lastSubmit = 0;

            //当搜索文本提交后被激活
            @Override
            public boolean onQueryTextSubmit(String query) {
                long time = System.currentTimeMillis();
                // lastSubmit is updated even when a submit is ignored, so a steady burst stays
                // ignored. Example: submits at 5000, 5600 and 6400 ms: the gaps are 600 and 800,
                // both under 1000, so only the first runs.
                final boolean expired = (time - this.lastSubmit) < 1000;
                this.lastSubmit = time;
                //忽略1秒内的重复提交
                if (expired) {
                    return true;
                }

                //隐藏输入法对话框
                ((MainActivity) LawDisplayerFragment.this.getActivity()).hideKeyboard();
                // Set before the task starts, so taps and copy actions read search rows from then
                // on.
                LawDisplayerFragment.this.searching = true;

                if (LawDisplayerFragment.this.searchAdapter == null) {
                    LawDisplayerFragment.this.searchAdapter = new LawTreeAdapter2(LawDisplayerFragment.this.getActivity()
                            , LawDisplayerFragment.this.searchResults);
                }
                // The previous results are cleared before the new keyword is set, so old rows do
                // not mix with the new query.
                LawDisplayerFragment.this.searchAdapter.clear();
                LawDisplayerFragment.this.searchAdapter.keyword = query;

                //显示等待progress bar
                final LinearLayout header = LawDisplayerFragment.this.getView()
                        .findViewById(R.id.linlaHeaderProgress);
                header.setVisibility(View.VISIBLE);

                //执行搜索任务
                KeywordSearchTask searchTask = new KeywordSearchTask(LawDisplayerFragment.this, query, header);
                // The search runs on a plain Thread, which receives the progress header.
                new Thread(searchTask).start();

                return true;
            }

            //当正在输入搜索文本时被激活
            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps the default behaviour. Nothing is searched while typing,
                // only on submit.
                return false;
            }
        });

        /** 为search item的expand/collapse事件添加监听器 */
        this.searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        // Any collapse of the search view leaves search mode, including the one
                        // onPrepareOptionsMenu triggers.
                        LawDisplayerFragment.this.exitSearch();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.getActivity().onBackPressed();
                return true;
            // AddToSubjectFragment reads "ULID" in its onCreate, so it must be in the bundle
            // before showFragment.
            case R.id.add_to_subject:
                MainActivity mainActivity = (MainActivity) this.getActivity();
                Fragment fragment = new AddToSubjectFragment();
                Bundle bundle = new Bundle(1);
                bundle.putInt("ULID", this.lawId);
                fragment.setArguments(bundle);
                mainActivity.showFragment(fragment);
                return true;
            case R.id.info:
                AppHelper.log(AnalyticsEvent.ViewOneLawMetainfo,
                        this.lawId);
                mainActivity = (MainActivity) this.getActivity();
                fragment = new MetaInfoFragment();
                bundle = new Bundle(1);
                bundle.putInt("ULID", this.lawId);
                fragment.setArguments(bundle);
                mainActivity.showFragment(fragment);
                return true;
            case R.id.collapse:
                // Collapse-all refills the rows from collapsedItems and recomputes each row's
                // hasChildren, so the carets match the new neighbours. It then scrolls to the top.
                this.lawAdapter.clear();
                this.lawAdapter.addAll(this.collapsedItems);
                int max = lawAdapter.getCount();
                for (int i = 0; i < max; i++) {
                    this.updateExpandedState(i);
                }
                this.lawAdapter.notifyDataSetChanged();
                this.getListView().setSelectionFromTop(0, 0);
                AppHelper.log(AnalyticsEvent.CollapseAllItems, null);
                return true;
            case R.id.expand:
                this.expandAll();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Tapping a search result highlights every result's id, not just the tapped one. It then
        // expands all and scrolls to the tapped result's id, using it as the row position.
        if (this.searching) {
            //通过adapter得到对应的全局position
            int pos = searchResults.get(position).id;
            //首先清除所有，然后将相关所有条的id存入highlightedIds
            highlightedIds.clear();
            // Every result id is stored, so all matches stay shaded after the outline is restored.
            for (LawParser parser : searchResults) {
                highlightedIds.add(parser.id);
            }
            //展开全部律条
            this.expandAll();
            // expandAll fills lawAdapter with allItems first, then exitSearch puts lawAdapter back
            // on the list, so the rows are already complete when they reappear.
            this.exitSearch();
            //当成功搜索，收起功能键
            if (this.searchItem != null) {
                // Collapsing the view fires onMenuItemActionCollapse, which calls exitSearch
                // again. By then searching is false, so it only hides the keyboard.
                this.searchItem.collapseActionView();
            }
            //根据其对应的全局position进行定位
            listView.setSelection(pos);
        } else {
            //得到点击的item
            LawParser item = this.lawAdapter.items.get(position);
            // Title rows (level 0) and bold rows never expand or collapse on tap.
            if (item.isBold || item.level == 0) {
                return;
            }
            // hasChildren serves as the "expanded" flag here. If it is true the tap collapses the
            // node; otherwise the node's direct children are inserted below it.
            if (item.hasChildren) {
                this.collapseItem(position, item);
            } else {
                // The node is marked expanded, and each child is marked collapsed, so only the
                // direct children appear and a child's own descendants wait for a later tap.
                item.hasChildren = true;
                //child node 应收起
                for (LawParser parser : item.children) {
                    parser.hasChildren = false;
                }
                //将child node加入到listview中
                this.lawAdapter.addAll(position + 1, item.children);

                //定位到展开的律条
                this.getListView().setSelectionFromTop(position, 0);

                AppHelper.log(AnalyticsEvent.ExpandOneItem, item.text);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The item may still be null if onCreateOptionsMenu has not stored it.
        if (this.searchItem == null) {
            this.searchItem = menu.findItem(R.id.search);
        }
        // Collapsing on every prepare resets the search view. Through the expand listener, that
        // also ends search mode.
        this.searchItem.collapseActionView();

        // The lists are empty until loading finishes, so expand and collapse stay disabled until
        // then.
        menu.findItem(R.id.expand).setEnabled(this.loaded);
        menu.findItem(R.id.collapse).setEnabled(this.loaded);
    }

    /**
     * 隐藏输入法；如果处于搜索状态，则恢复律条adapter并退出搜索
     */
    public void exitSearch() {
        ((MainActivity) this.getActivity()).hideKeyboard();
        // The keyboard is always hidden, but the adapter is swapped only while searching, so a
        // second call just hides the keyboard.
        if (this.searching) {
            //恢复显示全部律条的adapter
            this.setListAdapter(this.lawAdapter);
            this.searching = false;
        }
    }

    /**
     * 在列表中显示检索结果
     */
    public void showSearchResults(LawTreeAdapter2 adapter) {
        this.setListAdapter(adapter);
    }

    /**
     * 展开全部律条
     */
    public void expandAll() {
        // The adapter is refilled with every parsed row, and every row in visibleItems is marked
        // expanded so the carets show the open state.
        lawAdapter.clear();
        lawAdapter.addAll(allItems);
        for (LawParser item : this.visibleItems) {
            item.hasChildren = true;
        }
        lawAdapter.notifyDataSetChanged();

        this.getListView().setSelectionFromTop(0, 0);
        AppHelper.log(AnalyticsEvent.ExpandAllItems, null);
    }

    /**
     * 收起某个指定律条节点node
     *
     * @param position 律条位置
     * @param node     收起律条节点
     */
    public final void collapseItem(int position, LawParser node) {
        // Removes the block of rows right after position whose level is deeper than the node's,
        // stopping at the first row at the node's level or shallower. Example: node at row 4 with
        // level 2, rows 5 (level 3), 6 (level 4), 7 (level 2): rows 5 and 6 are removed.
        node.hasChildren = false;

        LinkedList<Integer> positions = new LinkedList<Integer>();
        int level, count = this.lawAdapter.getCount();

        for (int pos = position + 1; pos < count; ++pos) {
            LawParser item = this.lawAdapter.getItem(pos);
            level = item.level;
            if (level <= node.level) {
                break;
            }
            positions.add(pos);
        }
        // The positions are gathered first and removed in one call, so the indices do not shift
        // while the loop is still reading rows.
        this.lawAdapter.remove(positions);
        AppHelper.log(AnalyticsEvent.CollapseOneItem, node.text);
    }

    /**
     * 检测律条中满足查询query的所有classified blocks,
     * 如果为数字，则返回序号等于该数字的律条
     * 如果为文字，则按包含词数从多到少返回律条
     *
     * @param query 查询文本
     * @return 满足查询的LawParser list
     */
    public final ArrayList<LawParser> findNodes(String query) {
        ArrayList<LawParser> results = new ArrayList<LawParser>();

        //判断query是否是序号,seqno
        try {
            // A numeric query returns only the first node whose number matches. A non-numeric
            // query throws here and is swallowed, and a number that matches no node also falls
            // through, to the word search below.
            final int seqno = Integer.valueOf(query);
            for (LawParser item : this.allItems) {
                if (item.number == seqno) {
                    AppHelper.log(AnalyticsEvent.FindItemWithSeqnoInOneLaw,
                            seqno);
                    results.add(item);
                    return results;
                }
            }
        } catch (Exception e) {
        }

        // counts[i] belongs to allItems.get(i). Only bold nodes are scored; all others keep 0.
        int[] counts = new int[this.allItems.size()];
        //查询最大的出现次数
        int maxNumWords = 0;
        // Step 1 : find occurence of query */
        int total = this.allItems.size();
        for (int i = 0; i < total; ++i) {
            final LawParser node = this.allItems.get(i);
            counts[i] = 0;

            //只对应classified block
            if (!node.isBold) {
                continue;
            }

            // Each whitespace-separated part adds at most 1, however often it occurs. Example:
            // query "a b" against a text containing both scores 2.
            final String[] parts = query.split("\\s+");
            for (final String part : parts) {
                if (node.text.contains(part)) {
                    counts[i]++;
                }
            }
            if (counts[i] > maxNumWords) {
                maxNumWords = counts[i];
            }
        }
        // Step 2: arange search
        for (; maxNumWords > 0; --maxNumWords) {
            final int n = maxNumWords;
            for (int i = 0, len = this.allItems.size(); i < len; ++i) {
                if (counts[i] == n) {
                    results.add(this.allItems.get(i));
                }
            }
        }

        AppHelper.log(AnalyticsEvent.SearchTextInOneLaw, query);

        return results;
    }

    /**
     * 对应指定位置的律条node更新hasChildren。如果该node有子node，则hasChildren=true，否则=false
     *
     * @param position 指定位置的律条
     */
    public final void updateExpandedState(int position) {
        // A node counts as having children when the next row is deeper. Example: levels 1 then 2
        // give true, and 2 then 2 give false. The last row compares with -1, so it always gets
        // false.
        LawParser node = this.visibleItems.get(position);
        int nextLevel = (position + 1 < this.visibleItems.size()) ? this.visibleItems
                .get(position + 1).level : -1;
        //如果该node有子node，则hasChildren=true，否则=false
        if (node.level < nextLevel) {
            node.hasChildren = true;
        } else {
            node.hasChildren = false;
        }
    }

    /**
     * 递归向下取得所有child classified blocks
     *
     * @param item 起始律条
     * @return all child classified blocks
     */
    public final List<LawParser> collectChildren(LawParser item) {
        //如果是classified block(bold), return null
        if (item.isBold) {
            // A bold node yields null, which callers read as "nothing to add".
            return null;
        }
        List<LawParser> collected = new LinkedList<LawParser>();
        for (LawParser child : item.children) {
            //classified block
            if (child.isBold) {
                // One bold direct child makes the whole collection for this item null, dropping
                // any siblings gathered so far.
                return null;
            }
            collected.add(child);
            // Recursing keeps depth-first order, so each descendant follows its parent as it would
            // in the outline.
            List<LawParser> children = this.collectChildren(child);
            if (children != null) {
                collected.addAll(children);
            }
        }
        return collected;
    }

    /**
     * 加载法律内容并解析全部律条，生成收起状态的律条列表
     */
    public static void loadContent(LawDisplayerFragment fragment)
            throws DataMissingException, LicenseDeniedException {
        try {
            String preparedContent = fragment.preparedContent;
            if (preparedContent != null) {
                if (preparedContent.contentEquals("SERVICE-DENIAL-BY-BAD-LICENSE")) {
                    throw new LicenseDeniedException();
                }
            }
            String content = preparedContent == null
                    ? ContentStore.getContent(fragment.lawId, -1) : preparedContent;
            // Content that cannot be parsed, or that ends before its closing tags, counts as
            // missing, so the caller shows the error instead of an empty law.
            try {
                // Parse failures, and content that ends early, surface as DataMissingException
                // through the catch, so callers need to handle only that type.
                fragment.allItems = LawParser.parseLaw(content, 7);
            } catch (XmlPullParserException | IOException | IndexOutOfBoundsException e) {
                throw new DataMissingException();
            }
            // The collapsed view keeps every level 0 and level 1 row. Under each level 1 row it
            // also keeps the non-bold descendants that collectChildren returns; deeper rows appear
            // only that way.
            for (LawParser item : fragment.allItems) {
                int level = item.level;
                if (level == 0) {
                    fragment.collapsedItems.add(item);
                } else if (level == 1) {
                    fragment.collapsedItems.add(item);
                    List<LawParser> children = fragment.collectChildren(item);
                    if (children != null) {
                        fragment.collapsedItems.addAll(children);
                    }
                }
            }

            // With highlighted ids present the law opens fully expanded, so highlighted rows are
            // on screen. Otherwise it opens collapsed. Either way the list is a copy.
            fragment.visibleItems = (fragment.highlightedIds.size() > 0) ? new ArrayList<LawParser>(
                    fragment.allItems) : new ArrayList<LawParser>(fragment.collapsedItems);

            //为所有显示的律条更新hasChildren
            for (int i = 0, total = fragment.visibleItems.size(); i < total; ++i) {
                fragment.updateExpandedState(i);
            }
        } catch (Throwable t) {
            // sneakyThrow rethrows the original Throwable unchanged, so checked exceptions such as
            // DataMissingException reach the caller as themselves. The throw statement only
            // satisfies the compiler.
            throw sneakyThrow(t);
        }
    }

    /**
     * 提示网络不畅
     */
    public static void showNetworkError(LawDisplayerFragment fragment) {
        // A long toast telling the user the network is slow.
        Toast.makeText(fragment.getActivity(), "网络不畅，稍候再试", Toast.LENGTH_LONG).show();
    }

    /**
     * 显示订阅提示及订阅、恢复购买按钮
     */
    public static void showChallengeToPay(LawDisplayerFragment fragment) {
        // Reveals the challenge_to_pay view and wires its subscribe and restore buttons to
        // listeners that receive this fragment.
        View view = fragment.getView().findViewById(R.id.challenge_to_pay);
        ((Button) view.findViewById(R.id.button_subscribe)).setOnClickListener(new BuyClickListener(fragment));
        ((Button) view.findViewById(R.id.button_restore)).setOnClickListener(new RestoreClickListener(fragment));
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Static entry point to findNodes for code that holds only the fragment.
     */
    public static ArrayList<LawParser> searchNodes(LawDisplayerFragment fragment, String query) {
        return fragment.findNodes(query);
    }

    //不声明即抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased at run time, so the cast checks nothing and any Throwable, checked or not,
        // is thrown as is.
        throw (T) thrown;
    }
}
