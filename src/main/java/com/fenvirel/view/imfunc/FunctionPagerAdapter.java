/*
 * Serves a prebuilt list of page views to a ViewPager. A page's view is added to the container
 * when shown and removed when destroyed, and the view itself serves as the key object.
 */
package com.fenvirel.view.imfunc;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Adapter for the function grid pages in the ViewPager
 */
public class FunctionPagerAdapter extends PagerAdapter {
    private List pages;

    public void setPages(List pages) {
        this.pages = pages;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    @Override
    public int getCount() {
        return pages != null ? pages.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no page list or an out-of-range position this returns null instead of throwing.
        if (pages != null && position < pages.size()) {
            View view = (View) pages.get(position);
            container.addView(view);
            return view;
        }
        return null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches by identity because instantiateItem returns the page view itself.
        return view == object;
    }
}
