/*
 * Tests the search screen opened from home's search button or a genre button: submitted queries,
 * the no-result text, the short-query rule, overlapping searches and the back button. submit sets
 * the query with submit true and waits until searchProgress hides, which marks a search as
 * finished. The backend's logged s value shows what each search sent.
 */
package com.obmevik;

import static com.obmevik.stubs.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import com.obmevik.stubs.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class SearchTest extends HomeUp {
    private Search openSearch(View button) {
        button.performClick();
        // Starts Search from the intent that the click recorded.
        return Host.start(Search.class, Host.nextStarted(Search.class));
    }

    private void submit(Search search, String query) {
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(query, true);
        Host.await(() -> search.searchProgress.getVisibility() == View.GONE);
    }

    @Test
    public void queryShowsMatchingSeriesAndATapOpensOne() {
        Search search = openSearch(home.findViewById(R.id.search));
        submit(search, "chance");
        ViewGroup results = search.findViewById(R.id.search1);
        // Both result cards show the same title, and the query is sent unchanged as s.
        assertEquals(Arrays.asList("Second Chance", "Second Chance"), texts(results, R.id.series_name));
        assertEquals("chance", backend.requests.get(0).get("s"));

        // Tapping result 1 opens Episodes for series 6 with its title.
        results.getChildAt(1).performClick();
        Intent episodes = Host.nextStarted(Episodes.class);
        assertEquals("6 Second Chance", episodes.getStringExtra("SERIES_ID") + " " + episodes.getStringExtra("title"));
    }

    @Test
    public void queryWithNoMatchShowsNoResultAndShortQuerySendsNothing() {
        Search search = openSearch(home.findViewById(R.id.search));
        submit(search, "zzz");
        // A query that matches nothing shows the no-result text.
        assertEquals(View.VISIBLE, search.noResultText.getVisibility());
        backend.requests.clear();

        // A two-letter query sends nothing to the backend.
        submit(search, "ab");
        assertEquals(0, backend.requests.size());
    }

    @Test
    public void aSecondQueryWhileTheFirstLoadsShowsOnlyTheLastResults() {
        Search search = openSearch(home.findViewById(R.id.search));
        // Both AsyncTasks queue on a paused executor, so the first search is still pending when
        // the second is submitted and neither runs until runAll.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("chance", true);
        ((SearchView) search.findViewById(R.id.searchView)).setQuery("office", true);
        background.runAll();
        Host.await(() -> search.searchProgress.getVisibility() == View.GONE);
        // Only the later query's results remain, though both searches ran.
        assertEquals(Arrays.asList("Office Hours"), texts(search.findViewById(R.id.search1), R.id.series_name));
    }

    @Test
    public void genreButtonSearchesItsGenre() {
        Search search = openSearch(((ViewGroup) home.findViewById(R.id.SingerList)).getChildAt(1));
        Host.await(() -> search.searchProgress.getVisibility() == View.GONE);
        // Genre button 1 searches with s set to g| followed by its genre name.
        assertEquals("g|Comedy", backend.requests.get(0).get("s"));
        assertEquals(Arrays.asList("Office Hours", "Family Dinner"), texts(search.findViewById(R.id.search1), R.id.series_name));
    }

    @Test
    public void backButtonClosesSearch() {
        Search search = openSearch(home.findViewById(R.id.search));
        search.findViewById(R.id.back).performClick();
        // The back view finishes the search screen.
        assertTrue(search.isFinishing());
    }
}
