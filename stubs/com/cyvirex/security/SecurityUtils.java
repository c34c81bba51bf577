/*
 * Stand-in for the app's native security library (com.cyvirex.security, JNI in the real app): it
 * reads the server addresses, ports and keys from settings that point at this machine, never the
 * real values, and decodes nothing.
 *
 * Settings, first found wins: a system property "security.<name>", then the properties file named
 * by the system property "security.settings" (keys "<name>"), then the defaults below, built from
 * standin.host (127.0.0.1), standin.port (HTTP, 18080) and standin.ws.port (websockets, 18081).
 * A key that no setting gives is made up once per process (random) and published as the system
 * property "security.<name>", so the stand-in servers of the same process use the same key.
 */
package com.cyvirex.security;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Properties;

public final class SecurityUtils {

    private static Properties file;

    private SecurityUtils() {
    }

    private static synchronized String setting(String name, String fallback) {
        String value = System.getProperty("security." + name);
        if (value != null) {
            return value;
        }
        if (file == null) {
            file = new Properties();
            String path = System.getProperty("security.settings");
            if (path != null) {
                try (InputStream in = new FileInputStream(path)) {
                    file.load(in);
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + path, e);
                }
            }
        }
        return file.getProperty(name, fallback);
    }

    private static String host() {
        return System.getProperty("standin.host", "127.0.0.1");
    }

    private static String http() {
        return host() + ":" + Integer.getInteger("standin.port", 18080);
    }

    private static String ws(String path) {
        return "ws://" + host() + ":" + Integer.getInteger("standin.ws.port", 18081) + "/" + path;
    }

    private static synchronized String key(String name, String standinProperty) {
        String value = setting(name, standinProperty == null ? null : System.getProperty(standinProperty));
        if (value == null) {
            String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(chars.charAt(random.nextInt(chars.length())));
            }
            value = sb.toString();
            System.setProperty("security." + name, value);
        }
        if (standinProperty != null && System.getProperty(standinProperty) == null) {
            System.setProperty(standinProperty, value);
        }
        return value;
    }

    // server addresses (host:port)
    public static String getBaseDomain() { return setting("baseDomain", http()); }
    public static String getBaseDomainIp() { return setting("baseDomainIp", http()); }
    public static String getMainDomain() { return setting("mainDomain", http()); }
    public static String getFileServer() { return setting("fileServer", http()); }
    public static String getFileServerIp() { return setting("fileServerIp", http()); }
    public static String getVideoServer() { return setting("videoServer", http()); }
    public static String getVideoServerIp() { return setting("videoServerIp", http()); }
    public static String getMainUploadServerIp() { return setting("mainUploadServerIp", http()); }
    public static String getStrategyDomain1() { return setting("strategyDomain1", http()); }
    public static String getStrategyDomain2() { return setting("strategyDomain2", http()); }
    public static String getStrategyDomain3() { return setting("strategyDomain3", http()); }
    public static String getStrategyDomain4() { return setting("strategyDomain4", http()); }
    public static String getStrategyIp1() { return setting("strategyIp1", http()); }
    public static String getStaticAddress() { return setting("staticAddress", staticModels()); }

    /** The static address list: one model holding this machine's servers (JSON, as the app parses it). */
    private static String staticModels() {
        String[][] fields = {{"api", getBaseDomainIp()}, {"www", getBaseDomainIp()}, {"upload", getMainUploadServerIp()},
                {"video", getVideoServerIp()}, {"file", getFileServerIp()}, {"file1", getFileServerIp()},
                {"file2", getFileServerIp()}, {"ws", getWsServer2()}, {"ws1", getWsServer4()},
                {"stun", getStunServerIp()}, {"turn", getTurnServerIp()}};
        StringBuilder model = new StringBuilder("{\"id\":1,\"priority\":1,\"status\":1");
        for (String[] field : fields) {
            model.append(",\"").append(field[0]).append("\":\"").append(field[1]).append('"');
        }
        return "{\"force\":0,\"models\":[" + model + "}]}";
    }

    // websocket servers (full URLs)
    public static String getWsServer2() { return setting("wsServer2", ws("chat")); }
    public static String getWsServer3() { return setting("wsServer3", ws("live")); }
    public static String getWsServer4() { return setting("wsServer4", ws("room")); }
    public static String getWsServer5() { return setting("wsServer5", ws("live")); }
    public static String getWsServer6() { return setting("wsServer6", ws("chat")); }

    // STUN / TURN
    public static String getStunServerIp() { return setting("stunServerIp", host() + ":3478"); }
    public static String getTurnServerIp() { return setting("turnServerIp", host() + ":3478"); }
    public static String getServerName() { return key("serverName", null); }
    public static String getServerPwd() { return key("serverPwd", null); }

    // keys
    public static String getBaseKey() { return key("baseKey", "standin.chat.aes.key"); }
    public static String getBaseOneKey() { return key("baseOneKey", "standin.base.key.one"); }
    public static String getBaseTwoKey() { return key("baseTwoKey", "standin.base.key.two"); }
    public static String getAliAccountKey() { return setting("aliAccountKey", "standin"); }

    // URL check lists and word lists ("a|b|c")
    public static String getDomain1() { return setting("domain1", ""); }
    public static String getDomain2() { return setting("domain2", ""); }
    public static String getFilterWord() { return setting("filterWord", ""); }
    public static String getSecurityFilterWord() { return setting("securityFilterWord", ""); }
    public static String getTransactionRiskWord() { return setting("transactionRiskWord", ""); }

    public static String getSecurityRemindWordByLanguage(int languageType) {
        return setting("securityRemindWord." + languageType, setting("securityRemindWord", ""));
    }

    public static String getSecurityRemindWordByLanguage(String language) {
        return setting("securityRemindWord." + language, setting("securityRemindWord", ""));
    }
}
