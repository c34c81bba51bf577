/*
 * Drives shared list and input widgets from a bare Robolectric activity, the same way their
 * screens call them: the pull-to-refresh list by raw touch events and footer taps, the tab strip
 * with and without a ViewPager, and the code input by setting its text. Each test records listener
 * calls in a local list and compares the whole list, so a missing call and an extra call both
 * fail.
 */
package com.fenvirel.view;

import static com.fenvirel.view.WidgetSteps.event;
import static com.fenvirel.view.WidgetSteps.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.fenvirel.view.login.VerifyCodeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared list and input widgets, driven the way their screens drive them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListWidgetsTest {

    @Test
    public void pullingTheListDownPastTheHeaderRefreshes() {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // list gets a real window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        // Turns on the load-more footer, which the tests below find as the list's last child and
        // tap.
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        final List<String> calls = new ArrayList<>();
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
                calls.add("refresh");
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        // Gives the list a size so it creates child views; an unlaid-out ListView has no children,
        // and getChildAt would find no footer.
        layout(list, 480, 800);

        // a short pull springs back without refreshing
        list.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        // From 100 to 130 is a 30-point drag, too short to reach the refresh point, so no listener
        // is called.
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 130));
        list.onTouchEvent(event(MotionEvent.ACTION_UP, 130));
        assertTrue(calls.isEmpty());

        list.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100));
        // Two moves take the pull from 100 to 500, 400 points in all, past the header; the release
        // then calls onRefresh exactly once.
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 300));
        list.onTouchEvent(event(MotionEvent.ACTION_MOVE, 500));
        list.onTouchEvent(event(MotionEvent.ACTION_UP, 500));
        assertEquals(Arrays.asList("refresh"), calls);
        // Closes the refresh the pull opened, as a screen does once its data is in, before the
        // footer is tried.
        list.stopRefresh();

        // the footer's tap loads the next page
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        assertEquals(Arrays.asList("refresh", "more"), calls);
    }

    @Test
    public void aSecondFooterTapWhileThePageLoadsAsksOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity);
        list.setPullLoadEnable(true);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        final List<String> calls = new ArrayList<>();
        list.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                calls.add("more");
            }
        });
        activity.setContentView(list);
        layout(list, 480, 800);

        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        // The second tap comes while the first load is still open, so calls stays at one entry.
        footer.performClick();
        assertEquals(Arrays.asList("more"), calls);
        // stopLoadMore ends that load; only after it does the footer answer a tap again, giving
        // the second "more".
        list.stopLoadMore();
        footer.performClick();
        assertEquals(Arrays.asList("more", "more"), calls);
    }

    @Test
    public void tabsFollowThePagerAndReportTaps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(android.view.ViewGroup container, int position) {
                View v = new View(container.getContext());
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(android.view.ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Local" : "Online";
            }
        });
        ViewPagerTab tabs = new ViewPagerTab(activity);
        // setViewPager reads the adapter's page titles and builds one tab per page, so two pages
        // give two children, child 1 titled by getPageTitle(1).
        tabs.setViewPager(pager);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Online", ((TextView) tabs.getChildAt(1)).getText().toString());
        // Tapping a tab moves the pager to the same index.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());

        // without a pager, as the push-wall mode tabs use it
        ViewPagerTab modeTabs = new ViewPagerTab(activity);
        modeTabs.setTabTitles(new String[]{"auction", "price", "free"});
        final int[] picked = {-1};
        // The one-element array lets the lambda write the tapped position; -1 remains if no call
        // came.
        modeTabs.setOnTabReselectedListener(position -> picked[0] = position);
        modeTabs.getChildAt(2).performClick();
        assertEquals(2, picked[0]);
        // Selection follows the tap: tab 2 is marked and tab 0 no longer is.
        assertTrue(modeTabs.getChildAt(2).isSelected());
        assertFalse(modeTabs.getChildAt(0).isSelected());
    }

    @Test
    public void verifyCodeViewReportsTheFullCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerifyCodeView codeView = new VerifyCodeView(activity);
        final List<String> done = new ArrayList<>();
        // The listener reads the whole code back when called, so done records what the view held
        // at completion.
        codeView.setInputCompleteListener(() -> done.add(codeView.getEditContent()));
        // Child 1 is the EditText that takes the digits.
        android.widget.EditText input = (android.widget.EditText) codeView.getChildAt(1);
        input.setText("1234");
        // Four digits fall short of the code, so no completion yet.
        assertTrue(done.isEmpty());
        input.setText("123456");
        // Six digits complete it: exactly one call, carrying all six.
        assertEquals(Arrays.asList("123456"), done);
        // more digits than the code has are cut off
        input.setText("1234567");
        assertEquals("123456", codeView.getEditContent());
    }
}
