/*
 * Hosts the app's single screen. onCreate opens the three SQLCipher databases that ContentStore
 * holds in static fields, settles the licence expiry, starts background sync and upload threads
 * and runs a silent data update check; onDestroy closes those databases. The drawer callback
 * clears the back stack and places a section fragment, while showFragment stacks detail fragments
 * such as law and subject views so that back returns to them. onBackPressed first lets a search
 * fragment close its search, then pops the stack, and at a section root exits only on a second
 * press within five seconds. Update checks run on worker threads, whose result runnables call back
 * here on the UI thread to show dialogs; a confirmed data update applies downloaded SQL to the
 * laws database.
 */
package com.nornevia.readlaw;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.reader.core.RenewLicenseListener;
import app.reader.core.SkipRenewalListener;
import app.analytics.AnalyticsEvent;
import app.analytics.LogUploadTask;
import app.reader.core.data.local.LawsDatabaseHelper;
import app.database.ui.DatabaseFragment;
import app.help.HelpListFragment;
import app.help.HelpPageFragment;
import app.law.ui.LawDisplayerFragment;
import app.law.list.FeaturedLawFragment;
import app.law.list.HistoryAdapter;
import app.law.list.HistoryFragment;
import app.law.list.SelectLawFragment;
import app.license.License;
import app.license.LicenseSyncTask;
import app.settings.SettingsFragment;
import app.storage.CacheDatabaseHelper;
import app.storage.ContentStore;
import app.storage.MetaInfo;
import app.storage.RemoteService;
import app.storage.UserDatabaseHelper;
import app.subject.list.SubjectDisplayerFragment;
import app.subject.list.SubjectFragment;
import app.subject.list.SubjectStore;
import app.subject.list.SubjectUploadTask;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import b.r.AppHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * The main screen of this application. The title and the drawer layout will be changed depending on
 * what other contained fragments are displayed.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        HelpListFragment.HelpSelectionListener,
        SubjectFragment.OnSubjectMemberSelectedListener,
        SubjectDisplayerFragment.OnSubjectMemberSelectedListener {

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    public NavigationDrawerFragment navigationDrawer;

    /**
     * The title of the current section displayed to the user.
     */
    public CharSequence title;
    public ProgressDialog updateDialog;  // shown if a software update check is initiated by user
    public ProgressDialog dataUpdateDialog;  // shown if a data update check is initiated by user
    /**
     * Resolved once in onCreate and kept static, so it can be read without an activity reference;
     * it stays 0 until onCreate has run.
     */
    public static int readingColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, or findFragmentById cannot find the drawer fragment
        // declared in it.
        setContentView(R.layout.activity_main);

        navigationDrawer =
                (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);

        title = getTitle();

        navigationDrawer.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // SQLCipher's native libraries must be loaded before any of the three databases below is
        // opened. Each open passes the key returned by ContentStore.randomHex(), and the handles
        // live in ContentStore's static fields until onDestroy closes them.
        SQLiteDatabase.loadLibs(this);
        ContentStore.lawsDb = new LawsDatabaseHelper(this, "laws.dat", null, 1).getWritableDatabase(
                ContentStore.randomHex());
        ContentStore.serviceDb = new CacheDatabaseHelper(this).getWritableDatabase(
                ContentStore.randomHex());
        ContentStore.userDb = new UserDatabaseHelper(this).getWritableDatabase(
                ContentStore.randomHex());

        // The static context is assigned ahead of the AppHelper calls that follow and the
        // AppHelper.log calls later in this class.
        AppHelper.context = this;
        AppHelper.getDeviceId();
        AppHelper.getAccount();

        String expiryText = ContentStore.getSerialization("EXPIRY_DATE");
        if (expiryText == null) {
            // With no stored expiry, the start point is the date already held in
            // License.expiryDate, or the current time if none is held. That same Date object is
            // moved forward in place and then saved through setExpiryDate.
            if (License.expiryDate == null) License.expiryDate = new Date();
            // no stored expiry date yet: extend the expiry date by 30 days
            long newExpiryTime = License.expiryDate.getTime() + 3600L * 24 * 30 * 1000;
            License.expiryDate.setTime(newExpiryTime);
            License.setExpiryDate(License.expiryDate);
        } else {
            // The stored text must match this pattern. On a parse failure the error is only logged
            // and expiryDate becomes null, with nothing new stored.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                License.expiryDate = df.parse(expiryText);
            } catch (ParseException e) {
                Log.e("df error", e.toString());
                License.expiryDate = null;
            }
        }
        // The state is refreshed from the expiry just settled; LicenseSyncTask then runs on its
        // own thread and is not awaited.
        License.refreshState();
        new Thread(new LicenseSyncTask()).start();
        readingColor = getResources().getColor(R.color.reading);

        Date now = new Date();
        long timeDiff = License.getExpiryDate().getTime() - now.getTime();
        // The alert appears only when expiry lies strictly ahead and within 1000L*3600*24*3 =
        // 259,200,000 ms. For example, four days left, or an expiry already passed, shows nothing.
        if (timeDiff > 0 && timeDiff < 1000L * 3600 * 24 * 3) {
            AlertDialog.Builder expiryAlert = new AlertDialog.Builder(this);
            expiryAlert.setTitle(R.string.hint_license_expire_alert_title);
            expiryAlert.setMessage(String.format(
                    getString(R.string.hint_license_expire_alert_msg), License.getExpiryText()));
            expiryAlert.setPositiveButton("续订", new RenewLicenseListener(this));
            expiryAlert.setNegativeButton("暂不", new SkipRenewalListener(this));
            expiryAlert.create().show();
        }

        // Silent check at startup: no progress dialog is shown and failures are not reported; only
        // a reply announcing new data leads to a dialog.
        checkDataUpdate(true);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Uploads start only over a connected Wi-Fi network; without one, nothing is sent at this
        // launch.
        if (wifi != null && wifi.isConnected()) {
            new Thread(new SubjectUploadTask()).start();
            Cursor c = ContentStore.userDb.rawQuery("select count(*) from log", null);
            int logCount = 0;
            // If no row is read, logCount stays 0 and no log upload starts.
            if (c.moveToNext()) {
                logCount = c.getInt(0);
                c.close();
            }
            // Logs are sent only once at least 200 rows exist. For example, 199 rows wait for a
            // later launch, while 200 start LogUploadTask on its own thread.
            if (logCount >= 200)
                new Thread(new LogUploadTask()).start();
        }

        AppHelper.log(AnalyticsEvent.StartApp, null);

    }

    @Override
    public void onDestroy() {
        // Logging and saving history run first, while the databases are still open. After the
        // three closes, the static ContentStore handles stay closed until a new onCreate opens
        // fresh ones.
        AppHelper.log(AnalyticsEvent.EnterBackground, null);
        HistoryAdapter.saveHistory();
        ContentStore.lawsDb.close();
        ContentStore.serviceDb.close();
        ContentStore.userDb.close();
        super.onDestroy();
    }

    /**
     * Replaces the displayed fragment and adds the transaction to the back stack, so that
     * pressing the back key returns to the previous fragment.
     */
    public void showFragment(Fragment fragment, boolean hasOptionsMenu) {
        fragment.setHasOptionsMenu(hasOptionsMenu);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes the fragment currently in the container, so only one content fragment is
        // shown at a time.
        transaction.replace(R.id.container, fragment);
        // add this transaction to the back stack
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Shortcut that always turns the fragment's options menu on.
     */
    public void showFragment(Fragment fragment) {
        showFragment(fragment, true);
    }

    @Override
    public void onItemSelected(int position) {
        // Opens the help page for the tapped row, passing its position under HELP_PAGE_INDEX, and
        // pushes it on the back stack.
        Fragment fragment = new HelpPageFragment();
        fragment.setHasOptionsMenu(true);
        Bundle args = new Bundle(1);
        args.putInt("HELP_PAGE_INDEX", position);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in stages. A search fragment on top may consume the press. Otherwise, an
        // empty back stack needs a double press to leave, and any other stack has its top entry
        // popped.
        boolean handled = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        int backStackEntryCount = fragmentManager.getBackStackEntryCount();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // The last fragment the manager lists is treated as the one on top.
        Fragment topFragment = fragmentList.get(fragmentList.size() - 1);
        if (topFragment instanceof SelectLawFragment) {
            SelectLawFragment f = (SelectLawFragment) topFragment;
            // While searching, a press first collapses an expanded search view, and a later press
            // resets the search. Without a search, only an expanded view is collapsed.
            if (f.searching) {
                if (f.searchItem.isActionViewExpanded()) {
                    f.searchItem.collapseActionView();
                } else {
                    f.resetSearch();
                }
                handled = true;
            } else if (f.searchItem.isActionViewExpanded()) {
                f.searchItem.collapseActionView();
                handled = true;
            }
        } else if (topFragment instanceof LawDisplayerFragment) {
            LawDisplayerFragment f = (LawDisplayerFragment) topFragment;
            if (f.searching) {
                if (f.searchItem.isActionViewExpanded()) {
                    f.searchItem.collapseActionView();
                } else {
                    f.exitSearch();
                }
                handled = true;
            } else if (f.searchItem.isActionViewExpanded()) {
                f.searchItem.collapseActionView();
                handled = true;
            } else {
                // Leaving a law normally is logged with its id, and the press then goes on to pop
                // the back stack.
                AppHelper.log(AnalyticsEvent.ExitOneLaw, f.lawId);
            }
        }
        if (handled) return;

        // With nothing to pop, the activity closes only if the last toast-showing press was under
        // 5000 ms ago. A press at t=0 shows the toast, one at t=3000 exits, and one at t=6000
        // would show the toast again.
        if (backStackEntryCount < 1) {
            final long doublePressThreshold = 5000;
            long now = System.currentTimeMillis();
            if (now - lastBackPressed < doublePressThreshold) {
                super.onBackPressed();
            } else {
                showToast(getString(R.string.press_back_again_exit));
                lastBackPressed = now;
            }
            return;
        } else if (backStackEntryCount == 1) {
            // Popping the only entry returns to a section root, so the drawer indicator is turned
            // back on before the pop.
            openDrawer();
        }
        super.onBackPressed();
    }

    /**
     * Time in ms of the last back press that showed the exit toast. Its start value of 0 makes the
     * first press always count as long ago.
     */
    public long lastBackPressed = 0;

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Drawer positions start at 0 while sections start at 1, so position 0 is section 1, the
        // featured list.
        int sectionNumber = position + 1;
        Fragment fragment = null;
        Bundle args = new Bundle();
        // a section starts from an empty back stack, with the drawer icon, as at the start
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        openDrawer();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // create new fragment to display, according to the sectionNumber
        args.putInt("section_number", sectionNumber);
        // Sections 2 and 3 share DatabaseFragment and differ only in TITLE_SEARCH; sections 4 and
        // 5 share SubjectFragment, with MODE_SYS_NOT_USER true for 4 and false for 5.
        switch (sectionNumber) {
            case 1:
                fragment = new FeaturedLawFragment();
                fragment.setHasOptionsMenu(true);
                break;
            case 8:
                fragment = new SettingsFragment();
                fragment.setHasOptionsMenu(false);
                break;
            case 7:
                fragment = new HelpListFragment();
                fragment.setHasOptionsMenu(false);
                break;
            case 6:
                fragment = new HistoryFragment();
                fragment.setHasOptionsMenu(true);
                break;
            case 5:
                fragment = new SubjectFragment();
                args.putBoolean("MODE_SYS_NOT_USER", false);
                fragment.setHasOptionsMenu(true);
                break;
            case 4:
                fragment = new SubjectFragment();
                args.putBoolean("MODE_SYS_NOT_USER", true);
                fragment.setHasOptionsMenu(true);
                break;
            case 2:
                fragment = new DatabaseFragment();
                args.putBoolean("TITLE_SEARCH", false);
                fragment.setHasOptionsMenu(true);
                break;
            case 3:  // 检索标题
                fragment = new DatabaseFragment();
                args.putBoolean("TITLE_SEARCH", true);
                fragment.setHasOptionsMenu(true);
                break;
        }

        // Precondition: position must be 0 to 7, since any other value leaves fragment null here.
        fragment.setArguments(args);
        transaction.replace(R.id.container, fragment);
        // The transaction is not added to the back stack, so a section is the bottom of navigation
        // and back from it reaches the double-press exit check.
        transaction.commit();
    }

    @Override
    public void onMemberSelected(Object item, boolean fromUser) {
        Fragment fragment;
        // item must be either an Integer law id, opened with the last argument true, or an
        // ArrayList<Integer> of law ids for a subject; any other type fails the cast.
        if (item instanceof Integer)
            fragment = LawDisplayerFragment.newInstance((int) item, null, null, true);
        else
            fragment = SubjectDisplayerFragment.newInstance((ArrayList<Integer>) item, fromUser);
        showFragment(fragment);
    }

    @Override
    public void onSubjectMemberSelected(ArrayList<Integer> lawIds, boolean fromUser) {
        // Same path as the list case of onMemberSelected.
        Fragment fragment = SubjectDisplayerFragment.newInstance(lawIds, fromUser);
        showFragment(fragment);
    }

    /**
     * Update the title displayed in this activity with the section selected.
     */
    public void updateTitle(int sectionNumber) {
        // Only stores the title; setupActionBar puts it on the action bar. Numbers match the
        // sections in onNavigationDrawerItemSelected, and any other number leaves the title
        // unchanged.
        switch (sectionNumber) {
            case 1:
                title = getString(R.string.title_featured);
                break;
            case 8:
                title = getString(R.string.title_settings);
                break;
            case 7:
                title = getString(R.string.title_help);
                break;
            case 6:
                title = getString(R.string.title_viewed);
                break;
            case 5:
                title = getString(R.string.title_subject_user);
                break;
            case 4:
                title = getString(R.string.title_subject_sys);
                break;
            case 2:
                title = getString(R.string.title_database_fts);
                break;
            case 3:
                title = getString(R.string.title_database_ts);
                break;
        }
    }

    /**
     * While the drawer is closed, restores the action bar of the current section and
     * keeps the drawer's menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!navigationDrawer.isDrawerOpen()) {
            setupActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean drawerOpen = isDrawerOpen();
        // Runs each time the menu is prepared: all items are hidden while the drawer is open and
        // shown again once it is closed.
        for (int i = 0; i < menu.size(); i++)
            menu.getItem(i).setVisible(!drawerOpen);
        if (drawerOpen) {
            // While the drawer is open, the global action bar is shown, the drawer indicator is
            // re-enabled and any soft keyboard is closed.
            navigationDrawer.showGlobalContextActionBar();
            openDrawer();
            hideKeyboard();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onSearchRequested() {
        // Returns true without starting a search, so the request counts as handled and no system
        // search UI is opened.
        return true;
    }

    /**
     * Swaps the drawer indicator for the up arrow; openDrawer turns the indicator back on.
     */
    public void showDrawerNavigation() {
        navigationDrawer.setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public String getStoreName() {
        return getString(R.string.app_store);
    }

    public String getVersionName() {
        String version;
        try {
            // Falls back to "1.0" only if the package manager cannot find this app's own package.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "1.0";
        }
        return version;
    }

    public String getVersionAndStore() {
        // Joined with one space: version "1.0" and store name S give "1.0 S". DataUpdateChecker
        // sends this string with its request.
        return getVersionName() + " " + getStoreName();
    }

    public boolean isDrawerOpen() {
        // Returns false while navigationDrawer is still unset, so it can be called before onCreate
        // has found the fragment.
        return navigationDrawer != null && navigationDrawer.isDrawerOpen();
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Without a focused view there is no window token to pass, and the keyboard is left as it
        // is.
        View view = getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Restore the normal style of this activity's action bar.
     */
    public void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // Standard mode drops any list or tab navigation a fragment may have set, and the stored
        // title is shown again.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(title);
    }

    public void openDrawer() {
        // Reverse of showDrawerNavigation: re-enables the drawer indicator.
        navigationDrawer.setDrawerIndicatorEnabled(true);
    }

    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // getView can return null, as for plain text toasts on newer Android releases; the text is
        // then shown without centering.
        TextView tv = toast.getView() == null ? null : (TextView) toast.getView().findViewById(android.R.id.message);
        if (tv != null) {
            tv.setGravity(Gravity.CENTER);
        }
        toast.show();
    }

    public void openMarket() {
        String packageName = getPackageName();
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showMessageDialog("找不到软件商店", "需要在相应的软件商店进行下一步操作", "好的");
        }
    }

    public void showMessageDialog(String title, String msg, String ackText) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle(title);
        ad.setMessage(msg);
        // The empty listener means the button only closes the dialog.
        ad.setPositiveButton(ackText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        ad.create().show();
    }

    public final void showSoftwareUpdateDialog(String latestVersion) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("软件更新");
        ad.setMessage(String.format("阅典已经发布了最新的版本%s，快去更新吧", latestVersion));

        // Only the confirm button leads anywhere, to the store page through openMarket; the
        // dismiss button just closes the dialog.
        ad.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openMarket();
            }
        });
        ad.setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        ad.create().show();
    }

    public final void showDataUpdateDialog(String msg) {
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setTitle("数据更新");
        ad.setMessage(msg);

        ad.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indeterminate and not cancelable, so the user waits until the worker thread
                // dismisses it through the UI thread.
                final ProgressDialog pd = ProgressDialog.show(
                        MainActivity.this, null, "数据更新中", true, false, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = false;
                        // Without update URLs, success stays false and the update is reported as
                        // failed.
                        if (ContentStore.updateUrls != null) {
                            success = true;
                            for (String url: ContentStore.updateUrls) {
                                // A null download stops the loop. URLs already applied stay
                                // committed, because each URL has its own transaction.
                                ArrayList<String> data = RemoteService.fetchUrlLines(url);
                                if (data == null) {
                                    success = false;
                                    break;
                                }
                                // The statements of each URL run in one transaction. It is
                                // committed by endTransaction only if setTransactionSuccessful was
                                // reached; otherwise it is rolled back.
                                ContentStore.lawsDb.beginTransaction();
                                try {
                                    List<String> statements = new ArrayList<>();
                                    for (String piece: data) {
                                        statements.add(piece);
                                        // Lines collect until one ends with ';', then are joined
                                        // with newlines into one statement; for example, 'insert
                                        // into t' and 'values (1);' become 'insert into t\nvalues
                                        // (1);'. Statements beginning 'insert into corename_ft'
                                        // are dropped without being run.
                                        if (piece.endsWith(";")) {
                                            String statement = TextUtils.join("\n", statements);
                                            try {
                                                if (!statement.startsWith("insert into corename_ft"))
                                                    ContentStore.lawsDb.execSQL(statement);
                                            } catch (SQLException e) {
                                                // a failing statement is skipped
                                                statements.clear();
                                                continue;
                                            } catch (Exception e) {
                                                // the pending statement is left over, so the update fails below
                                                break;
                                            }
                                            statements.clear();
                                        }
                                    }
                                    // Leftover lines fail the whole update. They come from a last
                                    // statement with no ';' or from the break above. Breaking here
                                    // skips setTransactionSuccessful, so this URL's changes are
                                    // rolled back.
                                    if (statements.size() > 0) {
                                        success = false;
                                        break;
                                    }
                                    ContentStore.lawsDb.setTransactionSuccessful();
                                } finally {
                                    ContentStore.lawsDb.endTransaction();
                                }
                            }
                        }

                        if (success) {
                            // what was read from laws.dat before the update is read again
                            MetaInfo.levelNames = ContentStore.queryConvMap("level");
                            MetaInfo.effectNames = ContentStore.queryConvMap("effect");
                            // Recounts the meta information and drops the cached system subjects,
                            // so nothing keeps figures from before the update.
                            ContentStore.countMetaInfo(true);
                            SubjectStore.systemSubjects = null;
                        }
                        // A final copy is needed so the anonymous Runnable can capture the result.
                        final boolean success1 = success;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread, where the progress dialog must be closed
                                // before the result toast appears.
                                pd.dismiss();
                                showToast(success1 ? "更新成功" : "更新失败");
                            }
                        });
                    }
                }).start();
            }
        });
        ad.setNegativeButton(getString(R.string.dismiss), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });

        ad.create().show();
    }

    public void checkAppUpdate(boolean silent) {
        if (!silent) {
            // The dialog is assigned before the thread starts, so AppUpdateResult or
            // AppUpdateNetworkError can dismiss it. A silent check leaves updateDialog as it was.
            updateDialog = ProgressDialog.show(this, null, "正在检查软件版本更新", true, false, null);
        }
        new Thread(new AppUpdateChecker(this, silent)).start();
    }

    /**
     * Static bridge used by AppUpdateResult; it only forwards to showSoftwareUpdateDialog.
     */
    public static void showSoftwareUpdateFor(MainActivity activity, String newVersion) {
        activity.showSoftwareUpdateDialog(newVersion);
    }

    public void checkDataUpdate(boolean silent) {
        if (!silent) {
            // As in checkAppUpdate: the dialog is set before the checker starts, and a silent
            // check leaves dataUpdateDialog untouched.
            dataUpdateDialog = ProgressDialog.show(this, null, "正在检查数据更新", true, false, null);
        }
        new Thread(new DataUpdateChecker(this, silent)).start();
    }

    /**
     * Static bridge used by DataUpdateResult; it only forwards to showDataUpdateDialog.
     */
    public static void showDataUpdateFor(MainActivity activity, String data) {
        activity.showDataUpdateDialog(data);
    }

    public void showSearchResults(int lawId, String preparedContent,
                                  ArrayList<Integer> highlightedIds, boolean record) {
        // Pushes a law view onto the back stack. preparedContent and highlightedIds may be null,
        // as the two helpers below pass them.
        showFragment(LawDisplayerFragment.newInstance(
                lawId, preparedContent, highlightedIds, record));
    }

    public void showSearchResultsByText(int lawId, String preparedContent, boolean record) {
        showSearchResults(lawId, preparedContent, null, record);
    }

    public void showSearchResultsById(int lawId, boolean record) {
        // Both content and highlights are null, so the law opens by id alone.
        showSearchResults(lawId, null, null, record);
    }

}
