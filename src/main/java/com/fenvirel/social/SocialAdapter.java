/*
 * Turns a list of SocialModel posts into list rows: each row is inflated from R.layout.item_social
 * once, and its ViewHolder, kept as the view's tag, rebinds it on every getView call. bind fills
 * the header, the permission icon, a wrapping run of favoring user names, the comment lines and
 * one content pane picked from the post's type string. setContentLayout shows or hides the panes
 * by an integer code before bind fills the chosen pane. Clicks go through ViewHolder.onClick to
 * the OnSocialActionListener. Two clicks do extra work first: the favor button sends its own
 * request and flips the model's favored state on success, and a live image fetches live info
 * before notifying.
 */
package com.fenvirel.social;

import actionsheet.NoUnderlineClickableSpan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.session.PlaybackState;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.live.model.LiveModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.social.model.CommentModel;
import com.fenvirel.social.model.SocialModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.AutoLinkTextView;
import com.fenvirel.view.SmartVideoView;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ScreenInfo;

public class SocialAdapter extends BaseAdapter {
    /**
     * Horizontal space (75dp) taken from the screen width to get the width left for post content.
     * The image grid, the 16:9 video and live thumbnails and the favor-name wrapping all measure
     * against screenWidth minus this. For example, a 1080px screen at density 3 gives 1080 - 225 =
     * 855px.
     */
    private final int contentInset = BitmapUtil.dpToPx(75);
    private Context context;
    private List<SocialModel> items;
    private OnSocialActionListener listener;
    /**
     * Sent as the group_id parameter of the favor request in ViewHolder.onClick; it is fixed for
     * the adapter's lifetime.
     */
    private long groupId;
    /**
     * Searched by getReusableCommentView before bind creates a new comment line.
     */
    private List<AutoLinkTextView> commentViews;

    public SocialAdapter(Context context, long groupId) {
        this.context = context;
        this.groupId = groupId;
    }

    @Override
    public int getCount() {
        // Treats a null list and an empty list the same way, so getView is never called before
        // setItems has supplied posts.
        return CommonUtils.isEmptyCollection(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // getView reads posts straight from items by position and does not use this method.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder, so the costly findViewById lookups and
        // listener wiring run only once per inflated view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_social, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        int count = getCount();
        // The divider is shown under every row except the last, and never when there is one row.
        // With 3 rows, positions 0 and 1 show it and position 2 gets INVISIBLE, which keeps the
        // divider's space so row heights stay equal.
        viewHolder.bind(items.get(position), count > 1 && position < count - 1);
        return convertView;
    }

    /**
     * set action listener
     * @param listener OnSocialActionListener
     */
    public void setOnSocialActionListener(OnSocialActionListener listener) {
        this.listener = listener;
    }

    /**
     * set social items
     * @param items social items
     */
    public void setItems(final List<SocialModel> items) {
        // The copy and notifyDataSetChanged run together inside the Runnable given to
        // BitmapUtil.runOnWorker, so items changes only when that Runnable runs, not when setItems
        // returns.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                // Copying into a new ArrayList means later adds or removals on the caller's list
                // do not change the adapter's rows until setItems is called again; a null list
                // leaves the adapter with a count of 0.
                SocialAdapter.this.items = items == null ? null : new ArrayList<>(items);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns the first view in commentViews that has no parent. It returns null when the list is
     * null or empty, or when every view is still attached, and bind then creates a fresh
     * AutoLinkTextView.
     */
    private AutoLinkTextView getReusableCommentView() {
        if (CommonUtils.isEmptyCollection(commentViews)) {
            return null;
        }
        for (AutoLinkTextView commentView : commentViews) {
            if (commentView.getParent() == null) {
                return commentView;
            }
        }
        return null;
    }

    /**
     * Callbacks raised from ViewHolder click handling and from the comment name spans. Every call
     * site checks for a null listener first, so an adapter with no listener simply drops these
     * events.
     */
    public interface OnSocialActionListener {
        /**
         * favor state changed
         * @param model SocialModel
         */
        void onFavorChanged(SocialModel model);

        /**
         * content layout click
         * @param model SocialModel
         */
        void onContentClick(SocialModel model);

        /**
         * comment button or comment click
         * @param model SocialModel
         * @param commentPosition comment index, -1 for the comment button
         */
        void onCommentClick(SocialModel model, int commentPosition);

        /**
         * user view click
         * @param model SocialModel
         */
        void onUserClick(SocialModel model, SimpleUser user);

        /**
         * item long click
         * @param model SocialModel
         */
        void onItemLongClick(SocialModel model);

        /**
         * permission icon click
         * @param model SocialModel
         */
        void onPermissionClick(SocialModel model);

        /**
         * image view click
         * @param index image view index
         * @param model SocialModel
         */
        void onImageClick(SocialModel model, int index);
    }

    /**
     * One per inflated row, acting as click and long-click listener for its own child views.
     * Because rows are recycled, model is replaced on every bind, and the handlers read it at
     * click time; async callbacks capture it in a local first.
     */
    private class ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private WebImageView avatarView;
        private TextView nicknameView;
        private TextView timeView;
        private ImageView permissionIcon;

        private RelativeLayout imageContainer;
        private FrameLayout imageFrame;
        private WebImageView mediaImage;
        private ImageView playIcon;
        private RelativeLayout liveContainer;
        private TextView liveTitle;
        private TextView liveJoinText;
        private LinearLayout tagsLayout;
        private SmartVideoView videoView;


        private TextView contentText;
        private Button favorButton;
        private Button commentButton;
        private RelativeLayout favorUsersLayout;
        private LinearLayout commentsLayout;
        private View dividerView;
        private SocialModel model;
        /**
         * Set when a favor request starts and cleared in both of its callbacks, so taps on the
         * favor button while a request is in flight are ignored for this row.
         */
        private boolean requestPending = false;
        /**
         * Cells of the multi-image grid; the view at index i shows url i and carries i as its tag.
         */
        private List<WebImageView> imageViews;

        private LinearLayout linkLayout;
        private WebImageView linkIcon;
        private TextView linkTitle;

        private RelativeLayout musicLayout;
        private WebImageView musicCover;
        private ImageView musicPlayIcon;
        private TextView musicName;
        private TextView musicAuthor;

        /**
         * Looks up every child view once and registers this holder as their listener; bind only
         * changes contents and visibility. The avatar's bitmap is capped at its layout width so
         * decoded images are no larger than the view.
         */
        public ViewHolder(View itemView) {
            avatarView = ((WebImageView) itemView.findViewById(R.id.social_avatar));
            avatarView.setRoundCorners(true, context.getResources().getColor(R.color.avatar_border));
            avatarView.setMaxBitmapSize(avatarView.getLayoutParams().width);
            avatarView.setOnClickListener(this);
            avatarView.setDefaultDrawable(R.mipmap.default_avatar);
            nicknameView = ((TextView) itemView.findViewById(R.id.nickname));
            timeView = ((TextView) itemView.findViewById(R.id.posttime));
            permissionIcon = ((ImageView) itemView.findViewById(R.id.social_permission));
            imageContainer = ((RelativeLayout) itemView.findViewById(R.id.media_frame));
            imageFrame = ((FrameLayout) itemView.findViewById(R.id.social_media_fra));
            mediaImage = ((WebImageView) itemView.findViewById(R.id.social_media));
            mediaImage.setOnClickListener(this);
            mediaImage.setDefaultDrawable(R.mipmap.default_image);
            liveContainer = ((RelativeLayout) itemView.findViewById(R.id.social_live));
            liveTitle = ((TextView) itemView.findViewById(R.id.social_live_title));
            liveJoinText = ((TextView) itemView.findViewById(R.id.social_live_join_text));
            tagsLayout = ((LinearLayout) itemView.findViewById(R.id.social_live_tags));
            playIcon = ((ImageView) itemView.findViewById(R.id.social_play));
            playIcon.setOnClickListener(this);


            contentText = ((TextView) itemView.findViewById(R.id.social_content));
            favorButton = ((Button) itemView.findViewById(R.id.social_favor));
            commentButton = ((Button) itemView.findViewById(R.id.social_comment));
            favorButton.setOnClickListener(this);
            commentButton.setOnClickListener(this);

            favorUsersLayout = ((RelativeLayout) itemView.findViewById(R.id.social_favor_users));
            commentsLayout = ((LinearLayout) itemView.findViewById(R.id.social_comments));
            videoView = ((SmartVideoView) itemView.findViewById(R.id.social_video));
            videoView.setOnClickListener(this);

            // Long presses on the whole row, the media frame and the single image all end in
            // onItemLongClick.
            itemView.setOnLongClickListener(this);
            imageContainer.setOnLongClickListener(this);
            mediaImage.setOnLongClickListener(this);
            dividerView = itemView.findViewById(R.id.social_divider);

            linkLayout =  itemView.findViewById(R.id.social_link);
            linkLayout.setOnClickListener(this);
            linkIcon = itemView.findViewById(R.id.social_link_icon);
            linkIcon.setDefaultDrawable(R.drawable.default_link_icon);
            linkTitle = itemView.findViewById(R.id.social_link_title);

            musicLayout = itemView.findViewById(R.id.music_layout);
            musicCover = itemView.findViewById(R.id.music_cover_image);
            musicPlayIcon = itemView.findViewById(R.id.music_play_icon);
            musicPlayIcon.setOnClickListener(this);
            musicName = itemView.findViewById(R.id.music_name);
            musicAuthor = itemView.findViewById(R.id.music_author);
        }

        /**
         * lay out the images in a grid of three columns, reusing existing image views
         * @param imageUrls image urls
         */
        private void setImageGrid(List<String> imageUrls) {
            // Created lazily on the first grid bind; the list persists across binds so cells can
            // be reused.
            if (imageViews == null) {
                imageViews = new ArrayList<WebImageView>(imageUrls.size());
            }
            // Drops surplus cells from the end so the grid matches the new url count. With 5
            // existing cells and 3 urls, indices 4 and then 3 are removed from both the container
            // and the list.
            if (CommonUtils.isNotEmptyCollection(imageViews) && imageViews.size() > imageUrls.size()) {
                for (int i = imageViews.size() - 1; i >= imageUrls.size(); i --) {
                    View view = imageViews.get(i);
                    imageContainer.removeView(view);
                    imageViews.remove(i);
                }
            }

            int spacing = BitmapUtil.dpToPx(5);
            // Three cells and two gaps fill the content width. At density 3 on a 1080px screen:
            // spacing = 15 and inset = 225, so (1080 - 225 - 30) / 3 = 275px per cell.
            int imageWidth = (ScreenInfo.screenWidth - contentInset - spacing * 2) / 3;
            for (int i = 0; i < imageUrls.size(); i++) {
                WebImageView webImageView;
                // Reused cells keep the position and size fixed when they were created; only the
                // url changes. A cell at index i always sits at grid slot i.
                if (i < imageViews.size()) {
                    webImageView = imageViews.get(i);
                } else {
                    webImageView = new WebImageView(context);
                    webImageView.setDefaultDrawable(R.mipmap.default_image);
                    webImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    webImageView.setMaxBitmapSize(imageWidth);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(imageWidth, imageWidth);
                    // Column is i % 3 and row is i / 3. With the 275px cell and 15px gap above,
                    // cell 4 lands at column 1, row 1: leftMargin 290, topMargin 290.
                    layoutParams.leftMargin = i % 3 * (imageWidth + spacing);
                    layoutParams.topMargin = (i / 3) * (imageWidth + spacing);
                    // onClick's WebImageView branch reads this index back and passes it to
                    // onImageClick.
                    webImageView.setTag(i);
                    webImageView.setOnClickListener(this);
                    webImageView.setOnLongClickListener(this);
                    imageContainer.addView(webImageView, layoutParams);
                    imageViews.add(webImageView);
                }
                webImageView.setImageUrl(imageUrls.get(i));
            }
        }

        /**
         * Rebuilds the live post's tag chips from a comma-separated string; an empty or null
         * string leaves the layout empty.
         */
        private void setTags(String tags) {
            tagsLayout.removeAllViews();
            if (CommonUtils.isEmptyText(tags)) {
                return;
            }
            // Each piece is trimmed and shown with a leading '#', so "music, chat" becomes
            // "#music" and "#chat". Trailing empty pieces are dropped by split.
            String[] tagArray = tags.split(",");
            if (tagArray != null && tagArray.length > 0) {
                int viewHeight = BitmapUtil.dpToPx(16);
                int dividerWidth = BitmapUtil.dpToPx(3);
                int horizonPadding = BitmapUtil.dpToPx(6);
                for (int i = 0; i < tagArray.length; i++) {
                    String tag = tagArray[i];
                    TextView textView = new TextView(context);
                    textView.setTextSize(10);
                    textView.setPadding(horizonPadding, 0, horizonPadding, 0);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setTextColor(context.getResources().getColor(R.color.social_text));
                    BitmapUtil.setRoundBackground(textView, Color.BLACK, BitmapUtil.dpToPx(2));
                    textView.setText(String.format("#%s", tag.trim()));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, viewHeight);
                    // A 3dp gap goes before every chip except the first, so the row starts flush
                    // with the layout's edge.
                    if (i != 0) {
                        params.leftMargin = dividerWidth;
                    }
                    tagsLayout.addView(textView, params);
                }
            }
        }

        /**
         * set sub view by social type
         * @param type social type
         */
        private void setContentLayout(int type) {
            imageContainer.setVisibility(type == 0 ? View.GONE : View.VISIBLE);
            // Grid cells are detached and forgotten for every code except 2. A row that held a
            // grid therefore starts clean, and setImageGrid builds new cells the next time a grid
            // is needed.
            if (type != 2 && CommonUtils.isNotEmptyCollection(imageViews)) {
                for (WebImageView webImageView : imageViews) {
                    if (webImageView.getParent() != null) {
                        ((ViewGroup)webImageView.getParent()).removeView(webImageView);
                    }
                }
                imageViews.clear();
            }
            videoView.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
            tagsLayout.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
            linkLayout.setVisibility(type == 6 || type == 8 ? View.VISIBLE : View.GONE);
            musicLayout.setVisibility(type == 7 ? View.VISIBLE : View.GONE);

            // Live chips are cleared for all other codes; setTags rebuilds them for live posts.
            if (type != 4) {
                tagsLayout.removeAllViews();
            }
            // Codes 2 and 5 to 8 hide mediaImage and clear its url so a recycled row cannot show
            // the previous post's picture. Code 0 is not in the switch; imageContainer is already
            // GONE for it.
            switch (type) {
                case 1:
                    mediaImage.setVisibility(View.VISIBLE);
                    liveContainer.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case 2:
                    mediaImage.setVisibility(View.GONE);
                    mediaImage.setImageUrl(null);
                    liveContainer.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    mediaImage.setVisibility(View.VISIBLE);
                    liveContainer.setVisibility(View.GONE);
                    playIcon.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    mediaImage.setVisibility(View.VISIBLE);
                    liveContainer.setVisibility(View.VISIBLE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case 5:
                    mediaImage.setVisibility(View.GONE);
                    mediaImage.setImageUrl(null);
                    liveContainer.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case 6:
                    mediaImage.setVisibility(View.GONE);
                    mediaImage.setImageUrl(null);
                    liveContainer.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case 7:
                    mediaImage.setVisibility(View.GONE);
                    mediaImage.setImageUrl(null);
                    liveContainer.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    break;
                case 8:
                    mediaImage.setVisibility(View.GONE);
                    mediaImage.setImageUrl(null);
                    liveContainer.setVisibility(View.GONE);
                    playIcon.setVisibility(View.GONE);
                    break;
            }
        }

        public void bind(final SocialModel model, final boolean showDividerView) {
            // INVISIBLE rather than GONE keeps the divider's height, so the last row has the same
            // spacing as the others.
            dividerView.setVisibility(showDividerView ? View.VISIBLE : View.INVISIBLE);
            this.model = model;
            JSONObject object = model.getPermissionJson();
            int permissionType = -1;
            JSONArray whiteArray = null;
            JSONArray blackArray = null;
            if (object != null) {
                // A missing "type" key is kept as -1 so it can be told apart from an explicit 0.
                permissionType = object.containsKey("type") ? object.getIntValue("type") : -1;
                whiteArray = object.getJSONArray("white");
                blackArray = object.getJSONArray("black");
            }
            // The icon shows only on the user's own posts, and only when the type is 0 or the type
            // is absent and a white or black list is non-empty. For example, an own post with
            // {"white":[5]} shows it, while one with {"type":1,"white":[5]} does not.
            boolean hasPermission = model.isSelf() &&
                    (permissionType == 0 || (permissionType == -1 && (CommonUtils.isNotEmptyCollection(whiteArray) || CommonUtils.isNotEmptyCollection(blackArray))));
            permissionIcon.setVisibility(hasPermission ? View.VISIBLE : View.GONE);
            permissionIcon.setOnClickListener(this);

            int maxWidth = ScreenInfo.screenWidth - contentInset;
            int commaWidth = BitmapUtil.dpToPx(14);
            int favorTextLeftMargin = BitmapUtil.dpToPx(10);
            int usersSpacing = BitmapUtil.dpToPx(4);
            // Running width of the current line of favor names, starting at 24dp to account for
            // the heart icon and the first name's left margin; it decides when the next name
            // wraps.
            int currentWidth = commaWidth + favorTextLeftMargin;
            favorButton.setSelected(model.isFavored());
            favorUsersLayout.removeAllViews();
            ImageView favorImageView = new ImageView(context);
            favorImageView.setImageResource(R.drawable.ic_favor);
            favorImageView.setPadding(2, 2, 2, 2);
            favorUsersLayout.addView(favorImageView);
            // user names and commas get consecutive ids after the icon so each can be placed relative to the previous one
            favorImageView.setId(21861);
            // Ids follow a fixed scheme: icon 21861, name i 21862 + 2i, and the comma after name i
            // 21863 + 2i. So id - 1 is the view just before a name (the icon or the preceding
            // comma) and id - 2 is the preceding name.
            if (CommonUtils.isNotEmptyCollection(model.getFavorUsers())) {
                favorUsersLayout.setVisibility(View.VISIBLE);
                for (int i = 0; i < model.getFavorUsers().size(); i ++) {
                    final SimpleUser user = model.getFavorUsers().get(i);
                    String name = user.getUserName();
                    if (CommonUtils.isEmptyText(name)) {
                        continue;
                    }
                    TextView favorUserView = new TextView(context);
                    favorUserView.setId(21862 + i * 2);
                    favorUserView.setTextColor(context.getResources().getColor(R.color.favor_user_name));
                    favorUserView.setTextSize(14);
                    favorUserView.setText(name);
                    favorUserView.setTag(user);
                    favorUserView.setOnClickListener(this);

                    // Measures with the view's own paint after setTextSize, so the width matches
                    // the drawn text; each name's box is that width plus the 4dp spacing.
                    Paint textPaint = favorUserView.getPaint();
                    Rect rect = new Rect();
                    textPaint.getTextBounds(name, 0, name.length(), rect);
                    int textWidth = rect.width();
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(textWidth + usersSpacing, RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Wraps when the name would pass the content width. With maxWidth 855,
                    // currentWidth 800 and a 60px name plus 12px spacing, 872 > 855, so the name
                    // goes below the previous name at the left edge and currentWidth restarts at
                    // 72.
                    if (currentWidth + textWidth + usersSpacing > maxWidth) {
                        layoutParams.addRule(RelativeLayout.BELOW, favorUserView.getId() - 2);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        currentWidth = 0;
                    } else {
                        layoutParams.addRule(RelativeLayout.ALIGN_TOP, favorUserView.getId() - 2);
                        layoutParams.addRule(RelativeLayout.RIGHT_OF, favorUserView.getId() - 1);
                        // Only the first name gets the 10dp gap from the heart icon; later names
                        // sit directly after their commas.
                        if (i == 0) {
                            layoutParams.setMargins(favorTextLeftMargin, 0, 0, 0);
                        }
                    }
                    currentWidth += textWidth + usersSpacing;
                    favorUsersLayout.addView(favorUserView, layoutParams);
                    // A comma follows every name except the last. It is commaWidth - usersSpacing
                    // (10dp) wide, and that width is also added to currentWidth so the wrap test
                    // counts it.
                    if (i < model.getFavorUsers().size() - 1) {
                        TextView commaView = new TextView(context);
                        commaView.setId(21863 + i * 2);
                        commaView.setTextColor(context.getResources().getColor(R.color.favor_user_name));
                        commaView.setTextSize(14);
                        commaView.setText(",");

                        currentWidth += commaWidth - usersSpacing;
                        RelativeLayout.LayoutParams commaParams = new RelativeLayout.LayoutParams(commaWidth - usersSpacing, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // Placed right of and top-aligned with the name just before it (id - 1),
                        // so a comma stays on the same line as its name.
                        commaParams.addRule(RelativeLayout.ALIGN_TOP, commaView.getId() - 1);
                        commaParams.addRule(RelativeLayout.RIGHT_OF, commaView.getId() - 1);
                        favorUsersLayout.addView(commaView, commaParams);
                    }
                }
            } else {
                favorUsersLayout.setVisibility(View.GONE);
            }

            List<CommentModel> commentModels = model.getCommentModels();
            if (CommonUtils.isNotEmptyCollection(commentModels)) {
                commentsLayout.setVisibility(View.VISIBLE);
                if (commentViews == null) {
                    commentViews = new ArrayList<AutoLinkTextView>(commentModels.size());
                }
                // Surplus lines from a previous post are removed from the end so the child at
                // index i can be reused for comment i.
                int childCount = commentsLayout.getChildCount();
                if (childCount > commentModels.size()) {
                    for (int i = childCount - 1; i >= commentModels.size(); i --) {
                        commentsLayout.removeViewAt(i);
                    }
                }
                for (int i = 0; i < commentModels.size(); i ++) {
                    // The cast assumes every child of commentsLayout is an AutoLinkTextView; the
                    // children added by this method always are.
                    AutoLinkTextView commentView = (AutoLinkTextView) commentsLayout.getChildAt(i);
                    if (commentView == null) {
                        commentView = getReusableCommentView();
                        if (commentView == null) {
                            commentView = new AutoLinkTextView(context);
                            commentView.setTextColor(context.getResources().getColor(R.color.social_text));
                            commentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.comment_text_size));
                        }

                        commentView.setOnClickListener(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        commentsLayout.addView(commentView, params);
                    }
                    final CommentModel comment = commentModels.get(i);
                    final SimpleUser replyUser = comment.getReplyUser();
                    String replyTxt = context.getString(R.string.reply_to);
                    // The comment's display text is cast to SpannableString and made clickable in
                    // two places. The author's name at its start calls onUserClick with the
                    // author. The reply user's name, which starts after the author name plus the
                    // reply_to text, calls it with the reply user. For example, with author "Ann"
                    // and a 4-character reply text, reply user "Bo" covers characters 7 to 9.
                    SpannableString spannableString = (SpannableString) comment.getShowSpanContent();
                    spannableString.setSpan(new NoUnderlineClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (listener != null) {
                                listener.onUserClick(model, comment.getUser());
                            }
                        }
                    }, 0, comment.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (replyUser != null) {
                        spannableString.setSpan(new NoUnderlineClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                if (listener != null) {
                                    listener.onUserClick(model, replyUser);
                                }
                            }
                        }, comment.getUserName().length() + replyTxt.length(), comment.getUserName().length() + replyTxt.length() + replyUser.getUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }


                    // LinkMovementMethod is what sends touches on the text to the ClickableSpans;
                    // without it the name spans would not respond.
                    commentView.setMovementMethod(LinkMovementMethod.getInstance());
                    commentView.setText(spannableString);
                    // onClick's Integer branch reads this index to find the comment that was
                    // tapped.
                    commentView.setTag(i);
                    commentView.setOnClickListener(this);
                }
            } else {
                commentsLayout.removeAllViews();
                commentsLayout.setVisibility(View.GONE);
            }
            // A non-empty friend remark replaces the post's own nickname.
            String remark = ImUtils.getFriendRemard(model.getUserId());
            nicknameView.setText(CommonUtils.isEmptyText(remark) ? model.getNickName() : remark);
            avatarView.setImageUrl(model.getAvatarUrl());
            timeView.setText(CommonUtils.formatTimeAgo(model.getDate()));

            CharSequence charSequence = model.getContentSpanText();
            contentText.setText(charSequence);
            // Hidden when the post has no text, so image-only posts have no blank gap.
            contentText.setVisibility(CommonUtils.isNotEmptyText(charSequence) ? View.VISIBLE : View.GONE);

            // Each type string maps to a setContentLayout code and then fills that pane. Each
            // branch casts getContentObj to the matching content class, except "sync", which
            // parses the raw content JSON.
            if (TextUtils.equals("text", model.getType())) {
                setContentLayout(0);
            } else if (TextUtils.equals("img", model.getType())) {
                BaseContentModels.ImageContentModels imageContentModels = (BaseContentModels.ImageContentModels) model.getContentObj();
                List<String> imageUrls = imageContentModels.getImageUrls();
                if (CommonUtils.isNotEmptyCollection(imageUrls)) {
                    // One image is shown as a fixed 180dp square, center-cropped; two or more go
                    // to the three-column grid.
                    if (imageUrls.size() == 1) {
                        setContentLayout(1);
                        ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams) mediaImage.getLayoutParams();
                        imageParams.width = BitmapUtil.dpToPx(180);
                        imageParams.height = BitmapUtil.dpToPx(180);
                        mediaImage.setMaxBitmapSize(imageParams.width);
                        mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        mediaImage.setLayoutParams(imageParams);
                        mediaImage.setImageUrl(imageUrls.get(0));
                    } else {
                        setContentLayout(2);
                        setImageGrid(imageUrls);
                    }
                }
            } else if (TextUtils.equals("video", model.getType())) {
                BaseContentModels.VideoContentModels videoContentModels = (BaseContentModels.VideoContentModels) model.getContentObj();
                // A video id of -1 selects the inline SmartVideoView (code 5). Any other id shows
                // a 16:9 cover with a play icon (code 3), which opens the content on tap.
                boolean isSmartVideo = videoContentModels.getVideoId() == -1;
                setContentLayout(isSmartVideo ? 5 : 3);
                if (isSmartVideo) {
                    ViewGroup.MarginLayoutParams videoParams = (ViewGroup.MarginLayoutParams) mediaImage.getLayoutParams();
                    videoParams.width = BitmapUtil.dpToPx(180);
                    videoParams.height = BitmapUtil.dpToPx(180);
                    mediaImage.setMaxBitmapSize(videoParams.width);
                    mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mediaImage.setLayoutParams(videoParams);
                    videoView.setVideoUrl(videoContentModels.getVideoUrl());
                } else {
                    ViewGroup.MarginLayoutParams videoParams = (ViewGroup.MarginLayoutParams) mediaImage.getLayoutParams();
                    int width = ScreenInfo.screenWidth - contentInset;
                    videoParams.width = width;
                    // Integer division keeps 16:9. For example, a width of 855 gives 855 * 9 / 16
                    // = 480 after truncation.
                    videoParams.height = width * 9 / 16;
                    mediaImage.setMaxBitmapSize(width);
                    mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mediaImage.setLayoutParams(videoParams);
                    mediaImage.setImageUrl(videoContentModels.getImageUrl());
                }
            } else if (TextUtils.equals("live", model.getType())) {
                setContentLayout(4);
                BaseContentModels.LiveContentModels liveContentModels = (BaseContentModels.LiveContentModels) model.getContentObj();
                int liveType = liveContentModels.getType();
                String title = liveContentModels.getTitle();
                liveTitle.setText(title);
                // Type 0 shows the join text, which is clickable, and the tag chips. Any other
                // type shows the start time, removes the click handler and hides the chips.
                liveJoinText.setText(liveType == 0 ? R.string.live_join : R.string.live_scheduled);
                if (liveType == 0) {
                    imageContainer.findViewById(R.id.social_live_time).setVisibility(View.GONE);
                    tagsLayout.setVisibility(View.VISIBLE);
                    setTags(liveContentModels.getTags());
                    liveJoinText.setOnClickListener(this);

                } else {
                    liveJoinText.setOnClickListener(null);
                    TextView liveTime = (TextView) imageContainer.findViewById(R.id.social_live_time);
                    boolean isSameYear = CommonUtils.isSameYear(new Date(), liveContentModels.getStartTime());
                    liveTime.setVisibility(View.VISIBLE);
                    tagsLayout.setVisibility(View.GONE);
                    // The year is dropped from the start time when it falls in the current year,
                    // for example "MM-dd HH:mm:ss" rather than "yyyy-MM-dd HH:mm:ss".
                    liveTime.setText(context.getString(R.string.live_start_time, CommonUtils.formatDate(liveContentModels.getStartTime(), isSameYear ? "MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm:ss")));
                }

                ViewGroup.MarginLayoutParams liveParams = (ViewGroup.MarginLayoutParams) mediaImage.getLayoutParams();
                int imageWidth = ScreenInfo.screenWidth - contentInset;
                liveParams.width = imageWidth;
                liveParams.height = imageWidth * 9 / 16;
                mediaImage.setMaxBitmapSize(imageWidth);
                // Live covers use FIT_CENTER, unlike the cropped images and video covers, so the
                // whole cover stays visible inside the 16:9 box.
                mediaImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                mediaImage.setLayoutParams(liveParams);
                mediaImage.setImageUrl(liveContentModels.getImageUrl());

            } else if (TextUtils.equals("link", model.getType())) {
                setContentLayout(6);
                BaseContentModels.LinkContentModels linkContentModels = (BaseContentModels.LinkContentModels) model.getContentObj();
                linkIcon.setImageUrl(linkContentModels.getIconUrl());
                String title = linkContentModels.getTitle();
                // Falls back to the link URL when the link has no title.
                linkTitle.setText(CommonUtils.isEmptyText(title) ? linkContentModels.getLinkUrl() : title);
            } else if (TextUtils.equals("sync", model.getType())) {
                setContentLayout(8);
                BaseContentModels.RoomContentModels contentModels = JSON.parseObject(model.getContent(), BaseContentModels.RoomContentModels.class);
                // linkIcon is shared by link and sync posts, so its scale type is set in both sync
                // cases: CENTER_CROP for a remote icon, CENTER_INSIDE for the built-in room
                // drawable.
                if (CommonUtils.isNotEmptyText(contentModels.getIcon())) {
                    linkIcon.setImageUrl(contentModels.getIcon());
                    linkIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    linkIcon.setDefaultDrawable(R.drawable.ic_sync_room);
                    linkIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                String title = contentModels.getTitle();
                linkTitle.setText(title);

            } else if (TextUtils.equals("music", model.getType())) {
                setContentLayout(7);
                BaseContentModels.AudioContentModels contentModels = (BaseContentModels.AudioContentModels)model.getContentObj();
                musicName.setText(contentModels.getName());
                musicAuthor.setText(MusicUtils.artistOrDefault(contentModels.getAuthor()));
                musicCover.setImageUrl(contentModels.getCoverImageUrl());

                // The pause icon is shown only when this post's track is the one currently loaded
                // and playback is in STATE_PLAYING; in every other case the play icon is shown.
                if (MusicUtils.isSameTrack(contentModels, MusicDataManager.getInstance().getCurrentMusic()) &&
                        MusicDataManager.getInstance().getPlaybackState().getState() == PlaybackState.STATE_PLAYING) {
                    musicPlayIcon.setImageResource(R.drawable.ic_music_pause);
                } else {
                    musicPlayIcon.setImageResource(R.drawable.ic_music_play);
                }
            }
        }

        @Override
        public void onClick(View v) {
            if (v == avatarView) {
                if (listener != null) {
                    listener.onUserClick(model, null);
                }
            } else if (v == favorButton) {
                if (requestPending) {
                    return;
                }
                // Set before the request is built and cleared in both callbacks, so a failed
                // request does not lock the button.
                requestPending = true;
                // Captured because this holder may be rebound to another post before the response
                // arrives; the result must apply to the post that was tapped.
                final SocialModel favorModel = model;
                ApiRequest request = new ApiRequest("api/sns/set_circle_support");
                request.addParam("id", model.getId());
                request.addParam("group_id", groupId);
                // Sends 1 when the post is already favored and 0 when it is not; on success the
                // local favored state is flipped to match.
                request.addParam("method", model.isFavored() ? 1 : 0);
                request.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFailed(ApiRequest request, int code, String msg) {
                        BitmapUtil.showToastResIdWithDuration(R.string.favor_failed, Toast.LENGTH_SHORT);
                        requestPending = false;
                    }

                    @Override
                    public void requestFinished(ApiRequest request) {
                        // The row is refreshed through notifyDataSetChanged, the same way setItems
                        // does it, so the favor button and names redraw from the updated model.
                        favorModel.setFavorBySelf(!favorModel.isFavored());
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                notifyDataSetChanged();
                            }
                        });
                        if (listener != null) {
                            listener.onFavorChanged(favorModel);
                        }
                        requestPending = false;
                    }
                });
                request.sendRequest(1);
            } else if (v == linkLayout) {
                if (listener != null) {
                    listener.onContentClick(model);
                }
            } else if (v == commentButton) {
                if (listener != null) {
                    listener.onCommentClick(model, -1);
                }
            } else if (v == mediaImage) {
                // A single-image post opens the viewer at index 0. Grid cells are separate views
                // and take the WebImageView branch below with their own index.
                if (TextUtils.equals("img", model.getType())) {
                    if (listener != null) {
                        listener.onImageClick(model, 0);
                    }
                } else if (TextUtils.equals("live", model.getType())) {
                    final BaseContentModels.LiveContentModels liveContentModels = (BaseContentModels.LiveContentModels)model.getContentObj();
                    final SocialModel clickedModel = model;
                    // Only a live post of type 0 fetches live info on an image tap; for other
                    // types the tap does nothing here. The listener is notified whether the
                    // request succeeds or fails, and on success the latest state is stored first.
                    if (liveContentModels.getType() == 0) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("id", liveContentModels.getLiveId());
                        String urlId = liveContentModels.getUrlId();
                        if (CommonUtils.isNotEmptyText(urlId)) {
                            params.put("url_id", urlId);
                        }
                        ApiRequest request = new ApiRequest("api/app/live/get_live_info", params);
                        request.setResponseClass(LiveModel.class);
                        request.setCallback(new ApiRequest.RequestCallback2() {
                            @Override
                            public void requestFailed(ApiRequest request, int code, String msg) {
                                if (listener != null) {
                                    listener.onContentClick(clickedModel);
                                }
                            }

                            @Override
                            public void requestFinished(ApiRequest request) {
                                LiveModel liveModel = JSON.parseObject(request.getData(), LiveModel.class);
                                liveContentModels.setStateType(liveModel.getLivingState());
                                // The playback URL is copied into the content model only when the
                                // living state is 0.
                                if (liveModel.getLivingState() != 1 && liveModel.getLivingState() == 0) {
                                    String url = liveModel.getLiveUrl();
                                    liveContentModels.setVideoUrl(url);
                                }
                                if (listener != null) {
                                    listener.onContentClick(clickedModel);
                                }
                            }
                        }).execute();
                    }
                }
            } else if (v == liveJoinText) {
                if (listener != null) {
                    listener.onContentClick(model);
                }
            } else if (v == playIcon) {
                if (listener != null) {
                    listener.onContentClick(model);
                }
            } else if (v == videoView) {
                if (listener != null) {
                    listener.onContentClick(model);
                }
            } else if (v == permissionIcon) {
                if (listener != null) {
                    listener.onPermissionClick(model);
                }
            } else if (v == musicPlayIcon) {
                if (listener != null) {
                    listener.onContentClick(model);
                }
            } else if (v instanceof TextView) {
                Object tag = v.getTag();
                if (tag instanceof SimpleUser) {
                    if (listener != null) {
                        listener.onUserClick(model, (SimpleUser) tag);
                    }
                } else if (tag instanceof Integer) {
                    int position = (Integer) v.getTag();
                    CommentModel model = this.model.getCommentModels().get(position);
                    // Tapping one of your own comments does nothing; tapping anyone else's reports
                    // its index to onCommentClick.
                    if (model.getUserId() != SessionManager.getInstance().getUserId()) {
                        if (listener != null) {
                            listener.onCommentClick(this.model, position);
                        }
                    }
                }
            } else if (v instanceof WebImageView) {
                // Only grid cells reach this branch, and each carries its position as an Integer
                // tag set in setImageGrid.
                int index = (Integer) v.getTag();
                if (listener != null) {
                    listener.onImageClick(model, index);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onItemLongClick(model);
            }
            return false;
        }
    }
}
