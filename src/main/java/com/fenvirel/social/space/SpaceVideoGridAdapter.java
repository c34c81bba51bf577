/*
 * Lays videos out in a two-column grid grouped by month. setVideos sorts a copy of the input and
 * counts runs of same-month items into sections of month label and count. getCount and locateItem
 * both round every section up to an even number of cells, so each month starts on a new row. The
 * cells of a section's first row are taller, with the month label shown in the first cell and an
 * empty label in the second. getView maps each grid position to a video index through locateItem,
 * shows padding cells blank and unclickable, and sends taps either to an item-click listener, if
 * one is set, or to the video player.
 */
package com.fenvirel.social.space;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

import com.fenvirel.social.model.SpaceVideoItem;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SpaceVideoGridAdapter extends BaseAdapter {

	class VideoViewHolder {
		WebImageView cover;
		TextView name;
		TextView section;
		TextView duration;
	}

	private SpaceActivity.OnItemViewListener listener;
	private AdapterView.OnItemClickListener itemClickListener;
	private Activity activity;
	// each entry is { "yyyy.MM" label, number of videos in that month }
	private List sections;
	private List videos = new ArrayList();

	public SpaceVideoGridAdapter(Activity activity) {
		this.activity = activity;
		sections = new ArrayList();
	}

	// Every section is padded to an even number of cells so it fills whole rows of two.
	// Returns { video index or -1 for a padding cell, header type (2 = first cell of a section,
	// 1 = second cell of its first row, 0 = other), section label }.
	private Object[] locateItem(int position) {
		int i = 0;
		int skipped = 0;
		for (int start = 0; i < sections.size(); i++) {
			int videoCount = (Integer) ((Object[]) sections.get(i))[1];
			// Rounds the video count up to even. For example, 3 videos give ((3-1)/2+1)*2 = 4
			// cells, and one of them is padding.
			int count = videoCount > 0 ? ((videoCount - 1) / 2 + 1) * 2 : 0;
			if (position >= start) {
				if (position < start + count) {
					count = -1;
					if (position < videoCount + start) {
						// The video index is the position minus the padding cells of earlier
						// sections. For example, with sections of 3 and 2 videos, position 4
						// starts the second section, and skipped is 1, so the index is 3.
						count = position - skipped;
					}
					int headerType = position < start + 2 ? position == start ? 2 : 1 : 0;
					return new Object[] { count, headerType, ((Object[]) sections.get(i))[0] };
				}
			} else {
				break;
			}
			start += count;
			skipped += count - videoCount;
		}
		// Positions past the last cell fall through to null.
		return null;
	}

	/**
	 * Returns null for padding cells and for indices beyond the current video list.
	 */
	public SpaceVideoItem getVideoItem(int position) {
		Object[] location = locateItem(position);
		int i = (Integer) location[0];
		if (i < 0) {
			return null;
		}

		if (videos != null && videos.size() > i) {
			return (SpaceVideoItem) videos.get(i);
		} else {
			return null;
		}
	}
	

	public void setVideos(List videos) {
		Date currenSectionDate = null;
		Date videoDate;
		int sectionSize;

		this.videos = CommonUtils.isEmptyCollection(videos) ? null : new ArrayList(videos);
		sections.clear();

		if (CommonUtils.isNotEmptyCollection(this.videos)) {
			// Sorting uses SpaceVideoItem's own ordering. The loop below counts only consecutive
			// items of the same month, so the months must already be grouped together.
			Collections.sort(this.videos);
			sectionSize = 0;

			for (int i = 0; i < this.videos.size(); i += 1) {
				videoDate = ((SpaceVideoItem) this.videos.get(i)).getTime();
				boolean isSameMonth = CommonUtils.isSameMonth(currenSectionDate, videoDate);
				// A change of month closes the current run as a {yyyy.MM label, count} entry and
				// starts a new run with count 1. The first item, seen with no current date, just
				// opens the first run. Example: Jan, Jan, Feb gives {Jan, 2} here, and {Feb, 1} is
				// added after the loop.
				if (!isSameMonth) {
					boolean currentIsNull = currenSectionDate == null;
					if (currentIsNull) {
						sectionSize += 1;
						currenSectionDate = videoDate;

					}
					if (!currentIsNull && sectionSize > 0) {
						Object[] currentObject = new Object[2];
						currentObject[0] = CommonUtils.formatDate(currenSectionDate, "yyyy.MM");
						currentObject[1] = sectionSize;
						
						sections.add(currentObject);
						// This second array only feeds the debug log and is not added to the
						// sections.
						Object object[] = new Object[2];
						object[0] = CommonUtils.formatDate(currenSectionDate, "yyyy.MM");
						object[1] = sectionSize;
						Logger.debug("parse data structure key %s count %s", object);
						sectionSize = 1;
						currenSectionDate = videoDate;

					}
				} else {
					sectionSize += 1;
				}
				Logger.debug("currentd %s date %s issameMonth %s sectionc %s",
						new Object[] { currenSectionDate, videoDate, CommonUtils.isSameMonth(currenSectionDate, videoDate), sectionSize });

			}
			// The last run is never closed by a month change inside the loop, so it is added here.
			if (sectionSize >= 1) {
				Object datam[] = new Object[] { CommonUtils.formatDate(currenSectionDate, "yyyy.MM"), sectionSize };
				Logger.debug("last data %s  sectionc %s", currenSectionDate, sectionSize);
				sections.add(datam);
			}
		}
		// videos and sections are already replaced on the calling thread, and only the notify is
		// posted.
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void setListener(SpaceActivity.OnItemViewListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		int count = 0;

		// A null videos list means no cells at all.
		if (videos == null) {
			return 0;
		}
		Iterator iterator = sections.iterator();
		while (true) {
			if (!iterator.hasNext()) {
				return count;
			} else {
				Object[] section = (Object[]) iterator.next();
				int videoCount = (Integer) section[1];
				int rows = 0;
				// This must use the same rounding as locateItem, or positions and counts would
				// disagree. For example, 5 videos count as 6 cells.
				if (videoCount > 0) {
					rows = ((videoCount - 1) / 2 + 1) * 2;

				}
				count += rows;
			}
		}
	}

	@Override
	public Object getItem(int position) {
		return getVideoItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VideoViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.E5, null);
			holder = new VideoViewHolder();
			holder.cover = ((WebImageView) convertView.findViewById(R.id.hf));
			holder.cover.setMaxBitmapSize(BitmapUtil.dpToPx(100));
			holder.cover.setDefaultDrawable(R.mipmap.g);
			holder.section = ((TextView) convertView.findViewById(R.id.Ms));
			holder.name = ((TextView) convertView.findViewById(R.id.Ks));
			holder.duration = ((TextView) convertView.findViewById(R.id.Ls));
			convertView.setTag(holder);
		} else {
			holder = (VideoViewHolder) convertView.getTag();
		}

		Object[] located = locateItem(position);
		int section = (Integer) located[1];
		final int index = (Integer) located[0];
		// Each cell is half of the screen width, after subtracting two 25dp margins and one
		// FIVE_DP_PX gap, and its height is 16:9. Example: on a 1080px screen, with 25dp at 75px
		// and the gap at 15px, the width is (1080-150-15)/2 = 457 and the height is 257.
		int itemWidth = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(25) * 2 - SpaceActivity.FIVE_DP_PX) / 2;
		int height = (itemWidth * 9) / 16;

		ViewGroup.LayoutParams params;
		if (convertView.getLayoutParams() == null) {
			params = new AbsListView.LayoutParams(itemWidth, itemWidth);
		} else {
			params = (AbsListView.LayoutParams) convertView.getLayoutParams();
		}
		params.width = itemWidth;
		// Both cells of a section's first row get the extra 28dp for the label, so the two cells
		// in that row stay the same height.
		params.height = height + (section > 0 ? BitmapUtil.dpToPx(28) : 0);

		holder.section.setVisibility(section > 0 ? View.VISIBLE : View.GONE);

		convertView.setLayoutParams(params);
		if (section == 2) {
			holder.section.setText((String) located[2]);
		} else {
			if (section == 1) {
				// The second header cell keeps a visible but empty label, which gives it the same
				// height as the first.
				holder.section.setText(null);
			}
		}
		holder.section.setVisibility(section > 0 ? View.VISIBLE : View.GONE);
		// A padding cell clears its image, text and listeners, so a recycled view shows nothing
		// from the video it held before.
		if (index < 0) {
			holder.cover.setDefaultDrawable(0);
			holder.cover.setImageBitmap(null);
			holder.name.setText(null);
			holder.duration.setText(null);
			convertView.setClickable(false);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			return convertView;
		}
		final SpaceVideoItem item = (SpaceVideoItem) videos.get(index);
		// Restores the default drawable, which the padding branch sets to 0 on recycled views.
		holder.cover.setDefaultDrawable(R.mipmap.g);
		holder.cover.setImageUrl(item.getCover());
		holder.name.setText(item.getName());
		holder.duration.setText(CommonUtils.formatDurationShort(item.getDuration()));
		if (itemClickListener != null) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives the video index, not the grid position, along with
					// null for the parent and the view.
					itemClickListener.onItemClick(null, null, index, 0);
				}
			});
		} else {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item != null) {
						// Only items in state 4 or above open the player. State 3 shows one toast,
						// and lower states show another.
						if (item.getState() < 4) {
							BitmapUtil.showToastResIdWithDuration(
									item.getState() >= 3 ? R.string.Ah : R.string.yh, Toast.LENGTH_SHORT);
							return;
						}
						item.getPlayURL();
						ActivityNavigator.openVideoPlayer(activity, item.getPlayURL());
					}
				}
			});
		}

		// Unlike the click path, the long press passes the grid position, which can include header
		// offsets and padding cells, and not the video index.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (listener != null) {
					listener.onViewAction(v, position);
					return true;
				}
				return false;
			}
		});
		return convertView;
	}
}
