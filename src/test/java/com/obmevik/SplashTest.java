package com.obmevik;

import static com.obmevik.stubs.Host.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;

import com.obmevik.stubs.Backend;
import com.obmevik.stubs.Host;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * JUnit makes a new instance for each test, so this is null in the test that never starts a
     * backend, and that is why tearDown checks it.
     */
    Backend backend;

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        System.clearProperty("obmevik.backend");
    }

    @Test
    public void launcherBringsHomeUpWithTheFirstPage() throws Exception {
        backend = Host.startBackend();
        MainActivity home = Host.startHome(new Intent());

        // The first request of home's load must be getSeries for page 0 in language 0.
        assertEquals("getSeries 0 0", backend.requests.get(0).get("me") + " " + backend.requests.get(0).get("pid") + " " + backend.requests.get(0).get("l"));
        // One page holds four series. A title can repeat because each season of a show is its own
        // series entry.
        assertEquals(Arrays.asList("Campus Diaries", "Campus Diaries", "Office Hours", "Night Shift"),
                texts(home.findViewById(R.id.vr_recycler_view), R.id.series_name));
        assertEquals(5, ((ViewGroup) home.findViewById(R.id.SingerList)).getChildCount());
        // The recent pager holds the series cards followed by the sponsored cards.
        assertEquals(4, ((ViewGroup) home.findViewById(R.id.recentViewPager)).getChildCount());
    }

    @Test
    public void failedLoadOpensHomeEmptyAfterTheToast() throws Exception {
        // A loopback port where nothing is expected to listen, so the load fails.
        System.setProperty("obmevik.backend", "http://127.0.0.1:1");
        Host.startLauncher(new Intent());
        // Even after a failed load, the launcher still goes on to home.
        Intent home = Host.nextStarted(MainActivity.class);

        assertEquals("Something went wrong, Try again!", ShadowToast.getTextOfLatestToast());
        // Each list reaches home as the JSON text of an empty array.
        for (String list : new String[]{"recent", "seriesList", "singer"}) {
            assertEquals("[]", home.getStringExtra(list));
        }
    }

    @Test
    public void startWithSeriesIdOpensItsEpisodesOverHome() throws Exception {
        backend = Host.startBackend();
        // A SERIES_ID in the launch intent makes home pass straight on to that series' episodes.
        Host.startHome(new Intent().putExtra("SERIES_ID", "4"));

        Intent episodes = Host.nextStarted(Episodes.class);
        assertEquals("4", episodes.getStringExtra("SERIES_ID"));
        assertEquals("recent", episodes.getStringExtra("from"));
    }
}
