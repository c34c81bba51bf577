/*
 * Feeds a ListView with the messages of one room conversation and binds each row according to its
 * chat type and direction. A refresh first copies the conversation's msgs into a local list.
 * getView then inflates one of ten layouts for a new row, or takes the holder back from a recycled
 * view, and hands it to a per-type bind method. The rows share some state: a select-mode flag that
 * shows checkboxes, one lazily loaded spin animation, and the holder of the inline video started
 * last. Tapping a link row routes by link type to web pages, players, rooms or screen-share flows,
 * some behind account checks and an audio permission check. Every refresh passes through
 * BitmapUtil.runOnWorker before the list is notified.
 */
package com.fenvirel.im.adapter;

import app.crypto.ChatFormatUtils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.fenvirel.base.UrlDomainManager;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.chatroom.playroom.PlayRoomActivity;
import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.im.activity.RoomConversationChatActivity;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.ManagerConversation;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.SlothMsgUploadManager;
import com.fenvirel.im.chat.VoicePlayClickListener;
import com.fenvirel.im.chat.chatroombodys.AbsChatRoomSlothMsg;
import com.fenvirel.im.chat.chatroombodys.RoomMsgLink;
import com.fenvirel.im.chat.chatroombodys.RoomMsgRemind;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVideo;
import com.fenvirel.im.chat.chatroombodys.RoomMsgVoice;
import com.fenvirel.im.chat.chatroombodys.RoomVoicePlayClickListener;
import com.fenvirel.im.table.RoomConversation;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.multi.SSMRoomActivity;
import com.fenvirel.synchfun.R;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.bubbleview.BubbleLayout;

import app.permission.PermissionInterceptor;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.screenshare.ScreenShareTipCounter;

import chatroom.ChatRoomManager;
import chatroom.RoomEventListener;

import app.util2.Logger;

import span.LinkClickSpan;

import app.util2.ActivityNavigator;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DebugLog;
import app.util2.DialogUtils;
import app.util2.EmojiHelper;
import app.util2.TimeFormat;
import app.util2.ToastUtils;
import app.util2.UrlUtils;
import app.util2.VipBalanceManager;

public class RoomChatAdapter extends BaseAdapter {
    /**
     * Context handed to the constructor; used for inflating layouts, reading resources and showing
     * dialogs.
     */
    private Context context;
    /**
     * The same context cast to RoomConversationChatActivity in the constructor, so building the
     * adapter with any other kind of Context fails there with a ClassCastException. Later code
     * casts it again to call insertAtMention and read pendingContent.
     */
    private Activity activity;
    /**
     * Raw list holding RoomSlothMsg entries; each entry is cast on read. The refresh methods fill
     * it with a copy of conversation.msgs. The image-viewer click listeners scan it at tap time,
     * so they see whatever it holds at that moment.
     */
    private List messages = new ArrayList();
    /**
     * Looked up once in the constructor by id. Its msgs field is the only source the refresh
     * methods copy from.
     */
    private RoomConversation conversation;
    private ListView listView;
    /**
     * Spin animation shared by every video row; it is loaded on the first inline play and reused
     * afterwards.
     */
    private Animation animation;
    /**
     * Holder of the video row started last, used by resetPlayingVideo. The ListView reuses
     * holders, so this points at a view rather than at a particular message.
     */
    private ImMessageAdapter.MessageViewHolder playingHolder = null;

    /**
     * While true, getView shows a checkbox on every row and writes its state into the message's
     * check flag. enterSelectMode sets it and clearCheckedState resets it.
     */
    private boolean selectMode = false;

    /**
     * The conversation is resolved by id through ManagerConversation, but its messages are not
     * copied here. getCount therefore stays 0 until refreshAndScroll or refreshMessages runs with
     * loading enabled.
     */
    public RoomChatAdapter(Context context, long conversationId, ListView listView) {
        this.context = context;
        conversation = ManagerConversation.getInstance().getRoomConversation(conversationId);
        this.listView = listView;
        activity = (RoomConversationChatActivity) context;
    }

    /**
     * Picks the layout for a new row from the chat type and getIsSend. A value of 0 selects the
     * left (received) layout and any other value the right one. Inflation passes no parent, and
     * the chosen layout must match the view type getItemViewType reports for the same message.
     */
    private View inflateItemView(RoomSlothMsg msgRow) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        int msgType = msgRow.getMsgChatType();
        switch (msgType) {
            case MessageType.MSG_IMAGE: {
                if (msgRow.getIsSend() == 0) {
                    view = inflater.inflate(R.layout.item_chat_room_image_left, null);
                } else {
                    view = inflater.inflate(R.layout.item_chat_room_image_right, null);
                }
                break;
            }
            case MessageType.MSG_VIDEO: {
                if (msgRow.getIsSend() == 0) {
                    view = inflater.inflate(R.layout.item_chat_room_video_left, null);
                } else {
                    view = inflater.inflate(R.layout.item_chat_room_video_right, null);
                }
                break;
            }
            case MessageType.MSG_VOICE: {
                if (msgRow.getIsSend() == 0) {
                    view = inflater.inflate(R.layout.item_chat_room_voice_left, null);
                } else {
                    view = inflater.inflate(R.layout.item_chat_room_voice_right, null);
                }
                break;
            }
            case MessageType.MSG_LINK: {
                if (msgRow.getIsSend() == 0) {
                    view = inflater.inflate(R.layout.item_chat_room_link_left, null);
                } else {
                    view = inflater.inflate(R.layout.item_chat_room_link_right, null);
                }
                break;
            }
            // Text, remind and any unlisted chat type all land here on a text layout. That is why
            // bindRemindMsg and bindUnsupportedMsg look their views up inside a text layout.
            default: {
                if (msgRow.getIsSend() == 0) {
                    view = inflater.inflate(R.layout.item_chat_room_text_left, null);
                } else {
                    view = inflater.inflate(R.layout.item_chat_room_text_right, null);
                }
            }
        }

        return view;
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. Otherwise it starts an asynchronous
     * request and returns false at once, so the caller's action does not run in this tap even if
     * the user then grants access; the user has to tap again. onGranted is deliberately empty for
     * the same reason.
     */
    private boolean checkRecordAudioPermission() {
        if (XXPermissions.isGranted(activity, Manifest.permission.RECORD_AUDIO)) {
            return true;
        } else {
            XXPermissions.with(activity)
                    .permission(Manifest.permission.RECORD_AUDIO)
                    .interceptor(new PermissionInterceptor(R.string.about_audio_permission))
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {

                        }

                        @Override
                        public void onDenied(List<String> permissions, boolean never) {
                            // never is true when the user has blocked further prompts. In that
                            // case the app's system permission page is opened, since a new request
                            // dialog would not appear; otherwise a failure toast is shown.
                            if (never) {
                                XXPermissions.startPermissionActivity(activity, permissions);
                            } else {
                                ToastUtils.show(R.string.request_audio_permission_fail);
                            }
                        }
                    });
            return false;
        }
    }

    /**
     * needLoad true replaces the list contents with the current conversation.msgs, while false
     * only notifies so rows rebind with the data already held. With scrollToEnd, selecting
     * getCount(), one past the last index, is used to land at the bottom of the list.
     */
    public void refreshAndScroll(boolean needLoad, boolean scrollToEnd) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (needLoad) {
                    // Clearing and refilling keeps the same list object, so click listeners
                    // created earlier keep reading the adapter's current contents.
                    messages.clear();
                    messages.addAll(conversation.msgs);
                    notifyDataSetChanged();
                    if (scrollToEnd) {
                        listView.setSelection(getCount());
                    }
                } else {
                    notifyDataSetChanged();
                    if (scrollToEnd) {
                        listView.setSelection(getCount());
                    }
                }
            }
        });
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public RoomSlothMsg getItem(int position) {
        return (RoomSlothMsg) messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Maps chat type and direction to 0..9: text 0/1, image 2/3, voice 4/5, video 6/7, link 8/9,
     * received first. Any other type falls back to 0. The ListView only hands back a convertView
     * of the same type, which is what lets getView trust the holder fields set up at creation.
     */
    @Override
    public int getItemViewType(int position) {
        RoomSlothMsg slothMsg = getItem(position);
        int type = slothMsg.getMsgChatType();
        if (type == MessageType.MSG_TEXT) {
            if (slothMsg.getIsSend() == 0) {
                return 0;
            } else {
                return 1;
            }
        } else if (type == MessageType.MSG_IMAGE) {
            if (slothMsg.getIsSend() == 0) {
                return 2;
            } else {
                return 3;
            }
        } else if (type == MessageType.MSG_VOICE) {
            if (slothMsg.getIsSend() == 0) {
                return 4;
            } else {
                return 5;
            }
        } else if (type == MessageType.MSG_VIDEO) {
            if (slothMsg.getIsSend() == 0) {
                return 6;
            } else {
                return 7;
            }
        } else if (type == MessageType.MSG_LINK) {
            if (slothMsg.getIsSend() == 0) {
                return 8;
            } else {
                return 9;
            }
        }
        // Remind and unknown types share type 0 with received text.
        return 0;
    }

    /**
     * A new view is inflated and its child views are found once and stored in a holder set as the
     * view's tag; a recycled view supplies that holder from its tag. After that, the per-row state
     * is applied in a fixed order: checkbox, sender name, avatar, type-specific binding, then the
     * time header.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final RoomSlothMsg msg = getItem(position);
        ImMessageAdapter.MessageViewHolder holder;
        if (convertView == null) {
            holder = new ImMessageAdapter.MessageViewHolder();
            // Inflation goes by this message. Holder fields are filled only for this row's type
            // and the rest stay null, which works only as long as view types keep layouts and
            // holders paired.
            convertView = inflateItemView(msg);
            // Every layout is expected to contain avatar_image and cb_select_box, since these are
            // looked up for all types without a guard.
            holder.avatarImage = convertView.findViewById(R.id.avatar_image);
            holder.avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
            // Caps decoded avatar bitmaps at the avatar's layout width, so a large remote image is
            // not decoded at full size.
            holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
            holder.checkBox = convertView.findViewById(R.id.cb_select_box);
            if (msg.getMsgChatType() == MessageType.MSG_IMAGE) {
                // A missing view id here is logged instead of crashing, which leaves the holder
                // field null for the bind step.
                try {
                    holder.mediaImage = (WebImageView) convertView.findViewById(R.id.media_image);
                    holder.mediaImage.setLongClickable(true);
                    ((WebImageView) holder.mediaImage).setDefaultDrawable(R.mipmap.chat_default);
                    ((WebImageView) holder.mediaImage).setMaxBitmapSize(BitmapUtil.dpToPx(160));
                    holder.textView = (TextView) convertView.findViewById(R.id.text_view);
                    holder.sendProgress = convertView.findViewById(R.id.media_progress);
                    holder.statusIcon = convertView.findViewById(R.id.status_icon);
                    // Only received layouts carry name_text, so nameText stays null on sent rows
                    // and the name block further down is skipped for them.
                    if (msg.getIsSend() == 0) {
                        // 不是从右边来的
                        holder.nameText = convertView.findViewById(R.id.name_text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, MSG_IMAGE---初始化聊天界面的ViewHolder错误！");
                }
            } else if (msg.getMsgChatType() == MessageType.MSG_VOICE) {
                try {
                    holder.voiceIcon = convertView.findViewById(R.id.voice_icon);
                    holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
                    holder.sendProgress = convertView.findViewById(R.id.send_progress);
                    holder.statusIcon = convertView.findViewById(R.id.status_icon);
                    if (msg.getIsSend() == 0) {
                        // 不是从右边来的
                        holder.nameText = convertView.findViewById(R.id.name_text);
                    }
                    // unread_dot and voice_bubble are used by bindVoiceMsg for the listened marker
                    // and the play click target.
                    holder.unreadDot = convertView.findViewById(R.id.unread_dot);
                    holder.voiceBubble = convertView.findViewById(R.id.voice_bubble);
                    holder.voiceBubble.setLongClickable(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, MSG_VOICE----初始化聊天界面的ViewHolder错误！");
                }
            } else if (msg.getMsgChatType() == MessageType.MSG_VIDEO) {
                // Unlike the image, voice and text branches, this video branch has no try/catch,
                // so a missing view id throws out of getView.
                holder.thumbnailImage = convertView.findViewById(R.id.thumbnail_image);
                holder.thumbnailImage.setLongClickable(true);
                holder.thumbnailImage.setDefaultDrawable(R.mipmap.chat_default);
                holder.thumbnailImage.setMaxBitmapSize(BitmapUtil.dpToPx(160));
                holder.avatarImage = convertView.findViewById(R.id.avatar_image);
                holder.avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
                holder.textView = convertView.findViewById(R.id.text_view);
                holder.sendProgress = convertView.findViewById(R.id.media_progress);
                holder.statusIcon = convertView.findViewById(R.id.status_icon);
                holder.sizeText = convertView.findViewById(R.id.size_text);
                holder.durationText = convertView.findViewById(R.id.duration_text);
                holder.mediaCover = convertView.findViewById(R.id.media_cover);
                holder.videoLayout = convertView.findViewById(R.id.video_layout);
                if (msg.getIsSend() == 0) {
                    // 不是从右边来的
                    holder.nameText = convertView.findViewById(R.id.name_text);
                }
                holder.videoView = convertView.findViewById(R.id.video_view);
                holder.playIcon = convertView.findViewById(R.id.play_icon);
                holder.bubbleLayout = convertView.findViewById(R.id.bubble_layout);
                // topicBubble is the same view as bubbleLayout; bindVideoMsg sizes it and sets the
                // play click through this alias.
                holder.topicBubble = holder.bubbleLayout;
                holder.extraTextA = convertView.findViewById(R.id.extra_text_a);
                // The two extra text views are hidden once when the row is created and are not
                // touched by bindVideoMsg.
                holder.extraTextA.setVisibility(View.GONE);
                holder.extraTextB = convertView.findViewById(R.id.extra_text_b);
                holder.extraTextB.setVisibility(View.GONE);
            } else if (msg.getMsgChatType() == MessageType.MSG_LINK) {
                // For link rows, bubble_layout is the click target that bindLinkMsg wires to the
                // link-type routing.
                holder.clickLayout = convertView.findViewById(R.id.bubble_layout);
                holder.clickLayout.setLongClickable(true);
                holder.sendProgress = convertView.findViewById(R.id.send_progress);
                holder.statusIcon = convertView.findViewById(R.id.status_icon);
                holder.avatarImage = convertView.findViewById(R.id.avatar_image);
                holder.avatarImage.setDefaultDrawable(R.mipmap.default_avatar);
                holder.avatarImage.setMaxBitmapSize(holder.avatarImage.getLayoutParams().width);
                if (msg.getIsSend() == 0) {
                    // 不是从右边来的
                    holder.nameText = convertView.findViewById(R.id.name_text);
                }
                holder.titleText = convertView.findViewById(R.id.title_text);
                holder.summaryText = convertView.findViewById(R.id.summary_text);
                holder.contentImage = convertView.findViewById(R.id.link_image);
                // Default image shown on the link preview until body.getShort_url loads;
                // bindLinkMsg swaps it per link type.
                holder.contentImage.setDefaultDrawable(R.drawable.webpic);
                holder.contentImage.setMaxBitmapSize(holder.contentImage.getLayoutParams().width);
            } else {
                try {
                    holder.sendProgress = convertView.findViewById(R.id.send_progress);
                    holder.statusIcon = convertView.findViewById(R.id.status_icon);
                    // Text, remind and unknown types read their text from content_text, which is
                    // also where bindUnsupportedMsg writes its error string.
                    holder.textView = (TextView) convertView.findViewById(R.id.content_text);
                    holder.textView.setLongClickable(true);
                    if (msg.getIsSend() == 0) {
                        // 不是从右边来的
                        holder.nameText = convertView.findViewById(R.id.name_text);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("sloth, MSG_TEXT----初始化聊天界面的ViewHolder错误！");
                }
            }

            convertView.setTag(holder);

        } else {
            holder = (ImMessageAdapter.MessageViewHolder) convertView.getTag();
        }

        // The new listener is attached before setChecked. Setting the state then writes the same
        // value back to this message, rather than into the message the recycled checkbox was last
        // bound to.
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The check flag lives on the message object, so selections survive view
                    // recycling and are collected later by getCheckedMessages.
                    msg.allotCheckFlag(isChecked ? 1 : 0);
                }
            });
            holder.checkBox.setChecked(msg.gainCheckFlag() == 1);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        // nameText is non-null only on rows first created for a received message. The visibility
        // is still set on each bind.
        if (holder.nameText != null) {
            if (msg.getIsSend() == 0) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(msg.getTalkerName());
            } else {
                holder.nameText.setVisibility(View.GONE);
            }
        }

        holder.avatarImage.setCircleAvatarImageUrls(msg.getTalkerHeadicon());
        if (holder.avatarImage != null) {
            // The position is stored on the avatar view as a tag on every bind.
            holder.avatarImage.setTag(position);
            // Long-pressing the avatar of a received message inserts an @mention with the talker's
            // name and id into the activity's input. The event is consumed on sent rows too, where
            // nothing happens.
            holder.avatarImage.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (msg.getIsSend() == 0) {
                        ((RoomConversationChatActivity) activity).insertAtMention(msg.getTalkerName(),
                                msg.getTalkerId());
                    }
                    return true;
                }
            });

        }

        // Remind and unsupported messages are bound into the text-type layout chosen earlier; the
        // false flags mark these as normal, not forwarded, rows.
        switch (msg.getMsgChatType()) {
            case MessageType.MSG_TEXT:
                bindTextMsg(msg, holder, position, false);
                break;
            case MessageType.MSG_IMAGE:
                bindImageMsg(msg, holder, position, convertView, false);
                break;
            case MessageType.MSG_VOICE:
                bindVoiceMsg(msg, holder, position, convertView, false);
                break;
            case MessageType.MSG_VIDEO:
                bindVideoMsg(msg, holder, position, convertView, false);
                break;
            case MessageType.MSG_LINK:
                bindLinkMsg(msg, holder, position, convertView, false);
                break;
            case MessageType.MSG_REMIND:
                bindRemindMsg(msg, holder, position, convertView);
                break;
            default:
                bindUnsupportedMsg(msg, holder, position, convertView);
                break;
        }

        // update time
        if (msg.getMsgChatType() != MessageType.MSG_REMIND) {
            TextView timeText = (TextView) convertView.findViewById(R.id.msg_time_text);
            // The header is hidden when TimeFormat.isWithinTwoMinutes returns true for this
            // message's time and the previous row's time. The first row (position 0) always shows
            // its time.
            if (position > 0 && TimeFormat.isWithinTwoMinutes(msg.getMsgTime(), getItem(position - 1).getMsgTime())) {
                timeText.setVisibility(View.GONE);
            } else {
                timeText.setText(TimeFormat.formatSmartTime(new Date(msg.getMsgTime())));
                timeText.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * The content goes through the emoji builder first. Each URLSpan that ends up in the text then
     * gets a LinkClickSpan over the same range, bound to the activity and the span's URL. The
     * original URLSpan stays in the copy as well.
     */
    private void bindTextMsg(final RoomSlothMsg msg, final ImMessageAdapter.MessageViewHolder holder, final int position,
                             boolean isForward) {
        String txt = msg.getContent();
        Spannable span = EmojiHelper.buildEmojiSpannable(context, txt);
        holder.textView.setText(span, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod is what lets taps on clickable spans inside the TextView reach their
        // onClick at all.
        holder.textView.setMovementMethod(LinkMovementMethod.getInstance());

        CharSequence text = holder.textView.getText();
        // Setting the text with BufferType.SPANNABLE makes getText return a Spannable. The check
        // guards the cast, and if it fails the link spans are not added.
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) text;
            URLSpan[] urlSpans = sp.getSpans(0, end, URLSpan.class);
            // SpannableStringBuilder copies the existing spans, so the emoji and URL spans are
            // kept alongside the new click spans.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            for (URLSpan urlSpan : urlSpans) {
                LinkClickSpan clickSpan = new LinkClickSpan(activity, urlSpan.getURL());
                style.setSpan(clickSpan, sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan),
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            holder.textView.setText(style);
        }

        // Only sent messages show send progress or a failure icon; received text rows leave these
        // views untouched.
        if (msg.getIsSend() == 1) {// 是从右边发来的
            // 失败就显示重新发送按钮，加载中就显示圆环
            switch (msg.getMsgStatus()) {
                case MessageType.MSG_STATUS_PROCESSING:
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                    // A sent message still marked processing more than 2000 ms after its own
                    // msgTime is flagged as a resend and handed to SlothChatManager again. For
                    // example, a message stamped at t and bound at t+3000 ms is resent. Binding
                    // happens on every redraw, so this repeats for each rebind while the status
                    // stays processing.
                    if (System.currentTimeMillis() - msg.getMsgTime() > 2 * 1000) {
                        msg.setIsReSend(1);
                        SlothChatManager.getInstance().sendRoomSlothMsg(msg);
                    }
                    break;
                case MessageType.MSG_STATUS_SUCCEED:
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case MessageType.MSG_STATUS_FAILED:
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * getReserve1 and getReserve2 are read as the image's width and height. When both are
     * positive, the box is sized from their ratio; otherwise a 120 dp square is used. The send
     * progress and text_view are hidden up front and only shown again by the status switch for
     * sent rows.
     */
    private void bindImageMsg(final RoomSlothMsg msg, final ImMessageAdapter.MessageViewHolder holder, final int position, View view,
                              boolean isForward) {
        holder.sendProgress.setTag(position);
        holder.sendProgress.setVisibility(View.GONE);
        holder.textView.setVisibility(View.GONE);

        int imageW = msg.getReserve1();
        int imageH = msg.getReserve2();
        if (imageW > 0 && imageH > 0) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.mediaImage.getLayoutParams();
            float ratio = (float) imageW / imageH;
            // Ratios above 0.5 are sized by width. The width is the image width capped at
            // imageMaxWidth, then raised to a minimum picked by getTopicType()==2, else by
            // getReserve3()==1, else the default minimum.
            if (ratio > 0.5) {
                params.width = ImMessageAdapter.imageMaxWidth;
                params.width = Math.min(imageW, params.width);
                if (msg.getTopicType() == 2) {
                    params.width = Math.max(params.width, ImMessageAdapter.imageMinWidthNarrow);
                } else {
                    if (msg.getReserve3() == 1) {
                        params.width = Math.max(params.width, ImMessageAdapter.imageMinWidthWide);
                    } else {
                        params.width = Math.max(params.width, ImMessageAdapter.imageMinWidth);
                    }
                }
                // Landscape images (ratio above 1) get a height of 0.8 × width and are
                // center-cropped. Otherwise height = width / ratio; for a 600×800 image (ratio
                // 0.75) at width W, that gives a height of about 1.33W.
                if (ratio > 1) {
                    params.height = (int) (params.width * 0.8);
                    holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    params.height = (int) (params.width / ratio);
                    // Received images that are not cropped are drawn with FIT_START, while sent
                    // images are always center-cropped.
                    if (msg.getIsSend() == 0) {
                        holder.mediaImage.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            } else {
                // Ratios of 0.5 or below are sized by height. The height is the image height
                // capped at imageMaxHeight, then floored by imageMinWidthWide for topic type 2 and
                // by imageMinHeight otherwise.
                params.height = ImMessageAdapter.imageMaxHeight;
                params.height = Math.min(imageH, params.height);
                if (msg.getTopicType() == 2) {
                    params.height = Math.max(params.height, ImMessageAdapter.imageMinWidthWide);
                } else {
                    params.height = Math.max(params.height, ImMessageAdapter.imageMinHeight);
                }
                // Very tall images (ratio below 0.3) get a width of 0.5 × height and are cropped;
                // e.g. 100×800 (ratio 0.125) at height H becomes 0.5H wide. Between 0.3 and 0.5
                // the ratio is kept exactly: 300×800 gives a width of 0.375H.
                if (ratio < 0.3) {
                    params.width = (int) (params.height * 0.5);
                    holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    params.width = (int) (params.height * ratio);
                    if (msg.getIsSend() == 0) {
                        holder.mediaImage.setScaleType(ImageView.ScaleType.FIT_START);
                    } else {
                        holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                }
            }
            Logger.logFormat("sloth-------------image type: %d, width: %d, height: %d", msg.getReserve3(),
                    params.width, params.height);
            // The adjusted params are set back explicitly, so the view is laid out again with the
            // new size.
            holder.mediaImage.setLayoutParams(params);
        } else {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.mediaImage.getLayoutParams();
            params.width = BitmapUtil.dpToPx(120);
            params.height = BitmapUtil.dpToPx(120);
            if (msg.getIsSend() == 0) {
                holder.mediaImage.setScaleType(ImageView.ScaleType.FIT_START);
            } else {
                holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            holder.mediaImage.setLayoutParams(params);
        }

        // The flag is assigned on every bind, both true and false, so a recycled image view never
        // keeps the value from its previous row.
        if (msg.getReserve3() == 1) {
            // 说明宽幅模式
            ((WebImageView) holder.mediaImage).unusedFlag = true;
        } else {
            ((WebImageView) holder.mediaImage).unusedFlag = false;
        }

        // For received images, the click handler ignores rows without an image path and loads the
        // remote image after rewriting its URL.
        if (msg.getIsSend() == 0) {// 对方发出
            holder.mediaImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.getImgPath() == null || msg.getImgPath().isEmpty()) {
                        return;
                    }
                    ArrayList<String> urls = new ArrayList<>();
                    // With limit type 3, the viewer opens with only this image in mode 1.
                    // Otherwise it opens in mode 0 on a gallery of every image message that has a
                    // path.
                    if (msg.getLimitType() == 3) {
                        urls.add(UrlDomainManager.getInstance().rewriteToSecureUrl(msg.getImgPath()));
                        ActivityNavigator.openImageViewerAtMode(activity, urls, 0, 1);
                    } else {
                        int count = 0;
                        int startIndex = 0;
                        // The gallery lists image paths in list order, and startIndex is the index
                        // of the last entry whose path equals this one. For example, with image
                        // messages at list positions 2, 5 and 9 and this message at 5, urls has 3
                        // entries and startIndex is 1.
                        for (int i = 0; i < messages.size(); i++) {
                            RoomSlothMsg oneMsg = (RoomSlothMsg) messages.get(i);
                            if (oneMsg.getMsgChatType() == MessageType.MSG_IMAGE && oneMsg.getImgPath() != null) {
                                urls.add(UrlDomainManager.getInstance().rewriteToSecureUrl(oneMsg.getImgPath()));
                                if (oneMsg.getImgPath().equals(msg.getImgPath())) {
                                    startIndex = count;
                                }
                                count++;
                            }
                        }
                        ActivityNavigator.openImageViewerAtMode(activity, urls, startIndex, 0);
                    }
                }
            });
            if (msg.getImgPath() != null) {
                ((WebImageView) holder.mediaImage)
                        .setImageUrl(UrlDomainManager.getInstance().rewriteToSecureUrl(msg.getImgPath()));
            }
        } else {
            // 自己发出
            if (CommonUtils.isNotEmptyText(msg.getImgPath()) || CommonUtils.isNotEmptyText(msg.getContent())) {
                if (CommonUtils.isNotEmptyText(msg.getImgPath())) {
                    if (msg.getImgPath() != null) {
                        holder.mediaImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (msg.getImgPath() == null || msg.getImgPath().isEmpty()) {
                                    return;
                                }
                                ArrayList<String> urls = new ArrayList<>();
                                int count = 0;
                                int startIndex = 0;
                                for (int i = 0; i < messages.size(); i++) {
                                    RoomSlothMsg oneMsg = (RoomSlothMsg) messages.get(i);
                                    if (oneMsg.getMsgChatType() == MessageType.MSG_IMAGE
                                            && oneMsg.getImgPath() != null) {
                                        urls.add(UrlDomainManager.getInstance().rewriteToSecureUrl(oneMsg.getImgPath()));
                                        if (oneMsg.getImgPath().equals(msg.getImgPath())) {
                                            startIndex = count;
                                        }
                                        count++;
                                    }
                                }
                                ActivityNavigator.openImageViewerAtMode(activity, urls, startIndex, 0);
                            }
                        });
                        ((WebImageView) holder.mediaImage)
                                .setImageUrl(UrlDomainManager.getInstance().rewriteToSecureUrl(msg.getImgPath()));
                    }
                } else if (CommonUtils.isNotEmptyText(msg.getContent())) {
                    // This listener checks content rather than imgPath before opening. The gallery
                    // start index is still matched by imgPath, as in the other listeners.
                    holder.mediaImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (msg.getContent() == null || msg.getContent().isEmpty()) {
                                return;
                            }
                            ArrayList<String> urls = new ArrayList<>();
                            int count = 0;
                            int startIndex = 0;
                            for (int i = 0; i < messages.size(); i++) {
                                RoomSlothMsg oneMsg = (RoomSlothMsg) messages.get(i);
                                if (oneMsg.getMsgChatType() == MessageType.MSG_IMAGE && oneMsg.getImgPath() != null) {
                                    urls.add(UrlDomainManager.getInstance().rewriteToSecureUrl(oneMsg.getImgPath()));
                                    if (oneMsg.getImgPath().equals(msg.getImgPath())) {
                                        startIndex = count;
                                    }
                                    count++;
                                }
                            }
                            ActivityNavigator.openImageViewerAtMode(activity, urls, startIndex, 0);
                        }
                    });
                    if (msg.getContent() != null && msg.getContent().length() > 0) {
                        try {
                            // Uri.parse and setImageURI failures are printed and swallowed,
                            // leaving whatever image the view already held.
                            holder.mediaImage.setImageURI(Uri.parse(msg.getContent()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Sent image status: the ring shows while processing, the status icon shows on
                // failure, and text_view stays hidden in every case.
                switch (msg.getMsgStatus()) {
                    case MessageType.MSG_STATUS_PROCESSING:
                        holder.sendProgress.setVisibility(View.VISIBLE);
                        holder.textView.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case MessageType.MSG_STATUS_SUCCEED:
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.textView.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case MessageType.MSG_STATUS_FAILED:
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.textView.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                }

            }

        }
    }

    /**
     * The body is cast to RoomMsgVoice and its length formatted into timeText. A fresh
     * RoomVoicePlayClickListener is set on each bind, holding this message, the row's views, the
     * adapter and the activity.
     */
    private void bindVoiceMsg(final RoomSlothMsg msg, final ImMessageAdapter.MessageViewHolder holder, final int position, View view,
                              boolean isForward) {
        RoomMsgVoice voice = (RoomMsgVoice) msg.gainBody();
        holder.timeText.setText(ChatFormatUtils.formatVoiceLength(voice.getLength()));
        holder.voiceBubble.setOnClickListener(
                new RoomVoicePlayClickListener(msg, holder.voiceBubble, holder.timeText, holder.voiceIcon, holder.unreadDot, this, activity));
        // A row is drawn in the playing style when the activity's pendingContent equals this
        // message's unique id and VoicePlayClickListener.isPlaying is set. The playing style uses
        // the sent text color, the right-hand icon and the received bubble color.
        if (((RoomConversationChatActivity) activity).pendingContent != null
                && ((RoomConversationChatActivity) activity).pendingContent.equals(msg.getMsgUniqueId())
                && VoicePlayClickListener.isPlaying) {
            holder.timeText.setTextColor(view.getResources().getColor(R.color.chat_text_sent));
            holder.voiceIcon.setImageResource(R.drawable.chat_voice_right);
            ((BubbleLayout) holder.voiceBubble).setBubbleColor(context.getResources().getColor(R.color.chat_text_received));
        } else {
            // 不是从右边来的
            if (msg.getIsSend() == 0) {
                holder.timeText.setTextColor(view.getResources().getColor(R.color.chat_text_received));
                holder.voiceIcon.setImageResource(R.drawable.chat_voice_left);
            } else {// 是从右边来的
                holder.timeText.setTextColor(view.getResources().getColor(R.color.chat_text_sent));
                holder.voiceIcon.setImageResource(R.drawable.chat_voice_right);
            }
        }

        // Received voice rows show the unread dot only while the body's isListened is 0.
        // INVISIBLE, not GONE, keeps the dot's space so the bubble does not shift once it is
        // played.
        if (msg.getIsSend() == 0) {// 不是从右边来的
            // 是否播放过
            if (((RoomMsgVoice) msg.gainBody()).getIsListened() == 0) {
                // 没有播放显示未读标记
                holder.unreadDot.setVisibility(View.VISIBLE);
            } else {
                holder.unreadDot.setVisibility(View.INVISIBLE);
            }
            // The state is switched to downloading before the download starts, so a rebind during
            // the download does not start a second one.
            if (msg.getIsDownload() == MessageType.MSG_IS_NOT_DOWNLOAD) {
                // 还未下载
                holder.sendProgress.setVisibility(View.VISIBLE);
                msg.setIsDownload(MessageType.MSG_IS_DOWNLOADING);
                SlothMsgUploadManager.downloadRoomVoiceFile(msg, new SlothMsgUploadManager.ISMDownloadCallBack() {
                    @Override
                    public void onLoading(long totalSize, long downLoadSize, final String localUrl) {
                        // The download is treated as finished only when downLoadSize equals
                        // totalSize. The message is then marked downloaded, given the local path
                        // and persisted through ManagerConversation before the list is refreshed.
                        if (downLoadSize == totalSize) {
                            // 刷新UI
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    msg.setIsDownload(MessageType.MSG_IS_DOWNLOAD);
                                    ((RoomMsgVoice) msg.gainBody()).setLocal_url(localUrl);
                                    ManagerConversation.getInstance().updateRoomSlothMsg(msg);
                                    refreshView();
                                    // The holder captured here belongs to whatever row now uses
                                    // the view, because views are recycled while the download
                                    // runs.
                                    holder.sendProgress.setVisibility(View.INVISIBLE);
                                    notifyDataSetChanged();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int code, String errorUrl) {
                        // After a failure, the state becomes download-failed rather than
                        // not-downloaded, so later rebinds do not start the download again by
                        // themselves.
                        super.onFailure(code, errorUrl);
                        // 刷新UI
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                holder.sendProgress.setVisibility(View.INVISIBLE);
                                msg.setIsDownload(MessageType.MSG_IS_DOWNLOAD_FAILED);
                                refreshView();
                            }
                        });
                    }
                });
            } else {
                holder.sendProgress.setVisibility(View.INVISIBLE);
            }
        } else {
            // Sent voice rows show the ring while processing and the status icon on failure; the
            // unread dot is not touched for them.
            switch (msg.getMsgStatus()) {
                case MessageType.MSG_STATUS_PROCESSING:
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case MessageType.MSG_STATUS_SUCCEED:
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case MessageType.MSG_STATUS_FAILED:
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }

    }

    /**
     * Shows the remind body's content in the row's time text instead of a bubble: the avatar block
     * is hidden and the text is limited to one line, 20 ems and 250 dp, ellipsized at the end. Any
     * failure, such as a body that is not a RoomMsgRemind, is caught and printed.
     */
    private void bindRemindMsg(final RoomSlothMsg msg, final ImMessageAdapter.MessageViewHolder holder, final int position,
                               View view) {
        try {
            TextView text = (TextView) view.findViewById(R.id.msg_time_text);
            RoomMsgRemind body = (RoomMsgRemind) msg.gainBody();
            RelativeLayout avatarLayout = (RelativeLayout) view.findViewById(R.id.layout_avatar);
            avatarLayout.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.setSingleLine();
            text.setMaxEms(20);
            text.setMaxWidth(BitmapUtil.dpToPx(250));
            text.setEllipsize(TextUtils.TruncateAt.END);
            text.setText(body.getContent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The remote video URL and the thumbnail URL, read from the body's content, both pass through
     * rewriteToSecureUrl before use.
     */
    private void bindVideoMsg(final RoomSlothMsg msg, final ImMessageAdapter.MessageViewHolder holder, final int position, View view,
                              boolean isForward) {

        RoomMsgVideo video = (RoomMsgVideo) msg.gainBody();

        final String videoUrl = UrlDomainManager.getInstance().rewriteToSecureUrl(video.getRemote_url());
        final String imageUrl = UrlDomainManager.getInstance().rewriteToSecureUrl(video.getContent());

        View.OnClickListener playClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video type 2 is never played inline; the inline row is reset and the full player
                // opens with the remote URL.
                if (video.getVideo_type() == 2) {
                    resetPlayingVideo();
                    ActivityNavigator.openVideoPlayer(activity, videoUrl);
                } else {
                    // A started inline video is switched back to its thumbnail and cover. The play
                    // icon returns only for received or already uploaded videos; togglePlayback
                    // below then toggles playback off.
                    if (holder.videoView.isStarted()) {
                        holder.videoView.setVisibility(View.INVISIBLE);
                        holder.thumbnailImage.setVisibility(View.VISIBLE);
                        holder.mediaCover.setVisibility(View.VISIBLE);
                        if (msg.getIsSend() == 0 || msg.getIsDownload() == MessageType.MSG_IS_UPLOADED) {
                            holder.playIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Before this row starts, the previous playing row is reset and this
                        // holder is recorded. The spin animation is created once and reused for
                        // every row.
                        resetPlayingVideo();
                        playingHolder = holder;
                        holder.videoView.setVisibility(View.VISIBLE);
                        holder.thumbnailImage.setVisibility(View.GONE);
                        holder.mediaCover.setVisibility(View.GONE);
                        holder.playIcon.setVisibility(View.GONE);
                        if (null == animation) {
                            animation = AnimationUtils.loadAnimation(context, R.anim.spin_n_hold);
                        }
                        holder.mediaCover.setAnimation(animation);
                        animation.start();
                    }
                    holder.videoView.togglePlayback();
                }
            }
        };
        // The bubble and the cover share one listener, so tapping either toggles inline playback.
        holder.topicBubble.setOnClickListener(playClick);
        holder.mediaCover.setOnClickListener(playClick);

        // The play icon skips inline playback and always opens the full player with the remote
        // URL.
        holder.playIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPlayingVideo();
                ActivityNavigator.openVideoPlayer(activity, videoUrl);
            }
        });

        // The duration label is set only for a positive length and when the layout has
        // duration_text; otherwise it keeps its previous text.
        if (video.getLength() > 0 && holder.durationText != null) {
            String timeText = TimeFormat.formatSecondsClock(video.getLength());
            holder.durationText.setText(timeText);
        }
        ViewGroup.MarginLayoutParams params;
        // Video thumbnails are sized like images but with a single minimum and no crop caps. Above
        // ratio 0.5, the width is clamped between imageMinWidth and imageMaxWidth and height =
        // width / ratio; for 1280×720 (ratio about 1.78) at width W, the height is about 0.56W. At
        // 0.5 or below the height is clamped and width = height × ratio. Missing dimensions give a
        // 160 dp square.
        if (video.getWidth() > 0 && video.getHeight() > 0) {
            params = (ViewGroup.MarginLayoutParams) holder.thumbnailImage.getLayoutParams();
            float ratio =  (float) video.getWidth() / (float) video.getHeight();
            if (ratio > 0.5) {
                params.width = ImMessageAdapter.imageMaxWidth;
                params.width = Math.min(video.getWidth(), params.width);
                params.width = Math.max(params.width, ImMessageAdapter.imageMinWidth);
                params.height = (int) (params.width / ratio);
            } else {
                params.height = ImMessageAdapter.imageMaxHeight;
                params.height = Math.min(video.getHeight(), params.height);
                params.height = Math.max(params.height, ImMessageAdapter.imageMinHeight);
                params.width = (int) (params.height * ratio);
            }
            holder.thumbnailImage.setLayoutParams(params);
        } else {
            params = (ViewGroup.MarginLayoutParams) holder.thumbnailImage.getLayoutParams();
            params.width = BitmapUtil.dpToPx(160);
            params.height = BitmapUtil.dpToPx(160);
            holder.thumbnailImage.setLayoutParams(params);
        }
        // The same params object is handed to the video view and the video layout, and its size is
        // copied onto the bubble, so all of them match the thumbnail box.
        holder.videoView.setLayoutParams(params);
        holder.videoLayout.setLayoutParams(params);

        ViewGroup.LayoutParams topicParams = holder.topicBubble.getLayoutParams();
        topicParams.height = params.height;
        topicParams.width = params.width;
        holder.topicBubble.setLayoutParams(topicParams);

        // Received videos always show the play icon and use the remote thumbnail and source; the
        // false passed to setVideoSource marks the source as remote.
        if (msg.getIsSend() == 0) {// 不是从右边来的
            holder.playIcon.setVisibility(View.VISIBLE);
            if (imageUrl != null) {
                holder.thumbnailImage.setImageUrl(imageUrl);
            }
            holder.videoView.setVideoSource(videoUrl, false);
        } else {
            // Sent videos use the remote source once uploaded and a URL exists. Otherwise the play
            // icon is hidden and, when a local file path exists, the local thumbnail and local
            // file are used with true.
            if (msg.getIsDownload() == MessageType.MSG_IS_UPLOADED && videoUrl != null) {
                holder.playIcon.setVisibility(View.VISIBLE);
                if (imageUrl != null) {
                    holder.thumbnailImage.setImageUrl(imageUrl);
                }
                holder.videoView.setVideoSource(videoUrl, false);
            } else {
                holder.playIcon.setVisibility(View.INVISIBLE);
                String localImageUrl = video.getLocal_thumbnail_url();
                String localVideoUrl = video.getLocal_url();
                if (localVideoUrl != null) {
                    if (msg.getIsDownload() == MessageType.MSG_IS_UPLOADED && videoUrl != null) {
                        holder.videoView.setVideoSource(videoUrl, false);
                    } else {
                        if (localImageUrl != null) {
                            holder.thumbnailImage.loadThumbnail(localImageUrl, localVideoUrl);
                        }
                        holder.videoView.setVideoSource(localVideoUrl, true);
                    }
                }
            }
            // 失败就显示重新发送按钮，加载中就显示圆环
            switch (msg.getMsgStatus()) {
                case MessageType.MSG_STATUS_PROCESSING:
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    holder.textView.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case MessageType.MSG_STATUS_SUCCEED:
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
                case MessageType.MSG_STATUS_FAILED:
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.textView.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Sets the click routing, summary, default image, title and preview image of a link row from
     * its RoomMsgLink body, then shows the send status for sent rows. The try covers binding only;
     * the click handler runs later, outside it.
     */
    private void bindLinkMsg(final RoomSlothMsg msg, final ImMessageAdapter.MessageViewHolder holder, final int position,
                             View view, boolean isForward) {
        try {
            RoomMsgLink body = (RoomMsgLink) msg.gainBody();
            if (body != null) {
                final int linkType = body.getLink_type();
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Link types 0 and 1 open a web page with sharing or a video by link id,
                        // and types 2 and 3 both call noOpWithIdAndText with a null text.
                        if (linkType == 0) {
                            ActivityNavigator.openWebPageWithShare(activity, body.getLink_url(), true);
                        } else if (linkType == 1) {
                            ActivityNavigator.openVideoPlaying(activity, body.getLink_id());
                        } else if (linkType == 2 || linkType == 3) {
                            ActivityNavigator.noOpWithIdAndText(activity, body.getLink_id(), null);
                        } else if (linkType == 4) {
                            // Link type 4 needs the audio permission and reads link_url as two
                            // comma-separated parts, passed with a fixed 20 to openCinemaRoom. For
                            // example, "a,b" gives info[0] = "a" and info[1] = "b".
                            if (checkRecordAudioPermission()) {
                                String[] info = body.getLink_url().split(",");
                                ActivityNavigator.openCinemaRoom(activity, body.getLink_id(),
                                        20, info[0], info[1]);
                            }
                        } else if (linkType == 9) {
                            // Link type 9 opens PlayRoomActivity with the link id as room_id and
                            // the first comma-separated part of link_url as wall_id.
                            if (checkRecordAudioPermission()) {
                                String[] info = body.getLink_url().split(",");
                                activity.startActivity(new Intent(activity, PlayRoomActivity.class).
                                        putExtra("room_id", body.getLink_id()).
                                        putExtra("wall_id", info[0]));
                            }
                        } else if (linkType == 5) {
                            // Link type 5 passes a chain of checks in order, each ending the tap
                            // with its own dialog: isAccountExpired must return true, the talker
                            // must be a friend, and canSynchWithFriend must pass.
                            // VipBalanceManager.checkChargeAccess then decides whether the flow
                            // continues.
                            if (!SessionManager.getInstance().isAccountExpired()) {
                                DialogUtils.showCoinCostDialog(context, null);
                                return;
                            }
                            if (!ManagerContact.getInstance().hasFriend(msg.getTalkerId())) {
                                DialogUtils.showNoticeDialog(context, null);
                                return;
                            }
                            if (!ManagerContact.canSynchWithFriend(msg.getTalkerId())) {
                                DialogUtils.showLevelCostDialog(context, null);
                                return;
                            }
                            if (VipBalanceManager.checkChargeAccess(activity)) {
                                // While the tip counter allows it, the agreement dialog is shown
                                // and the tap ends. Agreeing only increments the counter, so the
                                // user taps again to continue.
                                if (ScreenShareTipCounter.getInstance().canShowRisk()) {
                                    DialogUtils.showAgreementDialog(activity, new DialogUtils.AgreeCallback() {
                                        @Override
                                        public void onAgree() {
                                            ScreenShareTipCounter.getInstance().increaseRiskShowTimes();
                                        }

                                        @Override
                                        public void onDisAgree() {

                                        }
                                    });
                                    return;
                                }
                                // Joining requires the audio permission, a message not sent by the
                                // current user and a room id of at least 1.
                                if (checkRecordAudioPermission() && msg.getIsSend() != 1) {
                                    long roomId = body.getLink_id();
                                    if (roomId < 1) {
                                        return;
                                    }
                                    if (ScreenShareController.getInstance().checkNotBusy()) {
                                        // The callback is registered before sendMemberInOut(11,
                                        // …), so the join result cannot arrive before a listener
                                        // exists. onJoinInOut unregisters it first and, when what
                                        // is 0, starts a call with the talker as a SimpleUser; any
                                        // other value shows a failure toast.
                                        ChatRoomManager.getInstance().registerCallBack(roomId, new RoomEventListener() {
                                            @Override
                                            public void onRoomCreated(int what, int process, ChatRoomModel chRoomModel) {

                                            }

                                            @Override
                                            public void onJoinInOut(final int what, int process, ChatRoomModel chRoomModel) {
                                                ChatRoomManager.getInstance().unregisterCallBack(String.valueOf(roomId));
                                                if (what == 0) {
                                                    BitmapUtil.runOnWorker(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            SimpleUser simpleUser = new SimpleUser();
                                                            simpleUser.setUserId(msg.getTalkerId());
                                                            simpleUser.setAvatarUrl(msg.getTalkerHeadicon());
                                                            simpleUser.setUserName(msg.getTalkerName());
                                                            ScreenShareController.getInstance().startCallDefault(simpleUser, true, false, roomId);
                                                        }
                                                    });
                                                } else {
                                                    BitmapUtil.showToastResId(R.string.join_link_room_failed);
                                                }
                                            }

                                            @Override
                                            public void onRoomInfoGot(int what, int process, ChatRoomModel chRoomModel) {

                                            }
                                        });
                                        ChatRoomManager.getInstance().sendMemberInOut(11,
                                                SessionManager.getInstance().getUserId(), roomId, true);
                                    }
                                }

                            }
                        } else if (linkType == 6) {
                            // 点击加入群聊会话页面
                            long roomId = body.getLink_id();
                            // Link type 6 joins a group room in two steps: onResult(10, roomId)
                            // requests the room info, and onRoomInfoGot with what 0 sends
                            // sendMemberInOut(10, …). onJoinInOut then handles the join result.
                            if (roomId > 0) {
                                ChatRoomManager.getInstance().registerCallBack(roomId, new RoomEventListener() {
                                    @Override
                                    public void onRoomCreated(int what, int process, ChatRoomModel chRoomModel) {

                                    }

                                    @Override
                                    public void onJoinInOut(int what, int process, ChatRoomModel chRoomModel) {
                                        if (what == 0) {
                                            // With no room model, the conversation is created from
                                            // the id alone. Otherwise it is created with the room
                                            // name and the head icons of the first getMemberNumber
                                            // members.
                                            if (chRoomModel == null) {
                                                ManagerConversation.getInstance().createNewRoomConversation(roomId);
                                            } else {
                                                int num = chRoomModel.getMemberNumber();
                                                String[] emptyStrings = new String[num];
                                                for (int i = 0; i < num; i++) {
                                                    emptyStrings[i] = chRoomModel.getMembers()[i].getHeadIcon();
                                                }
                                                ManagerConversation.getInstance().createNewRoomConversation(roomId, chRoomModel.getRoomName(), emptyStrings);
                                            }
                                            // The new room's chat activity is opened with con_id
                                            // and this activity is finished, replacing the current
                                            // room screen. The callback is unregistered after both
                                            // success and failure.
                                            Intent intent = new Intent(activity, RoomConversationChatActivity.class);
                                            intent.putExtra("con_id", roomId);
                                            activity.startActivity(intent);
                                            activity.finish();
                                        } else {
                                            BitmapUtil.showToastResId(R.string.join_room_failed_small);
                                        }
                                        ChatRoomManager.getInstance().unregisterCallBack(String.valueOf(roomId));
                                    }

                                    @Override
                                    public void onRoomInfoGot(int what, int process, ChatRoomModel chRoomModel) {
                                        if (what == 0) {
                                            ChatRoomManager.getInstance().sendMemberInOut(10,
                                                    SessionManager.getInstance().getUserId(), roomId, true);
                                        }
                                    }
                                });
                                ChatRoomManager.getInstance().onResult(10, roomId);
                            }
                        } else if (linkType == 7) {
                            // Link type 7 parses link_url's query string and opens the Flutter
                            // content entry with its id parameter; nothing opens when id is
                            // missing or empty.
                            Map params = UrlUtils.parseQuery(body.getLink_url());
                            String contentId = (String) params.get("id");
                            if (CommonUtils.isNotEmptyText(contentId)) {
                                activity.startActivity(new Intent(activity, BaseFlutterActivity.class).putExtra("entry", "entryForContent")
                                        .putExtra("id", contentId));
                            }
                        } else if (linkType == 8) {
                            //多人
                            if (!SessionManager.getInstance().isAccountExpired()) {
                                DialogUtils.showCoinCostDialog(context, null);
                                return;
                            }
                            if (!ManagerContact.getInstance().hasFriend(msg.getTalkerId())) {
                                DialogUtils.showNoticeDialog(context, null);
                                return;
                            }
                            if (!ManagerContact.canSynchWithFriend(msg.getTalkerId())) {
                                DialogUtils.showLevelCostDialog(context, null);
                                return;
                            }
                            if (VipBalanceManager.checkChargeAccess(activity)) {
                                if (ScreenShareTipCounter.getInstance().canShowRisk()) {
                                    DialogUtils.showAgreementDialog(activity, new DialogUtils.AgreeCallback() {
                                        @Override
                                        public void onAgree() {
                                            ScreenShareTipCounter.getInstance().increaseRiskShowTimes();
                                        }

                                        @Override
                                        public void onDisAgree() {

                                        }
                                    });
                                    return;
                                }
                                if (checkRecordAudioPermission()) {
                                    long roomId = body.getLink_id();
                                    if (roomId < 1) {
                                        return;
                                    }
                                    // If the controller is already in this multi room, its room
                                    // screen is opened directly and no join is sent.
                                    if (ScreenShareController.getInstance().getMultiRoomId() == roomId) {
                                        //已经在此房间直接进入
                                        BitmapUtil.runOnWorker(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent in = new Intent(activity, SSMRoomActivity.class);
                                                activity.startActivity(in);
                                            }
                                        });
                                        return;
                                    }
                                    if (ScreenShareController.getInstance().checkNotBusy()) {
                                        long userId = SessionManager.getInstance().getUserId();
                                        // userId is captured once so the join callbacks compare
                                        // against the user who tapped. onJoinInOut ignores a null
                                        // model, works out ownership by comparing the owner's id,
                                        // starts multi mode and shows the waiting UI with the
                                        // owner's details.
                                        ChatRoomManager.getInstance().registerCallBack(roomId, new RoomEventListener() {
                                            @Override
                                            public void onRoomCreated(int what, int process, ChatRoomModel chRoomModel) {

                                            }

                                            @Override
                                            public void onJoinInOut(int what, int process, ChatRoomModel chRoomModel) {
                                                if (chRoomModel == null) {
                                                    return;
                                                }
                                                DebugLog.info("SSM onJoinInOut " + chRoomModel.getId());
                                                boolean isOwner = chRoomModel.getOwner().getUserId() == userId;
                                                ScreenShareController.getInstance().startMultiMode(!isOwner, isOwner, false,
                                                        chRoomModel.getId(), chRoomModel.getOwner().getUserId(),
                                                        chRoomModel.getMembers(), null);
                                                BitmapUtil.runOnWorker(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RoomMemberModel owner = chRoomModel.getOwner();
                                                        SimpleUser ownerUser = new SimpleUser();
                                                        ownerUser.setUserId(owner.getUserId());
                                                        ownerUser.setUserName(owner.getUserName());
                                                        ownerUser.setAvatarUrl(owner.getHeadIcon());
                                                        ScreenShareController.getInstance().showWaitingUi(true, isOwner, ownerUser);
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onRoomInfoGot(int what, int process, ChatRoomModel chRoomModel) {
                                                DebugLog.info("SSM onRoomInfoGot " + chRoomModel.getId());
                                                // Joining goes ahead only when the room has fewer
                                                // than 4 members or the current user is its owner.
                                                // For example, 3 members joins, while 4 members with
                                                // another owner shows the room-full toast.
                                                if (chRoomModel.getMemberNumber() < 4 || chRoomModel.getOwner().getUserId() ==
                                                        SessionManager.getInstance().getUserId()) {
                                                    ChatRoomManager.getInstance().sendMemberInOut(15,
                                                            userId, roomId, true);
                                                } else {
                                                    BitmapUtil.showToastResId(R.string.room_member_full);
                                                }
                                            }
                                        });
                                        // onResult(15, roomId) starts the flow whose onRoomInfoGot
                                        // sends the join with code 15.
                                        ChatRoomManager.getInstance().onResult(15, roomId);
                                    }
                                }
                            }
                        }
                    }
                });
                // Types 2, 3, 5 and 8 use fixed summary strings and images. Every other type shows
                // the body's content, unless it is empty or the literal text "null", in which case
                // the not-supported string is shown.
                if (linkType == 2 || linkType == 3) {
                    holder.summaryText.setText(activity.getString(R.string.join_screen_share));
                    holder.contentImage.setDefaultDrawable(R.drawable.webpic3);
                } else if (linkType == 5) {
                    holder.contentImage.setDefaultDrawable(R.drawable.webpic1);
                    holder.summaryText.setText(activity.getString(R.string.screen_link_tip01));
                } else if (linkType == 8) {
                    holder.contentImage.setDefaultDrawable(R.drawable.webpic1);
                    holder.summaryText.setText(activity.getString(R.string.multi_screen_link_tip01));
                } else {
                    if (CommonUtils.isNotEmptyText(body.getContent()) && !"null".equals(body.getContent()))
                        holder.summaryText.setText(body.getContent());
                    else {
                        holder.summaryText.setText(R.string.txt_link_not_support);
                    }
                    holder.contentImage.setDefaultDrawable(R.drawable.webpic);
                }
                String title = body.getTitle();
                // An empty title falls back to the no_title string; the preview image loads from
                // getShort_url over the per-type default image.
                holder.titleText.setText(CommonUtils.isEmptyText(title) ? activity.getString(R.string.no_title) : title);
                holder.contentImage.setImageUrl(body.getShort_url());
            }
            // Send status is applied even when the body is null; received link rows never change
            // these views.
            if (msg.getIsSend() == 1) {// 自己发出
                switch (msg.getMsgStatus()) {
                    case MessageType.MSG_STATUS_FAILED:
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.VISIBLE);
                        break;
                    case MessageType.MSG_STATUS_PROCESSING:
                        holder.sendProgress.setVisibility(View.VISIBLE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                    case MessageType.MSG_STATUS_SUCCEED:
                        holder.sendProgress.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unknown chat types show the send_img_err string in the text layout's content_text.
     */
    private void bindUnsupportedMsg(final RoomSlothMsg msg, final ImMessageAdapter.MessageViewHolder holder, final int position,
                                    View view) {
        holder.textView.setText(R.string.send_img_err);
    }

    /**
     * Only swaps the last started row back to thumbnail and cover. It neither toggles playback nor
     * clears playingHolder, so calling it twice is harmless.
     */
    public void resetPlayingVideo() {
        if (playingHolder != null) {
            playingHolder.videoView.setVisibility(View.INVISIBLE);
            playingHolder.thumbnailImage.setVisibility(View.VISIBLE);
            playingHolder.mediaCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves select mode and sets every message's check flag to 0 before notifying, so checkboxes
     * come back unchecked the next time select mode is entered.
     */
    public void clearCheckedState() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                selectMode = false;
                if (messages != null && messages.size() > 0) {
                    for (RoomSlothMsg msg : (List<RoomSlothMsg>) messages) {
                        msg.allotCheckFlag(0);
                    }
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs synchronously, unlike the refresh methods, and returns a new list of the messages whose
     * check flag is 1, in list order. The result is empty when nothing is checked or the list is
     * empty.
     */
    public ArrayList getCheckedMessages() {
        ArrayList selections = new ArrayList();
        if (messages != null && messages.size() > 0) {
            AbsChatRoomSlothMsg msg;
            Iterator iter = messages.iterator();
            while (iter.hasNext()) {
                msg = (RoomSlothMsg) iter.next();
                if (msg.gainCheckFlag() == 1) {
                    selections.add(msg);
                }
            }
        }
        return selections;
    }

    /**
     * Only sets the flag and notifies; existing check flags on messages are kept.
     */
    public void enterSelectMode() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                selectMode = true;
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Must stay equal to the number of values getItemViewType can return (0..9). A new message
     * kind needs a new type value here, a layout branch in inflateItemView and holder setup in
     * getView.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Notifies without reloading; the voice download callbacks use it after changing a message's
     * download state.
     */
    public void refreshView() {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Same reload as refreshAndScroll, without changing the scroll position.
     */
    public void refreshMessages(boolean refresh) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (refresh) {
                    messages.clear();
                    messages.addAll(conversation.msgs);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
            }
        });
    }
}
