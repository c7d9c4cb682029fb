/*
 * Drives the series detail screen from a home that is already up. The tests cover opening it from
 * grid, recent and season cards, the loaded details, episodes and other seasons, the error path,
 * the player, watch-latest, sharing, recreation and the back button. Each test reaches Episodes as
 * a user would, by clicking a view and then starting the intent that click produced. It waits for
 * the screen's progress bar to hide, which marks the load as done. Requests go to the backend that
 * HomeUp started, whose log the recreation test reads by index.
 */
package com.obmevik;

import static com.obmevik.stubs.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obmevik.stubs.Host;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class EpisodesTest extends HomeUp {
    /** Taps the view and brings up the Episodes screen it opens, loaded. */
    private Episodes open(View view) {
        // The click only records the Episodes intent; Host.start builds the screen from it, so its
        // extras are exactly what the card put in.
        view.performClick();
        Episodes episodes = Host.start(Episodes.class, Host.nextStarted(Episodes.class));
        // The progress bar turns GONE once loading ends, so the checks after this see filled
        // views.
        Host.await(() -> episodes.progressBar.getVisibility() == View.GONE);
        return episodes;
    }

    private String text(Episodes episodes, int id) {
        return ((TextView) episodes.findViewById(id)).getText().toString();
    }

    @Test
    public void seriesCardOpensEpisodesWithDetailsEpisodesAndSeasons() {
        // Child 0 of the home grid is series 1.
        Episodes episodes = open(((ViewGroup) home.findViewById(R.id.vr_recycler_view)).getChildAt(0));

        // Joins seriesId with the from and cast extras, so one assertion covers the id, origin and
        // cast that the card passed.
        assertEquals("1 series Asha Rao, Vikram Sen", episodes.seriesId + " " + episodes.getIntent().getStringExtra("from") + " " + episodes.getIntent().getStringExtra("cast"));
        assertEquals(Arrays.asList("Campus Diaries", "Season 1", "Asha Rao, Vikram Sen", "Drama", "Five friends in their first year of college.", "4.5", "12K"),
                Arrays.asList(text(episodes, R.id.webseries_title), text(episodes, R.id.webseries_season), text(episodes, R.id.webseries_cast),
                        text(episodes, R.id.webseries_genre), text(episodes, R.id.webseries_desc), text(episodes, R.id.rating), text(episodes, R.id.views)));
        assertEquals(Arrays.asList("Orientation", "The Hostel", "Exams"), texts(episodes.findViewById(R.id.episodes_list_recycler_view), R.id.episode_title));
        // Other seasons lists season 2 by its description text.
        assertEquals(Arrays.asList("Season 2"), texts(episodes.findViewById(R.id.other_seasons), R.id.series_desc));
    }

    @Test
    public void unknownSeriesShowsTheRetryToastAndHasNoLatest() {
        // The backend doesn't know series 999, so the load fails and shows the retry toast.
        Episodes episodes = Host.start(Episodes.class, new Intent().putExtra("from", "recent").putExtra("SERIES_ID", "999"));
        Host.await(() -> episodes.progressBar.getVisibility() == View.GONE);
        assertEquals("Something went wrong, Try again!", ShadowToast.getTextOfLatestToast());
        episodes.findViewById(R.id.watch_latest_btn).performClick();
        // With no episodes loaded, watch-latest starts nothing.
        assertNull(shadowOf(episodes).getNextStartedActivity());
    }

    @Test
    public void recentCardOpensEpisodesAndAdCardOpensItsLink() {
        ViewGroup pager = home.findViewById(R.id.recentViewPager);
        // Pager page 2 is a recent series card, and page 3 is the ad card.
        Episodes episodes = open(pager.getChildAt(2));
        assertEquals("recent", episodes.getIntent().getStringExtra("from"));
        assertEquals("Office Hours", text(episodes, R.id.webseries_title));

        pager.getChildAt(3).performClick();
        // The ad card opens its link with ACTION_VIEW from home itself.
        Intent ad = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        assertEquals("https://ads.streamhub.example/fest", ad.getDataString());
    }

    @Test
    public void seasonCardOpensThatSeason() {
        Episodes first = open(((ViewGroup) home.findViewById(R.id.vr_recycler_view)).getChildAt(0));
        // Season card 0 of series 1 leads to series 2.
        Episodes second = open(((ViewGroup) first.findViewById(R.id.other_seasons)).getChildAt(0));
        assertEquals("2", second.seriesId);
        assertEquals("Season 2", text(second, R.id.webseries_season));
    }

    @Test
    public void episodeOpensThePlayerWithItsUrl() {
        Episodes episodes = open(((ViewGroup) home.findViewById(R.id.vr_recycler_view)).getChildAt(0));
        ((ViewGroup) episodes.findViewById(R.id.episodes_list_recycler_view)).getChildAt(1).performClick();
        YoutubePlayer player = Host.start(YoutubePlayer.class, Host.nextStarted(YoutubePlayer.class));
        assertEquals("https://streamhub.example/watch/1/2", shadowOf((WebView) player.player).getLastLoadedUrl());
    }

    @Test
    public void watchLatestPlaysTheAdThenTheLatestEpisode() {
        Episodes episodes = Host.start(Episodes.class, new Intent().putExtra("from", "recent").putExtra("SERIES_ID", "4"));
        Host.await(() -> episodes.progressBar.getVisibility() == View.GONE);
        // For series 4 the click starts the player on its latest episode at once.
        episodes.findViewById(R.id.watch_latest_btn).performClick();
        assertEquals("https://streamhub.example/watch/4/2", Host.nextStarted(YoutubePlayer.class).getStringExtra("url"));

        // Closing the rewarded ad calls this, and the screen warns with a toast.
        episodes.onRewardedVideoAdClosed();
        assertEquals("Don't close video to watch episode!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareRowOpensTheChooserWithTheSeries() {
        Episodes episodes = open(((ViewGroup) home.findViewById(R.id.vr_recycler_view)).getChildAt(0));
        episodes.findViewById(R.id.share_ll).performClick();
        // Sharing goes through a chooser whose wrapped intent carries text with the series title
        // and a link built from id 1.
        Intent chooser = shadowOf(episodes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Watch Campus Diaries online for free on Soor Mandir App.\nwww.web.streamhub.example/series/?s=1", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void recreatedEpisodesLoadsTheSameSeriesAgain() {
        // setup() runs create, start and resume, as a normal launch with full card extras would.
        ActivityController<Episodes> controller = Robolectric.buildActivity(Episodes.class,
                new Intent().putExtra("from", "series").putExtra("SERIES_ID", "4").putExtra("title", "Night Shift").putExtra("cast", "Meera Iyer").putExtra("thumb", "")).setup();
        Host.await(() -> controller.get().progressBar.getVisibility() == View.GONE);
        controller.recreate();
        Episodes episodes = controller.get();
        // Right after recreate, before the reload ends, the title already shows from the intent
        // extras.
        assertEquals("Night Shift", text(episodes, R.id.webseries_title));
        Host.await(() -> episodes.progressBar.getVisibility() == View.GONE);
        // Request 0 came from the first creation and request 1 from the recreated screen, so
        // recreation asks again for sid 4 instead of reusing old data.
        assertEquals("4", backend.requests.get(1).get("sid"));
        assertEquals(Arrays.asList("Ward 7", "Lights Out"), texts(episodes.findViewById(R.id.episodes_list_recycler_view), R.id.episode_title));
    }

    @Test
    public void backButtonClosesEpisodes() {
        Episodes episodes = open(((ViewGroup) home.findViewById(R.id.vr_recycler_view)).getChildAt(0));
        episodes.findViewById(R.id.back).performClick();
        // The back view finishes the activity instead of navigating elsewhere.
        assertTrue(episodes.isFinishing());
    }
}
