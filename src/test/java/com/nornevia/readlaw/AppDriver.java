package com.nornevia.readlaw;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;

import app.storage.RemoteService;
import com.reader.app.remote.rpc.RpcClient;

import java.net.MalformedURLException;
import java.net.URL;
import java.time.Duration;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.law.list.HistoryAdapter;
import app.license.License;
import app.storage.ContentStore;
import app.storage.MetaInfo;
import app.subject.list.SubjectStore;

import com.nornevia.readlaw.subject.Subject;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.LinkedHashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** Starts the app as its host would and drives it as a user does; shared by the tests. */
public final class AppDriver {
    public static ActivityController<MainActivity> controller;

    /**
     * Starts MainActivity against the server stand-ins. Robolectric keeps one process for all
     * tests, so the static state that a new process starts without is reset first.
     */
    public static MainActivity start() {
        StandInServers.shared();
        License.expiryDate = null;
        License.state = null;
        controller = Robolectric.buildActivity(MainActivity.class).create();
        MetaInfo.levelNames = ContentStore.queryConvMap("level");
        MetaInfo.effectNames = ContentStore.queryConvMap("effect");
        SubjectStore.userSubjects = null;
        SubjectStore.systemSubjects = null;
        ContentStore.metaCount = -1;
        HistoryAdapter.viewCounts = storedHistory();
        HistoryAdapter.needsSave = false;
        HistoryAdapter.needsReload = false;
        controller.start().postCreate(null).resume().visible();
        idle();
        return controller.get();
    }

    /** Closes the app (its onDestroy saves what it keeps) and starts it again. */
    public static MainActivity restart() {
        controller.pause().stop().destroy();
        return start();
    }

    /** Starts the app and takes the data update that its silent check at start offers. */
    public static MainActivity startWithData() {
        start();
        acceptDataUpdate();
        return restart();
    }

    /** Starts with the data and 20 more laws in laws.dat, ranked below the stand-in's 6. */
    public static MainActivity startWithTwentyMoreLaws() {
        startWithData();
        addTwentyMoreLaws();
        return restart();
    }

    public static void addTwentyMoreLaws() {
        for (int i = 0; i < 20; i++) {
            ContentValues law = new ContentValues();
            law.put("ulid", 100 + i);
            law.put("corename", "补充法规" + i);
            law.put("owner", "示例机关");
            law.put("level", 0);
            law.put("effect", 1);
            law.put("edate", "2020-01-01");
            law.put("rlrank", 5.0 - i * 0.1);
            ContentStore.lawsDb.replace("metainfo", null, law);
        }
    }

    @SuppressWarnings("unchecked")
    private static LinkedHashMap<Integer, Integer> storedHistory() {
        try (Cursor c = ContentStore.userDb.rawQuery("select data from history", null)) {
            if (c.moveToNext())
                return (LinkedHashMap<Integer, Integer>) new ObjectInputStream(
                        new ByteArrayInputStream(c.getBlob(0))).readObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return new LinkedHashMap<>();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for a showing dialog with this title. */
    public static AlertDialog dialog(String title) {
        waitFor("dialog " + title, () -> showingDialog(title) != null);
        return showingDialog(title);
    }

    public static AlertDialog showingDialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing() && title.contentEquals(shadowOf((AlertDialog) d).getTitle()))
                return (AlertDialog) d;
        return null;
    }

    public static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    /** Types the text into the dialog's field and taps its positive button. */
    public static void answer(String title, String text) {
        AlertDialog dialog = dialog(title);
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        click(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    public static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Takes the data update offered at start: the dialog, the download and the SQL. */
    public static void acceptDataUpdate() {
        click(dialog("数据更新"), DialogInterface.BUTTON_POSITIVE);
        waitForToast("更新成功");
    }

    public static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static <T extends Fragment> T shown(MainActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(shown(activity)) && shown(activity).isResumed());
        return type.cast(shown(activity));
    }

    public static CharSequence title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle();
    }

    /** Taps the list row at the position, as a finger would (the list is laid out first). */
    public static void tapRow(ListView list, int position) {
        View row = rowView(list, position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    public static View rowView(ListView list, int position) {
        layout(list);
        list.setSelection(position);
        layout(list);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    public static void layout(View view) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The texts of the TextViews in a view, in order. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof android.widget.TextView)
            out.append(((android.widget.TextView) view).getText()).append('|');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** The user's subjects as user.dat holds them. */
    public static List<Subject> storedSubjects() {
        List<Subject> subjects = new ArrayList<>();
        try (Cursor c = ContentStore.userDb.rawQuery("select sbid, plist from subject order by sbid", null)) {
            while (c.moveToNext())
                subjects.add(ContentStore.buildSubject(c.getBlob(1), c.getInt(0)));
        }
        return subjects;
    }

    public static int count(String sql) {
        try (Cursor c = ContentStore.userDb.rawQuery(sql, null)) {
            c.moveToNext();
            return c.getInt(0);
        }
    }

    /** Holds a finger on the list row until the long press fires, then lifts it. */
    public static void longPress(ListView list, int position) {
        float y = middleOf(list, position);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, 20, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(list, MotionEvent.ACTION_UP, down, 20, y);
    }

    /** Swipes a finger sideways across the list row. */
    public static void swipe(ListView list, int position) {
        float y = middleOf(list, position);
        long down = SystemClock.uptimeMillis();
        touch(list, MotionEvent.ACTION_DOWN, down, 20, y);
        SystemClock.sleep(20);
        touch(list, MotionEvent.ACTION_MOVE, down, 200, y);
        SystemClock.sleep(20);
        touch(list, MotionEvent.ACTION_UP, down, 400, y);
        idle();
    }

    private static float middleOf(ListView list, int position) {
        View row = rowView(list, position);
        return row.getTop() + row.getHeight() / 2f;
    }

    private static void touch(ListView list, int action, long down, float x, float y) {
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** Picks an item of the options menu, as a tap on the action bar does. */
    public static void menu(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Picks an item of the context menu that a long press on the list row opened. */
    public static boolean contextItem(MainActivity activity, int id, ListView list, int position) {
        View row = rowView(list, position);
        MenuItem item = new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        };
        boolean handled = activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
        idle();
        return handled;
    }

    /** The options menu that the action bar shows. */
    public static Menu optionsMenu(MainActivity activity) {
        idle();
        ActionMenuView bar = find(activity.getWindow().getDecorView(), ActionMenuView.class);
        assertNotNull("action bar menu", bar);
        return bar.getMenu();
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Types the query into the search view and submits it. */
    public static void search(SearchView view, String query) {
        view.setQuery(query, true);
        idle();
    }

    public static void wifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** Points the app at a port where no server answers, runs the action, then points it back. */
    public static void offline(Runnable action) {
        RpcClient online = RemoteService.rpcClient;
        try {
            RemoteService.rpcClient = new RpcClient(new URL("http://127.0.0.1:9/"));
            action.run();
        } catch (MalformedURLException e) {
            throw new AssertionError(e);
        } finally {
            RemoteService.rpcClient = online;
        }
    }
}
