/*
 * Pager adapter over a list of prebuilt page views. instantiateItem attaches the view at a
 * position and returns that same view as its key, which is why isViewFromObject compares by
 * identity, and destroyItem detaches it again.
 */
package com.fenvirel.view.emotion;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {

    private List pages;

    public void setPages(List pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // remove the page at this position
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        // No list yet means an empty pager.
        if (pages == null){
            return 0;
        }
        return pages.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // add the page at this position
        ((ViewPager) container).addView((View) pages.get(position));
        return pages.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
