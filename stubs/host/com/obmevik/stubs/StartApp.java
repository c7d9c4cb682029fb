/*
 * The app's start under its host, Robolectric: starts the backend stand-in, starts the launcher
 * activity of the manifest, and prints what home shows. Run it with the README's start command.
 */
package com.obmevik.stubs;

import static com.obmevik.stubs.Host.texts;

import android.content.Intent;

import com.obmevik.MainActivity;
import com.obmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Backend backend = Host.startBackend();
        try {
            MainActivity home = Host.startHome(new Intent());
            System.out.println("Backend stand-in: " + backend.url());
            System.out.println("Recent cards: " + texts(home.findViewById(R.id.recentViewPager), R.id.recent_series_name));
            System.out.println("Their episodes: " + texts(home.findViewById(R.id.recentViewPager), R.id.recent_episode_title));
            System.out.println("Genres: " + texts(home.findViewById(R.id.SingerList), R.id.singer_name));
            System.out.println("Series: " + texts(home.findViewById(R.id.vr_recycler_view), R.id.series_name));
        } finally {
            backend.stop();
        }
    }
}
