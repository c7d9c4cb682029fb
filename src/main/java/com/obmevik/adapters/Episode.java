/*
 * Holds one episode's title, episode text, duration text and video url as given; EpisodeAdapter
 * shows the first three on a card and hands the url to YoutubePlayer on a tap.
 */
package com.obmevik.adapters;

/**
 * One episode of a series and the url of its video.
 */
public class Episode {
    private String title, episode, duration, url;

    public Episode(String title, String episode, String duration, String url) {
        this.title = title;
        this.episode = episode;
        this.duration = duration;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getEpisode() {
        return episode;
    }

    public String getDuration() {
        return duration;
    }

    public String getUrl() {
        return url;
    }
}
