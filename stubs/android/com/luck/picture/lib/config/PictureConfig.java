package com.luck.picture.lib.config;

/** Stand-in for the PictureSelector library's PictureConfig: the request code of a gallery pick. */
public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
