/*
 * Runs the UI-process side of the IM module. It binds two background services over AIDL, a chat
 * service and a request service, registers callbacks for login, incoming messages and socket
 * state, and loads contacts and conversations from the local database or from the server. init
 * starts the binding on a new thread and checks the stored version code. After the chat service
 * reports a login, initDbAfterLogin picks a full or an incremental load; a successful load fills
 * memory, sends broadcasts and requests offline messages. Messages and requests made while a
 * service is unbound are held in static stores and replayed after reconnect or login. One shared
 * instance holds volatile flags that binder threads, worker posts and callers all read and write.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import videocall.SynchReporter;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.im.chat.chatbodys.MsgRemind;
import com.fenvirel.im.chat.chatroombodys.RoomMsgRemind;
import com.fenvirel.im.chat.recvbodys.get.GetAllFriendRecv;
import com.fenvirel.im.chat.recvbodys.get.GetAllTmsRecv;
import com.fenvirel.im.chat.recvbodys.get.GetContactIncreRecv;
import com.fenvirel.im.chat.recvbodys.get.GetOfflineMsgRecv;
import com.fenvirel.im.chat.sendbodys.get.GetAllFriendsSend;
import com.fenvirel.im.chat.sendbodys.get.GetAllTmsSend;
import com.fenvirel.im.chat.sendbodys.get.GetContactIncreSend;
import com.fenvirel.im.chat.sendbodys.get.GetOfflineMsgSend;
import com.fenvirel.im.service.CoreService;
import com.fenvirel.im.service.GetService;
import com.fenvirel.im.table.BlockStranger;
import com.fenvirel.im.table.Contact;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.RoomSlothMsg;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.ApiRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import app.text.filter.SensitiveWordFilter;
import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.DebugLogger;
import app.util2.LogUtil;
import chatroom.ChatRoomManager;

public class SlothChatManager {
	/**
	 * Set through setIsPause. checkCoreServiceState only runs its checks while this is true and
	 * clears it at the end, so each pause allows one recheck.
	 */
	public static boolean isPause = false;
	private Context appContext;
	/**
	 * Created eagerly. getInstance fills appContext from SlothChat only while it is still null.
	 */
	private static SlothChatManager instance = new SlothChatManager();
	private IChatInterface iChatInterface;
	private IGetInterface iGetInterface;
	/**
	 * Id of the conversation open on screen. setNowConversationId writes it and pushes it to the
	 * chat service when that service is bound.
	 */
	private volatile long nowConversationId;
	private volatile long nowRoomConversationId;
	private volatile String topicUuid;
	/**
	 * Chat messages that could not be sent while the chat service was unbound, keyed by message
	 * unique id. sendAllTempSlothMsgs sends and removes them after a login or reconnect.
	 */
	private static Hashtable<String, SlothMsg> slothMsgs = new Hashtable<String, SlothMsg>();
	/**
	 * Room messages held for the same reason, keyed by unique id. cancelRoomSlothMsg can drop one
	 * before it is sent.
	 */
	private static Hashtable<String, RoomSlothMsg> roomSlothMsgs = new Hashtable<String, RoomSlothMsg>();
	private static final String TAG = "Sloth";
	/**
	 * Time of the last init that got past the throttle. Calls less than 1000 ms after it are
	 * ignored.
	 */
	private long lastInitTime = 0;
	private volatile boolean isChatBinded = false;
	private volatile boolean isGetBinded = false;
	private volatile boolean isCachedInited = false;
	private volatile boolean isDbInited = false;
	private volatile boolean isBrodcastInited = false;
	private volatile boolean isLogin = false;
	private volatile boolean isWsConnected = false;
	/**
	 * Holds -2 until onLoginSucceed stores the server's version. reInitChatFromWeb only reloads
	 * when this is 0 or more.
	 */
	private volatile int serverVersion = -2;
	/**
	 * totalInitedNums counts the requests sent by initDbFromWeb and initingItemNums counts their
	 * replies. The load result is decided when the two become equal. Only clearCache resets them
	 * to 0.
	 */
	private int totalInitedNums = 0;
	private int initingItemNums = 0;
	/**
	 * Set when the friends reply and the group reply, respectively, come back with an accepted
	 * error code. Both must be true for a full load to count as done.
	 */
	private volatile boolean isLinkManInited = false;
	private volatile boolean isTroopsInited = false;
	/**
	 * Push channel data received before the chat service connected. serviceConnected forwards it
	 * once the interface exists.
	 */
	private PushChannelBean pushChannelBean;

	/**
	 * Timeout timer for the full web load. It is set back to null in onFinish so the next load
	 * creates a new one.
	 */
	private CountDownTimer timer;

	// 服务未绑定时暂存的Get请求及其回调
	private static SlothGet slothGet;
	/**
	 * Only one request can wait here. A second request made while the request service is unbound
	 * replaces the first one and its callback.
	 */
	private static IGetCallBack iGetCallBack;

    /**
     * -1 means the call listener has not been set up yet. The listeners store 0 for idle, 1 for
     * ringing and 2 for off-hook.
     */
    public static int phoneState = -1;// 语音通话是否进行中

	/**
	 * Static, so the listener set on any instance through setOnInitChat is the one every init step
	 * reports to.
	 */
	private static OnInitChat onInitChat;
	/**
	 * Length of the full-load timeout in ms. The timer in initDbFromWeb reports success or failure
	 * once this time has passed.
	 */
	private static long INIT_TIME_OUT = 16000;

	/**
	 * Chat服务绑定状态
	 */
	private volatile static int chatBindState;
	private final static int BIND_NONE = 0;// 未绑定
	private final static int BIND_PROCESSING = 1;// 绑定中...
	private final static int BIND_SUCCED = 2;// 绑定成功
	/**
	 * Start time of the bind in progress. It is compared against 10000 ms in initService,
	 * checkCoreServiceState and the send methods.
	 */
	private volatile static long lastStartChatBindTime;//绑定中的请求的开始时间
	
	
	/**
	 * Copy of the version stored after a successful full load. clearCache sets it back to -1.
	 */
	private volatile int versionCode = -1;
	/**
	 * Set when login chooses a full web load. initedDbCallBack checks it and clears it before
	 * fetching the stranger block list, so the list is fetched once per full load.
	 */
	private volatile boolean mNeedInitBlockStrangers = false;//陌生人拉黑

	/**
	 * Becomes true once bindService for the chat service returns without throwing. destroyService
	 * only unbinds when it is true.
	 */
	private boolean chatBindStatus = false;
	// CoreService的AIDL连接
	private ServiceConnection chatServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Logger.log("sloth, Process:7------>>CoreService进程通知UI进程,AIDL连接成功!");
			// The proxy must be set before serviceConnected, which returns early when
			// iChatInterface is null.
			iChatInterface = IChatInterface.Stub.asInterface(binder);
			serviceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.log("sloth, Process:7------>>CoreService进程通知UI进程,AIDL连接断开!");
			iChatInterface = null;
			// setIsChatBinded(false) also sets chatBindState to BIND_NONE, so the next send or
			// check may rebind at once. Login and socket state are unknown after this, so both are
			// cleared.
			setIsChatBinded(false);
			isLogin = false;
			isWsConnected = false;
			// The listener hears about the lost socket through a post to BitmapUtil.runOnWorker,
			// not on the binder thread.
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					if (onInitChat != null) {
						onInitChat.onWsFailed();
					}
				}
			});
		}
	};

	/**
	 * Becomes true once bindService for the request service returns without throwing.
	 * destroyService checks it.
	 */
	private boolean getBindStatus = false;
	// GetService的AIDL连接
	private ServiceConnection getServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			Logger.log("sloth, ------>>UI进程接收到GetService连接成功!");
			iGetInterface = IGetInterface.Stub.asInterface(binder);
			isGetBinded = true;
			try {
				if (iGetInterface != null) {
					// This service-wide callback only marks the service as bound. Any sync reply
					// also replays the request that was held while the service was unbound.
					iGetInterface.setGetCallBack(new IGetCallBack.Stub() {
						@Override
						public void onSyncGetMsgRecv(SlothGet get) throws RemoteException {
							isGetBinded = true;
							sendAllTempSlothGet();
						}

						@Override
						public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
							isGetBinded = true;
						}
					});
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				Logger.log("SlothChatManager----跨进程设置Get回调失败！");
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Logger.log("sloth, ------>>UI进程接收到GetService连接断开!");
			iGetInterface = null;
			isGetBinded = false;
		}
	};

	/**
	 * Shared success path for the local load (initDbBeforeLogin) and both web loads. It marks the
	 * DB ready, fills memory, broadcasts conversation updates, asks the chat service to load its
	 * items, reports onInitFromDb, and after a full load fetches the stranger block list once.
	 */
	private static InitedCallBack initedDbCallBack = new InitedCallBack() {
        @Override
        public void onInitedSucceed() {
            getInstance().isDbInited = true;
            Logger.log("sloth, Process:4------>>UI进程准备初始化内存数据（联系人，会话，组群信息等）！");
            //更新自己内存数据
            getInstance().initCache();
            Logger.log("sloth, Process:5------>>UI进程已经初始化内存数据，发送广播通知更新IM主页!");
            //广播通知更新会话主页
            ManagerConversation.getInstance().updateConvBroadCast();
            ManagerConversation.getInstance().sendRoomConvModifyBroadCast(1L);
            //通知服务进程（CoreService进程） 加载信息
            if (getInstance().iChatInterface != null) {
                try {
                    getInstance().iChatInterface.syncServiceItem(0, null);
                    Logger.log("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置成功!");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Logger.log("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置失败！");
                }
            }
            //更新进度
            if (onInitChat != null) {
                onInitChat.onInitFromDb();
            }

			//陌生人拉黑
			if (getInstance().mNeedInitBlockStrangers) {
				// The flag is cleared before the request is sent, so another success callback does
				// not start a second fetch. Only page 1, with up to 100 entries, is asked for.
				getInstance().mNeedInitBlockStrangers = false;
				HashMap<String, Object> map = new HashMap<>();
				map.put("page", 1);
				map.put("per_page", 100);
				new ApiRequest("api/room/get_stranger_block_list", map).setCallback(new ApiRequest.RequestCallback2() {
					@Override
					public void requestFailed(ApiRequest req, int errorCode, String errorMsg) {
						BitmapUtil.showToast(errorMsg);
					}

					@Override
					public void requestFinished(ApiRequest arg0) {
						// An empty or missing list returns early, so nothing is written to the DB.
						JSONArray array = arg0.getDataObject().getJSONArray("list");
						if (array == null || array.isEmpty()) {
							return;
						}
						int nums = array.size();
						List<BlockStranger> list = new ArrayList<>();
						for (int i = 0; i < nums; i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							BlockStranger blockStranger = new BlockStranger();

							// getLongValue gives 0 when the id field is absent.
							blockStranger.setUserId(jsonObject.getLongValue("id"));
							blockStranger.setHeadicon(jsonObject.getString("headicon"));
							blockStranger.setNickname(jsonObject.getString("nickname"));

							list.add(blockStranger);
						}

						// The whole page is written in one batch insert.
						if (!list.isEmpty()) {
							ImDbOpera.getInstance().insertAllBlockStrangers(list);
						}
					}
				}).execute();
			}
		}

		// Runs the same cache fill, broadcasts and chat-service notice as onInitedSucceed, without
		// the progress report or the block-list fetch. It also writes the DB name and the loaded
		// contact and conversation counts from before and after the fill to the debug log.
		public void onInitedSucceedBak() {
			String logStr = "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " onInitedSucceed [isCachedInited: " + getInstance().isCachedInited + "]";
			logStr += " - [ getInstance().isDbInited : " + getInstance().isDbInited + "]";
			logStr += " - [ Before init DB Name: " + GreenDaoManager.getDbName() + "]";
			logStr += " - [ Before init isContactLoaded: " + ManagerContact.isContactLoaded + "]";
			if (ManagerContact.isContactLoaded) {
				logStr += " - [ AllFriends nums: " + ManagerContact.allFriends.size() + "]";
			}
			logStr += " - [ Before init isConversationLoaded: " + ManagerConversation.isConversationLoaded + "]";
			if (ManagerConversation.isConversationLoaded) {
				logStr += " - [ Conversation nums: " + ManagerConversation.allConversations.size() + "]";
			}
			getInstance().isDbInited = true;
            Logger.log("sloth, Process:4------>>UI进程准备初始化内存数据（联系人，会话，组群信息等）！");
            //更新自己内存数据
            getInstance().initCache();
            Logger.log("sloth, Process:5------>>UI进程已经初始化内存数据，发送广播通知更新IM主页!");
			logStr += " - [ After init isContactLoaded: " + ManagerContact.isContactLoaded + "]";
			if (ManagerContact.isContactLoaded) {
				logStr += " - [ AllFriends nums: " + ManagerContact.allFriends.size() + "]";
			}
			logStr += " - [ After init isConversationLoaded: " + ManagerConversation.isConversationLoaded + "]";
			if (ManagerConversation.isConversationLoaded) {
				logStr += " - [ Conversation nums: " + ManagerConversation.allConversations.size() + "]";
			}
			logStr += " - [ After init DB Name: " + GreenDaoManager.getDbName() + "]";
			DebugLogger.getInstance(SlothChat.getInstance().getAppContext()).writeLog(logStr, "convsation");
			//广播通知更新会话主页
			ManagerConversation.getInstance().updateConvBroadCast();
			ManagerConversation.getInstance().sendRoomConvModifyBroadCast(1L);
			//通知服务进程（CoreService进程） 加载信息
			if (getInstance().iChatInterface != null) {
				try {
					getInstance().iChatInterface.syncServiceItem(0, null);
					Logger.log("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置成功!");
				} catch (RemoteException e) {
					e.printStackTrace();
					Logger.log("sloth, Process:6------>>UI进程通知Service进程加载用户相关配置失败！");
				}
			}

		}

		@Override
		public void onInitedFailed() {
			Logger.log("sloth, IMChat DB初始化，失败！");
		}
	};
	/**
	 * Used on API 31 (S) and later in place of PhoneStateListener. It maps call states to the same
	 * 0/1/2 codes as the older listener in init.
	 */
	@RequiresApi(api = Build.VERSION_CODES.S)
	private static class MyCallStateListener extends TelephonyCallback implements TelephonyCallback.CallStateListener {
		@Override
		public void onCallStateChanged(int callState) {
			switch (callState) {
				case TelephonyManager.CALL_STATE_IDLE:
					phoneState = 0;
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					phoneState = 2;
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					phoneState = 1;
					break;
				default:
					break;
			}
		}
	}
	public static InitedCallBack getInitedDbCallBack() {
		return initedDbCallBack;
	}

	/**
	 * Synchronized, so a caller that arrives while appContext is being filled sees the filled
	 * instance.
	 */
	public static synchronized SlothChatManager getInstance() {
		if (instance.appContext == null) {
			instance.appContext = SlothChat.getInstance().getAppContext();
		}
		return instance;
	}

	/***
	 * 获取当前打开的聊天对象ID
	 */
	public static long getNowConversationId() {
		return getInstance().nowConversationId;
	}

	/***
	 * 获取当前打开的聊天室对象ID
	 */
	public static long getNowRoomConversationId() {
		return getInstance().nowRoomConversationId;
	}

	public static String getNowTopicUuid() {
		return getInstance().topicUuid;
	}

	/**
	 * Returns the code kept by the call listeners: -1 before init, then 0, 1 or 2.
	 */
	public static synchronized int getPhoneState() {
		return phoneState;
	};

	/**
	 * Reads the contact version stored in the DB. A value of -1 makes initDbAfterLogin choose a
	 * full web load, and any value of 0 or more lets initDbBeforeLogin load from the DB.
	 */
	private synchronized int getVersionCode() {
		return ImDbOpera.getInstance().getVersionCode();
	}

	/**
	 * Entry point for the module. Example: two calls 400 ms apart. The second sees a difference
	 * under 1000 and returns with no work done, including the phone listener setup. When the user
	 * id is 0 or less, only the phone listener part runs.
	 */
	public static void init(Context context) {
		// 限制快速init,在一秒钟以内多于1次的init操作，会自动中止其后的操作
		if (System.currentTimeMillis() - instance.lastInitTime >= 1000) {
			instance.lastInitTime = System.currentTimeMillis();
			instance.appContext = context;
			long userId = SlothChat.getInstance().getUserId();
			if (userId > 0) {
				// The DB name is set per user before anything below opens the database.
				GreenDaoManager.setDbName(userId);
				Logger.log("sloth, Process:1------>>UI进程开始初始化IM模块");
				// Binding runs on its own thread, while the DB check below runs on the caller's
				// thread and can fill memory before the services connect.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							getInstance().initService();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				getInstance().initDbBeforeLogin(getInitedDbCallBack());
			}

			// Setting phoneState to 0 below makes this block run at most once per process. The
			// listener then updates it; from API S only when READ_PHONE_STATE is granted.
			if (phoneState == -1) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Below API 31 the older PhoneStateListener is registered. From API 31 a
				// TelephonyCallback is registered on the main executor.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
					telephonyManager.listen(new PhoneStateListener() {
						@Override
						public void onCallStateChanged(int state, String incomingNumber) {
							switch (state) {
								case TelephonyManager.CALL_STATE_IDLE:
									// 挂断了
									phoneState = 0;
									break;
								case TelephonyManager.CALL_STATE_RINGING:
									// 来电话了
									phoneState = 1;
									break;
								case TelephonyManager.CALL_STATE_OFFHOOK:
									// 通话中...
									phoneState = 2;
									break;
							}
							super.onCallStateChanged(state, incomingNumber);
						}
					}, PhoneStateListener.LISTEN_CALL_STATE);
				} else if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
					telephonyManager.registerTelephonyCallback(context.getMainExecutor(), new MyCallStateListener());
				}
				phoneState = 0;
			}

		}
	}



	/***
	 * 增量更新联系人数据
	 * @param newVersionCode
	 * @param initedCallBack
	 */
	private void getIncrementDbFromWeb(final int newVersionCode, final InitedCallBack initedCallBack) {
		IGetCallBack.Stub getCallBack = new IGetCallBack.Stub() {

			@Override
			public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {

			}

			@Override
			public void onSyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
				Logger.log("sloth, 请求增量成功，返回了增量结果");
				if (slothGet != null && slothGet.getBody() != null) {
					// The reply body is expected to be a GetContactIncreRecv.
					GetContactIncreRecv recv = (GetContactIncreRecv) slothGet.getBody();
					if (recv != null && (recv.getError() == 0 || recv.getError() == 1013)) {
						Logger.log("sloth, 请求增量成功，开始请求离线消息！");
						initedCallBack.onInitedSucceed();
						long delayTime = 2000;
						if (recv.getError() == 1013) {
							//错误码1013时只延迟1秒
							delayTime = 1000;
						}
						//开始请求离线消息
						BitmapUtil.postToMainDelayed(new Runnable() {
							@Override
							public void run() {
								requestForOffline();
							}
						},delayTime);
					}
				}
			}
		};

		SlothGet slothGet = new SlothGet();
		GetContactIncreSend increGet = new GetContactIncreSend();
		long uid = SessionManager.getInstance().getUserId();
		increGet.setUid(uid);
		// The server works out the changes from the version stored after the last successful load.
		increGet.setVersion_id(getVersionCode());
		slothGet.setBody(increGet);
		sendSlothGet(slothGet, getCallBack);
	}

	/**
	 * Full web load. It sends a friends request and a group request with one shared callback,
	 * counts the replies, and decides the result when all have arrived. A 16000 ms timer reports
	 * the result in parallel.
	 */
	private void initDbFromWeb(final int newVersionCode, final InitedCallBack initedCallBack) {
		Logger.log("sloth, Process:14------>>UI进程开始从网络初始化DB，发送加载好友、群组请求！");
		IGetCallBack.Stub getCallBack = new IGetCallBack.Stub() {

			@Override
			public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
				// A send failure reports failure at once and does not count as a reply, so the
				// counters stay unequal.
				initedCallBack.onInitedFailed();
				if (onInitChat != null) {
					onInitChat.onInitFailed();
				}
			}

			@Override
			public void onSyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
				Logger.logFormat("sloth, Process:15------>>UI进程接收到一个加载好友或群组的返回结果,当前已经返回的请求个数：%d", (initingItemNums + 1));
				if (slothGet != null && slothGet.getBody() != null) {
					if (slothGet.getBody() instanceof GetAllFriendRecv) {
						GetAllFriendRecv get = (GetAllFriendRecv) slothGet.getBody();
						if (get != null) {
							if (get.getError() == 0) {
								Logger.log("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化联系人成功!");
								isLinkManInited = true;
							} else {
								Logger.log("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化联系人失败!");
							}
						}
					} else if (slothGet.getBody() instanceof GetAllTmsRecv) {
						GetAllTmsRecv get = (GetAllTmsRecv) slothGet.getBody();
						if (get != null) {
							// For the group list, error 319 is accepted as well as 0.
							if (get.getError() == 0 || get.getError() == 319) {
								Logger.log("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化群成员信息成功!");
								isTroopsInited = true;
							} else {
								Logger.log("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果,初始化群成员信息失败!");
							}
						}
					} else {
						Logger.log("sloth, Process:16------>>UI进程接收到一个加载好友或群组的返回结果，接收到的消息体类型异常！");
					}
				}
				// Example with fresh counters: this method raises totalInitedNums to 2. The first
				// reply sets initingItemNums to 1 and waits, and the second sets it to 2 and
				// decides the result.
				initingItemNums = initingItemNums + 1;
				if (initingItemNums == totalInitedNums) {
					// 都返回了
					if (isTroopsInited && isLinkManInited) {
						// 更新版本号
						Logger.log("sloth, Process:17------>>UI进程接收到联系人和用户群信息都初始化好了，更新数据库版本号!");
						// The new version is written on the DB pool. The success callback and
						// requestForOffline are posted on their own through runOnWorker, so the
						// two posts have no fixed order.
						SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

							@Override
							public void run() {
								versionCode = newVersionCode;
								setVersionCode(versionCode);
								Logger.log("sloth,Process:17------>>UI进程获取服务端的版本号： " + newVersionCode + "-->>更新了本地版本号： " + getVersionCode());
							}
						});
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								initedCallBack.onInitedSucceed();
								//开始请求离线消息
								requestForOffline();
								if (onInitChat != null) {
									onInitChat.onInitSucceed();
								}
							}
						});
					} else {
						// When both replies failed, the DB and the stored version are left as they
						// are, and only the failure callbacks run.
						initedCallBack.onInitedFailed();
						if (onInitChat != null) {
							onInitChat.onInitFailed();
						}
						//将联系人和会话返回失败的问题处理一下
						if (isTroopsInited || isLinkManInited) {
							//只要其中一个返回错误，则清除数据库
							ImDbOpera.getInstance().clearInitDbFailed();
							//需要重新给服务器发送新版本号
							setVersionCode(-1);
						}
						Logger.log("sloth, Process:17------>>UI进程接收到联系人和用户群信息初始化失败了，清除数据库和版本号记录!");
					}
				}
			}

		};

		SlothGet slothGetFriends = new SlothGet();
		slothGetFriends.setBody(new GetAllFriendsSend());
		// Each request adds one to the expected reply count.
		totalInitedNums = totalInitedNums + 1;
		sendSlothGet(slothGetFriends, getCallBack);
		SlothGet slothGetTms = new SlothGet();
		slothGetTms.setBody(new GetAllTmsSend());
		totalInitedNums = totalInitedNums + 1;
		sendSlothGet(slothGetTms, getCallBack);
		// onIniting is reported after both requests have been handed to sendSlothGet.
		if (onInitChat != null) {
			onInitChat.onIniting();
		}
		//开启超时检测。如果有一个没及时返回也算超时
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (timer == null) {
					// Runs 16000 ms with an 8000 ms tick that does nothing. At the end, if either
					// flag is still false, both requests are cancelled by uuid and failure is
					// reported. Otherwise onInitSucceed is reported, so a successful load reports
					// it here as well as from the reply path.
					timer = new CountDownTimer(INIT_TIME_OUT, 8000) {
						//第二个参数：每间隔多少时间回调一次
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							if (!isTroopsInited || !isLinkManInited) {
								cancelSlothGet(slothGetFriends.getUuid());
								cancelSlothGet(slothGetTms.getUuid());
								if (onInitChat != null) {
									onInitChat.onInitFailed();
								}
							} else {
								//成功了
								if (onInitChat != null) {
									onInitChat.onInitSucceed();
								}
							}
							// Clearing the field makes the next full load create a new timer.
							timer = null;
						}
					};
				}
				timer.start();
			}
		});
	}

	/*** 发送所有临时存储的Get请求 */
	private void sendAllTempSlothGet() {
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (slothGet != null && iGetCallBack != null) {
					getInstance().sendSlothGet(slothGet, iGetCallBack);
					slothGet = null;
					iGetCallBack = null;
				}
			}
		});
	}

	/*** 发送所有缓存的消息，包括聊天消息和聊天室消息 */
	private void sendAllTempSlothMsgs() {
		if (slothMsgs != null && !slothMsgs.isEmpty()) {
			Collection<SlothMsg> msgs = new ArrayList<>(slothMsgs.values());
			for (SlothMsg msg : msgs) {
				sendSlothMsg(msg);
				slothMsgs.remove(msg.getMsgUniqueId());
			}
		}
		if (roomSlothMsgs != null && !roomSlothMsgs.isEmpty()) {
			Collection<RoomSlothMsg> roommsgs = new ArrayList<>(roomSlothMsgs.values());
			for (RoomSlothMsg roommsg : roommsgs) {
				sendRoomSlothMsg(roommsg);
				roomSlothMsgs.remove(roommsg.getMsgUniqueId());
			}
		}

	}

	/**
	 * Called from onServiceConnected, and from initService when both services are already bound.
	 * It marks the bind as done, then registers the login, message and socket callbacks in that
	 * order, and finally forwards any held push channel data.
	 */
	private void serviceConnected() {
		setIsChatBinded(true);
		chatBindState = BIND_SUCCED;
		try {
			if (iChatInterface == null) {
				Logger.log("sloth, Process:8------>>UI进程绑定CoreService进程的接口异常iChatInterface is null!");
				return;
			}
			LoginData data = SlothChat.getInstance().getLoginData();
			Logger.log("sloth, Process:9------>>UI进程设置监听登陆、消息接受、ws连接状态变化的回调!---login ID: " + data.getClient_user_id());
			// The login data goes with the callback, so the service can log in and report the
			// result through it.
			iChatInterface.setLoginCallBack(data, new LoginCallBack.Stub() {
				@Override
				public void onLoginFailed() throws RemoteException {
					isLogin = false;
					Logger.log("sloth, Process:10------>>UI进程接收到，WS连接的自动登陆操作失败!");
				}

				@Override
				public void onLoginSucceed(int version) throws RemoteException {
					Logger.logFormat("sloth, Process:10------>>UI进程接收到，WS连接的自动登陆操作成功，开始登陆成功后的初始化操作，服务端版本号：%d!", version);
					isLogin = true;
					serverVersion = version;
					// 发送之前缓存的消息
					getInstance().sendAllTempSlothMsgs();
					getInstance().initDbAfterLogin(version, getInitedDbCallBack());
				}
			});
			iChatInterface.setChatCallBack(new IChatCallBack.Stub() {

				@Override
				public void onJsonMsg(String msg) {
					// Raw JSON messages go straight to the chat room manager without parsing here.
					ChatRoomManager.getInstance().handleRoomMessage(msg);
				}

				@Override
				public void onNewMsgFeedBack(SlothMsgFeedBack slothMsgFeedBack) throws RemoteException {
					Logger.log("sloth, UI进程接收到跨进程反馈消息!---反馈消息是否空： " + slothMsgFeedBack);
					setIsChatBinded(true);
					if (slothMsgFeedBack != null) {
						String msgUniqueId = slothMsgFeedBack.getMsgUniqueId();
						int msgStatus = slothMsgFeedBack.getMsgStatus();
						// Only messages still held in the in-memory allMessages map get their
						// status updated. For any other id the feedback is only logged.
						SlothMsg msg = ManagerConversation.getInstance().allMessages.get(msgUniqueId);
						if (msg != null) {
							msg.setMsgStatus(msgStatus);
							Logger.log("sloth, UI进程收到新消息反馈设置成功！ 消息ID为：" + msgUniqueId + "---" + msgStatus);
						} else {
							Logger.log("sloth, UI进程收到新消息反馈，Warning! 奇怪，没找到发出的消息！" + msgUniqueId + "消息队列大小： 暂时不给你看！");
						}
					} else {
						Logger.log("sloth, Error! UI进程接收到的SlothMsgFeedBack消息为空！ 进程间通信错误！");
					}
				}

				@Override
				public void onNewChatRoomMsg(RoomSlothMsg msg) {

					try {
						if (msg != null) {
							ManagerConversation.getInstance().addRoomSlothMsg(msg);
							if (msg.getMsgChatType().intValue() == MessageType.MSG_TEXT && CommonUtils.isNotEmptyText(msg.getContent())) {
								if (SensitiveWordFilter.getInstance().containsSensitiveWord(msg.getContent())) {
									//需要增加安全提醒
									addRoomSecurityRemind(msg.getConversationId());
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				@Override
				public void onNewChatMsg(SlothMsg msg) throws RemoteException {
					setIsChatBinded(true);
					if (msg != null) {
						if (msg.getMsgBigType().intValue() == MessageType.CHAT) {
							// 聊天消息
							if (msg.getTopicType().intValue() == 0) {
								// Messages with topic type 0 always carry a topic count of 0.
								msg.setTopicMsgNums(0);
							}
							// When the conversation is not yet in memory, it is fetched, its
							// unread count and reserve1 are set to 0, the message is added, and a
							// new-conversation broadcast is sent. If getConversation returns null,
							// the message is not added.
							if (!(ManagerConversation.getInstance().getConversations().containsKey(msg.getConversationId()))) {
								Conversation conversation = ManagerConversation.getInstance().getConversation(msg.getConversationId());
								if (conversation != null) {
									conversation.setUnReadCount(0);
									conversation.setReserve1(0);
									ManagerConversation.getInstance().addSlothMsg(msg);
									Intent broadcastIntent = ManagerConversation.getInstance().gainNewConversationBroadcast(conversation);
									SlothChat.getInstance().getAppContext().sendBroadcast(broadcastIntent);
								}
							} else {
								// 添加消息
								ManagerConversation.getInstance().addSlothMsg(msg);
							}
							// Only non-empty text messages are scanned. A hit adds a local
							// reminder message to that conversation.
							if (msg.getMsgChatType().intValue() == MessageType.MSG_TEXT && CommonUtils.isNotEmptyText(msg.getContent())) {
								if (SensitiveWordFilter.getInstance().containsSensitiveWord(msg.getContent())) {
									//需要增加安全提醒
									addSecurityRemind(msg.getConversationId());
								}
							}
							Logger.log("sloth, UI进程收到新消息！ 消息ID为：" + msg.getMsgUniqueId() + "----MsgType: " + msg.getTopicType() + "----消息内容： " + msg.gainBodyJsonString() + "---msgCount: " + msg.getTopicMsgNums() + "---handleTime: " + msg.gainHandleTime());

						} else if (msg.getMsgBigType().intValue() == MessageType.CHAT_CALL_SIGNAL) {

							// 信令消息
							VideoCallManager.signals.put(msg.getMsgUniqueId(), msg);
							VideoCallManager.handleSignal(msg);

							return;
						}
					} else {
						Logger.log("sloth, UI进程Error! 接收到的slothMsg消息为空！ 进程间通信错误！");
					}
				}

				@Override
				public void onAsyncGetMsgRecv(SlothGet slothGet) throws RemoteException {
					setIsChatBinded(true);
					if (slothGet != null && slothGet.getBody() != null) {
						Logger.log("sloth, UI进程接受Service跨进程通信的线程为： " + "线程id: " + Thread.currentThread().getId() + "主线程id: " + "");
						Logger.log("sloth, UI进程接收到异步Get消息！key: " + slothGet.getKey() + "----消息内容： " + slothGet.getBodyJsonString());
						// The request is stored by uuid before the handler runs, so the handler
						// can find it in asyncGetMsg.
						ManagerGetAsyncMsg.asyncGetMsg.put(slothGet.getUuid(), slothGet);
						ManagerGetAsyncMsg.handlerAsyncUpdateCache();
					} else {
						Logger.log("sloth, 跨进程通信错误，传过来的异步Get消息为空！");
					}
				}
			});

			iChatInterface.setWSConnectionCallBack(new IWsConnectCallBack.Stub() {
				@Override
				public void onConnectUp() throws RemoteException {
					Logger.log("sloth, Process:11------>>UI进程监听到，WS连接建立成功，用户是否登陆：" + isLogin);
					setIsChatBinded(true);
					isWsConnected = true;
					// If login has already succeeded, the held messages and the held request are
					// replayed here. Before login, onLoginSucceed replays the messages instead.
					if(isLogin){
						//特别处理一下，如果是已经登陆了，则可以直接发送缓存的消息
						sendAllTempSlothMsgs();
						sendAllTempSlothGet();
					}
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							if (onInitChat != null) {
								onInitChat.onWsSucceed();
							}
						}
					});
				}

				@Override
				public void onConnectDown() throws RemoteException {
					Logger.log("sloth, Process:11------>>UI进程监听到，WS连接建立失败!");
					setIsChatBinded(true);
					isWsConnected = false;
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							if (onInitChat != null) {
								onInitChat.onWsFailed();
							}
						}
					});
				}

				@Override
				public void onLoginOnOtherClient() throws RemoteException {
					Logger.log("sloth, Process:12------>>UI进程监听到，其它同类型设备通过WS连接登陆本账户，发送广播提示，退出登陆!");
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							// The session is cleared before the broadcast, so receivers see no
							// current user.
							SessionManager.getInstance().clearCurrentUser();
							SlothChat.getInstance().sendBroadCast(new Intent(SlothChat.getInstance().getLoginOnOtherPhone()));
						}
					});
				}

				@Override
				public void onStillConnected() throws RemoteException {
					Logger.log("sloth, Process:11-2------>>UI进程监听到，WS连接已成功!");
					setIsChatBinded(true);
					isWsConnected = true;
					if(isLogin){
						//特别处理一下，如果是已经登陆了，则可以直接发送缓存的消息
						sendAllTempSlothMsgs();
						sendAllTempSlothGet();
					}
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							if (onInitChat != null) {
								onInitChat.onWsSucceed();
							}
						}
					});
				}
			});
			// Forwards push data that arrived before this connect.
			if (pushChannelBean != null) {
				setPushChannelBean(pushChannelBean);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			Logger.log("sloth, Process:8------>>UI进程的Service连接成功后的初始化失败!");
		}
	}

	public static synchronized void setLanguage(int language){
		if (getInstance().iChatInterface != null) {
			try {
				getInstance().iChatInterface.setLanguage(language);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tells the chat service about a private conversation by sending 0 as the room id. The field
	 * is set even when the service is unbound, but the service is then not told.
	 */
	public static synchronized void setNowConversationId(long conversationId) {
		getInstance().nowConversationId = conversationId;
		if (getInstance().iChatInterface != null) {
			try {
				getInstance().iChatInterface.syncConvId(conversationId, 0L);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The room version of the method above, sending 0 as the private conversation id.
	 */
	public static synchronized void setNowRoomConversationId(long roomConversationId) {
		getInstance().nowRoomConversationId = roomConversationId;
		if (getInstance().iChatInterface != null) {
			try {
				getInstance().iChatInterface.syncConvId(0L, roomConversationId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static synchronized void setNowTopicUuid(String uuid) {
		getInstance().topicUuid = uuid;
		if (getInstance().iChatInterface != null) {
			try {
				getInstance().iChatInterface.syncTopicUuid(uuid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the version to the DB. initDbFromWeb and reInitChatFromWeb use -1 to force a full
	 * load next time.
	 */
	private synchronized void setVersionCode(int versionCode) {
		ImDbOpera.getInstance().updateVersionCode(versionCode);
	}

	/**
	 * 取消房间发送的消息
	 */
	public void cancelRoomSlothMsg(String uuid) {
		if (roomSlothMsgs.containsKey(uuid)) {
			roomSlothMsgs.remove(uuid);
		}
	}

	/***
	 * 取消单指令同步请求
	 * @param uuid
	 * @return boolean
	 */
	public boolean cancelSlothGet(String uuid) {
		Logger.log("sloth, UI进程取消发送的同步请求！" + uuid);
		if (isGetBinded && uuid != null) {
			try {
				iGetInterface.cancelGetMsg(uuid);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
				Logger.log("sloth, UI进程取消同步请求失败！" + uuid);
				return false;
			}
		} else {
			return false;
		}
	}

	/***
	 * 取消消息发送
	 * @param uuid
	 */
	public void cancelSlothMsg(String uuid) {
		if (isChatBinded) {
			try {
				if (!CommonUtils.isNotEmptyText(uuid)) {
					return;
				}
				iChatInterface.cancelSlothMsg(uuid);
			} catch (RemoteException e) {
				isChatBinded = false;
				reInit();
				e.printStackTrace();
				Logger.log("sloth, 取消消息发送失败!");
			}
		}
	}

	/**
	 * Example: paused and logged in, chat service bound but socket down, so triggerReconnect is
	 * called. Chat service not bound with a bind started 12000 ms ago, so reInit starts a new
	 * bind. A bind started 5000 ms ago is left alone.
	 */
	public synchronized void checkCoreServiceState() {
		if (isPause) {
			Logger.log("sloth SlothChatManager---->>checkCoreServiceState, 重检查状态isWsConnected:..." + isWsConnected + "  isChatBinded: " + isChatBinded + " chatBindState:" + chatBindState);
			if (SessionManager.getInstance().isLogin() && !checkWsServiceAvailable()) {
				if (chatBindState == BIND_NONE || (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime > 10000))) {
					reInit();
				}
			} else if (SessionManager.getInstance().isLogin() && !isWsConnected) {
				if (chatBindState == BIND_SUCCED) {
					try {
						if (iChatInterface != null) {
							iChatInterface.triggerReconnect();
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					if (chatBindState == BIND_NONE || (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime > 10000))) {
						reInit();
					}
				}

			}
			isPause = false;
		}
	}

	/**
	 * Reports only whether the chat service is bound, not whether its socket is connected.
	 */
	public boolean checkWsServiceAvailable() {
		if (isChatBinded)
			return true;
		else
			return false;
	}

	/**
	 * Resets the load flags, counters and version copy, and clears contacts, conversations, the
	 * chat cache and the DB info. Bind state and held messages are kept.
	 */
	public void clearCache() {
		isCachedInited = false;
		isLogin = false;
		isDbInited = false;
		isLinkManInited = false;
		isTroopsInited = false;
		versionCode = -1;
		totalInitedNums = 0;
		initingItemNums = 0;
		ManagerContact.clearContacts();
		ManagerConversation.getInstance().clear();
		SlothChat.getInstance().clearChatCache();
		GreenDaoManager.clearDbInfro();
	}

	/**
	 * Each unbind only happens if that bind was attempted. The two are in separate try blocks, so
	 * a failure on the first does not skip the second.
	 */
	public void destroyService() {
		try {
			if (chatServiceConnection != null && chatBindStatus) {
				appContext.unbindService(chatServiceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (getServiceConnection != null && getBindStatus) {
				appContext.unbindService(getServiceConnection);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills memory once until clearCache resets the flag. If loading throws, the flag stays false
	 * and a later call tries again.
	 */
	public void initCache() {
		if (!isCachedInited) {
			Logger.log("sloth, 开始初始化UI进程的缓存信息！SlothChatManager  + ----Process ID: " + Process.myPid() + "时间：" + System.currentTimeMillis());
			try {
				ManagerContact.getInstance();
				ManagerContact.initFriends();
				ManagerConversation.getInstance();
				ManagerConversation.init();
				isCachedInited = true;
			} catch (Exception e) {
				Logger.log("sloth, UI进程初始化IM内存出错！");
				return;
			}
		}
	}

	/**
	 * A stored version of -1 starts a full load, and any other value starts an incremental load,
	 * on a worker post. The log and the pending sync report below run on the caller's thread
	 * without waiting for that post.
	 */
	public void initDbAfterLogin(final int newVersionCode, final InitedCallBack initedCallBack) {
		final int localVersionCode = getVersionCode();
		Logger.logFormat("sloth, Process:13------>>UI进程监听到登陆成功后，准备执行初始化数据库和内存操作，本地版本号为： %d", localVersionCode);
		/*
		 * 首先现判断登陆本地是否初始化成功,如果没有初始化，则初始化他们
		 */
		BitmapUtil.runOnWorker(new Runnable() {
			@Override
			public void run() {
				if (localVersionCode == -1) {
					// 无数据库无版本号，需要初始化数据库
					getInstance().initDbFromWeb(newVersionCode, initedCallBack);
					// The flag is set after the requests have been sent. The success callback
					// reads it later, once the replies arrive.
					getInstance().mNeedInitBlockStrangers = true;
				} else {
					getInstance().getIncrementDbFromWeb(newVersionCode, initedCallBack);
				}
			}
		});

		Logger.log("sloth UI进程初始化DB已经成功，无需再次初始化！ SlothChatManager ");
		SynchReporter.reportPendingSynchInfo();
	}

	/**
	 * With a stored version of 0 or more, the DB already holds data, so memory is filled at once
	 * through the callback. Otherwise only onReady is reported, and loading waits for login.
	 */
	public void initDbBeforeLogin(InitedCallBack initedCallBack) {
		if (!getInstance().isCachedInited) {
			int localVersionCode = getVersionCode();
			if (localVersionCode >= 0) {
				Logger.log("sloth, Process:3------>>UI进程在登陆前检测到DB已初始化成功,联系人版本号>=0，准备初始化联系人和会话至内存");
				initedCallBack.onInitedSucceed();
			} else {
				if (onInitChat != null) {
					onInitChat.onReady();
				}
				Logger.log("sloth, Process:3------>>UI进程在登陆前检测到DB尚未初始化，数据库无数据,联系人版本号<0");
			}
		} else {
			Logger.log("sloth, Process:3------>>UI进程在初始化联系人和会话的内存内容已初始化成功，无需再次初始化！");
		}
	}
	
	/**
	 * Same decision as initDbBeforeLogin, but it also writes the version, user id and outcome to
	 * the debug log.
	 */
	public void initDbBeforeLoginBak(InitedCallBack initedCallBack) {
		String logStr = "Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())  + "  initDbBeforeLogin [isCachedInited: " + getInstance().isCachedInited + "]";
		if (!getInstance().isCachedInited) {
			int localVersionCode = getVersionCode();
			logStr += " - [ before Inited version code: " + localVersionCode + "]";
			logStr += " - [ UserId: " + SlothChat.getInstance().getUserId() + "]";
			if (localVersionCode >= 0) {
				Logger.log("sloth, Process:3------>>UI进程在登陆前检测到DB已初始化成功,联系人版本号>=0，准备初始化联系人和会话至内存");
				initedCallBack.onInitedSucceed();
			} else {
				if (onInitChat != null) {
					onInitChat.onReady();
				}
				Logger.log("sloth, Process:3------>>UI进程在登陆前检测到DB尚未初始化，数据库无数据,联系人版本号<0");
			}
		} else {
			logStr += " - [ init is already succeed! ]";
			Logger.log("sloth, Process:3------>>UI进程在初始化联系人和会话的内存内容已初始化成功，无需再次初始化！");
		}
		DebugLogger.getInstance(SlothChat.getInstance().getAppContext()).writeLog(logStr, "convsation");
	}



	/**
	 * Example: a second call 3000 ms after the bind started, while the state is still
	 * BIND_PROCESSING, returns at once. After 10000 ms it binds again. When both services are
	 * bound, it only re-runs serviceConnected.
	 */
	public synchronized void initService() {
		if (isGetBinded() && isChatBinded()) {
			Logger.log("sloth, Process:2------>>UI进程已绑定CoreService:GetService，准备执行登陆流程");
			serviceConnected();
		} else {
			Logger.log("sloth, Process:2------>>UI进程开始绑定CoreService:GetService chatBindState: " + chatBindState);
			if (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime < 10000))
				return;
			lastStartChatBindTime = System.currentTimeMillis();
			chatBindState = BIND_PROCESSING;
			try {
				Intent intent = new Intent(appContext, CoreService.class);
				// The service is started before it is bound, so it keeps running after the bind
				// ends.
				appContext.startService(intent);
				appContext.bindService(intent, chatServiceConnection, Context.BIND_AUTO_CREATE);
				// Set only when bindService did not throw, so destroyService does not unbind a
				// connection that was never bound.
				chatBindStatus = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Intent intent = new Intent(appContext, GetService.class);
				appContext.startService(intent);
				appContext.bindService(intent, getServiceConnection, Context.BIND_AUTO_CREATE);
				getBindStatus = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isChatBinded() {
		return isChatBinded;
	}

	public boolean isGetBinded() {
		return isGetBinded;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public boolean isWsConnected() {
		return isWsConnected;
	}

	/***
	 * 执行重新初始化逻辑
	 */
	public synchronized void reInit()  {
		Logger.log("sloth.....SlothChatManager.reInit() 执行重新初始化逻辑.....");
		getInstance().appContext = SlothChat.getInstance().getAppContext();
		if (!isChatBinded || !isGetBinded || !isBrodcastInited) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					getInstance().initService();
				}
			}).start();
		}
	}
	
	/**
	 * Only works after login, once the server version is known. It clears both load flags, wipes a
	 * partly loaded DB and its version on the DB pool, and starts a full load. Otherwise it shows
	 * the R.string.Ya toast and reports failure.
	 */
	public void reInitChatFromWeb() {
        if(isLogin && serverVersion>=0){
            final boolean partlyInited = isTroopsInited || isLinkManInited;
            isTroopsInited = false;
            isLinkManInited = false;
            SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {

				@Override
				public void run() {
					if(partlyInited){
						//只要其中一个返回错误，则清除数据库
						ImDbOpera.getInstance().clearInitDbFailed();
						//需要重新给服务器发送新版本号
						setVersionCode(-1);
					}
					
				}
			});
           
            getInstance().initDbFromWeb(serverVersion, getInitedDbCallBack());
        }else{
			BitmapUtil.runOnWorker(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getInstance().appContext, R.string.Ya, Toast.LENGTH_SHORT).show();
					if (onInitChat != null) {
						onInitChat.onInitFailed();
					}
				}
			});
        }
    }
	
	/*** 登陆成功后开始请求离线消息 */
	public void requestForOffline(){
		Logger.log("sloth, 开始请求离线消息！");
		GetOfflineMsgSend getOfflineMsg = new GetOfflineMsgSend();
		getOfflineMsg.setUid(SessionManager.getInstance().getUserId());
		SlothGet offlineSlothGet = new SlothGet(getOfflineMsg);
		getInstance().sendSlothGet(offlineSlothGet, new IGetCallBack.Stub() {

			@Override
			public void onSyncGetMsgSendFailed(int errorCode) throws RemoteException {
				
			}
			
			@Override
			public void onSyncGetMsgRecv(SlothGet get) throws RemoteException {
				if (get != null && get != null ) {
					Logger.log("sloth, 请求离线结果： " + get);
					GetOfflineMsgRecv recv = (GetOfflineMsgRecv)get.getBody();
					if(recv!=null && recv.getError() == 0){
						Logger.log("sloth, 请求离线成功，刷新会话界面！");
						isWsConnected = true;
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								SlothChat.getInstance().sendBroadCast(ManagerConversation.getInstance().gainNewConversationBroadcast(1L));
							}
						});
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								try { //聊天界面通信状态变化
									JSONObject param = new JSONObject();
									param.put("key","onWsStatus");
									param.put("value",1);
									FlutterManager.getManager().sendMsg(param,null);
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}else{
					Logger.log("sloth, 请求离线失败！");
				}
			}
		});
	}

	/**
	 * Returns false after a remote failure, which also starts a rebind, or while the chat service
	 * is unbound. Unlike chat messages, the JSON is not held for later.
	 */
	public boolean sendCustomMsg(String json) {
		if (checkWsServiceAvailable()) {
			try {
				iChatInterface.sendCustomMessage(json);
			} catch (RemoteException e) {
				e.printStackTrace();
				isChatBinded = false;
				reInit();
				return false;
			}
		} else {
			if (chatBindState == BIND_NONE || (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime > 10000))) {
				reInit();
			}
			Logger.log("SlothChatManager  sendCustomMsg------与WS连接断开了，请检测网络设置！chatBindState:  " + chatBindState);
			return false;
		}
		return true;
	}

	public boolean sendJsonMsg(String jsonMsg) {

		if (checkWsServiceAvailable()) {
			try {
				iChatInterface.sendJsonMsg(jsonMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
				isChatBinded = false;
				reInit();
				return false;
			}
		} else {
			// Unlike sendCustomMsg, the stale-bind case also clears isChatBinded before rebinding.
			if (chatBindState == BIND_NONE || (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime > 10000))) {
				isChatBinded = false;
				reInit();
			}
			Logger.log("SlothChatManager------与WS连接断开了，请检测网络设置！chatBindState:  " + chatBindState);
			return false;
		}
		return true;

	}

	/**
	 * While the chat service is unbound, the message is held by unique id. A message whose id is
	 * already held is not stored again, so the first copy stays.
	 */
	public boolean sendRoomSlothMsg(RoomSlothMsg slothMsg) {

		if (checkWsServiceAvailable()) {
			try {
				iChatInterface.sendJsonMsg(slothMsg.gainBodyJsonString());
			} catch (RemoteException e) {
				e.printStackTrace();
				isChatBinded = false;
				reInit();
				return false;
			}
		} else {
			if (!roomSlothMsgs.containsKey(slothMsg.getMsgUniqueId())) {
				roomSlothMsgs.put(slothMsg.getMsgUniqueId(), slothMsg);
			}
			if (chatBindState == BIND_NONE || (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime > 10000))) {
				reInit();
			}
			Logger.log("SlothChatManager------与WS连接断开了，请检测网络设置！chatBindState: " + chatBindState);
			return false;
		}
		return true;
	}

	/**
	 * While the request service is unbound, the request and its callback are stored in the single
	 * slot, replacing any earlier one, and false is returned. A remote failure marks the service
	 * unbound and starts a rebind.
	 */
	public boolean sendSlothGet(SlothGet slothGet, IGetCallBack iGetCallBack) {
		if (isGetBinded) {
			try {
				iGetInterface.sendMsgToGetService(slothGet, iGetCallBack);
			} catch (RemoteException e) {
				e.printStackTrace();
				isGetBinded = false;
				reInit();
				return false;
			}
		} else {
			this.slothGet = slothGet;
			this.iGetCallBack = iGetCallBack;
			if (chatBindState == BIND_NONE || (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime > 10000))) {
				reInit();
			}
			return false;
		}
		return true;
	}

	/**
	 * Fills in sender details before sending. Example: a conversation with msgType 1 gets
	 * user_type 1, anchor type, nickname and head icon. If the conversation is missing or its type
	 * is 0, a contact of type 2 or 3 gets the same fields except user_type. A special user always
	 * gets user_type 2, and the name and icon are added if not set yet.
	 */
	public boolean sendSlothMsg(SlothMsg slothMsg) {
		LogUtil.debug("Sloth sendSlothMsg " + JSON.toJSONString(slothMsg));
		boolean anchorInfo = false;
		if (slothMsg.getConversationId() > 0 && slothMsg.gainBody() != null) {
			Conversation conversation = ManagerConversation.getInstance().getExistConversation(slothMsg.getConversationId());
			if (conversation != null && conversation.getMsgType().intValue() > 0) {
				if (SessionManager.getInstance().getCurrentUser() != null) {
					slothMsg.gainBody().setUser_type(conversation.getMsgType());
					SSAnchorInfoModel ai = AnchorInfoCache.getMyAnchorInfo();
					slothMsg.gainBody().setAnchor_type(ai == null ? 0 : ai.getAnchorType());
					slothMsg.gainBody().setNickname(SessionManager.getInstance().getCurrentUser().getNickname());
					slothMsg.gainBody().setHeadicon(SessionManager.getInstance().getCurrentUser().getHeadIcon());
					anchorInfo = true;
				}
			}
		}
		if (!anchorInfo) {
			if (slothMsg.getConversationId() > 0) {
				Contact contact = ManagerContact.getInstance().loadOneContact(slothMsg.getConversationId());
				if (contact != null) {
					if (slothMsg.gainBody() != null) {
						if (SessionManager.getInstance().getCurrentUser() != null) {
							if (contact.getType().intValue() == 2 || contact.getType().intValue() == 3) {
								SSAnchorInfoModel ai = AnchorInfoCache.getMyAnchorInfo();
								slothMsg.gainBody().setAnchor_type(ai == null ? 0 : ai.getAnchorType());
								slothMsg.gainBody().setNickname(SessionManager.getInstance().getCurrentUser().getNickname());
								slothMsg.gainBody().setHeadicon(SessionManager.getInstance().getCurrentUser().getHeadIcon());
								anchorInfo = true;
							}
						}
					}
				}
			}
		}
		boolean isAdmin = SessionManager.getInstance().isSpecialUserType();
		if (isAdmin) { // 当前是管理员
			if (slothMsg.gainBody() != null) {
				if (!anchorInfo) {
					slothMsg.gainBody().setNickname(SessionManager.getInstance().getCurrentUser().getNickname());
					slothMsg.gainBody().setHeadicon(SessionManager.getInstance().getCurrentUser().getHeadIcon());
				}
				slothMsg.gainBody().setUser_type(2);
			}
		}
		if (checkWsServiceAvailable()) {
			try {
				iChatInterface.sendChatMsg(slothMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
				isChatBinded = false;
				reInit();
				return false;
			}
		} else {
			// While unbound, the message is held once by unique id and sent after reconnect by
			// sendAllTempSlothMsgs.
			if (!slothMsgs.containsKey(slothMsg.getMsgUniqueId())) {
				slothMsgs.put(slothMsg.getMsgUniqueId(), slothMsg);
			}
			if (chatBindState == BIND_NONE || (chatBindState == BIND_PROCESSING && (System.currentTimeMillis() - lastStartChatBindTime > 10000))) {
				reInit();
			}
			Logger.log("SlothChatManager------与WS连接断开了，请检测网络设置！ chatBindState: " + chatBindState);
			return false;
		}
		return true;
	}

	/***
	 * 发送同步消息
	 * @param slothMsg
	 * @param syncMsgCallBack
	 * @return boolean
	 */
	public boolean sendSyncSlothMsg(SlothMsg slothMsg, IMsgCallBack syncMsgCallBack) {
		if (checkWsServiceAvailable()) {
			try {
				iChatInterface.sendSyncMsg(slothMsg, syncMsgCallBack);
			} catch (RemoteException e) {
				return false;
			}
		} else {
			Logger.log("SlothChatManager------跨进程通信错误！");
			return false;
		}
		return true;
	}

	/**
	 * Replaces the shared static callback that init, login and reload paths all use.
	 */
	public void setInitedDbCallBack(InitedCallBack initedCallBack) {
		initedDbCallBack = initedCallBack;
	}

	/*** 设置服务绑定状态 */
	public synchronized void setIsChatBinded(boolean isChatBinded) {
		this.isChatBinded = isChatBinded;
		if (isChatBinded) {
			chatBindState = BIND_SUCCED;
		} else {
			chatBindState = BIND_NONE;
		}
	}

	public void setIsGetBinded(boolean isGetBinded) {
		this.isGetBinded = isGetBinded;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public synchronized void setIsPause(boolean _isPause) {
		isPause = _isPause;
	}

	public void setIsWsConnected(boolean isWsConnected) {
		this.isWsConnected = isWsConnected;
	}

	/**
	 * Writes the static field, so the listener is shared by the whole process.
	 */
	public void setOnInitChat(OnInitChat onInitChat) {
		this.onInitChat = onInitChat;
	}

	/**
	 * Sent straight to the service when it is connected. Otherwise it is kept, and
	 * serviceConnected forwards it. The kept value is not cleared, so it is sent again on every
	 * later serviceConnected.
	 */
	public void setPushChannelBean(PushChannelBean pushChannelBean) {
		if (pushChannelBean != null) {
			if (iChatInterface != null) {
				try {
					iChatInterface.setPushChannelBean(pushChannelBean);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			} else {
				this.pushChannelBean = pushChannelBean;
			}
		}
	}

	/**
	 * Returns false when the remote call throws RemoteException.
	 */
	public boolean syncServiceItem(int type, String extra) {
		try {
			iChatInterface.syncServiceItem(type, extra);
			return true;
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Progress events for the init flow. They are called from binder callbacks, worker posts and
	 * the caller's thread.
	 */
	public static interface OnInitChat {
		/**
		 * 准备初始化数据库
		 */
		public void onReady();

		/**
		 * 从本地读取成功
		 */
		public void onInitFromDb();

		/**
		 * 正在从网络初始化
		 */
		public void onIniting();

		/***
		 * 初始化成功
		 */
		public void onInitSucceed();

		/***
		 * 初始化失败
		 */
		public void onInitFailed();

		/***
		 * webSocket连接建立成功
		 */
		public void onWsSucceed();

		/***
		 * webSocket连接建立失败
		 */
		public void onWsFailed();
	}



	/**
	 * Builds a local reminder message for the conversation and inserts it into the DB on the DB
	 * pool. It is then added to memory through a worker post, so the DB write comes first.
	 */
	private void addSecurityRemind(final long uid) {
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				MessageChatBody body = new MsgRemind();
				body.setReceiver_id(uid);
				body.setContent(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageType));

				final SlothMsg slothMsg = new SlothMsg();
				slothMsg.allotBody(body);
				ImDbOpera.getInstance().insertSlothMsg(slothMsg);

				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						ManagerConversation.getInstance().addSlothMsg(slothMsg);
					}
				});
			}
		});
	}

	/**
	 * Room version of addSecurityRemind: the reminder targets the room id and goes through the
	 * room message insert and memory paths.
	 */
	private void addRoomSecurityRemind(final long uid) {
		SlothChat.getInstance().imDbOperaThreadPool.submit(new Runnable() {
			@Override
			public void run() {
				RoomMsgRemind body = new RoomMsgRemind();
				body.setRoom_id(uid);
				body.setContent(SecurityUtils.getSecurityRemindWordByLanguage(AppConfig.languageType));

				final RoomSlothMsg slothMsg = new RoomSlothMsg();
				slothMsg.allotBody(body);
				ImDbOpera.getInstance().insertRoomSlothMsg(slothMsg);

				BitmapUtil.runOnWorker(new Runnable() {
					@Override
					public void run() {
						ManagerConversation.getInstance().addRoomSlothMsg(slothMsg);
					}
				});
			}
		});
	}

}
