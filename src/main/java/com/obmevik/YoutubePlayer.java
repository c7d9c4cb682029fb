/*
 * Fills the screen with a WebView that has JavaScript on and loads the url extra, which
 * EpisodeAdapter or the episode screen supplies.
 */
package com.obmevik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the video at the "url" extra in a WebView.
 */
public class YoutubePlayer extends AppCompatActivity {
    WebView player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = new WebView(this);
        player.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        player.setWebViewClient(new WebViewClient());
        setContentView(player);
        player.loadUrl(getIntent().getStringExtra("url"));
    }
}
