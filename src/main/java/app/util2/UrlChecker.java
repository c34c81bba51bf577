/*
 * Checks whether URLs are reachable media streams and keeps a queue of such checks. Direct checks
 * run either on a fresh thread or on a lazily started SignalExecutor that the queue also uses. The
 * queue, pendingChecks, maps each URL to its callback and is drained one entry at a time. The
 * sniffing flag blocks a new dispatch until the running check has removed its entry and
 * rescheduled the next. The stream test opens an HTTP connection, follows redirects by hand and
 * judges the URL by its Content-Type. Alongside sit substring filters built from two '|'-separated
 * host lists, a host-to-IP rewrite for rtmp/rtsp URLs, IPv4 patterns and a coarse network-type
 * classifier.
 */
package app.util2;

import app.util2.Logger;
import app.concurrent.SignalExecutor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.cyvirex.security.SecurityUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class UrlChecker {
    /**
     * The two filter lists are split from these strings on first use, unless setBlockList or
     * setAllowList filled them earlier.
     */
    private static final String blockConfig=SecurityUtils.getDomain1();
    private static final String allowConfig=SecurityUtils.getDomain2();

    /**
     * Lists of host fragments split on '|'. They stay null until the first filter call or setter
     * call.
     */
    private static List blockList=null;
    private static List allowList=null;

    public interface  CheckCallback{
        void onCheck(boolean b, final Object obj);
    }
    /**
     * Pending stream checks keyed by URL, so a URL is queued at most once, with its callback as
     * the value. Hashtable rejects null values, so addPending with a null callback throws.
     */
    public static Hashtable pendingChecks = new Hashtable();

    /**
     * Created and started on first use by check or sniffNext. It is then shared by both for as
     * long as the class lives.
     */
    private static SignalExecutor executor;

    /**
     * Returns false for an empty URL and whenever the lowercased URL contains any non-empty
     * allowList entry, and true otherwise. Entries are compared as given, so only lowercase
     * entries can match.
     */
    public static  boolean passesAllowFilter(String url){
        if (CommonUtils.isEmptyText(url))
            return false;

        if (null==allowList)
        allowList= Arrays.asList(allowConfig.split("\\|"));

        String url1=url.toLowerCase();
        for (String  host  :(List<String>)allowList){
            if (CommonUtils.isNotEmptyText(host)&&url1.contains(host)) {
                return false;
            }
        }
        return true;
    }

    public static  boolean passesBlockFilter(String url){
        if (CommonUtils.isEmptyText(url))
            return false;
        if (null==blockList)
        blockList= Arrays.asList(blockConfig.split("\\|"));

        String url1=url.toLowerCase();
        for (String  host  :(List<String>)blockList){
            if (CommonUtils.isNotEmptyText(host)&&url1.contains(host)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true only when an input stream could be opened, using the connection's default
     * redirect handling. Any exception, including the one HttpURLConnection throws for an error
     * status, yields false.
     */
    public static  boolean canOpenStream(String url){
        boolean resr=false;
        try {
            URLConnection con = new URL(url).openConnection();
            InputStream th = con.getInputStream();
            if (null!=th) {
                try {
                    th.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (con instanceof HttpURLConnection)
                    ((HttpURLConnection) con).disconnect();
                return true;
            }
        } catch (Exception e) {
            resr=false;
            e.printStackTrace();
            return resr;
        }
        return resr;
    }

    // Replaces the host of the URL with its resolved IP address, unless it already is one.
    public static void resolveHostToIp(final String url,final UrlChecker.CheckCallback callback){
        try {
            if (null==url||url.isEmpty()){
                callback.onCheck(false,null);
                return;
            }
            String  host="";
            int c=url.indexOf("://");
            if (c!=-1) c+=2;
            // A colon found before the first path slash marks a port, and the host then ends at
            // the colon instead of the slash.
            int m=url.indexOf(":",c+1);
            int l=url.indexOf("/",c+1);
            if (c!=-1&&l!=-1&&c<l){
                boolean  port=false;
                if (m>c&&m<l) {
                    host = url.substring(c+1, m);
                    port=true;
                }else {
                    host = url.substring(c + 1, l);
                    port=false;
                }

                // A host that is already an IPv4 address is passed back unchanged.
                if (UrlChecker.isIpAddress(host)){
                    callback.onCheck(true,url);
                    return;
                }

                if (null != host && !host.isEmpty()) {
                    InetAddress address = null;
                    // This is a blocking DNS lookup. An unknown host throws, and the method then
                    // ends in the false callback below.
                    address = InetAddress.getByName(host);
                    if (null != address && address.getHostAddress() != null && !address.getHostAddress().isEmpty()) {
                        StringBuilder sb = new StringBuilder(url);
                        StringBuilder replaced = null;
                        if (port)
                            replaced = sb.replace(c + 1, m,  address.getHostAddress());
                        else
                            replaced = sb.replace(c + 1, l,  address.getHostAddress());
                        if (null != replaced) {
                            callback.onCheck(true, replaced.toString());
                            return;
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        callback.onCheck(false,null);
    }

    /**
     * Starts a new thread per call. http(s) URLs are probed with canOpenStream and reported with a
     * null object, and rtmp/rtsp URLs go to resolveHostToIp, which reports the rewritten URL.
     * Other schemes and empty URLs report false.
     */
    public static  void checkAsync(final String url,final UrlChecker.CheckCallback callback){
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean bool = false;
                if (CommonUtils.isNotEmptyText(url)) {
                    if (url.startsWith("http")||url.startsWith("https")) {
                        try {
                            bool = UrlChecker.canOpenStream(url);
                        }catch (Exception ex){
                            bool=false;
                            ex.printStackTrace();
                        }
                    }
                    else if ((url.startsWith("rtmp"))||(url.startsWith("rtsp")||(url.startsWith("rtmps")))){
                        // The return skips the callback below, because resolveHostToIp invokes it
                        // itself. That method calls it unguarded, so the callback must be non-null
                        // for these schemes.
                        UrlChecker.resolveHostToIp(url,callback);
                        return;
                    }
                }
                if (null!=callback){
                    callback.onCheck(bool,null);
                }
            }
        }).start();
    }

    /**
     * The lock covers only lazy executor creation and submission, while the probe runs on the
     * executor. The callback always gets the original url, with true only for http(s) URLs whose
     * content type looks like media.
     */
    public synchronized static void check(final String url, final UrlChecker.CheckCallback callback) {
                if (null==executor) {
                    executor = new SignalExecutor();
                    executor.start();
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        boolean bool = false;
                        try {
                            if (CommonUtils.isNotEmptyText(url)) {
                                if ((url.startsWith("http")||url.startsWith("https"))) {
                                    try{
                                      bool = UrlChecker.isStreamUrl(url);
                                    }catch (Exception e){
                                        bool=false;
                                        e.printStackTrace();
                                    }
                                }
                            }
                            if (null != callback) {
                               callback.onCheck(bool, url);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onCheck(false, url);
                            }
                        }
                    }
                });
    }

    /**
     * Builds a GET DataSpec with gzip allowed and no range, follows redirects and requires a 2xx
     * status. The URL counts as a stream when the Content-Type contains video, audio, stream or
     * mpeg. So "application/vnd.apple.mpegurl" passes and "text/html" does not.
     */
    public static boolean isStreamUrl( String url){
        boolean resr=false;
        try {
            DataSpec dataSpec=new DataSpec.Builder().setUri(Uri.parse(url)).setFlags(DataSpec.FLAG_ALLOW_GZIP).build();
            HttpURLConnection connection=null;
            try{
                connection= openFollowingRedirects(dataSpec);
            }catch (IOException e){
                return false;
            }
            int responseCode=-1;
            try {
                responseCode=connection.getResponseCode();
            } catch (IOException e) {
                if (connection!=null){
                    try{
                        connection.disconnect();
                    }
                    catch (Exception e1){
                        Logger.logError("sloth Unexpected error while disconnecting", e1);
                    }
                }
                return false;
            }
            if (responseCode<200||responseCode>299){
                try{
                    connection.disconnect();
                }
                catch (Exception e){
                    Logger.logError("sloth Unexpected error while disconnecting", e);
                }
                return false;
            }

            String contentType=connection.getContentType();

            Logger.debug("sloth, --------------- contentType: "+" "+contentType+" "+" url: "+url);

            try{
                connection.disconnect();
            }
            catch (Exception e){
                Logger.logError("sloth "+" Unexpected error while disconnecting", e);
            }

            if (CommonUtils.isEmptyText(contentType)){
                return false;
            }
            return  (contentType.toLowerCase().contains("video"))
                    ||(contentType.toLowerCase().contains("audio"))
                    ||(contentType.toLowerCase().contains("stream"))
                    ||(contentType.toLowerCase().contains("mpeg"));


        } catch (Exception e) {
            resr=false;
            e.printStackTrace();
            return resr;
        }
    }
    /**
     * The worker repost at the end of each queued check comes back through here into the
     * synchronized sniffNext.
     */
    static void scheduleSniff() {
        sniffNext();
    }

    // Clear any queued checks
    public static synchronized void clearPending() {
        // A check already running is not cancelled: its callback still fires, and its later remove
        // finds nothing.
        try {
            if (null != pendingChecks) {
                pendingChecks.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * True from dispatching a queued check until that check finishes, so at most one queued URL is
     * probed at a time.
     */
    private static boolean sniffing = false;

    // Checks the first queued URL on the executor; when done, schedules the next one while entries remain.
    private static synchronized void sniffNext() {
        if (null==executor) {
            executor = new SignalExecutor();
            executor.start();
        }
        // A call made while a check runs returns at once. The entry is not lost, because the
        // running check reschedules when it finishes.
        if (sniffing)
            return;
        if (null != pendingChecks && !pendingChecks.isEmpty()) {
            Set keys = pendingChecks.keySet();
            if (keys == null || keys.size() <= 0)
                return;
            // Hashtable key order is unspecified, so this "first" key is not the oldest, and URLs
            // are not probed in the order they were added.
            String key=(String)keys.toArray()[0];
                    if (pendingChecks.containsKey(key)){
                        final String url=key;
                        final CheckCallback callback=(CheckCallback) pendingChecks.get(key);
                        sniffing = true;
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("sloth,  准备嗅探一个URL doSnifferring: "+url);
                                    try{
                                        boolean bool = false;
                                        if (CommonUtils.isNotEmptyText(url)) {
                                            if ((url.startsWith("http")||url.startsWith("https"))) {
                                                try{
                                                    bool= UrlChecker.isStreamUrl(url);
                                                }catch (Exception e){
                                                    bool=false;
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        if (null != callback) {
                                            callback.onCheck(bool, url);
                                        }

                                        // The entry is removed only after the callback returns. So
                                        // addPending for the same URL during the probe is ignored
                                        // as a duplicate.
                                        if (null != pendingChecks) {
                                            if (CommonUtils.isNotEmptyText(url)) {
                                                pendingChecks.remove(url);
                                            }
                                        }
                                        // sniffing must be cleared before rescheduling; otherwise
                                        // sniffNext would return at once and the queue would
                                        // stall.
                                        sniffing=false;
                                        if (null != pendingChecks && !pendingChecks.isEmpty()){
                                            BitmapUtil.runOnWorker(()->scheduleSniff());
                                        }
                                    } catch (Exception e) {
                                        // The failure path mirrors the normal one: report false,
                                        // drop the entry, clear sniffing and reschedule. Each step
                                        // is guarded so that one failure cannot stop the queue.
                                        e.printStackTrace();
                                    try{
                                        if (null != callback) {
                                            callback.onCheck(false, url);
                                        }
                                    }
                                    catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    try{
                                        if (null != pendingChecks) {
                                            if (CommonUtils.isNotEmptyText(url)) {
                                                pendingChecks.remove(url);
                                            }
                                        }
                                        sniffing=false;
                                        if (null != pendingChecks && !pendingChecks.isEmpty()){
                                            BitmapUtil.runOnWorker(()->scheduleSniff());
                                        }
                                    }
                                    catch (Exception ex){
                                        ex.printStackTrace();
                                    }
                                    }

                            }
                        });
                    }else {
                        // The key vanished between the snapshot and the lookup, so it is only
                        // removed and nothing is dispatched. The queue then waits for the next
                        // addPending.
                        if (null != pendingChecks) {
                            pendingChecks.remove(key);
                        }
                    }
        }
    }

    // 0: no network, 1: wifi, 2-5: mobile generation, 6: other mobile
    public static int getNetworkType(Context context) {
        // Wi-Fi that is connected or connecting wins over mobile data. Mobile data must also be
        // connected or connecting, or 0 is returned.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null)
            return netType;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) {
            return netType;
        }
        NetworkInfo wifiInfo = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null)
                if (state == NetworkInfo.State.CONNECTED
                        || state == NetworkInfo.State.CONNECTING) {
                    netType = 1;
                    return netType;
                }
        }
        NetworkInfo gprs = connMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (gprs == null)
            return netType;

        NetworkInfo.State gprs2 = gprs.getState();
        String bb = gprs.getSubtypeName();
        if (gprs2 == null
                || !(NetworkInfo.State.CONNECTED == gprs2 || NetworkInfo.State.CONNECTING == gprs2))
            return netType;

        // The generation comes from the active network's subtype, not from the mobile NetworkInfo.
        // Unmatched subtypes fall back to the subtype name, so "WCDMA" gives 3 and an unknown name
        // gives 6.
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                netType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                netType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                netType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                netType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                netType = 2;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                netType = 4;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                netType = 3;
                break;
            case TelephonyManager.NETWORK_TYPE_NR:
                netType = 5;
                break;
            default:
                if (     bb.equalsIgnoreCase("TD-SCDMA")
                        || bb.equalsIgnoreCase("WCDMA")
                        || bb.equalsIgnoreCase("CDMA2000")) {
                    netType = 3;
                } else {
                    netType = 6;
                }
        }
        return netType;
    }
    private static URL resolveRedirect(URL url, String location)
            throws MalformedURLException, ProtocolException {
        if (location == null) {
            throw new ProtocolException("Null location redirect");
        }
        // Form the URL.
        URL result = new URL(url, location);
        // Check that the protocol of the redirect is supported.
        String protocol = result.getProtocol();
        if ("https".equals(protocol) || "http".equals(protocol)) {
            return result;
        } else {
            throw new ProtocolException("Unsupported protocol redirect: "
                    + protocol);
        }
    }

    private static List privateIpPatterns= new ArrayList();
    static{
        Set patt=new HashSet<String>();
        patt.add("10\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])");
        patt.add("172\\.(1[6789]|2[0-9]|3[01])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])");
        patt.add("192\\.168\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[0-9])");
        patt.add("127\\.0\\.0\\.1");
        patt.add("0\\.0\\.0\\.0");
        patt.add("localhost");

        for( String s:(Set<String>)patt){
            privateIpPatterns.add(Pattern.compile(s));
        }
    }

    public static boolean isPrivateAddress(String ipAddress){
        if (CommonUtils.isNotEmptyText(ipAddress)) {
            for (Pattern ipPattern : (List<Pattern>)privateIpPatterns) {
                if (ipPattern.matcher(ipAddress).matches()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isIpAddress(String ip) {
        if (ip==null)
            return  false;
        else if (ip.isEmpty())
            return false;
        else if (ip.length()<7||ip.length()>15)
            return false;
        else {
            String regex ="([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
            return Pattern.compile(regex).matcher(ip).matches();
        }
    }

    /**
     * Each redirect disconnects the previous connection and reopens on the resolved URL. The
     * counter is checked before every attempt, so at most 20 redirects are followed, and the 22nd
     * attempt throws with "Too many redirects: 22".
     */
    private static HttpURLConnection openFollowingRedirects(DataSpec dataSpec) throws IOException {
        URL url=new URL(dataSpec.uri.toString());
        int httpMethod = dataSpec.httpMethod;

        byte[] httpBody = dataSpec.httpBody;

        long position = dataSpec.position;
        long length = dataSpec.length;
        boolean allowGzip = dataSpec.isFlagSet(DataSpec.FLAG_ALLOW_GZIP);
        int redirectCount=0;
        while (true){
            if (redirectCount++ > HTTP_MAX_REDIRECTS) {
                throw new NoRouteToHostException("Too many redirects: " + redirectCount);
            }
            HttpURLConnection connection = openConnection(url, httpMethod, httpBody, position, length, allowGzip, false, dataSpec.httpRequestHeaders);

            int responseCode;
            try {
                responseCode=connection.getResponseCode();
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            String location=connection.getHeaderField("Location");
            // GET and HEAD follow 300–303, 307 and 308 with the same method. POST follows only
            // 300–303 and becomes a GET without a body. Any other status, including a POST
            // 307/308, returns the open connection, which the caller must disconnect.
            if ((httpMethod == DataSpec.HTTP_METHOD_GET || httpMethod == DataSpec.HTTP_METHOD_HEAD)
                    && (responseCode == 300 || responseCode == 301 || responseCode == 302
                    || responseCode == 303 || responseCode == 307 || responseCode == 308)) {
                connection.disconnect();
                url = resolveRedirect(url, location);
            }
            else if (httpMethod == DataSpec.HTTP_METHOD_POST
                    && (responseCode == 300 || responseCode == 301 || responseCode == 302
                    || responseCode == 303)) {
                connection.disconnect();
                url = resolveRedirect(url, location);
                httpMethod = DataSpec.HTTP_METHOD_GET;
                httpBody = null;
            }
            else {
                return connection;
            }
        }

    }
    /**
     * The redirect limit applied in openFollowingRedirects for each probe.
     */
    static final int HTTP_MAX_REDIRECTS = 20;

    /**
     * The only shown caller passes followRedirects as false, leaving redirects to
     * openFollowingRedirects.
     */
    private static HttpURLConnection openConnection(URL url, int httpMethod, byte[] httpBody,
                                                 long position, long length, boolean allowGzip, boolean followRedirects, Map<String,String> headers)
            throws IOException {
        HttpURLConnection connection = openHttp(url);
        // One-second connect and read timeouts keep probes short, so slow servers end up counted
        // as non-streams.
        connection.setConnectTimeout(1000);
        connection.setReadTimeout(1000);
        Map<String, String> requestHeaders = new HashMap();
        requestHeaders.putAll(headers);

        for (Entry<String, String> headerEntry : requestHeaders.entrySet()) {
            connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
        }

        // A Range header is added only for a non-zero start or a known length. Position 100 with
        // length 50 gives "bytes=100-149", and position 100 with length -1 gives "bytes=100-".
        if (position != 0 || length != -1) {
            String rangeRequest = "bytes=" + position + "-";
            if (length != -1) {
                rangeRequest += (position + length - 1);
            }
            connection.setRequestProperty("Range", rangeRequest);
        }
        connection.setRequestProperty("User-Agent", "Mozillia/5.0");
        connection.setRequestProperty("Accept-Encoding", allowGzip ? "gzip" : "identity");
        connection.setInstanceFollowRedirects(followRedirects);
        boolean doOutput = httpBody != null;
        connection.setDoOutput(doOutput);
        connection.setRequestMethod(DataSpec.getStringForHttpMethod(httpMethod));
        // With a body, fixed-length streaming is set from its size before connecting, and the body
        // is then written in full. Probes from isStreamUrl carry no body.
        if (doOutput) {
            connection.setFixedLengthStreamingMode(httpBody.length);
            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(httpBody);
            os.close();
        } else {
            connection.connect();
        }
        return connection;

    }

    /**
     * The cast throws ClassCastException for a non-HTTP URL, which isStreamUrl's outer catch turns
     * into false.
     */
    static HttpURLConnection openHttp(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    /**
     * Empty URLs and URLs already queued are ignored, so a second caller's callback for the same
     * URL is never called. A new entry triggers sniffNext, which returns at once while a check
     * runs.
     */
    public static synchronized void addPending(final String url, final  CheckCallback callback) {
        if (CommonUtils.isEmptyText(url))
            return;
        if (!pendingChecks.containsKey(url)) {
            pendingChecks.put(url, callback);
            sniffNext();
        }else
            return;
    }

    /**
     * A null or empty list is ignored and the current list is kept. Otherwise the '|' split
     * replaces it, so "a|b" yields the entries "a" and "b".
     */
    public static void setBlockList(String list){
        try{
            if (CommonUtils.isNotEmptyText(list))
            blockList=Arrays.asList(list.split("\\|"));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Follows the same rule as setBlockList, applied to allowList.
     */
    public static void setAllowList(String list){
        try{
            if (CommonUtils.isNotEmptyText(list))
                allowList=Arrays.asList(list.split("\\|"));
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
