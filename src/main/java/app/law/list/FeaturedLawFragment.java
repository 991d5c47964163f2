package app.law.list;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class FeaturedLawFragment extends LawListFragment {

    @Override
    public void a(Activity activity) {
        F = true;
        ((MainActivity) activity).updateTitle(g_3.getInt("section_number"));
    }


    @Override
    public void i0() {
        F = true;
        // The drawer navigation is shown only while loading_ is set.
        if (loading_) {
            ((MainActivity) g()).showDrawerNavigation();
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
        // While loading_ is set, no adapter is passed. Otherwise one FeaturedLawAdapter is created
        // once and reused.
        if (loading_) {
            adapter = null;
        } else {
            if (adapter_ == null) {
                adapter_ = new FeaturedLawAdapter(g());
            }
            adapter = adapter_;
        }
        a(adapter);
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.featured_lawlist, menu);
    }

    @Override
    public boolean b(MenuItem item) {
        int id = item.getItemId();

        // Search switches to drawer item 2. Handled items return true, and anything else returns
        // false.
        if (id == R.id.title_search) {
            ((MainActivity) g()).onNavigationDrawerItemSelected(2);
        } else if (id == android.R.id.home) {
            g().onBackPressed();
        } else {
            return false;
        }

        return true;
    }


}
