/*
 * Base class for the Robolectric tests. Before each test it replaces the whole database tree with
 * the JSON file named by the firebase.database.json property. It tracks every activity it opens
 * and takes each through pause, stop and destroy afterwards. Its helpers imitate user steps
 * (launching, tapping a card, showing offers, touching a row for a chosen time), and each runs the
 * main looper so posted work and database callbacks are delivered before it returns.
 */
package com.valnodor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.valnodor.fragment.CategoryFragment;
import com.valnodor.fragment.MainFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Opens the app the way a user does, on the data of stubs/database.json, and closes it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void resetServer() throws Exception {
        // Setting the root discards every write made by the previous test, so each test starts
        // from the same data.
        server("").setValue(new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("firebase.database.json"))))));
    }

    @After
    public void close() {
        for (ActivityController<?> controller : opened) {
            // Controllers are closed in the order they were opened.
            controller.pause().stop().destroy();
        }
    }

    static DatabaseReference server(String path) {
        // Paths are relative to the database root, for example "apps/offers/spring".
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static void idle() {
        // Runs the tasks queued on the main looper; fragment commits and database events are
        // delivered there.
        ShadowLooper.idleMainLooper();
    }

    static void network(boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // true installs a connected Wi-Fi NetworkInfo; false sets no active network, so
        // ConnectionDetector answers false.
        shadowOf(connectivity).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The view under root that shows exactly this text, or null. */
    static View text(View root, String text) {
        // Depth-first and exact, so "No Internet Connection." does not match a view showing "No
        // Internet Connection. Please try again.".
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = text(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    Activity launch() throws Exception {
        // Tracked so that close() tears it down.
        ActivityController<? extends Activity> controller = Launch.launch();
        opened.add(controller);
        return controller.get();
    }

    AppActivity open(Intent intent) {
        // setup() runs the page through create, start and resume, and the idle that follows
        // delivers its posted work.
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /** The grid of the category page that the tab at this position shows, once selected. */
    static GridView grid(Activity main, int page) {
        // Selecting the tab moves MainFragment's pager, so that page's fragment exists. It is then
        // found by the "POSITION" argument MainTabAdapter sets, and the result is null if no
        // fragment has that position.
        MainFragment.tab_layout.getTabAt(page).select();
        idle();
        for (Fragment fragment : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CategoryFragment && fragment.getArguments().getInt("POSITION") == page) {
                return (GridView) fragment.getView();
            }
        }
        return null;
    }

    /** Taps an app card and returns the intent that the tap starts. */
    static Intent tapApp(Activity main, int page, int index) {
        GridView grid = grid(main, page);
        // Builds a fresh card for that index, outside the grid, and clicks it, which runs the
        // adapter's click listener.
        grid.getAdapter().getView(index, null, grid).performClick();
        // null when the tap started nothing, as happens offline.
        return shadowOf(main).getNextStartedActivity();
    }

    AppActivity openApp(int page, int index) throws Exception {
        return open(tapApp(launch(), page, index));
    }

    RecyclerView showOffers(Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_offers);
        idle();
        return (RecyclerView) main.findViewById(R.id.event_rl);
    }

    /** Touches the list's item at this position, held for holdMillis before it is let go. */
    static void touch(RecyclerView list, int position, long holdMillis) {
        View item = list.getLayoutManager().findViewByPosition(position);
        // The centre of the row, in the list's coordinates.
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // DOWN and UP share one downTime. Idling holdMillis between them lets the long-press timer
        // fire for long holds (the tests use 1000 ms), while 0 gives a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(holdMillis, java.util.concurrent.TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
