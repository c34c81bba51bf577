/*
 * Adapter that shows the video messages of a conversation as cards, each with a cover snapshot,
 * the sender name, the send time and a play button. Messages arrive through setMessages, which
 * replaces the list, or appendMessages, which adds to it; both go through getMessages, which
 * creates the backing list on first use, and then refresh. The sender name prefers the contact
 * record over the message's talker name, and both the cover and the video address pass through
 * UrlDomainManager before use.
 */
package com.fenvirel.im.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.chatbodys.MsgVideo;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.ScreenInfo;
import app.util2.TimeFormat;

public class ImChatVideoAdapter extends BaseAdapter {

    private List<SlothMsg> items;
    private long conversationId;

    private Activity activity;

    public ImChatVideoAdapter(final Activity activity, long conversationId) {
        this.activity = activity;
        this.conversationId = conversationId;
    }

    /**
     * A null argument appends nothing but still triggers a refresh.
     */
    public void appendMessages(List<SlothMsg> messages) {
        if (messages != null) {
            getMessages().addAll(messages);
        }
        notifyDataSetChanged();
    }


    @Override
    public SlothMsg getItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Creates the list on first use so callers can add to it without a null check; getCount and
     * getItem read the field directly and return 0 or null until then.
     */
    public List<SlothMsg> getMessages() {
        if (items == null) {
            items = new ArrayList<SlothMsg>();
        }
        return items;
    }

    /**
     * Passing the list returned by getMessages itself leaves the adapter empty, because that list
     * is cleared before the copy.
     */
    public void setMessages(List<SlothMsg> messages) {
        getMessages().clear();
        if (messages != null) {
            getMessages().addAll(messages);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_chat_video, null);
        }

        // The holder is checked through the tag rather than the inflation branch, so any reused
        // view without a holder still gets set up.
        VideoItemHolder holder = (VideoItemHolder) convertView.getTag();
        if (holder == null) {
            holder = new VideoItemHolder();
            holder.playButton = (ImageView) convertView.findViewById(R.id.chat_video_play);
            holder.nameText = (TextView) convertView.findViewById(R.id.chat_video_name);
            holder.videoCover = (WebImageView) convertView.findViewById(R.id.chat_video_cover);
            holder.videoCover.setMaxBitmapSize(BitmapUtil.dpToPx(200));
            holder.timeText = (TextView) convertView.findViewById(R.id.chat_video_time);
            // Two covers fit across the screen with 22dp of margin in total. For example, a 1080px
            // screen at a density of 3 gives (1080 - 66) / 2 = 507px wide and 507 * 9 / 16 = 285px
            // high, a 16:9 frame.
            int coverWidth = (ScreenInfo.screenWidth - BitmapUtil.dpToPx(22)) / 2;
            holder.videoCover.setLayoutParams(new RelativeLayout.LayoutParams(coverWidth, coverWidth * 9 / 16));
            holder.videoCover.setRoundCornersPixels(true, 0, 1);
            convertView.setTag(holder);
        }

        final SlothMsg slothMsgObj = getItem(position);
        // A null item leaves the recycled view showing its previous message.
        if (slothMsgObj != null) {
            // Each item is expected to carry a video body; a null body keeps the talker name and
            // leaves both addresses null.
            MsgVideo videoBody = (MsgVideo) slothMsgObj.gainBody();
            String talkerName = slothMsgObj.getTalkerName();
            if (videoBody != null) {
                Contact sender = ManagerContact.getInstance().loadOneContact(videoBody.getSender_id());
                if (sender != null) {
                    talkerName = sender.gainDisplayName();
                }
            }
            String firstSnapshotUrl = videoBody != null
                    ? UrlDomainManager.getInstance().rewriteToSecureUrl(videoBody.getContent()) : null;
            final String remoteUrl = videoBody != null
                    ? UrlDomainManager.getInstance().rewriteToSecureUrl(videoBody.getRemote_url()) : null;
            holder.nameText.setText(talkerName);

            holder.videoCover.setImageUrl(firstSnapshotUrl);
            holder.timeText.setText(TimeFormat.formatSmartTime(new Date(slothMsgObj.getMsgTime())));
            // The listener is replaced on every bind so that a recycled cell plays its current
            // message's address.
            holder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityNavigator.playVideoUrl(activity, remoteUrl, true);
                }
            });
        }

        return convertView;
    }


    private static class VideoItemHolder {
        ImageView playButton;
        WebImageView videoCover;
        TextView timeText;
        TextView nameText;
    }


}
