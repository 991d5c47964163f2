package app.law.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import b.k.a.x;

import app.storage.ContentStore;
import app.storage.DataMissingException;
import app.storage.MetaInfo;

import com.nornevia.readlaw.MainActivity;
import com.nornevia.readlaw.R;

public class MetaInfoFragment extends x {
    public int lawId;

    public MetaInfoFragment() {super();}

    @Override
    public void b(Bundle savedInstance) {
        super.b(savedInstance);
        Bundle args = g_3;
        // getInt returns 0 when "ULID" is absent.
        lawId = args.getInt("ULID");
    }

    @Override
    public View a(LayoutInflater inflater, final ViewGroup container, Bundle savedInstance) {
        final View values = inflater.inflate(R.layout.fragment_metainfo, container, false);
        // Each call starts a new thread for the lookup. The adapter is then built through
        // values.post, so it is created on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String[] details;
                try {
                    MetaInfo info = ContentStore.getMetaInfo(lawId);
                    details = new String[]{info.coreName, info.owner, info.levelName, info.effectName, info.editDate};
                } catch (DataMissingException e) {
                    // Five empty strings keep all five title rows visible with blank values.
                    details = new String[]{"", "", "", "", ""};
                }
                final String[] dataItems = details;
                values.post(new Runnable() {
                    @Override
                    public void run() {
                        MetaInfoAdapter adapter = new MetaInfoAdapter(g(), dataItems);
                        a(adapter);
                    }
                });
            }
        }).start();

        return values;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        MainActivity activity = (MainActivity) this.g();
        activity.showDrawerNavigation();
        activity.m().c(R.string.title_metainfo);
    }

    @Override
    public boolean b(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                g().onBackPressed();
                return true;
            default:
                return false;
        }
    }
}
