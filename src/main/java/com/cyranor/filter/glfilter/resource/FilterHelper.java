package com.cyranor.filter.glfilter.resource;

import android.content.Context;

import com.cyranor.filter.glfilter.resource.bean.ResourceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The colour filters shipped in assets/filters, unpacked at start and looked up by name.
 */
public final class FilterHelper {

    private static final String FILTER_DIR = "filters";
    private static final List<ResourceData> filters = new ArrayList<>();

    private FilterHelper() {
    }

    public static synchronized void initAssetsFilter(Context context) throws IOException {
        filters.clear();
        filters.addAll(AssetResourceCopier.copy(context, FILTER_DIR));
    }

    /** The unpacked filters, in asset order. */
    public static synchronized List<ResourceData> getFilterList() {
        return new ArrayList<>(filters);
    }

    /** null when no filter of that name was unpacked. */
    public static synchronized ResourceData getResourceByName(String name) {
        for (ResourceData data : filters) {
            if (data.name.equals(name)) {
                return data;
            }
        }
        return null;
    }
}
