package com.fenvirel.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.flutter.FlutterManager;
import com.fenvirel.model.SimpleFlutterUser;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.social.model.SocialContact;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.lang.ref.WeakReference;

import app.util2.BitmapUtil;
import app.util2.BroadcastHelper;
import app.util2.CommonUtils;
import app.util2.Logger;
import app.util2.PrefsStore;

/**
 * The login session: who is logged in (kept in preferences, so every process can restore it),
 * the login / register / logout calls, the anchor info of the current user, the activity in
 * front and the network state. The HTTP cookie itself is kept by NetWorkManager.
 */
public class SessionManager {

    public enum NetStatus {
        OFFLINE, WIFI, CELLULAR
    }

    public enum SessionStatus {
        LOGOUT, LOGIN
    }

    /** os code sent with every API call (Android). */
    private static final int OS_ANDROID = 0;

    private static final String KEY_USER = "session_current_user";
    private static final String KEY_ANCHOR = "session_anchor_info";
    private static final String KEY_LAST_LOGIN_NAME = "last_login_name";

    private static volatile SessionManager instance;

    private volatile SocialContact currentUser;
    private volatile SSAnchorInfoModel anchorInfo;
    private volatile SessionStatus sessionStatus = SessionStatus.LOGOUT;
    private volatile NetStatus netStatus = NetStatus.WIFI;
    private volatile boolean pendingRefresh;
    private WeakReference<Activity> activity;
    private WeakReference<Activity> topActivity;

    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (SessionManager.class) {
                if (instance == null) {
                    SessionManager created = new SessionManager();
                    created.restoreSession();
                    instance = created;
                }
            }
        }
        return instance;
    }

    // ---------------------------------------------------------------- session state

    /**
     * Reloads the stored user (written by the process that logged in).
     */
    public synchronized void restoreSession() {
        SocialContact user = null;
        SSAnchorInfoModel anchor = null;
        try {
            String json = PrefsStore.getString(KEY_USER);
            if (CommonUtils.isNotEmptyText(json)) {
                user = JSON.parseObject(json, SocialContact.class);
            }
            String anchorJson = PrefsStore.getString(KEY_ANCHOR);
            if (CommonUtils.isNotEmptyText(anchorJson)) {
                anchor = JSON.parseObject(anchorJson, SSAnchorInfoModel.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (user != null && user.getUserId() > 0) {
            currentUser = user;
            anchorInfo = anchor != null && anchor.getUserId() == user.getUserId() ? anchor : null;
            sessionStatus = SessionStatus.LOGIN;
        } else {
            currentUser = null;
            anchorInfo = null;
            sessionStatus = SessionStatus.LOGOUT;
        }
    }

    public SessionStatus getSessionStatus() {
        return sessionStatus;
    }

    public boolean isLoggedIn() {
        return sessionStatus == SessionStatus.LOGIN && currentUser != null;
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * Returns whether a user is logged in; when not and showLogin is set, opens the login screen.
     */
    public boolean checkLoggedIn(boolean showLogin) {
        if (isLoggedIn()) {
            return true;
        }
        if (showLogin) {
            startLogin();
        }
        return false;
    }

    public boolean checkLogin(boolean forceCheck) {
        return checkLoggedIn(forceCheck);
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    public SocialContact getCurrentUser() {
        return currentUser;
    }

    public SocialContact getUser() {
        return currentUser;
    }

    public SocialContact getCurrentUserOrRestore() {
        if (currentUser == null) {
            restoreSession();
        }
        return currentUser;
    }

    public void clearCurrentUser() {
        currentUser = null;
        anchorInfo = null;
        sessionStatus = SessionStatus.LOGOUT;
    }

    public long getUserId() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null ? user.getUserId() : 0;
    }

    public String getNickname() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null ? user.getNickname() : "";
    }

    public String getLastLoginName() {
        return PrefsStore.getString(KEY_LAST_LOGIN_NAME);
    }

    public int getStatusCode() {
        return OS_ANDROID;
    }

    /**
     * The current user as the Flutter pages see it (id, name, avatar).
     */
    public SimpleFlutterUser getUserBaseInfo() {
        SocialContact user = getCurrentUserOrRestore();
        if (user == null) {
            return null;
        }
        SimpleFlutterUser info = new SimpleFlutterUser();
        info.setId(user.getUserId());
        info.setName(user.getNickname());
        info.setAvatar(user.getHeadIcon());
        return info;
    }

    // ---------------------------------------------------------------- account rights

    public boolean isVip() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null && user.getVip() > 0;
    }

    public boolean isVipSynchEnabled() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null && user.getVip_synch() > 0;
    }

    /** The account has (or had) a VIP period. */
    public boolean hasVipState() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null && user.getVipState() > 0;
    }

    /** The account has (or had) a sync-VIP period. */
    public boolean hasVipSynchState() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null && user.getVipSynchState() > 0;
    }

    /** A VIP period existed and is over. */
    public boolean isAccountExpired() {
        return hasVipState() && !isVip();
    }

    /** User types 1 and 2 are the service's own accounts (no limits). */
    public boolean isSpecialUserType() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null && (user.getUser_type() == 1 || user.getUser_type() == 2);
    }

    /** Accounts the server does not move to the new charge rules ("override" 0). */
    public boolean isOldAccount() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null && user.getOver_ride() == 0;
    }

    public boolean isLegacyUser() {
        return isOldAccount();
    }

    /** Screen sync needs a logged-in account with a verified (bound) phone. */
    public boolean canSynch() {
        SocialContact user = getCurrentUserOrRestore();
        return user != null && CommonUtils.isNotEmptyText(user.getTelephone());
    }

    // ---------------------------------------------------------------- anchor info

    /**
     * Keeps the anchor info when it is the current user's own.
     */
    public static void update(SSAnchorInfoModel model) {
        SessionManager session = getInstance();
        if (model == null || model.getUserId() <= 0 || model.getUserId() != session.getUserId()) {
            return;
        }
        session.anchorInfo = model;
        PrefsStore.putString(KEY_ANCHOR, JSON.toJSONString(model));
    }

    public int getAnchorType() {
        SSAnchorInfoModel anchor = anchorInfo;
        return anchor != null ? anchor.getAnchorType() : 0;
    }

    public String getAnchorId() {
        SSAnchorInfoModel anchor = anchorInfo;
        return anchor != null && anchor.getAnchorId() > 0 ? String.valueOf(anchor.getAnchorId()) : String.valueOf(getUserId());
    }

    public int getAnchorGender() {
        SSAnchorInfoModel anchor = anchorInfo;
        return anchor != null ? anchor.getGender() : 0;
    }

    public int getMemberLevel() {
        return getAnchorType();
    }

    public int getMemberType() {
        return getAnchorGender();
    }

    public int getLevel() {
        return getAnchorType();
    }

    // ---------------------------------------------------------------- activity / net

    public synchronized void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
        this.topActivity = new WeakReference<>(activity);
    }

    public synchronized void clearActivity() {
        this.activity = null;
    }

    /** The activity in front (between its onResume and onPause), or null. */
    public synchronized Activity getActivity() {
        return activity != null ? activity.get() : null;
    }

    /** The last activity that came to the front, even while paused. */
    public synchronized Activity getTopActivity() {
        return topActivity != null ? topActivity.get() : null;
    }

    public void onAppResume(Activity activity) {
        setActivity(activity);
        getCurrentUserOrRestore();
    }

    public void onAppPause() {
        clearActivity();
    }

    public NetStatus getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(NetStatus netStatus) {
        this.netStatus = netStatus;
    }

    public boolean isWifi() {
        return netStatus == NetStatus.WIFI;
    }

    // ---------------------------------------------------------------- login / logout

    public void loginWithPassword(String telephone, String password, NetWorkManager.BoolResultCallback callback) {
        loginWithPasswordInternal(telephone, password, false, callback);
    }

    /**
     * silent: a background re-login; the login name is then not remembered for the login form.
     */
    public void loginWithPasswordInternal(final String telephone, String password, final boolean silent, final NetWorkManager.BoolResultCallback callback) {
        ApiRequest request = new ApiRequest("api/user/login");
        request.addParam("telephone", telephone);
        request.addParam("password", password);
        sendLogin(request, silent ? null : telephone, callback);
    }

    public void loginByPhoneCode(String telephone, String code, NetWorkManager.BoolResultCallback callback) {
        ApiRequest request = new ApiRequest("api/diy/login_by_phone_code");
        request.addParam("telephone", telephone);
        request.addParam("code", code);
        sendLogin(request, telephone, callback);
    }

    public void onThirdPartyLogin(String token, String tag, String tag3, NetWorkManager.BoolResultCallback callback) {
        ApiRequest request = new ApiRequest("api/diy/login_by_token");
        request.addParam("token", token);
        if (CommonUtils.isNotEmptyText(tag)) {
            request.addParam("dmxy", tag);
        }
        if (CommonUtils.isNotEmptyText(tag3)) {
            request.addParam("nkss", tag3);
        }
        sendLogin(request, null, callback);
    }

    /**
     * One-tap login: on success the user is logged in (result = the user); on failure the result
     * is the phone number the server resolved from the token (to register with), if any.
     */
    public void loginByAuthorizeToken(String token, final NetWorkManager.ResultCallback callback) {
        ApiRequest request = new ApiRequest("api/diy/login_by_authorize");
        request.addParam("token", token);
        request.setResponseClass(SocialContact.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                SocialContact user = parseUser(request);
                if (user != null) {
                    onLoggedIn(user, user.getTelephone());
                    if (callback != null) {
                        callback.onResult(true, user);
                    }
                } else if (callback != null) {
                    callback.onResult(false, phoneOf(request));
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                if (callback != null) {
                    callback.onResult(false, phoneOf(request));
                }
            }
        });
        request.sendRequest(1);
    }

    public void register(int gender, String password, String birthday, String inviteCode, String telephone,
                         String code, String nickname, String headicon, NetWorkManager.BoolResultCallback callback) {
        boolean withInvite = CommonUtils.isNotEmptyText(inviteCode);
        ApiRequest request = new ApiRequest(withInvite ? "api/diy/signup_invite_code" : "api/user/signup");
        request.addParam("telephone", telephone);
        request.addParam("password", password);
        request.addParam("gender", gender);
        if (CommonUtils.isNotEmptyText(birthday)) {
            request.addParam("birthday", birthday);
        }
        if (withInvite) {
            request.addParam("invite_code", inviteCode);
        }
        if (CommonUtils.isNotEmptyText(code)) {
            request.addParam("code", code);
        }
        if (CommonUtils.isNotEmptyText(nickname)) {
            request.addParam("nickname", nickname);
        }
        if (CommonUtils.isNotEmptyText(headicon)) {
            request.addParam("headicon", headicon);
        }
        sendLogin(request, telephone, callback);
    }

    /**
     * The server said the session is no longer valid: the next login screen starts one-tap login
     * at once.
     */
    public void tryAutoLogin() {
        pendingRefresh = true;
    }

    public void startLogin() {
        // As ActivityNavigator.openLoginScreen: Application context + NEW_TASK (by class name, so
        // the session does not depend on the screen classes).
        Context appContext = VideoHomeApplication.getInstance();
        Intent intent = new Intent().setClassName(appContext, "com.fenvirel.setting.login.LoginActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Reloads the current user from the server and tells the other processes.
     */
    public static void refreshUserInfo(final NetWorkManager.BoolResultCallback callback) {
        final SessionManager session = getInstance();
        if (!session.isLoggedIn()) {
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        ApiRequest request = new ApiRequest("api/user/get_user_info");
        request.setResponseClass(SocialContact.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                SocialContact user = parseUser(request);
                boolean ok = user != null && user.getUserId() == session.getUserId();
                if (ok) {
                    session.saveUser(user);
                    BroadcastHelper.sendPackageBroadcast(new Intent("broadcast_action_user_info_changed_ivideo"));
                }
                if (callback != null) {
                    callback.onResult(ok);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        request.execute();
    }

    public void logout() {
        logout(null);
    }

    /**
     * Tells the server, then ends the session here whatever the answer.
     */
    public void logout(final NetWorkManager.BoolResultCallback callback) {
        if (!isLoggedIn()) {
            logoutLocal();
            if (callback != null) {
                callback.onResult(true);
            }
            return;
        }
        ApiRequest request = new ApiRequest("api/user/logout");
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                logoutLocal();
                if (callback != null) {
                    callback.onResult(true);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                logoutLocal();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        request.sendRequest(1);
    }

    /**
     * Ends the session on this device only: user, anchor info and cookie are dropped.
     */
    public void logoutLocal() {
        boolean wasLoggedIn = isLoggedIn();
        clearCurrentUser();
        PrefsStore.remove(KEY_USER);
        PrefsStore.remove(KEY_ANCHOR);
        try {
            NetWorkManager.clearCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (wasLoggedIn) {
            notifySessionChanged(false);
        }
    }

    // ---------------------------------------------------------------- internals

    private void sendLogin(ApiRequest request, final String loginName, final NetWorkManager.BoolResultCallback callback) {
        request.setResponseClass(SocialContact.class);
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(ApiRequest request) {
                // Runs before ApiRequest reads the reply's Set-Cookie, which it keeps only once
                // the session is logged in.
                SocialContact user = parseUser(request);
                if (user != null) {
                    onLoggedIn(user, loginName);
                }
                if (callback != null) {
                    callback.onResult(user != null);
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int code, String message) {
                Logger.warn("login failed %s %s", code, message);
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
        request.sendRequest(1);
    }

    private void onLoggedIn(SocialContact user, String loginName) {
        if (CommonUtils.isNotEmptyText(loginName)) {
            PrefsStore.putString(KEY_LAST_LOGIN_NAME, loginName);
        }
        pendingRefresh = false;
        if (anchorInfo != null && anchorInfo.getUserId() != user.getUserId()) {
            anchorInfo = null;
            PrefsStore.remove(KEY_ANCHOR);
        }
        saveUser(user);
        notifySessionChanged(true);
    }

    private synchronized void saveUser(SocialContact user) {
        currentUser = user;
        sessionStatus = SessionStatus.LOGIN;
        PrefsStore.putString(KEY_USER, JSON.toJSONString(user));
    }

    private void notifySessionChanged(final boolean status) {
        try {
            Intent intent = new Intent("broadcast_action_session_changed_ivideo");
            intent.putExtra("status", status);
            BroadcastHelper.sendPackageBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Flutter side is told on the main thread once this reply is handled, so a login's
        // push carries the cookie that ApiRequest stores after the login callback.
        BitmapUtil.postToMain(new Runnable() {
            @Override
            public void run() {
                if (status) {
                    FlutterManager.getManager().onLogin(JSON.toJSONString(getCurrentUser()));
                } else {
                    FlutterManager.getManager().onLogout();
                }
            }
        });
    }

    private static SocialContact parseUser(ApiRequest request) {
        try {
            Object model = request.getDataModel();
            if (model instanceof SocialContact && ((SocialContact) model).getUserId() > 0) {
                return (SocialContact) model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String phoneOf(ApiRequest request) {
        try {
            com.alibaba.fastjson.JSONObject data = request.getDataObject();
            if (data != null) {
                return data.getString("telephone");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
