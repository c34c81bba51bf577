/*
 * Runs a shared listening room: it joins a room over a websocket signaling client, keeps the
 * member list and chat log, and builds one WebRTC peer per other member through MultiCallManager
 * to carry voice data, with a separate CallSourceController for a two-person camera call. Room,
 * chat, gift and signal events arrive through the CinemaSignalListener callbacks, which mostly
 * wrap their view work in BitmapUtil.runOnWorker. MultiCallManager callbacks report peer state and
 * errors and deliver audio bytes, which AacPlayer decodes and which switch the rotating avatar to
 * the speaker. onCreate binds views, builds the RTC manager unless voice is off in settings, then
 * connects the chat client (or looks up a private room id) and starts a 2-second timer that
 * redials peers without a live link. A three-sample exchange with the server clock sets
 * timeOffset, and onDestroy tears all of this down in a fixed order.
 */
package com.fenvirel.chatroom.music;

import app.dialog.ClickItemHolder;
import app.dialog.MessageDialog3;
import app.dialog.TutorialSelectDialog;

import actionsheet.PopupMenuHelper;

import app.rtc.MultiCallManager;
import app.rtc.PeerCallback;

import app.call.CallSourceController;
import app.call.CinemaSignalListener;

import app.text.filter.SensitiveWordFilter;
import app.text.filter.SensitiveWordReplacer;

import app.websocket.RoomWebSocketClient;

import app.upload.AutoAcceptListener;
import app.upload.PtpVideoSync;

import app.util2.ActivityNavigator;
import app.util2.BitmapLoader;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DialogUtils;
import app.util2.EmojiHelper;
import app.util2.EmotionPanelController;
import app.util2.KeyboardHeightWatcher;
import app.util2.Logger;
import app.util2.PrefsStore;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;

import app.util2.DebugLog;

import gift.queue.GiftModel;

import app.permission.PermissionInterceptor;

import app.session.CallStatsListener;

import svga.SvgaCallback;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.CinemaSyncOrderModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.audio.AacPlayer;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.chatbodys.MsgText;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenshare.floatwindow.RoundOutlineProvider;
import com.fenvirel.service.MyVoiceCallService;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.OnNoMultiClickListener;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.view.gift.queueview.GiftView;
import com.fenvirel.view.gift.svga.GiftSelectFragment;
import com.fenvirel.view.gift.svga.MemberSelectFragment;
import com.fenvirel.view.gift.svga.models.GiftDataModel;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

/**
 * The activity is itself the listener for the websocket client (initChatClient passes this), for
 * both MultiCallManager event interfaces (the last two constructor arguments in initRtc) and for
 * the music fragment's overlay, so most room behaviour enters through the overridden callbacks
 * further down.
 */
public class MusicPrivateActivity extends BaseActivity implements CinemaSignalListener, MultiCallManager.MediaEventListener, MultiCallManager.CallEventListener, NetWorkMusicFragment.OverlayListener, View.OnClickListener {
    /**
     * True while the camera renderers are meant to be shown; setCameraVisible and an agreed video
     * response set it, and the camera branch of onClick reads it to choose between pausing the
     * call and starting or resuming one.
     */
    private boolean cameraOn = false;

    /**
     * Created lazily by showMemberMenu; its view type holds the position of the long-pressed
     * message and its item list maps each menu row to an action index, which onMenuItemClicked
     * reads back.
     */
    private ClickItemHolder popupMenu;

    private PopupMenuHelper popupWindow;

    private ListView messageList; // 消息列表
    private MessageAdapter messageAdapter; // 消息列表适配器
    private View inputLayout; // 聊天输入区域
    private EditTextPreIme inputEditText; // 输入框
    private EmotionLayout emotionLayout; // 表情面板
    private EmotionPanelController emotionManager; // 表情框辅助类

    VisitorAdapter visitorAdapter; // 用户列表适配器

    /**
     * Throttles the link button: a tap within 5000 ms of the last accepted tap sends nothing and
     * shows no toast.
     */
    private long lastClickTime = 0; // 上次提示消息的时间
    /**
     * Seek bar progress, passed to rtcManager.setMaxBitrate when it changes and applied again to
     * every peer that reports a connection in onUserConnectionStatus, so late joiners get the
     * current value.
     */
    private int micVolume = 50; // 麦克风音量

    private int playbackVolume = 50; // 播放音量

    /**
     * The local echo in sendTextMessage takes the current value and the websocket message carries
     * the same number before it is incremented, so the first text sent uses 0, the next 1, and so
     * on.
     */
    private long messageId = 0; // 消息ID

    /**
     * 0 is a public room whose id comes from the intent; any positive value needs a positive
     * target_id and gets its room id through MusicFavorites. Type 1 also shows the video controls
     * and hides talker names in the chat list.
     */
    private int roomType = 0;// 房间类型


    /**
     * The other party of a private room; it keys the PtpVideoSync listener, the audio capture in
     * startAudioStreaming and the link message, and a non-positive value closes private rooms at
     * once.
     */
    private long targetId = 0;

    /**
     * Set only in onRoomJoined when the joined room holds more than maxMembers people; once true,
     * the periodic check and reconnectMember return at their first step, and nothing in this class
     * sets it back.
     */
    private boolean roomFull = false; // 房间是否满了

    private int memberCount = 0; // 成员数


    /**
     * Read once when the activity object is built, so the id stays fixed for the activity's
     * lifetime even if the session changes.
     */
    private long selfId = SessionManager.getInstance().getUserId(); // 自己的ID

    /**
     * Cleared when a join attempt returns code 1016; onMemberExtraUpdated reads the order payload
     * only while it is still true.
     */
    private boolean roomAccessible = true;

    private final int defaultType = 1;

    /**
     * Set in onCreate from the music_voice setting: any value other than 1 disables voice, which
     * skips the RTC manager, the reconnect timer and the audio requests sent after joining.
     */
    private boolean voiceDisabled = false;


    /**
     * Built in onCreate as a PtpVideoSync and told about every peer connect, disconnect and error;
     * onDestroy casts it back to PtpVideoSync to release it, so it must keep that concrete type.
     */
    private AutoAcceptListener connectionListener;

    /**
     * Public rooms read it from the intent before the chat client connects; every signaling, gift,
     * kick and leave call passes it to the server.
     */
    long roomId;  // 房间ID


    /**
     * Null until onRoomInfoGot casts the room reply into it. The adapter and onRoomJoined test it
     * for null, while setHostId and onCountChanged call it directly and so expect room info to
     * have arrived first.
     */
    private CinemaModel cinemaModel; // 房间信息
    /**
     * Starts from cinemaModel.getHost, becomes selfId when the joiner is alone, and is replaced by
     * setHostId on host-change events; confirmKickMember refuses to kick this id.
     */
    private long hostId; // 房主ID

    /**
     * Server clock minus local clock in milliseconds, added by toServerTime; a failed sync round
     * resets it to 0 until a later round succeeds.
     */
    private long timeOffset;
    /**
     * Captured right before each clock request, so each offset sample also includes the request's
     * one-way travel time; handleTimeSync subtracts it from the server's reply.
     */
    private long localSyncTime;

    /**
     * True means the local microphone is muted: it goes to setAudioMute and as the mute flag to
     * reconnectPeer and addPeerConnection. initViews loads it from the music_voice_state setting,
     * where any value other than 1 means muted.
     */
    private boolean micMode = false; // 告诉对方我说话的模式，flase为正常麦克风模式， true为禁言模式

    /**
     * Passed to rtcManager.setRemoteAudioEnabled when toggled and again for each newly connected
     * peer.
     */
    private boolean voiceMode = true; // 对方说话的模式，flase为关闭声音模式， true为打开声音模式

    private NetWorkMusicFragment networkMusicFragment;


    private FrameLayout panelContainer;
    private GiftSelectFragment giftSelectFragment;
    private MemberSelectFragment memberSelectFragment;

    /**
     * Set true when a panel animation starts and false in its onAnimationEnd; show, remove and
     * hide requests made while it is true are dropped, not queued, so a quick second tap during an
     * animation does nothing.
     */
    private boolean panelAnimating; // 控制动画中

    private ObjectAnimator headRotateAnimator;  // 头像动画
    private ObjectAnimator micRingAnimator; // 麦克风摆动动画

    private AnimatorSet animatorSet;

    private ImageView microphoneIcon;
    private WebImageView headImage; // 麦克风头像
    private ImageView headBackground; // 更换头像的背景
    private ImageView courseButton, backButton, linkButton, musicButton;
    private TutorialSelectDialog courseDialog;

    private RelativeLayout voiceLayout, volumeLayout, volumePanel, videoContainer;
    private SeekBar micVolumeSeekBar, playbackVolumeSeekBar;
    private RecyclerView visitorList;
    private ImageView muteButton, voiceIcon,cameraButton;
    private TextView voiceText,cameraText;
    private ImageView micModeButton, emotionButton, voiceModeButton;
    private TextView micModeText, voiceModeText;

    private View micLayout, voiceModeLayout, cameraLayout, videoLayout, volumeButton;
    private SVGAImageView svgaImage;
    private GiftView giftView; // 礼物展示控件


    private SurfaceViewRenderer localRenderer;
    private SurfaceViewRenderer remoteRenderer;
    /**
     * Raw list of RoomMemberModel shared by the visitor adapter, the gift and member panels, the
     * audio broadcast, the reconnect check and avatar lookup; onRoomJoined replaces its contents,
     * and the synchronized addMember and removeMember edit it.
     */
    private List members = new ArrayList();

    private CallSourceController cameraController;

    /**
     * Written only by setVideoLayout and read by setCameraVisible to decide which renderers to
     * show when video resumes.
     */
    private int videoLayoutMode = 0;
    // 0，从小到大，本人到对方，各占一半，在videolayout正中
    // 1，本人全屏
    // 2，对方全屏
    long remoteUserId = 0l;//视频时，对方的id

    /**
     * Together with firstAnswer, groups agreed audio responses: the first one and any within 500
     * ms after it are delayed by 500 ms before a peer is added.
     */
    private long answerTime = 0; //回复answer信令的时间
    private boolean firstAnswer = true; //是否是第一次收到通知

    /**
     * The room counts as full only above this value, so five members trigger it and four do not.
     */
    private final int maxMembers = 4; // 最大成员数量
    private boolean voiceEnabled = true; // 语音是否开启

    private boolean audioRunning = false;


    /**
     * Maps user id to whether the voice link is up; onUserConnectionStatus and the end-call signal
     * write it, the visitor adapter shows the speaking icon from it, and the reconnect path skips
     * users marked true.
     */
    private HashMap userStatusMap = new HashMap<>(); // 语音建立状态

    /**
     * Maps user id to the tag of the latest connected peer, so a disconnect report carrying an
     * older tag can be told apart and ignored.
     */
    private HashMap connectionIdMap = new HashMap<>();

    int retryCount = 0;

    private long headUserId = 0; // 头像用户ID
    private String headUrl; // 头像地址

    private boolean ringAnimating = false; // 围绕动画中

    /**
     * Set on every incoming audio chunk; lastAudioTime is shared with
     * AudioStreamHub.lastVoiceTime, and lastAvatarTime limits avatar switches to one per 400 ms.
     */
    boolean receivedAudio = false;
    long lastAudioTime = 0l;
    private long lastAvatarTime = 0l;
    /**
     * Each error timestamp throttles its toast to one per 6000 ms; audio track and audio record
     * errors share audioErrorTime, so one toast covers both within that window.
     */
    long factoryErrorTime = 0l;
    long audioVideoErrorTime = 0l;
    long audioErrorTime = 0l;

    /**
     * Holds offset samples until three have arrived; handleTimeSync clears it after every three,
     * whether the round passes or fails.
     */
    private List timeSamples = new ArrayList<>(); // 多次同步结果集

    /**
     * Doubled after each failed round, so the retry waits run 40, 80, 160 ms and so on.
     */
    private long syncIntervalMs = 20; // 同步间隔时间（毫秒）
    /**
     * Counts failed rounds; once it passes 8 the sync stops retrying and a toast is shown instead.
     */
    private int syncAttempts = 1; // 第X次发起同步

    private long lastTime = 0l;

    /**
     * A daemon Timer started in initTimers and cancelled in onDestroy; its task is built from
     * PlaybackTicker with this activity, and handler message 1234 is what runs checkP2pConnection.
     */
    private Timer scheduler; // 定时器
    private TimerTask connectionCheckTask; // 定时任务
    Handler handler;

    private Runnable timeoutTask;

    /**
     * Counts redial attempts per user: reconnectMember increments it, checkP2pConnection stops
     * redialing a user above 10, a successful connect removes the entry, and onHostExit clears the
     * whole map.
     */
    private HashMap reconnectCountMap = new HashMap<>(); // 重连次数

    /**
     * Filled by addMember; checkP2pConnection leaves a member alone for 10 seconds after the
     * stored time so the fresh join can finish its own handshake.
     */
    private HashMap lastReconnectMap = new HashMap<>(); // 成员加入时间

    /**
     * Written through the synchronized putOnlineStatus from onPeerStatus.
     */
    private HashMap onlineStatusMap = new HashMap<>(); // 在线状态
    private PeerCallback sdpListener;
    MultiCallManager rtcManager;
    private RoomWebSocketClient chatClient;
    private PhoneStateListener phoneStateListener;

    @Override
    protected int myLayoutId() {
        // The layout the base activity inflates for this screen.
        return R.layout.m0;
    }

    @Override
    protected boolean needTitleBar() {
        // Tells the base activity to skip its title bar.
        return false;
    }

    /**
     * Feeds the horizontal avatar strip; it keeps its own copy of the member list, rebuilt by
     * updateMembers, so edits to the activity's list show only after that call.
     */
    public class VisitorAdapter extends RecyclerView.Adapter<VisitorViewHolder> {

        private List members = new ArrayList();

        @Override
        public VisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(MusicPrivateActivity.this).inflate(R.layout.e2, null, false);
            VisitorViewHolder viewHolder = new VisitorViewHolder(inflate);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(VisitorViewHolder holder, int position) {

            // Guards against a bind position beyond the current list, which leaves the row
            // unchanged instead of throwing.
            if (position <= members.size() - 1) {
                RoomMemberModel model = (RoomMemberModel) members.get(position);
                if (model != null) {
                    boolean playing = false;
                    // A user missing from userStatusMap counts as not connected, so the speaking
                    // icon stays hidden until a connection report arrives.
                    if (userStatusMap.containsKey(model.getUserId())) {
                        playing = (boolean) userStatusMap.get(model.getUserId());
                    }

                    holder.speakingIcon.setVisibility(playing ? View.VISIBLE : View.GONE);

                    holder.avatarImage.setImageUrl(model.getHeadIcon());

                    // Only the room owner, compared through cinemaModel.getOwner, sees remove
                    // buttons, and never on their own avatar or on the current host's, which may
                    // be a different user.
                    if (cinemaModel != null && selfId == cinemaModel.getOwner().getUserId()) { // 房主

                        if (model.getUserId() == selfId || model.getUserId() == hostId) {
                            holder.removeButton.setVisibility(View.GONE);
                        } else {
                            holder.removeButton.setVisibility(View.VISIBLE);
                        }

                    } else {
                        holder.removeButton.setVisibility(View.GONE);
                    }

                    // The click listener is set on every bind because holders are recycled and
                    // would otherwise keep a listener for a previous member.
                    holder.removeButton.setOnClickListener(v -> confirmKickMember(model));

                }
            }
        }

        @Override
        public int getItemCount() {
            return members.size();
        }

        /**
         * Rebuilds the adapter list from a snapshot of the caller's list and drops repeats with
         * List.contains, so duplicates are judged by RoomMemberModel equality. A null or empty
         * input keeps the old rows but still refreshes. With two or more members, no pending task
         * and an empty newbie_task_cinema preference, it schedules an AdapterRefreshTask 30
         * seconds out; otherwise it cancels any pending one.
         */
        public void updateMembers(List members) {

            BitmapUtil.runOnWorker(() -> {
                if (members != null && members.size() > 0) {

                    // The snapshot lets the loop walk a list that cannot change under it, even
                    // though addMember and removeMember edit the activity's list from other calls.
                    List temp = new ArrayList(members);

                    this.members.clear();

                    for (RoomMemberModel member : (List<RoomMemberModel>) temp) {
                        if (!this.members.contains(member)) {
                            this.members.add(member);
                            Logger.debug("cinema VisitorAdapter add " + JSON.toJSONString(member));
                        }
                    }

                    // Only one timeout task exists at a time: the null check keeps a second one
                    // from being scheduled, and the other branch removes and forgets the pending
                    // one once the condition no longer holds.
                    if (this.members.size() >= 2 && timeoutTask == null && CommonUtils.isEmptyText(PrefsStore.getString("newbie_task_cinema"))) { // 30秒
                        timeoutTask = new AdapterRefreshTask(this);
                        BitmapUtil.postToMainDelayed(timeoutTask, 30000);
                    } else {
                        try {
                            if (timeoutTask != null) {
                                BitmapUtil.removeMainCallbacks(timeoutTask);
                                timeoutTask = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                notifyDataSetChanged();
            });


        }

    }

    class VisitorViewHolder extends RecyclerView.ViewHolder {

        private WebImageView avatarImage; // 头像
        private ImageView speakingIcon; // 语音连接图标
        private ImageView removeButton; // 移除图标

        /**
         * Each avatar bitmap is capped at 40 dp and drawn with round corners, matching the small
         * strip items.
         */
        public VisitorViewHolder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.V5);
            avatarImage.setMaxBitmapSize(BitmapUtil.dpToPx(40));
            avatarImage.setRoundCorners(true, 0);

            speakingIcon = itemView.findViewById(R.id.T5);
            removeButton = itemView.findViewById(R.id.U5);
        }

    }

    /**
     * Backs the chat ListView with SlothMsg rows using three layouts: landscape always uses the
     * third, and in portrait messages with isSend 1 use the sent layout while all others use the
     * received one.
     */
    class MessageAdapter extends BaseAdapter {


        List messages = new ArrayList<>();


        @Override
        public int getItemViewType(int position) {
            SlothMsg t = getItem(position);

            // Orientation is read on every call, so after a rotation every row maps to type 2; the
            // three possible values must match getViewTypeCount.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return 2;
            } else if (t.getIsSend() == 1) {// 自己发送的消息
                return 1;
            } else {
                return 0;
            }
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public SlothMsg getItem(int position) {
            return (SlothMsg) messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SlothMsg msg = getItem(position);

            MessageViewHolder holder;
            // A new row view is inflated only when the ListView has nothing to recycle; recycled
            // views come from the same view type, so the stored holder matches the layout.
            if (convertView == null) {
                holder = new MessageViewHolder();

                View view = null;
                int type = getItemViewType(position);
                if (type == 2) {
                    view = View.inflate(MusicPrivateActivity.this, R.layout.W1, null);
                } else if (type == 1) {
                    view = View.inflate(MusicPrivateActivity.this, R.layout.G4, null);
                } else {
                    view = View.inflate(MusicPrivateActivity.this, R.layout.F4, null);
                }

                holder.avatarImage = view.findViewById(R.id.S3);
                //不可能非常大，直接加一个较大的限制
                holder.avatarImage.setMaxBitmapSize(BitmapUtil.dpToPx(40));
                holder.avatarImage.setRoundCorners(true, 0);
                holder.contentText = view.findViewById(R.id.U3);
                holder.nameText = view.findViewById(R.id.T3);

                view.setTag(holder);
                convertView = view;
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            // The name is hidden for the user's own messages and, in room type 1, for any message
            // whose talker id is positive; other rows show the talker name.
            if ((roomType == 1 && msg.getTalkerId() > 0) || selfId == msg.getTalkerId()) { // 自己不用显示名字
                holder.nameText.setVisibility(View.GONE);
            } else {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(msg.getTalkerName());
            }

            // Messages with an empty image path, such as the system messages built by addMessage,
            // show text only; both branches render emoji spans from the same content.
            if (CommonUtils.isEmptyText(msg.getImgPath())) {
                holder.avatarImage.setVisibility(View.GONE);

                Spannable spannable = EmojiHelper.buildEmojiSpannable(MusicPrivateActivity.this, msg.getContent());
                holder.contentText.setText(spannable, TextView.BufferType.SPANNABLE);

                return convertView;
            }

            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.avatarImage.setImageUrl(msg.getImgPath());

            Spannable spannable = EmojiHelper.buildEmojiSpannable(MusicPrivateActivity.this, msg.getContent());
            holder.contentText.setText(spannable, TextView.BufferType.SPANNABLE);

            return convertView;
        }

        class MessageViewHolder {

            WebImageView avatarImage;

            TextView contentText;
            TextView nameText;

        }

    }

    /**
     * 发送视频请求
     */
    private void sendVideoRequest() {
        // rtc_type 3 marks the request as video, so the receiving side routes it to its video
        // prompt instead of answering it as audio; remoteUserId must be set before this call,
        // which the camera button does.
        MsgVideoCall call = new MsgVideoCall();
        call.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
        call.setRtc_type(3);
        call.setSender_id(selfId);
        call.setReceiver_id(remoteUserId);
        call.setType(MessageType.CHAT_CALL_SIGNAL);
        call.setBusiness_type(1);

        chatClient.sendVideoCall(1, roomId, remoteUserId, call);
    }

    final void sendVideoResponse(boolean isAgree) {
        // Answers a video request with an agree flag of 1 or 0; the asking side starts its camera
        // call only on 1.
        MsgVideoCall call = new MsgVideoCall();
        call.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
        call.setRtc_type(3);
        call.setSender_id(selfId);
        call.setIs_agree(isAgree ? 1 : 0);
        call.setReceiver_id(remoteUserId);
        call.setType(MessageType.CHAT_CALL_SIGNAL);
        call.setBusiness_type(1);

        chatClient.sendVideoCall(1, roomId, remoteUserId, call);
    }

    /**
     * 发送语音请求
     *
     * @param userId
     */
    private void sendAudioRequest(long userId) {
        // Carries no rtc_type, so the receiver treats it as audio and answers at once; the frelay
        // value from rtcManager lets the receiver store this side's peer settings.
        MsgVideoCall call = new MsgVideoCall();
        call.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
        call.setSender_id(selfId);
        call.setReceiver_id(userId);

        if (rtcManager != null) {
            call.setFrelay(rtcManager.getConfigFlags());
        }

        call.setType(MessageType.CHAT_CALL_SIGNAL);
        call.setBusiness_type(1);

        Logger.info("sloth->Music sendAudioRequest userId:" + userId);

        chatClient.sendVideoCall(1, roomId, userId, call);
    }

    private String sendAudioResponse(long userId, boolean isAgree, int frelay, String relay) {
        // Returns the uuid of the response it sent; the caller passes that uuid to putPeerInfo,
        // tying the stored peer entry to this exchange.
        MsgVideoCall call = new MsgVideoCall();
        call.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
        call.setSender_id(selfId);
        call.setIs_agree(isAgree ? 1 : 0);
        call.setReceiver_id(userId);
        call.setType(MessageType.CHAT_CALL_SIGNAL);
        call.setBusiness_type(1);
        call.setFrelay(frelay);
        call.setRelay(relay);

        Logger.info("sloth->Music sendAudioResponse userId:" + userId);

        chatClient.sendVideoCall(1, roomId, userId, call);
        return call.getUuid();
    }


    public void showCourseDialog() {
        // The dialog is built on first use and then reused, so its list and listeners are set
        // once; the positive button opens the tutorial page from AppConfig.
        AnalyticsUtils.trackEvent("music_click_course");

        if (courseDialog == null) {
            courseDialog = new TutorialSelectDialog(this);
            courseDialog.setTitle(R.string.yd);

            ArrayList tutorials = new ArrayList();
            tutorials.add(getString(R.string.zd));
            tutorials.add(getString(R.string.id));
            tutorials.add(getString(R.string.jd));
            tutorials.add(getString(R.string.kd));

            courseDialog.setTutorials(tutorials);
            courseDialog.setFirstButtonText(R.string.Sa);

            courseDialog.setNegativeListener((dialog, which) -> {

                dialog.dismiss();

            });

            courseDialog.setPositiveListener((dialog, which) -> {

                ActivityNavigator.openWebPage(this, AppConfig.musicTutorialUrl);

            });
        }

        courseDialog.show();

    }


    /**
     * Runs after a successful join: announces the arrival to the owner of a public room, loads the
     * server's member list, picks the host when alone, starts clock sync, and, unless the room is
     * full, dials every other member for voice and shows the controls.
     */
    private void onRoomJoined(ChatRoomModel room) {
        Logger.info("sloth->Music 加入房间成功");
        // A non-owner in a public room sends a cinema call message to the owner through
        // SlothChatManager rather than the websocket, with the wall and history ids from the
        // intent, or empty strings when absent.
        if (roomType == 0) { // 公共房间要告诉房主自己到了
            if (cinemaModel != null && cinemaModel.getOwner().getUserId() != selfId) {
                MsgVideoCall call = new MsgVideoCall();
                call.setReceiver_id(cinemaModel.getOwner().getUserId());
                call.setSender_id(selfId);

                if (rtcManager != null) {
                    call.setFrelay(rtcManager.getConfigFlags());
                }

                call.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
                call.setMessage_type(MessageType.MSG_CINEMA_CALL);
                call.setType(MessageType.CHAT_CALL_SIGNAL);
                call.setBusiness_type(1);
                call.setMultiRoomId(roomId);

                String wallId = getIntent().getStringExtra("wall_id");
                call.setWallId(wallId == null ? "" : wallId);
                String historyId = getIntent().getStringExtra("history_id");
                call.setHistoryId(historyId == null ? "" : historyId);
                call.setUserAuto();
                SlothMsg slothMsg = new SlothMsg();
                slothMsg.allotBody(call);
                SlothChatManager.getInstance().sendSlothMsg(slothMsg);
            }
        }

        // The server list replaces the local one entirely, and the adapter gets the same list to
        // snapshot.
        members.clear();
        members.addAll(Arrays.asList(room.getMembers()));
        memberCount = members.size();
        visitorAdapter.updateMembers(members);

        // A lone member makes themselves host. Otherwise an owner whose room has no movie asks the
        // server for the member list again through sendRoomSync.
        if (memberCount == 1) {

            if (cinemaModel != null) {
                cinemaModel.setHost(selfId);
            }

            hostId = selfId;

            onHostUpdated();
        } else if (cinemaModel != null && cinemaModel.getOwner().getUserId() == selfId && cinemaModel.getMovie() == null) {

            sendRoomSync();
        }

        // A delay of 0 sends the first clock request through postToMain without waiting.
        scheduleTimeSync(0);

        // Example: six members is above 4, so roomFull is set and no audio requests, controls or
        // welcome message follow; four members take the else branch and every other member gets an
        // audio request.
        if (memberCount > maxMembers) {
            roomFull = true;
        } else {

            if (!voiceDisabled) {
                // Each request is answered with a start response, whose handler adds the peer
                // connection, so the joining side always makes these first calls.
                for (int i = 0; i < members.size(); i++) {

                    RoomMemberModel member = (RoomMemberModel) members.get(i);
                    long userId = member.getUserId();

                    if (userId != selfId) {
                        sendAudioRequest(userId);
                    }
                }
            }

            micLayout.setVisibility(View.VISIBLE);
            voiceModeLayout.setVisibility(View.VISIBLE);

            if(roomType == 1){
                videoLayout.setVisibility(View.VISIBLE);
            }

            addSystemMessage(getString(R.string.o3));
        }
    }

    // 定时器同步服务器时间处理
    private void handleTimeSync(long serverTime) {

        // Each reply yields one sample, server time minus the local send time. Example: samples
        // 120, 125 and 118 average 121 by integer division, deviations are −1, 4 and −3, all under
        // 10, so timeOffset becomes 121. Samples 120, 140 and 118 average 126 with a deviation of
        // 14, so that round fails and retries after a longer wait.
        final long offset = serverTime - localSyncTime;

        Log.d("sloth->Music ", String.format("同步结果，服务器时钟：%1$d，  本地时钟：%2$d， 差值： %3$d", serverTime, localSyncTime, offset));

        timeSamples.add(offset);

        // A round needs exactly three samples; the clear below discards them whatever the result,
        // so each round starts fresh.
        if (timeSamples.size() >= 3) {
            final long offset1 = (long) timeSamples.get(0);
            final long offset2 = (long) timeSamples.get(1);
            final long offset3 = (long) timeSamples.get(2);

            final long averageOffset = (offset1 + offset2 + offset3) / 3;

            timeSamples.clear();

            if ((Math.abs(offset1 - averageOffset) < 10) && (Math.abs(offset2 - averageOffset) < 10) && (Math.abs(offset3 - averageOffset) < 10)) {
                timeOffset = averageOffset;

                Logger.info("sloth->Music " + "同步完毕，时差为：" + timeOffset + "  延迟波动为：" + (offset1 - averageOffset) + "-" + (offset2 - averageOffset) + "-" + (offset3 - averageOffset) + "ms");

                onSyncSuccess();
                return;
            }

            Logger.info("sloth->Music " + String.format("同步失败，%1$d豪秒后开始第%2$d次同步", syncIntervalMs, syncAttempts));

            // The offset falls back to 0 until a later round succeeds, so toServerTime returns
            // plain local time meanwhile.
            timeOffset = 0;

            syncIntervalMs *= 2;

            syncAttempts += 1;

            // Trace from syncAttempts 1: failed rounds schedule retries after 40, 80, 160, 320,
            // 640, 1280 and 2560 ms; the eighth failure raises the count to 9 and shows the toast
            // instead, ending the sync.
            if (syncAttempts > 8) {

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(R.string.Ub);
                    }
                });
            } else {
                scheduleTimeSync(syncIntervalMs);
            }
        } else {
            // Fewer than three samples so far: the next request goes out after 200 ms.
            scheduleTimeSync(200);
        }
    }

    private void sendRoomSync() {
        // Asks the server for the room's member list; nothing happens while the chat client is
        // absent.
        if (chatClient != null) {
            chatClient.requestRoomMembers(1, roomId);
        }
    }

    private void onSyncSuccess() {

        // The sync success notice is added with isMe set, so its reserve1 field is 1 unlike other
        // system lines.
        addMessage(getString(R.string.hd), true);

        if (isSingleMember()) {
            return;
        }

        if (isHost()) {
            return;
        }
    }

    /**
     * Synchronized with removeMember so the two cannot edit the list together; a member whose id
     * is already present is ignored, so repeated join events add one row and one notice.
     */
    private synchronized void addMember(RoomMemberModel member) {
        for (RoomMemberModel temp : (List<RoomMemberModel>) members) {
            if (temp.getUserId() == member.getUserId()) { // 房间已经存在人员，不要重复添加
                return;
            }
        }

        // Stores the join time that checkP2pConnection uses to hold off redialing for 10 seconds.
        lastReconnectMap.put(member.getUserId(), System.currentTimeMillis());

        members.add(member);

        memberCount = members.size();

        visitorAdapter.updateMembers(members);
        addSystemMessage(getString(R.string.p3) + "#" + member.getUserName() + "#" + getString(R.string.q3));
    }

    /**
     * Removes by user id, then returns at once; leaving the loop right after the remove keeps the
     * for-each iterator from running over a changed list.
     */
    private synchronized void removeMember(RoomMemberModel member) {
        for (RoomMemberModel temp : (List<RoomMemberModel>) members) {
            if (temp.getUserId() == member.getUserId()) {
                members.remove(temp);
                memberCount = members.size();

                // With only the local user left, the camera call is released and the renderer
                // fields are dropped, so the next camera start goes through setupCameraViews
                // again.
                if (memberCount == 1) { // 剩下自己，释放rtc
                    if (cameraController != null) {
                        cameraController.releaseAll();
                        cameraController = null;

                        setCameraVisible(false);

                        remoteRenderer = null;
                        localRenderer = null;
                    }
                }

                visitorAdapter.updateMembers(members);
                addSystemMessage("#" + member.getUserName() + "#" + getString(R.string.r3));
                return;
            }
        }
    }

    private void onHostUpdated() {

    }

    private boolean isHost() {
        // Compares the current host id with the local user's id.
        return hostId == selfId;
    }

    private boolean isSingleMember() {
        // True when the member count is exactly one.
        return memberCount == 1;
    }

    /**
     * Sends the text, then clears the input, hides an open emotion panel and closes the input
     * area; an empty string only shows a toast, while whitespace-only text is not empty and is
     * sent.
     */
    private void sendInputMessage() {
        String value = inputEditText.getEditableText().toString();
        if (!value.isEmpty()) {

            // The raw text goes in, and sendTextMessage replaces sensitive words before sending;
            // the check below still tests the raw text, so the local warning appears after the
            // filtered text is sent.
            sendTextMessage(value); // 先发校验前的消息

            inputEditText.setText("");

            if (emotionManager.isPanelShowing()) {
                emotionManager.hidePanel();
            }

            if (SensitiveWordFilter.getInstance().containsSensitiveWord(value)) {
                addMessage(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageType), false);
            }

            inputLayout.setVisibility(View.GONE);
        } else {
            ToastUtils.showText(getString(R.string.Y9));
        }
    }

    private void sendTextMessage(String text) {

        // Both the local echo and the websocket message carry the replaced text, so the user sees
        // what others receive.
        String validText = SensitiveWordReplacer.getInstance().filter(text); // 替换后再发送

        SlothMsg msg = new SlothMsg();
        SocialContact user = SessionManager.getInstance().getCurrentUserOrRestore();
        // Without a current user nothing is shown or sent and messageId is not advanced.
        if (user == null) {
            BitmapUtil.showToastResId(R.string.sp);
            return;
        }
        MsgText msgText = new MsgText();
        msgText.setSender_id(SlothChat.getInstance().getUserId());
        msgText.setContent(validText);
        msg.setId(messageId);
        msg.setTalkerName(user.getNickname());
        msg.setTalkerId(user.getUserId());
        msg.setMsgStatus(0);
        msg.allotBody(msgText);
        msg.setIsSend(1);
        msg.setImgPath(user.getHeadIcon());
        msg.setMsgTime(System.currentTimeMillis());

        BitmapUtil.runOnWorker(() -> {
            messageAdapter.messages.add(msg);
            messageAdapter.notifyDataSetChanged();
            messageList.setSelection(messageList.getCount() - 1);
        });

        // Type 11011 carries the message id and the text in the extras map built by
        // sendCustomMessage.
        sendCustomMessage(11011, messageId++, validText);
    }

    /**
     * Adds two server-styled lines at join time, the first with the current member count appended;
     * isSend 0 and an empty image path make them text-only received rows.
     */
    private void addInitialMessages() {
        List messages = new ArrayList<>();
        String[] content = new String[]{getString(R.string.m3) + members.size(), getString(R.string.n3)};

        for (int i = 0; i < content.length; i++) {

            SlothMsg msg = new SlothMsg();
            msg.setContent(content[i]);

            msg.setMsgChatType(MessageType.MSG_TEXT);
            msg.setIsSend(0);

            msg.setImgPath("");

            msg.setTalkerName(getString(R.string.k3));

            msg.setMsgTime(System.currentTimeMillis());

            messages.add(msg);
        }

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                messageAdapter.messages.addAll(messages);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messageList.getCount() - 1);
            }
        });

    }


    private void addSystemMessage(String content) {
        addMessage(content, false);
    }

    /**
     * Builds a system line: isSend 0 and an empty image path pick the received layout and
     * text-only branch in the adapter, and reserve1 records the isMe flag as 1 or 0.
     */
    private void addMessage(String content, boolean isMe) {

        SlothMsg msg = new SlothMsg();
        msg.setReserve1(isMe ? 1 : 0);
        msg.setContent(content);

        msg.setMsgChatType(MessageType.MSG_TEXT);
        msg.setIsSend(0);

        msg.setImgPath("");

        msg.setTalkerName(getString(R.string.k3));

        msg.setMsgTime(System.currentTimeMillis());

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                messageAdapter.messages.add(msg);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messageList.getCount() - 1);
            }
        });

    }

    /**
     * localSyncTime is stamped inside the posted task right before the request, so the scheduling
     * delay is not counted in the offset; with no chat client nothing is scheduled and sync stops.
     */
    private void scheduleTimeSync(long delay) {
        if (chatClient != null) {
            if (delay > 0) {
                BitmapUtil.postToMainDelayed(() -> {
                    localSyncTime = System.currentTimeMillis();

                    // 发送时钟同步请求
                    chatClient.requestRoomStatus(1, roomId);
                }, delay);

            } else {
                BitmapUtil.postToMain(() -> {
                    localSyncTime = System.currentTimeMillis();

                    // 发送时钟同步请求
                    chatClient.requestRoomStatus(1, roomId);
                });

            }
        }
    }

    private long toServerTime(long time) {
        // Converts a local timestamp to server time with the last accepted offset, or 0 before the
        // first success.
        return time + timeOffset;
    }


    private void showMusicPanel() {
        // The fragment is kept across openings; it is hidden rather than removed when closed, so
        // on reopening it is shown again with its state intact, and the overlay listener is set
        // again each time.
        if (panelAnimating) return;

        if (networkMusicFragment == null) {
            networkMusicFragment = new NetWorkMusicFragment();
        }

        networkMusicFragment.setOverlayListener(this);

        // Already on screen: nothing to do, and the slide-in animation is not replayed.
        if (networkMusicFragment.isAdded() && networkMusicFragment.isVisible()) {
            return;
        }

        panelContainer.bringToFront();

        if (!networkMusicFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.K9, networkMusicFragment, "FRAGMENT_TAG_MUSIC")
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(networkMusicFragment)
                    .commitAllowingStateLoss();

        }

        showPanel();
    }


    /**
     * Prepares the gift panel with the current members each time; sending a gift sends it over the
     * websocket to the chosen member, plays it locally with the local user as sender, logs a
     * notice and closes the panel.
     */
    private void showGiftPanel() {

        if (panelAnimating) return;

        if (giftSelectFragment == null) {
            giftSelectFragment = new GiftSelectFragment();
        }

        giftSelectFragment.reset(10, members);

        giftSelectFragment.setListener(new GiftSelectFragment.GiftSelectListener() {
            @Override
            public void onMembersClicked() {
                showMemberPanel();
            }

            @Override
            public void onGiftSent(GiftDataModel gift, RoomMemberModel member) {

                // Sending needs both a gift and a target member; without either, the tap does
                // nothing and the panel stays open.
                if (gift == null || member == null) return;

                AnalyticsUtils.trackEvent("cinema_click_gift");

                if (chatClient != null) {
                    gift.setSend_to(member);
                    chatClient.sendGift(1, roomId, 0, gift);
                }

                SocialContact self = SessionManager.getInstance().getCurrentUserOrRestore();
                if (self != null) {
                    RoomMemberModel user = new RoomMemberModel();
                    user.setHeadIcon(self.getHeadIcon());
                    user.setUserId(self.getUserId());
                    user.setUserName(self.getNickname());

                    showGift(gift, user);
                }

                addSystemMessage(String.format(getString(R.string.Z3), member.getUserName(), gift.getName()));

                removeFragmentAnimated("FRAGMENT_TAG");

            }

            @Override
            public void onCloseClick() {
                removeFragmentAnimated("FRAGMENT_TAG");
            }
        });

        // An already added panel only gets its data and listener refreshed; it is not re-added or
        // re-animated.
        if (giftSelectFragment.isAdded()) return;

        panelContainer.bringToFront();

        if (!giftSelectFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.K9, giftSelectFragment, "FRAGMENT_TAG")
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(giftSelectFragment)
                    .commitAllowingStateLoss();

        }

        showPanel();
    }

    /**
     * Opens the member picker over the gift panel; choosing a member sets it as the gift target
     * and closes the picker with the slide-out animation.
     */
    private void showMemberPanel() {
        if (panelAnimating) return;

        if (memberSelectFragment == null) {
            memberSelectFragment = new MemberSelectFragment();
        }


        memberSelectFragment.setMembers(members);

        memberSelectFragment.setListener(new MemberSelectFragment.MemberSelectListener() {
            @Override
            public void onMemberSelected(RoomMemberModel member) {

                if (giftSelectFragment != null) {
                    giftSelectFragment.setTargetMember(member);
                }

                removeFragmentAnimated("FRAGMENT_TAG");
            }

            @Override
            public void onConfirm() {
                removeFragmentAnimated("FRAGMENT_TAG");
            }
        });

        if (memberSelectFragment.isAdded()) return;

        panelContainer.bringToFront();

        if (!memberSelectFragment.isAdded()) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.K9, memberSelectFragment, "FRAGMENT_TAG")
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager()
                    .beginTransaction()
                    .show(memberSelectFragment)
                    .commitAllowingStateLoss();

        }

        showPanel();

    }

    private void removeFragment(String tag) {
        // Does nothing when no fragment carries the tag.
        Fragment f = getSupportFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(f)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Plays the slide-out on the shared container and removes the tagged fragment only when the
     * animation ends; the container's visibility is left as it is.
     */
    private void removeFragmentAnimated(String tag) {
        if (panelAnimating) return;

        panelAnimating = true;

        Animation outAnim = AnimationUtils.loadAnimation(this, com.cyranor.cameralibrary.R.anim.a);
        this.panelContainer.startAnimation(outAnim);

        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                removeFragment(tag);

                panelAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    @Override
    public void dismiss() {
        this.hideMusicPanel();
    }

    /**
     * Same slide-out as removeFragmentAnimated, but ends by hiding the music fragment so it can be
     * shown again later.
     */
    private void hideMusicPanel() {

        if (panelAnimating) return;

        panelAnimating = true;

        Animation outAnim = AnimationUtils.loadAnimation(this, com.cyranor.cameralibrary.R.anim.a);
        this.panelContainer.startAnimation(outAnim);

        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                hideMusicFragment();

                panelAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }

    /**
     * Makes the container visible before the slide-in starts, so the animation plays on a shown
     * view.
     */
    private void showPanel() {

        if (panelAnimating) return;

        panelAnimating = true;

        panelContainer.setVisibility(View.VISIBLE);

        Animation inAnim = AnimationUtils.loadAnimation(this, com.cyranor.cameralibrary.R.anim.b);
        panelContainer.startAnimation(inAnim);

        inAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                panelAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


    }
    private boolean closeEmotionPanel() {
        // Returns true only when it actually closed the emotion panel, letting onBackPressed stop
        // there.
        if (emotionManager != null && emotionManager.isPanelShowing()) {
            emotionManager.hidePanel();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back closes layers in order: gift or member panel, visible music panel, emotion panel;
        // with two or more members it then asks before leaving, otherwise it leaves. Any exception
        // is printed and the press is dropped.
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG");
            if(fragment != null){
                removeFragmentAnimated("FRAGMENT_TAG");
                return;
            }

            Fragment musicFragment = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MUSIC");
            if (musicFragment != null && musicFragment.isVisible()) {
                hideMusicPanel();
                return;
            }

            if(closeEmotionPanel()){
                return;
            }

            if(members != null && members.size() >= 2){
                MessageDialog3 dialog = new MessageDialog3(this);
                dialog.setTitle(R.string.ld);
                dialog.setMessage(R.string.md);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setPositiveButton(R.string.nd, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        removeMusicFragment();

                        finish();
                    }
                });

                dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        dialog.dismiss();
                    }

                });

                dialog.setCancelable(true);
                dialog.show();

                return;
            }

            removeMusicFragment();

            finish();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideMusicFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MUSIC");
        if (f != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .hide(f)
                    .commitAllowingStateLoss();
        }
    }

    private void removeMusicFragment() {
        // Removes the music fragment only when it is hidden; a visible one is left in place while
        // the activity finishes.
        Fragment f = getSupportFragmentManager().findFragmentByTag("FRAGMENT_TAG_MUSIC");
        if (f != null) {
            if (f.isHidden()) {
                removeFragment("FRAGMENT_TAG_MUSIC");
            }
        }
    }

    private void requestScreenCapture() {
        // Request code 2 is the one onActivityResult matches; a missing projection service or no
        // activity able to handle the capture intent shows the same toast.
        MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (mediaProjectionManager != null) {
            Intent permissionIntent = mediaProjectionManager.createScreenCaptureIntent();

            if (this.getPackageManager().resolveActivity(permissionIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                startActivityForResult(permissionIntent, 2);
            } else {
                ToastUtils.show(R.string.ak);
            }
        } else {
            ToastUtils.show(R.string.ak);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs only on Android Q and later. Data present means capture was granted: the projection
        // intent goes to AudioStreamHub, streaming starts and the avatar animates. Null data means
        // it was declined, so audioRunning, already flipped on by the voice button, is reset.
        if (requestCode == 2) {
            BitmapUtil.runOnWorker(() -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (data != null) {
                        AudioStreamHub.setProjectionIntent(data);

                        updateMicState(true);

                        startAudioStreaming(targetId);

                        AnalyticsUtils.trackEvent("synch_voice_start");

                        if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
                            setHeadView(selfId, SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon());
                        }

                        setVoiceAnimating(true);
                    } else {
                        audioRunning = false;
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order here matters: views first, since later steps read them; then the RTC manager;
        // then the chat client or room id lookup; then the timer that needs the manager.
        super.onCreate(savedInstanceState);

        initViews();

        // Routes call audio to the loudspeaker for the whole screen.
        AppRTCAudioManager.getInstance().setSpeakerPhoneOn(true);

        roomType = getIntent().getIntExtra("type", 0);

        targetId = getIntent().getLongExtra("target_id", 0);

        // the P2P transfer with the friend follows the peer's connection state
        connectionListener = new PtpVideoSync(targetId, this);

        // Private rooms without a positive target id show a toast and finish before any RTC or
        // network setup.
        if (roomType > 0) {
            if (targetId <= 0) {
                BitmapUtil.showToastResId(R.string.sp);
                finish();
                return;
            }
        }

        onHostUpdated();

        try {
            // If reading the setting throws, voiceDisabled keeps its default of false and voice
            // stays on.
            voiceDisabled = (ImDbOpera.getInstance().getBooleaSetting("music_voice", 1) == 1) ? false : true;
        } catch (Exception e) {

        }


        if (!voiceDisabled) {
            initRtc();
        }

        if (roomType == 0) {
            roomId = getIntent().getLongExtra("room_id", 0);

            initChatClient();

            AnalyticsUtils.trackEvent("music_start_public");
        } else {
            // Private rooms get their room id asynchronously from MusicFavorites, keyed by the
            // room type and target id, through a RoomIdListener holding this activity.
            MusicFavorites.getMusicRoomId(roomType, targetId, new RoomIdListener(this));

            AnalyticsUtils.trackEvent("music_start_private");
        }

        ScreenShareController.getInstance().hideFloatWindow();

        listenPhoneState();

        // The reconnect timer exists only with voice, since it acts only on RTC peers.
        if (!voiceDisabled) {
            initTimers(); // 创建定时器：检查连接
        }

        // Shows the local user's avatar on the centre image until someone else speaks.
        if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
            setHeadView(selfId, SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon());
        }

        // Starts the call service here; onDestroy stops it.
        MyVoiceCallService.startCallService(MusicPrivateActivity.this);
    }

    private void initTimers() {
        // Built on the thread running onCreate, so messages run there: 1234 runs the connection
        // check and 1235 redials the user id carried in obj.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 1234: {
                        checkP2pConnection();
                        break;
                    }

                    case 1235: {
                        if (msg.obj != null) {
                            reconnectMember((Long) msg.obj);
                        }
                        break;
                    }
                }
            }
        };

        scheduler = new Timer(true); // new一个定时器类，并且设置为后台运行

        connectionCheckTask = new PlaybackTicker(this); // 定时任务

        // First run after 10 seconds, then every 2 seconds for as long as the timer lives.
        scheduler.schedule(connectionCheckTask, 10 * 1000, 2 * 1000); // 10秒后开始，之后每隔2秒执行一次
    }

    /**
     * Runs every 2 seconds. A down websocket is reconnected and the round ends there. Otherwise
     * each other member is skipped when connected, already known to the RTC manager, added less
     * than 10 seconds ago, of a lower or equal id, or past 10 redials; the rest get staggered
     * redial messages.
     */
    private void checkP2pConnection() {
        if (roomFull) {
            return;
        }

        // 1，信令不在线
        if (chatClient != null && !chatClient.isConnected()) {
            try {
                DebugLog.log("sloth, checkP2pConnection 当前WS连接状态: false");
                chatClient.reconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        DebugLog.log("sloth, checkP2pConnection 当前WS连接状态: true");

        int count = 1;
        if (members != null && members.size() > 0) {

            for (RoomMemberModel member : (List<RoomMemberModel>) members) {

                if (member == null || member.getUserId() <= 0 || member.getUserId() == selfId) {
                    continue;
                }

                try {
                    if (userStatusMap != null && userStatusMap.containsKey(member.getUserId())) {
                        boolean userStatus = (boolean) userStatusMap.get(member.getUserId());

                        if(userStatus){
                            continue;
                        }
                    }

                    if(rtcManager != null){

                        if(rtcManager.containsPeer(member.getUserId())){
                            continue;
                        }
                    }

                    if(lastReconnectMap != null && lastReconnectMap.containsKey(member.getUserId())){
                        long last = (long) lastReconnectMap.get(member.getUserId());
                        long offset = System.currentTimeMillis() - last;

                        if(offset < 1000 * 10 ){ //10秒以内不重连
                            continue;
                        }
                    }

                    // Only the side with the smaller id redials, so two members never dial each
                    // other at the same time.
                    if (member.getUserId() <= selfId) { // 只向ID比自己大的用户发起连接
                        continue;
                    }

                    int reconnectCount = getReconnectCount(member.getUserId());

                    if (reconnectCount > 10) {
                        DebugLog.log("sloth, reconnectOneMember 用户达到最大重连次数: " + reconnectCount);
                        continue;
                    }

                    DebugLog.log("sloth, reconnectOneMember 用户的重连次数: " + reconnectCount);

                    if (handler != null) {
                        Message message = handler.obtainMessage(1235, member.getUserId());

                        // count is read before it is incremented, so the first queued member is
                        // redialed after 2000 ms, the second after 4000 ms, and so on;
                        // reconnectMember checks the status again when the message arrives.
                        handler.sendMessageDelayed(message, count++ * 2000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            DebugLog.log("sloth, checkP2pConnection 定时检测是否有用户需要重连: " + (count == 1 ? false : true));

        }


    }

    /**
     * Tears down any old peer for the user, counts the attempt, then dials again with the current
     * mute state; a full room or a user already marked connected stops it first.
     */
    private synchronized void reconnectMember(long userId) {
        try {
            if (roomFull) {
                DebugLog.log("sloth, reconnectOneMember 房间满了: " + roomFull);
                return;
            }

            if (userStatusMap != null && userStatusMap.containsKey(userId)) {
                boolean userStatus = (boolean) userStatusMap.get(userId);

                if (userStatus) {
                    DebugLog.log("sloth, reconnectOneMember 用户状态不对: " + userId);
                    return;
                }
            }

            if (rtcManager != null) {
                try {
                    // A failure removing the old peer is printed and the redial still goes ahead.
                    rtcManager.removePeerConnection(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                DebugLog.log("sloth, reconnectOneMember 触发一个用户的重连动作: " + userId);

                increaseReconnectCount(userId);

                rtcManager.reconnectPeer(userId, true, micMode); // 这里要用到麦克风的mute
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void increaseReconnectCount(long userId) {
        // Non-positive ids are not counted; the first attempt stores 1, later ones add 1.
        if (userId <= 0) return;

        try {
            if (reconnectCountMap == null) {
                return;
            }

            if (reconnectCountMap.containsKey(userId)) {

                int count = (int) reconnectCountMap.get(userId);

                reconnectCountMap.put(userId, count + 1);

            } else {
                reconnectCountMap.put(userId, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getReconnectCount(long userId) {
        // Unknown or non-positive ids count as 0 attempts, so they pass the limit check.
        int count = 0;

        try {
            if (userId <= 0) return count;

            if (reconnectCountMap == null) {
                return count;
            }

            if (reconnectCountMap.containsKey(userId)) {

                count = (int) reconnectCountMap.get(userId);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    private void clearReconnectCounts() {
        if (reconnectCountMap != null) {
            reconnectCountMap.clear();
        }
    }

    private void clearReconnectInfo(long userId) {
        // Called when a peer connects, so a user who drops again later starts over with a fresh
        // redial count.
        try {
            DebugLog.log("sloth, clearOneReconnectInfo 清理一个用户的重连信息: " + userId);

            if (userId <= 0) return;

            if (reconnectCountMap == null) {
                return;
            }

            reconnectCountMap.remove(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHeadView(long userId, String headUrl) {
        // A repeated URL returns before anything changes, even when it belongs to another user, so
        // headUserId then still names the earlier user. A new URL sets the round image, records
        // the user, and loads the bitmap again at 1080 to set a blurred background.
        DebugLog.log("sloth......setHeadView...id: " + userId + "  url: " + headUrl);

        if (this.headUrl != null && this.headUrl.equals(headUrl)) {
            return;
        }

        if (headImage != null) {
            headImage.setImageUrl(headUrl);
        }

        this.headUserId = userId;

        this.headUrl = headUrl;

        BitmapLoader.loadImage(headUrl, 1080, new BitmapLoader.ImageLoadListener() {
            @Override
            public void onImageLoaded(Bitmap bitmap) {

                Drawable bluredBitmap = BitmapLoader.blurBitmap(bitmap, MusicPrivateActivity.this, 4);

                if (bluredBitmap != null && headBackground != null) {
                    headBackground.setImageDrawable(bluredBitmap);
                }
            }
        });
    }

    /**
     * Returns early when both the manager and the signal callback exist, so repeated calls build
     * one manager.
     */
    private void initRtc() {

        if (rtcManager != null && sdpListener != null) {
            return;
        }

        // Relays local WebRTC output over the websocket. The callback named onOffer sends its
        // description with the answer signal type and onAnswer sends with the offer type, so the
        // type on the wire follows the description each one carries.
        sdpListener = new PeerCallback() {

            @Override
            public void onOffer(long userId, SessionDescription answer) {

                MsgVideoCall call = new MsgVideoCall();
                call.setContent(answer.description);
                call.setSignal_type(MessageType.SIGNAL_TYPE_ANSWER);
                call.setSender_id(selfId);
                call.setReceiver_id(userId);
                call.setType(MessageType.CHAT_CALL_SIGNAL);
                call.setBusiness_type(1);

                Logger.info("sloth->Music sendAnswerSdp userId:" + userId);

                chatClient.sendVideoCall(1, roomId, userId, call);
            }

            @Override
            public void onAnswer(long userId, SessionDescription offer) {

                MsgVideoCall call = new MsgVideoCall();
                call.setContent(offer.description);
                call.setSignal_type(MessageType.SIGNAL_TYPE_OFFER);
                call.setSender_id(selfId);
                call.setReceiver_id(userId);
                call.setType(MessageType.CHAT_CALL_SIGNAL);
                call.setBusiness_type(1);

                Logger.info("sloth->Music sendOfferSdp userId:" + userId);

                chatClient.sendVideoCall(1, roomId, userId, call);
            }

            @Override
            public void onIceCandidate(long userId, IceCandidate iceCandidate) {

                MsgVideoCall call = new MsgVideoCall();
                // The candidate is sent as fastjson text; the receiving branch in
                // onVideoCallReceived reads back sdp, sdpMid and sdpMLineIndex from that JSON.
                call.setContent(JSON.toJSONString(iceCandidate));
                call.setSignal_type(MessageType.SIGNAL_TYPE_CANDIDATE);
                call.setSender_id(selfId);
                call.setReceiver_id(userId);
                call.setType(MessageType.CHAT_CALL_SIGNAL);
                call.setBusiness_type(1);

                Logger.info("sloth->Music sendLocalIceCandidate userId:" + userId);

                chatClient.sendVideoCall(1, roomId, userId, call);
            }
        };

        try {
            // A constructor failure shows a toast and leaves rtcManager null; the call sites below
            // test it before use.
            rtcManager = new MultiCallManager(this, getApplicationContext(), sdpListener, null, null, false, roomId,2,1, this, this);
        } catch (Exception e) {
            ToastUtils.show(R.string.so);
            e.printStackTrace();
        }
    }

    /**
     * Builds the one-to-one camera call with remoteUserId; its signals carry an rtc type, which
     * the receiving side uses to route video apart from voice. caller is true on the side whose
     * request was accepted.
     */
    final void initCamera(boolean caller) { // 初始化rtc
        Logger.info("cinema camera init CameraController");

        cameraController = new CallSourceController(this, caller, remoteUserId, new CallStatsListener() {

            @Override
            public void sendSessionDescription(SessionDescription sdp, int rtcType, long userId, boolean isOffer, boolean uuidExists) {
                if (chatClient == null) return;

                Logger.info("cinema camera onLocalSDP isOffer:" + isOffer);

                MsgVideoCall call = new MsgVideoCall();

                call.setContent(sdp.description);
                call.setSignal_type(isOffer ? MessageType.SIGNAL_TYPE_OFFER : MessageType.SIGNAL_TYPE_ANSWER);
                call.setSender_id(selfId);
                call.setReceiver_id(userId);
                call.setType(MessageType.CHAT_CALL_SIGNAL);
                call.setBusiness_type(1);
                call.setRtc_type(rtcType);

                chatClient.sendVideoCall(1, roomId, userId, call);
            }

            @Override
            public void sendIceCandidate(IceCandidate candidate, int rtcType, long userId, boolean rtcExists) {
                if (chatClient == null) return;

                Logger.info("cinema camera onLocalCandidate");

                MsgVideoCall call = new MsgVideoCall();

                call.setContent(JSON.toJSONString(candidate));
                call.setSignal_type(MessageType.SIGNAL_TYPE_CANDIDATE);
                call.setSender_id(selfId);
                call.setReceiver_id(userId);
                call.setType(MessageType.CHAT_CALL_SIGNAL);
                call.setBusiness_type(1);
                call.setRtc_type(rtcType);

                chatClient.sendVideoCall(1, roomId, userId, call);
            }

            @Override
            public void notifyCallConnected(long userId, boolean p2pConnected, boolean uuidExists) {
                Logger.info("cinema camera onConnected");

                // On connect the renderers are built if missing and both are shown, whatever the
                // layout mode.
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        setupCameraViews();

                        localRenderer.setVisibility(View.VISIBLE);
                        remoteRenderer.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void notifyCallEnded(long userId, boolean p2pConnected, boolean uuidExists) {
                Logger.info("cinema camera onSourceError");

                // A call that ends on its own is released here, and the renderer fields are
                // dropped so the next call rebuilds them.
                if (cameraController != null) {
                    cameraController.releaseAll();
                    cameraController = null;
                }

                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        setCameraVisible(false);

                        remoteRenderer = null;
                        localRenderer = null;
                    }
                });


            }

            @Override
            public void onRttUpdated(double score) {

            }
        });

        // Reuses the peer settings stored for the same user's voice link, when there is one, for
        // the camera call's setup.
        if (rtcManager != null) {
            MultiCallManager.PeerInfo info = rtcManager.getPeerInfo(remoteUserId);
            if (info != null) {
                cameraController.setTurnConfig(info);
            }
        }

        cameraController.onReconnect(false, false);
    }

    final void setCameraVisible(boolean isOn) {
        // Showing video first ensures the renderers exist, then follows the layout mode: both in
        // mode 0, only the local one in mode 1, only the remote one in mode 2.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                cameraOn = isOn;

                cameraButton.setSelected(cameraOn);

                if (isOn) {
                    setupCameraViews();

                    if (videoLayoutMode == 0) {
                        remoteRenderer.setVisibility(View.VISIBLE);
                        localRenderer.setVisibility(View.VISIBLE);
                    } else {
                        if (videoLayoutMode == 1) {
                            localRenderer.setVisibility(View.VISIBLE);
                        } else if (videoLayoutMode == 2) {
                            remoteRenderer.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    localRenderer.setVisibility(View.INVISIBLE);
                    remoteRenderer.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * 设置视频布局
     *
     * @param mode
     */
    private void setVideoLayout(int mode) {

        // Example with a 1080 by 600 container in mode 0: height 420, width 420 / 16 * 9 = 26 * 9
        // = 234 because the integer division truncates first, and each outer margin (1080 − 468) /
        // 3 = 204. Mode 1 or 2 uses the full 600 height, giving a width of 37 * 9 = 333.
        int height = videoContainer.getHeight();
        int width = videoContainer.getWidth();

        if (mode == 0) {
            // 本人框设置
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) localRenderer.getLayoutParams();
            localLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            localLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            localLayoutParams.height = (int) (height * 0.7);
            localLayoutParams.width = localLayoutParams.height / 16 * 9;
            localLayoutParams.setMargins((width - localLayoutParams.width * 2) / 3, 0, 0, 0);
            localRenderer.setLayoutParams(localLayoutParams);
            localRenderer.setVisibility(View.VISIBLE);

            // 对方框设置
            RelativeLayout.LayoutParams remoteLayoutParams = (RelativeLayout.LayoutParams) remoteRenderer.getLayoutParams();
            remoteLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            remoteLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            remoteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            remoteLayoutParams.height = (int) (height * 0.7);
            // The remote width is derived from the local height; both heights are equal here, so
            // the two tiles come out the same size.
            remoteLayoutParams.width = localLayoutParams.height / 16 * 9;
            remoteLayoutParams.setMargins(0, 0, (width - localLayoutParams.width * 2) / 3, 0);
            remoteRenderer.setLayoutParams(remoteLayoutParams);
            remoteRenderer.setVisibility(View.VISIBLE);
        } else if (mode == 1) {

            // 本人框设置
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) localRenderer.getLayoutParams();
            localLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            localLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            localLayoutParams.height = height;
            localLayoutParams.width = height / 16 * 9;
            localLayoutParams.setMargins(0, 0, 0, 0);
            localRenderer.setLayoutParams(localLayoutParams);
            localRenderer.setVisibility(View.VISIBLE);


            // 对方框设置
            remoteRenderer.setVisibility(View.INVISIBLE);
        } else if (mode == 2) {

            // 对方框设置
            RelativeLayout.LayoutParams remoteLayoutParams = (RelativeLayout.LayoutParams) remoteRenderer.getLayoutParams();
            remoteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            remoteLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            remoteLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            remoteLayoutParams.height = height;
            remoteLayoutParams.width = height / 16 * 9;
            remoteLayoutParams.setMargins(0, 0, 0, 0);
            remoteRenderer.setLayoutParams(remoteLayoutParams);
            remoteRenderer.setVisibility(View.VISIBLE);

            // 本人框设置
            localRenderer.setVisibility(View.INVISIBLE);
        }

        // Recorded last, after the views change, so the renderer click handlers toggle against the
        // mode now on screen.
        videoLayoutMode = mode;
    }

    private void setupCameraViews() {
        // Runs once per renderer lifetime, since the renderer fields are null only before the
        // first call or after a release, and only when a camera call exists to draw into.
        if (localRenderer == null && cameraController != null) {

            localRenderer = findViewById(R.id.J3);
            remoteRenderer = findViewById(R.id.I3);

            int radius = BitmapUtil.dpToPx(10);

            localRenderer.setOutlineProvider(new RoundOutlineProvider(radius));
            localRenderer.setClipToOutline(true);

            remoteRenderer.setOutlineProvider(new RoundOutlineProvider(radius));
            remoteRenderer.setClipToOutline(true);

            // 给本人框和对方框设置点击事件
            localRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果当前是非全屏模式，即0，点击后为本人全屏，如果当前是本人全屏模式，点击复原为非全屏模式

                    if (videoLayoutMode == 0) {
                        setVideoLayout(1);
                    } else {
                        setVideoLayout(0);
                    }

                }
            });

            remoteRenderer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果当前是非全屏模式，即0，点击后为对方全屏，如果当前是对方全屏模式，点击复原为非全屏模式
                    if (videoLayoutMode == 0) {
                        setVideoLayout(2);
                    } else {
                        setVideoLayout(0);
                    }

                }
            });

            // The starting split layout matches mode 0 of setVideoLayout but leaves visibility
            // alone; the caller decides which tiles to show.
            int height = videoContainer.getHeight();
            int width = videoContainer.getWidth();
            // 本人框设置
            RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams) localRenderer.getLayoutParams();
            localLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            localLayoutParams.height = (int) (height * 0.7);
            localLayoutParams.width = localLayoutParams.height / 16 * 9;
            localLayoutParams.setMargins((width - localLayoutParams.width * 2) / 3, 0, 0, 0);
            localRenderer.setLayoutParams(localLayoutParams);


            // 对方框设置
            RelativeLayout.LayoutParams remoteLayoutParams = (RelativeLayout.LayoutParams) remoteRenderer.getLayoutParams();
            remoteLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            remoteLayoutParams.height = (int) (height * 0.7);
            remoteLayoutParams.width = localLayoutParams.height / 16 * 9;
            remoteLayoutParams.setMargins(0, 0, (width - localLayoutParams.width * 2) / 3, 0);
            remoteRenderer.setLayoutParams(remoteLayoutParams);


            cameraController.setLocalRenderer(localRenderer);
            cameraController.setRemoteRenderer(remoteRenderer);
        }
    }


    final void initChatClient() {
        // The client reports back through this activity; onWsStatus logs in each time the
        // connection comes up.
        chatClient = new RoomWebSocketClient(this);

        chatClient.connectToServer();
    }

    private void listenPhoneState() {
        // On Android 12 and later it returns before registering, so phoneStateListener stays null
        // and onDestroy skips unregistering; on older versions an idle call state resets the audio
        // devices.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return;
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                try {
                    switch (state) {
                        case TelephonyManager.CALL_STATE_IDLE://空闲
                            DebugLog.log("sloth,----接收到空闲");
                            AppRTCAudioManager.getInstance().resetDevices();
                            break;
                        case TelephonyManager.CALL_STATE_RINGING://来电时
                            DebugLog.log("sloth,----接收到来电响铃，准备挂断视频或语音电话");
                            break;
                        case TelephonyManager.CALL_STATE_OFFHOOK://拨打或者通话中
                            DebugLog.log("sloth,----接收到通话中");
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                super.onCallStateChanged(state, phoneNumber);
            }
        };
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    private void initViews() {

        // Long-pressing a chat row opens a one-item menu that copies the message text.
        messageList = findViewById(R.id.W3);
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showMemberMenu(position);
                return true;
            }
        });


        inputLayout = findViewById(R.id.O3);
        inputEditText = findViewById(R.id.P3);
        emotionButton = findViewById(R.id.Y3);

        emotionLayout = findViewById(R.id.R3);
        // Ties the emotion panel to its button, the edit text and the input area so the helper can
        // swap keyboard and panel.
        emotionManager = new EmotionPanelController(emotionLayout, emotionButton, inputEditText, inputLayout);

        cameraLayout = findViewById(R.id.C3);
        micLayout = findViewById(R.id.M4);

        micModeButton = findViewById(R.id.O4);
        micModeText = findViewById(R.id.P4);
        voiceModeButton = findViewById(R.id.D5);
        voiceModeLayout = findViewById(R.id.B5);
        voiceModeText = findViewById(R.id.E5);
        cameraButton = findViewById(R.id.H3);
        videoLayout = findViewById(R.id.G3);
        cameraText = findViewById(R.id.M3);
        volumeButton = findViewById(R.id.Y5);
        volumeLayout = findViewById(R.id.Z5);

        micVolumeSeekBar = findViewById(R.id.a6);
        micVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress is stored and passed to setMaxBitrate; the stored value is applied
                // again to each peer that connects later.
                micVolume = progress;

                if (rtcManager != null) {
                    rtcManager.setMaxBitrate(micVolume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        volumePanel = findViewById(R.id.R5);

        playbackVolumeSeekBar = findViewById(R.id.S5);
        playbackVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Applied at once to AacPlayer, which decodes every incoming voice chunk.
                playbackVolume = progress;

                setPlaybackVolume(playbackVolume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        visitorList = findViewById(R.id.W5);
        panelContainer = findViewById(R.id.K9);
        // Button selection states start from the field defaults, so the controls match the flags
        // before any toggle.
        if (cameraButton != null) {
            cameraButton.setSelected(cameraOn);
        }
        if (voiceModeButton != null) {
            voiceModeButton.setSelected(voiceMode);
        }
        voiceModeText.setText(voiceMode ? R.string.j4 : R.string.i4);


        visitorAdapter = new VisitorAdapter();

        visitorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        visitorList.setAdapter(visitorAdapter);

        courseButton = findViewById(R.id.zj);
        courseButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showCourseDialog();
            }
        });

        backButton = findViewById(R.id.Ph);
        backButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                onBackPressed();
            }
        });

        linkButton = findViewById(R.id.tj);
        musicButton = findViewById(R.id.uj);

        linkButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {

                // The link message passes 0 for room type 1 and 1 for all others, along with the
                // target and room ids.
                if ((System.currentTimeMillis() - lastClickTime) > 5000) {
                    lastClickTime = System.currentTimeMillis();

                    ToastUtils.show(R.string.xd);

                    ImUtils.sendPrivateMusicLinkMessage(MusicPrivateActivity.this, targetId, roomType == 1 ? 0 : 1, roomId);
                }
            }
        });

        musicButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                showMusicPanel();
            }
        });

        headImage = findViewById(R.id.Aj);
        // 不可能非常大，直接加一个较大的限制
        headImage.setMaxBitmapSize(BitmapUtil.dpToPx(200));
        headImage.setRoundCorners(true, 0);

        headBackground = findViewById(R.id.Qh);

        microphoneIcon = findViewById(R.id.Ri);

        animatorSet = new AnimatorSet();

        // A stored value of 1 means the microphone is open; the button's selected state shows the
        // open microphone, the inverse of micMode.
        int seting = ImDbOpera.getInstance().getBooleaSetting("music_voice_state", 1);
        micMode = seting != 1;

        if(micModeButton != null){
            micModeButton.setSelected(!micMode);
        }

        micModeText.setText(micMode ? R.string.W1 : R.string.X1);

        KeyboardHeightWatcher keyboardHeightWatcher = new KeyboardHeightWatcher(findViewById(android.R.id.content), this);
        keyboardHeightWatcher.addListener(new KeyboardHeightWatcher.KeyboardCallback() {

            @Override
            public void onKeyboardHidden() {
                DebugLog.log("sloth, onSoftKeyboardClosed..... emotionBindManager.getCurrentStatus(): " + emotionManager.getCurrentStatus());

                // Status 2 is left alone, so hiding the keyboard while the emotion panel takes
                // over keeps the input visible; any other status resets the helper and hides the
                // input area.
                if (emotionManager.getCurrentStatus() == 2) {
                    return;
                }

                emotionManager.resetStatus();

                inputLayout.setVisibility(View.GONE);

                if (roomFull) {

                }
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                emotionManager.onKeyboardHeightChanged(keyboardHeight, ScreenInfo.getScreenHeight(MusicPrivateActivity.this));
            }
        });


        svgaImage = findViewById(R.id.ha);
        giftView = findViewById(R.id.fa);
        giftView.setViewCount(2);
        giftView.initialize();


        // SVGA gifts play once; finishing or tapping the view stops the animation and hides it.
        svgaImage.setLoops(1);
        svgaImage.setCallback(new SvgaCallback() {

            @Override
            public void onStep(int frame, double percentage) {
                DebugLog.log("sloth, SVGACallback onStep  " + frame);
            }

            @Override
            public void onRepeat() {
                DebugLog.log("sloth, SVGACallback onRepeat ");
            }

            @Override
            public void onFinished() {
                DebugLog.log("sloth, SVGACallback onFinished ");
                svgaImage.stopAnimation(true);
                svgaImage.setVisibility(View.GONE);
            }

            @Override
            public void onPause() {
                DebugLog.log("sloth, SVGACallback onPause ");
            }
        });

        svgaImage.setOnClickListener(v -> {
            DebugLog.log("sloth, SVGACallback setOnClickListener ");
            if (svgaImage != null) {
                svgaImage.stopAnimation(true);
                svgaImage.setVisibility(View.GONE);
            }
        });


        // 语音部分
        videoContainer = findViewById(R.id.K3);
        voiceLayout = findViewById(R.id.xj);
        voiceIcon = findViewById(R.id.wj);
        voiceText = findViewById(R.id.yj);
        muteButton = findViewById(R.id.vj);

        // Visible only while this user is not streaming; it tells AacPlayer to ignore incoming
        // audio for 3000 ms, then turns playback back on with a second toast.
        muteButton.setOnClickListener(new OnNoMultiClickListener() {
            @Override
            public void onNoMultiClick(View v) {
                ToastUtils.show(R.string.vd);
                AacPlayer.getInstance().setIgnore(true);
                BitmapUtil.postToMainDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AacPlayer.getInstance().setIgnore(false);
                        ToastUtils.show(R.string.wd);
                    }
                }, 3000);

            }
        });

        voiceLayout.setVisibility(View.VISIBLE);
        // Toggles this user's voice stream on Android Q and later only. Turning on reverts at once
        // if capture is busy, asks for screen capture permission when needed, and otherwise starts
        // streaming right away; turning off stops capture and tells the target the stream ended.
        voiceLayout.setOnClickListener(v -> {

            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    ToastUtils.show(R.string.ud);
                } else {
                    audioRunning = !audioRunning;
                    if (audioRunning) {

                        if (AudioStreamHub.isOccupied()) {

                            Toast.makeText(MusicPrivateActivity.this, R.string.za, Toast.LENGTH_LONG).show();

                            audioRunning = false;

                        } else if (AudioStreamHub.needsProjectionPermission()) {

                            // audioRunning stays true while the permission screen is open;
                            // onActivityResult either starts streaming or resets it.
                            requestScreenCapture();
                        } else {

                            if (SessionManager.getInstance().getCurrentUserOrRestore() != null) {
                                setHeadView(selfId, SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon());
                            }

                            setVoiceAnimating(true);
                            updateMicState(true);

                            startAudioStreaming(targetId);

                            AnalyticsUtils.trackEvent("synch_voice_start");
                        }
                    } else {

                        updateMicState(true);

                        AudioStreamHub.stopCapture();

                        AudioStreamHub.notifyStopped(targetId);

                       setVoiceAnimating(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        // Sets the voice button to match audioRunning without a toast.
        updateMicState(false);
    }

    private void kickMember(long userId) {
        // Kick requests go only through the websocket; without a client nothing is sent.
        if (chatClient != null) {
            chatClient.kickUser(1, userId, roomId);
        }

    }

    public void confirmKickMember(RoomMemberModel temp) {
        // The host cannot be kicked; other members get a confirmation dialog before the request is
        // sent.
        if (temp.getUserId() == hostId) return;

        DialogUtils.showNonCancelableDialog(this, R.string.D5, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                kickMember(temp.getUserId());

            }
        }, true);
    }

    private synchronized void putOnlineStatus(long userId, boolean isOnline) {
        onlineStatusMap.put(userId, isOnline);
    }

    private void sendCustomMessage(int type, long id, String text) {
        // Custom websocket messages carry their id and content in the extras map; without a client
        // nothing is sent and no error is shown.
        if (chatClient != null) {
            HashMap extras = new HashMap();
            extras.put("id", id);
            extras.put("content", text);

            chatClient.sendWithExtras(type, 1, roomId, 0, extras);
        }
    }

    private void showGift(GiftDataModel gift, RoomMemberModel member) {


        // Types 0, 1 and 2 are shown as static cards and type 3 as an SVGA animation plus a
        // preview card; a gift with an empty URL or any other type shows nothing.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (gift != null && CommonUtils.isNotEmptyText(gift.getGiftUrl())) {

                    if (gift.getType() == 1 || gift.getType() == 0 || gift.getType() == 2) { // 静态图

                        showGiftView(gift, member);
                    } else if (gift.getType() == 3) { //svga

                        showSvgaGift(gift, member);
                    }

                }
            }
        });

    }

    private void setPlaybackVolume(int volume) {
        AacPlayer.getInstance().changeVolume(volume);
    }

    private void showGiftView(GiftDataModel gift, RoomMemberModel member) {
        if (giftView != null && member != null) {
            giftView.setVisibility(View.VISIBLE);

            GiftModel giftModel = new GiftModel(1, gift.getGiftUrl(), member.getHeadIcon(), member.getUserName(), getResources().getString(R.string.f7));
            giftView.addGift(giftModel);
        }
    }

    private void showSvgaGift(GiftDataModel gift, RoomMemberModel member) {
        // The animation view is shown before decoding so the card and animation appear together;
        // the card uses the preview image and appends the gift name to its text.
        if (svgaImage != null) {
            svgaImage.setVisibility(View.VISIBLE);

            playSvgaGift(gift.getGiftUrl());

        }


        if (giftView != null && member != null) {
            giftView.setVisibility(View.VISIBLE);

            GiftModel giftModel = new GiftModel(1, gift.getGiftPreview(), member.getHeadIcon(), member.getUserName(), getResources().getString(R.string.f7) + gift.getName());
            giftView.addGift(giftModel);
        }
    }

    private void playSvgaGift(String gift) {

        // A malformed URL throws from new URL and is caught below, hiding the animation view; a
        // decode error hides it as well, and success loads the animation and starts at frame 0.
        try {
            SVGAParser parser = SVGAParser.Companion.shareParser();

            parser.setFrameSize(100, 100);

            URL url = new URL(gift);

            parser.decodeFromURL(url, new SVGAParser.ParseCompletion() {

                @Override
                public void onError() {
                    if (svgaImage != null) {
                        svgaImage.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onComplete(SVGAVideoEntity videoItem) {

                    if (svgaImage != null) {
                        svgaImage.setVisibility(View.VISIBLE);
                        svgaImage.setVideoItem(videoItem);
                        svgaImage.stepToFrame(0, true);
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if (svgaImage != null) {
                svgaImage.setVisibility(View.GONE);
            }
        }

    }


    public void startAudioStreaming(long userId) {
        // Each captured chunk goes over the data channel to every other member; the list is
        // rebuilt per chunk, so members who join or leave are picked up at once.
        AudioStreamHub.startCapture(userId, new AudioStreamHub.AudioListener() {
            @Override
            public void onAudioData(byte[] value, int length) {
                DebugLog.log("sloth......onBinaryData....准备发送的二进制数据...size: " + length);

                if (rtcManager != null) {

                    List userIdList = new ArrayList();

                    for (RoomMemberModel member : (List<RoomMemberModel>) members) {
                        userIdList.add(member.getUserId());
                    }

                    // The explicit boxing selects remove(Object), so the local user's id value is
                    // removed rather than an index.
                    userIdList.remove(Long.valueOf(selfId));

                    // With no other members nothing is sent.
                    if (CommonUtils.isNotEmptyCollection(userIdList)) {
                        rtcManager.sendBroadcastData(userIdList, value);
                    }
                }

            }

            @Override
            public void onStop() {

            }
        });
    }

    // 根据语音推流状态刷新语音按钮
    private void updateMicState(boolean showToast) {
        // While streaming the icon and text switch to the active look; -1 is opaque white. The
        // mute button hides during streaming, since muting incoming audio would serve no purpose
        // then.
        voiceIcon.setImageResource(audioRunning ? R.mipmap.s : R.mipmap.r);
        voiceText.setTextColor(audioRunning ? -1129642 : -1);
        if (showToast) {
            ToastUtils.show(audioRunning ? R.string.qd : R.string.td);
        }
        muteButton.setVisibility(audioRunning ? View.INVISIBLE : View.VISIBLE);
    }


    final void setVoiceAnimating(boolean isA) {
        // The head rotator is built once, turning 360 degrees every 25 seconds without end;
        // starting plays the 200 ms microphone swing, then the rotation, and does nothing when the
        // rotation is already running.
        if (headRotateAnimator == null && headImage != null) {
            headRotateAnimator = ObjectAnimator.ofFloat(headImage, "rotation", 0, 360f);
            headRotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            headRotateAnimator.setDuration(25000);
            headRotateAnimator.setInterpolator(new LinearInterpolator());
        }

        if (animatorSet == null) {
            animatorSet = new AnimatorSet();
        }

        if (isA) {
            if (headRotateAnimator != null && !headRotateAnimator.isRunning()) {
                if (micRingAnimator == null) {
                    micRingAnimator = ObjectAnimator.ofFloat(microphoneIcon, "rotation", -30f, -5f);
                    micRingAnimator.setDuration(200);
                    micRingAnimator.setRepeatMode(ObjectAnimator.RESTART);
                    micRingAnimator.setRepeatCount(0);
                    micRingAnimator.setInterpolator(new LinearInterpolator());
                }

                // Each start adds another play rule to the same AnimatorSet before starting it.
                animatorSet.play(micRingAnimator).before(headRotateAnimator);
                animatorSet.start();
                ringAnimating = true;
            }
        } else {
            // Stopping reverses and ends the swing, then cancels the rotation and moves its range
            // to start from the current angle, so the next start resumes from where the head
            // stopped.
            if (micRingAnimator != null) {
                micRingAnimator.reverse();
                micRingAnimator.end();
            }

            if (headRotateAnimator != null && headRotateAnimator.isRunning()) {
                headRotateAnimator.cancel();
                float currentRotation = (float) headRotateAnimator.getAnimatedValue();
                headRotateAnimator.setFloatValues(currentRotation, currentRotation + 360f);
            }
            ringAnimating = false;
        }
    }

    /**
     * 停止相关的动画
     */
    private void cancelAnimations() {
        // Ends all three animators and drops them; a later setVoiceAnimating call builds new ones
        // from scratch.
        try {
            if (headRotateAnimator != null) {
                headRotateAnimator.end();
                headRotateAnimator = null;
            }
            if (micRingAnimator != null) {
                micRingAnimator.end();
                micRingAnimator = null;
            }
            if (animatorSet != null) {
                animatorSet.end();
                animatorSet = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showMemberMenu(final int position) {

        // The click handler is made once and reads each row's tag as the row index, then closes
        // the popup.
        if (popupMenu == null) {
            popupMenu = new ClickItemHolder();

            View.OnClickListener gotoClick = new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int index = ((Integer) v.getTag()).intValue();

                    onMenuItemClicked(index);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            };

            popupMenu.setClickListener(gotoClick);
        }

        // The long-pressed position is stored as the holder's view type, and the single item maps
        // to index 1, the copy action.
        popupMenu.setViewType(position);

        if (popupWindow == null)
            popupWindow = new PopupMenuHelper();

        ArrayList items = new ArrayList();

        ArrayList indexs = new ArrayList();

        items.add(getString(R.string.Ef));
        indexs.add(1);

        popupMenu.setItems(indexs);

        String[] mItems = (String[]) items.toArray(new String[items.size()]);

        popupWindow.show(mItems, this, messageList, popupMenu);
    }

    private void onMenuItemClicked(int which) {
        // Returns when the stored position is negative or its message is null, or when the clicked
        // row has no mapped index; only index 1 does anything.
        if ((popupMenu.getViewType() < 0) || (messageAdapter.getItem(popupMenu.getViewType()) == null)) {
            return;
        }

        ArrayList indexItems = popupMenu.getItems();
        if ((indexItems == null) || (which >= indexItems.size())) {
            return;
        }

        int index = ((Integer) indexItems.get(which)).intValue();

        if (index == 1)
            copyMessage(popupMenu.getViewType(), 1);
    }

    public void copyMessage(int position, int operateType) {
        if (operateType == 1) {
            // Copies the message content as plain text with an empty label; any failure is caught
            // and shows a failure toast instead.
            try {
                SlothMsg msg = messageAdapter.getItem(position);

                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                clip.setPrimaryClip(ClipData.newPlainText("", msg.getContent()));
                ToastUtils.show(R.string.a6);
            } catch (Exception e) {
                ToastUtils.show(R.string.Z5);
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Dispatches taps by view id; each branch checks the object it needs, so a tap before
        // setup does nothing.
        int id = v.getId();

        if (id == R.id.M4) { // 切换麦克风模式
            // The toggle is ignored without an RTC manager, so the flag cannot drift from what the
            // peers apply.
            if (rtcManager != null) {
                micMode = !micMode;

                micModeButton.setSelected(!micMode);

                micModeText.setText(micMode ? R.string.W1 : R.string.X1);

                rtcManager.setAudioMute(micMode);

                AnalyticsUtils.trackEvent("cinema_set_micro_mode");
            }
        } else if (id == R.id.G3) { // 相机按钮

            AnalyticsUtils.trackEvent("cinema_click_photo_btn");

            // With video on, a tap pauses the call's media and hides the tiles; the call object is
            // kept so a later tap resumes it.
            if (cameraOn) { // 视频在播放
                cameraController.pauseMedia();

                setCameraVisible(false);

            } else {
                // Video needs exactly two members, with the other one as the remote party; any
                // other count resets remoteUserId to 0 and shows a toast.
                if (members.size() == 2) {// 间聊天，只弹2个人的邀请对话框
                    for (RoomMemberModel member : (List<RoomMemberModel>) members) {

                        if (member.getUserId() == selfId) continue; // 自己不用传给自己

                        remoteUserId = member.getUserId();
                        break;
                    }
                } else {
                    remoteUserId = 0l;
                }

                if (remoteUserId == 0l) { // 没有合适的userid用来视频
                    ToastUtils.show(R.string.U2);
                    return;
                }

                if (cameraController == null) { // 构建rtc会话

                    // A new call needs VIP status and camera permission; granting sends the
                    // request, and the call is built only when an agreeing response arrives.
                    if (SessionManager.getInstance().isVip()) {
                        XXPermissions.with(this)
                                .permission(Manifest.permission.CAMERA)
                                .interceptor(new PermissionInterceptor(R.string.X4))
                                .request(new OnPermissionCallback() {

                                    @Override
                                    public void onGranted(List<String> permissions, boolean all) {

                                        sendVideoRequest();

                                        BitmapUtil.showToastResId(R.string.V2);
                                    }

                                    @Override
                                    public void onDenied(List<String> permissions, boolean never) {

                                    }
                                });
                    } else {
                        DialogUtils.showVipDialogFromPage(this, getString(R.string.b1));
                    }
                } else { // 直接重启视频连接，不发送消息给对方

                    // An existing call resumes without any signal to the other side.
                    cameraController.resumeMedia();

                    setCameraVisible(true);
                }
            }
        } else if (id == R.id.B5) { // 语音模式按钮
            // Like the mic toggle, ignored without an RTC manager.
            if (rtcManager != null) {
                voiceMode = !voiceMode;
                voiceModeButton.setSelected(voiceMode);
                voiceModeText.setText(voiceMode ? R.string.j4 : R.string.i4);
                rtcManager.setRemoteAudioEnabled(voiceMode);

                AnalyticsUtils.trackEvent("cinema_set_voice_mode");
            }
        } else if (id == R.id.o4) { // 送礼
            AnalyticsUtils.trackEvent("cinema_click_gift_btn");
            showGiftPanel();
        } else if (id == R.id.u5 || id == R.id.N3) { // 激活键盘
            inputLayout.setVisibility(View.VISIBLE);
            messageList.setSelection(messageList.getCount() - 1);
            inputEditText.callOnClick();
        } else if (id == R.id.f4) { // 发送文字内容
            sendInputMessage();
            AnalyticsUtils.trackEvent("cinema_click_send_msg");
        } else if (id == R.id.Y5) { // 点击音量按钮，同时关闭按钮
            AnalyticsUtils.trackEvent("cinema_click_volume");

            // One tap shows or hides both the volume area and its panel together.
            if (volumeLayout != null) {
                if (volumeLayout.getVisibility() == View.VISIBLE) {
                    volumeLayout.setVisibility(View.GONE);

                    if (volumePanel != null) {
                        volumePanel.setVisibility(View.GONE);
                    }
                } else {
                    volumeLayout.setVisibility(View.VISIBLE);

                    if (volumePanel != null) {
                        volumePanel.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void onWsStatus(boolean connected) {
        // Logs in again on every reconnect with the current IM cookie; a disconnect only logs.
        DebugLog.log("sloth, WS server status: " + connected);

        if (connected) {

            if (chatClient != null) {
                chatClient.login(selfId, SlothChat.getInstance().getCookie());
            }

        }
    }

    @Override
    public void onHostExit() {
        // Calls onResult on the client with the room id once a room id exists, then clears every
        // redial count.
        Logger.debug("sloth->Music  onLogin roomId:" + roomId);
        if (roomId > 0 && chatClient != null) {
            chatClient.onResult(1, roomId);
        }

        clearReconnectCounts();
    }

    @Override
    public void onJoinInOut(int code, int bType, ChatRoomModel model) {
        Logger.info("sloth->Music onJoinInOut code:" + code + "  bType: " + bType + " room: " + model);
        // Code 0 means joined: member setup and the opening notices follow. Code 1016 adds a
        // notice, marks the room not accessible and hides the visitor and camera areas. Other
        // codes do nothing.
        if (code == 0) {

            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    onRoomJoined(model);
                    addInitialMessages();
                }
            });

        } else if (code == 1016) {

            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    addSystemMessage(getString(R.string.fg));

                    roomAccessible = false;
                    visitorList.setVisibility(View.GONE);
                    cameraLayout.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public void onPeerError(long userId) {
        // Reports the user as not connected to the P2P listener without changing userStatusMap.
        Logger.info("sloth->Music onUserConnectionError userId:" + userId);

        if (connectionListener != null) {
            connectionListener.onAutoAcceptChanged(userId, false);
        }
    }

    @Override
    public void onVideoCaptureError() {
        // The toast shows at most once per 6000 ms, but the event is tracked every time.
        if (System.currentTimeMillis() - audioVideoErrorTime > 6000) {
            BitmapUtil.showToastResId(R.string.wo);
            audioVideoErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_video_error");
    }

    @Override
    public void onFactoryCreateError() {
        if (System.currentTimeMillis() - factoryErrorTime > 6000) {
            BitmapUtil.showToastResId(R.string.vo);
            factoryErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_factory_error");
    }

    @Override
    public void onAudioTrackError() {
        if (System.currentTimeMillis() - audioErrorTime > 6000) {
            BitmapUtil.showToastResId(R.string.uo);
            audioErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_audio_error");
    }

    @Override
    public void onAudioRecordError() {
        if (System.currentTimeMillis() - audioErrorTime > 6000) {
            BitmapUtil.showToastResId(R.string.uo);
            audioErrorTime = System.currentTimeMillis();
        }
        AnalyticsUtils.trackEvent("multi_audio_record_error");
    }

    @Override
    public void onPeerStatus(long userId, boolean status) {
        // Goes through the synchronized setter so concurrent reports do not corrupt the map.
        putOnlineStatus(userId, status);
    }

    @Override
    public void onMessage(String message) {
        // Parses data channel text as JSON. Only types between 10001 and 10999 that end in 3 are
        // parsed as sync orders, and an order without a user id takes the one from its nested user
        // object.
        Logger.debug("sloth-->ptp Cinema dataChannel onMsgFromDataChannel:" + message);
        if (CommonUtils.isEmptyText(message)) return;

        JSONObject result = JSON.parseObject(message);

        int messageType = result.getIntValue("type");

        if (messageType > 10000 && messageType < 11000) {

            if (messageType % 10 != 3) {
                return;
            }

            CinemaSyncOrderModel order = JSON.parseObject(message, CinemaSyncOrderModel.class);

            if (order.getUserId() == 0l) {
                order.setUserId(result.getObject("user", RoomMemberModel.class).getUserId());
            }
        }
    }

    @Override
    public void onData(long userId, byte[] data) {

        try {
            // Every chunk refreshes the last voice time shared with AudioStreamHub and is decoded;
            // the avatar switch is checked separately.
            receivedAudio = true;

            lastAudioTime = System.currentTimeMillis();
            AudioStreamHub.lastVoiceTime = lastAudioTime;

            // The avatar changes only when the ring is idle or a different user is speaking, and
            // at most once per 400 ms; a speaker not in the member list or without an icon leaves
            // it unchanged.
            if (!ringAnimating || headUserId != userId) {

                if (lastAudioTime - lastAvatarTime > 400) {
                    lastAvatarTime = System.currentTimeMillis();

                    String headIcon = null;

                    for (RoomMemberModel member : (List<RoomMemberModel>) members) {
                        if (member != null && userId == member.getUserId()) {
                            headIcon = member.getHeadIcon();
                            break;
                        }
                    }

                    DebugLog.log("sloth....new avatar: " + headIcon);

                    if (CommonUtils.isNotEmptyText(headIcon)) {
                        final String icon = headIcon;

                        BitmapUtil.runOnWorker(() -> {
                            setHeadView(userId, icon);

                            setVoiceAnimating(true);
                        });
                    }
                }
            }

            // Decoding happens regardless of the avatar branch, so audio plays even when the
            // speaker is not in the list.
            AacPlayer.getInstance().decode(data, 0, data.length);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGiftSent(int types, int votes, int code, long giftId) {
    }

    /**
     * 收到送礼物消息
     *
     * @param bType    消息类型
     * @param user    送礼物的用户
     * @param gift  礼物
     */
    @Override
    public void onGiftReceived(int bType, RoomMemberModel user, GiftDataModel gift) {
        // Null user or gift events are ignored; the receiver name falls back to a default string
        // when the gift has no target or an empty name, then the notice and the animation follow.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {

                DebugLog.log("sloth, 收到有人送礼物消息，member: " + user + " model: " + gift);

                if (user == null || gift == null) return;

                String defaultContent = getString(R.string.b3);

                String receiver = defaultContent;

                if (gift.getSend_to() != null && CommonUtils.isNotEmptyText(gift.getSend_to().getUserName())) {
                    receiver = gift.getSend_to().getUserName();
                }

                addSystemMessage(String.format(getString(R.string.c3), user.getUserName(), receiver, gift.getName()));

                showGift(gift, user);
            }
        });
    }

    @Override
    public void onGiftPlayed(int type, int votes, RoomMemberModel member, GiftDataModel model) {
    }

    @Override
    public void onRoomClosed(int bType) {

    }

    @Override
    public void onCountChanged(int bType, int permission) {
        // Stores the new permission on the room model, which must already exist, and picks one
        // toast for 0 and another for any other value.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {

                cinemaModel.setPermission(permission);

                ToastUtils.show(permission == 0 ? R.string.o4 : R.string.ce);
            }
        });
    }

    /**
     * 服务器主动push的消息
     *
     * @param types
     * @param bType
     * @param user
     * @param payload
     */
    @Override
    public void onMessageReceived(int types, int bType, RoomMemberModel user, String payload) {
        // Pushed chat text is shown as a received row carrying the sender's avatar and name.
        addChatMessage(types, user, payload);
    }

    private void addChatMessage(int types, RoomMemberModel user, String payload) {

        // The user must be non-null, since its avatar, name and id fill the row; a non-empty
        // avatar puts the row through the adapter's avatar branch.
        BitmapUtil.runOnWorker(() -> {
            SlothMsg msg = new SlothMsg();

            msg.setContent(payload);

            msg.setMsgChatType(MessageType.MSG_TEXT);
            msg.setIsSend(0);

            msg.setImgPath(user.getHeadIcon());

            msg.setTalkerName(user.getUserName());
            msg.setTalkerId(user.getUserId());

            msg.setMsgTime(System.currentTimeMillis());

            messageAdapter.messages.add(msg);
            messageAdapter.notifyDataSetChanged();
            messageList.setSelection(messageList.getCount() - 1);
        });

    }

    /**
     * 处理成员额外信令，服务器主动push进来的
     *
     * @param types
     * @param bType
     * @param time
     * @param member
     * @param other
     */
    @Override
    public void onMemberExtraUpdated(int types, int bType, long time, RoomMemberModel member, HashMap other) {
        // Types above 10000 log how far the command's time is from this side's server-corrected
        // clock.
        if (types > 10000) {
            long localTime = toServerTime(System.currentTimeMillis());
            Log.d("sloth->Music ", String.format("收到命令, 代号:%d, 时钟:%d, 我方时钟:%d, 时钟差:%d", types, time, localTime, localTime - time));


            if (roomAccessible) {
                CinemaSyncOrderModel order = (CinemaSyncOrderModel) other.get("order");
            }
        }
    }

    /**
     * 房主变化回调
     *
     * @param bType
     * @param hostId
     */
    @Override
    public void onUserStatusChanged(int bType, long hostId) {
        // Host changes go through setHostId, which ignores the host id already stored.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                setHostId(hostId);
            }
        });
    }

    private void setHostId(long hostId) {
        // A real change updates the room model and refreshes the strip, since remove buttons
        // depend on who is host.
        if (this.hostId == hostId) return;

        this.hostId = hostId;
        cinemaModel.setHost(hostId);
        onHostUpdated();

        visitorAdapter.updateMembers(members);
    }

    /**
     * 房间信息获取回调
     *
     * @param code,
     * @param bType,
     * @param room
     */
    @Override
    public void onRoomInfoGot(int code, int bType, ChatRoomModel room) {
        Logger.info("sloth->Music onRoomInfoGot room: " + room + " code: " + code);
        // Code 0 stores the room and host, then asks to join, which leads to onJoinInOut; a null
        // room stops before joining, and any other code only shows a toast.
        if (code == 0) {

            cinemaModel = (CinemaModel) room;

            if (cinemaModel == null) return;

            BitmapUtil.runOnWorker(() -> cinemaModel.getOwner().getUserId());

            hostId = cinemaModel.getHost();

            if (chatClient != null ) {
                chatClient.joinInOutRoom(bType, selfId, roomId, true);
            }

        } else {
            BitmapUtil.runOnWorker(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(R.string.c7);
                }
            });
        }
    }

    @Override
    public void onRoomCreated(int code, int bType, ChatRoomModel model) {

    }

    /**
     * 用户rtc连接状态变化回调，自动重连用
     *
     * @param userId,
     * @param connect,
     * @param connectionUUID
     */
    @Override
    public void onPeerDisconnected(long peerId, boolean closed, String reason) {
        // The peer's tag serves as the connection id, so onUserConnectionStatus can ignore a drop
        // from a connection that has already been replaced.
        MultiCallManager.PeerInfo info = rtcManager == null ? null : rtcManager.getPeerInfo(peerId);
        onUserConnectionStatus(peerId, false, info == null ? null : info.peerTag);
    }

    /**
     * Synchronized so connect and drop reports for one user apply in order. Example: peer tag A
     * connects, then B reconnects and the map holds B; a late drop tagged A no longer matches and
     * is ignored, so the user stays connected.
     */
    public synchronized void onUserConnectionStatus(long userId, boolean connect, String connectionUUID) {
        Logger.info("sloth->Music onUserConnectionStatus userId:" + userId + " connect:" + connect + " connectionUUID: " + connectionUUID);

        if (connect) {
            connectionIdMap.put(userId, connectionUUID);
        } else {

            try {
                if (connectionIdMap != null) {
                    if (connectionIdMap.containsKey(userId)) {
                        String currentClientID = (String) connectionIdMap.get(userId);

                        // A stored null tag never counts as stale, so a drop always clears it.
                        if (currentClientID != null && !currentClientID.equals(connectionUUID)) { // 不相等，则说明已经有过期的连接需要释放

                            Logger.info("sloth->Music onUserConnectionStatus userId:" + userId + " 需要释放的连接已经过期了currentClientID :" + currentClientID + " connectionUUID: " + connectionUUID);
                            return;
                        }

                        connectionIdMap.remove(userId);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Marks the link state that the strip icon and the redial checks read.
        userStatusMap.put(userId, connect);

        if (connect) {
            // A new connection clears its redial count and gets the current mute, remote audio and
            // bitrate settings, so each new peer matches the controls.
            clearReconnectInfo(userId);

            if (rtcManager != null) {
                rtcManager.setAudioMute(micMode);
                rtcManager.setRemoteAudioEnabled(voiceMode);

                rtcManager.setMaxBitrate(micVolume);
            }
        }


        if (connectionListener != null) {
            connectionListener.onAutoAcceptChanged(userId, connect);
        }

        // A drop also removes the peer connection, which lets the periodic check dial the user
        // again later.
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                visitorAdapter.notifyDataSetChanged();

                if(!connect){
                    if(rtcManager != null){
                        rtcManager.removePeerConnection(userId);
                    }
                }
            }
        });
    }

    @Override
    public void onNoticeReceived(int bType, String content) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * 房间成员进出回调
     *
     * @param bType
     * @param member 进出的成员
     * @param hostId
     * @param in     true为进入，false为离开
     * @param active
     */
    @Override
    public void onMicStateChanged(int bType, RoomMemberModel member, long hostId, boolean in, boolean active) {
        // Null members are ignored; otherwise a join adds the member and a leave removes the
        // member and closes their peer connection.
        if (member == null) return;

        Logger.info("sloth->Music onSomeoneInOut:" + in + "  id:" + member.getUserId());

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (in) { // 有人进入
                    addMember(member);
                } else { // 有人离开
                    removeMember(member);
                }

                if (!in && rtcManager != null) {
                    rtcManager.removePeerConnection(member.getUserId());
                }
            }
        });

    }

    // 被移出房间：自己被移出则关闭页面，否则移除该成员
    @Override
    public void onMemberKicked(int bType, RoomMemberModel member) {
        // Being kicked yourself shows a toast and closes the screen; anyone else is removed from
        // the list with a notice.
        BitmapUtil.runOnWorker(() -> {
            if (member.getUserId() == selfId) {
                ToastUtils.show(R.string.Rt);
                finish();
                return;
            }

            removeMember(member);
        });
    }

    @Override
    public void onSeatChanged(int result, int type, int bType, long userId) {
        // Only bType 1 is shown, and only result code 2001 produces a toast.
        if (bType == 1) {
            showCodeToast(type, result);
        }
    }

    private void showCodeToast(int type, int code) {

        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (code == 2001) {
                    ToastUtils.show(R.string.Ng);
                }
            }
        });

    }

    /**
     * 收到服务器时钟，用于时间同步
     *
     * @param time
     */
    @Override
    public void onRoomDisbanded(long time) {
        // Each reply feeds one sample; three replies make one round in handleTimeSync.
        handleTimeSync(time);
    }

    /**
     * 收到rtc信令的通知
     *
     * @param bType
     * @param member  对方
     * @param message
     */
    @Override
    public void onVideoCallReceived(int bType, RoomMemberModel member, MsgVideoCall message) {

        // When allowed, voiceEnabled is also the agree flag sent back in audio responses.
        if (!voiceEnabled) {
            Logger.error("sloth->Music  收到rtc信令，但用户关闭语音。 userId:" + member.getUserId());
            return;
        }

        switch (message.getSignal_type()) {
            case MessageType.SIGNAL_TYPE_START_REQUEST: // 请求

                // Video requests go to a prompt task that lets the user answer; audio requests are
                // answered at once and the caller's settings are stored with the uuid of the
                // response.
                if (message.getRtc_type() == 3) { // 视频
                    BitmapUtil.runOnWorker(new VideoCallDialogTask(this, message));
                } else {

                    Logger.info("sloth->Music on REQUEST userId:" + member.getUserId());

                    try {

                        String relay = sendAudioResponse(member.getUserId(), voiceEnabled, message.getFrelay(), message.getRelay());

                        if (rtcManager != null) {
                            Logger.info("sloth->Music on REQUEST userId:" + member.getUserId() + " frelay: " + message.getFrelay() + " relay: " + message.getRelay());
                            rtcManager.putPeerInfo(member.getUserId(), message.getFrelay(), message.getRelay(), relay);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;

            case MessageType.SIGNAL_TYPE_OFFER: { // 收到对方发来的offer

                // Offers with rtc type 3 go to the camera call when it exists; all others go to
                // the voice peer of the sender, looked up by sender id.
                SessionDescription offer = new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm("offer"),
                        message.getContent()
                );

                Logger.info("sloth->Music on OFFER userId:" + member.getUserId());

                if (message.getRtc_type() == 3) {
                    if (cameraController != null) {

                        Logger.info("cinema camera on OFFER");
                        cameraController.onRemoteDescription(offer, true, 3);
                    }
                } else {
                    if (rtcManager != null) {
                        rtcManager.setRemoteDescription(message.getSender_id(), offer);
                    }
                }
                break;
            }

            case MessageType.SIGNAL_TYPE_ANSWER: { // 收到对方发来的answer

                SessionDescription answer = new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm("answer"),
                        message.getContent()
                );

                Logger.info("sloth->Music on ANSWER userId:" + member.getUserId());

                if (message.getRtc_type() == 3) {
                    if (cameraController != null) {

                        Logger.info("cinema camera on ANSWER");
                        cameraController.onRemoteDescription(answer, false, 3);
                    }
                } else {

                    if (rtcManager != null) {
                        rtcManager.setRemoteDescription(message.getSender_id(), answer);
                    }
                }

                break;
            }

            case MessageType.SIGNAL_TYPE_CANDIDATE: { // 收到对方的ice消息

                // Expects the JSON form sent by the local candidate callbacks; anything missing a
                // field is dropped without a log. Video candidates go to the camera call, voice
                // ones to the sender's peer.
                JSONObject candidateJson = JSON.parseObject(message.getContent());

                if (candidateJson != null && candidateJson.containsKey("sdp") && candidateJson.containsKey("sdpMid")
                        && candidateJson.containsKey("sdpMLineIndex")) {
                    IceCandidate candidate = new IceCandidate(candidateJson.getString("sdpMid"),
                            candidateJson.getIntValue("sdpMLineIndex"), candidateJson.getString("sdp"));

                    Logger.info("sloth->Music on CANDIDATE userId:" + member.getUserId());

                    if (message.getRtc_type() == 3) {
                        if (cameraController != null) {

                            Logger.info("cinema camera on CANDIDATE");
                            cameraController.onLocalIceCandidate(candidate, 3);
                        }
                    } else {
                        if (rtcManager != null) {
                            rtcManager.addRemoteIceCandidate(message.getSender_id(), candidate);
                        }
                    }
                }

                break;
            }

            case MessageType.SIGNAL_TYPE_START_RESPONSE: // 对方回复了呼叫请求

                Logger.info("sloth->Music sloth on RESPONSE userId:" + member.getUserId());

                // An agreed video response builds the camera call here as the caller and shows the
                // tiles; a refusal shows a toast.
                if (message.getRtc_type() == 3) {

                    if (message.getIs_agree() == 1) {
                        cameraOn = true;

                        cameraButton.setSelected(cameraOn);

                        initCamera(true); // 发起者在这里初始化createPC

                        setCameraVisible(true);
                    } else {
                        BitmapUtil.showToastResId(R.string.W2);
                    }

                } else {
                    if (message.getIs_agree() == 1 && rtcManager != null) {

                        Logger.info("sloth->Music on RESPONSE userId:" + member.getUserId() + " frelay: " + message.getFrelay() + " relay: " + message.getRelay());

                        // Example: the first agreed response at time T is added after 500 ms and
                        // sets answerTime; one at T+200 is also delayed 500 ms; one at T+800 is
                        // added at once. answerTime is set only once.
                        if (!firstAnswer && (System.currentTimeMillis() - answerTime) >= 500) {

                            BitmapUtil.runOnWorker(() -> rtcManager.addPeerConnection(member.getUserId(), true, micMode, message.getFrelay(), message.getRelay(), message.getUuid()));

                        } else {
                            firstAnswer = false;

                            if (answerTime <= 0) {
                                answerTime = System.currentTimeMillis();
                            }

                            BitmapUtil.postToMainDelayed(() -> rtcManager.addPeerConnection(member.getUserId(), true, micMode, message.getFrelay(), message.getRelay(), message.getUuid()), 500);
                        }
                    }
                }

                break;

            case MessageType.SIGNAL_TYPE_ENDCALL: // 对方断开语音呼叫

                // Marks the user disconnected at once; the notify task updates the rest.
                userStatusMap.put(member.getUserId(), false);

                BitmapUtil.runOnWorker(new ModelNotifyTask(this, member));

                break;

            default:
                break;
        }

    }

    /**
     * Teardown order: timers and the phone listener, video, the pending adapter task, leaving the room, the RTC manager,
     * animations, audio capture, then the call service. Each step sits in its own try, so one
     * failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {

        try {
            if (scheduler != null) {
                scheduler.cancel();
                scheduler = null;
            }
            if (handler != null) {
                // Dropping queued messages stops any pending check or redial from running after
                // teardown.
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (phoneStateListener != null) {
                TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
                phoneStateListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (cameraController != null) {
                cameraController.releaseAll();
                cameraController = null;
                setCameraVisible(false);

                remoteRenderer = null;
                localRenderer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (timeoutTask != null) {
                // Removes the adapter's pending 30-second task so it does not fire after the
                // screen is gone.
                BitmapUtil.removeMainCallbacks(timeoutTask);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (chatClient != null) {
                // Leaves the room before the RTC manager disconnects; a failure here is printed
                // and teardown continues.
                chatClient.leaveRoom(1, selfId, roomId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (rtcManager != null) {
                rtcManager.disconnect();
                rtcManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        cancelAnimations();

        try {
            // Capture is stopped, and the target told, only when this side was streaming.
            if (audioRunning) {
                AudioStreamHub.stopCapture();

                AudioStreamHub.notifyStopped(targetId); // 语音结束

                audioRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stops the service started in onCreate.
        MyVoiceCallService.stopCallService(this);

        ((PtpVideoSync) connectionListener).release();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen stays on only while the activity is in the foreground; onPause clears the
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
