/*
 * Fragment showing a paged grid of video materials that hands a chosen, already downloaded one to
 * selectListener as an EditorSimpleVideo. A MaterialDataSource loads pages; its reload and
 * load-more callbacks both replace the adapter's list with the full used data list, and scrolling
 * to the end asks for another page. Each cell looks in the material directory for a file named
 * after the material id, offers a download when it is missing, and lets only a material with a
 * local path be selected.
 */
package com.fenvirel.ffmpeg.select;

import app.callback.DownloadCallback;

import selection.SelectListener;

import app.crypto.VideoHomePaths;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvirel.ffmpeg.model.EditorSimplePhoto;
import com.fenvirel.ffmpeg.model.EditorSimpleVideo;
import com.fenvirel.material.model.MaterialDataSource;
import com.fenvirel.material.model.MaterialModel;
import com.fenvirel.model.DataSource;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;

/**
 * video web material select.
 */
public class VSNetFragment extends Fragment {

	private View rootView;

	private GridView gridView;
	private MaterialGridAdapter adapter;

	private MaterialDataSource dataSource;

	private SelectListener selectListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 根目录创建。
		File rootDir = new File(VideoHomePaths.materialDir());
		// The material directory must exist because getView downloads straight into it.
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.f3, container, false);
		adapter = new MaterialGridAdapter(getActivity());
		gridView = (GridView) rootView.findViewById(R.id.wD);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// Centres a 310 dp wide grid: if ScreenInfo.width is 1080 and dpToPx(310) returns 930,
		// each side margin is 75.
		int margin = (ScreenInfo.width - BitmapUtil.dpToPx(310)) / 2;
		params.setMargins(margin, 0, margin, 0);
		gridView.setLayoutParams(params);
		gridView.setAdapter(adapter);
		// Defers to the fragment's selectListener at tap time, so that one may be set later.
		adapter.setSelectListener(new SelectListener() {
			@Override
			public void onSelect(EditorSimplePhoto photo) {
				if (selectListener != null) {
					selectListener.onSelect(photo);
				}
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Loads another page once more than 8 items exist, the last is visible and the
				// source has more; the count test runs first, so dataSource is not touched while
				// the grid holds 8 or fewer items, including before it is assigned below.
				if (totalItemCount > 8
						&& firstVisibleItem + visibleItemCount == totalItemCount
						&& dataSource.isHasMore()) {
					dataSource.loadData(false);
				}
			}
		});
		dataSource = new MaterialDataSource(10, 8);
		// Both handlers ignore a null source but not the success flag, and push the whole used
		// data list each time rather than only the new page.
		dataSource.setListener(new DataSource.OnDataSourceFinishListener() {

			@Override
			public void onReloadDataFinish(DataSource ds, boolean success, int errorCode, String message) {
				if (ds == null) {
					return;
				}
				adapter.setItems(dataSource.getUsedDataList());
			}

			@Override
			public void onLoadMoreDataFinish(DataSource ds, boolean success, int errorCode, String message) {
				if (ds == null) {
					return;
				}
				adapter.setItems(dataSource.getUsedDataList());
			}
		});
		// Starts the first load; the scroll listener passes false for further pages.
		dataSource.loadData(true);
		return rootView;
	}

	/**
	 * BaseAdapter over MaterialModel items that also tracks each item's download state through its
	 * local path.
	 */
	private class MaterialGridAdapter extends BaseAdapter {

		private String cacheDir;
		private List<MaterialModel> items;
		private Context context;
		private SelectListener selectListener;

		public MaterialGridAdapter(Context context) {
			items = new ArrayList<MaterialModel>();
			this.context = context;
			cacheDir = VideoHomePaths.materialDir();
		}

		/**
		 * Copies the given list into the adapter's own list inside a Runnable handed to
		 * BitmapUtil.runOnWorker, then notifies; null leaves the grid empty.
		 */
		public void setItems(final List items) {
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					MaterialGridAdapter.this.items.clear();
					if (items != null) {
						MaterialGridAdapter.this.items.addAll(items);
					}
					 notifyDataSetChanged();
				}
			});
		}

		public void setSelectListener(SelectListener selectListener) {
			this.selectListener = selectListener;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates and sets up a cell only when no recycled view is offered; afterwards the
			// holder in the tag is reused, and every cell is fixed at 150 by 150 dp.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.B6, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.openButton = (ImageView) convertView.findViewById(R.id.oB);
				viewHolder.durationText = (TextView) convertView.findViewById(R.id.lB);
				viewHolder.downloadButton = (ImageView) convertView.findViewById(R.id.pB);
				viewHolder.downloadButton.setVisibility(View.VISIBLE);
				viewHolder.downloadButton.setImageResource(R.drawable.c0);
				int padding = BitmapUtil.dpToPx(10);
				viewHolder.downloadButton.setPadding(padding, padding, padding, padding);
				viewHolder.selectArea = (RelativeLayout) convertView.findViewById(R.id.nB);
				viewHolder.selectArea.setBackgroundColor(0);
				viewHolder.previewImage = (WebImageView) convertView.findViewById(R.id.mB);
				viewHolder.previewImage.setMaxBitmapSize(BitmapUtil.dpToPx(150));
				viewHolder.previewImage.setRoundStyle(true, 0, 0.03f, true);
				convertView.setLayoutParams(new AbsListView.LayoutParams(BitmapUtil.dpToPx(150), BitmapUtil.dpToPx(150)));
				convertView.setTag(viewHolder);
			}
			ViewHolder loadedVH = (ViewHolder) convertView.getTag();
			final MaterialModel model = items.get(position);
			// A zero duration shows an empty label; the text is always reset so a recycled cell
			// keeps no old value.
			if (model.getDuration() != 0) {
				loadedVH.durationText.setText(CommonUtils.formatDurationShort(model.getDuration()));
			} else {
				loadedVH.durationText.setText("");
			}
			// A material with a local path counts as downloaded and hides the download button.
			if (CommonUtils.isNotEmptyText(model.getLocalPath())) {
				loadedVH.downloadButton.setVisibility(View.GONE);
			} else {
				// Expected file name comes from the id, e.g. id 42 maps to the material directory
				// plus v_42.mp4.
				final String downloadPath = cacheDir + File.separator + "v_" + model.getId() + ".mp4";
				File downloadFile = new File(downloadPath);
				// A file already on disk becomes the model's local path, so it can be selected
				// without downloading.
				if (downloadFile.exists()) {
					String saveSource = downloadFile.getAbsolutePath();
					items.get(position).setLocalPath(saveSource);
					loadedVH.downloadButton.setVisibility(View.GONE);
				} else {
					loadedVH.downloadButton.setVisibility(View.VISIBLE);
					loadedVH.downloadButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							BitmapUtil.runOnWorker(new Runnable() {

								@Override
								public void run() {
									ToastUtils.show(getResources().getString(R.string.v6));
								}
							});
							// Downloads to the expected path; a failure logs and shows a message,
							// leaving the model without a local path.
							NetWorkManager.getManager().downloadFile(downloadPath, model.getVideoUrl(),
									new DownloadCallback() {
										@Override
										public void onFailure(int errorCode, String msg) {
											Logger.error("", "");
											BitmapUtil.runOnWorker(new Runnable() {

												@Override
												public void run() {
													ToastUtils.show(context.getResources().getString(R.string.s6));
												}
											});
										}

										@Override
										public void onLoading(long total, long current) {
											// Counted as finished once current reaches total; the
											// path is stored on the model before notifying so the
											// rebound cell hides its button.
											if (current >= total) {
												items.get(position).setLocalPath(downloadPath);
												BitmapUtil.runOnWorker(new Runnable() {

													@Override
													public void run() {
														notifyDataSetChanged();
														ToastUtils.show(context.getResources().getString(R.string.k7));
													}
												});
											}
										}
									});
						}
					});
				}
			}
			loadedVH.previewImage.setImageUrl(model.getPreviewUrl());
			// Selecting needs a local path, else only a message shows; the name gets .mp4 appended
			// and setLocalPathWithDuration with true reads the duration from the file, while name
			// and preview come from items.get(position) read at click time.
			loadedVH.selectArea.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectListener != null) {
						String localPath = model.getLocalPath();
						if (CommonUtils.isNotEmptyText(localPath)) {
							MaterialModel model = items.get(position);
							EditorSimpleVideo videoLocal = new EditorSimpleVideo();
							videoLocal.setName(model.getName() + ".mp4");
							videoLocal.setLocalPathWithDuration(localPath, true);
							videoLocal.setPreviewUrl(model.getPreviewUrl());
							selectListener.onSelect(videoLocal);
						} else {
							ToastUtils.show(getResources().getString(R.string.u6));
						}
					}
				}
			});
			// Plays the local file when one is known, otherwise the remote video URL.
			loadedVH.openButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String localPath = model.getLocalPath();
					if (CommonUtils.isEmptyText(localPath)) {
						ActivityNavigator.openVideoPlayer(getActivity(), model.getVideoUrl());
					} else {
						ActivityNavigator.openVideoPlayer(getActivity(), localPath);
					}
				}
			});
			return convertView;
		}

		/**
		 * Keeps the cell's child views so getView looks them up only when inflating.
		 */
		private class ViewHolder {
			WebImageView previewImage;
			RelativeLayout selectArea;
			ImageView openButton;
			TextView durationText;
			ImageView downloadButton;
		}
	}

	public void setSelectListener(SelectListener selectListener) {
		this.selectListener = selectListener;
	}
}
