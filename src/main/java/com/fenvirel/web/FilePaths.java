package com.fenvirel.web;

import java.io.File;

import app.crypto.VideoHomePaths;

/**
 * Files of the live screens: where a picked image is cropped to, and the result callback of an
 * image upload (the same callback as NetWorkManager's, which the uploader takes).
 */
public class FilePaths {

    public interface ResultCallback extends NetWorkManager.ResultCallback {
    }

    /** The one temp file a crop writes to, in the picture folder. */
    public static String getTempImagePath() {
        return VideoHomePaths.pictureDir() + File.separator + "temp_image.jpg";
    }

    /** The one file a crop of the live history header writes to, in the picture folder. */
    public static String getCropImagePath() {
        return VideoHomePaths.pictureDir() + File.separator + "crop_image.jpg";
    }
}
