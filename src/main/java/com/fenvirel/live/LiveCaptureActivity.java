/*
 * Runs the host side of a live broadcast. An SrsPublisher previews the camera, and tapping the
 * start button pushes RTMP to the push URL from the launching Intent; chat, hearts, gift
 * animations and a paged gift rank sit over the preview. The activity is its own RTMP, record and
 * encode listener, and those callbacks drive the status text, the timer and error handling. A
 * WebSocketChatRoomClient feeds chatRoomListener with room, message, love and gift events, and
 * incoming gifts are matched by id against mGiftList, loaded once from the server. Ending the show
 * stops publishing, sends a room request and posts a live-over call.
 */
package com.fenvirel.live;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.github.faucamp.simplertmp.RtmpHandler;
import com.fenvirel.R;
import com.fenvirel.im.chat.ChatConfig;
import com.fenvirel.im.chatroom.ChatRoomClient;
import com.fenvirel.im.chatroom.WebSocketChatRoomClient;
import com.fenvirel.live.model.GiftModel;
import com.fenvirel.live.model.LiveItemChatBean;
import com.fenvirel.live.model.LiveRankDataSource;
import com.fenvirel.live.model.LiveRankModel;
import com.fenvirel.live.model.LiveRequestBean;
import com.fenvirel.live.model.LiveUserInfoModel;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.DataSource;
import com.fenvirel.utils.CheckUtils;
import com.fenvirel.utils.EmojiPanelController;
import app.util2.LogUtils;
import com.fenvirel.utils.MoneyFormatUtils;
import com.fenvirel.utils.ScreenUtils;
import com.fenvirel.utils.UiUtils;
import com.fenvirel.view.EditTextPreIme;
import com.fenvirel.view.LoveLayout;
import com.fenvirel.view.WebImageView;
import com.fenvirel.view.emotion.EmotionLayout;
import com.fenvirel.view.gift.flashview.FlashView;
import com.fenvirel.view.gift.queueview.GiftAnimationItem;
import com.fenvirel.view.gift.queueview.GiftView;
import com.fenvirel.web.ApiRequest;
import com.seu.magicfilter.utils.MagicFilterType;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import net.ossrs.yasea.SrsCameraView;
import net.ossrs.yasea.SrsEncodeHandler;
import net.ossrs.yasea.SrsPublisher;
import net.ossrs.yasea.SrsRecordHandler;

/**
 * Publisher callbacks arrive in the on* methods below, and the ones that touch views post their
 * work through UiUtils.runOnMainThread.
 */
public class LiveCaptureActivity extends Activity implements RtmpHandler.RtmpListener,
		SrsRecordHandler.SrsRecordListener, SrsEncodeHandler.SrsEncodeListener {

	private SrsPublisher mPublisher;
	private TextView showHostInfoTextView;
	private Chronometer showTimer;
	private ImageView settings;
	private ImageView switchCameraFacing;
	private ImageView switchBeauty;

	private Button startLiveButton;

	private EditTextPreIme sendMessageEdit;
	private Button sendButton;
	private ImageView emojiButton;
	private ListView messageList;

	private LoveLayout loveLayout;
	private LinearLayout bottomBar;
	private EmotionLayout layoutEmotion;

	private PopupWindow sharePopup;
	private LiveItemChatListAdapter chatListAdapter;

	/**
	 * Read from a string resource in onCreate and passed into every GiftAnimationItem that
	 * showGift builds.
	 */
	private String hostName;
	/**
	 * nickName and userId keep their defaults when no session is logged in, and userId is then
	 * what loadRank, the chat-room calls and the own-message and own-gift filters compare against.
	 */
	private String nickName = "";
	private boolean isLogin = false;
	/**
	 * Passed unchanged to the WebSocketChatRoomClient constructor and never reassigned here.
	 */
	private boolean isConnectAutomatically = true;
	private long userId = 0;

	/**
	 * Only flipped by the camera button; the camera actually chosen comes from
	 * mPublisher.getCamraId().
	 */
	private boolean cameraFrontFacing = false;

	/**
	 * Read by both the delayed filter runnable in initPublisher and the beauty button. A tap
	 * inside the first 500 ms turns it off before the runnable checks it, so the beauty filter is
	 * then never applied.
	 */
	private boolean mBeautyEnable = true;

	private EmojiPanelController mInputPanel;

	/**
	 * Time of the last heart drawn by onLove, used to keep hearts at least 200 ms apart.
	 */
	private long lastUpdateLoveViewTime = 0;

	private RecyclerView rvLiveRankHorizontal;
	private ListView rvLiveRankVertical;
	private View rvLiveRankVerticalHead;
	private RelativeLayout rvLiveRankVerticalParent;
	private ImageView rankShowButton;
	private ImageView rankHideButton;

	/**
	 * Created on the first loadRank call and reused afterwards, so later calls page through the
	 * same source.
	 */
	private LiveRankDataSource rankDataSource;
	/**
	 * Null until loadGiftList succeeds. Until then findGift returns null, so gifts received
	 * earlier show no animation.
	 */
	private List<GiftModel> mGiftList; // 礼物列表
	private LiveRankAvatarAdapter rankAdapter;
	private LiveRankSlideAdapter rankSlideAdapter;

	{
		new Handler();
	}

	/**
	 * False while a rank request is in flight. The scroll listener only pages when it is true, and
	 * onRankDataLoaded sets it back.
	 */
	private boolean rankListLoadFinish = true;

    /**
     * Last message handed to sendMessage. onFeedBack with code 0 appends it to the list, which is
     * the only way the host's own lines appear, since onChatMessage drops messages whose user id
     * equals userId.
     */
    private LiveItemChatBean mCurChatBean;

    /**
     * Built in onCreate from the Intent extras and the only source of the push URL, live id and
     * room id.
     */
    private LiveRequestBean mLiveRequestBean;

    private String liveId;
    private String roomId;
	/**
	 * 连接房间回调事件
	 */
	private  ChatRoomClient.ChatRoomListener chatRoomListener=new ChatRoomClient.ChatRoomListener() {
		@Override
		public void onConnectedToRoom(int resultCode) {
			// Only 1000, 1001 and 2001 raise a toast; 0 just logs and any other code is ignored.
			switch (resultCode) {
			case 0:
				System.out.println("livechat----onConnectedToRoom0");
				// 连接成功
				break;
			case 1000:
			case 1001:
			case 2001:
				Toast.makeText(LiveCaptureActivity.this, R.string.requestError, Toast.LENGTH_SHORT).show();

				break;

			default:
				break;
			}
		}

		@Override
		public void onError(int resultCode, String resultDesp) {

		}

		/**
		 * 创建聊天室回调通知
		 * 
		 */
		@Override
		public void onCreatedRoom(int resultCode ) {
			System.out.println("livechat ---onCreatedRoom"+ resultCode);
			switch(resultCode)
			{
			// Completes the sequence started in onServerStatus: a created-room result of 0 leads
			// straight into joinRoom for roomId with the host's userId.
			case 0:
				// 加入聊天室
				mChatClient.joinRoom(6003, userId, roomId);
				break;
			case 1000:
			case 2001:

				Toast.makeText(LiveCaptureActivity.this, R.string.requestError, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

		/**
		 * 服务器是否可登录回调通知
		 * 
		 */
		@Override
		public void onServerStatus(boolean isConnected) {

			System.out.println("livechat, ----onServerStatus"+ isConnected);
			// The first step of joining: once the server reports it can be reached, createRoom is
			// sent, and onCreatedRoom continues from its result.
			if (isConnected) {
				System.out.println(mChatClient == null);
				if (mChatClient != null) {
					mChatClient.createRoom(6001, userId);
				}
			}
		}

		/**
		 * 接收到聊天消息回调通知
		 * 
		 */
		@Override
		public void onChatMessage(LiveItemChatBean chatMessageBean) {
			// Messages sent by the host are skipped here because onFeedBack already adds them, so
			// each line shows once.
			if (chatMessageBean != null) {
				if (chatMessageBean.getUser_id() != userId) {
					chatListAdapter.addMessage(chatMessageBean, new LiveItemChatListAdapter.OnMessageAddedListener() {

						@Override
						public void onAdded(boolean needUpdateViews) {
								// Jumps to the last row so the newest message stays in view.
								messageList.setSelection(messageList.getCount() - 1);
						}
					});

				}
			}
		}

		/**
		 * 收到"点赞"留言回调通知
		 */
		@Override
		public void onLove(String strNickName, final long numParam) {
			UiUtils.runOnMainThread(new Runnable() {

				@Override
				public void run() {
					// Drops zero counts and anything within 200 ms of the last heart. Events at 0,
					// 150 and 250 ms give hearts at 0 and 250 only.
					if (numParam > 0 && System.currentTimeMillis() - lastUpdateLoveViewTime > 200) {
						lastUpdateLoveViewTime = System.currentTimeMillis();
						loveLayout.addHeart();
					}
				}
			});
		}

		/**
		 * 通用回调通知消息
		 * 
		 */
		@Override
		public void onFeedBack(int resultCode) {

			System.out.println("livechat-----onFeedBack"+resultCode);
			switch(resultCode)
			{
			case 0:
				// The input is cleared only on a success code, so a failed send leaves the text
				// for another try.
				sendMessageEdit.setText("");
                System.out.println(mCurChatBean.getContent());
                chatListAdapter.addMessage(mCurChatBean, new LiveItemChatListAdapter.OnMessageAddedListener() {

                    @Override
                    public void onAdded(boolean needUpdateViews) {
                        messageList.setSelection(messageList.getCount() - 1);
                    }
                });
					System.out.println("onConnectedToRoom0");
				break;
			case 1000:
			case 2001:
			case 1001:
				Toast.makeText(LiveCaptureActivity.this, R.string.requestError, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}

		@Override
		public void onGiftReceived(LiveUserInfoModel mUserBean, String giftName, long giftLink, int giftCount) {

			// Gifts sent by the host are skipped. giftLink is the id matched against mGiftList,
			// and unknown ids show nothing.
			if (mUserBean.getUserId() != userId) {
				GiftModel giftModel = findGift(giftLink);
				if (giftModel != null) {
					postGiftEffect(giftModel.getImageUrl(), giftCount, mUserBean.getHeadicon(), mUserBean.getNickName());
				}
			}
		}

		@Override
		public void onAudienceEnter(String roomNumber, long userId, LiveUserInfoModel mUserBean) {

			// Arrivals are only logged; no view changes.
			LogUtils.debug("capture onAudienceCome %s  进入房间", mUserBean.getNickName());
		}

		@Override
		public void onStatistics(String roomNumber, long online, long allInOneDay) {

		}

	};

	private WebSocketChatRoomClient mChatClient;

	private long lastNetworkWeakTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);    //防止锁屏

		setContentView(R.layout.activity_publish);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		//竖屏模式

        // All five extras are read as strings; missing ones are stored as null in the request
        // bean.
        Intent paramIntent = getIntent();
        mLiveRequestBean = new LiveRequestBean(paramIntent.getStringExtra("id"), paramIntent.getStringExtra("urlId") ,
                paramIntent.getStringExtra("playUrl"), paramIntent.getStringExtra("pushUrl"), paramIntent.getStringExtra("roomId"));

		liveId = mLiveRequestBean.getId();
		// The session is read once here, so a login change while the activity lives is not picked
		// up.
		isLogin = SessionManager.getInstance().isLoggedIn();
		if (isLogin) {
			nickName = SessionManager.getInstance().getUser().getNickname();
			userId = SessionManager.getInstance().getUser().getUserId();
		}
        roomId =  mLiveRequestBean.getRoomId();

        hostName = getResources().getString(R.string.host);

		// initViews must run first because loadRank's results, the publisher callbacks and the
		// popup buttons all write into the views it looks up. The chat client is built after them,
		// so room events only arrive once the views exist.
		initViews();

		loadRank(true, userId);

		initPublisher();

		initPopup();

        mChatClient = new WebSocketChatRoomClient(chatRoomListener , isLogin , isConnectAutomatically);

        // Starts the connection whose callbacks continue through onServerStatus, onCreatedRoom and
        // onConnectedToRoom.
        mChatClient.enterRoom(new ChatRoomClient.ChatRoom(ChatConfig.getLiveChatDomain() , roomId, userId));
		// Asynchronous; gift effects depend on this finishing.
		loadGiftList();



	}

	private void loadGiftList() {

		// On failure a toast is shown and mGiftList keeps its previous value.
		ApiRequest mApiRequest = new ApiRequest("api/gift/get_live_gift");
		mApiRequest.setModelClass(GiftModel.class);
		mApiRequest.setCallback(new ApiRequest.RequestCallback2( ) {
			@Override
			public void requestFailed(ApiRequest request, int errorCode, String errorString) {

				UiUtils.showToast(R.string.request_failing, Toast.LENGTH_SHORT);

				LogUtils.error("获取直播礼物失败 UrlRequest %s errorCode: %s errorString %s" , request.getUrl() ,errorCode , errorString);

			}

			@Override
			public void requestFinished(ApiRequest request) {

				// Parses the whole response as a JSON array and replaces the list wholesale.
				mGiftList = JSON.parseArray(request.getResponseText() , GiftModel.class);

			}
		});

		mApiRequest.execute();
	}

	@Override
	protected void onDestroy() {

		// notifyLiveOver still uses mChatClient, so it must come before close(). The same
		// live-over call also runs here when the exit popup already sent it.
		stopPublish();
		notifyLiveOver();
        if(mChatClient != null) {
            mChatClient.close();
        }
		super.onDestroy();
	}

	/** 在用户点击屏幕时 触发 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// getAction() is not masked, so only the first finger's ACTION_DOWN matches; secondary
		// pointer downs carry a pointer index and do not toggle.
		int action = event.getAction();

		if (action == MotionEvent.ACTION_DOWN) {

			// Every touch-down toggles the chat panel. All events still
			// reach the superclass.
			toggleChatPanel();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Hides the emoji panel first, then flips bottomBar between VISIBLE and INVISIBLE (keeping its
	 * layout space) and layoutEmotion between GONE and VISIBLE. The two flips are independent, so
	 * they follow whatever state each view was in.
	 */
	private void toggleChatPanel() {
		mInputPanel.hidePanel(true);
        if (bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.INVISIBLE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        if (layoutEmotion.getVisibility() == View.GONE) {
            layoutEmotion.setVisibility(View.VISIBLE);
        } else {
            layoutEmotion.setVisibility(View.GONE);
        }

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts, not auto-repeats. The open rank panel closes first,
		// then an active input is cleared and hidden, and otherwise the exit popup opens; the back
		// event is consumed in all three cases.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {      //监听返回键
			if (rvLiveRankVerticalParent.getVisibility() == View.VISIBLE) {
				toggleRankPanel();
				//隐藏排行榜
				return true;
			} else {
				if(mInputPanel != null && mInputPanel.isInputActive()){
					sendMessageEdit.setText("");
					mInputPanel.hideInput();
					return true;
				}
				sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				//弹出提示框
				return true;
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	private void initPublisher() {
		// The publisher renders into the camera surface from the layout, so it needs
		// setContentView to have run.
		mPublisher = new SrsPublisher((SrsCameraView) findViewById(R.id.glsurfaceview_camera));
		mPublisher.setEncodeHandler(new SrsEncodeHandler(this));
		mPublisher.setRtmpHandler(new RtmpHandler(this));
		mPublisher.setRecordHandler(new SrsRecordHandler(this));

		// Preview width keeps the screen's aspect at a height of 480 with integer division; a
		// 1080x1920 screen gives 1080*480/1920 = 270, so 270x480.
		mPublisher.setPreviewResolution(ScreenUtils.screenWidth*480 /ScreenUtils.screenHeight, 480);				//预览分辨率
		mPublisher.setOutputResolution(720, 1280);    //竖直成像分辨率
		mPublisher.setVideoHDMode();
		mPublisher.startCamera();														//开始预览

		// The beauty filter is applied 500 ms after startCamera, only if mBeautyEnable is still
		// true. Any exception is printed and swallowed.
		UiUtils.runOnMainThreadDelayed(new Runnable() {
			@Override
			public void run() {
				try {		//切换滤镜
					if (mBeautyEnable) {
						mPublisher.switchCameraFilter(MagicFilterType.BEAUTY);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 500);

	}

	private void initViews() {   //直播初始化页面控制

		settings = (ImageView) findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				sharePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);


			}
		});

		showTimer = (Chronometer) findViewById(R.id.show_timer);
		showHostInfoTextView = (TextView) findViewById(R.id.show_host_info);
		loveLayout = (LoveLayout) findViewById(R.id.love_layout);

		// 点击了开始直播
		startLiveButton = (Button) findViewById(R.id.start_capture);
		startLiveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startPushStream();  // 开始推流

				//隐藏开始直播按钮
				UiUtils.runOnMainThread(new Runnable() {

					@Override
					public void run() {
						startLiveButton.setVisibility(View.GONE);
					}
				});
			}
		});

		switchCameraFacing = (ImageView) findViewById(R.id.camera_switch_button);
		switchCameraFacing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag flips even when the device has only one camera.
				cameraFrontFacing = !cameraFrontFacing;

				// Steps to the next camera id and wraps around: with two cameras, id 0 goes to 1
				// and id 1 back to 0.
				mPublisher.switchCameraFace((mPublisher.getCamraId() + 1) % Camera.getNumberOfCameras());             //切换摄像头

			}
		});



		switchBeauty = (ImageView) findViewById(R.id.beauty_switch_button);
		switchBeauty.setOnClickListener(new View.OnClickListener() {	//切换美颜

			@Override
			public void onClick(View v) {
				if (mPublisher != null) {
                    mBeautyEnable = !mBeautyEnable;
                    // Filter and icon change together, so the icon always mirrors mBeautyEnable.
                    mPublisher.switchCameraFilter(mBeautyEnable ? MagicFilterType.BEAUTY : MagicFilterType.NONE);
					switchBeauty.setImageResource(mBeautyEnable ?R.drawable.gss_beauty:R.drawable.gss_beauty_off);
				}
			}
		});



		messageList = (ListView) findViewById(R.id.listview_chat_lines);     // 聊天消息列表
		chatListAdapter = new LiveItemChatListAdapter(this);
		messageList.setAdapter(chatListAdapter);

		sendButton = (Button) findViewById(R.id.sendButton);

		bottomBar = (LinearLayout) findViewById(R.id.bottomBar);
		// Stays hidden until the first screen tap toggles the chat panel.
		bottomBar.setVisibility(View.INVISIBLE);
		sendMessageEdit = (EditTextPreIme) findViewById(R.id.send_text);

		emojiButton = (ImageView) findViewById(R.id.emojiButton);
		layoutEmotion = (EmotionLayout) findViewById(R.id.layout_emotion);

		// The controller coordinates the emoji panel, emoji button, input and bottom bar; mode 1
		// is set right after creation.
		mInputPanel = new EmojiPanelController(this, layoutEmotion, emojiButton, sendMessageEdit, bottomBar);
		mInputPanel.setMode(1);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input sends nothing and leaves the panel open.
                if(  sendMessageEdit.getEditableText() != null && sendMessageEdit.getEditableText().length() > 0) {

                    sendChat();

					mInputPanel.hidePanel(true);

				}

            }
        });



		// 礼物
		giftView = findViewById(R.id.gift_View);

		FlashView flashView = (FlashView) findViewById(R.id.flash_View);

		giftView.setViewCount(2); //设置最大显示礼物个数
		//开始播放动画
		giftView.start();

		// Horizontal avatar strip filled by onRankDataLoaded with the rank list.
		rvLiveRankHorizontal = (RecyclerView) findViewById(R.id.rv_live_rank_h);
		rankAdapter = new LiveRankAvatarAdapter(this);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rvLiveRankHorizontal.setLayoutManager(linearLayoutManager);
		rvLiveRankHorizontal.setAdapter(rankAdapter);
		rvLiveRankHorizontal.setItemAnimator(new DefaultItemAnimator());
		rvLiveRankVerticalParent = (RelativeLayout) findViewById(R.id.rv_live_rank_parent);
		rvLiveRankVertical = (ListView) findViewById(R.id.rv_live_rank_vertical);
		// Header view whose three slots showTopThree fills; as a header it adds one row to the
		// list's count.
		rvLiveRankVerticalHead = View.inflate(LiveCaptureActivity.this, R.layout.widget_rank_item_header, null);
		rvLiveRankVertical.addHeaderView(rvLiveRankVerticalHead);
		rvLiveRankVertical.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 分页加载数据
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {	//滚动空闲状态
					// Loads the next page only when scrolling stops on the last row, the source
					// reports more data and no request is pending. getCount() includes the header
					// row.
					if(view.getLastVisiblePosition() == view.getCount() -1&&rankDataSource.isHasMore()&&rankListLoadFinish) {   //是否有更新
						loadRank(false, userId);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,	int totalItemCount) {

			}
		});

		rankSlideAdapter = new LiveRankSlideAdapter(this);									//礼物排行榜适配器
		rvLiveRankVertical.setAdapter(rankSlideAdapter);

		rankShowButton = (ImageView) findViewById(R.id.show_live_rank_button);	//点击主播页面的排行按钮 ，打开侧拉排行榜
		rankShowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换礼物排行显示
				toggleRankPanel();

			}
		});

		rankHideButton = (ImageView) findViewById(R.id.rank_h_back);
		rankHideButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换礼物排行显示

				toggleRankPanel();
			}
		});

		// The hide button stays visible, so the panel can always be closed from inside.
		rankHideButton.setVisibility(View.VISIBLE);


	}


	private GiftView giftView;

	/**
	 * 切换排行显示
	 */
	private void toggleRankPanel() {
		// Hiding slides the panel up by its own height (0 to -1), and showing slides it back down
		// (-1 to 0), over 200 ms.
		if (rvLiveRankVerticalParent.getVisibility() == View.VISIBLE) {  //当前可见
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);    //垂直位移
			animation.setDuration(200);
			rvLiveRankVerticalParent.startAnimation(animation);
			// Visibility changes right away; the animation only draws the movement.
			rvLiveRankVerticalParent.setVisibility(View.GONE);
		} else {	//不可见
			TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(200);
			rvLiveRankVerticalParent.startAnimation(animation);
			rvLiveRankVerticalParent.setVisibility(View.VISIBLE);
		}
	}

	private void startTimer() {      //开始计时

		UiUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				showTimer.setVisibility(View.VISIBLE);
				showHostInfoTextView.setText(R.string.liveing);
				// Basing the chronometer on the current elapsedRealtime makes it count from zero
				// at the moment RTMP connects.
				showTimer.setBase(SystemClock.elapsedRealtime());
				showTimer.start();
			}
		});

	}

	/**加載推流地址 開始推流*/
	private void startPushStream()  {		//读取推流地址

		String publishUrl = null;
        // Without a push URL the activity toasts and finishes. publishUrl stays null, so the check
        // below skips startPublish.
        if (mLiveRequestBean == null || !CheckUtils.isNotEmpty(mLiveRequestBean.getPushUrl())) {
            UiUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LiveCaptureActivity.this, R.string.requestError, Toast.LENGTH_SHORT).show();
                    finish();
                }
            });

		} else {
			publishUrl = mLiveRequestBean.getPushUrl();
		}

		if (mPublisher != null && CheckUtils.isNotEmpty(publishUrl)) {     //查看推流地址是否为空

			mPublisher.startPublish(publishUrl);

		}

	}

	/**发送聊天*/
	public void sendChat() {
		String chatcontent = sendMessageEdit.getEditableText().toString();
		if (mChatClient != null) {
			if (chatcontent != null && chatcontent.length() > 0) {
				try {
					// A fresh bean per send; onFeedBack later reads this field, so a second send
					// before feedback replaces what gets appended.
					mCurChatBean =  new LiveItemChatBean(roomId, userId, nickName, chatcontent, true);
					mChatClient.sendMessage(mCurChatBean);

						}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	@Override
    public void onRtmpConnecting(String msg) {

		// Status text changes, and showHostInfo also hides and stops the timer.
		showHostInfo(getString(R.string.connecting));

	}

	@Override
	public void onRtmpConnected(String msg) {		//RTMP 连接回调

		// Timing starts on connect, not on the button tap.
		startTimer();                                   //开始计时

	}

	@Override
	public void onRtmpVideoStreaming() {

	}

	@Override
	public void onRtmpAudioStreaming() {

	}

	@Override
	public void onRtmpStopped() {


	}

	@Override
	public void onRtmpDisconnected() {		//RTMP 断开连接

		// showHostInfo stops the timer; the start button comes back so the host can push again.
		showHostInfo(getString(R.string.disconnected));

        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
				startLiveButton.setVisibility(View.VISIBLE);
				bottomBar.setVisibility(View.INVISIBLE);
            }
        });
	}

	@Override
	public void onRtmpVideoFpsChanged(double fps) {

		LogUtils.debug(String.format("Output Fps: %f", fps));

	}

	@Override
	public void onRtmpVideoBitrateChanged(double bitrate) {     //视屏码率变化回调

		// At 1000 bps or more the rate is logged in kbps: 2,500,000 bps prints as 2500.000000
		// kbps, and 800 bps as 800 bps.
		int rate = (int) bitrate;
		if (rate / 1000 > 0) {
			LogUtils.debug(String.format("Video bitrate: %f kbps", bitrate / 1000));
		} else {
			LogUtils.debug( String.format("Video bitrate: %d bps", rate));
		}

	}

	@Override
	public void onRtmpAudioBitrateChanged(double bitrate) {

		int rate = (int) bitrate;
		if (rate / 1000 > 0) {
			LogUtils.debug(String.format("Audio bitrate: %f kbps", bitrate / 1000));
		} else {
			LogUtils.debug(String.format("Audio bitrate: %d bps", rate));
		}

	}

	@Override
	public void onRtmpSocketException(SocketException e) {

		// Every RTMP, record and encode exception goes to handlePublishError, which stops both
		// publishing and recording.
		handlePublishError(e);

	}

	@Override
	public void onRtmpIOException(IOException e) {

		handlePublishError(e);

	}

	@Override
	public void onRtmpIllegalArgumentException(IllegalArgumentException e) {
		handlePublishError( e);
	}

	@Override
	public void onRtmpIllegalStateException(IllegalStateException e) {

		handlePublishError(e);

	}

	@Override
	public void onRecordPause() {
	}

	@Override
	public void onRecordResume() {
	}

	@Override
	public void onRecordStarted(String msg) {
	}

	@Override
	public void onRecordFinished(String msg) {
	}

	@Override
	public void onRecordIOException(IOException e) {
		handlePublishError( e);
	}

	@Override
	public void onRecordIllegalArgumentException(IllegalArgumentException e) {
		handlePublishError(e);
	}

	@Override
	public void onNetworkResume() {

	}

	@Override
	public void onNetworkWeak() {
		// At most one weak-network toast per 15 s; events 10 s after a toast are silent.
		if (System.currentTimeMillis() - lastNetworkWeakTime > 15 * 1000) {
			lastNetworkWeakTime = System.currentTimeMillis();
			Toast.makeText(getApplicationContext(), R.string.networkpoor, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onEncodeIllegalArgumentException(IllegalArgumentException e) {
		handlePublishError( e);
	}

	/**
	 * Exceptions are printed and swallowed, so this can run from onDestroy even after a failed
	 * publish.
	 */
	private void stopPublish() {		//停止发布推流
		try {
			if (mPublisher != null) {
				mPublisher.stopPublish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Gift callbacks may not run on the main thread, so the enqueue is posted there.
	 */
	private void postGiftEffect( final String scrPath,final int giftcount , final String headicon , final String mUserName) {
		UiUtils.runOnMainThread(new Runnable() {

			@Override
			public void run() {
				showGift(scrPath, giftcount, headicon, mUserName);

			}
		});

	}

	public void initPopup()
	{
		View layoutView = getLayoutInflater().inflate(R.layout.popup_live_publish, null);

		// The popup is focusable and keeps its content size; outside taps do not close it.
		sharePopup = new PopupWindow(layoutView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		sharePopup.setOutsideTouchable(false);
		// Sets a background drawable that has no bitmap.
		sharePopup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));

		Button confirmBtn = (Button) layoutView.findViewById(R.id.popup_share_confirm);
		Button cancelBtn = (Button) layoutView.findViewById(R.id.popup_share_cancel);

		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirm ends the show: the live-over call, stop publishing, dismiss, then
				// finish, which triggers onDestroy's own cleanup.
				notifyLiveOver();
				stopPublish();

				sharePopup.dismiss();
				finish();

			}
		});

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                sharePopup.dismiss();

            }
        });

	}


	@Override
	protected void onPause() {
		super.onPause();
		// Only the emoji panel is closed on pause; publishing keeps running.
		if (mInputPanel.isEmotionPanelShowing()) {
			mInputPanel.hidePanel(true);
		}
	}

	private void handlePublishError(final Exception e) {

		try {
			// Shows the error text and stops the timer through showHostInfo, then stops publishing
			// and recording, ignoring any exception from either.
			showHostInfo(getString(R.string.publishError));
			mPublisher.stopPublish();
			mPublisher.stopRecord();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void  showTopThree(LiveRankModel first, LiveRankModel second ,LiveRankModel  third ){
		// One format string serves all three slots, each filled with the money-formatted coin
		// value. A null argument leaves that slot as it was.
		String format = getResources().getString(R.string.live_rank_notify);
		if(first !=null){
			WebImageView icon = (WebImageView) rvLiveRankVerticalHead.findViewById(R.id.head_iv_pros_color);
			icon.setCircleBorder(true, getResources().getColor(com.cyranor.media.R.color.yellow));
			icon.setImageUrl( first.getIconUrl());
			TextView headtxt = (TextView) rvLiveRankVerticalHead.findViewById(R.id.head_tv);
			headtxt.setText( first.getName());
			TextView numstxt = (TextView) rvLiveRankVerticalHead.findViewById(R.id.nums_tv);

			numstxt.setText(String.format(format, MoneyFormatUtils.format(first.getCoin())));

		}
		if(second != null){
			WebImageView icon = (WebImageView) rvLiveRankVerticalHead.findViewById(R.id.neck_iv_pros_color);
			icon.setCircleBorder(true, getResources().getColor(com.cyranor.media.R.color.yellow));
			icon.setImageUrl( second.getIconUrl());
			TextView headtxt = (TextView) rvLiveRankVerticalHead.findViewById(R.id.neck_tv);
			headtxt.setText(second.getName());
			TextView numstxt = (TextView) rvLiveRankVerticalHead.findViewById(R.id.nums_neck_tv);


			numstxt.setText(String.format(format, MoneyFormatUtils.format(second.getCoin())));

		}
		if(third != null){
			WebImageView icon = (WebImageView) rvLiveRankVerticalHead.findViewById(R.id.foot_iv_pros_color);
			icon.setCircleBorder(true, getResources().getColor(com.cyranor.media.R.color.yellow));
			icon.setImageUrl( third.getIconUrl());
			TextView headtxt = (TextView) rvLiveRankVerticalHead.findViewById(R.id.foot_tv);
			headtxt.setText( third.getName());
			TextView numstxt = (TextView) rvLiveRankVerticalHead.findViewById(R.id.nums_foot_tv);

			numstxt.setText(String.format(format, MoneyFormatUtils.format(third.getCoin())));

		}
	}

	private void loadRank(boolean needRefresh, long userId) {
        // Cleared before the request so the scroll listener cannot start a second one;
        // onRankDataLoaded sets it back.
        rankListLoadFinish = false;
		if (rankDataSource == null) {
			// Both reload and load-more finish by passing the same source to onRankDataLoaded; a
			// non-zero code is only logged.
			rankDataSource = new LiveRankDataSource(10);
			rankDataSource.setParams(userId);
			rankDataSource.setListener(new DataSource.OnDataSourceFinishListener() {       //设置回调

				@Override
				public void onReloadDataFinish(DataSource paramDataSource, boolean paramBoolean, int paramInt, String paramString) {
                if (rankDataSource != null) {
                    onRankDataLoaded(rankDataSource);

                }
                if(paramInt!=0){
                    LogUtils.warn("LiveItemActivity errorCode: %s errorString: %s ", paramInt, paramString);
                }

				}

				@Override
				public void onLoadMoreDataFinish(DataSource paramDataSource, boolean paramBoolean, int paramInt, String paramString) {

                if (rankDataSource != null) {
                    onRankDataLoaded(rankDataSource);

                }
                if(paramInt!=0){
                    LogUtils.warn("LiveItemActivity  errorCode: %s errorString: %s ", paramInt, paramString);
                }
				}
			});
		}

		// needRefresh is true from onCreate and false from the scroll listener's paging.
		rankDataSource.loadData(needRefresh);

	}

	private  void onRankDataLoaded( DataSource dataSource){
		if(dataSource != null){
			// The inner list is used directly, so the removals below change the source's own list.
			List	dataList = dataSource.getDataList()==null?null:dataSource.getDataList().getDataList();


			// A null list ends the load without touching the views.
			if (dataList == null) {
				LogUtils.warn("LiveItemActivity  List is null");
                rankListLoadFinish=true;
				return;
			}
			final int count = dataList.size();
			final List items = dataList;

            // An empty page changes nothing on screen, and the rank button stays as it was.
            if (count != 0) {
                UiUtils.runOnMainThread(new Runnable() {

                    @Override
                    public void run() {

						rankShowButton.setVisibility(View.VISIBLE);

						rankAdapter.setData(items);			//顶部排行榜数据

						// The first three entries go to the header slots. With 5 entries, three
						// are removed for the header and the remaining 2 go to the slide adapter;
						// with 3 or fewer the slide adapter is not updated.
						switch (count) {
							case 1:
								showTopThree((LiveRankModel) items.remove(0), null, null);
								break;
							case 2:
								showTopThree((LiveRankModel) items.remove(0), (LiveRankModel) items.remove(0), null);
								break;
							case 3:
								showTopThree((LiveRankModel) items.remove(0), (LiveRankModel) items.remove(0), (LiveRankModel) items.remove(0));
								break;

							default:
								showTopThree((LiveRankModel) items.remove(0), (LiveRankModel) items.remove(0), (LiveRankModel) items.remove(0)); //礼物排行榜

								rankSlideAdapter.setData(items);
								break;

						}

					}

                });


            }
            // Set before the posted runnable has run, so paging may resume while the views are
            // still being filled.
            rankListLoadFinish=true;
        }
	}
	// 获取礼物信息
	private  GiftModel findGift(long id){
		// Returns null while the list is missing or empty.
		if(CheckUtils.isEmpty(mGiftList)) {
			return null;
		}
		// Iterates a copy so a concurrent replacement of mGiftList does not disturb the loop; the
		// first gift with a matching id wins.
		for(GiftModel gift:new ArrayList<>(mGiftList)){
			if(id == gift.getId())
				return  gift;
		}
		return null;
	}



	/**
	 * Gifts queue in giftView, which shows at most two at a time.
	 */
	private void showGift(String url, int count, String headIconUrl, String nameText) {
		// 生成礼物动画对象
		GiftAnimationItem giftAnimationItem = new GiftAnimationItem(count, url, headIconUrl, nameText,hostName);
		// 送礼物
		giftView.enqueue(giftAnimationItem);
	}
	public void notifyLiveOver(){
        if (mChatClient != null) {

            // Sends createRoom with a different code from the one in onServerStatus, only while
            // the client exists.
            mChatClient.createRoom(6007, userId);
        }
		// The live-over result is ignored on both success and failure.
		ApiRequest apiRequest = new ApiRequest("api/live/live_over");
		apiRequest.addParam("id" , liveId);
		apiRequest.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest request, int errorCode, String errorString) {

			}

			@Override
			public void requestFinished(ApiRequest request) {

			}
		});
		apiRequest.setMethod(1);
		apiRequest.execute();
	}
    /**
     * Every status change also hides and stops the timer, so the timer runs only between
     * onRtmpConnected and the next status text.
     */
    private void showHostInfo(final String info) {

        UiUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                showHostInfoTextView.setText(info);
                if (showTimer != null) {
                    showTimer.setVisibility(View.INVISIBLE);
                    showTimer.stop();
                }

            }
        });

    }
}
