/*
 * Rewrites URLs by replacing host strings taken from SecurityUtils with substitutes from
 * NetworkAccessManager. Both sets of strings are read once into static finals. Two of the three
 * rewrite methods act only when AppConfig.isMobileOperator is true and touch only the file host;
 * rewriteUrl always applies and covers four hosts. A lazily created singleton also holds a replace
 * mode that is persisted in PrefsStore under "replace_domain".
 */
package com.fenvirel.base;

import com.cyvirex.security.SecurityUtils;

import app.strategy.NetworkAccessManager;

import app.util2.CommonUtils;
import app.util2.PrefsStore;

public class UrlDomainManager {

    /**
     * These are evaluated once at class initialization, so later changes in NetworkAccessManager
     * or SecurityUtils do not reach the rewrites.
     */
    private static final String fileHostDefault = NetworkAccessManager.getFileUrl();
    private static final String fileHostSecure = NetworkAccessManager.getFile1Url();
    private static final String fileHostAlt = NetworkAccessManager.getFile2Url();
    private static final String videoHostReplacement = NetworkAccessManager.getVideoUrl();
    private static final String baseHostReplacement = NetworkAccessManager.getWwwUrl();
    private static final String mainHostReplacement = NetworkAccessManager.getApiUrl();

    private static final String fileServer = SecurityUtils.getFileServer();
    private static final String videoServer = SecurityUtils.getVideoServer();
    private static final String mainDomain = SecurityUtils.getMainDomain();
    private static final String baseDomain = SecurityUtils.getBaseDomain();

    private static UrlDomainManager instance;
    private int replaceMode = 2;
    /**
     * The first call creates the instance and loads the mode from prefs, default "2"; a stored
     * value that is not an integer makes parseInt throw here.
     */
    public static UrlDomainManager getInstance() {
        if (instance == null) {
            instance = new UrlDomainManager();
            instance.replaceMode = Integer.parseInt(PrefsStore.getString("replace_domain", "2"));
        }
        return instance;
    }

    public String rewriteToSecureUrl(String str) {
        if (AppConfig.isMobileOperator() && !CommonUtils.isEmptyText(str) && str.startsWith("http")) {
            try {
                if (str.startsWith("http:")) {
                    if (str.contains(fileServer)) {
                        str = str.replaceAll(fileServer, fileHostSecure);
                        str = str.replaceAll("http:", "https:");
                    }
                } else if (str.startsWith("https:")) {
                    if (str.contains(fileServer)) {
                        str = str.replaceAll(fileServer, fileHostSecure);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Has no operator check. For http, the hosts are tried in the order file, video, base, main,
     * and only the first that matches is replaced; for example, a URL containing both videoServer
     * and baseDomain gets only the video swap. For https, only the base and main hosts are tried,
     * and the scheme is never changed.
     */
    public String rewriteUrl(String str) {
        if (!CommonUtils.isEmptyText(str) && str.startsWith("http")) {
            try {
                if (str.startsWith("http:")) {
                    if (str.contains(fileServer)) {
                        str = str.replaceAll(fileServer, fileHostDefault);
                    } else if (str.contains(videoServer)) {
                        str = str.replaceAll(videoServer, videoHostReplacement);
                    } else if (str.contains(baseDomain)) {
                        str = str.replaceAll(baseDomain, baseHostReplacement);
                    } else if (str.contains(mainDomain)) {
                        str = str.replaceAll(mainDomain, mainHostReplacement);
                    }
                } else if (str.startsWith("https:")) {
                    if (str.contains(baseDomain)) {
                        str = str.replaceAll(baseDomain, baseHostReplacement);
                    } else if (str.contains(mainDomain)) {
                        str = str.replaceAll(mainDomain, mainHostReplacement);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * The same flow as rewriteToSecureUrl, but it uses the alternate file host.
     */
    public String rewriteToAltFileUrl(String str) {
        if (AppConfig.isMobileOperator() && !CommonUtils.isEmptyText(str) && str.startsWith("http")) {
            try {
                if (str.startsWith("http:")) {
                    if (str.contains(fileServer)) {
                        str = str.replaceAll(fileServer, fileHostAlt);
                        str = str.replaceAll("http:", "https:");
                    }
                } else if (str.startsWith("https:")) {
                    if (str.contains(fileServer)) {
                        str = str.replaceAll(fileServer, fileHostAlt);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    public int getReplaceMode() {
        return replaceMode;
    }

    /**
     * Persisted as a decimal string so that getInstance's parseInt reads it back on the next
     * start.
     */
    public void setReplaceMode(int replaceMode) {
        this.replaceMode = replaceMode;
        PrefsStore.putString("replace_domain", (replaceMode + ""));
    }

}
