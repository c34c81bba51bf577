/*
 * Drives the home list, where each row is one SSFBaseModel section. A section has a category
 * title, a horizontal strip of apps and an optional content block whose look depends on its
 * content type. For category 0, getView shows defaultApps. For other categories it looks up the
 * ids from getApps in appMap and, when favoritePackages is set, sorts favorites first. It then
 * hands the result to a new SSFAppAdapter. FragmentViewHolder.bindContents rebuilds the content
 * block from scratch on every bind, adding news, numbered text or paired rows with dividers.
 * setAppMap and setFavoritePackages only store references that the next getView reads, while
 * setItems and clearItems replace the rows and notify the list.
 */
package com.fenvirel.screenshare.home.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.screenshare.home.model.SSFAppModel;
import com.fenvirel.screenshare.home.model.SSFBaseModel;
import com.fenvirel.screenshare.home.model.SSFContentModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import listener.ScreenShareItemListener;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

public class SSFragmentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty and is shown unsorted, exactly as stored, for category 0 sections.
     */
    private List defaultApps;
    /**
     * Package names matched against SSFAppModel.getPackName. While this is null, the favorites
     * sort is skipped.
     */
    private List favoritePackages;
    private ScreenShareItemListener listener;
    private List items = new ArrayList();
    /**
     * Maps an app id to its SSFAppModel. While it is null, every section other than category 0
     * shows an empty app strip.
     */
    private Map appMap = null;

    /**
     * Empties the rows and notifies the list inside the Runnable given to BitmapUtil.runOnWorker,
     * the same path setItems uses.
     */
    public void clearItems() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                SSFragmentAdapter.this.items.clear();
                SSFragmentAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public SSFragmentAdapter(Context context, ScreenShareItemListener listener) {
        this.defaultApps = new ArrayList();
        this.context = context;
        this.listener = listener;
    }

    @Override
    public SSFBaseModel getItem(int position) {
        return (SSFBaseModel) this.items.get(position);
    }

    public void setAppMap(Map appMap) {
        this.appMap = appMap;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Flag for the more toggle, assigned exactly once, in the branch that shows content.
        final int hasMore;
        FragmentViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FragmentViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_ss_fragment, (ViewGroup) null);
            viewHolder.categoryView = (TextView) convertView.findViewById(R.id.ssf_category);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.ssf_content_type);
            viewHolder.toggleView = (TextView) convertView.findViewById(R.id.ssf_more);
            viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.ssf_content_header);
            viewHolder.appList = (RecyclerView) convertView.findViewById(R.id.ssf_app_list);
            // The app strip scrolls sideways.
            viewHolder.appList.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
            viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ssf_content_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FragmentViewHolder) convertView.getTag();
        }
        SSFBaseModel ssfBase = getItem(position);
        int category = ssfBase.getCategory();
        int contentType = ssfBase.getContentType();
        // A new app adapter is created on every bind and replaces the one a recycled row held, so
        // the strip never shows the apps of an earlier section.
        final SSFAppAdapter adapter = new SSFAppAdapter(this.context, this.listener);
        viewHolder.appList.setAdapter(adapter);
        // Category 0 uses defaultApps as they are, with no lookup and no sort. Any other category
        // n takes the string resource n - 1 places after ssf_category_first, so category 3 uses
        // ssf_category_first + 2.
        if (category == 0) {
            adapter.updateApps(this.defaultApps);
            viewHolder.categoryView.setText(R.string.ssf_category_default);
        } else {
            List apps = new ArrayList();
            if (this.appMap != null) {
                // Each id is boxed to Integer for the lookup, so appMap must be keyed by Integer.
                // Ids missing from the map are dropped, which can make the strip shorter than
                // getApps, and a repeated id adds the same model twice.
                for (int appid : ssfBase.getApps()) {
                    SSFAppModel appModel = (SSFAppModel) this.appMap.get(appid);
                    if (appModel != null) {
                        apps.add(appModel);
                    }
                }
                if (this.favoritePackages != null) {
                    // Apps whose package is in the favorites list come first
                    Collections.sort(apps, new Comparator<SSFAppModel>() {
                        @Override
                        public int compare(SSFAppModel o1, SSFAppModel o2) {
                            boolean contains = SSFragmentAdapter.this.favoritePackages.contains(o1.getPackName());
                            boolean contains2 = SSFragmentAdapter.this.favoritePackages.contains(o2.getPackName());
                            if (contains && !contains2) {
                                return -1;
                            }
                            if (contains2 && !contains) {
                                return 1;
                            }
                            return 0;
                        }
                    });
                }
            }
            adapter.updateApps(apps);
            // Category titles are consecutive string resources
            viewHolder.categoryView.setText(R.string.ssf_category_first + (category -1));
        }
        // A type of 0 or below, a null list or an empty list hides both the header and the content
        // block. The other branch makes both visible again, because a recycled row may still have
        // them hidden.
        if (contentType <= 0 || ssfBase.getContentList() == null || ssfBase.getContentList().isEmpty()) {
            viewHolder.headerLayout.setVisibility(View.GONE);
            viewHolder.contentLayout.setVisibility(View.GONE);
        } else {
            viewHolder.contentLayout.setVisibility(View.VISIBLE);
            viewHolder.headerLayout.setVisibility(View.VISIBLE);
            // Types 1, 4 and 5 get the "more" toggle and a clickable header that passes the
            // original type to onMoreClick. Every other type hides the toggle.
            if (contentType != 1 && contentType != 4 && contentType != 5) {
                hasMore = 0;
            } else {
                hasMore = 1;
            }
            viewHolder.toggleView.setVisibility(hasMore == 0 ? View.GONE : View.VISIBLE);
            if (hasMore != 0) {
                viewHolder.headerLayout.setClickable(true);
                viewHolder.headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports this bind's contentType, captured when the listener was created.
                        SSFragmentAdapter.this.listener.onCategoryClick(contentType);
                    }
                });
            } else {
                // Turning clickable off keeps a listener left from an earlier bind of this
                // recycled row from firing.
                viewHolder.headerLayout.setClickable(false);
            }
            // Content type titles are consecutive string resources
            viewHolder.typeView.setText(R.string.ssf_content_type_first + (contentType -1));
            // The type title above uses the string resource contentType - 1 places past
            // ssf_content_type_first, so type 4 uses ssf_content_type_first + 3.
            viewHolder.bindContents(contentType, ssfBase.getContentList());
        }
        return convertView;
    }

    /**
     * A null list is ignored and the rows stay as they are. Otherwise the elements are copied into
     * items inside the Runnable given to BitmapUtil.runOnWorker, and the list is then notified.
     * Every element must be an SSFBaseModel, since getItem casts it.
     */
    public void setItems(final List items) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    SSFragmentAdapter.this.items.clear();
                    SSFragmentAdapter.this.items.addAll(items);
                    SSFragmentAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Kept by reference and read by the comparator in getView, so the list takes effect from the
     * next bind, including any later changes made to it.
     */
    public void setFavoritePackages(List favoritePackages) {
        this.favoritePackages = favoritePackages;
    }

    /**
     * Child views of one section row. bindContents and its helpers append the content views to
     * this holder's contentLayout.
     */
    class FragmentViewHolder {
        private RecyclerView appList;
        private TextView categoryView;
        private LinearLayout contentLayout;
        private LinearLayout headerLayout;
        private TextView toggleView;
        private TextView typeView;

        FragmentViewHolder() {
        }

        // Type 1: news items, type 2: numbered text items, other types: items in pairs
        void bindContents(int contentType, List contents) {
            // Old content views are removed first. Without this step, each rebind of a recycled
            // row would add the new items below the old ones.
            this.contentLayout.removeAllViews();
            if (contents != null && !contents.isEmpty()) {
                int itemCount = contents.size();
                if (contentType != 1) {
                    if (contentType == 2) {
                        for (int i = 0; i < itemCount; i++) {
                            addTextItem(i, (SSFContentModel) contents.get(i));
                        }
                        return;
                    }
                    // Rounds up into pairs: 5 items give 3 rows, (0, 1), (2, 3) and (4, null), and
                    // addPairItem hides the missing right half.
                    for (int i = 0; i < (itemCount + 1) / 2; i++) {
                        SSFContentModel left = (SSFContentModel) contents.get(i * 2);
                        SSFContentModel right = null;
                        if ((i * 2) + 1 < itemCount) {
                            right = (SSFContentModel) contents.get((i * 2) + 1);
                        }
                        addPairItem(left, right);
                    }
                    return;
                }
                // Type 1 reaches this loop because the other types return above.
                for (final SSFContentModel content : (List<SSFContentModel>) contents) {
                    addNewsItem(content);
                }
            }
        }

        /**
         * Appends a numbered title row, so index 0 with title "A" reads "1: A", then a 1dp divider
         * inset 10dp on each side. The row is built in code, so its 16sp size, color and vertical
         * centering are set here and not in a layout file.
         */
        private void addTextItem(int position, final SSFContentModel content) {
            // Each text row spans the width, is 36dp high and is indented 20dp.
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BitmapUtil.dpToPx(36));
            params.setMargins(BitmapUtil.dpToPx(20), 0, 0, 0);
            TextView titleView = new TextView(SSFragmentAdapter.this.context);
            titleView.setText(String.valueOf(position + 1) + ": " + content.getTitle());
            titleView.setTextSize(16.0f);
            titleView.setTextColor(SSFragmentAdapter.this.context.getResources().getColor(R.color.ssf_text_color));
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.trackEvent("ss_home_text");
                    SSFragmentAdapter.this.listener.onContentClick(content);
                }
            });
            this.contentLayout.addView(titleView, params);
            ImageView separator = new ImageView(SSFragmentAdapter.this.context);
            separator.setImageDrawable(SSFragmentAdapter.this.context.getResources().getDrawable(R.mipmap.ssf_divider));
            ViewGroup.MarginLayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BitmapUtil.dpToPx(1));
            params2.setMargins(BitmapUtil.dpToPx(10), 0, BitmapUtil.dpToPx(10), 0);
            this.contentLayout.addView(separator, params2);
        }

        /**
         * Inflates a gallery or a single-image news layout, depending on isHasGallery, fills it
         * and then appends a divider. Each call creates new views, so no visibility left over from
         * an earlier item needs resetting.
         */
        private void addNewsItem(final SSFContentModel content) {
            if (content.isHasGallery()) {
                // The cast assumes item_ssf_news_gallery has a LinearLayout root and throws
                // ClassCastException otherwise. With a null root, addView later gives the item
                // contentLayout's default params.
                LinearLayout itemView = (LinearLayout) View.inflate(SSFragmentAdapter.this.context, R.layout.item_ssf_news_gallery, null);
                WebImageView image1View = (WebImageView) itemView.findViewById(R.id.ssf_news_image1);
                WebImageView image2View = (WebImageView) itemView.findViewById(R.id.ssf_news_image2);
                WebImageView image3View = (WebImageView) itemView.findViewById(R.id.ssf_news_image3);
                ((TextView) itemView.findViewById(R.id.ssf_news_title)).setText(content.getTitle());
                image1View.setDefaultDrawable(R.mipmap.ssf_default_image);
                image2View.setDefaultDrawable(R.mipmap.ssf_default_image);
                image3View.setDefaultDrawable(R.mipmap.ssf_default_image);
                // Only the first three URLs are shown, and with none the image views keep the
                // visibility set in the layout file.
                int imageCount = content.getImageList().size();
                if (imageCount >= 1) {
                    image1View.setImageUrl(content.getImageList().get(0));
                    if (imageCount >= 2) {
                        image2View.setVisibility(View.VISIBLE);
                        image2View.setImageUrl(content.getImageList().get(1));
                        if (imageCount >= 3) {
                            image3View.setVisibility(View.VISIBLE);
                            image3View.setImageUrl(content.getImageList().get(2));
                        } else {
                            // INVISIBLE rather than GONE keeps the empty slots, so the
                            // remaining images keep their space in the row.
                            image3View.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        image2View.setVisibility(View.INVISIBLE);
                        image3View.setVisibility(View.INVISIBLE);
                    }
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackEvent("ss_home_news");
                        SSFragmentAdapter.this.listener.onContentClick(content);
                    }
                });
                this.contentLayout.addView(itemView);
            } else {
                // The cast assumes item_ssf_news has a RelativeLayout root.
                RelativeLayout itemView = (RelativeLayout) View.inflate(SSFragmentAdapter.this.context, R.layout.item_ssf_news, null);
                ((TextView) itemView.findViewById(R.id.ssf_news_title)).setText(content.getTitle());
                TextView contentView = (TextView) itemView.findViewById(R.id.ssf_news_content);
                WebImageView singleImageView = (WebImageView) itemView.findViewById(R.id.ssf_news_image);
                singleImageView.setDefaultDrawable(R.mipmap.ssf_default_image);
                // An empty URL or an empty text removes that view from the layout with GONE.
                if (CommonUtils.isNotEmptyText(content.getImageUrl())) {
                    singleImageView.setImageUrl(content.getImageUrl());
                    singleImageView.setVisibility(View.VISIBLE);
                } else {
                    singleImageView.setVisibility(View.GONE);
                }
                if (CommonUtils.isNotEmptyText(content.getContent())) {
                    contentView.setText(content.getContent());
                    contentView.setVisibility(View.VISIBLE);
                } else {
                    contentView.setVisibility(View.GONE);
                }
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackEvent("ss_home_news");
                        SSFragmentAdapter.this.listener.onContentClick(content);
                    }
                });
                this.contentLayout.addView(itemView);
            }
            // Each news item is followed by a 1dp divider with a 10dp margin on each side.
            ImageView separator = new ImageView(SSFragmentAdapter.this.context);
            separator.setImageDrawable(SSFragmentAdapter.this.context.getResources().getDrawable(R.mipmap.ssf_divider));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BitmapUtil.dpToPx(1));
            params.setMargins(BitmapUtil.dpToPx(10), 0, BitmapUtil.dpToPx(10), 0);
            this.contentLayout.addView(separator, params);
        }

        /**
         * Builds one two-item row. right is null for the odd last item, and its title and image
         * are then hidden with GONE.
         */
        private void addPairItem(final SSFContentModel left, final SSFContentModel right) {
            RelativeLayout itemView = (RelativeLayout) View.inflate(SSFragmentAdapter.this.context, R.layout.item_ssf_paper, null);
            TextView leftTitleView = (TextView) itemView.findViewById(R.id.ssf_paper_left_title);
            WebImageView leftImageView = (WebImageView) itemView.findViewById(R.id.ssf_paper_left_image);
            TextView rightTitleView = (TextView) itemView.findViewById(R.id.ssf_paper_right_title);
            WebImageView rightImageView = (WebImageView) itemView.findViewById(R.id.ssf_paper_right_image);
            // The children already have params from the inflated layout, so getLayoutParams is not
            // null here even though the root has no parent yet. Each image is half the screen
            // width less 30dp, so 1080px with dpToPx(30) at 90 gives 495px.
            int hPx = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(30)) / 2;
            leftImageView.getLayoutParams().height = hPx;
            rightImageView.getLayoutParams().height = hPx;
            // A non-empty score is appended and the title centered, so "A" with "8.5" becomes
            // "A(8.5)". Otherwise the view's gravity sets the alignment.
            if (CommonUtils.isNotEmptyText(left.getScore())) {
                leftTitleView.setText(left.getTitle() + "(" + left.getScore() + ")");
                leftTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                leftTitleView.setText(left.getTitle());
                leftTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
            }
            leftImageView.setImageUrl(left.getImageUrl());
            leftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.trackEvent("ss_home_pager");
                    SSFragmentAdapter.this.listener.onContentClick(left);
                }
            });
            if (right != null) {
                if (CommonUtils.isNotEmptyText(right.getScore())) {
                    rightTitleView.setText(right.getTitle() + "(" + right.getScore() + ")");
                    rightTitleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                } else {
                    rightTitleView.setText(right.getTitle());
                    rightTitleView.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
                }
                rightImageView.setImageUrl(right.getImageUrl());
                rightTitleView.setVisibility(View.VISIBLE);
                rightImageView.setVisibility(View.VISIBLE);
                rightImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackEvent("ss_home_pager");
                        SSFragmentAdapter.this.listener.onContentClick(right);
                    }
                });
            } else {
                rightTitleView.setVisibility(View.GONE);
                rightImageView.setVisibility(View.GONE);
            }
            this.contentLayout.addView(itemView);
            // Each pair row gets the same 1dp divider as the other item kinds.
            ImageView separator = new ImageView(SSFragmentAdapter.this.context);
            separator.setImageDrawable(SSFragmentAdapter.this.context.getResources().getDrawable(R.mipmap.ssf_divider));
            ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BitmapUtil.dpToPx(1));
            params.setMargins(BitmapUtil.dpToPx(10), 0, BitmapUtil.dpToPx(10), 0);
            this.contentLayout.addView(separator, params);
        }
    }
}
