/*
 * Same four fields as Series under its own type, passed to Series's constructor unchanged.
 */
package com.obmevik.adapters;

/**
 * A series card of the search results.
 */
public class SearchSeries extends Series {
    public SearchSeries(String seriesId, String title, String cast, String thumb) {
        super(seriesId, title, cast, thumb);
    }
}
