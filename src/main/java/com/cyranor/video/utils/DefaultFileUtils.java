package com.cyranor.video.utils;

import android.content.Context;

import java.io.File;

/**
 * Default working folders of the video tools under the app's external files dir (internal when
 * there is none): a folder by name, the same folder emptied, or a fresh file path.
 */
public class DefaultFileUtils {

    private static DefaultFileUtils instance;

    private final File root;

    private DefaultFileUtils(Context context) {
        File base = context.getExternalFilesDir(null);
        root = new File(base != null ? base : context.getFilesDir(), "video_tools");
    }

    public static synchronized DefaultFileUtils getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultFileUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The temp folder (created when missing), without a trailing separator. */
    public String getMTempDirWithOutSeparate() {
        return getFileFolder("temp");
    }

    /** The folder (created when missing). */
    public String getFileFolder(String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /** The folder, emptied of its files. */
    public String getCleanFileFolder(String name) {
        File dir = new File(getFileFolder(name));
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile()) {
                    f.delete();
                }
            }
        }
        return dir.getAbsolutePath();
    }

    /** A path for the named file in the root folder; an old file of that name is removed. */
    public String getCleanFilePath(String name) {
        if (!root.exists()) {
            root.mkdirs();
        }
        File file = new File(root, name);
        if (file.exists()) {
            file.delete();
        }
        return file.getAbsolutePath();
    }
}
