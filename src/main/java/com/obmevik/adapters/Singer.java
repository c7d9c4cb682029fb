package com.obmevik.adapters;

/**
 * A genre button: the name shown and sent to the search, and its image.
 */
public class Singer {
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
