// A replacement of the esafirm image picker (com.esafirm.imagepicker), written from the app's
// calls: the picked image, as a file path.
package com.esafirm.imagepicker.model;

public class Image {

    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
