package com.dorvedor.pintu.bean;

import java.util.ArrayList;

/**
 * A template with the photos chosen for it, handed from the picker to the editor.
 */
public class TemplateBean {

    private final int layoutID;
    private final int imageID;
    private final ArrayList<String> paths;

    public TemplateBean(int layoutID, int imageID, ArrayList<String> paths) {
        this.layoutID = layoutID;
        this.imageID = imageID;
        this.paths = paths;
    }

    public int getLayoutID() {
        return layoutID;
    }

    public int getImageID() {
        return imageID;
    }

    public ArrayList<String> getPaths() {
        return paths;
    }
}
