/*
 * Plays one live stream in portrait and surrounds it with a chat room, a gift panel, a gifter
 * ranking panel and a follow button. onCreate reads the live id from the Intent, binds the views,
 * then fetches the live info. Only when that info says the stream is on air does it open a
 * WebSocket chat room, whose listener feeds chat lines, hearts and other viewers' gifts back into
 * the views. A gift is first sent over HTTP and is broadcast to the room only after that request
 * succeeds. Network and chat callbacks share fields such as liveInfo, balance, isFollowed and the
 * rank paging flag with the UI, and several of them post view updates through
 * UiUtils.runOnUiThread.
 */
package com.fenvirel.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.BaseActivity;
import com.fenvirel.charge.model.VIPChargeReturnModel;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chatroom.ChatRoomClient;
import com.fenvirel.im.chatroom.WebSocketChatRoomClient;
import com.fenvirel.live.model.GiftModel;
import com.fenvirel.live.model.GiftRideModel;
import com.fenvirel.live.model.LiveItemChatBean;
import com.fenvirel.live.model.LiveModel;
import com.fenvirel.live.model.LiveRankDataSource;
import com.fenvirel.live.model.LiveRankModel;
import com.fenvirel.live.model.LiveUserInfoModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.utils.CheckUtils;
import app.util2.LogUtils;
import com.fenvirel.utils.EmojiPanelController;
import com.fenvirel.utils.MoneyFormatUtils;
import com.fenvirel.utils.ScreenUtils;
import app.util2.ToastUtils;
import com.fenvirel.utils.PlayReportUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.videoplayer.newexoplayer.VideoLayout;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.LoveLayout;
import com.fenvirel.view.VideoHomePageControl;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.view.gift.flashview.FlashView;
import com.fenvirel.view.gift.queueview.GiftAnimationItem;
import com.fenvirel.view.gift.queueview.GiftView;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnClickListener so that one switch in onClick handles every button registered in
 * initView. All view fields stay null until initView has run, so nothing that touches them may be
 * called earlier in onCreate.
 */
public class LiveItemActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView topRankRecyclerView;
    private LiveRankAvatarAdapter topRankAdapter;
    private RelativeLayout giftPanel;
    private Button sendChatButton;
    private TextView titleView;
    private TextView balanceView;
    private ListView chatListView;
    private LiveItemChatListAdapter chatAdapter;
    private EditText chatEditText;
    private ImageView backButton;
    private ImageView closeButton;
    private ImageView giftButton;
    private ImageView emotionToggleButton;
    /**
     * True only when the loaded live info has living state 1; setControlsVisibility refuses to
     * show the controls while this is false, which keeps replay and offline screens bare.
     */
    private boolean isWatching;
    private ViewPager giftPager;
    private Button sendGiftButton;
    private VideoHomePageControl pageControl;
    private GiftPagerAdapter giftPagerAdapter;
    /**
     * Taken from the Intent extra "id" with a default of 0; reportPlayTimes skips the report when
     * the value is not positive.
     */
    private long liveId;
    /**
     * Optional extra; loadLiveInfo sends it as url_id only when it is non-empty.
     */
    private String urlId;
    /**
     * Captured once in onCreate, then set to true if the session becomes logged in before the live
     * info arrives, so the chat client is created with the current state.
     */
    private boolean isLoggedIn = false;
    private String userNickName = "";
    private boolean isAnonymous = false;
    /**
     * Stays 0 for guests; compared against sender ids in the chat listener to drop this user's own
     * messages and gifts echoed back by the room.
     */
    private long userId = 0;
    private WebImageView hostAvatarView;
    private WebSocketChatRoomClient chatRoomClient;
    private LiveModel liveInfo;
    /**
     * Set once the live info says the stream is on air; the close button only sends a heart when
     * this is true.
     */
    private boolean isChatReady = false;
    private RelativeLayout rankPanel;
    private GiftView giftAnimationView;
    private List<GiftModel> giftList;
    /**
     * Working copy of giftCountOptions that rotates on each tap of the same gift: the head is
     * taken as the count and moved to the tail.
     */
    private List<Integer> rotatingGiftCounts = new ArrayList<>();
    private LinearLayout emotionPanel;
    private EmojiPanelController panelController;
    private EditTextPreIme inputEditText;
    private ImageView emotionButton;
    private EmotionLayout emotionLayout;
    /**
     * Holds the last message passed to the chat client; it is shown in the list only when the
     * server answers with feedback code 0.
     */
    private LiveItemChatBean pendingChatMessage;
    private ImageView rankButton;
    private ListView rankListView;
    private LiveRankSlideAdapter rankSlideAdapter;
    private LiveRankDataSource rankDataSource;
    private GiftModel selectedGift;
    /**
     * Count sent with the next gift; starts at 1 and follows the rotation in the gift select
     * listener.
     */
    private int selectedGiftCount = 1;
    private WebImageView selectedGiftImage;
    /**
     * Filled in onCreate with 1, 5, 10, 66, 100 and 1314, in that order, which is the order a
     * repeated tap cycles through.
     */
    private List<Integer> giftCountOptions = new ArrayList<>();
    private TextView giftCountView;
    /**
     * Cleared when a rank page request starts and set again when its results arrive, so scrolling
     * to the bottom cannot start a second page load while one is pending.
     */
    private boolean canLoadMoreRank = true;
    private LoveLayout loveLayout;
    private Button followButton;
    private boolean isFollowed;
    private String giftSenderLabel;
    /**
     * Time of the last heart drawn for a remote love event; used to show at most one heart per 200
     * ms.
     */
    private long lastLoveTime = 0L;
    private int supportCount;
    private VideoLayout videoLayout;
    private View rankHeaderView;
    private ImageButton shareButton;
    private String liveUrl;
    /**
     * Last known account balance, written by getBalance and by a successful sendGift, then shown
     * in balanceView.
     */
    private int balance;
    
    /**
     * Receives chat room events from WebSocketChatRoomClient; it is registered when the client is
     * built in onCreate and only exists after the live info was loaded and found on air.
     */
    private ChatRoomClient.ChatRoomListener chatRoomListener = new ChatRoomClient.ChatRoomListener() {
        
        @Override
        public void onGiftReceived(LiveUserInfoModel liveUserInfo, String channelId, long giftId, int number) {
            // Gifts from this user are skipped because sendGift already plays the animation
            // locally when the HTTP request succeeds, so the room's echo would show it twice.
            if (liveUserInfo.getUserId() != userId) {
                // Returns null until the gift list has loaded, or when the id is not in it; in
                // both cases no animation is shown.
                GiftModel gift = findGiftById(giftId);
                if (gift != null) {
                    showGiftAnimation(gift.getImageUrl(), number, liveUserInfo.getHeadicon(), liveUserInfo.getNickName());
                }
            }
        }
        
        @Override
        public void onConnectedToRoom(int errCode) {
            // Code 1001 shows the not-on-air toast, 1000 and 2001 show the connection error toast,
            // 0 only prints a line, and any other code is ignored.
            switch (errCode) {
                case 1001:
                    Toast.makeText(LiveItemActivity.this, R.string.live_not_on_air, Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                case 2001:
                    Toast.makeText(LiveItemActivity.this, R.string.error_message_service_connection_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 0:
                    System.out.println("onConnectedToRoom0");
                    break;
            }
        }
        
        @Override
        public void onCreatedRoom(int errCode) {
            System.out.println("onCreatedRoom" + errCode);
            // Only 1000 and 2001 produce a toast here; every code is printed first.
            switch (errCode) {
                case 1000:
                case 2001:
                    Toast.makeText(LiveItemActivity.this, R.string.error_message_service_connection_error,
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        
        @Override
        public void onServerStatus(boolean isOnline) {
            System.out.println("onServerStatus" + isOnline);
            // Joins only when the server reports online; the client is built after liveInfo was
            // set, so liveInfo is already non-null whenever chatRoomClient is non-null and the
            // troop id can be read.
            if (isOnline) {
                System.out.println(chatRoomClient == null);
                if (chatRoomClient != null) {
                    chatRoomClient.joinRoom(6003,
                            userId, liveInfo.getTroopId() + "");
                }
            }
            
        }
        
        @Override
        public void onMessageReceived(LiveItemChatBean msg) {
            if (msg != null) {
                // 自己的消息，已经添加过了，不需要重复添加
                if (msg.getUser_id() == userId) {
                    return;
                }
                // Messages from other users are appended and the list is always scrolled to its
                // last row, whether or not the user was already at the bottom.
                chatAdapter.addMessage(msg, new LiveItemChatListAdapter.OnMessageAddedListener() {
                    
                    @Override
                    public void onAdded(boolean isLastVisiablePosition) {
                        chatListView.setSelection(chatListView.getCount() - 1);
                        
                    }
                });
            }
        }
        
        @Override
        public void onLoveReceived(final String senderId, final long loveTime) {
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A heart is drawn only for a positive love time and at least 200 ms after the
                    // previous one; for example events at 0 ms, 150 ms and 260 ms draw hearts at 0
                    // ms and 260 ms only.
                    if (loveTime > 0 &&
                            System.currentTimeMillis() - lastLoveTime > 200) {
                        lastLoveTime = System.currentTimeMillis();
                        loveLayout.addHeart();
                    }
                }
            });
        }
        
        @Override
        public void onFeedBack(int errCode) {
            System.out.println("onFeedBack" + errCode);
            switch (errCode) {
                case 0:
                    // the message sent from this client was accepted, show it in the list
                    System.out.println(pendingChatMessage.getContent());
                    // The input box is cleared only after the server accepted the message, so on
                    // an error code the typed text stays for a retry.
                    chatEditText.setText("");
                    chatAdapter.addMessage(pendingChatMessage, new LiveItemChatListAdapter.OnMessageAddedListener() {
                        
                        @Override
                        public void onAdded(boolean isLastVisiablePosition) {
                            chatListView.setSelection(chatListView.getCount() - 1);
                        }
                    });
                    System.out.println("onConnectedToRoom0");
                    break;
                case 1000:
                case 2001:
                    Toast.makeText(LiveItemActivity.this, R.string.error_message_service_connection_error,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Both 1001 and 9999 are reported with the not-on-air toast.
                case 1001:
                case 9999:
                    Toast.makeText(LiveItemActivity.this, R.string.live_not_on_air, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        
        // Errors, signals and user info events from the room are received but ignored by this
        // screen.
        @Override
        public void onError(int errCode, String message) {
            
        }
        
        @Override
        public void onSignal(String senderId, long signalType, long roomId) {
            
        }
        
        @Override
        public void onUserInfo(String channelId, long msgType, LiveUserInfoModel liveUserInfo) {
            
        }
    };
    
    /**
     * Linear search that walks a copy of giftList, so the loop works on a snapshot even if
     * loadLiveGifts assigns a new list meanwhile; a null or empty list gives null, and with
     * duplicate ids the first match wins.
     */
    private GiftModel findGiftById(long id) {
        if (CheckUtils.isEmpty(giftList)) {
            return null;
        }
        List<GiftModel> tempList = new ArrayList<GiftModel>(giftList);
        for (GiftModel gift : tempList) {
            if (id == gift.getId()) {
                return gift;
            }
        }
        return null;
    }
    
    /**
     * Requests the full ride list; the response is parsed into GiftRideModel objects, and a
     * failure shows the network error toast and logs the URL, code and text.
     */
    private void loadAllRides() {
        ApiRequest request = new ApiRequest("api/gift/get_all_ride");
        request.setResultClass(GiftRideModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                String result = request.getResultString();
                List<GiftRideModel> list = JSON.parseArray(result, GiftRideModel.class);
                
            }
            
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                ToastUtils.show(LiveItemActivity.this, getResources().getString(R.string.base_network_error));
                LogUtils.warn("拉取所有座驾列表 UrlRequest %s errorCode: %s errorString %s", request.getUrl(), errorCode, errorString);
            }
            
        });
        request.execute();
    }
    
    /**
     * 拉取直播礼物
     */
    private void loadLiveGifts() {
        ApiRequest req = new ApiRequest("api/gift/get_live_gift");
        req.setResultClass(GiftModel.class);
        req.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                
                String result = request.getResultString();
                giftList = JSON.parseArray(result, GiftModel.class);
                giftPagerAdapter.setGifts(giftList);
                pageControl.setMaxCount(giftPagerAdapter.getCount());
            }
        
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                // A failed load shows a toast and logs the URL, code and text; giftList keeps its
                // previous value, null on the first call.
                UiUtils.showToast(R.string.live_get_gift_error, 0);
                
                LogUtils.warn("获取直播礼物失败 UrlRequest %s errorCode: %s errorString %s", request.getUrl(), errorCode, errorString);
            
            }
        });
        req.execute();
    
    }
    
    /**
     * Requests the current user's rides; unlike loadAllRides, a failure is only logged and no
     * toast is shown.
     */
    private void loadUserRides() {
        ApiRequest request = new ApiRequest("api/gift/get_ride");
        request.setResultClass(GiftRideModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                String result = request.getResultString();
                List<GiftRideModel> list = JSON.parseArray(result, GiftRideModel.class);
            }
            
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                LogUtils.warn("拉取用户座驾列表 UrlRequest %s errorCode: %s errorString %s", request.getUrl(), errorCode, errorString);
            }
            
        });
        request.execute();
    }
    
    /**
     * Reads the session on every call, so it reflects a login that happened after onCreate, unlike
     * the cached isLoggedIn field.
     */
    public boolean isUserLoggedIn() {
        return SessionManager.getInstance().isLoggedIn();
        
    }
    
    /**
     * Returns silently when there is no chat client or the text is empty. The message is not added
     * to the list here: it is kept in pendingChatMessage and shown by onFeedBack on code 0.
     * Exceptions from building or sending it are printed and swallowed.
     */
    public void sendChatMessage() {
        String msg = chatEditText.getText().toString();
        if (chatRoomClient == null || msg == null || msg.length() <= 0) {
            return;
        }
        try {
            // The room id is the troop id turned into a string, matching the id used in enterRoom
            // and joinRoom.
            pendingChatMessage = new LiveItemChatBean(liveInfo.getTroopId()+"", userId, userNickName, msg, true);
            chatRoomClient.sendMessage(pendingChatMessage);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    protected boolean needTitleBar() {
        // Returns false so the base activity is told this screen wants no title bar; the video
        // fills the screen instead.
        return false;
    }
    
    @Override
    protected int myLayoutId() {
        return R.layout.activity_live_item;
    }
    
    /**
     * Binds every view and listener; onCreate calls it before any request is started, so the
     * network callbacks always find their views.
     */
    public void initView() {
        videoLayout = (VideoLayout) findViewById(R.id.video_layout);
        videoLayout.setIsWatchingLive(true);
        videoLayout.setActivity(this);
        titleView = (TextView) findViewById(R.id.tv_content);
        sendChatButton = (Button) findViewById(R.id.btn_send);
        chatListView = (ListView) findViewById(R.id.msg_listview);
        
        // chatEditText and inputEditText are bound to the same view id, so clearing either one
        // clears the same input box.
        chatEditText = (EditText) findViewById(R.id.input_editText);
        loveLayout = (LoveLayout) findViewById(R.id.love_layout);
        loveLayout.setOnClickListener(this);
        emotionToggleButton = (ImageView) findViewById(R.id.iv_emotion);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        
        chatAdapter = new LiveItemChatListAdapter(this);
        chatListView.setAdapter(chatAdapter);
        
        sendChatButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        emotionToggleButton.setOnClickListener(this);
        
        emotionPanel = (LinearLayout) findViewById(R.id.emotion_panel);
        emotionPanel.setVisibility(View.GONE);
        inputEditText = (EditTextPreIme) findViewById(R.id.input_editText);
        emotionButton = (ImageView) findViewById(R.id.btn_emoj);
        emotionLayout = (EmotionLayout) findViewById(R.id.emotion_layout);
        // While the emoji panel is open the bottom controls are hidden, and they are shown again
        // when it closes; setControlsVisibility still keeps them hidden when the stream is not on
        // air.
        panelController = new EmojiPanelController(this, emotionLayout, emotionButton, inputEditText, emotionPanel,
                new EmojiPanelController.PanelStateListener() {
            @Override
            public void onPanelShown() {
                setControlsVisibility(View.GONE);
                
            }
            
            @Override
            public void onPanelHidden() {
                setControlsVisibility(View.VISIBLE);
                
            }
        });
        
        panelController.setInputMode(1);
        
        hostAvatarView = (WebImageView) findViewById(R.id.wvi_image);
        
        topRankRecyclerView = (RecyclerView) findViewById(R.id.rv_top_rank);
        
        topRankAdapter = new LiveRankAvatarAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topRankRecyclerView.setLayoutManager(layoutManager);
        topRankRecyclerView.setAdapter(topRankAdapter);
        // A null item animator turns off RecyclerView change animations, so replacing the rank
        // data does not flash the avatar row.
        topRankRecyclerView.setItemAnimator(null);
        
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        rankPanel = (RelativeLayout) findViewById(R.id.rl_rank_panel);
        
        rankListView = (ListView) findViewById(R.id.lv_rank);
        rankHeaderView = View.inflate(this, R.layout.view_live_rank_head, null);
        // The header shows the top three gifters filled by showTopThreeRank, and the rows below it
        // show the remaining entries.
        rankListView.addHeaderView(rankHeaderView);
        rankListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling stops with the last row visible,
                // the data source reports more data and no load is in flight; getCount includes
                // the header row.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (rankDataSource.isHasMore() && canLoadMoreRank) {
                            // The host user id is parsed with a fallback of 1, the same value used
                            // when the panel is first loaded.
                            loadRankList(false, CheckUtils.toLong(liveInfo.getUserId(), 1L));
                        }
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                
            }
        });
        rankSlideAdapter = new LiveRankSlideAdapter(this);
        rankListView.setAdapter(rankSlideAdapter);
        rankButton = (ImageView) findViewById(R.id.iv_rank);
        rankButton.setOnClickListener(this);
        rankButton.setVisibility(View.VISIBLE);
        
        balanceView = (TextView) findViewById(R.id.tv_balance);
        giftCountView = (TextView) findViewById(R.id.video_live_chat_list_user_gift_number);
        FlashView flashView = (FlashView) findViewById(R.id.xgv);
        selectedGiftImage = (WebImageView) findViewById(R.id.video_live_chat_list_user_gift_icon);
        // Caps the decoded bitmap of the selected gift icon at 50 dp in pixels.
        selectedGiftImage.setMaxBitmapSize(UiUtils.dipToPx(50));
        
        giftAnimationView = (GiftView) findViewById(R.id.ll_added_gift);
        giftAnimationView.setViewCount(2);
        giftAnimationView.init();
        
        giftPanel = (RelativeLayout) findViewById(R.id.rl_gift_panel);
        pageControl = (VideoHomePageControl) findViewById(R.id.dm_video_live_chat_list_user_page_control);
        pageControl.setDotYellow(true);
        // Sets the gift panel to half the screen height plus 100 dp; for example a 1920 px tall
        // screen at density 3 gives 960 + 300 = 1260 px.
        giftPanel.getLayoutParams().height = ScreenUtils.screenHeight / 2 + UiUtils.dp2px(this, 100);
        giftButton = (ImageView) findViewById(R.id.iv_gift);
        giftButton.setOnClickListener(this);
        giftPager = (ViewPager) findViewById(R.id.vp_gift);
        giftPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageControl.setCurrentPosition(position);
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                
            }
        });
        giftPagerAdapter = new GiftPagerAdapter(this);
        giftPager.setAdapter(giftPagerAdapter);
        giftPagerAdapter.setGiftSelectListener(new GiftPagerAdapter.GiftSelectListener() {
            @Override
            public void onGiftSelected(GiftModel gift, boolean reselected) {
                if (!reselected) {
                    rotatingGiftCounts.clear();
                    rotatingGiftCounts.addAll(giftCountOptions);
                    selectedGift = gift;
                    selectedGiftImage.setImageUrl(gift.getImageUrl());
                    
                }
                int giftCount = rotatingGiftCounts.remove(0);
                rotatingGiftCounts.add(giftCount);
                giftCountView.setText("x" + giftCount);
                selectedGiftCount = giftCount;
            }
        });
        sendGiftButton = (Button) findViewById(R.id.btn_send_gift);
        sendGiftButton.setOnClickListener(this);
        shareButton = (ImageButton) findViewById(R.id.ib_share);
        shareButton.setOnClickListener(this);
        followButton=(Button)findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
    }
    
    @Override
    public void onBackPressed() {
        // Back closes one layer at a time, in this order: the emoji panel (also clearing the
        // input), the rank panel, the gift panel; only when none is open does the activity finish.
        if (panelController != null && panelController.isPanelShowing()) {
            inputEditText.setText("");
            panelController.hidePanel();
            return;
        }
        if(rankPanel.getVisibility()==View.VISIBLE){
            toggleRankPanel();
            return;
        }
        if (giftPanel.getVisibility()==View.VISIBLE) {
            toggleGiftPanel();
            return;
        }
        
        super.onBackPressed();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                // Guests get a login hint and nothing is sent; the check reads the session
                // directly.
                if (!isUserLoggedIn()) {
                    UiUtils.showToast(R.string.account_no_login_hint, 0);
                    return;
                }
                sendChatMessage();
                panelController.hideKeyboard(true);
                break;
            case R.id.iv_close:
                // Sends a support signal to the room and draws a local heart at once; before the
                // chat is ready the tap does nothing.
                if(isChatReady){
                    sendLiveSignal();
                    loveLayout.addHeart();
                }
                break;
            case R.id.iv_rank:
                if (liveInfo != null) {
                    // Reloads the ranking from the first page on each tap, then toggles the panel.
                    loadRankList(true, CheckUtils.toLong(liveInfo.getUserId(), 1L));
                }
                // falls through: the rank button also opens the panel
            case R.id.iv_back:
                toggleRankPanel();
                break;
            case R.id.iv_gift:
            // The share button opens and closes the same gift panel as the gift button.
            case R.id.ib_share:
                toggleGiftPanel();
                break;
            case R.id.btn_send_gift:
                if (selectedGift == null) {
                    return;
                }
                // The receiver is the host's user id parsed with a fallback of 0, with the
                // currently selected gift and count.
                sendGift(CheckUtils.toLong(liveInfo.getUserId(), 0L), selectedGift, selectedGiftCount);
                break;
            case R.id.iv_emotion:
                if (emotionPanel.getVisibility() == View.VISIBLE) {
                    emotionPanel.setVisibility(View.GONE);
                } else {
                    emotionPanel.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_follow:
                if(null!=liveInfo){
                // Sends type 1 to follow when not yet followed and type 0 to unfollow when already
                // followed.
                followUser(CheckUtils.toLong(liveInfo.getUserId(), 0L), isFollowed?0:1);}
                break;
            case R.id.love_layout:
                // Tapping the heart area cycles the panels and controls through togglePanels.
                togglePanels();
                break;
        }
        
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forces portrait, reads the Intent, fills the gift count options and binds the views
        // before any request starts. The live info request then decides whether the chat room is
        // opened, while the gift, ride, balance and play-count requests run alongside it without
        // waiting.
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        final Intent intent = getIntent();
        giftSenderLabel = getResources().getString(R.string.gift_sender_prefix);
        giftCountOptions.add(1);
        giftCountOptions.add(5);
        giftCountOptions.add(10);
        giftCountOptions.add(66);
        giftCountOptions.add(100);
        giftCountOptions.add(1314);
        
        // A missing "id" extra gives 0; the live info request is still sent with that id.
        liveId = intent.getLongExtra("id", 0L);
        urlId = intent.getStringExtra("url_id");
        initView();
        
        isLoggedIn = SessionManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            userNickName = SessionManager.getInstance().getCurrentUser().getNickname();
            userId = SessionManager.getInstance().getCurrentUser().getUserId();
        }
        // Guests cannot send gifts, so the gift button is hidden for them from the start.
        if (!isLoggedIn) {
            giftButton.setVisibility(View.GONE);
        }
        loadLiveInfo(new LiveInfoCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                // Success here means the live info loaded and its living state is 1; only then is
                // the chat room opened.
                if (isSuccess) {
                    if (SessionManager.getInstance().isLoggedIn()) {
                        // 如果以前未登录，现在已登录，则需要将状态更新
                        isLoggedIn = true;
                    }
                    isChatReady = true;
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emotionToggleButton.setVisibility(View.VISIBLE);
                            closeButton.setVisibility(View.VISIBLE);
                            
                        }
                    });
                    
                    // The client is built only after liveInfo is set, which is what the listener
                    // relies on when it reads the troop id in onServerStatus.
                    chatRoomClient = new WebSocketChatRoomClient(chatRoomListener, isLoggedIn, isAnonymous);
                    chatRoomClient.enterRoom(new ChatRoomClient.ChatRoom(ChatConfig.getLiveChatDomain(), liveInfo.getTroopId() + "", userId));
                } else {
                    // When the stream is off air but a recording URL ends in .flv or .mp4, the
                    // screen shows the host name as title and hides chat, hearts and controls; for
                    // example state 0 with a URL ending in .mp4 takes this branch, while a URL
                    // ending in .m3u8 gives the not-on-air toast.
                    if (liveInfo != null && liveInfo.getLivingState() != 1 && liveInfo.getLiveUrl() != null && (liveInfo.getLiveUrl().endsWith(".flv") || liveInfo.getLiveUrl().endsWith(".mp4"))) {
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                
                                titleView.setText(liveInfo.getNickName());
                                emotionPanel.setVisibility(View.GONE);
                                chatListView.setVisibility(View.GONE);
                                loveLayout.setVisibility(View.GONE);
                                setControlsVisibility(View.GONE);
                            }
                        });
                    } else {
                        
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LiveItemActivity.this, R.string.live_not_on_air, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    
                }
            }
        });
        // These requests are started without waiting for the live info, so the gift list may
        // arrive before or after the chat room is opened.
        loadLiveGifts();
        loadAllRides();
        loadUserRides();
        getBalance();
        reportPlayTimes(liveId);
        PlayReportUtils.report(liveId);

        
    }
    /**
     * Called from onCreate, on every onResume and as the fallback when a gift response carries no
     * usable balance. A null result object returns without change, and failures are ignored, so
     * the old balance stays on screen.
     */
    private void getBalance() {
        ApiRequest request = new ApiRequest("api/account/get_balance");
        request.setResultClass(VIPChargeReturnModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest r) {
                VIPChargeReturnModel model = (VIPChargeReturnModel) r.getResultObject();
                if (model == null) {
                    return;
                }
               
                // The field is written before posting, so the runnable formats the value just
                // received.
                balance = model.getCharge();
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        balanceView.setText(String.format(getResources().getString(R.string.money_amount_with_unit),
                                MoneyFormatUtils.formatMoney(balance)));
                    }
                });
            }
            
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                
            }
        });
        request.execute();
    }
    
    @Override
    protected void onDestroy() {
        // The video is stopped before the chat room is closed; chatRoomClient is still null when
        // the stream was never on air.
        videoLayout.onDestroy();
        if (chatRoomClient != null) {
            chatRoomClient.close();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        videoLayout.onPause();
        // Hides the soft keyboard when the screen loses focus, so it is not left open over another
        // screen.
        if (panelController.isKeyboardShowing()) {
            panelController.hideKeyboard(true);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        videoLayout.onResume();
        // Fetches the balance again on every resume, so a change made while this screen was paused
        // is shown.
        getBalance();
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN events whose device id is 2 toggle the panels; the event is always
        // passed on to the base class.
        if (event.getAction() == MotionEvent.ACTION_DOWN &&
                event.getDeviceId() == 2) {
            togglePanels();
        }
        return super.onTouchEvent(event);
    }
    
    /**
     * Closes the gift panel if open, else the emoji panel if open, else flips the controls, using
     * the gift button's visibility as the current state. In every case it then hides the keyboard
     * and the emoji input panel.
     */
    private void togglePanels() {
        if (giftPanel.getVisibility() == View.VISIBLE) {
            toggleGiftPanel();
        } else if (emotionPanel.getVisibility() == View.VISIBLE) {
            emotionPanel.setVisibility(View.GONE);
        } else {
            if (giftButton.getVisibility() != View.VISIBLE) {
                setControlsVisibility(View.VISIBLE);
            } else {
                setControlsVisibility(View.GONE);
            }
        }
        panelController.hideKeyboard(true);
        if(panelController.isPanelShowing()){panelController.hidePanel();}
    }
    
    /**
     * Needs both the live info and a chat client; sends support with the value 0.
     */
    private void sendLiveSignal(){
        if(liveInfo == null)
            return;
        if(chatRoomClient != null)
            chatRoomClient.sendSupport(0);
    }
    
    /**
     * Slides the gift panel down by its own height to close it or up from below to open it, over
     * 200 ms. Opening also hides the bottom controls; closing leaves them as they are.
     */
    private void toggleGiftPanel() {
        if (giftPanel.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            animation.setDuration(200);
            giftPanel.startAnimation(animation);
            giftPanel.setVisibility(View.GONE);
        } else {
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(200);
            giftPanel.startAnimation(animation);
            giftPanel.setVisibility(View.VISIBLE);
            setControlsVisibility(View.GONE);
        }
    }

    /**
     * Slides the rank panel up by its own height to close it, or down from above to open it, over
     * 200 ms.
     */
    private void toggleRankPanel() {
        if(rankPanel.getVisibility()==View.VISIBLE){
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
            animation.setDuration(200);
            rankPanel.startAnimation(animation);
            rankPanel.setVisibility(View.GONE);
        }else{
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(200);
            rankPanel.startAnimation(animation);
            rankPanel.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Posts to the UI thread because it is called from network callbacks; the label is chosen from
     * the current value of isFollowed.
     */
    private void updateFollowButton() {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isFollowed){
                    followButton.setText(getResources().getString(R.string.fan_follow_done));
                }else {
                    followButton.setText(getResources().getString(R.string.fan_foollow));
                }
            }
        });
    }
    
    /**
     * Reports whether the live info loaded with the stream on air.
     */
    private interface LiveInfoCallback {
        void onResult(boolean success);
    }
    
    /**
     * Requests the live info by id, adding url_id when one was passed in. A parse error leaves
     * liveInfo as it was, null on the first call, and leads to a false result. On success it loads
     * the first rank page, then fills the header, video and follow state on the UI thread and
     * reports whether the stream is on air.
     */
    public void loadLiveInfo(final LiveInfoCallback callback) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("id", liveId);
        if (CheckUtils.isNotEmpty(urlId)) {
            map.put("url_id", urlId);
        }
        ApiRequest request = new ApiRequest("api/app/live/get_live_info", map);
        request.setResultClass(LiveModel.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    liveInfo = JSON.parseObject(request.getResultString(), LiveModel.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                if (liveInfo != null) {
                    loadRankList(true, CheckUtils.toLong(liveInfo.getUserId(), 1L));
                    
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Outlines the host avatar with a yellow border.
                            hostAvatarView.setBorder(true, LiveItemActivity.this.getResources().getColor(com.cyranor.media.R.color.yellow));
                            hostAvatarView.setImageUrl(liveInfo.getHeadIcon());
                            // Shows the formatted visitor count, parsed with a fallback of 0,
                            // followed by the localized views suffix.
                            titleView.setText(MoneyFormatUtils.formatCount(
                                    CheckUtils.toLong(liveInfo.getVisitorNums(), 0L)) +
                                    LiveItemActivity.this.getResources().getString(R.string.live_data_views));
                            
                            isWatching = isLiveOnAir(liveInfo);
                            videoLayout.setIsWatchingLive(isWatching);
                            supportCount = liveInfo.getSupportNums();
                            
                            liveUrl = liveInfo.getLiveUrl();
                            
                            // The URL is set even when the stream is off air, so a recorded .flv
                            // or .mp4 can still play.
                            videoLayout.setVideoUrl(liveUrl, null, true, false);
                            // The callback runs inside this runnable, after isWatching has been
                            // set, so onCreate's handler sees the final state.
                            if (isWatching && callback != null) {
                                callback.onResult(true);
                            } else {
                                callback.onResult(false);
                            }
                            if (isWatching) {
                                setControlsVisibility(View.VISIBLE);
                            } else {
                                setControlsVisibility(View.GONE);
                            }
                            // Takes the follow state from the server and updates the button label
                            // to match.
                            isFollowed=liveInfo.isFollowed();
                            updateFollowButton();
                        }
                    });
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
            
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        request.execute();
    }
    
    /**
     * Sends the gift over HTTP. On success the balance is read from the "balance" entry of the
     * response, and any exception there (missing key or another type) falls back to getBalance.
     * Then the animation is played locally with this user's avatar and name, and the gift is
     * announced to the room so the other viewers see it.
     */
    private void sendGift(long receiverId, final GiftModel gift, final int num) {
        ApiRequest request = new ApiRequest("api/gift/send_gift");
        request.addParam("receiver_id", receiverId);
        request.addParam("gift_id", gift.getId());
        request.addParam("num", num);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                try {
                    balance = (Integer) request.getResultData().get("balance");
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            balanceView.setText(String.format(getResources().getString(R.string.money_amount_with_unit),
                                    MoneyFormatUtils.formatMoney(balance)));
                        }
                    });
                    
                } catch (Exception e) {
                    getBalance();
                }
                SocialContact me = SessionManager.getInstance().getCurrentUser();
                showGiftAnimation(gift.getImageUrl(), num, me.getHeadIcon(), me.getNickname());
                sendGiftMessage(gift.getId(), num);
            }
            
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                // Code 3015 shows the prompt to add funds; every failure is logged with URL, code
                // and text.
                if (errorCode==3015) {
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(LiveItemActivity.this, getResources().getString(R.string.account_prompt_charge));
                        }
                    });
                    
                }
                LogUtils.error("送礼物失败 UrlRequest: %s errorCode: %s errorString: %s", request.getUrl(), errorCode, errorString);
            }
        });
        request.executeAs(1);
    }
    
    /**
     * Creates the data source once, with 20 entries per page, and reuses it and its listener
     * afterwards. A first-page load resets the user id parameter and reloads; otherwise the next
     * page is appended. The paging flag is cleared first and set again in onRankDataLoaded.
     */
    private void loadRankList(final boolean initData, final long userid) {
        canLoadMoreRank = false;
        if (rankDataSource == null) {
            rankDataSource = new LiveRankDataSource(20);
            rankDataSource.setParams(userid);
            DataSource.OnDataSourceFinishListener rankListListener = new DataSource.OnDataSourceFinishListener() {
                @Override
                public void onLoadMoreDataFinish(DataSource dataSource, boolean hasChanged, int errorCode, String errorString) {
                    if (rankDataSource != null) {
                        onRankDataLoaded(rankDataSource);
                    }
                    if (errorCode != 0) {
                        LogUtils.error("LiveItemActivity  errorCode: %s errorString: %s ", errorCode, errorString);
                    }
                }
                
                @Override
                public void onReloadDataFinish(DataSource dataSource, boolean hasChanged, int errorCode, String errorString) {
                    if (rankDataSource != null) {
                        onRankDataLoaded(rankDataSource);
                    }
                    if (errorCode != 0) {
                        LogUtils.error("LiveItemActivity errorCode: %s errorString: %s ", errorCode, errorString);
                    }
                    
                }
            };
            rankDataSource.setListener(rankListListener);
        }
        if (initData) {
            rankDataSource.setParams(userid);
        }
        rankDataSource.loadData(initData);
    }
    
    /**
     * A null list only re-enables paging. For a non-empty list the avatar row is handed the list,
     * the first up to three entries are removed into the header, and the slide list receives the
     * rest only when there were more than three; for example 5 entries put ranks 1 to 3 in the
     * header and ranks 4 and 5 in the list.
     */
    private void onRankDataLoaded(DataSource dataSource) {
        
        if (dataSource == null) {
            return;
        }
        final List rankList = dataSource.getDataList() == null ? null : dataSource.getDataList().getDataList();
        
        if (rankList == null) {
            LogUtils.error("LiveItemActivity  List is null");
            canLoadMoreRank = true;
        } else {
            final int size = rankList.size();
            if (size != 0) {
                
                UiUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topRankAdapter.setData(rankList);
                        switch (size) {
                            case 1:
                                showTopThreeRank((LiveRankModel) rankList.remove(0), null, null);
                                break;
                            case 2:
                                showTopThreeRank((LiveRankModel) rankList.remove(0), (LiveRankModel) rankList.remove(0), null);
                                break;
                            case 3:
                                showTopThreeRank((LiveRankModel) rankList.remove(0), (LiveRankModel) rankList.remove(0),
                                        (LiveRankModel) rankList.remove(0));
                                break;
                            default:
                                showTopThreeRank((LiveRankModel) rankList.remove(0), (LiveRankModel) rankList.remove(0),
                                        (LiveRankModel) rankList.remove(0));
                                rankSlideAdapter.setData(rankList);
                                break;
                        }
                    }
                });
            }
            
            // Paging is re-enabled on the calling thread, before the posted runnable has updated
            // the views.
            canLoadMoreRank = true;
            
        }
        
    }
    
    /**
     * Type 1 follows and any other type unfollows. isFollowed and the button label change only
     * after the server reports success, and a toast confirms the new state; a failure shows an
     * error toast and logs the details.
     */
    private void followUser(final long follow_id, final int type) {
        ApiRequest request = new ApiRequest("api/gift/follow");
        request.addParam("follow_id", follow_id);
        request.addParam("type", type);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
        
                
                if (type == 1) {
                    isFollowed = true;
                   updateFollowButton();
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(LiveItemActivity.this, getResources().getString(R.string.gift_follow_done));
                        }
                    });
                    
                } else {
                    isFollowed = false;
                    updateFollowButton();
                    UiUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.show(LiveItemActivity.this, getResources().getString(R.string.gift_nofollow_done));
                        }
                    });
                
                }
                
            }
            
            @Override
            public void requestFailed(ApiRequest request, int errorCode, String errorString) {
                ToastUtils.show(LiveItemActivity.this, getResources().getString(R.string.follow_action_error));
                LogUtils.error("关注/取消 失败 UrlRequest: %s errorCode: %s errorString: %s", request.getUrl(), errorCode, errorString);
            }
        });
        request.executeAs(1);
    }
    
    /**
     * Hiding is always applied, but showing is refused while the stream is not on air. The gift,
     * emotion, close and back buttons are switched together.
     */
    private void setControlsVisibility(int visibility) {
        //如果已经不在直播中，而且不是显示界面，则直接返回
        if(visibility == View.VISIBLE && !isWatching)
            return;
        giftButton.setVisibility(visibility);

        emotionToggleButton.setVisibility(visibility);
        closeButton.setVisibility(visibility);
        backButton.setVisibility(visibility);
    }
    
    /**
     * Reports one play of this resource with resource type 3 and terminal type "app"; ids of 0 or
     * below are not reported.
     */
    private void reportPlayTimes(long id) {
        if (id > 0) {
            ApiRequest request = new ApiRequest("api/video/play_times");
            request.addParam("resource_id", id);
            request.addParam("resource_type", 3);
            request.addParam("terminal_type", "app");
            request.executeAs(1);
        }
    }
    
    /**
     * Posts to the UI thread because it is called from both the chat listener and the gift request
     * callback.
     */
    private void showGiftAnimation(final String imageUrl, final int count, final String icon, final String userName) {
        UiUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                enqueueGiftAnimation(imageUrl, count, icon, userName);
            }
        });
    }
    /**
     * Does nothing without a chat client, for example on a replay screen; the HTTP gift request
     * has already succeeded by the time this runs.
     */
    private void sendGiftMessage(final long giftId, final int giftNumber) {
        if(chatRoomClient == null)
            return;
        
        chatRoomClient.sendGift(userId, giftId, giftNumber);
    }
    
    /**
     * Builds one animation item with the count, gift image, sender avatar, sender name and the
     * sender prefix text loaded in onCreate, and hands it to the gift view.
     */
    private void enqueueGiftAnimation(String imageUrl, int number, String icon, String userName) {
        GiftAnimationItem item = new GiftAnimationItem(number, imageUrl, icon, userName,
                giftSenderLabel);
        giftAnimationView.addGift(item);
    }
    /**
     * Fills the header slots whose entry is non-null and leaves the others as they were; all three
     * coin lines are formatted with the same rank_no_1 pattern.
     */
    private void showTopThreeRank(LiveRankModel first, LiveRankModel secondary, LiveRankModel third) {
        String formattingString = getResources().getString(R.string.rank_no_1);
        if (first != null) {
            ((WebImageView) rankHeaderView.findViewById(R.id.wi_first)).setBorder(true, getResources().getColor(com.cyranor.media.R.color.yellow));
            ((WebImageView) rankHeaderView.findViewById(R.id.wi_first)).setImageUrl(first.getIconUrl());
            ((TextView)rankHeaderView.findViewById(R.id.tv_name_no_1)).setText(first.getName());
            ((TextView)rankHeaderView.findViewById(R.id.tv_coin_no1)).setText(String.format(formattingString, MoneyFormatUtils.formatMoney(first.getCoin())));
            
        }
        if (secondary != null) {
            ((WebImageView) rankHeaderView.findViewById(R.id.wi_secondary)).setBorder(true, getResources().getColor(com.cyranor.media.R.color.yellow));
            ((WebImageView) rankHeaderView.findViewById(R.id.wi_secondary)).setImageUrl(secondary.getIconUrl());
            ((TextView)rankHeaderView.findViewById(R.id.tv_name_no_2)).setText(secondary.getName());
            ((TextView)rankHeaderView.findViewById(R.id.tv_coin_no2)).setText(String.format(formattingString, MoneyFormatUtils.formatMoney(secondary.getCoin())));
        }
        if (third != null) {
            ((WebImageView) rankHeaderView.findViewById(R.id.wi_third)).setBorder(true, getResources().getColor(com.cyranor.media.R.color.yellow));
            ((WebImageView) rankHeaderView.findViewById(R.id.wi_third)).setImageUrl(third.getIconUrl());
            ((TextView)rankHeaderView.findViewById(R.id.tv_name_no_3)).setText(third.getName());
            ((TextView)rankHeaderView.findViewById(R.id.tv_coin_no3)).setText(String.format(formattingString, MoneyFormatUtils.formatMoney(third.getCoin())));
        }
    }
    /**
     * A null item counts as off air; only living state 1 counts as on air.
     */
    public boolean isLiveOnAir(LiveModel item) {
        return item != null && item.getLivingState() == 1;
    }
}
