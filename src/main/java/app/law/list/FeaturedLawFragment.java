/*
 * Lists featured laws in subject mode through LawListFragment hooks: getLayoutRes gives the
 * layout, and initViews attaches the adapter. The inherited loading flag controls both initViews
 * and onResume. While it is set, the list has no adapter and the drawer navigation is shown. The
 * menu offers search, which switches the drawer to item 2, and home, which goes back.
 */
package app.law.list;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class FeaturedLawFragment extends LawListFragment {

    @Override
    public void onAttach(Activity activity) {
        // The activity must be a MainActivity, and the section_number argument gives its title.
        super.onAttach(activity);
        ((MainActivity) activity).updateTitle(getArguments().getInt("section_number"));
    }


    @Override
    public void onResume() {
        super.onResume();
        // The drawer navigation is shown only while loading is set.
        if (loading) {
            ((MainActivity) getActivity()).showDrawerNavigation();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_featured_law_list;
    }

    @Override
    public boolean isSubjectMode() {
        return true;
    }

    @Override
    public void initViews() {
        LawAdapter adapter;
        // While loading is set, no adapter is passed. Otherwise one FeaturedLawAdapter is created
        // once and reused.
        if (loading) {
            adapter = null;
        } else {
            // The adapter is kept across initViews calls, so its loaded items survive a rebuild of
            // the views.
            if (this.adapter == null) {
                this.adapter = new FeaturedLawAdapter(getActivity());
            }
            adapter = this.adapter;
        }
        // Passing null removes any adapter from the list.
        setListAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.featured_lawlist, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Selects drawer item 2, the same as choosing it in the navigation drawer.
        if (id == R.id.title_search) {
            ((MainActivity) getActivity()).onNavigationDrawerItemSelected(2);
        } else if (id == android.R.id.home) {
            getActivity().onBackPressed();
        } else {
            // Unhandled items return false so that others can handle them.
            return false;
        }

        return true;
    }


}
