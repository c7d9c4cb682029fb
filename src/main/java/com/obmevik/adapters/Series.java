/*
 * Holds a grid card's series id, title, cast text and thumbnail, with no setters; Serializable so
 * it can travel in Intents or saved state.
 */
package com.obmevik.adapters;

import java.io.Serializable;

/**
 * A series card of the home grid.
 */
public class Series implements Serializable {
    private String seriesId, title, cast, thumb;

    public Series(String seriesId, String title, String cast, String thumb) {
        this.seriesId = seriesId;
        this.title = title;
        this.cast = cast;
        this.thumb = thumb;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getTitle() {
        return title;
    }

    public String getCast() {
        return cast;
    }

    public String getThumb() {
        return thumb;
    }
}
