package com.fenvirel.utils;

import com.fenvirel.model.BigCollection;
import com.fenvirel.model.VideoTag;

import java.util.Collection;

import app.util2.VideoTagManager;

/**
 * Video tags and categories (VideoTagManager) under the names the live and publish screens use.
 */
public class BigCollectionManager {

    public interface TagsLoadListener {
        void onTagsLoaded(boolean success, Collection<VideoTag> data);
    }

    public interface CollectionCallback {
        void onCollectionsLoaded(boolean success, Collection<BigCollection> data);
    }

    private static final BigCollectionManager INSTANCE = new BigCollectionManager();

    public static BigCollectionManager getInstance() {
        return INSTANCE;
    }

    /** Tags of a classify (1 primary, 2 secondary). */
    public void loadTags(int classify, final TagsLoadListener listener) {
        VideoTagManager.getInstance().fetchTags(classify, new VideoTagManager.TagCallback() {
            @Override
            public void onResult(boolean success, Collection tagList) {
                listener.onTagsLoaded(success, tagList);
            }
        });
    }

    /** The featured (true) or other categories. */
    public void requestCollections(boolean feature, final CollectionCallback callback) {
        VideoTagManager.getInstance().fetchCategories(feature, new VideoTagManager.CategoryCallback() {
            @Override
            public void onResult(boolean success, Collection tagList) {
                callback.onCollectionsLoaded(success, tagList);
            }
        });
    }
}
