package com.dorvedor.pintu.model.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder (media store bucket) of photos, or the "all photos" folder.
 */
public class Directory {

    private final String name;
    private final List<Photo> photos = new ArrayList<>();

    public Directory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }
}
