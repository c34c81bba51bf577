package com.cyranor.filter.glfilter.resource;

import android.content.Context;

import java.io.IOException;

/**
 * The effect resources (stickers, dynamic effects) shipped in assets/resource, unpacked at start
 * into the app's files folder, where the effect renderer reads them.
 */
public final class ResourceHelper {

    private static final String RESOURCE_DIR = "resource";

    private ResourceHelper() {
    }

    public static void initAssetsResource(Context context) throws IOException {
        AssetResourceCopier.copy(context, RESOURCE_DIR);
    }
}
