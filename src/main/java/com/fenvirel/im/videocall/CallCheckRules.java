/*
 * Decides, from tunable static fields, whether video-call content checks apply to a call, and runs
 * the related server requests. The rule checks combine the fields with SessionManager anchor and
 * VIP state, AnchorInfoCache, contact age and device manufacturer. uploadBitmapForCheck uploads a
 * frame and hands the result to BitmapUploadCallback, which calls uploadSecurityAudit and passes
 * the verdict to an UploadCheckListener. The three cut-call methods report a type to the server
 * and, on a ban_type of 0 or 1, show a toast and log out.
 */
package com.fenvirel.im.videocall;

import app.util2.Logger;

import app.crypto.AesCipher;

import android.graphics.Bitmap;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ManagerContact;
import com.fenvirel.im.table.Contact;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.web.ApiRequest;

import java.net.URLEncoder;

import app.util2.AnchorInfoCache;
import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.ImageUploader;
import app.util2.ToastUtils;
import app.util2.UserSession;

/**
 * 视频通话检测规则工具类
 */
public abstract class CallCheckRules {

	/**
	 * isNormal is true when the audit request finished and false when it failed with code 3000.
	 */
	public interface UploadCheckListener {
		void onUploadChecked(boolean isNormal);
	}

	/**
	 * Vendor list read by passesRule1Check, which matches it by substring against device names;
	 * deviceVendorFilter has the same role for passesRule2Check. All fields here are public and
	 * mutable, so any caller can retune them at runtime.
	 */
	public static String deviceVendor = "oppo";
	public static int rule2LongTimeoutMs = 60000;
	public static int rule1Switch = 1;
	public static int rule3Switch = 1;
	public static int anchorStaleDays = 1;
	public static int rule1Mode = 1;
	public static int rule2Mode = 0;
	public static int rule4Switch = 0;
	public static int rule4EmotionSwitch = 0;
	public static int friendCheckSwitch = 0;
	public static int vipCheckSwitch = 0;
	public static int friendDays = 30;
	public static String deviceVendorFilter = "none";
	public static int rule4TimeoutMs = 120000;
	public static int rule5Switch = 1;
	public static int rule6Switch = 1;
	public static int rule7Switch = 1;
	public static int rule3Mode = 0;
	public static int rule3TimeoutMs = 60000;
	public static int rule3DeviceSwitch = 1;
	public static int rule3EmotionSwitch = 1;
	public static int rule3VipSwitch = 1;
	public static int rule3FriendTimeoutMs = 180000;
	public static int rule1TimeoutMs = 0;
	public static int rule2TimeoutMs = 180000;
	public static int rule1Enabled = 1;
	public static int rule3Level = 3;
	public static int anchorDayCount = 14;
	public static int rule1ModeCode = 0;
	public static int rule2ModeCode = 0;
	public static int rule4Level = 12;
	public static int rule4TimeoutAlt = 120000;
	public static int rule4TimeoutSlow = 120000;
	public static int rule5Level = 1;
	public static int rule6Level = 2;
	public static int rule6TimeoutMs = 300000;
	public static int rule7TimeoutMs = 60000;
	public static int rule7Level = 0;
	public static int rule8Level = 1;
	public static int rule8Switch = 0;
	public static int rule9Level = 3;
	public static int deviceModelFilter = 0;
	public static int rule10Level = 1;
	public static int rule11Level = 1;
	public static int rule12Switch = 0;
	public static int emotionCheckSwitch = 0;
	public static int friendRuleSwitch = 0;
	public static int vipRuleSwitch = 1;
	public static int friendDaysLimit = 90;
	// Frame-check limits of CallActivity: warnings shown at most warnLimit times, warnIntervalMs
	// apart; failures on snapshots from violationIndex on count, and hangupLimit of them end the
	// call. The Stale values apply on a poor network; 0 turns a step off.
	public static int warnLimit = 3;
	public static int warnLimitStale = 3;
	public static long warnIntervalMs = 30000L;
	public static int violationIndex = 3;
	public static int hangupLimit = 2;
	public static int hangupLimitStale = 2;

	// ===================== 基础工具方法 =====================

	public static int getRuleTimeout(int ruleType, boolean primary) {
		// ruleType 2 gives rule2TimeoutMs (180000) when primary, else rule3TimeoutMs (60000);
		// ruleType 3 gives rule2LongTimeoutMs; any other value, 1 included, falls to
		// rule4TimeoutMs.
		if (ruleType == 2) return primary ? rule2TimeoutMs : rule3TimeoutMs;
		return ruleType == 3 ? rule2LongTimeoutMs : rule4TimeoutMs;
	}

	public static int getRuleTimeoutAlt(int ruleType, boolean primary) {
		// Differs from getRuleTimeout only for ruleType 2 with primary false, which uses
		// rule4TimeoutSlow (120000 by default).
		if (ruleType == 2) return primary ? rule2TimeoutMs : rule4TimeoutSlow;
		return ruleType == 3 ? rule2LongTimeoutMs : rule4TimeoutMs;
	}

	public static boolean isAnchorRecordStale(long userId) {
		if (userId > 0L) {
			SSAnchorInfoModel model = AnchorInfoCache.fetchAnchorInfo(userId);
			// The limit is anchorDayCount days in milliseconds: 86400 * 14 * 1000 = 1,209,600,000
			// with defaults. A missing cache entry or userId <= 0 yields false.
			if (model != null && (System.currentTimeMillis() - model.getTime()) > 86400 * anchorDayCount * 1000L) {
				return true;
			}
		}
		return false;
	}

	// ===================== 宿主自身身份校验 =====================

	// 模式: 1 总是生效, 0 仅自己是主播时, 2 自己或对端是主播时
	public static boolean isRule1Applicable(long targetUserId) {
		// Any mode outside 0, 1 and 2 yields false, as does mode 2 when this user is not an anchor
		// and targetUserId <= 0.
		if (rule1ModeCode == 1) return true;
		if (rule1ModeCode == 0) {
			return SessionManager.getInstance().getAnchorType() > 0;
		}
		if (rule1ModeCode == 2) {
			if (SessionManager.getInstance().getAnchorType() > 0) return true;
			if (targetUserId > 0L) {
				SSAnchorInfoModel model = AnchorInfoCache.fetchAnchorInfo(targetUserId);
				return model != null && model.getAnchorType() > 0;
			}
		}
		return false;
	}

	// ===================== 规则检测方法 =====================

	public static boolean passesRule1Check(long peerId, String peerModel) {
		// Returns true only when checking should apply. Each exemption runs only while its switch
		// is 0 and returns false when it hits. After the exemptions, the deviceVendor list
		// decides. Exceptions in the anchor exemption are swallowed so the later steps still run.
		try {
			if (rule12Switch == 0) {
				if (SessionManager.getInstance().getAnchorType() > 0) {
					Logger.debug("sloth, 规则3 有主播参与的不检测 - 自己是主播.");
					return false;
				}
				if (peerId > 0L) {
					SSAnchorInfoModel info = AnchorInfoCache.fetchAnchorInfo(peerId);
					if (info != null && info.getAnchorType() > 0) {
						Logger.debug("sloth, 规则3 有主播参与的不检测 - 对端是主播.");
						return false;
					}
				}
			}
		} catch (Exception e) {
		}

		if (emotionCheckSwitch == 0) {
			if (UserSession.isCurrentUser(peerId)) {
				Logger.debug("sloth, 规则3 情侣用户不检测 - 双方是情侣.");
				return false;
			}
		}

		if (friendRuleSwitch == 0) {
			try {
				Contact contact = ManagerContact.getInstance().getOneContact(peerId);
				// reserve3 is read as a millisecond timestamp; with friendDaysLimit 90 a contact
				// older than 7,776,000,000 ms is exempt. A lookup exception is printed and the
				// method continues.
				if (contact != null && System.currentTimeMillis() - contact.getReserve3() > friendDaysLimit * 24 * 60 * 60 * 1000L) {
					Logger.debug("sloth, 规则3 长期好友不检测 - 已成为好友天数： " + (int) ((System.currentTimeMillis() - contact.getReserve3()) / (24L * 60 * 60 * 1000)));
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (vipRuleSwitch == 0) {
			try {
				if (SessionManager.getInstance().isVip()) {
					Logger.debug("sloth, 规则3 VIP用户不检测 - 当前用户是VIP.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// A null or empty vendor list means no check.
		if (!CommonUtils.isNotEmptyText(deviceVendor)) {
			return false;
		}

		if ("none".equals(deviceVendor)) {
			Logger.debug("sloth, 规则3 所有的平台都不检测 DV = none.");
			return false;
		}

		if ("all".equals(deviceVendor)) {
			Logger.debug("sloth, 规则3 所有的终端均检测 DV = all.");
			return true;
		}

		// contains is a substring test, so any peer model text found inside the list matches. The
		// peer value is compared as given, while the own manufacturer below is lowercased first.
		if (CommonUtils.isNotEmptyText(peerModel) && deviceVendor.contains(peerModel)) {
			Logger.debug("sloth, 规则3 对端终端符合检测类型 DV = " + deviceVendor + " 对端设备: " + peerModel);
			return true;
		}

		// Lowercasing lets a manufacturer such as "OPPO" match the default list "oppo".
		String selfModel = Build.MANUFACTURER.toLowerCase();
		if (CommonUtils.isNotEmptyText(selfModel) && deviceVendor.contains(selfModel)) {
			Logger.debug("sloth, 规则3 己方终端符合检测类型 DV = " + deviceVendor + " 己方设备: " + selfModel);
			return true;
		}

		return false;
	}

	/**
	 * Same decision as passesRule1Check, driven by the rule4 switches, friendDays (30 by default)
	 * and deviceVendorFilter. Its default "none" makes the method return false once the exemptions
	 * pass.
	 */
	public static boolean passesRule2Check(long peerId, String peerModel) {
		try {
			if (rule4Switch == 0) {
				if (SessionManager.getInstance().getAnchorType() > 0) {
					Logger.debug("sloth, 规则4 有主播参与的不检测 - 自己是主播.");
					return false;
				}
				if (peerId > 0L) {
					SSAnchorInfoModel info = AnchorInfoCache.fetchAnchorInfo(peerId);
					if (info != null && info.getAnchorType() > 0) {
						Logger.debug("sloth, 规则4  有主播参与的不检测 - 对端是主播.");
						return false;
					}
				}
			}
		} catch (Exception e) {
		}

		if (rule4EmotionSwitch == 0) {
			if (UserSession.isCurrentUser(peerId)) {
				Logger.debug("sloth, 规则4  情侣用户不检测 - 双方是情侣.");
				return false;
			}
		}

		if (friendCheckSwitch == 0) {
			try {
				Contact contact = ManagerContact.getInstance().getOneContact(peerId);
				if (contact != null && System.currentTimeMillis() - contact.getReserve3() > friendDays * 24 * 60 * 60 * 1000L) {
					Logger.debug("sloth, 规则4  长期好友不检测 - 已成为好友天数： " + (int) ((System.currentTimeMillis() - contact.getReserve3()) / (24L * 60 * 60 * 1000)));
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (vipCheckSwitch == 0) {
			try {
				if (SessionManager.getInstance().isVip()) {
					Logger.debug("sloth, 规则4  VIP用户不检测 - 当前用户是VIP.");
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!CommonUtils.isNotEmptyText(deviceVendorFilter)) {
			return false;
		}

		if ("none".equals(deviceVendorFilter)) {
			Logger.debug("sloth, 规则4  所有的平台都不检测 DVN = none.");
			return false;
		}

		if ("all".equals(deviceVendorFilter)) {
			Logger.debug("sloth, 规则4  所有的终端均检测 DVN = all.");
			return true;
		}

		if (CommonUtils.isNotEmptyText(peerModel) && deviceVendorFilter.contains(peerModel)) {
			Logger.debug("sloth, 规则4  对端终端符合检测类型 DVN = " + deviceVendorFilter + " 对端设备: " + peerModel);
			return true;
		}

		String selfModel = Build.MANUFACTURER.toLowerCase();
		if (CommonUtils.isNotEmptyText(selfModel) && deviceVendorFilter.contains(selfModel)) {
			Logger.debug("sloth, 规则4  己方终端符合检测类型 DVN = " + deviceVendorFilter + " 己方设备: " + selfModel);
			return true;
		}

		return false;
	}

	/**
	 * Same mode scheme as isRule1Applicable, read from rule3Mode; an exception is printed and
	 * gives false.
	 */
	public static boolean isRule3Active(long peerId) {
		try {
			if (rule3Mode == 1) return true;
			if (rule3Mode == 0) {
				return SessionManager.getInstance().getAnchorType() > 0;
			}
			if (rule3Mode == 2) {
				if (SessionManager.getInstance().getAnchorType() > 0) return true;
				if (peerId > 0L) {
					SSAnchorInfoModel info = AnchorInfoCache.fetchAnchorInfo(peerId);
					return info != null && info.getAnchorType() > 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same mode scheme, read from rule2ModeCode.
	 */
	public static boolean isRule4Active(long peerId) {
		try {
			if (rule2ModeCode == 1) return true;
			if (rule2ModeCode == 0) {
				return SessionManager.getInstance().getAnchorType() > 0;
			}
			if (rule2ModeCode == 2) {
				if (SessionManager.getInstance().getAnchorType() > 0) return true;
				if (peerId > 0L) {
					SSAnchorInfoModel info = AnchorInfoCache.fetchAnchorInfo(peerId);
					return info != null && info.getAnchorType() > 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * The JSON holds url, user_id, to_id, type and rule_type. It is encrypted with AesCipher under
	 * AppConfig.baseKeyOne, URL-encoded and sent as the single "param" field. If encryption
	 * throws, the request is still sent without that field. The callback receives both success and
	 * failure.
	 */
	static void uploadSecurityAudit(String fileUrl, long activeId, long peerId, int peerType, int ruleType, ApiRequest.RequestCallback2 callback) {
		JSONObject params = new JSONObject();
		params.put("url", fileUrl);
		params.put("user_id", activeId);
		params.put("to_id", peerId);
		params.put("type", peerType);
		params.put("rule_type", ruleType);
		Logger.debug("sloth...securityCheck uid: " + activeId + "  toid: " + peerId + " type: " + peerType + "  url: " + fileUrl);
		ApiRequest request = new ApiRequest("api/file/audit_security");
		try {
			request.addParam("param", URLEncoder.encode(AesCipher.encryptJson(params, AppConfig.baseKeyOne)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		request.setCallback(callback).sendRequest(1);
	}

	/**
	 * Request failures are ignored. On success, ban_type 0 means a permanent ban and 1 a ban of
	 * ban_hours hours. Either one shows a toast, then logs out remotely and locally. Any other
	 * ban_type leaves the session alone.
	 */
	public static void reportCutCall(int type) {
		Logger.debug("sloth...securityCutCall uid:  type: " + type);
		ApiRequest request = new ApiRequest("api/diy/user_cut_call");
		request.addParam("type", type);
		request.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest req, int code, String msg) {
			}
			@Override
			public void requestFinished(ApiRequest req) {
				int banType = req.getDataObject().getIntValue("ban_type");
				int banHours = req.getDataObject().getIntValue("ban_hours");
				if (banType != 0 && banType != 1) return;
				BitmapUtil.runOnWorker(() -> {
					ToastUtils.show(banType == 0 ? "当前账户已被永久封禁" : "当前账户被封禁" + banHours + "小时");
					SessionManager.getInstance().logout(null);
					SessionManager.getInstance().logoutLocal();
				});
			}
		}).sendRequest(1);
	}

	/**
	 * Same ban handling as reportCutCall, against the ck_user_cut_call endpoint.
	 */
	public static void checkCutCallRule3(int type) {
		Logger.debug("sloth...securityCutCallRule3 uid:  type: " + type);
		ApiRequest request = new ApiRequest("api/diy/ck_user_cut_call");
		request.addParam("type", type);
		request.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest req, int code, String msg) {
			}
			@Override
			public void requestFinished(ApiRequest req) {
				int banType = req.getDataObject().getIntValue("ban_type");
				int banHours = req.getDataObject().getIntValue("ban_hours");
				if (banType != 0 && banType != 1) return;
				BitmapUtil.runOnWorker(() -> {
					ToastUtils.show(banType == 0 ? "当前账户已被永久封禁" : "当前账户被封禁" + banHours + "小时");
					SessionManager.getInstance().logout(null);
					SessionManager.getInstance().logoutLocal();
				});
			}
		}).sendRequest(1);
	}

	/**
	 * Same ban handling as reportCutCall, against the ckn_user_cut_call endpoint.
	 */
	public static void checkCutCallRule4(int type) {
		Logger.debug("sloth...securityCutCallRule4 uid:  type: " + type);
		ApiRequest request = new ApiRequest("api/diy/ckn_user_cut_call");
		request.addParam("type", type);
		request.setCallback(new ApiRequest.RequestCallback2() {
			@Override
			public void requestFailed(ApiRequest req, int code, String msg) {
			}
			@Override
			public void requestFinished(ApiRequest req) {
				int banType = req.getDataObject().getIntValue("ban_type");
				int banHours = req.getDataObject().getIntValue("ban_hours");
				if (banType != 0 && banType != 1) return;
				BitmapUtil.runOnWorker(() -> {
					ToastUtils.show(banType == 0 ? "当前账户已被永久封禁" : "当前账户被封禁" + banHours + "小时");
					SessionManager.getInstance().logout(null);
					SessionManager.getInstance().logoutLocal();
				});
			}
		}).sendRequest(1);
	}

	// ===================== Bitmap 图片检测上传 =====================

	public static void uploadBitmapForCheck(Bitmap bitmap, long peerId, long targetId, int peerType, int ruleType, UploadCheckListener listener) {
		// The file name is the anchor id, an underscore and the current millis with ".jpg". peerId
		// and targetId become the callback's userId and toId in that order.
		BitmapUtil.runOnWorker(() -> {
			ImageUploader.uploadBitmapAs(bitmap, SessionManager.getInstance().getAnchorId() + "_" + System.currentTimeMillis() + ".jpg", 0, new BitmapUploadCallback(peerId, targetId, peerType, ruleType, listener));
		});
	}
}
