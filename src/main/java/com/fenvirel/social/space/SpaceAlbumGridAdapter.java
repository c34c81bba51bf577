/*
 * Lays out album images as a three-column grid split into month sections, each headed by a
 * "yyyy.MM" title. setData sorts the albums and groups consecutive ones by month into sections.
 * getCount, locateItem and getView all share one padding rule: each section fills whole rows of
 * three, so a title starts a row and the leftover cells are empty fillers. locateItem turns a grid
 * position into an album index by subtracting the filler cells before it. Clicking a cell opens
 * the image viewer over all albums, and a long press reports the grid position to the listener.
 */
package com.fenvirel.social.space;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenvirel.picker.photopicker.ImageViewActivity;
import com.fenvirel.social.model.SpaceAlbumModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

public class SpaceAlbumGridAdapter extends BaseAdapter {
	private SpaceActivity activity;
	/**
	 * Each entry is an Object[] holding the section key String and its album count Integer, in
	 * display order.
	 */
	private List sections;

	/**
	 * This is null after setData receives a list that isEmptyCollection reports empty; otherwise
	 * it holds the sorted albums that realPos indexes.
	 */
	private List<SpaceAlbumModel> albums = new ArrayList<SpaceAlbumModel>();
	private SpaceActivity.OnItemViewListener itemLongClickListener;

	public SpaceAlbumGridAdapter(SpaceActivity activity) {
		this.activity = activity;
		sections = new ArrayList();

	}

	/**
	 * Maps a grid position back to an album and returns null for filler cells and for indexes past
	 * the list.
	 */
	public SpaceAlbumModel getAlbumModel(int position) {
		Object[] locateItem = locateItem(position);
		Integer realPos = (Integer) locateItem[0];
		if (realPos < 0) {
			return null;
		}

		if (albums != null && albums.size() > realPos) {
			return albums.get(realPos);
		} else {
			return null;
		}
	}
	
	/**
	 * 
	 * calculate real position by origin position  
	 * add extra position for group title item
	 * 
	 * @param position origin position(in grid)
	 * @return real position (-1 for a filler cell), title state and section key, or null
	 */
	private Object[] locateItem(int position) {
		int p1 = 0; // pos of current grid
		int p2 = 0; // realPosition

		for (Iterator ite = sections.iterator(); ite.hasNext();) {
			Object[] s = (Object[]) ite.next();
			int cs = (Integer) s[1];

			int gridCount = 0;
			if (cs > 0) {
				// Rounds the count up to whole rows of three: 4 albums take ((4-1)/3+1)*3 = 6
				// cells, and 3 albums take 3.
				gridCount = ((cs - 1) / 3 + 1) * 3;
			}

			if (position >= p1 && p1 + gridCount > position) {
				int realPos = -1;
				int showTitle = 0;
				// Only the first cs cells of a section hold albums, and p2 subtracts the filler
				// cells of earlier sections. With sections of 4 and 2, position 6 sits after 2
				// fillers and gives realPos 4, while position 8 is a filler and stays -1.
				if (position < p1 + cs) {
					realPos = position - p2;
				}
				// All three cells in a section's first row reserve title space so the row keeps
				// one height. Only the first cell, state 2, gets the key text.
				if (position < (p1 + 3)) {
					showTitle = position == p1 ? 2 : 1;

				}
				return new Object[] { realPos, showTitle, s[0]};
			}
			// Moves past this section: p1 grows by its padded cells and p2 by its filler cells.
			p1 = p1 + gridCount;
			p2 = p2 + (gridCount - cs);
		}
		return null;
	}

	public void setData(List list) {
		// The list is copied, so the sort below does not reorder the caller's list.
		albums = CommonUtils.isEmptyCollection(list) ? null : new ArrayList<SpaceAlbumModel>(list);
		
		// Sections are rebuilt from scratch on each call, so the layout matches the current
		// albums.
		sections.clear();
		if(CommonUtils.isNotEmptyCollection(albums)){
			// Sections are formed from consecutive items only, so a month yields a single section
			// only if the sort places its albums next to each other.
			Collections.sort(albums);
			
			Date currentDate = null;
			int sectionc = 0;
			for (int i = 0; i < albums.size(); i++) {
				Date date = albums.get(i).getTime();
				boolean isSameMonth = CommonUtils.isSameMonth(currentDate, date);
				
				if(isSameMonth){
					sectionc++;
				}else{
					// The first album opens the first section and sets the month that later albums
					// are compared against.
					boolean isInit = currentDate == null;
					
					if(isInit){
						sectionc ++;
						currentDate = date;
					}

					// A change of month closes the previous section under its "yyyy.MM" key and
					// starts a new one with a count of 1 for this album.
					if(!isInit && sectionc > 0){
						String key = CommonUtils.formatDate(currentDate, "yyyy.MM");
						sections.add(new Object[]{key, sectionc });
						Logger.info("parse data structure key %s count %s", key, sectionc);
						currentDate = date;
						sectionc = 1;
					}
				}	
				Logger.info("currentd %s date %s issameMonth %s sectionc %s", currentDate, date, CommonUtils.isSameMonth(currentDate, date), sectionc);
			}
			
			// The last open section is not added inside the loop, so it is added here.
			if(sectionc>=1){
				sections.add(new Object[]{CommonUtils.formatDate(currentDate, "yyyy.MM"),sectionc });		
				Logger.info("last data %s  sectionc %s", currentDate, sectionc);
			}
			
		}
		
		
		
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	public void setItemLongClickListener(SpaceActivity.OnItemViewListener listener) {
		this.itemLongClickListener = listener;
	}

	@Override
	public int getCount() {
		// Returns 0 when there are no albums. Otherwise it sums the padded cell counts with the
		// same rounding as locateItem so both agree on the grid size; sections of 4 and 2 give 6 +
		// 3 = 9.
		if (albums == null) {
			return 0;
		}
		
		int total = 0;
		for (Iterator ite = sections.iterator(); ite.hasNext();) {
			Object[] s = (Object[]) ite.next();
			int cs = (Integer) s[1];
			int gridCount = 0;
			if (cs > 0) {
				gridCount = ((cs - 1) / 3 + 1) * 3;
			}
			total += gridCount;
		}
		
		return total;
	}

	@Override
	public Object getItem(int position) {
		// This returns null for every position; callers reach albums through getAlbumModel, which
		// accounts for filler cells.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final GridItemHolder holder;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.B5, null);
			holder = new GridItemHolder();
			holder.image = (WebImageView) convertView.findViewById(R.id.hf);
			holder.image.setMaxBitmapSize(BitmapUtil.dpToPx(100));
			holder.title = (TextView) convertView.findViewById(R.id.ts);
			convertView.setTag(holder);
		} else {
			holder = (GridItemHolder) convertView.getTag();
		}
		
		Object[] locateItem = locateItem(position);
		int showTitleState = (Integer)locateItem[1];
		// The cell side is the screen width minus 25 dp twice and minus the two five-dp column
		// gaps, split three ways: (1080 - 150 - 30) / 3 = 300 px at three pixels per dp.
		int size = (ScreenInfo.screenWidth - 2 * BitmapUtil.dpToPx(25) - 2 * SpaceActivity.FIVE_DP_PX) / 3;
		ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		AbsListView.LayoutParams params2;
		if (layoutParams == null) {
			params2 = new AbsListView.LayoutParams(size, size);
		}else{
			params2 = (AbsListView.LayoutParams)layoutParams;
		}
		params2.width = size;
		// Cells in a title row grow by 28 dp so the title sits above a square image.
		params2.height = size + (showTitleState > 0 ? BitmapUtil.dpToPx(28): 0); // title height
		convertView.setLayoutParams(params2);
		
		final int realPos = (Integer)locateItem[0];
		
		//show title
		if(showTitleState ==2){
			holder.title.setText((String)locateItem[2]);
		}else if(showTitleState == 1){
			// Non-first cells in the title row clear any text left over in a recycled view.
			holder.title.setText(null);
		}
		holder.title.setVisibility(showTitleState > 0 ? View.VISIBLE : View.GONE);
		Logger.info("caculate realpos  position %s realPos %s showTitleState %s real[2] %s", position, realPos, showTitleState, locateItem[2]);
		
		//show image grid view 
		if(realPos < 0){
			// Filler cells drop any image, listeners and clickability that a recycled view may
			// carry.
			holder.image.setDefaultDrawable(0);
			holder.image.setImageUrl(null);
			convertView.setOnClickListener(null);
			convertView.setOnLongClickListener(null);
			convertView.setClickable(false);
			return convertView;
		}
		
		
		final SpaceAlbumModel model = albums.get(realPos);

		holder.image.setDefaultDrawable(R.mipmap.g);
		holder.image.setImageUrl(model.getImageUrl());

		convertView.setClickable(true);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, ImageViewActivity.class);

				// The viewer gets every album URL in sorted order, with realPos as the start
				// index, so the tapped image opens first.
				ArrayList<String> list = new ArrayList<String>();
				for (int k = 0; k < albums.size(); k++) {
					String url = albums.get(k).getImageUrl();
					list.add(url);
				}
				i.putStringArrayListExtra("images", list);
				i.putExtra("position", realPos);
				activity.startActivity(i);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (itemLongClickListener != null) {
					// The grid position, not realPos, is passed on; SocialAlbumActivity maps it
					// back with getAlbumModel.
					itemLongClickListener.onViewAction(v, position);
					return true;
				}
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Holds a cell's image and title views in its tag so that recycled views skip findViewById.
	 */
	class GridItemHolder {
		WebImageView image;
		TextView title;
	}
}
