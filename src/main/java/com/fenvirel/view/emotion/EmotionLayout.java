/*
 * Builds an emoji keyboard inside this LinearLayout. initViews inflates emotion_layout and links a
 * ViewPager to an EmotionPagerAdapter and a page control. loadPages then cuts the emoji drawable
 * ids into grid pages of twenty plus a delete cell, and initIndicators adds the type tabs. A tap
 * becomes an emoji code or "delete" for the OnEmotionClickListener. currentType selects the set
 * and is read by every loading and sizing step, and resizeForHeight reshapes the pager and grid
 * spacing through the pages kept in pageViews.
 */
package com.fenvirel.view.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.fenvirel.synchfun.R;
import com.fenvirel.view.ImExpandGridView;
import com.fenvirel.view.VideoHomePageControl;

import java.util.ArrayList;
import java.util.List;

import app.util2.CommonUtils;
import app.util2.EmojiHelper;
import app.util2.Logger;
import app.util2.BitmapUtil;

public class EmotionLayout extends LinearLayout implements View.OnClickListener{

    /**
     * One tab icon per emotion type; initIndicators builds one indicator per entry and selects the
     * one at index currentType.
     */
    private static final int[] emotionIcons = new int[]{R.mipmap.emotion_tab,};

    private LinearLayout rootLayout;
    private ViewPager viewPager;
    private EmotionPagerAdapter pagerAdapter;
    private VideoHomePageControl pageControl;
    private LinearLayout indicatorContainer;
    private List pageViews;

    /**
     * Index of the emotion set; only 0 loads any emoji.
     */
    private int currentType = 0;
    private EmotionLayout.OnEmotionClickListener emotionListener;

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * create a page which consists of the emotions
     */
    private View createPage(final Context context, final int pageNumber, List list){
        View pageView = View.inflate(context, R.layout.emotion_page, null);
        ImExpandGridView grid = (ImExpandGridView)pageView.findViewById(R.id.emotion_grid);
        // 20 emotions per page, followed by the delete button
        List<Integer> res = new ArrayList<>(20);
        // Page n takes list entries (n-1)*20 to n*20-1, so page 2 gets indexes 20 to 39. The list
        // must hold at least n*20 entries, or subList throws.
        res.addAll(list.subList((pageNumber-1)* 20,
                pageNumber* 20));
        res.add(R.drawable.emotion_delete);
        grid.setAdapter(new EmotionAdapter(context, 1, res));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // set the emoji
                String action;
                // Index 20 is the delete cell appended after the twenty emotions.
                if (position == 20){
                    action = "delete";
                }
                else{
                    // Maps the cell back to the same global index used for the drawable list, so
                    // page 2, cell 3 gives emojiCodes[23].
                    action = EmojiHelper.emojiCodes[(pageNumber - 1) * 20 + position];
                    Logger.warn("action %s position %s i= %s",action,position,pageNumber);
                }
                if (emotionListener != null){
                    emotionListener.onEmotionClick(action);
                }
            }
        });
        return pageView;
    }

    private void initViews(Context context) {
        // inflate the layout into this view
        rootLayout = (LinearLayout) inflate(context, R.layout.emotion_layout, this);

        if (!shouldShowBackground()){
            rootLayout.setBackgroundColor(getResources().getColor(R.color.emotion_background));
        }

        // find the views
        viewPager = (ViewPager) findViewById(R.id.emotion_pager);
        pageControl = (VideoHomePageControl) findViewById(R.id.emotion_page_control);
        indicatorContainer = (LinearLayout) findViewById(R.id.emotion_indicators);

        // setting the pager adapter for the viewpage
        pagerAdapter = new EmotionPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the page control's highlighted dot in step with swipes.
                pageControl.setCurrentPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // load the pages
        loadPages(context);

        // add the indicators
        initIndicators(context);
    }

    private void initIndicators(Context context){
        indicatorContainer.removeAllViews();
        int size = BitmapUtil.dpToPx(30);
        int padding = BitmapUtil.dpToPx(5);

        for (int i=0; i<emotionIcons.length; i++){
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.emotion_indicator_bg);
            imageView.setImageResource(emotionIcons[i]);
            imageView.setPadding(padding, padding, padding, padding);
            imageView.setOnClickListener(this);
            if (i == currentType){
                imageView.setSelected(true);
            }
            // Each indicator is a centred 30dp square with a 5dp left margin and 5dp padding
            // around its icon.
            LayoutParams params = new LayoutParams(size,size);
            params.gravity = Gravity.CENTER;
            params.leftMargin = BitmapUtil.dpToPx(5);
            indicatorContainer.addView(imageView,params);
        }
    }

    private void loadPages(Context context) {
        int pageNumber = 0;
        List<Integer> emotionRes = null;
        if (currentType == 0){
            emotionRes = getExpressionRes();
            // Integer division counts only full pages of twenty, so 63 ids give 3 pages covering
            // indexes 0 to 59.
            pageNumber = emotionRes.size() / 20;
        }
        // set the page control
        pageControl.setMaxCount(pageNumber);
        // set pages adapter
        List<View> pages =  new ArrayList<>(pageNumber);
        for (int i=0;i< pageNumber;i++){
            pages.add(createPage(context,i+1, emotionRes));
        }
        pagerAdapter.setPages(pages);
        // Kept for resizeForHeight, which walks these pages to reach each grid.
        pageViews = pages;
    }

    private List<Integer> getExpressionRes() {
        int size = 0;
        if (currentType == 0){
            size = 63;// just for emoji
        }
        List<Integer> expressions = new ArrayList<>(size);
        for (int i=0; i<size; i++) {
            // Ids are built by adding i to emotion_first, which depends on the emotion drawables
            // having consecutive resource ids.
            expressions.add(R.mipmap.emotion_first + i);
        }
        return expressions;
    }

    /**
     * Hook for subclasses: returning false makes initViews paint the root with emotion_background.
     */
    public boolean shouldShowBackground(){
        return true;
    }

    public void resizeForHeight(int height){
        if (height <= 0){
            return;
        }
        MarginLayoutParams params = (MarginLayoutParams) viewPager.getLayoutParams();
        params.height = height - BitmapUtil.dpToPx(50);
        viewPager.setLayoutParams(params);
        // resize the divider padding
        int indicatorHeight = currentType ==0 ? BitmapUtil.dpToPx(26) : 0;
        // Splits what is left of the pager height, after three 26dp indicator rows and two 8dp
        // margins, into four equal gaps. Where one dp is one pixel, a height of 300 gives a 250
        // pager and (250 - 78 - 16) / 4 = 39 px.
        int dividerHeight = (params.height - 3*indicatorHeight - BitmapUtil.dpToPx(8)*2) / 4;
        // resize the row spacing
        if (CommonUtils.isNotEmptyCollection(pageViews)){
            for (View page : (List<View>) pageViews) {
                GridView gridView = (GridView) page.findViewById(R.id.emotion_grid);
                gridView.setVerticalSpacing(dividerHeight);
            }
        }
        // The same gap becomes top padding, so the first row is spaced like the rest.
        viewPager.setPadding(0, dividerHeight,0,0);
    }

    @Override
    public void onClick(View v) {

    }

    public void setEmotionListener(OnEmotionClickListener emotionListener) {
        this.emotionListener = emotionListener;
    }

    public interface OnEmotionClickListener{
        void onEmotionClick(String emotion);
    }
}
