/*
 * Holds another season's series id, title, description text and thumbnail as given; its card shows
 * the description, and a tap opens that series id.
 */
package com.obmevik.adapters;

/**
 * Another season of the same show; its season text is shown as the description.
 */
public class Season {
    private String seriesId, title, description, thumb;

    public Season(String seriesId, String title, String description, String thumb) {
        this.seriesId = seriesId;
        this.title = title;
        this.description = description;
        this.thumb = thumb;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }
}
