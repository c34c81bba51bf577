/*
 * Applies a finished tag load to its adapter: a successful, non-empty result replaces the list,
 * and anything else sets it to null.
 */
package com.fenvirel.view;

import com.fenvirel.model.VideoTag;

import java.util.ArrayList;
import java.util.Collection;

class TagsUpdateTask implements Runnable {
	final TagLoadCallback loader;
	final boolean loaded;
	final Collection tags;

	TagsUpdateTask(TagLoadCallback loader, boolean loaded, Collection data) {
		super();
		this.loader = loader;
		this.loaded = loaded;
		this.tags = data;
	}

	@Override
	public void run() {
		if (loaded && tags != null && !tags.isEmpty()) {
			// Copied into a new ArrayList, so the removals below leave the delivered collection
			// untouched.
			loader.adapter.tags = new ArrayList<>(tags);
			if (loader.selectedTags != null && loader.adapter.tags != null) {
				for (int i = 0; i < loader.selectedTags.length; i++) {
					VideoTag selected = loader.selectedTags[i];
					// List.remove drops the first element that VideoTag.equals matches; for
					// example, loaded [A, B, C] with selected [B] leaves [A, C].
					if (selected != null)//删除已选中
						loader.adapter.tags.remove(selected);
				}
            // Auto-selection runs only when selectedTags is non-null, and picks the first tag left
            // after the removals.
            if(loader.needInit && !loader.adapter.tags.isEmpty()){//第一次显示
                loader.view.setTagData(loader.adapter.tags.get(0));
             }
			}
		} else {
			loader.adapter.tags = null;
		}

	}
}
