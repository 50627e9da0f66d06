package com.luck.picture.lib.entity;

/** Stand-in for the PictureSelector library's LocalMedia: one picked image as a local file path. */
public class LocalMedia {
    private String path;

    public LocalMedia(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
