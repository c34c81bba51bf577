/*
 * Runs a shared movie room in which a signalling client joins the room, a clock offset to the
 * server is measured, and numbered sync orders keep each member's player in step with the host's.
 * The startup chain is onCreate connecting the client, onWsStatus logging in, onRoomInfoGot
 * storing the room and calling enterRoom, and onJoinInOut reporting the join, after which
 * onJoinedRoom starts clock sampling and per-peer voice setup. Player callbacks turn local play,
 * seek and buffering into outgoing orders whose codes end in 1. Incoming orders arrive through
 * onMemberExtraUpdated and dealWithOrder with codes ending in 3. hostId, memberCount, clockOffset,
 * playState and the pending flags are shared by both paths, and most handlers move to the main
 * thread before touching views. Voice peers are negotiated through MultiCallManager, whose offers,
 * answers and candidates travel over the same signalling client that also carries text chat.
 */
package com.fenvirel.chatroom.cinema;

import app.dialog.MessageDialog3;
import app.dialog.RechargeDialog;

import app.rtc.MultiCallManager;
import app.rtc.PeerCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.base.LabelItem;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.chatroom.cinema.player.CinemaPlayerLayout;
import com.fenvirel.chatroom.cinema.player.CinemaPlayerListener;
import com.fenvirel.chatroom.cinema.select.CinemaSelectMovieActivity;
import com.fenvirel.chatroom.model.ChatRoomModel;
import com.fenvirel.chatroom.model.CinemaModel;
import com.fenvirel.chatroom.model.CinemaSyncOrderModel;
import com.fenvirel.chatroom.model.MovieModel;
import com.fenvirel.chatroom.model.RoomMemberModel;
import com.fenvirel.im.activity.ImFriChooseActivity;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.im.chat.MessageType;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.chat.SlothChatManager;
import com.fenvirel.im.chat.chatbodys.MsgText;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.videocall.AppRTCAudioManager;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.synchfun.R;
import com.fenvirel.videoplayer.newexoplayer.ExoBitrateConfig;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.view.gift.svga.models.GiftDataModel;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import app.call.CinemaSignalClient;
import app.call.CinemaSignalListener;

import app.util2.EmotionPanelController;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.EmojiHelper;
import app.util2.KeyboardHeightWatcher;
import app.util2.ScreenInfo;
import app.util2.ToastUtils;
import com.fenvirel.utils.UiHelper;
import app.util2.DialogUtils;

/**
 * Receives signalling events from CinemaSignalClient, player events from CinemaPlayerLayout and
 * peer media events from MultiCallManager, all through the overrides below.
 */
public class CinemaActivity extends BaseActivity implements CinemaSignalListener, CinemaPlayerListener, MultiCallManager.MediaEventListener {
    private RecyclerView visitorList;
    private WebImageView hostAvatar;
    private ImageView onlineIndicator;
    private ListView messageList;
    private TextView titleText;
    private TextView introText;
    private TextView hostNameText;
    private TextView syncLabel;
    private Switch syncSwitch;
    private ImageView keyboardButton;
    private ImageView emojiButton;
    private EditTextPreIme inputEdit;
    private TextView sendButton;
    private View inputPanel;
    CinemaPlayerLayout playerLayout;
    private View coverView;
    private ImageView loadingMask;
    private TextView hintText;
    private View selectMovieButton;
    CinemaSignalClient chatRoomClient;
    private ImageView rewardButton;

    /**
     * Taken from the room_id intent extra and 0 when the extra is absent; onHostExit skips the
     * client call for a zero id.
     */
    long roomId;
    private int memberCount;
    /**
     * onJoinedRoom sets up voice only while the joined member count is at most this value; above
     * it the mic and camera buttons are hidden.
     */
    private final int maxSeats = 6;
    /**
     * Raw list of RoomMemberModel entries, self and host included. memberCount is reassigned from
     * its size after every change, and addMember and removeMember are synchronized on the
     * activity.
     */
    List members = new ArrayList();
    private long hostId;
    private MessageAdapter messageAdapter;
    /**
     * Read once from the session when the activity instance is constructed.
     */
    long selfUserId = SessionManager.getInstance().getUserId();
    /**
     * Used both as the id of the outgoing message shown locally and as the id sent with it, then
     * incremented, so the first message carries 0.
     */
    private long nextMessageId = 0L;
    VisitorAdapter visitorAdapter;
    private TextView inputHintText;
    private ImageView micButton;
    private ImageView cameraButton;
    MultiCallManager webRtcClient;
    /**
     * Mirrors the sync switch. While false, sendOrderRaw drops every outgoing order except 10121,
     * and onMemberExtraUpdated does not apply incoming orders.
     */
    private boolean syncEnabled = true;
    /**
     * Set by requestPlayPosition and cleared by the first 10153 order, so applyInitialPosition
     * acts once per request.
     */
    private boolean pendingJoinPlay;
    private PeerCallback rtcListener;
    private boolean micMuted;
    private final int modeFlag = 1;
    private boolean voiceEnabled = true;
    /**
     * needResumeSync and needStartAfterLoad record which local action opened a sync round;
     * onPlayerReset reads and clears them when a 10123 order arrives.
     */
    private boolean needResumeSync;
    private boolean needStartAfterLoad;
    /**
     * pendingSync, pendingResume and pendingPlay are one-shot follow-ups checked when the player
     * moves from state 2 to 3, in the order resume, play, sync; only the first one set fires per
     * transition.
     */
    private boolean pendingSync;
    private boolean pendingResume;
    private boolean pendingPlay;
    /**
     * Makes the next 2-to-3 transition hide the sync mask; set after a load started by clock sync
     * or by applyInitialPosition.
     */
    private boolean autoPlayPending;
    private boolean videoEnabled = true;
    /**
     * Set by seekPlayer so the 3-to-2 change a seek causes is not taken as a stall; cleared once
     * state 2 is reached.
     */
    private boolean seekPending;

    /**
     * Last state reported by the player; -1 before the first report and again after each
     * loadMovie.
     */
    private int playState = -1;
    /**
     * Local time at which the latest clock query went out; each clock sample is the server clock
     * minus this value.
     */
    private long localSyncTime;
    /**
     * Server clock minus local clock in ms. It stays 0 until three samples agree and is reset to 0
     * after a failed batch; toServerTime adds it and toLocalTime subtracts it.
     */
    private long clockOffset;
    private View retryButton;
    /**
     * Starts true and is cleared by hideSyncMask; the sync switch listener only hides the mask
     * when this is still true.
     */
    private boolean maskVisible=true;

    private EmotionPanelController emotionKeyboard;
    private EmotionLayout emotionLayout;
    private int syncAttempts = 0;
    private float playbackRate = 1f;
    /**
     * Holds Long sample differences; it is drained after every third sample whether or not the
     * batch succeeds.
     */
    private List clockSamples = new ArrayList();
    /**
     * Wait before the next batch after a failed one. It doubles on each failure, so the first
     * retry comes after 40 ms, then 80, and so on.
     */
    private long syncIntervalMs = 20L;
    CinemaModel cinema;
    /**
     * Batch counter starting at 1; once it passes 8, clock sync gives up with a toast.
     */
    private int syncTryCount = 1;
    private MovieModel movie;
    /**
     * Maps a user id to a Boolean peer-connection state; the host indicator and visitor list read
     * it, and users without an entry count as offline.
     */
    private HashMap connectionStatus = new HashMap();
    /**
     * Set while a co-watch start or seek round is open; adjustPlaybackRate does nothing while it
     * is true.
     */
    private boolean isSyncing;
    private boolean needResync;
    /**
     * The single pending "hide mask and play" task: scheduleDelayedPlay replaces it and
     * cancelDelayedSeek removes it.
     */
    private Runnable delayedSeekTask;

    /**
     * Copies the movie from the room model into the field; the title is only rewritten for a
     * non-null movie, so the previous title stays when there is none.
     */
    private void updateMovieInfo() {
        movie = cinema.getMovie();
        if (movie != null) {
            titleText.setText(movie.getName());
        }

    }

    /**
     * Runs once three clock samples agree. A lone member and the host load from position 0 with
     * autoplay, while any other member asks the host for its position instead of loading.
     */
    private void onClockSynced() {
        appendSystemMessage("同步时钟成功，开始加载视频");
        if (isAlone()) {
            loadMovie(0, true);
            autoPlayPending = true;
            return;
        }
        if (isHostPlayer()) {
            hideSyncMask();
            loadMovie(0, true);
        } else {
            // Playback for a guest starts when the 10153 answer reaches applyInitialPosition,
            // because pendingJoinPlay is set here.
            requestPlayPosition();
        }
    }

    /**
     * Builds the PeerCallback that relays local SDP and ICE data to a single user through
     * chatRoomClient.sendVideoCall, then replaces any previous MultiCallManager after
     * disconnecting it so two managers are not live at once. The new manager starts unmuted.
     */
    private void initRtc() {
        rtcListener = new PeerCallback() {
            @Override
            public void onOffer(long userId, SessionDescription sessionDescription) {
                // The local description is tagged SIGNAL_TYPE_ANSWER before it is relayed;
                // onVideoCallReceived turns each incoming tag back into the matching
                // SessionDescription type.
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setContent(sessionDescription.description);
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_ANSWER);
                msgVideoCall.setSender_id(selfUserId);
                msgVideoCall.setReceiver_id(userId);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(1);
                Logger.info("Cinema sendAnswerSdp userId:" + userId);
                //向服务器发送
                chatRoomClient.sendVideoCall(1, roomId, userId, msgVideoCall);
            }

            @Override
            public void onAnswer(long userId, SessionDescription sessionDescription) {
                // The local description is tagged SIGNAL_TYPE_OFFER before it is relayed to the
                // peer.
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                msgVideoCall.setContent(sessionDescription.description);
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_OFFER);
                msgVideoCall.setSender_id(selfUserId);
                msgVideoCall.setReceiver_id(userId);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(1);
                Logger.info("Cinema sendOfferSdp userId:" + userId);
                chatRoomClient.sendVideoCall(1, roomId, userId, msgVideoCall);
            }

            @Override
            public void onIceCandidate(long userId, IceCandidate iceCandidate) {
                MsgVideoCall msgVideoCall = new MsgVideoCall();
                // The candidate is sent as fastjson text; the receiver rebuilds it from the sdp,
                // sdpMid and sdpMLineIndex keys and drops it if any key is missing.
                String content = JSON.toJSONString(iceCandidate);
                msgVideoCall.setContent(content);
                msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_CANDIDATE);
                msgVideoCall.setSender_id(selfUserId);
                msgVideoCall.setReceiver_id(userId);
                msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
                msgVideoCall.setBusiness_type(1);
                Logger.info("Cinema sendLocalIceCandidate userId:" + userId);
                chatRoomClient.sendVideoCall(1, roomId, userId, msgVideoCall);
            }
        };
        if (webRtcClient != null) {
            webRtcClient.disconnect();
        }
        webRtcClient = new MultiCallManager(this, getApplicationContext(), rtcListener, null, null, false, roomId, 2, this);
        webRtcClient.setAudioMute(false);
    }

    /**
     * Request 101 comes from the friend chooser opened in invite mode and returns a long array of
     * friend ids under "friends". Requests 102 and 103 both hand the picked MovieModel to
     * onMoviePicked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101 && resultCode == 101) {
            sendCinemaLink(data.getExtras().getLongArray("friends"));
        } else if (requestCode == 102 && resultCode == 1) {
            onMoviePicked((MovieModel) data.getSerializableExtra("data"));
        } else if (requestCode == 103 && resultCode == 1) {
            onMoviePicked((MovieModel) data.getSerializableExtra("data"));
        }
    }

    /** The movie the user picked in the movie picker. */
    void onMoviePicked(MovieModel model) {
        changeMovie(model);
    }

    /**
     * Posts to the main thread so signalling callbacks on other threads can call it.
     */
    private void loadHostAvatar(String headIcon) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hostAvatar.setCircleAvatarImageUrls(headIcon);
            }
        });
    }

    /**
     * Landscape gives the player the full height and hides the title and chat. Portrait restores a
     * 16:9 height from the screen width (1080 px wide gives 1080 * 9 / 16 = 607 px after integer
     * division) and shows them again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ViewGroup.MarginLayoutParams layoutParams = null;
        if (playerLayout != null) {
            layoutParams = (ViewGroup.MarginLayoutParams) playerLayout.getLayoutParams();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (layoutParams != null) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                playerLayout.setLayoutParams(layoutParams);
            }
            dismissTitle();
            findViewById(R.id.chat_container).setVisibility(View.GONE);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (layoutParams != null) {
                layoutParams.height = ScreenInfo.screenWidth * 9 / 16;
                playerLayout.setLayoutParams(layoutParams);
            }
            showTitle();
            findViewById(R.id.chat_container).setVisibility(View.VISIBLE);
        }
        // The player receives the raw orientation constant to pick its resize mode.
        playerLayout.setResizeMode(getResources().getConfiguration().orientation);
    }

    /**
     * Binds every view and listener. It must run before any signalling callback, because those
     * callbacks write to these views.
     */
    private void initViews() {
        playerLayout = findViewById(R.id.cinema_player);
        messageList = findViewById(R.id.message_list);
        messageAdapter = new MessageAdapter();
        messageList.setAdapter(messageAdapter);
        inputPanel = findViewById(R.id.input_panel);
        emojiButton = findViewById(R.id.emoji_button);
        inputEdit = findViewById(R.id.input_edit);
        keyboardButton = findViewById(R.id.keyboard_button);
        sendButton = findViewById(R.id.send_button);
        emotionLayout = findViewById(R.id.emotion_layout);
        // The controller switches between the soft keyboard and the emoji panel for the input row.
        emotionKeyboard = new EmotionPanelController(emotionLayout, keyboardButton, inputEdit, inputPanel);
        titleText = findViewById(R.id.movie_title);
        introText = findViewById(R.id.movie_intro);
        syncLabel = findViewById(R.id.sync_label);
        syncSwitch = findViewById(R.id.sync_switch);
        micButton = findViewById(R.id.mic_button);
        rewardButton = findViewById(R.id.reward_button);
        cameraButton = findViewById(R.id.camera_button);
        cameraButton.setSelected(videoEnabled);
        inputHintText = findViewById(R.id.input_hint);
        hostAvatar = findViewById(R.id.host_avatar);
        onlineIndicator = findViewById(R.id.host_online);
        visitorList = findViewById(R.id.visitor_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        visitorList.setLayoutManager(layoutManager);
        visitorAdapter = new VisitorAdapter();
        visitorList.setAdapter(visitorAdapter);
        // Sets a 16:9 height from the screen width. The cast assumes the player sits in a
        // RelativeLayout.
        ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) playerLayout.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ScreenInfo.screenWidth * 9 / 16;
            playerLayout.setLayoutParams(layoutParams);
        }
        coverView = findViewById(R.id.cover_view);
        // The same params object is handed to the cover and, below, to the loading mask, so both
        // overlays take the player's size.
        coverView.setLayoutParams(layoutParams);
        hintText = findViewById(R.id.hint_text);
        selectMovieButton = findViewById(R.id.select_movie);
        selectMovieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A room opened without a wall_id extra counts as private for the movie picker.
                boolean isPrivateCinema = CommonUtils.isEmptyText(getIntent().getStringExtra("wall_id"));
                startActivityForResult(new Intent(CinemaActivity.this, CinemaSelectMovieActivity.class).putExtra("isPrivateCinema", isPrivateCinema), 102);
            }
        });
        retryButton = findViewById(R.id.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A lone member reloads locally from 0. Otherwise the current movie is re-sent
                // through changeMovie, which only the host may do, so a guest gets the denial
                // toast instead.
                if (isAlone()) {
                    loadMovie(0, true);
                } else {
                    changeMovie(movie);
                }
                retryButton.setVisibility(View.GONE);
                coverView.setVisibility(View.GONE);
            }
        });
        loadingMask = findViewById(R.id.loading_mask);
        loadingMask.setLayoutParams(layoutParams);
        // Consumes taps while the mask is shown
        loadingMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        playerLayout.setActivity(this);
        playerLayout.setListener(this);
        // Toggling the switch fires its change listener below, so tapping the label behaves like
        // tapping the switch.
        syncLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                syncSwitch.toggle();
            }
        });
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reward goes to the room owner with the history_id extra and the amount
                // chosen in the dialog; without owner data only a toast is shown.
                if(cinema != null && cinema.getOwner() != null){
                    RechargeDialog dialog = new RechargeDialog(CinemaActivity.this);
                    dialog.setOnConfirmListener(new RechargeDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm(int price) {
                            String historyId = getIntent().getStringExtra("history_id");
                            rewardHost(historyId, cinema.getOwner().getUserId(), price);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }else{
                    ToastUtils.showToast("无法获取房主信息");
                }
            }
        });
        // Selected means the microphone is live, which matches micMuted starting false.
        micButton.setSelected(true);

        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the mute flag, mirrors it inverted on the button and pushes it to the RTC
                // manager.
                micMuted = !micMuted;
                micButton.setSelected(!micMuted);
                webRtcClient.setAudioMute(micMuted);
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips videoEnabled, shows it as the selected state and passes it to
                // webRtcClient.setRemoteAudioEnabled.
                videoEnabled = !videoEnabled;
                cameraButton.setSelected(videoEnabled);
                webRtcClient.setRemoteAudioEnabled(videoEnabled);
            }
        });

        inputHintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPanel.setVisibility(View.VISIBLE);
                // Scrolls to the newest message before opening the keyboard through the edit box's
                // click handler.
                messageList.setSelection(messageList.getCount() - 1);
                inputEdit.callOnClick();
            }
        });
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputPanel.setVisibility(View.VISIBLE);
                // Panel type 2 is the value the keyboard watcher below checks to keep the input
                // row open.
                emotionKeyboard.showPanel(2);
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChatMessage();
            }
        });
        // Turning sync off while the mask is up hides it and resets speed to 1 so the player stops
        // any catch-up rate. Turning it on asks the host for its position, as a guest does when
        // first joining.
        syncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                syncEnabled = isChecked;
                if (!syncEnabled && maskVisible) {
                    hideSyncMask();
                    playerLayout.setSpeed(1.0f);
                    ToastUtils.showToast("同步已关闭");
                } else {
                    if (syncEnabled) {
                        requestPlayPosition();
                        ToastUtils.showToast("即将跟随房主同步播放视频");
                    }
                }
            }
        });

        // Shows the full intro in a dialog; nothing happens before a movie is known.
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (movie == null) {
                    return;
                }
                MessageDialog3 dialog = new MessageDialog3(CinemaActivity.this);
                dialog.setCanceledOnTouchOutside(true);
                dialog.setTitle(movie.getName());
                dialog.setMessage(movie.getIntro());
                dialog.show();
            }
        });

        // The measured keyboard height sizes the emoji panel. When the keyboard hides, the input
        // row closes unless the emoji panel (type 2) is what replaced it.
        new KeyboardHeightWatcher(findViewById(android.R.id.content), this).addListener(new KeyboardHeightWatcher.KeyboardCallback() {
            @Override
            public void onKeyboardShown(int height) {
                emotionKeyboard.setKeyboardHeight(height);
            }

            @Override
            public void onKeyboardHidden() {
                if (emotionKeyboard.getPanelType() == 2) {
                    return;
                }
                emotionKeyboard.resetPanel();
                inputPanel.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Empty text is refused with a toast. Otherwise the message is sent, the field cleared and the
     * input row and emoji panel closed.
     */
    private void sendChatMessage() {
        String text = inputEdit.getEditableText().toString();
        if (!text.isEmpty()) {
            sendChatText(text);
            inputEdit.setText("");
            if (emotionKeyboard.isPanelShown()) emotionKeyboard.hidePanel();
            inputPanel.setVisibility(View.GONE);
        } else {
            ToastUtils.showToast(getString(R.string.chat_input_empty));
        }
    }

    /**
     * Decides by room owner, not by current host: the owner sees the pick-movie button and
     * everyone else sees the hint text.
     */
    private void updateOwnerControls() {
        if (cinema.getOwner().getUserId() == selfUserId) {
            hintText.setVisibility(View.GONE);
            selectMovieButton.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.VISIBLE);
            selectMovieButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the member list holds exactly one entry; sync orders and the mask are skipped
     * in that case.
     */
    private boolean isAlone() {
        return memberCount == 1;
    }

    /**
     * Missing history_id and wall_id extras become empty strings before the link message is built
     * for the chosen friends.
     */
    private void sendCinemaLink(long[] uidArray) {
        String historyId = getIntent().getStringExtra("history_id");
        if (historyId == null) historyId = "";
        String wallId = getIntent().getStringExtra("wall_id");
        if (wallId == null) wallId = "";
        ImUtils.sendCinemaLinkMessage(this, uidArray, cinema, wallId, historyId);
    }

    /**
     * Only the current host may change the movie; others get a toast. With a wall_id extra the
     * request also carries synch_wall=1, the content id and the wall id. The local player is not
     * touched here.
     */
    void changeMovie(MovieModel model) {
        if (model == null) {
            return;
        }
        if (!isHostPlayer()) {
            ToastUtils.showToastResId(R.string.cinema_host_only_change_movie);
            return;
        }
        HashMap params = new HashMap();
        if (CommonUtils.isNotEmptyText(getIntent().getStringExtra("wall_id"))) {
            params.put("synch_wall", 1);
            params.put("content_id", model.getId());
            params.put("wall_id", getIntent().getStringExtra("wall_id"));
        }
        chatRoomClient.changeContent(1, roomId, JSON.toJSONString(model), params);
    }

    /**
     * Views are bound first, then the speakerphone is switched on and roomId read, and only then
     * is the signalling client created and connected.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        AppRTCAudioManager.getInstance().setSpeakerPhoneOn(true);
        roomId = getIntent().getLongExtra("room_id", 0L);
        chatRoomClient = new CinemaSignalClient(this);
        chatRoomClient.connect();
    }

    /**
     * With a positive roomId, hands it to chatRoomClient.onResult with the value 1; a zero id (no
     * room_id extra) skips the call.
     */
    @Override
    public void onHostExit() {
        Logger.debug("Cinema  onLogin roomId:" + roomId);
        if (roomId > 0) {
            chatRoomClient.onResult(1, roomId);
        }
    }

    /**
     * On error code 0 the room model is stored, hostId taken from it, the header refreshed and
     * enterRoom called with the incoming bType. Any other code only shows a toast.
     */
    @Override
    public void onRoomInfoGot(int erroCode, int bType, ChatRoomModel chatRoom) {
        Logger.info("Cinema onRoomInfoGot");
        if (erroCode == 0) {
            this.cinema = (CinemaModel) chatRoom;
            // The owner's toolbar is rebuilt because myTitleBarMenus adds the pick-movie item only
            // once cinema is known.
            if (this.cinema.getOwner().getUserId() == selfUserId) {
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updateToolbarMenu();
                    }
                });
            }
            hostId = cinema.getHost();
            UiHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    setTitle(String.format(getString(R.string.cinema_title_format), cinema.getOwner().getUserName()));
                    updateMovieInfo();
                    if (cinema.getOwner() != null) {
                        loadHostAvatar(cinema.getOwner().getHeadIcon());
                    }
                    // The host never follows anyone, so the sync label and switch are hidden for
                    // it and the title gets 250 dp instead of 160 dp.
                    syncLabel.setVisibility(isHostPlayer() ? View.GONE : View.VISIBLE);
                    syncSwitch.setVisibility(isHostPlayer() ? View.GONE : View.VISIBLE);
                    titleText.setMaxWidth(UiHelper.dpToPx(isHostPlayer() ? 250 : 160));
                    // With no movie, the cover stays up and the owner-only controls decide whether
                    // to show the picker or the hint.
                    if (movie == null) {
                        updateOwnerControls();
                        coverView.setVisibility(View.VISIBLE);

                    } else {
                        coverView.setVisibility(View.GONE);
                    }
                }
            });
            chatRoomClient.enterRoom(bType, selfUserId, roomId, true);
        } else {
            UiHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToastResId(R.string.room_info_failed);
                }
            });
        }
    }


    @Override
    public void onSeatChanged(int code, int type, int bType, long userId) {

    }

    //连接断开重新连接
    @Override
    public void onWsStatus(boolean connected) {
        // Each time the socket reports connected, including after a drop, the client logs in again
        // with the chat session cookie.
        if (connected) {
            chatRoomClient.login(selfUserId, SlothChat.getInstance().getCookie());
        }
    }

    public void onUserTalking(long id, boolean isTalk) {
    }


    /**
     * True only when the room permission is 0 and exactly two members are present. Co-watch rounds
     * with masks and acknowledgements run only in this case; otherwise the host drives playback
     * alone.
     */
    private boolean isCoWatchAllowed() {
        return cinema.getPermission() == 0 && memberCount == 2;
    }

    /**
     * A lone member or one with sync off seeks locally only. In co-watch the mask goes up, any
     * pending play is cancelled and the player paused, the 10031 order is sent and pendingResume
     * set so the next ready state restarts both sides. A host outside co-watch seeks locally, and
     * other guests are refused.
     */
    @Override
    public void onSeekTo(long desPostion) {
        if (isAlone() || !syncEnabled) {
            seekPlayer(desPostion);
            return;
        }
        if (isCoWatchAllowed()) {
            showSyncMask();
            cancelDelayedSeek();
            sendSeekToOrder(desPostion);
            seekPlayer(desPostion);
            pendingResume = true;
        } else if (isHostPlayer()) {
            seekPlayer(desPostion);
        } else {
            ToastUtils.showToastResId(R.string.cinema_control_denied);
        }
    }

    /**
     * Removes the pending delayed play, if any, and pauses the player, so nothing restarts until a
     * new schedule is made.
     */
    private void cancelDelayedSeek() {
        if (delayedSeekTask != null) {
            UiHelper.removeMainCallbacks(delayedSeekTask);
        }
        playerLayout.pause();
    }


    @Override
    public void onFullScreenClick() {
        switchOrientation();

    }

    /**
     * Requests the opposite orientation, then branches on the orientation reported at call time:
     * portrait hides the emoji panel and bottom bar and sets fullscreen, and otherwise both are
     * restored.
     */
    private void switchOrientation() {
        setRequestedOrientation((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            emotionKeyboard.hidePanel();
            findViewById(R.id.bottom_container).setVisibility(View.INVISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }


    /**
     * The clock value carried by this callback is handled as one server clock sample.
     */
    @Override
    public void onRoomDisbanded(long clock) {
        onClockSample(clock);
    }

    /**
     * A repeat of the current host is ignored. Becoming host forces sync on and resets speed to 1,
     * and a ready player has its mask removed. The avatar, sync switch visibility, title width and
     * the host-free visitor list are then refreshed against the new hostId.
     */
    private void onHostChanged(long host) {
        if (hostId == host) return;
        hostId = host;
        if (isHostPlayer()) {
            syncEnabled = true;
            playerLayout.setSpeed(1.0f);
        }
        playerLayout.setControlsEnabled(syncEnabled, isHostPlayer());
        cinema.setHost(host);
        updateOwnerControls();
        if (isHostPlayer()) {
            if (playState == 3) {
                hideSyncMask();
            }
        } else {
            isCoWatchAllowed();
        }
        for (Object obj : members) {
            RoomMemberModel roomMemberModel = (RoomMemberModel) obj;
            if (roomMemberModel.getUserId() == host) {
                loadHostAvatar(roomMemberModel.getHeadIcon());
                break;
            }
        }
        syncLabel.setVisibility(isHostPlayer() ? View.GONE : View.VISIBLE);
        syncSwitch.setVisibility(isHostPlayer() ? View.GONE : View.VISIBLE);
        titleText.setMaxWidth(UiHelper.dpToPx(isHostPlayer() ? 250 : 160));
        visitorAdapter.setMembers(members);
    }


    /**
     * Types up to 10000 are not sync orders and are dropped. With sync on, the attached order is
     * applied on the main thread; with sync off, any type ending in 3 except the 10093 heartbeat
     * asks for a resync instead.
     */
    @Override
    public void onMemberExtraUpdated(int type, int bType, long clock, RoomMemberModel member, HashMap attach) {
        if (type <= 10000) {
            return;
        }

        long currentTime = toServerTime(System.currentTimeMillis());
        Log.d("Cinema ", String.format("收到命令, 代号:%d, 时钟:%d, 我方时钟:%d, 时钟差:%d", type, clock, currentTime, currentTime - clock));
        if (syncEnabled) {
            CinemaSyncOrderModel order = (CinemaSyncOrderModel) attach.get("order");
            if (order != null) {
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        dealWithOrder(order);
                    }
                });
            }
        } else if (type % 10 == 3 && type != 10093) {
            requestResync();
        }

    }

    /**
     * Maps each incoming order code to its handler; unknown codes fall through silently. The
     * handled codes all end in 3, while the codes this class sends end in 1.
     */
    private void dealWithOrder(CinemaSyncOrderModel order) {
        long planClock = order.getPlanClock();
        long progress = order.getProgress();
        int type = order.getType();
        long fromUserId = order.getUserId();
        Logger.debug("Cinema " + String.format("dealWithOrder   type:%d, clock:%d, progress:%d, userId:%d", type, planClock, progress, fromUserId));
        switch (type) {
            case 10013:
                handlePlayingOrder(progress);
                break;


            case 10023:
                scheduleAt(planClock);
                break;


            case 10033:
                handleSeekWhilePlaying(progress);
                break;


            case 10043:
                onPlayingEnded(progress);
                break;


            case 10053:
                syncProgress(progress, planClock);
                break;

            case 10063:
                scheduleWait(progress, planClock);
                break;


            case 10073:
                onPlayerStop();
                break;


            case 10083:
                onSyncStopped();
                break;


            case 10093:
                adjustPlaybackRate(progress, planClock);
                break;


            case 10103:
                schedulePlayAt(planClock);
                break;


            case 10113:
                onIgnoredOrder(fromUserId);
                break;


            case 10123:
                onPlayerReset();
                break;


            case 10133:
                handleBufferEnd(progress, planClock);
                break;


            case 10143:
                reportProgress();
                break;


            case 10153:
                applyInitialPosition(progress, planClock, order.isPlay());
                break;


            default:
                break;
        }
    }

    /**
     * Applied once per request. The target is the reported progress plus the time elapsed on the
     * server clock since the report, plus a 3000 ms lead. With progress 60000 at clock 100000 and
     * server now 101500, the target is 60000 - 100000 + 101500 + 3000 = 64500. A progress of 0
     * means start from 0.
     */
    private void applyInitialPosition(long progress, long clock, boolean isPlay) {
        if (!pendingJoinPlay) return;
        pendingJoinPlay = false;
        long desPostion = progress - clock + toServerTime(System.currentTimeMillis()) + 3000L;
        if (progress == 0) {
            desPostion = 0;
        }
        if (playerLayout.hasPlayer()) {
            // A player already within 3000 ms of the target is only played or paused, which avoids
            // a needless re-seek.
            if (Math.abs(desPostion - playerLayout.getCurrentPosition()) < 3000L) {
                if (isPlay) {
                    playerLayout.play();
                } else {
                    playerLayout.pause();
                }
                return;
            }
            seekPlayer(desPostion);
            if (isPlay) {
                playerLayout.play();
            } else {
                playerLayout.pause();
            }
        } else {
            // Without a player the movie is loaded at the target; autoPlayPending is set only in
            // co-watch, so the mask clears on the first ready state.
            loadMovie(desPostion, isPlay);
            Logger.info("Cinema 加载视频资源" + "-初始化播放位置为：" + desPostion);
            autoPlayPending = isCoWatchAllowed();

        }
    }

    /**
     * Converts the server plan clock to local time and waits the difference: plan clock 100500
     * with offset 300 and local now 100000 gives 100200 - 100000 = 200 ms.
     */
    private void schedulePlayAt(long clock) {
        scheduleDelayedPlay(toLocalTime(clock) - System.currentTimeMillis());
    }

    private void onIgnoredOrder(long fromUserId) {

    }

    /**
     * Only the host answers, reporting its position, time and play state as a 10151 order.
     */
    private void reportProgress() {
        if (isHostPlayer()) {
            sendProgressReport(playerLayout.getCurrentPosition(), System.currentTimeMillis());
        }
    }

    /**
     * Closes a sync round by hiding the mask and clearing all three pending flags. If only
     * needResumeSync is set, play starts at once; if only needStartAfterLoad is set, the player is
     * paused. When both are set neither branch runs and both flags stay set.
     */
    private void onPlayerReset() {
        hideSyncMask();
        pendingPlay = false;
        pendingResume = false;
        pendingSync = false;
        if (needResumeSync && !needStartAfterLoad) {
            scheduleDelayedPlay(0);
            needResumeSync = false;
        }
        if (needStartAfterLoad && !needResumeSync) {
            cancelDelayedSeek();
            needStartAfterLoad = false;
        }
    }

    /**
     * Sends the pause order (in co-watch only) and then stops local playback, including any
     * scheduled start.
     */
    private void onPlayerStop() {
        sendPauseOrder();
        cancelDelayedSeek();
    }

    /**
     * Posted to the main thread. It hides the mask and starts at the plan clock converted to local
     * time; waits over one second also show a waiting toast.
     */
    private void scheduleWait(long progress, long clock) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                hideSyncMask();
                long desiredTime = toLocalTime(clock);
                long delay = desiredTime - System.currentTimeMillis();
                if (delay > 1000) {
                    Logger.info("Cinema waitTime:" + delay);
                    ToastUtils.showToastResId(R.string.cinema_waiting_sync);
                }
                scheduleDelayedPlay(delay);
            }
        });
    }

    private void scheduleAt(long clock) {
        scheduleDelayedPlay(toLocalTime(clock) - System.currentTimeMillis());
    }

    /**
     * Negative delays become 0, so an already passed plan clock plays at once. Any earlier
     * scheduled start is dropped, leaving at most one pending task. The task hides the mask and
     * plays.
     */
    private void scheduleDelayedPlay(long delay) {
        if (delay < 0) {
            delay = 0;
        }
        if (delayedSeekTask != null) {
            UiHelper.removeMainCallbacks(delayedSeekTask);
        }
        delayedSeekTask = new Runnable() {
            @Override
            public void run() {
                hideSyncMask();
                playerLayout.play();
            }
        };
        UiHelper.postToMainDelayed(delayedSeekTask, delay);
    }

    /**
     * Only a guest in co-watch sends it. 10121 is also the one code sendOrderRaw lets through
     * while sync is off.
     */
    private void requestResync() {
        if (!isCoWatchAllowed() || isHostPlayer()) return;
        sendOrder(10121);

    }

    /**
     * Without a player nothing happens. Otherwise the player is paused and, for a non-negative
     * progress, restarted after its lead over the given progress plus the server time elapsed
     * since the clock. A negative progress, such as the -1 sendPauseAck sends, only pauses and
     * shows the toast.
     */
    private void handleBufferEnd(long progress, long clock) {
        if (!playerLayout.hasPlayer()) return;
        cancelDelayedSeek();
        if (progress >= 0) {
            long adelay = playerLayout.getCurrentPosition() - progress + toServerTime(System.currentTimeMillis() - clock);
            scheduleDelayedPlay(adelay);
        }
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastResId(R.string.cinema_waiting_sync);
            }
        });
    }

    /**
     * Ends the open sync round, hides the mask and leaves the player paused with no scheduled
     * start.
     */
    private void onSyncStopped() {
        isSyncing = false;
        hideSyncMask();
        cancelDelayedSeek();
    }

    /**
     * Only closes the sync round; the reported progress is not used.
     */
    private void onPlayingEnded(long progress) {
        isSyncing = false;

    }

    /**
     * Pauses first. A gap over 1000 ms seeks to the progress and arms pendingResume in co-watch or
     * pendingSync otherwise. A smaller gap outside co-watch immediately sends a play request,
     * which onPlayRequest limits to non-host guests.
     */
    private void handleSeekWhilePlaying(long progress) {
        if (!playerLayout.hasPlayer()) return;
        cancelDelayedSeek();
        if (Math.abs(progress - playerLayout.getCurrentPosition()) > 1000L) {
            seekPlayer(progress);
            if (isCoWatchAllowed()) {
                pendingResume = true;
            } else {
                pendingSync = true;
            }
        } else if (!isCoWatchAllowed()) {
            onPlayRequest();
        }
    }

    /**
     * A player that is not in state 3 cannot be timed yet, so pendingPlay defers the answer to the
     * next ready state.
     */
    private void syncProgress(long targetProgress, long clock) {
        //单独处理状态不同步问题
        if (playState != 3) {
            pendingPlay = true;
            return;
        }

        long mProgress = playerLayout.getCurrentPosition();

        // delay is how far the local position trails the target projected to server now. Target
        // 50000 at clock 200000, local 49000 and server now 200500 give 50000 - 200000 - 49000 +
        // 200500 = 1500, so this side is 1500 ms behind.
        long delay = targetProgress - clock - mProgress + toServerTime(System.currentTimeMillis());
        Logger.info("Cinema progress:" + targetProgress + "  clock:" + clock + " mProgress:" + mProgress + " " + toServerTime(System.currentTimeMillis()));
        Logger.info("Cinema d:" + (targetProgress - mProgress) + "  d:" + (clock - toServerTime(System.currentTimeMillis())));

        // Outside co-watch the start is scheduled after -delay: a trailing side (positive delay)
        // clamps to 0 and plays now, while a leading side waits out its lead.
        if (!isCoWatchAllowed()) {
            scheduleDelayedPlay(-delay);
            return;
        }

        // Under 200 ms both sides start 200 ms from now. When behind, the peer is told to start
        // after the gap and this side plays at once. When ahead by 200 ms or more, the peer starts
        // in 200 ms and this side waits its lead plus 200 ms, with a toast if that exceeds one
        // second.
        if (Math.abs(delay) < 200) {
            sendSeekOrder(targetProgress, System.currentTimeMillis() + 200);
            scheduleDelayedPlay(200);
        } else if (delay > 0) {
            sendSeekOrder(targetProgress, System.currentTimeMillis() + delay);
            scheduleDelayedPlay(0);
        } else {
            sendSeekOrder(targetProgress, System.currentTimeMillis() + 200);
            long wait = -delay + 200;
            scheduleDelayedPlay(wait);
            if (wait > 1000) {
                ToastUtils.showToastResId(R.string.cinema_waiting_sync);
            }


        }
    }

    /**
     * A gap over 1000 ms seeks and defers the reply to the next ready state (pendingPlay in
     * co-watch, pendingSync otherwise). A ready player instead sends a timed play order at once,
     * and a player still loading turns a waiting pendingResume into pendingPlay.
     */
    private void handlePlayingOrder(long progress) {
        if (Math.abs(progress - playerLayout.getCurrentPosition()) > 1000L) {
            seekPlayer(progress);
            if (isCoWatchAllowed()) {
                pendingPlay = true;
            } else {
                pendingSync = true;
            }
        } else {
            if (playState == 3) {
                sendPlayOrderDelayed();
            } else if (pendingResume) {
                pendingResume = false;
                pendingPlay = true;
            }
        }
    }

    /**
     * In co-watch it opens a round (isSyncing set, 10071 sent, mask shown). For a host outside
     * co-watch it sends 10071 and pauses the player.
     */
    private void requestSyncAndStart() {
        if (isCoWatchAllowed()) {
            isSyncing = true;
            sendOrderWithParams(10071, newTimedParams(0L));
            showSyncMask();
        } else if (isHostPlayer()) {
            sendOrderWithParams(10071, newTimedParams(0L));
            cancelDelayedSeek();
        }

    }

    private void sendPauseOrder() {
        if (isCoWatchAllowed()) {
            sendOrderWithParams(10081, newTimedParams(0L));

        }
    }

    /**
     * Sent from onPlaybackStateChanged with progress -1 and clock 0 when a ready player starts
     * buffering in co-watch.
     */
    private void sendPauseAck(long progress, long clock) {
        if (isCoWatchAllowed()) {
            sendOrderWithParams(10131, buildParams(progress, clock));
        }
    }

    private void sendStartOrder(long progress) {
        if (isCoWatchAllowed()) {
            sendOrderWithParams(10011, newTimedParams(progress));
            showSyncMask();
        }
    }

    /**
     * In co-watch this sends 10051 with the current position and shows the mask. For a host
     * outside co-watch it sends a plain timed play instead.
     */
    private void sendBufferingOrder(long progress, long time) {
        if (isCoWatchAllowed()) {
            sendOrderWithParams(10051, buildParams(progress, time));
            showSyncMask();
        } else if (isHostPlayer()) {
            sendPlayOrder();
        }
    }

    /**
     * Nobody but a co-watch member or the host sends a seek; only in co-watch does it also open a
     * sync round.
     */
    private void sendSeekToOrder(long progress) {
        if (!isCoWatchAllowed() && !isHostPlayer()) return;
        if (isCoWatchAllowed()) {
            isSyncing = true;
        }
        sendOrderWithParams(10031, newTimedParams(progress));


    }

    /**
     * The plan clock is now + 200 ms with progress 0, and local playback is scheduled 200 ms out
     * so it matches the announced clock.
     */
    private void sendPlayOrderDelayed() {
        long progress = System.currentTimeMillis() + 200L;
        sendOrderWithParams(10021, buildParams(0L, progress));
        scheduleDelayedPlay(200L);
    }

    /**
     * Sends the order with progress 0 and a plan clock of toServerTime(0), which equals the
     * current offset.
     */
    private void sendOrder(int type) {
        sendOrderWithParams(type, buildParams(0L, 0L));
    }

    private void sendSeekOrder(long progress, long clock) {
        if (isCoWatchAllowed()) {
            sendOrderWithParams(10061, buildParams(progress, clock));
        }
    }

    /**
     * Only a host that is playing with at least one other member sends this heartbeat; receivers
     * treat 10093 as the input to adjustPlaybackRate.
     */
    private void sendProgressHeartbeat(long progress, long time) {
        if (!isHostPlayer() || !playerLayout.isPlaying() || isAlone()) return;
        sendOrderWithParams(10091, buildParams(progress, time));
    }

    /**
     * Adds the current play flag to the usual progress and clock fields; applyInitialPosition
     * reads that flag from the 10153 order.
     */
    private void sendProgressReport(long progress, long time) {
        HashMap params = buildParams(progress, time);
        params.put("play", playerLayout.isPlaying());
        sendOrderWithParams(10151, params);
    }

    /**
     * Sent only by a guest outside co-watch, with order type 1 and no parameters.
     */
    private void onPlayRequest() {
        if (isCoWatchAllowed() || isHostPlayer()) return;
        sendOrderRaw(10111, 1, null);
    }

    /**
     * Every order sent through here uses order type 0.
     */
    private void sendOrderWithParams(int type, HashMap params) {
        sendOrderRaw(type, 0, params);
    }

    /**
     * While sync is off, everything except the resync request 10121 is dropped here, so one switch
     * silences all outgoing sync traffic.
     */
    private void sendOrderRaw(int type, int orderType, HashMap params) {
        if (syncEnabled || type == 10121) {
            chatRoomClient.sendSignal(
                    type, 1, roomId, orderType, params);
        }
    }

    /**
     * The host's timed play: the plan clock is now + 200 ms on the server clock, and the local
     * start is scheduled for the same moment.
     */
    private void sendPlayOrder() {
        long id = System.currentTimeMillis() + 200L;
        sendOrderWithParams(10101, buildParams(0L, id));
        scheduleDelayedPlay(200L);

    }

    /**
     * Ignores a user id that is already listed, so repeated join events neither double-count nor
     * repeat the welcome line.
     */
    private synchronized void addMember(RoomMemberModel someone) {
        for (Object obj : members) {
            RoomMemberModel model = (RoomMemberModel) obj;
            if (model.getUserId() == someone.getUserId()) return;
        }
        members.add(someone);
        memberCount = members.size();
        visitorAdapter.setMembers(members);


        appendSystemMessage("欢迎'" + someone.getUserName() + "'加入房间");

    }

    /**
     * Matches by user id and returns right after removing, so the loop never advances over the
     * changed list; an unknown id changes nothing.
     */
    private synchronized void removeMember(RoomMemberModel someone) {
        for (Object obj : members) {
            RoomMemberModel model = (RoomMemberModel) obj;
            if (model.getUserId() == someone.getUserId()) {
                members.remove(model);
                memberCount = members.size();
                visitorAdapter.setMembers(members);
                appendSystemMessage("'" + someone.getUserName() + "'离开房间");
                return;
            }
        }

    }

    /**
     * Stamps the order with the current local time, converted to the server clock in buildParams.
     */
    private HashMap newTimedParams(long progress) {
        return buildParams(progress, System.currentTimeMillis());
    }

    /**
     * Callers pass local times; plan_clock goes out on the server clock, so a local 5000 with
     * offset 121 is sent as 5121. The sender's id and the progress go with it.
     */
    private HashMap buildParams(long progress, long clock) {
        HashMap params = new HashMap();
        params.put("plan_clock", toServerTime(clock));
        params.put("user_id", selfUserId);
        params.put("progress", progress);
        return params;
    }

    private void hideSyncMask() {
        maskVisible = false;
        loadingMask.setVisibility(View.GONE);
    }

    /**
     * The mask only appears for a member with company, with sync on, and not for a host outside
     * co-watch, because that host does not wait for anyone.
     */
    private void showSyncMask() {
        if (isAlone()) {
            return;
        }
        if (!isCoWatchAllowed() && isHostPlayer()) return;
        if (!syncEnabled) return;
        maskVisible = true;
        loadingMask.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the request before sending so the 10153 answer is accepted; it goes out with order
     * type 1 and zero progress and clock.
     */
    private void requestPlayPosition() {
        pendingJoinPlay = true;
        sendOrderRaw(10141, 1, buildParams(0L, 0L));
    }

    /**
     * Any state 4 raises the cover with a retry button, or with the hint for a syncing guest. A
     * lone member only clears the mask on a 2-to-3 change. Otherwise a 2-to-3 change fires the
     * first armed follow-up, and a 3-to-2 change not caused by a seek is handled below.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        Logger.info("Cinema playState:  " + playState + " state " + state);
        if (state == 4) {
            coverView.setVisibility(View.VISIBLE);
            if (!isHostPlayer() && syncEnabled) {
                hintText.setVisibility(View.VISIBLE);
            } else {
                retryButton.setVisibility(View.VISIBLE);
            }

        }
        if (isAlone()) {
            if (playState == 2 && state == 3) {
                hideSyncMask();
            }
            playState = state;
            return;
        }
        if (playState == 2 && state == 3) {
            if (autoPlayPending) {
                hideSyncMask();
                autoPlayPending = false;
            }
            if (pendingResume) {
                sendStartOrder(playerLayout.getCurrentPosition());
                needResumeSync = true;
                pendingResume = false;
            } else if (pendingPlay) {
                sendPlayOrderDelayed();
                pendingPlay = false;
            } else if (pendingSync) {
                onPlayRequest();
                pendingSync = false;
            }
        } else if (playState == 3 && state == 2 && !seekPending) {
            if (!isCoWatchAllowed() && !isHostPlayer()) {
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastResId(R.string.cinema_sync_lost);
                    }
                });

                // Unchecking runs the switch listener, which sets syncEnabled false and hides the
                // mask if it is visible.
                syncSwitch.setChecked(false);
            } else {
                sendPauseAck(-1, 0);
                pendingResume = true;
            }
        }
        // seekPending is cleared only after this update, so the buffering a seek causes passes
        // through the checks above without being taken as a stall.
        playState = state;
        if (state == 2) {
            seekPending = false;
        }
    }

    /**
     * The flag lets onPlaybackStateChanged tell seek buffering apart from a stall.
     */
    private void seekPlayer(long progress) {
        playerLayout.setCurrentPosition(progress);
        seekPending = true;
    }

    /**
     * The start position is set before opening. The movie is filled in from the room model when
     * still missing, and nothing opens without a non-empty URL. playState goes back to -1 so the
     * new source's transitions are tracked from the start, and speed returns to 1.
     */
    public void loadMovie(long startPosition, boolean autoPlay) {
        playerLayout.setStartPosition(startPosition);
        if (movie == null) {
            if (cinema != null && cinema.getMovie() != null) {
                movie = cinema.getMovie();
            }
        }
        if (movie != null && CommonUtils.isNotEmptyText(movie.getUrl())) {
            playState = -1;
            playerLayout.open(movie.getUrl(), movie.getCover(), autoPlay);
            playerLayout.setSpeed(1.0f);
        }
    }

    /**
     * A lone member or one with sync off just resumes. In co-watch the current position is
     * broadcast with needResumeSync armed for onPlayerReset. A host outside co-watch sends a timed
     * play, and other guests are refused.
     */
    @Override
    public void onControllerHidden() {
        if (isAlone() || !syncEnabled) {
            playerLayout.play();
            return;
        }
        if (isCoWatchAllowed()) {
            sendBufferingOrder(playerLayout.getCurrentPosition(), System.currentTimeMillis());
            needResumeSync = true;
        } else if (isHostPlayer()) {
            sendBufferingOrder(playerLayout.getCurrentPosition(), System.currentTimeMillis());
        } else {
            ToastUtils.showToastResId(R.string.cinema_control_denied);
        }
    }

    /**
     * A lone member or one with sync off pauses with no scheduled start. In co-watch a start round
     * opens and needStartAfterLoad is armed; a host outside co-watch sends 10071 and pauses, and
     * other guests get the denial toast.
     */
    @Override
    public void onPrepared() {
        if (isAlone() || !syncEnabled) {
            cancelDelayedSeek();
            return;
        }
        if (isCoWatchAllowed()) {
            requestSyncAndStart();
            needStartAfterLoad = true;
        } else if (isHostPlayer()) {
            requestSyncAndStart();
        } else {
            ToastUtils.showToastResId(R.string.cinema_control_denied);
        }
    }

    /**
     * The clock the player passes in is ignored; the heartbeat is stamped with the current local
     * time.
     */
    @Override
    public void onProgress(long currentProgress, long clock) {
        sendProgressHeartbeat(currentProgress, System.currentTimeMillis());
    }

    /**
     * Only type 2001 produces a message, the no-permission toast; bType is not used.
     */
    private void showErrorToast(int bType, final int type) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (type == 2001) {
                    ToastUtils.showToastResId(R.string.no_permission);
                }
            }
        });
    }

    /**
     * Code 1 is the failure case and is turned into a toast by type.
     */
    @Override
    public void onGiftSent(int type, int bType, int code, long id) {
        if (code == 1) {
            showErrorToast(bType, type);
        }
    }

    /**
     * The movie is reloaded from 0 only on bType 1 with content that parses.
     */
    @Override
    public void onNoticeReceived(int bType, String content) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (bType == 1) {
                    MovieModel model = JSON.parseObject(content, MovieModel.class);
                    if (model != null) {
                        // Stores the new content and clears the movie on the model before
                        // updateMovieInfo reads cinema.getMovie() again.
                        cinema.setContent(content);
                        cinema.setMovie(null);
                        updateMovieInfo();
                        coverView.setVisibility(View.GONE);
                        loadMovie(0, true);
                    }
                }
            }
        });
    }


    /**
     * Code 0 is a normal join. 1016 means the room is full: the movie plays unsynced, and
     * chat, voice and controls are hidden.
     */
    @Override
    public void onJoinInOut(int code, int bType, ChatRoomModel chatRoom) {
        if (code == 0) {
            UiHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onJoinedRoom(chatRoom);
                    showWelcomeMessages();
                }
            });
        } else if (code == 1016) {
            UiHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    appendSystemMessage("房间已满，你可以观看视频，但是无法参与聊天。");
                    syncEnabled=false;
                    hideSyncMask();
                    playerLayout.setControlsEnabled(false, true);
                    // Opens the room's movie directly with an empty cover and autoplay, bypassing
                    // loadMovie, so no start position is set and playState is not reset.
                    playerLayout.open(cinema.getMovie().getUrl(), "", true);
                    hostAvatar.setVisibility(View.GONE);
                    visitorList.setVisibility(View.GONE);
                    emojiButton.setVisibility(View.GONE);
                    rewardButton.setVisibility(View.GONE);
                    micButton.setVisibility(View.GONE);
                    cameraButton.setVisibility(View.GONE);
                    inputHintText.setVisibility(View.GONE);
                    syncSwitch.setVisibility(View.GONE);
                    syncLabel.setVisibility(View.GONE);
                    findViewById(R.id.chat_container).setVisibility(View.GONE);
                }
            });
        }
    }


    @Override
    protected int myLayoutId() {
        return R.layout.activity_cinema;
    }

    /**
     * Index 0 is always the invite item. Index 1, the pick-movie item, appears only for the owner,
     * which is why onRoomInfoGot rebuilds the toolbar.
     */
    @Override
    protected List myTitleBarMenus() {
        List menuList = new ArrayList();
        menuList.add(new LabelItem(R.drawable.ic_menu_invite));
        if (cinema != null && cinema.getOwner().getUserId() == selfUserId) {
            menuList.add(new LabelItem(R.drawable.ic_menu_select_movie));
        }

        return menuList;
    }

    /**
     * Invite opens the friend chooser in mode 4 under request 101; the pick-movie item opens the
     * picker under request 102, the same as the on-screen button.
     */
    @Override
    protected void onTitleBarMenuClicked(int menuIndex) {
        if (menuIndex == 0) {
            Intent intent = new Intent(this, ImFriChooseActivity.class);
            intent.putExtra("mode", 4);
            startActivityForResult(intent, 101);
        } else if (menuIndex == 1) {
            boolean isPrivateCinema = CommonUtils.isEmptyText(getIntent().getStringExtra("wall_id"));
            startActivityForResult(new Intent(this, CinemaSelectMovieActivity.class).putExtra("isPrivateCinema", isPrivateCinema), 102);
        }

    }

    /**
     * Replaces the member list with the joined room's members. A lone member becomes host. The
     * owner queries the room, other joiners start clock sampling, and voice peers are requested
     * when the room has six or fewer members.
     */
    private void onJoinedRoom(ChatRoomModel chatRoom) {
        Logger.info("Cinema 加入房间成功");
        // A joiner who is not the owner also sends the owner a call start request through the chat
        // service, carrying the room, wall and history ids (empty strings when the extras are
        // absent).
        if (cinema.getOwner().getUserId() != selfUserId) {
            MsgVideoCall msg = new MsgVideoCall();
            msg.setReceiver_id(cinema.getOwner().getUserId());
            msg.setSender_id(selfUserId);
            msg.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
            msg.setMessage_type(MessageType.MSG_CINEMA_CALL);
            msg.setType(MessageType.CHAT_CALL_SIGNAL);
            msg.setBusiness_type(1);
            msg.setMultiRoomId(roomId);
            String wallId = getIntent().getStringExtra("wall_id");
            if (wallId == null) {
                wallId = "";
            }
            msg.setWallId(wallId);
            String historyId = getIntent().getStringExtra("history_id");
            if (historyId == null) {
                historyId = "";
            }
            msg.setHistoryId(historyId);
            msg.setUserAuto();
            SlothMsg chatMsg = new SlothMsg();
            chatMsg.allotBody(msg);
            SlothChatManager.getInstance().sendSlothMsg(chatMsg);
        }
        members.clear();
        members.addAll(Arrays.asList(chatRoom.getMembers()));
        memberCount = members.size();
        visitorAdapter.setMembers(members);
        // The lone member takes over hosting, so isHostPlayer holds and onClockSynced loads the
        // movie for it.
        if (memberCount == 1) {
            cinema.setHost(selfUserId);
            hostId = selfUserId;
            updateOwnerControls();

            loadHostAvatar(SessionManager.getInstance().getCurrentUserOrRestore().getHeadIcon());
        } else if (cinema.getOwner().getUserId() == selfUserId) {
            localSyncTime = System.currentTimeMillis();
            requestRoomSync();
        }
        // Clock sync starts for every joiner. Playback begins only after it succeeds. The owner's
        // room query above already serves as the first clock query.
        if (memberCount == 1 || cinema.getOwner().getUserId() != selfUserId) {
            requestServerTime();
        }
        // A voice request goes to every other member, each of whom answers through
        // SIGNAL_TYPE_START_RESPONSE; the camera button is made invisible rather than gone above
        // the limit.
        if (memberCount <= maxSeats) {
            initRtc();
            for (Object obj : members) {
                RoomMemberModel model = (RoomMemberModel) obj;
                long id = model.getUserId();
                if (id != selfUserId) {
                    sendAudioRequest(id);
                }
            }
            micButton.setVisibility(View.VISIBLE);
            cameraButton.setVisibility(View.VISIBLE);

        } else {
            micButton.setVisibility(View.GONE);
            cameraButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * The three lines are built off the main thread and appended together; the first reports the
     * member count at the time of the call.
     */
    private void showWelcomeMessages() {
        String[] welcomes = new String[]{"当前房间人数:" + members.size(), "请和谐发言，禁止违法乱纪。", "正在同步服务器时钟"};
        List list = new ArrayList();
        for (String welcome : welcomes) {
            SlothMsg msg = new SlothMsg();
            msg.setContent(welcome);
            msg.setMsgChatType(MessageType.MSG_TEXT);
            msg.setIsSend(0);
            msg.setImgPath("");
            msg.setTalkerName("系统提示");
            msg.setMsgTime(System.currentTimeMillis());
            list.add(msg);

        }
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.messages.addAll(list);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messageList.getCount() - 1);
            }
        });
    }

    /**
     * Compares with the current host, which can differ from the room owner after a host change or
     * when a lone joiner takes over.
     */
    private boolean isHostPlayer() {
        return hostId == selfUserId;
    }

    /**
     * The same room query is used for clock sampling, but this call does not reset localSyncTime.
     */
    private void requestRoomSync() {
        chatRoomClient.sendRoomQuery(1, roomId);
    }

    /**
     * Converts a server clock to local time, so 5121 with offset 121 becomes 5000.
     */
    private long toLocalTime(long time) {
        return time - clockOffset;
    }

    /**
     * Maps a local reading onto the server clock (local + offset).
     * buildParams passes every outgoing plan_clock through it, so all clocks on the wire are
     * server-side. With offset 121, local 5000 becomes 5121.
     */
    private long toServerTime(long time) {
        return time + clockOffset;
    }

    /**
     * Records the send time before querying, so the reply's clock minus this time forms one
     * sample.
     */
    private void requestServerTime() {

        localSyncTime = System.currentTimeMillis();
        chatRoomClient.sendRoomQuery(1, roomId);
    }
    /**
     * Collects three samples 200 ms apart and accepts their mean only if each lies within 10 ms of
     * it. A failed batch resets the offset, doubles the retry delay and starts a new batch, and
     * after eight failed batches a toast ends the attempts.
     */
    private void onClockSample(long clock) {

        Log.d("Cinema ", String.format("同步结果，服务器时钟：%1$d，  本地时钟：%2$d， 差值： %3$d", clock, localSyncTime, clock - localSyncTime));

        clockSamples.add(clock - localSyncTime);
        if (clockSamples.size() >= 3) {
            long first = (Long) clockSamples.get(0);
            long second = (Long) clockSamples.get(1);
            long third = (Long) clockSamples.get(2);
            // Integer mean of the three samples: 120, 125 and 118 give 363 / 3 = 121, and the
            // deviations -1, 4 and -3 all pass, so the offset becomes 121.
            long sum = (first + second + third) / 3;
            clockSamples.clear();
            long d1 = first - sum;
            if (Math.abs(d1) < 10) {
                long d2 = second - sum;
                if (Math.abs(d2) < 10) {
                    long d3 = third - sum;
                    if (Math.abs(d3) < 10) {
                        clockOffset = sum;
                        Logger.info("Cinema 同步完毕，时差为：" + clockOffset + "  延迟波动为：" + d1 + "-" + d2 + "-" + d3 + "ms");
                        onClockSynced();
                        return;
                    }
                }
            }
            Logger.info("Cinema " + String.format("同步失败，%1$d豪秒后开始第%2$d次同步", syncIntervalMs, syncTryCount));
            clockOffset = 0;
            // The first failure waits 40 ms before the next batch and the seventh 2560 ms; the
            // eighth failure pushes the counter to 9 and stops.
            syncIntervalMs *= 2;
            syncTryCount++;
            if (syncTryCount > 8) {
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastResId(R.string.clock_sync_failed);
                    }
                });
                return;
            }
            UiHelper.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    requestServerTime();
                }
            }, syncIntervalMs);
        } else {
            UiHelper.postToMainDelayed(new Runnable() {
                @Override
                public void run() {
                    requestServerTime();
                }
            }, 200);
        }
    }

    /**
     * Needs a synced offset, a player and no open sync round. A paused player either seeks ahead
     * or schedules its start. A playing one resets speed within 1000 ms, seeks past 3000 ms, and
     * otherwise nudges speed by up to 10% toward the host.
     */
    private void adjustPlaybackRate(long targetProgress, long clock) {
        if (isSyncing || clockOffset == 0 || !playerLayout.hasPlayer()) {
            return;
        }

        long currentProgress = playerLayout.getCurrentPosition();
        // The host's reported position projected to server now, minus the local position: target
        // 30000 at clock 500000, local 28500 and server now 500200 give 1500 + 200 = 1700 ms
        // behind.
        long delay = targetProgress - currentProgress - (clock - toServerTime(System.currentTimeMillis()));
        Logger.debug("Cinema 进度差:" + delay + "当前播放速度" + playbackRate);
        if (!playerLayout.isPlaying()) {
            if (Math.abs(delay) > 3000L) {
                // Large gaps jump to the host's projected position plus a 3000 ms lead: local
                // 28500 with delay 4000 seeks to 35500.
                seekPlayer(currentProgress + delay + 3000L);
                scheduleDelayedPlay(0);
            } else {
                scheduleDelayedPlay(-delay);
            }
        } else {
            if (Math.abs(delay) < 1000L) {
                if (needResync) {
                    requestRoomSync();
                    needResync = false;
                }
                playbackRate = 1f;
                playerLayout.setSpeed(1.0f);
                return;
            }

            if (Math.abs(delay) > 3000L) {
                cancelDelayedSeek();
                seekPlayer(currentProgress + delay + 3000L);

                return;
            }
            // The gap beyond 1000 ms is scaled by 1/5000 and capped at 0.1: a delay of 1250 gives
            // 250 / 5000 = 0.05, so speed 1.05; a delay of 1700 gives 0.14, capped to 1.1; a lead
            // gives speeds below 1.
            long d2 = Math.abs(delay) - 1000L;
            float rate = (delay < 0 ? -d2 : d2) / 5000f;
            rate = Math.min(Math.max(rate, -0.1f), 0.1f);
            //避免频繁调整，播放卡顿
            if (Math.abs(1 + rate - playbackRate) < 0.02f) {
                return;
            }
            playbackRate = 1 + rate;
            playerLayout.setSpeed(playbackRate);
            Logger.info("Cinema 更新播放速度： " + playbackRate);

            return;
        }
    }

    /**
     * Calls sendSignal directly instead of sendOrderRaw, so chat still goes out while sync is off.
     */
    void sendChatOrder(int type, long id, String text) {
        HashMap params = new HashMap();
        params.put("id", id);
        params.put("content", text);
        chatRoomClient.sendSignal(type, 1, roomId, 0L, params);
    }

    /**
     * 我方发送消息
     */
    void sendChatText(String content) {
        // The message is shown locally at once with the sender's nickname and avatar, then sent as
        // order 11011 with its local id.
        SlothMsg chatMsg = new SlothMsg();
        SocialContact currentUser = SessionManager.getInstance().getCurrentUserOrRestore();
        MsgText text = new MsgText();
        text.setSender_id(SlothChat.getInstance().getUserId());
        text.setContent(content);
        chatMsg.setId(nextMessageId);
        chatMsg.setTalkerName(currentUser.getNickname());
        chatMsg.setTalkerId(currentUser.getUserId());
        chatMsg.setMsgStatus(0);
        chatMsg.allotBody(text);
        chatMsg.setIsSend(1);
        chatMsg.setImgPath(currentUser.getHeadIcon());
        chatMsg.setMsgTime(System.currentTimeMillis());

        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.messages.add(chatMsg);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messageList.getCount() - 1);
            }
        });

        sendChatOrder(11011, nextMessageId++, content);
    }


    /**
     * System lines carry an empty image path, which makes the adapter hide the avatar slot.
     */
    private void appendSystemMessage(String text) {
        SlothMsg msg = new SlothMsg();
        msg.setContent(text);
        msg.setMsgChatType(MessageType.MSG_TEXT);
        msg.setIsSend(0);
        msg.setImgPath("");
        msg.setTalkerName("系统提示");
        msg.setMsgTime(System.currentTimeMillis());
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.messages.add(msg);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messageList.getCount() - 1);
            }
        });
    }

    /**
     * 接收服务器中转消息
     */
    @Override
    public void onMessageReceived(int type, int bType, RoomMemberModel sender, String content) {
        // Relayed chat from other members is shown with the sender's name and avatar.
        appendUserMessage(type, sender, content);
    }

    private void appendUserMessage(int type, RoomMemberModel sender, String content) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SlothMsg msg = new SlothMsg();
                msg.setContent(content);
                msg.setMsgChatType(MessageType.MSG_TEXT);
                msg.setIsSend(0);
                msg.setImgPath(sender.getHeadIcon());
                msg.setTalkerName(sender.getUserName());
                msg.setTalkerId(sender.getUserId());
                msg.setMsgTime(System.currentTimeMillis());
                messageAdapter.messages.add(msg);
                messageAdapter.notifyDataSetChanged();
                messageList.setSelection(messageList.getCount() - 1);

            }
        });
    }

    /**
     * hasAudio is sent as is_agree 1 or 0; on 1 the requester calls reconnectPeer for this user.
     */
    private void sendAudioResponse(long id, boolean hasAudio) {
        MsgVideoCall msgVideoCall = new MsgVideoCall();
        msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_START_RESPONSE);
        msgVideoCall.setSender_id(selfUserId);
        msgVideoCall.setIs_agree(hasAudio ? 1 : 0);
        msgVideoCall.setReceiver_id(id);
        msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
        msgVideoCall.setBusiness_type(1);
        Logger.info("Cinema sendAudioResponse userId:" + id);
        //向服务器发送
        chatRoomClient.sendVideoCall(1, roomId, id, msgVideoCall);

    }

    /**
     * Asks one peer to start voice; its response decides whether reconnectPeer runs.
     */
    private void sendAudioRequest(long id) {
        MsgVideoCall msgVideoCall = new MsgVideoCall();
        msgVideoCall.setSignal_type(MessageType.SIGNAL_TYPE_START_REQUEST);
        msgVideoCall.setSender_id(selfUserId);
        msgVideoCall.setReceiver_id(id);
        msgVideoCall.setType(MessageType.CHAT_CALL_SIGNAL);
        msgVideoCall.setBusiness_type(1);
        Logger.info("Cinema sendAudioRequest userId:" + id);
        //向服务器发送
        chatRoomClient.sendVideoCall(1, roomId, id, msgVideoCall);

    }


    /**
     * 接收音频信令
     */
    @Override
    public void onVideoCallReceived(int bType, RoomMemberModel user, MsgVideoCall msg) {
        // With voiceEnabled false every signal is dropped. Offers and answers are set as the
        // sender's remote description, candidates are added when parseable, start requests are
        // answered, an agreeing response reconnects the peer with the current mute state, and an
        // end-call marks the user offline and drops its peer.
        if (!voiceEnabled) {
            Logger.warn("Cinema  收到rtc信令，但用户关闭语音。 userId:" + user.getUserId());
            return;
        }
        switch (msg.getSignal_type()) {
            case MessageType.SIGNAL_TYPE_OFFER: {
                //处理sdp
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msg.getContent());
                Logger.info("Cinema on OFFER userId:" + user.getUserId());
                webRtcClient.setRemoteDescription(msg.getSender_id(), sessionDescription);
                break;
            }
            case MessageType.SIGNAL_TYPE_ANSWER: {
                //处理answer
                SessionDescription sessionDescription = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), msg.getContent());
                Logger.info("Cinema on ANSWER userId:" + user.getUserId());
                webRtcClient.setRemoteDescription(msg.getSender_id(), sessionDescription);
                break;

            }
            case MessageType.SIGNAL_TYPE_CANDIDATE: {
                //处理candidate
                JSONObject content1 = JSON.parseObject(msg.getContent());
                // Content that does not parse, or that lacks sdp, sdpMid or sdpMLineIndex, is
                // dropped without a log entry.
                if (content1 != null) {
                    if (content1.containsKey("sdp") && content1.containsKey("sdpMid") && content1.containsKey("sdpMLineIndex")) {
                        IceCandidate iceCandidate = new IceCandidate(content1.getString("sdpMid"), content1.getIntValue("sdpMLineIndex"), content1.getString("sdp"));
                        Logger.info("Cinema on CANDIDATE userId:" + user.getUserId());
                        webRtcClient.addRemoteIceCandidate(msg.getSender_id(), iceCandidate);
                    }
                }
                break;

            }
            case MessageType.SIGNAL_TYPE_START_REQUEST: {
                Logger.info("Cinema on REQUEST userId:" + user.getUserId());
                sendAudioResponse(user.getUserId(), voiceEnabled);
                break;
            }
            case MessageType.SIGNAL_TYPE_START_RESPONSE:
                Logger.info("Cinema on RESPONSE userId:" + user.getUserId());
                if (msg.getIs_agree() == 1) {
                    webRtcClient.reconnectPeer(user.getUserId(), true, micMuted);
                }
                break;
            case MessageType.SIGNAL_TYPE_ENDCALL: {
                connectionStatus.put(user.getUserId(), false);
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionStatus.containsKey(hostId) && (boolean) connectionStatus.get(hostId)) {
                            onlineIndicator.setVisibility(View.VISIBLE);
                        } else {
                            onlineIndicator.setVisibility(View.GONE);
                        }
                        visitorAdapter.notifyDataSetChanged();
                    }
                });
                if (webRtcClient != null) {
                    webRtcClient.removePeerConnection(user.getUserId());
                }

                break;
            }

            default:
                break;


        }
    }

    /**
     * Asks the server to remove one user from this room.
     */
    private void kickMember(long userId) {
        chatRoomClient.kickMember(1, userId, roomId);
    }

    /**
     * The member list changes on the main thread, but a leaving member's peer is removed right
     * away on the calling thread.
     */
    @Override
    public void onMicStateChanged(int bType, RoomMemberModel model, long host, boolean isIn, boolean active) {
        Logger.info("Cinema onSomeoneInOut:" + isIn + "  id:" + model.getUserId());
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (isIn) {
                    addMember(model);
                } else {
                    removeMember(model);
                }
            }
        });
        if (!isIn && webRtcClient != null) {
            webRtcClient.removePeerConnection(model.getUserId());
        }
    }

    /**
     * Stores the new permission on the room model, which changes isCoWatchAllowed; permission 0
     * shows the everyone-may-control toast.
     */
    @Override
    public void onCountChanged(int bType, int permission) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                cinema.setPermission(permission);
                ToastUtils.showToastResId(permission == 0 ? R.string.room_permission_all : R.string.room_permission_owner);
            }
        });

    }

    @Override
    public void onPeerError(long userId) {
        Logger.info("Cinema onUserConnectionError userId:" + userId);

    }

    /**
     * The new host id is applied on the main thread, because onHostChanged updates views.
     */
    @Override
    public void onUserStatusChanged(int bType, long hostId) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                onHostChanged(hostId);
            }
        });
    }

    @Override
    public void onGiftReceived(int roomId, RoomMemberModel sender, GiftDataModel gift) {

    }

    /**
     * Being kicked oneself closes the room screen with a toast; anyone else is just removed from
     * the list.
     */
    @Override
    public void onMemberKicked(int bType, RoomMemberModel member) {
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (member.getUserId() == selfUserId) {
                    ToastUtils.showToastResId(R.string.kicked_out_of_room);
                    finish();
                } else {
                    removeMember(member);
                }
            }
        });
    }

    public void onSpeakerStateChanged(boolean isOpen) {

    }

    public void onMicrophoneStateChanged(boolean isOpen) {

    }

    @Override
    public void onMessage(String countryCode) {

    }


    @Override
    public void onData(long userId, byte[] audioBytes) {

    }

    /**
     * Records the state, refreshes the host's online indicator and the visitor list, and drops the
     * peer on disconnect.
     */
    public void onUserConnectionStatus(long userId, boolean connected, String reason) {
        Logger.info("Cinema onUserConnectionStatus userId:" + userId + " connect:" + connected);

        connectionStatus.put(userId, connected);
        UiHelper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (connectionStatus.containsKey(hostId) && (boolean) connectionStatus.get(hostId)) {
                    onlineIndicator.setVisibility(View.VISIBLE);
                } else {
                    onlineIndicator.setVisibility(View.GONE);
                }
                visitorAdapter.notifyDataSetChanged();
            }
        });
        if (!connected && webRtcClient != null) {
            webRtcClient.removePeerConnection(userId);
        }
    }

    /**
     * Routes peer status into onUserConnectionStatus without a reason.
     */
    @Override
    public void onPeerStatus(long peerId, boolean connected) {
        onUserConnectionStatus(peerId, connected, null);
    }

    /**
     * A disconnect always counts as offline, whatever the closed flag says.
     */
    @Override
    public void onPeerDisconnected(long peerId, boolean closed, String reason) {
        onUserConnectionStatus(peerId, false, reason);
    }

    /**
     * The flag is ignored; every call toggles orientation through onFullScreenClick.
     */
    @Override
    public void onPlayStateChanged(boolean fullScreen) {
        onFullScreenClick();
    }

    @Override
    public void onControlsVisibilityChanged(boolean visibility) {
    }

    @Override
    public void onRoomCreated(int code, int bType, ChatRoomModel chatRoom) {

    }

    @Override
    public void onGiftPlayed(int errCode, int roomId, RoomMemberModel sender, GiftDataModel gift) {

    }

    @Override
    public void onRoomClosed(int bType) {

    }

    /**
     * Keeps the screen awake while the room is in the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Pauses the movie without telling the room and lets the screen sleep again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerLayout != null) {
            playerLayout.pause();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Each teardown step sits in its own try so a failure in one still lets the others run: the
     * player is destroyed, the room left, and the RTC manager disconnected and released.
     */
    @Override
    protected void onDestroy() {
        try {
            if (playerLayout != null) {
                playerLayout.destroy();
            }
        } catch (Exception e) {

        }
        try {
            chatRoomClient.leaveRoom(1, selfUserId, roomId);
        } catch (Exception e) {

        }
        try {
            if (webRtcClient != null) {
                webRtcClient.disconnect();
                webRtcClient = null;
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Back first leaves landscape, then closes the emoji panel. The owner is then asked whether to
     * close the room; otherwise the screen closes normally.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchOrientation();
            return;
        }
        if (emotionKeyboard.isPanelShown()) {
            emotionKeyboard.hidePanel();
            inputPanel.setVisibility(View.GONE);
            return;
        }
        if (cinema != null && cinema.getOwner().getUserId() == selfUserId) {
            MessageDialog3 dialog = new MessageDialog3(this);
            dialog.setTitle("是否关闭房间");
            dialog.setMessage("如果关闭房间，将踢出所有观众");
            dialog.setCanceledOnTouchOutside(true);
            // The positive button finishes without kicking anyone.
            dialog.setPositiveButton("保留", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface p1, int p2) {
                    finish();
                }
            });
            dialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface p1, int p2) {
                    // Kicks every other member, then finishes 200 ms later so the kick requests
                    // are sent before the screen closes.
                    for (Object obj : members) {
                        RoomMemberModel model = (RoomMemberModel) obj;
                        if (model.getUserId() != selfUserId) {
                            kickMember(model.getUserId());
                        }
                    }
                    UiHelper.postToMainDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 200L);
                }
            });
            dialog.setCancelable(true);
            dialog.show();
            return;
        }
        super.onBackPressed();
    }

    /**
     * The current host cannot be kicked; other members need a confirmation first.
     */
    public void confirmKick(final RoomMemberModel member) {
        if (member.getUserId() == hostId) return;
        DialogUtils.showNonCancelableDialog(this, R.string.confirm_kick_member, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface p1, int p2) {
                kickMember(member.getUserId());
            }
        }, true);

    }

    /**
     * Forces the player onto the chosen track by group and track index.
     */
    @Override
    public void onBitrateClick(final ExoBitrateConfig trackerBean) {
        playerLayout.applySelectionOverride(trackerBean.groupIndex, trackerBean.trackIndex);
    }

    /**
     * Sends the history id, owner id and amount to the reward API. Failure code 8304 gets its own
     * rejection toast, and any other failure a generic one.
     */
    private void rewardHost(String historyId, long userId, int price) {
        ApiRequest request = new ApiRequest("api/synch/reward_movie_content");
        request.setResponseClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, final int code, String info) {
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastResId(code == 8304 ? R.string.reward_rejected : R.string.reward_failed);
                    }
                });
            }

            @Override
            public void requestFinished(ApiRequest request) {
                UiHelper.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToastResId(R.string.reward_succeeded);
                    }
                });
            }
        });
        request.addParam("history_id", historyId);
        request.addParam("income_uid", userId);
        request.addParam("vcoin", price);
        request.sendRequest(1);

    }

    /**
     * Backs the chat list; messages are appended by the activity on the main thread, followed by
     * notifyDataSetChanged.
     */
    class MessageAdapter extends BaseAdapter {
        List<SlothMsg> messages = new ArrayList();


        @Override
        public int getCount() {
            return this.messages.size();
        }

        @Override
        public SlothMsg getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses rows through the tag holder. A message without an image path hides the avatar;
         * both cases render "name：content" with emoji spans.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            SlothMsg message = getItem(i);
            MessageViewHolder hold;
            if (view == null) {
                hold = new MessageViewHolder();
                view = View.inflate(CinemaActivity.this, R.layout.item_cinema_message, null);
                hold.avatar = view.findViewById(R.id.message_avatar);
                hold.contentText = view.findViewById(R.id.message_content);
                view.setTag(hold);
            } else {
                hold = (MessageViewHolder) view.getTag();
            }
            if (CommonUtils.isEmptyText(message.getImgPath())) {
                hold.avatar.setVisibility(View.GONE);
                Spannable spannable = EmojiHelper.buildEmojiSpannable(CinemaActivity.this, message.getTalkerName() + "：" + message.getContent());
                hold.contentText.setText(spannable, TextView.BufferType.SPANNABLE);
            } else {
                hold.avatar.setVisibility(View.VISIBLE);
                hold.avatar.setCircleAvatarImageUrls(message.getImgPath());
                Spannable spannable = EmojiHelper.buildEmojiSpannable(CinemaActivity.this, message.getTalkerName() + "：" + message.getContent());
                hold.contentText.setText(spannable, TextView.BufferType.SPANNABLE);
            }
            return view;
        }

        class MessageViewHolder {
            WebImageView avatar;
            TextView contentText;
        }

    }


    /**
     * Shows members other than the current host in a horizontal strip, with an online mark from
     * connectionStatus and a kick button for the owner.
     */
    public class VisitorAdapter extends RecyclerView.Adapter<VisitorAdapter.VisitorViewHolder> {
        private List items = new ArrayList();

        /**
         * Positions past the list end are skipped. Users missing from connectionStatus show as
         * offline.
         */
        @Override
        public void onBindViewHolder(VisitorViewHolder holder, final int position) {
            Log.e("Cinema ", "onBindViewHolder  " + position);
            if (position > items.size() - 1) return;
            final RoomMemberModel member = (RoomMemberModel) items.get(position);
            boolean isOnline = connectionStatus.containsKey(member.getUserId()) ? (boolean) connectionStatus.get(member.getUserId()) : false;
            holder.onlineMask.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            holder.avatar.setCircleAvatarImageUrls(member.getHeadIcon());
            holder.kickButton.setVisibility(selfUserId != cinema.getOwner().getUserId() ? View.GONE : View.VISIBLE);
            // The position captured at bind time is read again when clicked, so a list refreshed
            // since then can resolve it to a different member.
            holder.kickButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View p1) {
                    confirmKick((RoomMemberModel) items.get(position));
                }
            });
        }

        @Override
        public VisitorViewHolder onCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(CinemaActivity.this).inflate(R.layout.item_cinema_visitor, null, false);
            return new VisitorViewHolder(view);
        }

        /**
         * Rebuilds the list on the main thread against the hostId current at that moment, dropping
         * the host and any entry already present by equals.
         */
        public void setMembers(final List members) {
            UiHelper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    for (Object obj : members) {
                        RoomMemberModel model = (RoomMemberModel) obj;
                        //先过滤掉房主
                        if (model.getUserId() != hostId && !items.contains(model))
                            items.add(model);
                    }
                    Log.e("Cinema ", "setData size:" + items.size());
                    VisitorAdapter.this.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the avatar, online mark and kick button of one visitor cell.
         */
        class VisitorViewHolder extends RecyclerView.ViewHolder {
            private WebImageView avatar;
            private ImageView onlineMask;
            private ImageView kickButton;

            public VisitorViewHolder(View itemView) {
                super(itemView);
                avatar = itemView.findViewById(R.id.visitor_avatar);
                onlineMask = itemView.findViewById(R.id.visitor_online);
                kickButton = itemView.findViewById(R.id.visitor_kick);
            }
        }
    }


}
