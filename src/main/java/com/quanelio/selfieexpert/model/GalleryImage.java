/*
 * A plain picker entry: a path that is set once, and a selection flag that starts false and
 * changes through setSelected.
 */
package com.quanelio.selfieexpert.model;

/**
 * One picture of the device gallery in the collage image picker, and whether it is selected.
 */
public class GalleryImage {

    private String path;
    private boolean selected;

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
