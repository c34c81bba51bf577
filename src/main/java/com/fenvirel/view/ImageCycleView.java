/*
 * Banner carousel: a ViewPager that pages endlessly over a list of image URLs, a row of up to six
 * colored indicator bars, and a header showing the title, play count and duration of the matching
 * carousel video. setImageUrlList, setCarousel and setWidth need to be called before
 * setImageResources. That method rebuilds the dots, fills the header from the first video,
 * installs a new adapter and starts auto-scrolling. Auto-scroll posts a task through UiUtils that
 * moves the pager forward after 3 seconds. Touching the pager cancels the task, and it is posted
 * again on ACTION_UP and whenever the pager settles to idle. Each page selection recolors the dots
 * and refreshes the header.
 */
package com.fenvirel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyranor.media.R;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.MoneyFormatUtils;
import com.fenvirel.utils.ScreenUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.video.model.VideoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 您可以自定义View让其自动循环轮播，但是该view不能添加OnPageChangeListener<br/>
 */
public class ImageCycleView extends LinearLayout {

	private Context context;
	/**
	 * 轮播图片的控件ViewPager
	 */
	private ViewPager viewPager = null;

	private List<VideoModel> carouselVideos;

	/**
	 * 用于图片轮播的adapter
	 */
	private ImagePagerAdapter adapter;
	/**
	 * 最近创建的指示点
	 */
	private ImageView currentDot = null;

	/**
	 * 轮播控件的图片内容
	 */
	private ArrayList<String> imageUrls;
	/**
	 * 轮播控件的指示点
	 */
	private ImageView[] dots = null;
	
	/**
	 * Index of the last selected page. autoScrollTask advances it by one.
	 */
	private int currentPosition = 0;

	/**
	 * 自动轮播的控件的监听
	 */
	public interface ImageCycleListener {
		public void onItemClick(int position, View imageView);
		public void onImageBind(String urlString, WebImageView imageView);
	}

	private ViewGroup dotContainer;
	private TextView titleView;
	private TextView playCountView;
	private TextView durationView;
	/**
	 * Drives both the width of each indicator bar and the height of each banner image, so it must
	 * be set before setImageResources.
	 */
	private int width;
	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		float scale = context.getResources().getDisplayMetrics().density;
		LayoutInflater.from(context).inflate(R.layout.view_image_slider, this);

		viewPager = (ViewPager) findViewById(R.id.view_image_slider);
		// setOnPageChangeListener keeps only one listener, so another call to it would replace
		// this one and stop the dot and header updates.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		/**
		 * 滑动图片时不轮播
		 */
		viewPager.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN, MOVE and CANCEL all cancel the pending scroll, and only UP reposts it.
				// Returning false leaves the swipe itself to the ViewPager.
				if(event.getAction() != MotionEvent.ACTION_UP){
					stopAutoScroll();
				}else{
					startAutoScroll();
				}
				return false;
			}
		});
		dotContainer = findViewById(R.id.view_image_slider_dot_container);
		titleView = findViewById(R.id.video_viewpager_title);
		playCountView = findViewById(R.id.video_viewpager_play_count);
		durationView = findViewById(R.id.video_viewpager_duration);
	}

	public void setCarousel(List<VideoModel> carouselVideos){
		this.carouselVideos = carouselVideos;
	}

	/**
	 * 装填图片数据
	 * 
	 * @param imageCycleListener
	 */
	public void setImageResources(ImageCycleListener imageCycleListener) {
		// With no URL list set, the call does nothing at all.
		if (imageUrls != null){
			// 清除所有指示点
			dotContainer.removeAllViews();

			// At most six bars. For example, 8 URLs and width 1080 give 6 bars of 180px each,
			// dp(4) high.
			int count = Math.min(6, imageUrls.size());
			// The array is reused when its length already matches, but every slot is replaced with
			// a new view below.
			if(dots==null || dots.length!=count){
				dots = new ImageView[count];
			}
			// 图片广告数量
			for (int i = 0; i < count; i++) {
				currentDot = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/count, UiUtils.dp(4));
				currentDot.setLayoutParams(params);
				dots[i] = currentDot;
				// The first bar starts in the primary color at alpha 60 of 255. The others take
				// normalDotColors at the same index, which has six entries for the six possible
				// bars.
				if (i == 0) {//默认选中第一张图片
					dots[i].setBackgroundColor(getResources().getColor(R.color.colorPrimary));
					dots[i].getBackground().setAlpha(60);
				}else{
					dots[i].setBackgroundColor(normalDotColors[i]);
				}
				dotContainer.addView(dots[i]);
			}

			// Before any page change, the header shows the first carousel video, and only if the
			// list is non-empty and its first entry is non-null.
			if(CheckUtils.isNotEmpty(carouselVideos) && carouselVideos.get(0) != null){
				VideoModel videoModel = carouselVideos.get(0);
				titleView.setText(videoModel.getName());

				String playCountFormat =  getContext().getString(R.string.video_list_item_play_count_format);
				String playedCount = String.format(playCountFormat, MoneyFormatUtils.format(videoModel.getPlayedCount()));
				playCountView.setText(playedCount);

				String timeDuration = videoModel.getTimeDuration();
				String durationFormat = getContext().getString(R.string.video_list_item_duration);
				String timeDurationStr = String.format(durationFormat, timeDuration);
				durationView.setText(timeDurationStr);
			}

			// A new adapter on each call drops the recycled views of the previous one.
			adapter = new ImagePagerAdapter(context, imageCycleListener);
			adapter.setImageUrls(imageUrls);
			viewPager.setAdapter(adapter);
			adapter.notifyDataSetChanged();

			startAutoScroll();
		}
	}
	
	/**
	 * 选中的指示点颜色
	 */
	private int[] selectedDotColors = new int[]{
			getResources().getColor(2131099850),
			getResources().getColor(2131100104),
			getResources().getColor(2131100179),
			getResources().getColor(2131099860),
			getResources().getColor(2131099852),
			getResources().getColor(2131100119)
	};

	/**
	 * 未选中的指示点颜色
	 */
	private int[] normalDotColors = new int[]{
			getResources().getColor(2131099849),
			getResources().getColor(2131100103),
			getResources().getColor(2131100178),
			getResources().getColor(R.color.yellow),
			getResources().getColor(2131099851),
			getResources().getColor(2131100118)
	};
	/**
	 * 广告加载适配器
	 * 
	 * @see PagerAdapter
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		/**
		 * 构造函数
		 * 
		 * @param context
		 * @param imageCycleListener
		 */
		public ImagePagerAdapter(Context context,
                                 ImageCycleListener imageCycleListener) {
			this.context = context;
			this.listener = imageCycleListener;
			recycledViews = new ArrayList<WebImageView>();
		}

		private Context context;

		private ArrayList<String> imageUrls;
		private ArrayList<WebImageView> recycledViews;

		private ImageCycleListener listener;

		/**
		 * 获取viewpage中图片个数
		 * 
		 * @return
		 */
		@Override
		public int getCount() {
			// Integer.MAX_VALUE pages make paging look endless, and every position is mapped to a
			// URL by modulo. An empty or null list gives zero pages.
			return CheckUtils.isNotEmpty(imageUrls)?Integer.MAX_VALUE:0;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Views removed from the pager are pooled in recycledViews for instantiateItem to
			// reuse.
			WebImageView imageView = (WebImageView) object;
			container.removeView(imageView);
			recycledViews.add(imageView);
		}
		/**
		 * 动态绑定viewpager子View
		 * 
		 * @param container
		 * @param position
		 * @return
		 */
		@Override
		public Object instantiateItem(ViewGroup container,final int position) {
			// Example: position 7 with 3 URLs shows URL 7 % 3 = 1.
			final String urlString = imageUrls.get(position % imageUrls.size());
			WebImageView imageView;

			if (recycledViews.isEmpty()) {
				imageView = new WebImageView(context);

				// New views span the screen minus two 8dp margins. Their height is 9/16 of the
				// outer view's width field, so a width of 1080 gives 607.
				int w = ScreenUtils.screenWidth-UiUtils.dp(8)*2;

				int h = width * 9/16;
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w,h);
				imageView.setLayoutParams(params);

				imageView.setMaxBitmapSize(params.width);
				imageView.setDefaultDrawable(R.drawable.ad_default);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}else{
				imageView = recycledViews.remove(0);
			}

			// A fresh click listener is set on each bind, so even a reused view reports the
			// position of the page it now shows, again reduced by modulo.
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != imageUrls) {
						listener.onItemClick(position % imageUrls.size(),v);
					}
				}
			});

			container.addView(imageView);
			// The URL tag is set before onImageBind, so the listener can load the image into the
			// view and check which URL it belongs to.
			imageView.setTag(urlString);

			listener.onImageBind(urlString,imageView);

			return imageView;
		}

		/**
		 * 手动执行数据变化通知
		 * 
		 * @param imageUrls
		 */
		public void setImageUrls(ArrayList<String> imageUrls) {
			// The change notice is posted through UiUtils to run later. setImageResources also
			// notifies once directly right after setAdapter.
			this.imageUrls = imageUrls;
			UiUtils.post(new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
			});
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * 滑动监听
	 * 
	 */
	private final class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			// Settling to idle after a swipe or an auto-scroll restarts the 3-second countdown;
			// only the idle state reposts the task.
			switch (state) {
			case ViewPager.SCROLL_STATE_IDLE:
				// 开始图片滚动
				startAutoScroll();
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			// Dot i is highlighted when position % dots.length == i. For example, page 8 with 6
			// dots highlights dot 2.
			for (int i = 0; i < dots.length; i++) {
				if (position % dots.length == i) {
                    dots[i].setBackgroundColor(selectedDotColors[i]);
				} else {
					dots[i].setBackgroundColor(normalDotColors[i]);
				}
			}

			// The header follows the image shown, imageUrls.get(position % imageUrls.size()); a
			// page with no carousel video at that index keeps the header as it is.
			int index = position % imageUrls.size();
			if (carouselVideos != null && index < carouselVideos.size() && carouselVideos.get(index) != null) {
				VideoModel videoModel = carouselVideos.get(index);
				titleView.setText(videoModel.getName());

				String playCountFormat = getContext().getString(R.string.video_list_item_play_count_format);
				String playedCount = String.format(playCountFormat, MoneyFormatUtils.format(videoModel.getPlayedCount()));
				playCountView.setText(playedCount);

				String timeDuration = videoModel.getTimeDuration();
				String durationFormat = getContext().getString(R.string.video_list_item_duration);
				String timeDurationStr = String.format(durationFormat, timeDuration);
				durationView.setText(timeDurationStr);
			}
		}

	}

	/**
	 * 循环执行动画
	 */
	private Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// The task does not repost itself. Moving the pager lets it settle to idle, which
			// calls startAutoScroll again and keeps the cycle going.
			if(dots!=null && dots.length>0){
				currentPosition ++;
				if(currentPosition%dots.length == dots.length){
					currentPosition=0;
				}
				viewPager.setCurrentItem(currentPosition);
			}
		}
	};

	public void setImageUrlList(ArrayList<String> imageUrls){
		this.imageUrls = imageUrls;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 停止自动轮播
	 * 
	 */
	private void stopAutoScroll() {
        UiUtils.removeCallbacks(autoScrollTask);
	}

	/**
	 * 开始自动轮播
	 * 
	 */
	private void startAutoScroll() {
		// Removing first keeps at most one pending scroll task.
		stopAutoScroll();
        UiUtils.postDelayed(autoScrollTask, 3000);
	}


}
