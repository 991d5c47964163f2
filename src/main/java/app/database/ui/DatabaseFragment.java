/*
 * Runs a database search by law title or by full text, chosen by the TITLE_SEARCH argument, and
 * lists the results through a TitleAdapter or a FullTextAdapter. Submitting a query hides the
 * splash, shows the header progress bar and starts a SearchTask on a new thread. After that, the
 * level spinner in the menu filters the loaded results without searching again. In full-text mode
 * the rows are groups and highlight lines: tapping a group expands it on a background ExpandTask
 * or collapses it, and tapping a highlight opens the law at that node. The public fields
 * searchActive, searchQuery and selectedLevel hold search state that the menu, title and splash
 * read each time they are rebuilt.
 */
package app.database.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.ListFragment;

import b.r.AppHelper;

import app.analytics.AnalyticsEvent;
import app.touch.ListTouchHandler;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

import java.util.ArrayList;

public class DatabaseFragment extends ListFragment {
    /**
     * Read by configureSpinner and onCreateView: the level spinner is shown, and the splash
     * hidden, only while this is true; with searchQuery also set, the quoted query becomes the
     * action bar title.
     */
    public boolean searchActive = false;
    public String searchQuery = null;
    /**
     * False until the first spinner selection after the spinner is built; that one selection only
     * flips it to true, so filtering runs only on later selections.
     */
    public boolean spinnerInitialized;
    /**
     * Spinner position last chosen; it is restored each time the menu is prepared and passed to
     * filterByLevel minus one, so position 0 becomes level -1.
     */
    public int selectedLevel = 0;
    public boolean titleSearch;

    /**
     * Only the adapter matching titleSearch is created in onCreate; the other stays null.
     */
    public TitleAdapter titleAdapter;
    public FullTextAdapter fulltextAdapter;

    /**
     * Called when the home item is selected; it needs the view to exist and the host to be a
     * MainActivity.
     */
    public void hideHeaderProgress() {
        ((MainActivity) getActivity()).hideKeyboard();
        ((LinearLayout)getView().findViewById(com.nornevia.readlaw.R.id.linlaHeaderProgress)).setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((MainActivity) activity).updateTitle(getArguments().getInt("section_number"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the argument is missing, getBoolean yields false and full-text mode is used.
        titleSearch = getArguments().getBoolean("TITLE_SEARCH");
        if (titleSearch) {
            // Reuses an adapter this instance already holds instead of replacing it with an empty
            // one.
            if (titleAdapter == null)
                titleAdapter = new TitleAdapter(getActivity(), new ArrayList<>());
            setListAdapter(titleAdapter);
        } else {
            if (fulltextAdapter == null)
                fulltextAdapter = new FullTextAdapter(getActivity(), new ArrayList<>());
            setListAdapter(fulltextAdapter);
        }
    }

    /**
     * Sets the text of the list's empty view: 0 clears it, 1 and 2 mean a full-text or title
     * search found nothing, and any other value means results exist but none are at the chosen
     * level.
     */
    public final void showEmptyState(int state) {
        String text = "";
        switch (state)  {
            case 0:
                break;
            case 1:
                text = getString(R.string.no_search_result_in_database_all_fts);
                break;
            case 2:
                text = getString(R.string.no_search_result_in_database_all_ts);
                break;
            default:
                text = getString(R.string.no_search_result_in_database_category);
                break;
        }
        TextView emptyTextView = (TextView) getView().findViewById(android.R.id.empty);
        emptyTextView.setText(text);
    }

    @Override
    public void onPause() {
        ((MainActivity) getActivity()).hideKeyboard();
        super.onPause();
    }

    public final void configureSpinner(final Menu menu) {
        MenuItem item = menu.findItem(R.id.spinner);
        // The level spinner appears only while a search is active, and its selection is restored
        // from selectedLevel each time the menu is prepared.
        item.setVisible(searchActive);
        ((Spinner) item.getActionView()).setSelection(selectedLevel);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.database, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setQueryHint(getString(titleSearch ? R.string.search_hint_database_ts : R.string.search_hint_database_fts));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Submits within 1000 ms of the previous one are swallowed; the stamp is updated even
            // then, so of submits at 0, 800 and 1500 ms only the first runs.
            private long lastSubmitTime = 0;
            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never starts a search.
                return false;
            }
            @Override
            public boolean onQueryTextSubmit(String query) {
                long now = System.currentTimeMillis();
                boolean tooFast = (now - lastSubmitTime) < 1000;
                lastSubmitTime = now;
                // Returning true marks the submit as handled, so the search view takes no default
                // action.
                if (tooFast) return true;
                ((MainActivity) getActivity()).hideKeyboard();
                getView().findViewById(R.id.splash).setVisibility(View.GONE);
                LinearLayout progressBarLayout = (LinearLayout)getView().findViewById(R.id.linlaHeaderProgress);
                progressBarLayout.setVisibility(View.VISIBLE);
                // SearchTask receives the fragment, query, progress layout and menu; the search
                // runs off the UI thread.
                new Thread(new SearchTask(DatabaseFragment.this, query, progressBarLayout, menu)).start();
                AppHelper.log(titleSearch ? AnalyticsEvent.SearchLawNameInDatabase : AnalyticsEvent.SearchFulltext, query);
                return true;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        final Spinner levelSpinner = (Spinner) menu.findItem(R.id.spinner).getActionView();
        // Reset so the setup-triggered selection of this new spinner is ignored again.
        spinnerInitialized = false;
        levelSpinner.setAdapter(ArrayAdapter.createFromResource(getActivity(), R.array.law_level, R.layout.law_level_spinner_item));

        // Queued on the UI thread, so the selection is applied after this method has installed the
        // listener below.
        levelSpinner.post(new Runnable() {
            @Override
            public void run() {
                levelSpinner.setSelection(selectedLevel);
            }
        });

        levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private long lastSelectionTime = 0;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                long now = System.currentTimeMillis();
                // Selections within 200 ms of the previous one are dropped.
                boolean tooFast = (now - lastSelectionTime) < 200;
                lastSelectionTime = now;
                if (tooFast) return;
                // The first selection after the spinner is made comes from its setup rather than
                // the user, so it only sets the flag.
                if (!spinnerInitialized)
                    spinnerInitialized = true;
                else {
                    selectedLevel = position;
                    int count, nativeCount;
                    if (titleSearch) {
                        // Spinner position p maps to level p - 1, so position 3 filters to level
                        // 2.
                        titleAdapter.filterByLevel(position - 1);
                        titleAdapter.refresh();
                        // allItems is the unfiltered result list and getCount the filtered one;
                        // together they choose the empty-state message.
                        nativeCount = titleAdapter.allItems.size();
                        count = titleAdapter.getCount();
                    } else {
                        fulltextAdapter.filterByLevel(position - 1);
                        fulltextAdapter.refresh();
                        nativeCount = fulltextAdapter.allItems.size();
                        count = fulltextAdapter.getCount();
                    }
                    if (count == 0)
                        showEmptyState(nativeCount == 0 ? (titleSearch ? 2 : 1) : 3);
                    else {
                        // Scrolls back to the first row after a new filter.
                        getListView().setSelectionFromTop(0, 0);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (titleSearch) {
            // In title mode each row is a ResultItem, which opens its law by id.
            TitleAdapter adapter = (TitleAdapter) getListAdapter();
            ResultItem item = adapter.getItem(position);
            ((MainActivity) adapter.context).showSearchResultsById(item.lawId, true);
        } else {
            FullTextAdapter adapter = (FullTextAdapter) getListAdapter();
            Object itemObj = adapter.getItem(position);
            if (itemObj instanceof FulltextGroup) {
                FulltextGroup group = ((FulltextGroup)itemObj);
                // Expanded groups collapse at once; collapsed ones load their hits on a background
                // ExpandTask while the row's loading circle shows.
                if (group.expanded) {
                    adapter.collapse(position);
                } else {
                    ProgressBar loadingCircle = (ProgressBar)v.findViewById(R.id.loading_circle);
                    loadingCircle.setVisibility(View.VISIBLE);
                    new Thread(new ExpandTask(adapter, group, v, loadingCircle, position)).start();
                    AppHelper.log(AnalyticsEvent.ExpandOneLawInFulltextSearchResult, group.lawId);
                }
            } else {
                HighlightItem item = (HighlightItem) itemObj;
                // Opens the law with the hit line's node highlighted.
                ArrayList<Integer> nodeIds = new ArrayList<Integer>();
                nodeIds.add(item.nodeId);
                ((MainActivity) adapter.context).showSearchResults(item.lawId, null, nodeIds, true);
                AppHelper.log(AnalyticsEvent.EnterOneLawInFulltextSearchResult, item.lawId);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        if (!titleSearch) {
            final ListView listView = getListView();
            listView.setOnTouchListener(new ListTouchHandler(getActivity(), listView) {
                @Override
                public void onItemCollapse(int touchedItemIndex) {
                    Object item = fulltextAdapter.getItem(touchedItemIndex);
                    if (item instanceof HighlightItem) {
                        // collapse the group the touched highlight belongs to
                        int i;
                        // Walks up from the touched highlight to the nearest group row above it;
                        // if none is found, i ends at -1 and nothing collapses.
                        for (i = touchedItemIndex - 1; i >= 0; --i)
                            if (fulltextAdapter.getItem(i) instanceof FulltextGroup)
                                break;
                        if (i < 0) return;
                        fulltextAdapter.collapse(i);
                    }
                }
            });
        }
    }

    public final void updateActionBarTitle() {
        MainActivity activity = (MainActivity) getActivity();

        // Leaves the title alone while the navigation drawer is open.
        if (activity.isDrawerOpen()) return;

        if (searchActive && searchQuery != null) {
            // A query of abc gives the title "abc", with the quotes.
            String subtitle = String.format("\"%s\"", searchQuery);
            //noinspection ConstantConditions
            activity.getSupportActionBar().setTitle(subtitle);
        } else
            //noinspection ConstantConditions
            activity.getSupportActionBar().setTitle(titleSearch ? R.string.title_database_ts : R.string.title_database_fts);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_database, container, false);
        TextView splash = (TextView) rootView.findViewById(R.id.splash);
        splash.setText(getString(titleSearch ? R.string.database_ts_splash : R.string.database_fts_splash));
        // When the view is rebuilt during an active search, the splash stays hidden so it does not
        // cover the results.
        if (searchActive)
            splash.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu preparation, so spinner visibility, selection and title follow the
        // current search state.
        configureSpinner(menu);
        updateActionBarTitle();
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only this item is consumed; every other item returns false.
        if (item.getItemId() == R.id.home) {
            hideHeaderProgress();
            return true;
        }
        return false;
    }
}
