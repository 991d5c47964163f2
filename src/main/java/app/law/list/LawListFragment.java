/*
 * Base list screen for laws: subclasses supply the layout, set up their views once the activity
 * exists, and provide the LawAdapter that the click handler uses. Tapping a law opens it through
 * MainActivity. Tapping the trailing reveal-more row loads the next page off the UI thread and
 * then refreshes the list back on it.
 */
package app.law.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.ListFragment;
import b.r.AppHelper;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

import app.analytics.AnalyticsEvent;
import app.storage.MetaInfo;

/**
 * AbstractLawListFragment
 */
public abstract class LawListFragment extends ListFragment {
  public boolean loading = false;

  public LawAdapter adapter;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initViews();
  }

  public abstract void initViews();

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {
    return inflater.inflate(getLayoutRes(), container, false);
  }

  public abstract int getLayoutRes();

  @Override
  public void onListItemClick(final ListView listView, final View v, int pos, long id) {
    // Type 1 is the reveal-more row from LawAdapter; any other position holds a MetaInfo whose
    // ulid identifies the law to open.
    if (loading || adapter.getItemViewType(pos) != 1) {
      // 点击法规条目
      int metaInfoIndex = ((MetaInfo) getListAdapter().getItem(pos)).ulid;
      ((MainActivity) getActivity()).showSearchResultsById(metaInfoIndex,
          this.isSubjectMode());

      if (this instanceof HistoryFragment) {
        AppHelper.log(AnalyticsEvent.EnterOneLawInHistoryList,
            metaInfoIndex);
      }
    } else {
      // 点击“查看更多”

      final ProgressBar progressBar = v
          .findViewById(R.id.loading_circle);
      progressBar.setVisibility(View.VISIBLE);

      // loadMore runs on a worker thread; notifyDataSetChanged and the spinner change are posted
      // back to the list's UI thread, because views may only be touched there.
      Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
          adapter.loadMore();

          listView.post(new Runnable() {
            @Override
            public void run() {
              adapter.notifyDataSetChanged();
              progressBar.setVisibility(View.GONE);
            }
          });
        }
      });
      thread.start();
    }
  }

  public abstract boolean isSubjectMode();
}
