/*
 * Paged panel of function buttons. A static list of icon resource ids and a parallel list of title
 * string ids are cut into pages of eight, each shown as a GridView inside a ViewPager, with a page
 * indicator following the selected page. init builds pages from whatever the static lists hold,
 * and setItems replaces both lists and rebuilds. A tap on a filled cell passes its icon id to the
 * registered FunctionSelectListener.
 */
package com.fenvirel.view.imfunc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.util2.Logger;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.VideoHomePageControl;

import java.util.ArrayList;
import java.util.List;

public class FunctionLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Static, so lists given to setItems are shared by every instance and used by any instance
     * built later. titleResIds must have at least as many entries as iconResIds, since both are
     * read at the same index.
     */
    private static List iconResIds = new ArrayList();
    private static List titleResIds = new ArrayList();

    private Context context;
    private LinearLayout rootView;
    private ViewPager pager;
    private FunctionPagerAdapter pagerAdapter;
    private List pages;
    private LinearLayout indicatorContainer;
    private VideoHomePageControl pageControl;

    private int itemsPerPage = 8; // 每页显示8个item
    /**
     * buildPages replaces this starting value with iconResIds.size().
     */
    private int itemCount = 13; // 总共13个item

    private FunctionSelectListener listener;

    public FunctionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    private View createPage(Context context, List items) {
        View view = View.inflate(context, R.layout.function_grid_list, null);
        GridView gridView = view.findViewById(R.id.grid_view);
        FunctionAdapter adapter = new FunctionAdapter(context, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 每页只有一个GridView，position直接对应在items中的索引
                FunctionLayout.FunctionItem item = (FunctionLayout.FunctionItem) items.get(position);
                // Padding cells are null, so taps on them are ignored. The listener receives the
                // icon resource id as its type argument.
                if (item != null && listener != null){
                    listener.onFunctionSelected(item.id);
                }
            }
        });
        return view;
    }

    private void init(Context context) {
        rootView = (LinearLayout) View.inflate(context, R.layout.view_function_pager, this);
        // shouldUseBackground returns true here, so the panel colour is applied only by a subclass
        // that overrides it to return false.
        if (!shouldUseBackground()){
            rootView.setBackgroundColor(getResources().getColor(R.color.function_panel_bg));
        }

        pager = findViewById(R.id.view_pager);
        pageControl = findViewById(R.id.pageControl);
        indicatorContainer = findViewById(R.id.indicator_container);

        pagerAdapter = new FunctionPagerAdapter();
        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                pageControl.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Runs before any setItems call on this instance. With empty lists pageCount is zero and
        // the pager shows nothing.
        buildPages(context);

        clearIndicator(context);
    }

    private void clearIndicator(Context context) {
        // 清理当前显示的指示器
        indicatorContainer.removeAllViews();
    }

    private void buildPages(Context context) {
        itemCount = iconResIds.size();
        // Rounds up: 13 items at 8 per page give ceil(1.625) = 2 pages, the second holding items 8
        // to 12.
        int pageCount = (int) Math.ceil((double) itemCount / itemsPerPage);
        pageControl.setMaxCount(pageCount);

        List items = new ArrayList();

        for (int page = 0; page < pageCount; page++) {
            List list = new ArrayList();

            int start = page * itemsPerPage;
            int end = Math.min(start + itemsPerPage, itemCount);

            for (int i = start; i < end; i++) {
                list.add(new FunctionItem((Integer) iconResIds.get(i), getContext().getString((Integer) titleResIds.get(i))));
            }

            int realCount = end - start;

            // 如果不足itemsPerPage个项目，用null填充
            if (realCount < itemsPerPage) {
                // On the second page of 13 items there are 5 real entries, so 3 nulls are added to
                // make 8 cells.
                int empty = itemsPerPage - realCount;
                for (int i = 0; i < empty; i++) {
                    list.add(null);
                }
            }

            items.add(list);
        }
        // A fresh list of page views is built and handed to the pager adapter, which notifies the
        // pager of the change.
        pages = new ArrayList();
        for (int i = 0; i < pageCount; i++) {
            View view = createPage(context, (List) items.get(i));
            pages.add(view);
        }

        pagerAdapter.setPages(pages);
    }

    public boolean shouldUseBackground(){
        return true;
    }

    @Override
    public void onClick(View v) {

    }

    public void setItems(List iconRes, List titleRes) {
        iconResIds = iconRes;
        titleResIds = titleRes;

        itemCount = iconResIds.size();
        buildPages(context);

        clearIndicator(context);
    }


    public void updateHeight(int screenHeight) {
        // Zero or negative heights leave the layout unchanged.
        if (screenHeight <= 0) {
            return;
        }

        // The pager gets the screen height minus 50dp. The height left after two 70dp gaps and
        // 20dp is split in three, and that third serves as both grid vertical spacing and pager
        // top padding. At density 1 with 1000px this gives 950 and then (950 - 140 - 20) / 3 =
        // 263.
        ViewGroup.MarginLayoutParams linearParams = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
        linearParams.height = screenHeight - BitmapUtil.dpToPx(50);
        pager.setLayoutParams(linearParams);

        int verticalSpacing = BitmapUtil.dpToPx(70);
        int heightPadding = (linearParams.height - verticalSpacing * 2 - BitmapUtil.dpToPx(20)) / 3;

        if (CommonUtils.isNotEmptyCollection(pages)){
            for (Object o : pages) {
                // pages holds the inflated roots of function_grid_list, so this matches only when
                // that root is itself a GridView.
                if(o instanceof GridView){
                    ((GridView) o).setVerticalSpacing(heightPadding);
                }else{
                    Logger.log("sloth.....updateHeight view type error: " + o);
                }
            }
        }

        pager.setPadding(0, heightPadding, 0, 0);
    }

    public void setFunctionListener(FunctionSelectListener listener){
        this.listener = listener;
    }

    public interface FunctionSelectListener{
        void onFunctionSelected(int type);
    }

    public static class FunctionItem{
        int id;
        String name;
        /**
         * id is an icon drawable resource id, and name is the resolved title string.
         */
        FunctionItem(int id, String name){
            this.id = id;
            this.name = name;
        }
    }
}
