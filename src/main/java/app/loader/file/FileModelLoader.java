/*
 * Implements e_2 by casting each model to File: a() wraps it in a new FileFetcher, ignoring width,
 * height and options, and b() accepts every file.
 */
package app.loader.file;

import java.io.File;

import w.d_2;
import w.e_2;

import z.c;

public class FileModelLoader implements e_2 {

    @Override
    public c a(Object model, int width, int height, d_2 options) {
        // Any model that is not a File throws ClassCastException here.
        return buildFileLoadData((File) model, width, height, options);
    }

    @Override
    public boolean b(Object model, d_2 options) {
        return handlesFile((File) model, options);
    }

    public c buildFileLoadData(File fileInfo, int width, int height, d_2 options) {
        return new FileFetcher(fileInfo);
    }

    /**
     * Always {@code true}.
     */
    public boolean handlesFile(File model, d_2 options) {
        return true;
    }

}
