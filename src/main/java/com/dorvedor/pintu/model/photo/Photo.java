package com.dorvedor.pintu.model.photo;

/**
 * One image from the media store.
 */
public class Photo {

    private final String path;

    public Photo(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
