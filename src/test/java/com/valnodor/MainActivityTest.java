/*
 * Robolectric tests of the launcher screen over the data AppTest loads. They cover start-up state
 * in Common, the category tabs and how server changes reach them, the category grid and its taps,
 * the offers list and its touches, and the empty cases. They read MainFragment's statics
 * (mCategories, tab_layout, viewPager) and edit server paths between idles to watch live updates
 * arrive.
 */
package com.valnodor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valnodor.adapter.OfferAdapter;
import com.valnodor.fragment.MainFragment;
import com.valnodor.model.Category;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class MainActivityTest extends AppTest {
    /**
     * Names in mCategories order, which the tabs follow.
     */
    private static List<String> categoryNames() {
        List<String> names = new ArrayList<>();
        for (Category category : MainFragment.mCategories) {
            names.add(category.name);
        }
        return names;
    }

    @Test
    public void startUpSignsInAndSharesPreferences() throws Exception {
        launch();
        // The application object is Common, as set in the manifest.
        assertTrue(RuntimeEnvironment.getApplication() instanceof Common);
        assertNotNull(Common.currentUser.getUid());
        assertNotNull(Common.mDatabase);
        // editor writes to the same preferences that prefs reads, so a committed value reads back
        // at once.
        Common.editor.putString("seen", "yes").commit();
        assertEquals("yes", Common.prefs.getString("seen", null));
    }

    @Test
    public void categoriesBecomeTabsInOrderAndServerChangesReachThem() throws Exception {
        Activity main = launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout).getVisibility());
        // The progress bar is a sibling of main_layout and is hidden once the categories arrive.
        assertEquals(View.GONE, ((View) main.findViewById(R.id.main_layout).getParent()).findViewById(R.id.progressBar).getVisibility());
        assertEquals(3, MainFragment.tab_layout.getTabCount());
        assertEquals("News", MainFragment.tab_layout.getTabAt(1).getText());
        // Categories come in their "order" value, not in key order.
        assertEquals(List.of("Shopping", "News", "Travel"), categoryNames());
        MainFragment.tab_layout.getTabAt(2).select();
        assertEquals(2, MainFragment.viewPager.getCurrentItem());

        server("apps/categories/news/name").setValue("Headlines");
        server("apps/categories/travel").setValue(null);
        // The expected list below puts Games last although its order is 0.
        server("apps/categories/games").setValue(new JSONObject("{name: 'Games', order: 0, applications: [{name: 'Chess'}]}"));
        // One idle delivers all three changes: the rename applies in place, travel is dropped, and
        // games is added.
        idle();
        assertEquals(List.of("Shopping", "Headlines", "Games"), categoryNames());
    }

    @Test
    public void categoryPageShowsAppsByOrderAndOpensTheTappedOne() throws Exception {
        Activity main = launch();
        // Page 1 is News, whose apps are expected in order as Weekly, then Daily.
        GridView grid = grid(main, 1);
        View weekly = grid.getAdapter().getView(0, null, grid);
        assertEquals("Weekly", ((TextView) weekly.findViewById(R.id.name_tv)).getText());
        assertEquals("Daily", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.name_tv)).getText());
        // Showing the page logs an analytics event naming the category; the check reads the
        // FirebaseAnalytics log tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").toString().contains("item_name=News"));

        weekly.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
        // The extra is the app's url unchanged; only the opened page adds the subid.
        assertEquals("https://weekly.example.com/?lang=en", intent.getStringExtra("url"));
        assertEquals("Weekly", Common.selected_app.name);
        assertEquals("News", Common.selected_category.name);

        network(false);
        weekly.performClick();
        idle();
        // Offline, nothing starts and the launcher's shorter snackbar text shows.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(text(main.getWindow().getDecorView(), "No Internet Connection."));
    }

    @Test
    public void offersListFollowsTheServerAndOpenOnTapOrLongPress() throws Exception {
        Activity main = launch();
        RecyclerView list = showOffers(main);
        OfferAdapter adapter = (OfferAdapter) list.getAdapter();
        // Two offers in the data; the first add has already hidden the progress bar.
        assertEquals(2, adapter.getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

        // A tap on row 1 opens the weekend offer, and the offer tap leaves selected_app null.
        touch(list, 1, 0);
        assertEquals("https://hotels.example.com/weekend?from=offers", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        assertNull(Common.selected_app);
        // A 1000 ms hold is a long press, which opens row 0's offer too.
        touch(list, 0, 1000);
        assertEquals("https://market.example.com/spring", shadowOf(main).getNextStartedActivity().getStringExtra("url"));

        server("apps/offers/weekend/url").setValue("https://hotels.example.com/late");
        server("apps/offers/spring").setValue(null);
        // After the removal, weekend moves up to row 0 and carries its new url.
        idle();
        assertEquals(1, adapter.getItemCount());
        assertEquals("https://hotels.example.com/late", adapter.getItem(0).url);

        network(false);
        touch(list, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNotNull(text(main.getWindow().getDecorView(), "No Internet Connection."));

        // Back on the categories, the stopped list no longer listens.
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_apps);
        // Once the offers screen is replaced, clearing every offer on the server no longer reaches
        // the adapter, so its count stays at 1.
        idle();
        server("apps/offers").setValue(null);
        idle();
        assertEquals(1, adapter.getItemCount());
    }

    @Test
    public void emptyOrRemovedCategoriesSettleWithoutRecreatingEndlessly() throws Exception {
        // Shopping with no applications must give an empty grid rather than a failure.
        server("apps/categories/shopping/applications").setValue(null);
        Activity main = launch();
        assertEquals(0, grid(main, 0).getCount());
        server("apps/categories/travel").setValue(null);
        idle();
        grid(main, 2);
        // The tabs must settle at the two categories left, rather than the activity recreating
        // itself again.
        assertEquals(2, MainFragment.tab_layout.getTabCount());
    }

    @Test
    public void noOffersShowsTheNoOffersText() throws Exception {
        // With no offers, onChildAdded never runs, and the no-offers text is shown instead.
        server("apps/offers").setValue(null);
        Activity main = launch();
        showOffers(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_offer_tv).getVisibility());
    }
}
