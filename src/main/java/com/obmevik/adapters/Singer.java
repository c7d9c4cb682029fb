/*
 * Holds a genre's name and image with no setters; Serializable so it can travel in Intents or
 * saved state.
 */
package com.obmevik.adapters;

import java.io.Serializable;

/**
 * A genre button: the name shown and sent to the search, and its image.
 */
public class Singer implements Serializable {
    private String name, image;

    public Singer(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
