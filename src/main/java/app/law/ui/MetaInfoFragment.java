/*
 * Shows the metadata of one law, chosen by the "ULID" argument, as a list. onCreateView returns
 * the inflated layout at once and starts a thread that reads MetaInfo from ContentStore; the five
 * values are posted back through the root view so the adapter is set on the UI thread. When the
 * data is missing, five empty strings are shown instead, so the labels still appear.
 */
package app.law.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import app.storage.ContentStore;
import app.storage.DataMissingException;
import app.storage.MetaInfo;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class MetaInfoFragment extends ListFragment {
    public int lawId;

    public MetaInfoFragment() {super();}

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        Bundle args = getArguments();
        // The fragment must be created with arguments; an absent "ULID" key reads as 0.
        lawId = args.getInt("ULID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstance) {
        final View values = inflater.inflate(R.layout.fragment_metainfo, container, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] details;
                try {
                    MetaInfo info = ContentStore.getMetaInfo(lawId);
                    // The order must match MetaInfoAdapter.titles, which labels row i with
                    // titles[i].
                    details = new String[]{info.coreName, info.owner, info.levelName, info.effectName, info.editDate};
                } catch (DataMissingException e) {
                    details = new String[]{"", "", "", "", ""};
                }
                final String[] dataItems = details;
                // Posting through the root view runs the adapter setup on the UI thread that owns
                // the list.
                values.post(new Runnable() {
                    @Override
                    public void run() {
                        // A screen left before the lookup ended has no activity to build it for.
                        if (getActivity() == null) return;
                        MetaInfoAdapter adapter = new MetaInfoAdapter(getActivity(), dataItems);
                        setListAdapter(adapter);
                    }
                });
            }
        }).start();

        return values;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MainActivity activity = (MainActivity) this.getActivity();
        activity.showDrawerNavigation();
        // Adds no menu items; each time the menu is created it only shows the drawer navigation
        // and sets the action bar title.
        activity.getSupportActionBar().setTitle(R.string.title_metainfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up button goes through the activity's back handling; other items return false so
            // other handlers can take them.
            case android.R.id.home:
                getActivity().onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
