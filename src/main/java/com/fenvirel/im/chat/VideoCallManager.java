/*
 * Keeps one process-wide call state in static fields and turns incoming video, voice, cinema and
 * game call signals into screens, replies or stored chat records. handleSignal is the entry point:
 * it dispatches on message type and signal type, launches a call screen for an accepted request,
 * and forwards in-call signals as broadcasts only while the state allows it. The state, type and
 * conversation id written here feed isBusy and the cancel and no-response checks. Moving to IDLE
 * wipes the charge and post-paid fields, and clearEndCall resets everything, including the shared
 * signals table.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.chatroom.cinema.CinemaActivity;
import com.fenvirel.chatroom.cinema.CinemaPrivateActivity;
import com.fenvirel.chatroom.cinema.VideoCallHelper;
import com.fenvirel.chatroom.playroom.PlayRoomActivity;
import com.fenvirel.im.chat.chatbodys.MsgVideoCall;
import com.fenvirel.im.chat.chatbodys.MsgVoiceCall;
import com.fenvirel.im.table.Conversation;
import com.fenvirel.im.table.SlothMsg;
import com.fenvirel.im.videocall.CallActivity;
import com.fenvirel.im.videocall.VoiceCallActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.model.SimpleUser;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.model.SSUnfinishedModel;
import com.fenvirel.screenwall.model.SSWallRuleModel;
import com.fenvirel.screenwall.order.ChatOrderManager;
import com.fenvirel.screenwall.order.OrderUserInfo;
import com.fenvirel.synchfun.R;

import java.util.Hashtable;

import app.screenshare.ScreenWallChargeManager;
import app.call.CinemaInviteCard;
import app.playroom.PlayRoomInviteView;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;

/**
 * All members are static, so there is one call per process. The synchronized setters and
 * handleSignal lock on the class object and can re-enter each other, but the getters, setAddress
 * and most public fields are used without that lock.
 */
public class VideoCallManager {

	/**
	 * Call state values. handleSignal sets STARTING on an accepted request. Any non-IDLE value
	 * lets basic call signals through to the call screen, and only CONNECTED lets screen-share
	 * signals through.
	 */
	public static final int VIDEO_CALL_STATE_IDLE = 0;
	public static final int VIDEO_CALL_STATE_STARTING = 1;
	public static final int VIDEO_CALL_STATE_CONNECTING = 2;
	public static final int VIDEO_CALL_STATE_CONNECTED = 3;

	/**
	 * Current call state. Every write through setState or setVideoCallStart also refreshes
	 * lastTimeStamp.
	 */
	private static int state = VIDEO_CALL_STATE_IDLE;
	/**
	 * Message type of the active call, as set by handleSignal to MSG_VIDEO_CALL or MSG_VOICE_CALL,
	 * or -1 when there is no call. The CANCEL and NORESPONSE branches compare it with the incoming
	 * message type.
	 */
	private static int type = -1;
	/**
	 * Conversation id of the active call, or 0 after clearEndCall. The CANCEL and NORESPONSE
	 * branches compare it with the signal's sender id to decide whether the signal belongs to this
	 * call.
	 */
	private static long convId;
	/**
	 * Time in ms of the last state write. isBusy treats a non-idle state older than 5000 ms as
	 * stale.
	 */
	public static long lastTimeStamp = 0;
	/**
	 * Pending signal messages keyed by getMsgUniqueId. This class only removes entries: one by one
	 * once a signal is handled or dropped, and all at once in clearEndCall. Signals forwarded to
	 * the call screen are left in the table.
	 */
	public static Hashtable<String, SlothMsg> signals = new Hashtable<String, SlothMsg>();

	/**
	 * Relay address copied from the incoming signal's getRelay. clearEndCall resets it to an empty
	 * string.
	 */
	public static String address = "";

	/**
	 * Copied from the signal's getFrelay together with address. clearEndCall resets it to 0.
	 */
	public static int frelay = 0;

	/**
	 * Hands a signal to the open call screen by broadcasting the message's own broadcast form
	 * through SlothChat. A null message is ignored.
	 */
	private static void sendBroadCastToCallActivity(final SlothMsg slothMsg) {
		if (slothMsg != null) {
			app.util2.Logger.debug("Slothh sendBroadCastToCallActivity");
			SlothChat.getInstance().sendBroadCast(slothMsg.gainSlothMsgBroadCast());
		}
	}

	/**
	 * A call counts as busy only when the state is not IDLE and was written within the last 5000
	 * ms. Example: a CONNECTED state set 6 s ago returns false, so a new request is accepted even
	 * though the state was never reset.
	 */
	public static boolean isBusy() {
		if (state == VIDEO_CALL_STATE_IDLE) {
			app.util2.Logger.debug("SSC isBusy false state is IDLE");
			return false;
		} else {
			if (System.currentTimeMillis() - lastTimeStamp > 5000) {
				app.util2.Logger.debug("SSC isBusy false time > 5000");

				return false;
			} else {
				app.util2.Logger.debug("SSC isBusy true");

				return true;
			}
		}
	}

	/**
	 * Time in ms at which setChargeCallInfo recorded a charged call, or 0 when none is recorded.
	 */
	public static long chargeTimeStamp = 0;

	/**
	 * Business type of the recorded charged call. handleSignal passes 9 for video and 8 for voice,
	 * and the value is 0 when cleared.
	 */
	public static int business_type = 0;

	/**
	 * Set to 1 while charge info is recorded, and back to 0 by clearChargeCallInfo.
	 */
	public static int charge = 0;

	/**
	 * 1 when the local user started the charged call, 0 when the peer did, -1 when unset.
	 * handleSignal always records 0 because it handles received requests.
	 */
	public static int isInitiator = -1;

	/**
	 * Peer profile parsed from the signal's user-info JSON. It is null when that parse failed.
	 */
	public static SimpleUser userInfo = null;

	/**
	 * Charge rule parsed from the signal's JSON. It is null when that JSON could not be parsed.
	 */
	public static SSWallRuleModel chargeRule = null;

	public static String historyId = null;

	/**
	 * Writes state, conversation id and type together under the lock. Unlike setState, it does not
	 * clear charge or post-paid data when the state is IDLE.
	 */
	public static synchronized void setVideoCallStart(int state,
			long converId, int type) {
		app.util2.Logger.debug("sloth video call setVideoCallStart " + state);
		updateLastTimeStamp();
		VideoCallManager.state = state;
		VideoCallManager.convId = converId;
		VideoCallManager.type = type;
	}

	/**
	 * Ends the call completely. setState(IDLE) also clears the charge and post-paid data, and the
	 * screen-share controller, conversation id, type, relay values and every pending signal are
	 * then reset. handleSignal calls this when a video call with a non-zero business type is
	 * cancelled.
	 */
	public static synchronized void clearEndCall() {
		Logger.log("sloth, clearEndCall \u6e05\u7a7a\u89c6\u9891\u901a\u8bdd\u4fe1\u606f");
		setState(VideoCallManager.VIDEO_CALL_STATE_IDLE);
		ScreenShareController.getInstance().clearCallState();
		VideoCallManager.setConvId(0L);
		VideoCallManager.setType(-1);
		VideoCallManager.setFrelay(0);
		VideoCallManager.setAddress("");
		if(signals != null){
			signals.clear();
		}
	}

	public static void setAddress(String address) {
		VideoCallManager.address = address;
	}

	public static synchronized void setFrelay(int frelay) {
		VideoCallManager.frelay = frelay;
	}

	public static int getState() {
		return state;
	}

	/**
	 * Each write refreshes lastTimeStamp, which restarts the 5 s window in isBusy. Moving to IDLE
	 * also clears the charge info and post-paid data, so callers get both resets from this one
	 * call.
	 */
	public static synchronized void setState(int state) {
		app.util2.Logger.debug("sloth video call setState " + state);
		updateLastTimeStamp();
		VideoCallManager.state = state;
		if (state == VIDEO_CALL_STATE_IDLE) {
			clearChargeCallInfo();
			clearPostPaidData();
		}
	}

	public static int getType() {
		return type;
	}

	public static synchronized void setType(int type) {
		VideoCallManager.type = type;
	}

	public static long getConvId() {
		return convId;
	}

	public static synchronized void setConvId(long convId) {
		VideoCallManager.convId = convId;
	}

	public static void updateLastTimeStamp() {
		app.util2.Logger.debug("SSC updateLastTimeStamp "
				+ System.currentTimeMillis());

		VideoCallManager.lastTimeStamp = System.currentTimeMillis();
	}

	/**
	 * Records the charge details of the current call and stamps chargeTimeStamp. self=true stores
	 * isInitiator as 1 and false stores 0, and charge is always set to 1. The values stay until
	 * setState(IDLE) or clearChargeCallInfo runs.
	 */
	public static void setChargeCallInfo(boolean self, int startType,
			String hisId, SimpleUser userInfo, SSWallRuleModel chargeRule) {
		isInitiator = self ? 1 : 0;
		business_type = startType;
		charge = 1;
		VideoCallManager.userInfo = userInfo;
		VideoCallManager.chargeRule = chargeRule;
		historyId = hisId;
		chargeTimeStamp = System.currentTimeMillis();
	}

	/**
	 * Turns post-paid mode off and zeroes its values, so getPostPaidFrozenCoin returns 0 until
	 * updatePostPaidData runs again.
	 */
	public static void clearPostPaidData() {
		isPostPaidMode = false;
		postPaidType = 0;
		postPaidPrice = 0;
		postPaidDuration = 0;
		postPaidUpdateTime = 0;
	}

	/**
	 * Turns post-paid mode on with the given values and stamps postPaidUpdateTime, which starts
	 * the 90 s window that getPostPaidFrozenCoin checks.
	 */
	public static void updatePostPaidData(int postPaidType, long price, long duration) {
		Logger.log("sloth.......updatePostPaidData price: " + price);
		isPostPaidMode = true;
		VideoCallManager.postPaidType = postPaidType;
		VideoCallManager.postPaidPrice = price;
		VideoCallManager.postPaidDuration = duration;
		postPaidUpdateTime = System.currentTimeMillis();
	}

	/**
	 * Returns the coins to hold for a post-paid call. The result is 0 unless post-paid mode is on,
	 * the data was updated less than 90000 ms ago, the price is positive and the duration is not
	 * negative.
	 */
	public static int getPostPaidFrozenCoin() {
		int coin = 0;
		if (isPostPaidMode && System.currentTimeMillis() - postPaidUpdateTime < 90000 && postPaidPrice > 0 && postPaidDuration >= 0) {
			// The product is computed as a long, divided as a float and truncated by the cast.
			// Example: price 7 and duration 50 give 7*110 = 770, and 770/60 = 12.83 is returned as
			// 12.
			coin = (int) (postPaidPrice * (60 + postPaidDuration) / 60F);
			Logger.log("sloth.......getPostPaidFrozenCoin coin: " + coin);
		}

		return coin;
	}

	/**
	 * Puts the charge fields back to their no-charge values, with isInitiator returning to -1.
	 */
	public static void clearChargeCallInfo() {
		business_type = 0;
		charge = 0;
		userInfo = null;
		chargeRule = null;
		historyId = null;
		chargeTimeStamp = 0;
		isInitiator = -1;
	}

	/**
	 * Drops the signal from the pending table. A null message or an id that is not in the table
	 * changes nothing.
	 */
	public static void removeSignal(SlothMsg slothMsg) {
		if (slothMsg != null && signals.containsKey(slothMsg.getMsgUniqueId())) {
			signals.remove(slothMsg.getMsgUniqueId());
		}

	}
	/**
	 * Post-paid values written by updatePostPaidData and cleared by clearPostPaidData or
	 * setState(IDLE).
	 */
	public static boolean isPostPaidMode = false;
	public static int postPaidType = 0;
	public static long postPaidPrice = 0;
	public static long postPaidDuration = 0;
	public static long postPaidUpdateTime = 0;

	/**
	 * The whole method holds the class lock, so its state checks and the writes that follow cannot
	 * interleave with another signal or a synchronized setter. startTime is taken first, and the
	 * delayed runnables use it to cache a start signal only within 30 s of receipt. A message
	 * without a body is ignored.
	 */
	public static synchronized void handleSignal(SlothMsg slothMsg) {
		app.util2.Logger.debug("Slothh handleSignal " + JSON.toJSONString(slothMsg));
		 final long startTime = System.currentTimeMillis();
		if (slothMsg == null || slothMsg.gainBody() == null) {
			return;
		}
		try {
			final SlothMsg finalSlothMsg = slothMsg;

			if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_VIDEO_CALL) {
				MsgVideoCall videoCall = (MsgVideoCall) slothMsg.gainBody();
				if (videoCall != null) {
					int signalType = videoCall.getSignal_type();
					switch (signalType) {
					case MessageType.SIGNAL_TYPE_START_REQUEST: {
						// Business types 30 to 32 and type 33 go to their own handlers and never
						// touch the call state. Each break leaves the switch at once, after the
						// signal is removed.
						if (videoCall.getBusiness_type() == 30 || videoCall.getBusiness_type() == 31 || videoCall.getBusiness_type() == 32) {
							// 接单, 挂单，改单
							ChatOrderManager.handleChatOrderRequest(videoCall);
							signals.remove(slothMsg.getMsgUniqueId());
							break;
						} else if (videoCall.getBusiness_type() == 33) {
							VideoCallHelper.handleCallRequest(videoCall);
							signals.remove(slothMsg.getMsgUniqueId());
							break;
						}
						// A request is accepted only when getPhoneState is not positive and either
						// it carries a positive multi-room id or isBusy is false, so a multi-room
						// request is accepted even during another call. Type and conversation id
						// are set before the business branches, so every accepted request gets
						// them.
						if ((SlothChatManager.getPhoneState() <= 0 && (videoCall.getMultiRoomId() > 0 || !isBusy()))) {
							setType(MessageType.MSG_VIDEO_CALL);
							setConvId(slothMsg.getConversationId());
							// Business type 0 opens CallActivity as the receiving side with only
							// the basic extras, and records no charge info.
							if (videoCall.getBusiness_type() == 0) {
								// 普通通话

								setState(VideoCallManager.VIDEO_CALL_STATE_STARTING);
								// NEW_TASK is required because the activity is started from the
								// application context rather than from an activity.
								Intent VideoCallIntent = new Intent(
										SlothChat.getInstance().getAppContext(),
										CallActivity.class).setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK);

								VideoCallIntent.putExtra(
										"com.fenvirel.im.VIDEO_CALL", true);
								VideoCallIntent.putExtra(
										"com.fenvirel.im.CONVID",
										slothMsg.getConversationId());
								VideoCallIntent.putExtra(
										"com.fenvirel.im.INITIATOR", false);

								Logger.log("sloth, handleSignal \u63a5\u542c\u5230\u666e\u901a\u89c6\u9891\u7684\u4fe1\u4ee4\uff0c\u8bbe\u7f6eRelay: "
										+ videoCall.getRelay() + "  frelay: "
										+ videoCall.getFrelay());
								setFrelay(videoCall.getFrelay());
								setAddress(videoCall.getRelay());
								// In every video branch, getDv is stored as
								// ScreenWallChargeManager's cached room id before the screen is
								// launched.
								ScreenWallChargeManager.cachedRoomId = videoCall.getDv();

								SlothChat.getInstance().getAppContext()
										.startActivity(VideoCallIntent);

								// After 400 ms, the start signal is cached with
								// CallStartSignalManager if the app is still not in the foreground
								// and less than 30 s have passed since receipt. A foreground app
								// skips caching.
								BitmapUtil.postToMainDelayed(new Runnable() {
									@Override
									public void run() {
										//当程序启动后就直接应答否则将signal保存下来
										if (!VideoHomeApplication.getInstance().isAppInForeground() && System.currentTimeMillis() - startTime < 30 * 1000) {
											CallStartSignalManager.cacheVideoCallSignal(finalSlothMsg, videoCall, startTime);
										}
									}
								}, 400);

							} else if (videoCall.getBusiness_type() == 9){
							    //付费视频通话
								setState(VIDEO_CALL_STATE_STARTING);
								Intent VideoCallIntent = new Intent(
										SlothChat.getInstance().getAppContext(),
										CallActivity.class).setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK);

								VideoCallIntent.putExtra(
										"com.fenvirel.im.VIDEO_CALL", true);
								VideoCallIntent.putExtra(
										"com.fenvirel.im.CONVID",
										slothMsg.getConversationId());
								VideoCallIntent.putExtra(
										"com.fenvirel.im.INITIATOR", false);
								// This charged branch sets CHARGE and CHARGERULE to true and takes
								// CHARGE_OVERSEA from the signal's area.
								VideoCallIntent.putExtra(
										"com.fenvirel.im.CHARGE", true);
								VideoCallIntent.putExtra(
										"com.fenvirel.im.CHARGERULE", true);
								VideoCallIntent.putExtra(
										"com.fenvirel.im.CHARGE_OVERSEA",
										AppConfig.isForeignCountry(videoCall
												.getArea()));


								Logger.log("sloth, handleSignal \u63a5\u542c\u5230\u4ed8\u8d39\u89c6\u9891\u7684\u4fe1\u4ee4\uff0c\u8bbe\u7f6eRelay: "
										+ videoCall.getRelay() + "  frelay: "
										+ videoCall.getFrelay());
								setFrelay(videoCall.getFrelay());
								setAddress(videoCall.getRelay());
								ScreenWallChargeManager.cachedRoomId = videoCall.getDv();


								// The three parses share one try block, so a failure in an early
								// one leaves the later ones null. The failure is only printed, and
								// the call still starts.
								SimpleUser userInfo = null;
								SSWallRuleModel chargeRule = null;
								OrderUserInfo orderInfo = null;
								try {
									userInfo = JSON.parseObject(
											videoCall.getUserInfo(),
											SimpleUser.class);
									chargeRule = JSON.parseObject(
											videoCall.getChargeRule(),
											SSWallRuleModel.class);

									orderInfo = JSON.parseObject(
											videoCall.getUserInfo(),
											OrderUserInfo.class);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// The conversation is created from OrderUserInfo when it has a
								// positive user id, which also passes its anchor type. Otherwise
								// it is created from SimpleUser, and with neither, no conversation
								// is created here.
								if (orderInfo != null && orderInfo.getUserId() > 0) {
									ManagerConversation.getInstance().initNewChargeConv(orderInfo.getUserId(), orderInfo.getAvatar(), orderInfo.getNickname(), orderInfo.getAnchor_type());
								} else if (userInfo != null && userInfo.getUserId() > 0) {
									ManagerConversation.getInstance().initNewChargeConv(userInfo.getUserId(), userInfo.getAvatarUrl(), userInfo.getUserName());
								}

								// The charge data is stored as business type 9 with the local user
								// as non-initiator, before the screen is launched.
								setChargeCallInfo(false, 9, videoCall.getHistoryId(), userInfo, chargeRule);

								SlothChat.getInstance().getAppContext()
										.startActivity(VideoCallIntent);


								BitmapUtil.postToMainDelayed(new Runnable() {
									@Override
									public void run() {
										//当程序启动后就直接应答否则将signal保存下来
										if (!VideoHomeApplication.getInstance().isAppInForeground() && System.currentTimeMillis() - startTime < 30 * 1000) {
											CallStartSignalManager.cacheVideoCallSignal(finalSlothMsg, videoCall, startTime);
										}
									}
								}, 400);

							}else if (videoCall.getBusiness_type() == 29){
                                //免费视频通话
                                setState(VIDEO_CALL_STATE_STARTING);
                                // This branch follows the charged flow, except that all charge
                                // extras are false, no charge rule is parsed and setChargeCallInfo
                                // is not called.
                                Intent VideoCallIntent = new Intent(
                                        SlothChat.getInstance().getAppContext(),
                                        CallActivity.class).setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);

                                VideoCallIntent.putExtra(
                                        "com.fenvirel.im.VIDEO_CALL", true);
                                VideoCallIntent.putExtra(
                                        "com.fenvirel.im.CONVID",
                                        slothMsg.getConversationId());
                                VideoCallIntent.putExtra(
                                        "com.fenvirel.im.INITIATOR", false);
                                VideoCallIntent.putExtra(
                                        "com.fenvirel.im.CHARGE", false);
                                VideoCallIntent.putExtra(
                                        "com.fenvirel.im.CHARGERULE", false);
                                VideoCallIntent.putExtra(
                                        "com.fenvirel.im.CHARGE_OVERSEA", false);

                                Logger.log("sloth, handleSignal \u63a5\u542c\u5230\u514d\u8d39\u89c6\u9891\u7684\u4fe1\u4ee4\uff0c\u8bbe\u7f6eRelay: "
                                        + videoCall.getRelay() + "  frelay: "
                                        + videoCall.getFrelay());
                                setFrelay(videoCall.getFrelay());
                                setAddress(videoCall.getRelay());
                                ScreenWallChargeManager.cachedRoomId = videoCall.getDv();


                                SimpleUser userInfo = null;
                                OrderUserInfo orderInfo = null;
                                try {
                                    userInfo = JSON.parseObject(
                                            videoCall.getUserInfo(),
                                            SimpleUser.class);
                                    orderInfo = JSON.parseObject(
                                            videoCall.getUserInfo(),
                                            OrderUserInfo.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
							if (orderInfo != null && orderInfo.getUserId() > 0) {
								ManagerConversation.getInstance().initNewChargeConv(orderInfo.getUserId(), orderInfo.getAvatar(), orderInfo.getNickname(), orderInfo.getAnchor_type());
							} else if (userInfo != null && userInfo.getUserId() > 0) {
								ManagerConversation.getInstance().initNewChargeConv(userInfo.getUserId(), userInfo.getAvatarUrl(), userInfo.getUserName());
							}

                                SlothChat.getInstance().getAppContext()
                                        .startActivity(VideoCallIntent);


                                BitmapUtil.postToMainDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //当程序启动后就直接应答否则将signal保存下来
                                        if (!VideoHomeApplication.getInstance().isAppInForeground() && System.currentTimeMillis() - startTime < 30 * 1000) {
                                            CallStartSignalManager.cacheVideoCallSignal(finalSlothMsg, videoCall, startTime);
                                        }
                                    }
                                }, 400);
                            }
                            else {
								// 大视频墙通话
									setState(VideoCallManager.VIDEO_CALL_STATE_STARTING);
									// isMultiRoom is true only for business type 15 with a
									// positive multi-room id.
									boolean isMultiRoom = videoCall.getBusiness_type() == 15
											&& videoCall.getMultiRoomId() > 0 ? true
											: false;
									// The charged setup runs only when the signal has charge 1 and
									// ScreenWallChargeManager allows a call for this history id. A
									// non-empty unfinished-model string is stored and marks the
									// wall as not removed, and an empty one marks it removed.
									if (videoCall.getCharge() == 1
											&& ScreenWallChargeManager.getInstance().canStartCall(
													videoCall.getHistoryId(), isMultiRoom)) {
										if (CommonUtils.isNotEmptyText(videoCall
												.getUnfinishedModel())) {
											ScreenWallChargeManager
													.getInstance()
													.setUnfinished(
															JSON.parseObject(
																	videoCall.getUnfinishedModel(),
																	SSUnfinishedModel.class));
											ScreenWallChargeManager.getInstance().setWallRemoved(
													false);
										} else {
											ScreenWallChargeManager.getInstance().setWallRemoved(
													true);
										}
										// 对于付费的呼叫
										ScreenWallChargeManager
												.getInstance()
												.startCall(
														videoCall.getHistoryId(),
														JSON.parseObject(videoCall.getChargeRule(), SSWallRuleModel.class),
														true,
														isMultiRoom,
														JSON.parseObject(videoCall.getUserInfo(), SimpleUser.class), AppConfig.isForeignCountry(videoCall
																.getArea()));

									}
									// Ratio, relay and frelay are kept as pending values on
									// ScreenShareController. This class's address and frelay
									// fields are not set in this branch.
									ScreenShareController.getInstance().videoAspect = videoCall
											.getRatio();
									ScreenShareController.getInstance().pendingRequestUrl =videoCall.getRelay();
									ScreenShareController.getInstance().pendingRequestCode =videoCall.getFrelay();
									ScreenWallChargeManager.cachedRoomId = videoCall.getDv();
									final boolean isMulti = isMultiRoom;
									// onIncomingCall runs on a worker thread. It receives four
									// booleans derived from the signal: is_agree not equal to 1,
									// double_rtc equal to 1, the multi-room flag, and charge equal
									// to 1.
									BitmapUtil.runOnWorker(new Runnable() {

										@Override
										public void run() {
											ScreenShareController.getInstance().onIncomingCall(
													JSON.parseObject(videoCall.getUserInfo(), SimpleUser.class), videoCall.getMultiRoomId(),
													videoCall.getIs_agree() != 1,
													videoCall.getDouble_rtc() == 1, isMulti,
													videoCall.getCharge() == 1, false, false);
										}
									});
									// This branch uses the same background-caching check as the
									// others, but after 300 ms.
									BitmapUtil.postToMainDelayed(new Runnable() {
										@Override
										public void run() {
											// 当程序启动后就直接应答否则将signal保存下来
											if (!VideoHomeApplication
													.getInstance()
													.isAppInForeground()
													&& System
															.currentTimeMillis()
															- startTime < 30 * 1000) {
												CallStartSignalManager.cacheVideoCallSignal(
														finalSlothMsg, videoCall, startTime);
											}
										}
									}, 300);


							}
						} else {
							// Rejection path, run after 2500 ms. A busy message goes to the
							// caller, a local missed-call record is saved through saveSignalMsg,
							// and a notification is shown. The call state is not changed.
							BitmapUtil.postToMainDelayed(new Runnable() {
								@Override
								public void run() {
									SlothMsg busyMsg = SlothMsgFactory
											.createSendBusyCallMsg(
													finalSlothMsg.getConversationId(),
													SlothChat.getInstance()
															.getAppContext()
															.getString(R.string.video_call_busy),
													MessageType.MSG_VIDEO_CALL, videoCall.getBusiness_type());
									SlothChatManager.getInstance()
											.sendSlothMsg(busyMsg);

									SlothMsg sendMsg = SlothMsgFactory
											.createReceiveFailedCallMsg(
													finalSlothMsg.getConversationId(),
													SlothChat.getInstance()
															.getAppContext()
															.getString(R.string.video_call_missed_busy),
													MessageType.MSG_VIDEO_CALL);
									saveSignalMsg(sendMsg);

									SlothChat.getInstance().showNotification(true,
											busyMsg.gainNewSlothMsgNotification(),
											false, true);
								}
							}, 2500);
						}
						// A start request is removed from the pending table whether it was
						// accepted or rejected.
						signals.remove(slothMsg.getMsgUniqueId());
						break;
					}
					case MessageType.SIGNAL_TYPE_START_RESPONSE: {
						if (videoCall.getBusiness_type() == 30 || videoCall.getBusiness_type() == 31 || videoCall.getBusiness_type() == 32) {
							// 接单, 挂单，改单
							ChatOrderManager.handleChatOrderResponse(videoCall);
							signals.remove(slothMsg.getMsgUniqueId());
							break;
						}  else if (videoCall.getBusiness_type() == 33) {
							VideoCallHelper.handleCallResult(videoCall);
							signals.remove(slothMsg.getMsgUniqueId());
							break;
						}
						// A response reaches the call screen only while a call is active.
						// Otherwise it is dropped from the table.
						if (getState() != VIDEO_CALL_STATE_IDLE) {
							sendBroadCastToCallActivity(slothMsg);
						} else {
							signals.remove(slothMsg.getMsgUniqueId());
						}
						break;
					}
					// These call media and control signals are forwarded whenever the state is not
					// IDLE.
					case MessageType.SIGNAL_TYPE_OFFER:
					case MessageType.SIGNAL_TYPE_ANSWER:
					case MessageType.SIGNAL_TYPE_CANDIDATE:
					case MessageType.SIGNAL_TYPE_ENDCALL:
					case MessageType.SIGNAL_TYPE_CHANGE_CAMERA:
					case MessageType.SIGNAL_TYPE_REMIND_1: {
						if (getState() != VIDEO_CALL_STATE_IDLE) {
							sendBroadCastToCallActivity(slothMsg);
						} else {
							signals.remove(slothMsg.getMsgUniqueId());
						}
						break;
					}
					// Screen-share signals need a CONNECTED call. In STARTING or CONNECTING they
					// are dropped, not queued.
					case MessageType.SIGNAL_TYPE_EXCHANGE_SCREEN_REQUEST:
					case MessageType.SIGNAL_TYPE_EXCHANGE_SCREEN_RESPONSE:
					case MessageType.SIGNAL_TYPE_CLOSE_SCREEN:
					case MessageType.SIGNAL_TYPE_OPEN_SCREEN:
					case MessageType.SIGNAL_TYPE_OPEN_CAMERA:
					case MessageType.SIGNAL_TYPE_CLOSE_CAMERA:
					case MessageType.SIGNAL_TYPE_SCREEN_EVENT:
					case MessageType.SIGNAL_TYPE_CLOSE_VIDEO_RTC:
					case MessageType.SIGNAL_TYPE_RECONNECT_REQUEST:
					case MessageType.SIGNAL_TYPE_RECONNECT_RESPONSE:
					case MessageType.SIGNAL_TYPE_SEND_GIFT:
					case MessageType.SIGNAL_TYPE_SEND_TEXT_MSG:
					case MessageType.SIGNAL_TYPE_ASK_GIFT_REQUEST: {

						Logger.logFormat(
								"sloth, Step X \u63a5\u6536\u5230ScreenShare\u901a\u8bdd\u4fe1\u4ee4: %d\uff0c \u5f53\u524d\u8fde\u63a5\u72b6\u6001: %d",
								videoCall.getSignal_type(), getState());
						if (getState() == VIDEO_CALL_STATE_CONNECTED) {
							sendBroadCastToCallActivity(slothMsg);
						} else {
							signals.remove(slothMsg.getMsgUniqueId());
						}
						break;
					}
					case MessageType.SIGNAL_TYPE_CANCEL:
						// Any cached start signal from this sender is cancelled first, even when
						// the cancel does not match the current call.
						CallStartSignalManager.cancelSignalFromUser(videoCall.getSender_id());
						// The cancel belongs to the current call only when the stored conversation
						// id equals the sender id and the types match. When it matches but the
						// state is IDLE or CONNECTED, nothing more happens and the signal stays in
						// the table.
						if (getConvId() == videoCall.getSender_id()
								&& getType() == videoCall.getMessage_type()) {
							if (getState() == VIDEO_CALL_STATE_STARTING
									|| getState() == VIDEO_CALL_STATE_CONNECTING) {
								Logger.log("SSC, sloth-->cancel \u5bf9\u65b9\u53d1\u6765\u53d6\u6d88\u4fe1\u4ee4\uff01" + slothMsg);
								// The body content is replaced with the localized canceled text
								// before the message is broadcast or saved.
								videoCall.setContent(SlothChat.getInstance()
										.getAppContext()
										.getString(R.string.video_call_canceled));
								// For business type 0, CallActivity handles the cancel. Any other
								// type is finished here: the screen-share controller is told, the
								// message is saved and all call state is cleared.
								if (videoCall.getBusiness_type() == 0) {
									sendBroadCastToCallActivity(slothMsg);
								} else{

									ScreenShareController.getInstance().onCallCanceled(videoCall.getSender_id());
									// 大视频墙通话被对方取消,本地发送保存消息
									saveSignalMsg(slothMsg);
									clearEndCall();

								}
							}
						} else {
							// A cancel for another conversation is kept as a chat record and
							// dropped from the table.
							saveSignalMsg(slothMsg);
							signals.remove(slothMsg.getMsgUniqueId());
						}
						break;
					case MessageType.SIGNAL_TYPE_NORESPONSE:
						// A no-response signal is forwarded only while this call is still STARTING
						// with the same sender and type. Otherwise it is stored as a record.
						if (getState() == VIDEO_CALL_STATE_STARTING
								&& getConvId() == videoCall.getSender_id()
								&& getType() == videoCall.getMessage_type()) {
							sendBroadCastToCallActivity(slothMsg);
						} else {
							saveSignalMsg(slothMsg);
							signals.remove(slothMsg.getMsgUniqueId());
						}

						break;

					default:
						signals.remove(slothMsg.getMsgUniqueId());
						break;
					}
				}
			} else if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_VOICE_CALL) {
				MsgVoiceCall voiceCall = (MsgVoiceCall) slothMsg.gainBody();
				if (voiceCall != null) {
					int signalType = voiceCall.getSignal_type();
					switch (signalType) {
					case MessageType.SIGNAL_TYPE_START_REQUEST: {
						// The voice path uses the plain busy check, with no multi-room exception.
						if (SlothChatManager.getPhoneState() <= 0 && !isBusy()) {
							// Business type 8 launches VoiceCallActivity with charge extras and
							// records charge info. Type 28 sets the charge extras to false and
							// records nothing, and any other type gets only the sleep,
							// conversation-id and initiator extras.
							if (voiceCall.getBusiness_type() == 8) {
								// 如果接到付费通话信令,开启通话界面
									setState(VIDEO_CALL_STATE_STARTING);
									setType(MessageType.MSG_VOICE_CALL);
									setConvId(slothMsg.getConversationId());

									Logger.log("sloth, handleSignal \u63a5\u542c\u5230\u8bed\u97f3\u4fe1\u4ee4\uff0c\u8bbe\u7f6eRelay: "
											+ voiceCall.getRelay() + "  frelay: "
											+ voiceCall.getFrelay());
									setFrelay(voiceCall.getFrelay());
									setAddress(voiceCall.getRelay());
									Intent VoiceCallIntent = new Intent(
											SlothChat.getInstance().getAppContext(),
											VoiceCallActivity.class).setFlags(
											Intent.FLAG_ACTIVITY_NEW_TASK);
									// SLEEP is true only when the signal's getSleep is 1.
									VoiceCallIntent.putExtra("com.fenvirel.im.SLEEP",
											voiceCall.getSleep() == 1);
									VoiceCallIntent.putExtra("com.fenvirel.im.CONVID",
											slothMsg.getConversationId());
									VoiceCallIntent.putExtra("com.fenvirel.im.CHARGE", true);
									VoiceCallIntent.putExtra(
											"com.fenvirel.im.CHARGERULE", true);
									VoiceCallIntent.putExtra(
											"com.fenvirel.im.CHARGE_OVERSEA",
											AppConfig.isForeignCountry(voiceCall
													.getArea()));
									VoiceCallIntent.putExtra("com.fenvirel.im.INITIATOR",
											false);

									SimpleUser userInfo = null;
									SSWallRuleModel chargeRule = null;
									OrderUserInfo orderInfo = null;
									try {
										userInfo = JSON.parseObject(
												voiceCall.getUserInfo(),
												SimpleUser.class);
										chargeRule = JSON.parseObject(
												voiceCall.getChargeRule(),
												SSWallRuleModel.class);

										orderInfo = JSON.parseObject(
												voiceCall.getUserInfo(),
												OrderUserInfo.class);
									} catch (Exception e) {
										e.printStackTrace();
									}
								if (orderInfo != null && orderInfo.getUserId() > 0) {
									ManagerConversation.getInstance().initNewChargeConv(orderInfo.getUserId(), orderInfo.getAvatar(), orderInfo.getNickname(), orderInfo.getAnchor_type());
								} else if (userInfo != null && userInfo.getUserId() > 0) {
									ManagerConversation.getInstance().initNewChargeConv(userInfo.getUserId(), userInfo.getAvatarUrl(), userInfo.getUserName());
								}

									// Charge info is recorded as business type 8 with the local
									// user as non-initiator.
									setChargeCallInfo(false, 8,
											voiceCall.getHistoryId(), userInfo, chargeRule);

									SlothChat.getInstance().getAppContext()
											.startActivity(VoiceCallIntent);


									BitmapUtil.postToMainDelayed(new Runnable() {
										@Override
										public void run() {
											//当程序启动后就直接应答否则将signal保存下来
											if (!VideoHomeApplication.getInstance().isAppInForeground() && System.currentTimeMillis() - startTime < 30 * 1000) {
												CallStartSignalManager.cacheVoiceCallSignal(finalSlothMsg, voiceCall, startTime);
											}
										}
									}, 400);
							} else if (voiceCall.getBusiness_type() == 28){
                                //免费语音通话
                                setState(VIDEO_CALL_STATE_STARTING);
                                setType(MessageType.MSG_VOICE_CALL);
                                setConvId(slothMsg.getConversationId());

                                Logger.log("sloth, handleSignal \u63a5\u542c\u5230\u8bed\u97f3\u4fe1\u4ee4\uff0c\u8bbe\u7f6eRelay: "
                                        + voiceCall.getRelay() + "  frelay: "
                                        + voiceCall.getFrelay());
                                setFrelay(voiceCall.getFrelay());
                                setAddress(voiceCall.getRelay());
                                Intent VoiceCallIntent = new Intent(
                                        SlothChat.getInstance().getAppContext(),
                                        VoiceCallActivity.class).setFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                VoiceCallIntent.putExtra("com.fenvirel.im.SLEEP",
                                        voiceCall.getSleep() == 1);
                                VoiceCallIntent.putExtra("com.fenvirel.im.CONVID",
                                        slothMsg.getConversationId());
                                VoiceCallIntent.putExtra("com.fenvirel.im.CHARGE", false);
                                VoiceCallIntent.putExtra(
                                        "com.fenvirel.im.CHARGERULE", false);
                                VoiceCallIntent.putExtra(
                                        "com.fenvirel.im.CHARGE_OVERSEA", false);
                                VoiceCallIntent.putExtra("com.fenvirel.im.INITIATOR",
                                        false);

                                SimpleUser userInfo = null;
                                OrderUserInfo orderInfo = null;
                                try {
                                    userInfo = JSON.parseObject(
                                            voiceCall.getUserInfo(),
                                            SimpleUser.class);
                                    orderInfo = JSON.parseObject(
                                            voiceCall.getUserInfo(),
                                            OrderUserInfo.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
								if (orderInfo != null && orderInfo.getUserId() > 0) {
									ManagerConversation.getInstance().initNewChargeConv(orderInfo.getUserId(), orderInfo.getAvatar(), orderInfo.getNickname(), orderInfo.getAnchor_type());
								} else if (userInfo != null && userInfo.getUserId() > 0) {
									ManagerConversation.getInstance().initNewChargeConv(userInfo.getUserId(), userInfo.getAvatarUrl(), userInfo.getUserName());
								}

                                SlothChat.getInstance().getAppContext()
                                        .startActivity(VoiceCallIntent);


                                BitmapUtil.postToMainDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        //当程序启动后就直接应答否则将signal保存下来
                                        if (!VideoHomeApplication.getInstance().isAppInForeground() && System.currentTimeMillis() - startTime < 30 * 1000) {
                                            CallStartSignalManager.cacheVoiceCallSignal(finalSlothMsg, voiceCall, startTime);
                                        }
                                    }
                                }, 400);
                            }else {
									setState(VIDEO_CALL_STATE_STARTING);
									setType(MessageType.MSG_VOICE_CALL);
									setConvId(slothMsg.getConversationId());

									Logger.log("sloth, handleSignal \u63a5\u542c\u5230\u8bed\u97f3\u4fe1\u4ee4\uff0c\u8bbe\u7f6eRelay: "
											+ voiceCall.getRelay() + "  frelay: "
											+ voiceCall.getFrelay());
									setFrelay(voiceCall.getFrelay());
									setAddress(voiceCall.getRelay());
									Intent VoiceCallIntent = new Intent(
											SlothChat.getInstance().getAppContext(),
											VoiceCallActivity.class).setFlags(
											Intent.FLAG_ACTIVITY_NEW_TASK);
									VoiceCallIntent.putExtra("com.fenvirel.im.SLEEP",
											voiceCall.getSleep() == 1);
									VoiceCallIntent.putExtra("com.fenvirel.im.CONVID",
											slothMsg.getConversationId());
									VoiceCallIntent.putExtra("com.fenvirel.im.INITIATOR",
											false);

									SlothChat.getInstance().getAppContext()
											.startActivity(VoiceCallIntent);


									BitmapUtil.postToMainDelayed(new Runnable() {
										@Override
										public void run() {
											//当程序启动后就直接应答否则将signal保存下来
											if (!VideoHomeApplication.getInstance().isAppInForeground() && System.currentTimeMillis() - startTime < 30 * 1000) {
												CallStartSignalManager.cacheVoiceCallSignal(finalSlothMsg, voiceCall, startTime);
											}
										}
									}, 400);
							}
						} else {
							// Unlike the video path, the busy reply, the missed-call record and
							// the notification happen at once, and the busy message carries
							// business type 0.
							SlothMsg busyMsg = SlothMsgFactory
									.createSendBusyCallMsg(
											slothMsg.getConversationId(),
											SlothChat.getInstance()
													.getAppContext()
													.getString(R.string.video_call_busy),
											MessageType.MSG_VOICE_CALL, 0);
							SlothChatManager.getInstance()
									.sendSlothMsg(busyMsg);

							SlothMsg sendMsg = SlothMsgFactory
									.createReceiveFailedCallMsg(
											slothMsg.getConversationId(),
											SlothChat.getInstance()
													.getAppContext()
													.getString(R.string.video_call_missed_busy),
											MessageType.MSG_VOICE_CALL);
							saveSignalMsg(sendMsg);

							SlothChat.getInstance().showNotification(true,
									busyMsg.gainNewSlothMsgNotification(),
									false, true);

						}
						signals.remove(slothMsg.getMsgUniqueId());
						break;
					}
					// In the voice path, START_RESPONSE follows the same rule as the media
					// signals: forwarded while the state is not IDLE, with no order handling.
					case MessageType.SIGNAL_TYPE_OFFER:
					case MessageType.SIGNAL_TYPE_ANSWER:
					case MessageType.SIGNAL_TYPE_CANDIDATE:
					case MessageType.SIGNAL_TYPE_ENDCALL:
					case MessageType.SIGNAL_TYPE_START_RESPONSE: {
						if (getState() != VIDEO_CALL_STATE_IDLE) {
							sendBroadCastToCallActivity(slothMsg);
						} else {
							signals.remove(slothMsg.getMsgUniqueId());
						}
						break;
					}
					case MessageType.SIGNAL_TYPE_CANCEL:
							// A matching voice cancel in STARTING or CONNECTING is always handed
							// to the call screen. Its content is not rewritten and nothing is
							// saved here.
							CallStartSignalManager.cancelSignalFromUser(voiceCall.getSender_id());
						if (getConvId() == voiceCall.getSender_id()
								&& getType() == voiceCall.getMessage_type()) {
							if (getState() == VIDEO_CALL_STATE_STARTING
									|| getState() == VIDEO_CALL_STATE_CONNECTING) {
								sendBroadCastToCallActivity(slothMsg);
							}

						} else {
							saveSignalMsg(slothMsg);
							signals.remove(slothMsg.getMsgUniqueId());
						}
						break;
					case MessageType.SIGNAL_TYPE_NORESPONSE:
						if (getState() == VIDEO_CALL_STATE_STARTING
								&& getConvId() == voiceCall.getSender_id()
								&& getType() == voiceCall.getMessage_type()
								) {
							sendBroadCastToCallActivity(slothMsg);
						} else {
							saveSignalMsg(slothMsg);
							signals.remove(slothMsg.getMsgUniqueId());
						}
						break;
					default:
						signals.remove(slothMsg.getMsgUniqueId());
						break;
					}

				}
			} else if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_CINEMA_CALL) {
				// A cinema invite shows a floating card unless the current activity is one of the
				// two cinema screens, in which case the signal is ignored. The body is read as
				// MsgVideoCall.
				if (SessionManager.getInstance().getActivity() == null ||
						(!(SessionManager.getInstance().getActivity() instanceof CinemaActivity)
								&& !(SessionManager.getInstance().getActivity() instanceof CinemaPrivateActivity))) {	// 如果不在房间内或大厅，弹出窗口
					// The card is built on a worker thread from the parsed user info, room id,
					// wall id and history id.
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							MsgVideoCall msg = (MsgVideoCall) slothMsg.gainBody();

							SimpleUser userInfo = JSON.parseObject(msg.getUserInfo(), SimpleUser.class);
							CinemaInviteCard cinemaInviteCard = new CinemaInviteCard(VideoHomeApplication.getInstance(), userInfo.getAvatarUrl(), userInfo.getUserName(),
									msg.getMultiRoomId(), 20, msg.getWallId(), msg.getHistoryId());
							ScreenShareController.getInstance().getFloatingViewManager().showView(cinemaInviteCard);
						}
					});
				}
			} else if (slothMsg.gainBody().getMessage_type() == MessageType.MSG_GAME_CALL) {
				// Game invites follow the same rule, using PlayRoomActivity and a
				// PlayRoomInviteView.
				if (SessionManager.getInstance().getActivity() == null ||
						(!(SessionManager.getInstance().getActivity() instanceof PlayRoomActivity))) {	//如果不在房间内或大厅，弹出窗口
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							MsgVideoCall msg = (MsgVideoCall) slothMsg.gainBody();

							SimpleUser userInfo = JSON.parseObject(msg.getUserInfo(), SimpleUser.class);
							PlayRoomInviteView playRoomInviteView = new PlayRoomInviteView(VideoHomeApplication.getInstance(), userInfo.getAvatarUrl(), userInfo.getUserName(),
									msg.getMultiRoomId(), msg.getWallId());
							ScreenShareController.getInstance().getFloatingViewManager().showView(playRoomInviteView);
						}
					});

				}
			}


		} catch (Exception e) {
			// Only code run synchronously in this method is inside the catch. Posted and worker
			// runnables run later, outside it.
			e.printStackTrace();
			Logger.log("sloth, \u5904\u7406\u4fe1\u4ee4\u6d88\u606f\u5f02\u5e38\uff01");
		}
	}

	/***
	 * 保存信令消息
	 */
	public static void saveSignalMsg(SlothMsg slothMsg) {
		// Video bodies with business type 14, with charge 1 or with business type 15 are not
		// saved. Any other non-null body is saved.
		if (slothMsg != null && slothMsg.gainBody() != null) {
			if(slothMsg.gainBody() instanceof MsgVideoCall) {
				MsgVideoCall body = (MsgVideoCall)slothMsg.gainBody();
				if(body.getBusiness_type() == 14){
					return;
				}

				if(body.getCharge() == 1){
					return;
				}

				//多人房间聊天
				if(body.getBusiness_type() == 15){
					return;
				}

			}

			// The message is retyped as an ordinary CHAT message with status 1, so it is stored
			// and listed like a chat entry.
			slothMsg.setMsgBigType(MessageType.CHAT);
			slothMsg.gainBody().setType(
					MessageType.CHAT);
			slothMsg.setMsgStatus(1);

			// The writes run in this order on the IM database pool: add to the in-memory
			// conversation, insert into the database, and update the conversation summary. If the
			// conversation exists, it is then persisted and its change broadcast, and finally the
			// message itself is broadcast.
			SlothChat.getInstance().imDbOperaThreadPool
					.submit(new Runnable() {
						@Override
						public void run() {
							ManagerConversation.getInstance()
									.addSlothMsg(slothMsg);

							ImDbOpera.getInstance()
									.insertSlothMsg(slothMsg);
							Conversation conv = ManagerConversation
									.getInstance()
									.updateConversationInfo(
											ManagerConversation.getInstance()
													.getConversation(
															slothMsg.getConversationId()),
											slothMsg, true);
							if (conv != null) {
								ImDbOpera.getInstance().updateConv(conv);
								ManagerConversation.getInstance()
										.sendConvModifyBroadCast(conv.getConversationId());
							}
							SlothChat.getInstance().sendBroadCast(
									slothMsg.gainSlothMsgBroadCast());
						}
					});

		}
	}

	/**
	 * Sends the charged-call duration as JSON with type 6041 and b_type 14. Role 0 waits 2000 ms
	 * and adds 2 to the duration, while any other role sends at once with a duration of at least
	 * 1. Example: duration 0 with role 1 sends 1, and duration 10 with role 0 sends 12 after 2 s.
	 */
	public static void updateChargeDuration(final int duration, final String history, final int role) {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("type", 6041);
		jsonObject.put("b_type", 14);
		jsonObject.put("multi_player", 0);
		jsonObject.put("history_id", history);
		jsonObject.put("role", role);
		if (role == 0) {
			// 延迟2s发送
			BitmapUtil.postToMainDelayed(new Runnable() {
				@Override
				public void run() {
					// The shared JSONObject gets its duration only inside this delayed runnable,
					// after the method has returned.
					jsonObject.put("duration", duration + 2);
					SlothChatManager.getInstance().sendJsonMsg(jsonObject.toJSONString());
				}
			}, 2000);
		} else {
			jsonObject.put("duration", Math.max(duration, 1));
			SlothChatManager.getInstance().sendJsonMsg(jsonObject.toJSONString());
		}

	}

	/*****
	 *
	 * 请求结束收费通话计时
	 *
	 * @param duration
	 * @param exception
	 * @param rule_id
	 * @param role
	 */
	public static void stopChargeDuration(final int duration, final int exception, final String rule_id, final int role) {
        // A positive exception sends type 6061 with the exception code and no duration. Otherwise
        // type 6051 is sent with the duration. The rule_id argument is sent as history_id.
        JSONObject data = new JSONObject();
        data.put("b_type", 14);
        data.put("history_id", rule_id);
        data.put("role", role);
        data.put("multi_player", 0);
        if (exception > 0) {
            data.put("exception", exception);
            data.put("type", 6061);
        } else {
            data.put("duration", duration);
            data.put("type", 6051);
        }
        SlothChatManager.getInstance().sendJsonMsg(data.toJSONString());
	}
}
