/*
 * Builds the navigation drawer's list from SECTION_TITLES and reports each chosen position to the
 * host activity. onAttach casts the activity to NavigationDrawerCallbacks, and onCreateView fills
 * the list. setUp must follow both, since it binds the DrawerLayout and an ActionBarDrawerToggle
 * and then selects section 0. selectItem is the path for taps and for that first selection alike:
 * it checks the row, closes the drawer and calls back. The toggle rebuilds the options menu
 * whenever the drawer opens or closes.
 */
package com.nornevia.readlaw;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

/**
 * The navigation drawer: a list of the app's 8 sections, in MainActivity's order. A tap selects a
 * section, closes the drawer and tells the host activity.
 */
public class NavigationDrawerFragment extends Fragment {

    /** Implemented by the activity that hosts the drawer. */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Position i in the drawer list shows SECTION_TITLES[i], so reordering these entries changes
     * the position each title reports.
     */
    public static final int[] SECTION_TITLES = {
            R.string.title_featured, R.string.title_database_fts, R.string.title_database_ts,
            R.string.title_subject_sys, R.string.title_subject_user, R.string.title_viewed,
            R.string.title_help, R.string.title_settings};

    public NavigationDrawerCallbacks callbacks;
    public ActionBarDrawerToggle drawerToggle;
    public DrawerLayout drawerLayout;
    public ListView drawerListView;
    public View fragmentContainerView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host activity that does not implement NavigationDrawerCallbacks fails here with a
        // ClassCastException, at attach time rather than on the first tap.
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // selectItem must not run after this point, since it calls through callbacks.
        callbacks = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Lets onOptionsItemSelected below receive the home-button taps that the drawer toggle
        // handles.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself. attachToRoot is false because the fragment
        // manager adds the returned view.
        drawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        String[] titles = new String[SECTION_TITLES.length];
        for (int i = 0; i < titles.length; ++i)
            titles[i] = getString(SECTION_TITLES[i]);
        drawerListView.setAdapter(new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_activated_1, android.R.id.text1, titles));
        drawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        return drawerListView;
    }

    /**
     * Connects the drawer to the activity's action bar and selects the first section.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.fragmentContainerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Invalidating the menu makes the activity rebuild its options, so action items
                // can follow the drawer's open or closed state.
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posted to the view's message queue, so the indicator is synced after the current setup
        // has finished rather than in the middle of it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
        drawerLayout.addDrawerListener(drawerToggle);
        // Makes section 0 the starting screen and tells the activity through the same callback a
        // tap uses.
        selectItem(0);
    }

    public void selectItem(int position) {
        drawerListView.setItemChecked(position, true);
        drawerLayout.closeDrawer(fragmentContainerView);
        callbacks.onNavigationDrawerItemSelected(position);
    }

    public boolean isDrawerOpen() {
        // The null check covers calls made before setUp; in that case the answer is false.
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void setDrawerIndicatorEnabled(boolean enabled) {
        drawerToggle.setDrawerIndicatorEnabled(enabled);
    }

    /** While the drawer is open, the action bar shows the app's name rather than the section's. */
    public void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item, which is the home button. Any other item
        // falls through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
}
