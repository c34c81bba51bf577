/*
 * Auto-scrolling image banner: a ViewPager of WebImageViews over an endless page count, with a row
 * of colored bars that marks the current image. setData builds one bar per image, installs a new
 * ImagePagerAdapter and starts the timer, and each page position maps to an image by modulo.
 * Auto-scroll is a single delayed autoScrollTask that moves one page ahead. Touches cancel it, and
 * lifting the finger or the pager coming to rest posts it again. The owner supplies an
 * ItemCallback that loads each image and handles clicks.
 */
package com.fenvirel.music;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.util2.BitmapUtil;
import app.util2.ScreenInfo;

public class MusicCycleView extends RelativeLayout {
    private ViewPager viewPager = null;
    private LinearLayout indicatorLayout = null;
    private ImageView indicator = null;
    /**
     * Raw pager position, not an image index; it grows without bound and is reduced modulo the
     * image count wherever an image is needed.
     */
    private int currentPosition = 0;
    private final PageChangeListener pageChangeListener = new PageChangeListener();

    private int pageCount;
    private int selectedColor;
    private int normalColor;
    private ImagePagerAdapter adapter;
    private ArrayList images;
    private WeakReference contextRef;
    /**
     * Starts as the screen width and is used for sizing the bars and the page heights.
     */
    private int width;

    public MusicCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.contextRef = new WeakReference(context);

        width = ScreenInfo.screenWidth;

        normalColor = getResources().getColor(R.color.u);
        selectedColor = getResources().getColor(R.color.v);

        View view = LayoutInflater.from(context).inflate(R.layout.I4, this);

        this.viewPager = ((ViewPager) view.findViewById(R.id.ri));
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
        this.viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any event other than ACTION_UP pauses scrolling while the finger is down;
                // returning false lets the pager still handle the swipe.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    stopAutoScroll();
                } else {
                    startAutoScroll();
                }
                return false;
            }
        });
        initIndicator();
    }

    private void initIndicator() {
        indicatorLayout = new LinearLayout((Context) contextRef.get());
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The bar strip takes three quarters of the width, centered with an eighth on each side.
        // For example, a width of 1080 gives 810 wide, side margins of 135 and a bottom margin of
        // 10.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width / 8 * 6,BitmapUtil.dpToPx(5));
        params.setMargins(width / 8,0,width / 8,width / 100);

        params.addRule(CENTER_HORIZONTAL);
        params.addRule(ALIGN_PARENT_BOTTOM);
        indicatorLayout.setLayoutParams(params);
        addView(indicatorLayout);
    }

    /**
     * Moves the pager one raw position ahead without posting itself again; the next step comes
     * when onPageScrollStateChanged reaches idle and calls startAutoScroll.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (indicatorLayout != null) {
                // The pager has an endless count, so the position keeps growing.
                if (++currentPosition % indicatorLayout.getChildCount() == indicatorLayout.getChildCount()) {
                    currentPosition = 0;
                }
                viewPager.setCurrentItem(currentPosition);
            }
        }
    };

    private void startAutoScroll() {
        // Removing first keeps at most one task pending, so repeated calls from touches and idle
        // pages do not stack up.
        stopAutoScroll();
        BitmapUtil.postToMainDelayed(autoScrollTask, 3000L);
    }

    private void stopAutoScroll() {
        BitmapUtil.removeMainCallbacks(autoScrollTask);
    }

    /**
     * A null list is ignored and the previous banner stays; otherwise the bars and the adapter are
     * rebuilt from scratch.
     */
    public void setData(final ArrayList images, final ItemCallback callback) {
        if (images == null)
            return;
        this.images = images;
        indicatorLayout.removeAllViews();
        pageCount = this.images.size();

        // Weight 1 with width 0 splits the strip evenly among the bars, with width / 80 on each
        // side of every bar (13 for a width of 1080).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(width / 80,0,width / 80,0);

        for(int i = 0;i < pageCount;i++){
            indicator = new ImageView((Context) contextRef.get());
            indicator.setLayoutParams(params);
            indicator.setBackgroundColor(normalColor);
            indicatorLayout.addView(indicator);
        }
        // The first bar starts selected to match the pager's starting position 0.
        indicatorLayout.getChildAt(0).setBackgroundColor(selectedColor);

        adapter = new ImagePagerAdapter((Context) contextRef.get(),callback);
        adapter.setImages(this.images);
        viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        startAutoScroll();
    }

    /**
     * Recycles page views: destroyItem keeps removed views in recycledViews, and instantiateItem
     * takes from that list before creating new ones.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private Context context;
        private ArrayList images;
        private ArrayList recycledViews;
        private ItemCallback callback;

        public ImagePagerAdapter(Context context, ItemCallback callback) {
            this.context = context;
            this.callback = callback;
            this.recycledViews = new ArrayList();
        }

        public void setImages(ArrayList images) {
            this.images = images;
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            WebImageView imageView = (WebImageView) object;
            view.removeView(imageView);
            recycledViews.add(imageView);
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE pages make the pager endless going forward once images are set;
            // with no list it has no pages.
            return images != null ? Integer.MAX_VALUE : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup view, final int position) {
            // Positions wrap onto the list: with 3 images, position 7 shows image 7 % 3 = 1.
            final String url = (String) this.images.get(position % this.images.size());
            WebImageView imageView;
            if (this.recycledViews.isEmpty()) {
                imageView = new WebImageView(this.context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenInfo.screenWidth,width * 9 / 16);
                imageView.setLayoutParams(params);
                imageView.setMaxBitmapSize(params.width);
                imageView.setDefaultDrawable(R.mipmap.g);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (WebImageView) this.recycledViews.remove(0);
            }
            // The listener is set on every bind because a recycled view may have shown another
            // position.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (images != null) {

                        callback.onItemClick(position % images.size(), v);
                    }
                }
            });
            view.addView(imageView);
            // The tag records which url this view shows before the callback loads the image.
            imageView.setTag(url);
            callback.onBindImage(url, imageView);
            return imageView;
        }


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public interface ItemCallback {
        void onBindImage(String url, WebImageView imageView);

        void onItemClick(final int position, View view);
    }

    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Restarting here resumes the timer whenever a swipe or a page change from code ends,
            // which also chains auto-scroll from one page to the next.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                startAutoScroll();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            // Keeping currentPosition in step lets the timer continue from a page the user swiped
            // to.
            currentPosition = pos;
            for (int i = 0; i < pageCount; i++) {
                // Only the bar at index pos % pageCount gets the selected color; with pageCount 0
                // the loop does nothing.
                if (pos % pageCount == i) {
                    indicatorLayout.getChildAt(i).setBackgroundColor(selectedColor);
                } else {
                    indicatorLayout.getChildAt(i).setBackgroundColor(normalColor);
                }
            }
        }
    }

    /**
     * Only sizes computed afterwards use the new width, namely new bars and new pages; the bar
     * strip's own size was fixed in the constructor.
     */
    public void setWidth(int width){
        this.width = width;
    }
}
