/*
 * Feeds a list of circle topics into list rows, reusing each inflated row through a
 * TopicViewHolder stored in the row's tag. Each bind fills the shared header (avatar, nickname,
 * circle name, relative time, optional title, essence badge), then picks a content area from the
 * topic's type string: text, img, video, music, link or sync, with any other value hiding all
 * media areas. Every tap and long press inside a row goes to the holder, which forwards it to the
 * caller's TopicActionListener when one is set. The favor button is the exception: it flips the
 * count and selection at once, posts the change to the server, reverts it if the request fails and
 * broadcasts the new state if it succeeds.
 */
package com.fenvirel.circle;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.circle.model.CircleTopicModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.music.MusicDataManager;
import com.fenvirel.music.MusicUtils;
import com.fenvirel.social.model.BaseContentModels;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.BroadcastHelper;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.ScreenInfo;

public class CircleContentAdapter extends BaseAdapter {
    private Context context;
    /**
     * Holds CircleTopicModel elements; getView casts each one, so any other element type fails
     * when its row is drawn.
     */
    private List topics;

    public CircleContentAdapter(Context context) {
        this.context = context;
    }

    public void setTopics(List topics) {
        // Copies the caller's list, so later edits to that list are not seen until setTopics is
        // called again.
        this.topics = topics == null ? null : new ArrayList(topics);
        // The refresh is posted through BitmapUtil.runOnWorker rather than called inline, so the
        // list redraws after this method has returned.
        BitmapUtil.runOnWorker(new Runnable() {

            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * May stay null; every forwarding path in the holder checks it before calling.
     */
    private TopicActionListener listener;

    public void setListener(TopicActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // With no list the adapter reports zero rows, so getView is never asked for a row and
        // never reads the null list.
        if (topics == null) {
            return 0;
        }
        return topics.size();
    }

    @Override
    public Object getItem(int i) {
        if (topics != null) {
            return topics.get(i);
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {
        TopicViewHolder holder;
        // Only a freshly inflated row builds a holder; a recycled row reuses the holder kept in
        // its tag, which the long-click handler also reads back.
        if (itemView == null) {
            itemView = View.inflate(context, R.layout.h5, null);
            holder = new TopicViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (TopicViewHolder) itemView.getTag();
        }
        CircleTopicModel model = (CircleTopicModel) topics.get(i);
        holder.bind(model);
        return itemView;
    }

    /**
     * One per inflated row, acting as the click listener for the row and its tappable children so
     * that onClick can tell them apart by identity.
     */
    class TopicViewHolder implements View.OnClickListener {
        WebImageView avatarView;
        WebImageView coverImage;
        TextView circleNameView;
        ImageView playButton;
        TextView nicknameView;
        TextView dateView;
        TextView titleView;
        TextView nameView, authorView;
        RelativeLayout mediaContainer, playContainer;
        LinearLayout imageContainer, extraContainer, linkContainer;
        ImageView favorButton;
        TextView supportNumView;
        TextView commentNumView;
        WebImageView linkIconView;
        TextView linkTitleView;
        ImageView essenceView;

        TopicViewHolder(View parent) {
            // A tap on the row itself reaches onClick, which only acts on it if the row is the
            // view compared against avatarView.getParent().
            parent.setOnClickListener(this);

            avatarView = parent.findViewById(R.id.Zn);
            avatarView.setRoundCorners(true, -1);
            avatarView.setOnClickListener(this);
            // The avatar is round and its bitmap is capped at 45dp worth of pixels.
            avatarView.setMaxBitmapSize(BitmapUtil.dpToPx(45));
            coverImage = parent.findViewById(R.id.fo);
            circleNameView = parent.findViewById(R.id.Tn);
            circleNameView.setVisibility(View.VISIBLE);
            circleNameView.setOnClickListener(this);
            playButton = parent.findViewById(R.id.go);
            playButton.setOnClickListener(this);
            nicknameView = parent.findViewById(R.id.bo);
            dateView = parent.findViewById(R.id.co);
            titleView = parent.findViewById(R.id.eo);
            favorButton = parent.findViewById(R.id.Wn);
            favorButton.setOnClickListener(this);
            supportNumView = parent.findViewById(R.id.Yn);
            commentNumView = parent.findViewById(R.id.Un);
            nameView = parent.findViewById(R.id.mo);
            authorView = parent.findViewById(R.id.no);
            mediaContainer = parent.findViewById(R.id.lo);
            playContainer = parent.findViewById(R.id.oo);
            playContainer.setOnClickListener(this);
            imageContainer = parent.findViewById(R.id.ao);
            extraContainer = parent.findViewById(R.id.Xn);
            linkContainer = parent.findViewById(R.id.jo);
            linkContainer.setOnClickListener(this);
            linkIconView = parent.findViewById(R.id.io);
            linkTitleView = parent.findViewById(R.id.ko);

            // The holder is read from the row's tag at press time, so it always reflects the
            // latest bind. Returning true consumes the long press even without a listener, so it
            // is not followed by a normal click.
            parent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v.getTag() != null) {
                        TopicViewHolder holder = (TopicViewHolder) v.getTag();
                        if (holder.topic != null && listener != null) {
                            listener.onTopicLongClick(holder.topic);
                        }
                    }
                    return true;
                }
            });

            essenceView = parent.findViewById(R.id.Vn);
        }

        /**
         * Replaced on every bind; the click handlers read it when clicked, so they always act on
         * the topic currently shown.
         */
        private CircleTopicModel topic;

        void bind(CircleTopicModel topic) {
            // Every view is set again on each bind because a recycled row still shows the previous
            // topic's state.
            this.topic = topic;
            avatarView.setImageUrl(topic.getAvatarUrl());
            // onClick reads this tag back as the user id passed to onUserClick.
            avatarView.setTag(topic.getUserId());
            nicknameView.setText(topic.getNickName());
            circleNameView.setText(topic.getCircleName());
            dateView.setText(CommonUtils.formatTimeAgo(topic.getDate()));
            if (CommonUtils.isEmptyText(topic.getTitle())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                params.height = 0;
                titleView.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
                // An empty title collapses the view to height 0 rather than
                // GONE, and the view keeps its old text.
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                titleView.setLayoutParams(params);
                titleView.setText(topic.getTitle());
            }

            essenceView.setVisibility(topic.isEssence() ? View.VISIBLE : View.GONE);
            String type = topic.getType();
            // Cleared on every bind, whatever the type, so thumbnails from a recycled row never
            // pile up.
            imageContainer.removeAllViews();

            if ("text".equals(type)) {
                mediaContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                linkContainer.setVisibility(View.GONE);
            } else if ("img".equals(type)) {
                mediaContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.VISIBLE);
                linkContainer.setVisibility(View.GONE);
                BaseContentModels.ImageContentModels contentModels = (BaseContentModels.ImageContentModels) topic.getContentObj();
                List<String> imageUrls = contentModels.getImageUrls();
                if (CommonUtils.isNotEmptyCollection(imageUrls)) {
                    // Three equal squares share the screen width minus 30dp. For example, with a
                    // 1080px screen and dpToPx(30) giving 90, each side is 990 / 3 = 330px, and
                    // the bitmap cap below becomes 495px.
                    int imageWidth = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(30)) / 3;
                    int tag = 0;
                    // at most three thumbnails are shown
                    for (String url : imageUrls) {
                        WebImageView imageView = new WebImageView(context);
                        imageView.setMaxBitmapSize((int) (imageWidth * 1.5));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setDefaultDrawable(R.mipmap.g);
                        imageView.setImageUrl(url);
                        // The tag is the index the thumbnail will take in the container (0, 1 or
                        // 2), which onClick passes to onImageClick as the position in the url
                        // list.
                        tag = imageContainer.getChildCount();
                        imageView.setTag(tag);
                        imageView.setOnClickListener(this);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                        // Only the second and third thumbnails get the 5dp gap, so the row starts
                        // flush left.
                        if (tag > 0) {
                            params.leftMargin = BitmapUtil.dpToPx(5);
                        }
                        imageContainer.addView(imageView, params);
                        // Stops once the thumbnail at index 2 has been added, even if the list
                        // holds more urls.
                        if (tag >= 2) {
                            break;
                        }
                    }
                }
            } else if ("video".equals(type)) {
                mediaContainer.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.GONE);
                linkContainer.setVisibility(View.GONE);
                playContainer.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.GONE);
                authorView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
                // The video area is the screen width minus 20dp, at a 16:9 ratio with integer
                // division. For example, 1080 - 60 = 1020 gives 9 * 1020 / 16 = 573px of height.
                params.width = ScreenInfo.screenWidth - BitmapUtil.dpToPx(20);
                params.height = 9 * params.width / 16;
                mediaContainer.setLayoutParams(params);
                params = (RelativeLayout.LayoutParams) playContainer.getLayoutParams();
                // The music branch narrows this to 60dp, so each branch that
                // shows it must set it again.
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                playContainer.setLayoutParams(params);
                // The cover bitmap is capped at the container width just computed, matching the
                // cover's own width below.
                coverImage.setMaxBitmapSize(mediaContainer.getLayoutParams().width);
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params2.width = ScreenInfo.screenWidth - BitmapUtil.dpToPx(20);
                params2.height = 9 * params2.width / 16;
                coverImage.setLayoutParams(params2);
                BaseContentModels.VideoContentModels contentModels = (BaseContentModels.VideoContentModels) topic.getContentObj();
                coverImage.setImageUrl(contentModels.getImageUrl());
                // Video rows always show the same play icon; the icon is never tied to playback
                // state here.
                playButton.setImageResource(R.drawable.Z0);

            } else if ("music".equals(type)) {
                mediaContainer.setVisibility(View.VISIBLE);
                imageContainer.setVisibility(View.GONE);
                linkContainer.setVisibility(View.GONE);
                playContainer.setVisibility(View.VISIBLE);
                nameView.setVisibility(View.VISIBLE);
                authorView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mediaContainer.getLayoutParams();
                // Music uses a 60dp-high strip with a 60dp square cover, and shows the track name
                // and author next to it.
                params.height = BitmapUtil.dpToPx(60);
                mediaContainer.setLayoutParams(params);
                params = (RelativeLayout.LayoutParams) playContainer.getLayoutParams();
                params.width = BitmapUtil.dpToPx(60);
                playContainer.setLayoutParams(params);
                coverImage.setMaxBitmapSize(BitmapUtil.dpToPx(60));
                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
                params2.width = BitmapUtil.dpToPx(60);
                params2.height = BitmapUtil.dpToPx(60);
                coverImage.setLayoutParams(params2);
                BaseContentModels.AudioContentModels contentModels = (BaseContentModels.AudioContentModels) topic.getContentObj();
                authorView.setText(contentModels.getAuthor());
                nameView.setText(contentModels.getName());
                coverImage.setImageUrl(contentModels.getCoverImageUrl());
                // state 3: playing
                if (MusicUtils.isSameTrack(contentModels, MusicDataManager.getInstance().getCurrentMusic())
                        && MusicDataManager.getInstance().getPlaybackState().getState() == 3) {
                    playButton.setImageResource(R.drawable.U0);
                } else {
                    playButton.setImageResource(R.drawable.Z0);
                }
            } else if ("link".equals(type)) {
                mediaContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                linkContainer.setVisibility(View.VISIBLE);
                BaseContentModels.LinkContentModels contentModels = (BaseContentModels.LinkContentModels) topic.getContentObj();
                linkIconView.setImageUrl(contentModels.getIconUrl());
                linkTitleView.setText(contentModels.getTitle());
                // A link row tags its container with the url string; onClick tells this apart from
                // the sync row's tag by the tag's type.
                linkContainer.setTag(contentModels.getLinkUrl());

            } else if ("sync".equals(type)) {
                mediaContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                linkContainer.setVisibility(View.VISIBLE);
                BaseContentModels.RoomContentModels contentModels = (BaseContentModels.RoomContentModels) topic.getContentObj();
                if (CommonUtils.isNotEmptyText(contentModels.getIcon())) {
                    linkIconView.setImageUrl(contentModels.getIcon());
                    linkIconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    // When the room has no icon url, the drawable fallback is shown centred inside
                    // rather than cropped.
                    linkIconView.setDefaultDrawable(R.drawable.T);
                    linkIconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                linkTitleView.setText(contentModels.getTitle());
                // The tag carries only the room type and id, which is all onChatRoomClick receives
                // for the room.
                ChatRoomModel model = new ChatRoomModel();
                model.setbType(contentModels.getType());
                model.setId(contentModels.getId());
                linkContainer.setTag(model);
            } else {
                // An unknown type also hides the play controls and music labels, which only the
                // video and music branches set.
                mediaContainer.setVisibility(View.GONE);
                imageContainer.setVisibility(View.GONE);
                linkContainer.setVisibility(View.GONE);
                playContainer.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
                authorView.setVisibility(View.GONE);
            }

            // The favor state and both counters are set for every type, after the content area.
            favorButton.setSelected(topic.isFavored());
            supportNumView.setText(CommonUtils.formatCountShort(topic.getSupportNum()));
            commentNumView.setText(CommonUtils.formatCountShort(topic.getCommentNum()));
        }

        @Override
        public void onClick(View v) {
            // The play controls call onVideoClick for video topics and treat every other type as
            // audio, casting its content to AudioContentModels.
            if (v == playButton || v == playContainer) {
                if (null != listener) {
                    if ("video".equals(topic.getType())) {
                        BaseContentModels.VideoContentModels contentModels = (BaseContentModels.VideoContentModels) topic.getContentObj();
                        listener.onVideoClick(contentModels);
                    } else {
                        BaseContentModels.AudioContentModels contentModels = (BaseContentModels.AudioContentModels) topic.getContentObj();
                        listener.onAudioClick(contentModels);
                    }
                }
            } else if (v == avatarView) {
                if (null != listener) {
                    // Uses the user id stored on the avatar during bind, not a value read from the
                    // topic.
                    listener.onUserClick((long) avatarView.getTag(), topic.getCircleId());
                }
            } else if (v == avatarView.getParent()) {
                if (null != listener) {
                    listener.onCircleClick(topic.getId(), topic.getCircleId());
                }
            } else if (v == linkContainer) {
                // Sync rows tag the container with a ChatRoomModel and link rows with a url
                // string, so the tag's type decides which callback runs.
                if (linkContainer.getTag() instanceof ChatRoomModel) {
                    if (null != listener) {
                        listener.onChatRoomClick((ChatRoomModel) linkContainer.getTag());
                    }
                } else {
                    if (null != listener) {
                        listener.onUrlClick((String) linkContainer.getTag());
                    }
                }
            } else if (v == favorButton) {
                // Logged-out users get a short toast from a string resource and no state change.
                if (SessionManager.getInstance().isLoggedIn()) {
                    Logger.warn(" isfavored %s", topic.isFavored());
                    // favored is the state before the tap. It drives both the instant flip and the
                    // request, so the two always agree.
                    boolean favored = topic.isFavored();
                    updateFavorState(favored, false);
                    sendSupportRequest(favored);
                } else {
                    BitmapUtil.showToastResIdWithDuration(R.string.He, Toast.LENGTH_SHORT);
                }
            } else if (v instanceof WebImageView) {
                int position = (int) v.getTag();
                if (null != listener) {
                    BaseContentModels.ImageContentModels contentModels = (BaseContentModels.ImageContentModels) topic.getContentObj();
                    listener.onImageClick(contentModels.getImageUrls(), position);
                }
            } else if (v == circleNameView) {
                if (null != listener) {
                    listener.onCircleClick( null, topic.getCircleId());
                }
            }
        }

        /**
         * With updated false it applies the tap; with true it undoes it. For example, starting
         * unfavored with a count of 10, (false, false) selects the button, marks the topic favored
         * and sets 11. A later (false, true) deselects it, clears the flag and returns the count
         * to 10.
         */
        final void updateFavorState(boolean favored, boolean updated) {
            favorButton.setSelected(updated ? favored : !favored);
            topic.setIsFavored(updated ? favored : !favored);
            topic.setSupportNum(topic.getSupportNum() + ((updated ? !favored : favored) ? -1 : 1));
            supportNumView.setText(CommonUtils.formatCountShort(topic.getSupportNum()));
        }


        /**
         * Sends the toggle to the server. The parameter favored is the state before the tap, and
         * the optimistic flip must already have been applied, because only failure triggers the
         * reversal.
         */
        private void sendSupportRequest(final boolean favored) {
            ApiRequest request = new ApiRequest("api/sns/alter_topic_support");
            // The topic id is captured now, so the success broadcast names the topic that was
            // tapped even if the row has since been bound to another topic.
            final String topicId=topic.getId();
            request.addParam("topic_id", topicId);
            // A topic that was favored sends type 0 to remove support, and an unfavored one sends
            // 1 to add it.
            request.addParam("type", favored ? 0 : 1);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFailed(ApiRequest request, int errorId, String message) {
                    // On failure the reversal and the toast are posted through
                    // BitmapUtil.runOnWorker, restoring the button and count that were flipped
                    // when tapped.
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            updateFavorState(favored, true);
                            BitmapUtil.showToastResIdWithDuration(R.string.Hh, Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void requestFinished(ApiRequest request) {
                    BitmapUtil.runOnWorker(new Runnable() {
                        @Override
                        public void run() {
                            // On success the package broadcast carries the topic id and the new
                            // favored state, which is the opposite of the pre-tap value.
                            Intent intent = new Intent("broadcast_action_res_favor_changed_ivideo");
                            intent.putExtra("article_id", topicId);
                            intent.putExtra("changed_value", !favored);
                            BroadcastHelper.sendPackageBroadcast(intent);
                        }
                    });
                }
            }).sendRequest(1);
        }


    }

    /**
     * Receives every row action except favoring, which the holder handles itself. Each callback is
     * only reached when a listener has been set.
     */
    public interface TopicActionListener {
        void onVideoClick(BaseContentModels.VideoContentModels videoContentModels);

        void onAudioClick(BaseContentModels.AudioContentModels audioContentModels);

        void onUserClick(long userId, String circleId);

        void onCircleClick(String topicId, String circleId);

        void onTopicLongClick(CircleTopicModel topicModel);

        void onUrlClick(String url);

        void onChatRoomClick(ChatRoomModel roomModel);

        void onImageClick(List<String> imageUrls, int position);
    }

}
