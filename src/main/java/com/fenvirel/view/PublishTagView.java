/*
 * A tag picker control: a text field along the bottom shows the chosen tag, and a clear icon at
 * the top right removes it. Tapping the empty field builds a fresh TagAdapter, which asks
 * BigCollectionManager to load tags for the current classify value. The result comes back through
 * TagLoadCallback and TagsUpdateTask on the UI thread and fills the adapter's list. Picking a
 * popup row, pressing clear, or the automatic first-tag selection each go through setTagData,
 * which updates the views and notifies the listener. selectedTags and classify are read only when
 * an adapter is built, so set them before the menu opens.
 */
package com.fenvirel.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyranor.media.R;
import com.fenvirel.model.VideoTag;
import com.fenvirel.utils.BigCollectionManager;
import com.fenvirel.utils.UiUtils;

import java.util.List;

public class PublishTagView extends RelativeLayout implements View.OnClickListener {
	public interface OnTagChangedListener {
		void onTagChanged(PublishTagView view, VideoTag tag);
	}
	
	/**
	 * Current selection, null when none; changed only through setTagData.
	 */
	private VideoTag selectedTag;
	private TextView tagText;
	private ImageView clearButton;
	private OnTagChangedListener changedListener;
	/**
	 * Tags left out of the menu list; read each time an adapter is built.
	 */
	private VideoTag[] selectedTags;// 标签
	/**
	 * Adapter whose load was started last: created in initViews and replaced on every menu
	 * opening; setmIsNeedInit reads its first item.
	 */
	private TagAdapter adapter;
	private boolean needInit = false;//是否需要第一次显示内容,true:需要；false:不需要
	/**
	 * Category passed to BigCollectionManager.loadTags.
	 */
	private int classify = 1;

	public PublishTagView(final Context context) {
		this(context, null);
	}
	public PublishTagView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	/**
	 * needInit is assigned after initViews has already built the first adapter with false, so it
	 * affects only adapters built later, such as the one in showTagMenu.
	 */
	public PublishTagView(Context context, boolean needInit) {
		this(context, null);
		this.needInit = needInit;
	}
	/**
	 * classify is set before initViews, so the first adapter loads tags for this category.
	 */
	public PublishTagView(Context context, int classify) {
		super(context, null);
		init(context, classify);
	}
		
	private void init(Context context, int classify) {
		this.classify = classify;
		initViews(context);
	}
	/**
	 * Builds both child views in code and starts an initial tag load; at this point selectedTags
	 * is still null, so nothing is excluded from that first load.
	 */
	private void initViews(Context context) {
		// 标签显示view
		this.tagText = new TextView(context);
		tagText.setGravity(Gravity.CENTER);
		tagText.setTextColor(getResources().getColor(R.color.yellow));
		tagText.setTextSize(14);
		tagText.setBackgroundResource(R.drawable.text_tag_bg);
		LayoutParams paramsTag = new LayoutParams(LayoutParams.MATCH_PARENT, UiUtils.dpToPx(32));
		paramsTag.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsTag.rightMargin = UiUtils.dpToPx(8);
		this.addView(tagText, paramsTag);
		// 清理标签
		this.clearButton = new ImageView(context);
		// Hidden until a tag is selected.
		clearButton.setVisibility(View.GONE);
		clearButton.setImageResource(R.drawable.clean_tab);
		LayoutParams paramsClean = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsClean.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.addView(clearButton, paramsClean);
		tagText.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		this.adapter = new TagAdapter(context, this, selectedTags, classify, needInit);
	}
	
	/**
	 * For a tag named "travel" the field shows "#travel", the clear icon appears and tagText stops
	 * taking clicks, so the menu cannot open while a tag is shown; null restores the empty state.
	 * The listener fires on every call, including clears and re-selecting the same tag.
	 */
	final void setTagData(VideoTag tag) {

		if (tag != null) {
			tagText.setText(String.format("#%s", tag.getName()));
			tagText.setBackgroundResource(R.drawable.publish_tag_bg);
			clearButton.setVisibility(View.VISIBLE);
			tagText.setClickable(false);
		} else {
			tagText.setText(null);
			tagText.setBackgroundResource(R.drawable.text_tag_bg);
			clearButton.setVisibility(View.GONE);
			tagText.setClickable(true);
		}
		this.selectedTag = tag;
		if (changedListener != null) {
			changedListener.onTagChanged(this, selectedTag);
		}
	}
	
	public VideoTag getSelectedTag() {
		return selectedTag;
	}
	@Override
	public void onClick(View v) {
		if (v == tagText) {
			// Reached only while no tag is shown, since setTagData disables tagText clicks
			// otherwise.
			showTagMenu(getContext());
		} else if (v == clearButton) {
			setTagData(null);
		}
	}
	
	public void setChangedListener(OnTagChangedListener listener) {
		this.changedListener = listener;
	}
	
	private void showTagMenu(Context context) {
		View contentView = View.inflate(context, R.layout.tags_menu_list, null);
		// 100 by 120 dp, focusable so it takes input while open.
		final PopupWindow popup = new PopupWindow(contentView, UiUtils.dpToPx(100), UiUtils.dpToPx(120), true);
		ListView lv = (ListView) contentView.findViewById(R.id.tag_list);
		popup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// A new adapter per opening starts a new load with the current classify and selectedTags;
		// its list stays empty until the load result is applied.
		this.adapter = new TagAdapter(context, this, selectedTags, classify, needInit);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				// Rows come from the adapter's VideoTag list, so the cast holds.
				VideoTag tag = (VideoTag) parent.getItemAtPosition(position);//获取选择的item
				setTagData(tag);
			}
		});
		popup.showAsDropDown(tagText);
	}

	public void setClassify(int classify) {
		this.classify = classify;
	}
	/**
	 * Takes effect on the next adapter built, that is, the next menu opening.
	 */
	public void setSelectedTags(VideoTag[] selectedTags) {
		this.selectedTags = selectedTags;
	}

	/**
	 * Selects the first tag of the current adapter after a delay, giving its load time to deliver;
	 * if the list is still null or empty then, nothing happens.
	 */
	public void setmIsNeedInit(boolean needInit) {
		this.needInit = needInit;
		//延迟后选中第一个标签
		UiUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (adapter != null && adapter.getCount() > 0 && adapter.getItem(0) != null) {
					setTagData((VideoTag) adapter.getItem(0));
				}
			}
		}, 500);
	}
	/**
	 * The constructor only starts a load; tags stays null until TagsUpdateTask assigns it, so
	 * getCount reports 0 meanwhile.
	 */
	static class TagAdapter extends BaseAdapter {

		private Context context;

		/**
		 * Package-visible so TagsUpdateTask can assign it; null means not loaded or the load
		 * failed.
		 */
		List<VideoTag> tags;

		public TagAdapter(Context context, PublishTagView tagView, VideoTag[] selectedTags, int classify, boolean needInit) {
			this.context = context;
			BigCollectionManager.getInstance().loadTags(classify, new TagLoadCallback(this, selectedTags, needInit, tagView));
		}

		@Override
		public int getCount() {
			return tags == null ? 0 : tags.size();
		}

		@Override
		public Object getItem(int position) {
			return tags == null ? null : tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are found by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.publish_text_tags, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.tag_text);
			// getView runs only for positions below getCount, so tags is non-null here.
			VideoTag tag = tags.get(position);
			textView.setText(tag.getName());
			return convertView;
		}
		
	}

}
