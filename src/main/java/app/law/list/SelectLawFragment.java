/*
 * Screen for choosing which laws belong to a subject. onCreate finds the subject from the
 * SUBJECT_PATH argument before onActivityCreated builds the SelectLawAdapter, which reads the
 * subject's leaf ids. A search submitted from the action bar runs SearchTask on a worker thread,
 * and that task replaces the adapter's list; collapsing the search view restores the paged list.
 * Tapping a row toggles the law in both the adapter's selectedIds and the subject, and tapping the
 * trailing row loads the next page.
 */
package app.law.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import androidx.fragment.app.ListFragment;
import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;
import com.nornevia.readlaw.subject.Subject;

import app.analytics.AnalyticsEvent;
import app.storage.ContentStore;
import app.storage.MetaInfo;
import app.subject.list.SubjectStore;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 选择法规
 */

public class SelectLawFragment extends ListFragment {
  public Subject subject;
  /**
   * True from a search submit until the search view collapses; resetSearch uses it to know whether
   * the paged list must be restored.
   */
  public boolean searching = false;

  public MenuItem searchItem;
  public SelectLawAdapter adapter;

  /**
   * If a search replaced the list (showAll), the first page is reloaded and the trailing row is
   * allowed again; otherwise the current paged list is kept.
   */
  public final void resetSearch() {
    ((MainActivity) getActivity()).hideKeyboard();
    if (searching) {
      searching = false;

      if (adapter.showAll) {
        adapter.reload();
        adapter.showAll = false;
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    adapter = new SelectLawAdapter(getActivity(), new ArrayList<MetaInfo>(),
        subject);

    setListAdapter(adapter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Find subject with bundle
    subject = SubjectStore.findSubject(
        getArguments().getIntegerArrayList("SUBJECT_PATH"), true);
  }

  @Override
  public void onPause() {
    super.onPause();

    ((MainActivity) getActivity()).hideKeyboard();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_featured_law_list, container,
        false);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.select_law, menu);

    final MainActivity activity = (MainActivity) getActivity();
    activity.showDrawerNavigation();
    activity.getSupportActionBar()
        .setTitle("选择法规加入\"" + this.subject.name + "\"");

    searchItem = menu.findItem(R.id.search);
    SearchView searchView = (SearchView) searchItem.getActionView();
    searchView.setQueryHint(getString(R.string.search_hint_subject_select_law));
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      public long lastSubmitTime = 0L;

      @Override
      public boolean onQueryTextSubmit(String query) {
        // A submit within 1000 ms of the previous one is ignored, and each ignored submit still
        // resets the timer: submits at 0, 600 and 1200 ms run only the first, since each gap is
        // 600 ms.
        long now = System.currentTimeMillis();
        boolean tooFrequent = ((now - lastSubmitTime) < 1000);
        lastSubmitTime = now;
        if (tooFrequent) {
          return true;
        }

        searching = true;
        ((MainActivity) getActivity()).hideKeyboard();

        // The header progress layout is shown here and hidden by SearchTask on the UI thread when
        // the search finishes.
        final LinearLayout layout = getView()
            .findViewById(R.id.linlaHeaderProgress);
        layout.setVisibility(View.VISIBLE);

        Thread thread = new Thread(
            new SearchTask(SelectLawFragment.this, query, layout));
        thread.start();

        return true;
      }

      @Override
      public boolean onQueryTextChange(String s) {
        return false;
      }
    });
    searchItem.setOnActionExpandListener(
        new MenuItem.OnActionExpandListener() {
      @Override
      public boolean onMenuItemActionCollapse(MenuItem item) {
        // Collapsing the search view is the way back from search results to the paged list.
        resetSearch();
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
      getActivity().onBackPressed();
      return true;
    }
    return false;
  }

  @Override
  public void onListItemClick(ListView l, View v, int position, long id) {
    if (adapter.getItemViewType(position) == 1) { // "查看更多" button
      ArrayList<MetaInfo> lawList = adapter.lawList;
      // The next page starts at the current size, e.g. with 40 loaded it fetches entries 40 to 59;
      // this runs on the UI thread.
      lawList.addAll(ContentStore.queryMetaInfoPage(lawList.size(), 20));

      adapter.notifyDataSetChanged();
    } else {
      // Membership is toggled in selectedIds first; the subject is then updated to match, and only
      // adding logs an analytics event.
      final int ulid = adapter.lawList.get(position).ulid;
      final HashSet<Integer> selectedIds = adapter.selectedIds;
      boolean selected;
      if (selectedIds.contains(ulid)) {
        selectedIds.remove(ulid);
        selected = false;
      } else {
        selectedIds.add(ulid);
        selected = true;
      }
      if (selected) {
        final int lawId = adapter.getItem(position).ulid;
        subject.add(lawId);

        // 记录统计数据
        AppHelper.log(
            AnalyticsEvent.AddLawsToSubject,
            lawId);
      } else {
        subject.remove(adapter.getItem(position).ulid);
      }

      // The tapped row's checkbox is updated directly instead of rebinding the whole list.
      CheckBox cb = v.findViewById(R.id.checkBox);
      cb.setChecked(selected);
    }
  }
}
