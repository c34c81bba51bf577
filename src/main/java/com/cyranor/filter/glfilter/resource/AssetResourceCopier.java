/*
 * For each top-level entry of the assets folder, copies it (recursively for folders) to the same
 * relative path under getFilesDir(). It then returns one ResourceData per entry, holding the entry
 * name and the absolute target path. Output order follows AssetManager.list.
 */
package com.cyranor.filter.glfilter.resource;

import android.content.Context;
import android.content.res.AssetManager;

import com.cyranor.filter.glfilter.resource.bean.ResourceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies one assets folder ("resource", "filters") into the app's files folder, one sub-folder per
 * resource, and lists what it copied. Files already copied are kept.
 */
final class AssetResourceCopier {

    private AssetResourceCopier() {
    }

    static List<ResourceData> copy(Context context, String assetDir) throws IOException {
        List<ResourceData> result = new ArrayList<>();
        AssetManager assets = context.getAssets();
        String[] names = assets.list(assetDir);
        // A null listing gives an empty result and no folder is created.
        if (names == null) {
            return result;
        }
        File targetRoot = new File(context.getFilesDir(), assetDir);
        for (String name : names) {
            File target = new File(targetRoot, name);
            copyEntry(assets, assetDir + "/" + name, target);
            // The top-level entry is listed whether it is a single file or a folder.
            result.add(new ResourceData(name, target.getAbsolutePath()));
        }
        return result;
    }

    private static void copyEntry(AssetManager assets, String assetPath, File target) throws IOException {
        String[] children = assets.list(assetPath);
        // Only a path that has children is treated as a folder. A path with none is opened as a
        // file.
        if (children != null && children.length > 0) {
            target.mkdirs();
            for (String child : children) {
                copyEntry(assets, assetPath + "/" + child, new File(target, child));
            }
            return;
        }
        // An existing target file is left untouched, so a second start copies nothing that is
        // already there.
        if (target.exists()) {
            return;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            // read returns -1 at the end of the asset. The try-with-resources closes both streams
            // even when a write fails.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
