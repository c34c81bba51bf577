/*
 * Receives the result of one TagAdapter's tag load and passes it to the UI thread as a
 * TagsUpdateTask. It carries the adapter, the tags to exclude, the auto-select flag and the owning
 * view, all captured when the load started.
 */
package com.fenvirel.view;

import com.fenvirel.model.VideoTag;
import com.fenvirel.utils.BigCollectionManager;
import com.fenvirel.utils.UiUtils;

import java.util.Collection;

class TagLoadCallback implements BigCollectionManager.TagsLoadListener {
	final PublishTagView.TagAdapter adapter;
	final VideoTag[] selectedTags;
	final boolean needInit;
	final PublishTagView view;

	TagLoadCallback(PublishTagView.TagAdapter adapter, VideoTag[] selectedTags, boolean needInit, PublishTagView view) {
		super();
		this.adapter = adapter;
		this.selectedTags = selectedTags;
		this.needInit = needInit;
		this.view = view;
	}

	@Override
	public void onTagsLoaded(boolean success, Collection<VideoTag> data) {
		// The update changes adapter state and views, so it runs on the UI thread.
		UiUtils.runOnUiThread(new TagsUpdateTask(this, success, data));
	}
}
