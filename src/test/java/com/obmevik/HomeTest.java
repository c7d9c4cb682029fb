/*
 * Checks the home screen that HomeUp brings up: the recent pager, the genre buttons, grid paging
 * on scroll, the language menu, recreation with its auto-scroll timer, the overflow menu actions,
 * the offline snackbar and the double-back exit. Menu picks call the latest popup's listener
 * through Robolectric's shadow instead of tapping. Backend requests are read back by index from
 * the log that HomeUp cleared, so request 0 is the test's first.
 */
package com.obmevik;

import static com.obmevik.stubs.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obmevik.stubs.Host;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends HomeUp {
    /** Taps the item with this title in the popup menu that is showing. */
    private void pick(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                // Calls the listener directly, with the same item a tap on the shown menu would
                // pass.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        // Fails the test when no item has that title instead of picking nothing.
        throw new AssertionError("no menu item " + title);
    }

    private String requested(int i) {
        // Formats request i as its me value plus pid and l, for example getSeries pid=1 l=0.
        return backend.requests.get(i).get("me") + " pid=" + backend.requests.get(i).get("pid") + " l=" + backend.requests.get(i).get("l");
    }

    @Test
    public void homeShowsRecentCardsGenresAndSlowPager() throws Exception {
        ViewPager pager = home.findViewById(R.id.recentViewPager);
        assertEquals(Arrays.asList("Exams", "Elections", "The Investor", "Stream Fest this weekend"), texts(pager, R.id.recent_episode_title));
        assertEquals(Arrays.asList("Drama", "Comedy", "Thriller", "Romance", "Crime"), texts(home.findViewById(R.id.SingerList), R.id.singer_name));
        // mScroller is private in ViewPager, so reflection checks that home installed its
        // SlowScroller.
        Field scroller = ViewPager.class.getDeclaredField("mScroller");
        scroller.setAccessible(true);
        assertTrue(scroller.get(pager) instanceof MainActivity.SlowScroller);
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPages() {
        NestedScrollView scroll = home.findViewById(R.id.seriesScroll);
        ViewGroup grid = home.findViewById(R.id.vr_recycler_view);
        // Reaching the end, stepping back one pixel and reaching it again arrives at the end twice
        // while the first page is still loading.
        scroll.scrollTo(0, 100000);
        scroll.scrollTo(0, scroll.getScrollY() - 1);
        scroll.scrollTo(0, 100000);
        // The grid grows to 8 cards once that page arrives.
        Host.await(() -> grid.getChildCount() == 8);
        // A single request after two arrivals shows that a load in flight blocks a second one.
        assertEquals(1, backend.requests.size());
        // Splash loaded pid=0, so the first scroll page is pid=1.
        assertEquals("getSeries pid=1 l=0", requested(0));

        scroll.scrollTo(0, 100000);
        // pid=2 adds one card, the ninth, at index 8.
        Host.await(() -> grid.getChildCount() == 9);
        assertEquals("getSeries pid=2 l=0", requested(1));
        assertEquals("Border Town", texts(grid, R.id.series_name).get(8));
    }

    @Test
    public void languageMenuReloadsRecentCardsAndSeries() {
        home.findViewById(R.id.language).performClick();
        // Picking Marathi sends l=1 with pid back at 0 and replaces both the grid and the recent
        // pager.
        pick("Marathi");
        ViewGroup grid = home.findViewById(R.id.vr_recycler_view);
        Host.await(() -> grid.getChildCount() == 2);

        assertEquals("Marathi", ((TextView) home.findViewById(R.id.language)).getText().toString());
        assertEquals("getSeries pid=0 l=1", requested(0));
        assertEquals(Arrays.asList("Wada Stories", "Wada Stories"), texts(grid, R.id.series_name));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.recentViewPager)).getAdapter().getCount());
    }

    @Test
    public void recreatedHomeKeepsItsLanguageAndListsAndStopsTheOldAutoScroll() throws Exception {
        // Threads alive beforehand, so that only Timer threads started by the new home are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, home.getIntent()).setup();
        List<Thread> timers = new ArrayList<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                timers.add(thread);
            }
        }
        // The new home starts exactly one Timer thread for the pager's auto-scroll.
        assertEquals(1, timers.size());
        home = controller.get();
        home.findViewById(R.id.language).performClick();
        pick("Marathi");
        Host.await(() -> ((ViewGroup) home.findViewById(R.id.vr_recycler_view)).getChildCount() == 2);

        // recreate destroys this home, whose timer must then end, and the new instance must keep
        // the chosen language and lists.
        controller.recreate();
        MainActivity again = controller.get();
        Host.await(() -> ((ViewGroup) again.findViewById(R.id.vr_recycler_view)).getChildCount() == 2);
        assertEquals("Marathi", ((TextView) again.findViewById(R.id.language)).getText().toString());
        assertEquals(Arrays.asList("Wada Stories", "Wada Stories"), texts(again.findViewById(R.id.vr_recycler_view), R.id.series_name));
        assertEquals(5, ((ViewGroup) again.findViewById(R.id.SingerList)).getChildCount());
        assertEquals(3, ((ViewPager) again.findViewById(R.id.recentViewPager)).getAdapter().getCount());
        // join waits up to 2 seconds for each timer; one still alive would mean the destroyed home
        // keeps scrolling its pager.
        for (Thread timer : timers) {
            timer.join(2000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void homeMenuSharesShowsPolicyRatesAndOpensFeedback() {
        // Each later pick uses the latest popup, which stays the overflow menu opened here.
        home.findViewById(R.id.menu).performClick();
        pick("Share App");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text is the app's store page for its package.
        assertEquals("http://play.google.com/store/apps/details?id=com.obmevik", share.getStringExtra(Intent.EXTRA_TEXT));

        pick("Privacy Policy");
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Disclaimer"));

        pick("Rate us");
        // Rate us opens the market page for the package.
        assertEquals("market://details?id=com.obmevik", shadowOf(home).getNextStartedActivity().getDataString());
        pick("Feedback");
        assertEquals("https://www.facebook.com/examplepage/", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void lostNetworkShowsTheSnackbarUntilItIsBack() {
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, ConnectivityReceiver reports disconnected to home through the
        // listener that MyApplication set.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The snackbar is made only when needed, so the wait checks that it exists as well as
        // shows.
        Host.await(() -> home.snackbar != null && home.snackbar.isShown());
        TextView text = home.snackbar.getView().findViewById(R.id.snackbar_text);
        assertEquals("Hey, it looks like you are ofline", text.getText().toString());

        // Restoring the saved network makes the next broadcast report connected and hide the
        // snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.await(() -> !home.snackbar.isShown());
    }

    @Test
    public void backExitsOnlyOnASecondPress() {
        // The first press only warns, and finishing needs a second press.
        home.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
