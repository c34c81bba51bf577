/*
 * Static chat settings: socket domains, STUN/TURN servers, the upload address and the AES key used
 * for message encryption and server-value decoding. Most values are read once at class load from
 * SecurityUtils and NetworkAccessManager. reInitDomain() reloads the domains, the STUN/TURN URLs
 * and the upload address, but keeps the key and the TURN credentials as first loaded. The two
 * get*FromUrl methods turn an encrypted server value into a stun: or turn: URI.
 */
package com.fenvirel.im.chat;

import app.util2.Logger;

import app.crypto.AesCipher;

import com.cyvirex.security.SecurityUtils;

import app.strategy.NetworkAccessManager;

import app.util2.CommonUtils;

public final class ChatConfig {

    // 是否关闭小队功能
    public static boolean CLOSE_TROOP_FUNCTION = true;

    public static String LIVE_CHAT_DOMAIN = SecurityUtils.getWsServer5();

    public static String CHAT_DOMAIN = SecurityUtils.getWsServer6();

    public static String LIVE_CHAT_DOMAIN_INTERNET = SecurityUtils.getWsServer3();

    public static String ROOM_CHAT_DOMAIN = NetworkAccessManager.getWs1Url();

    public static String CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();

    public static int IM_CHAT_TOPIC_LIMIT_TIME = 3600;

    public static int IM_CHAT_BURN_LIMIT_TIME = 10;

    public static String STUN_SERVER_GOOGLE = "stun:stun.l.google.com:19302";

    public static String TURN_SERVER = NetworkAccessManager.getTurnUrl();

    public static String STUN_SERVER = NetworkAccessManager.getStunUrl();

    public static String TURN_SERVER_NAME = SecurityUtils.getServerName();

    public static String TURN_SERVER_PSW = SecurityUtils.getServerPwd();

    public static String APP_MAIN_ACTIVITY = "com.fenvirel.synchfun.MainActivity";

    public static String CHAT_FILE_UPLOAD_ADDR = "http://" + NetworkAccessManager.getUploadUrl() + "/upload2/upload";

    public static String CHAT_AES_KEY = SecurityUtils.getBaseKey();

    /**
     * Holds a single backslash character; the Java literal has to escape it.
     */
    public static String GLOBAL_SEPATATOR_ESCAPE = "\\";

    public static String GLOBAL_SEPATATOR = "|";

    public static int MAX_TROOP_NAME_NUM = 15;

    // im同步库版本
    public static int SYNCH_SIG_VERSION = 3;

    /**
     * When true, both server getters ignore their input and return forceRelayIp on port 3478.
     */
    public static boolean useForceRelay = false;

    public static String forceRelayIp = "203.0.113.10";

    /**
     * The body is empty, but calling it forces class initialization, which runs all the static
     * initializers above.
     */
    public static void init(){

    }

    /**
     * Returns the internet variant, not CHAT_DOMAIN.
     */
    public static String getChatDomain(){
        return CHAT_DOMAIN_INTERNET;
    }

    public static String getLiveChatDomain(){
        return LIVE_CHAT_DOMAIN_INTERNET;
    }


    public synchronized static void reInitDomain(){
        LIVE_CHAT_DOMAIN = SecurityUtils.getWsServer5();
        CHAT_DOMAIN = SecurityUtils.getWsServer6();
        LIVE_CHAT_DOMAIN_INTERNET = SecurityUtils.getWsServer3();
        ROOM_CHAT_DOMAIN = NetworkAccessManager.getWs1Url();
        CHAT_DOMAIN_INTERNET = NetworkAccessManager.getWsUrl();
        Logger.log("sloth....reInitDomain: " + CHAT_DOMAIN_INTERNET);
        TURN_SERVER = NetworkAccessManager.getTurnUrl();
        STUN_SERVER = NetworkAccessManager.getStunUrl();
        CHAT_FILE_UPLOAD_ADDR = "http://" + NetworkAccessManager.getUploadUrl() + "/upload2/upload";

    }


    /**
     * The checks run in this order. The forced-relay switch wins over everything. An empty value
     * falls back to STUN_SERVER. Otherwise the value is AES-decrypted with CHAT_AES_KEY and
     * prefixed, so a decrypted "h:p" gives "stun:h:p". A decrypt failure also falls back to
     * STUN_SERVER.
     */
    public static String getStunServerFromUrl(String serverValue){
        if (useForceRelay){
            // 强制relay打开
            return "stun:" + forceRelayIp + ":3478";
        }

        if (CommonUtils.isEmptyText(serverValue)){
            return STUN_SERVER;
        }

        try {
            String key = CHAT_AES_KEY;
            serverValue = AesCipher.decrypt(serverValue, key);
            return "stun:" + serverValue;
        }catch (Exception e){
            e.printStackTrace();
        }
        return STUN_SERVER;
    }

    /**
     * Follows the same sequence as getStunServerFromUrl(), using the turn: scheme and TURN_SERVER
     * as the fallback.
     */
    public static String getTurnServerFromUrl(String serverValue){
        if (useForceRelay){
            // 强制relay打开
            return "turn:" + forceRelayIp + ":3478";
        }

        if (CommonUtils.isEmptyText(serverValue)){
            return TURN_SERVER;
        }

        try {
            String key = CHAT_AES_KEY;
            serverValue = AesCipher.decrypt(serverValue, key);
            return "turn:" + serverValue;
        }catch (Exception e){
            e.printStackTrace();
        }
        return TURN_SERVER;
    }

}
