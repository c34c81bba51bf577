/*
 * Loads a network strategy (a DynamicStrategy holding a list of models and an expiry time) by
 * trying three sources in order: a cached copy, a fixed list of local hosts, and then IPs resolved
 * through Alibaba HttpDns. loadDynamicStrategy is the entry point. It resets localIndex and calls
 * loadFromLocal, whose listener either delivers the result or increments localIndex and calls
 * loadFromLocal again. Once localIndex reaches the end of localUrls, fetchIpsFromHttpDns resolves
 * hosts and hands off to loadFromHttpDns, which walks httpDnsIps the same way through
 * HttpDnsRequestListener. The two static index fields are cursors shared with the listeners, so
 * two load chains running at once would advance the same cursors.
 */
package app.strategy;

import app.crypto.AesCipher;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.alibaba.sdk.android.httpdns.log.HttpDnsLog;
import com.cyvirex.security.SecurityUtils;
import com.fenvirel.base.AnalyticsUtils;
import com.fenvirel.base.AppConfig;
import com.fenvirel.cache.model.CacheValue;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.network.model.DynamicStrategy;
import com.fenvirel.web.ApiRequest;

import app.util2.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import app.util2.BitmapUtil;
import app.util2.CacheUtils;
import app.util2.CommonUtils;

public class DynamicNetManager {

    /**
     * Receives the outcome: true with a strategy on success, or false with null after the HttpDns
     * addresses run out or none of them resolve.
     */
    public interface DynamicNetCallback {
        public void onResult(boolean success, DynamicStrategy strategy);
    }

    private static DynamicNetManager instance;
    /**
     * The three local entries are appended only when the singleton is first created, so localUrls
     * holds two domains followed by a raw IP, tried in that order as indices 0, 1 and 2.
     */
    public static synchronized DynamicNetManager getInstance() {
        if (instance == null) {
            instance = new DynamicNetManager();
            localUrls.add(SecurityUtils.getStrategyDomain1());
            localUrls.add(SecurityUtils.getStrategyDomain2());
            //最终的IP
            localUrls.add(SecurityUtils.getStrategyIp1());
        }
        return instance;
    }

    private DynamicNetManager(){}

    /**
     * Static and shared with the listeners; it is read by position through localIndex, so its
     * order is the fallback order.
     */
    private static ArrayList localUrls = new ArrayList<String>();
    /**
     * Position of the local host currently being tried; package-visible because
     * LocalUrlRequestListener increments it after each failed attempt.
     */
    static int localIndex = 0;

    /**
     * Filled by fetchIpsFromHttpDns with up to four resolved IPs per call; entries are appended,
     * not replaced.
     */
    private static ArrayList httpDnsIps = new ArrayList<String>();
    /**
     * Cursor into httpDnsIps, advanced by HttpDnsRequestListener after each failed attempt.
     */
    static int httpDnsIndex = 0;

    private String buildStrategyUrl(String host) {
        return "http://" + host + "/api/strategy/get_st";
    }
    /**
     * Sends one request to the local host at localIndex; on failure or an unusable reply, the
     * listener re-enters this method with the next index.
     */
    final void loadFromLocal(Context context, HashMap params, DynamicNetCallback callback){
        try{
            // With three local entries, indices 0 to 2 send requests and index 3 equals the size,
            // which switches to HttpDns below; an index above the size does neither.
            if (localUrls != null && localUrls.size() > localIndex) {
                String dynamicUrl = (String)localUrls.get(localIndex);
                dynamicUrl = buildStrategyUrl(dynamicUrl);
                Logger.log("sloth, NetworkAccess 准备通过本地地址从网络重新加载动态策略数据...当前次数 dynamicItem: " + localIndex + " url: " + dynamicUrl);
                ApiRequest request = new ApiRequest(dynamicUrl, params, true);
                request.setCallback(new LocalUrlRequestListener(this, callback, context, params)).sendRequest(0);
            } else if (localUrls != null && localUrls.size() == localIndex) {
                Logger.log("sloth, NetworkAccess 通过本地地址从网络重新加载动态策略数据失效...当前次数 dynamicItem: " + localIndex);

                Logger.log("sloth, NetworkAccess 通过本地地址从网络重新加载动态策略数据失效...降级从HTTPDNS获取最新IP地址...");
                fetchIpsFromHttpDns(context, params, callback);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The same walk as loadFromLocal but over httpDnsIps; reaching the end is the final failure of
     * the whole chain.
     */
    final void loadFromHttpDns(HashMap params, DynamicNetCallback callback){
        try{
            if(httpDnsIps != null && httpDnsIps.size() > httpDnsIndex){
                String dynamicUrl = (String)httpDnsIps.get(httpDnsIndex);
                dynamicUrl = buildStrategyUrl(dynamicUrl);
                Logger.log("sloth, NetworkAccess 准备通过HttpDns地址从网络重新加载动态策略数据...当前次数 dynamicItem: " + httpDnsIndex+" url: "+dynamicUrl);
                ApiRequest request = new ApiRequest(dynamicUrl, params, true);
                request.setCallback(new HttpDnsRequestListener(this, callback, params)).sendRequest(0);
            }else{
                Logger.log("sloth, NetworkAccess 从HttpDns地址重新加载动态策略数据, 查询结束，加载失败，没有获取到有效的动态网络策略！！！！");

                // The failure callback runs on a worker thread, the same way the listeners deliver
                // their results.
                BitmapUtil.runOnWorker(()->{
                    if(callback != null){
                        callback.onResult(false, null);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A cache hit calls back synchronously on the calling thread, while network results arrive
     * later on a worker thread.
     */
    public void loadDynamicStrategy(Context context, DynamicNetCallback callback) {

        CacheValue cacheValue = CacheUtils.getCacheValue("network_dynamic_prefix_v2");
        if (cacheValue != null) {
            try {
                // Any parse error is caught below and treated like a cache miss, falling through
                // to the network load.
                DynamicStrategy strategy = JSON.parseObject(cacheValue.value, DynamicStrategy.class);
                if (strategy != null && strategy.getModels() != null && !strategy.getModels().isEmpty()) {
                    Logger.log("sloth, NetworkAccess 获取到缓存动态策略数据 条数: " + strategy.getModels().size() + " 缓存有效时间: " + (strategy.getTime() - System.currentTimeMillis())/1000 + " s");
                    // getTime is an absolute expiry in milliseconds; for example, a time 90000 ms
                    // ahead logs 90 s above and is used, while a past time falls through to a
                    // fresh load.
                    if (strategy.getTime() > System.currentTimeMillis()) {
                        if(callback != null){
                            callback.onResult(true, strategy);
                        }

                        Logger.log("sloth, NetworkAccess 获取缓存的动态网络策略成功!!!!");
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.log("sloth, NetworkAccess 准备从网络重新加载动态策略数据...");
        String param = null;
        try {
            // The request body is JSON with version and user_id, AES-encrypted with
            // AppConfig.baseKeyOne and URL-encoded before being sent as the param value.
            JSONObject obj = new JSONObject();
            obj.put("version", 1);
            obj.put("user_id", SessionManager.getInstance().getUserId());
            String content = JSON.toJSONString(obj);
            param = AesCipher.encrypt(content, AppConfig.baseKeyOne);
            param = URLEncoder.encode(param);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        HashMap params = new HashMap();
        // If building or encrypting the body threw, param is still null and the request goes out
        // with no parameters.
        if (CommonUtils.isNotEmptyText(param)) {
            params.put("param", param);
        }

        // localIndex is static and a previous run leaves it past the end of the list, so without
        // this reset a second load would skip straight to HttpDns.
        localIndex = 0;//一定要重置!!!!!!!
        loadFromLocal(context, params, callback);
    }

    /**
     * Reached only from loadFromLocal once localIndex equals the number of local hosts.
     */
    private void fetchIpsFromHttpDns(Context context, HashMap params, DynamicNetCallback callback) {
        String accountId = SecurityUtils.getAliAccountKey();
        // 获取HttpDns服务对象。
        HttpDnsService httpdns = HttpDns.getService(context, accountId);

        // 关闭日志
        HttpDnsLog.enable(false);

        //设置预解析域名
        ArrayList<String> hosts = new ArrayList<String>();
        hosts.add(SecurityUtils.getStrategyDomain1());
        hosts.add(SecurityUtils.getStrategyDomain2());
        hosts.add(SecurityUtils.getStrategyDomain3());
        hosts.add(SecurityUtils.getStrategyDomain4());
        // Pre-resolving starts lookups for all four domains, and the 3000 ms delay below gives
        // them time to finish, because getIpByHostAsync returns an address only when one is
        // already resolved.
        httpdns.setPreResolveHosts(hosts);
        // After the delay, the lookups and the first HttpDns request start from the main thread.
        BitmapUtil.postToMainDelayed(()->{
            String newIp = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain1());
            if (CommonUtils.isNotEmptyText(newIp) && httpDnsIps != null) {
                Logger.log("sloth, NetworkAccess 通过HttpDns 解析到IP....first-host ip: " + newIp);
                httpDnsIps.add(newIp);
            }
            newIp = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain2());
            if (CommonUtils.isNotEmptyText(newIp) && httpDnsIps != null) {
                Logger.log("sloth, NetworkAccess 通过HttpDns 解析到IP....second-host ip: " + newIp);
                httpDnsIps.add(newIp);
            }
            newIp = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain3());
            if (CommonUtils.isNotEmptyText(newIp) && httpDnsIps != null) {
                Logger.log("sloth, NetworkAccess 通过HttpDns 解析到IP....third-host ip: " + newIp);
                httpDnsIps.add(newIp);
            }
            newIp = httpdns.getIpByHostAsync(SecurityUtils.getStrategyDomain4());
            if (CommonUtils.isNotEmptyText(newIp) && httpDnsIps != null) {
                Logger.log("sloth, NetworkAccess 通过HttpDns 解析到IP....fourth-host ip: " + newIp);
                httpDnsIps.add(newIp);
            }
            // Continues only if at least one of the four domains resolved; otherwise the chain
            // ends with an analytics event and a false callback.
            if(httpDnsIps != null && !httpDnsIps.isEmpty()){
                Logger.log("sloth, NetworkAccess 通过HttpDns 解析IP成功...getDynamicAddressFromHttpDns...size: "+httpDnsIps.size());
                // For the same reason as the localIndex reset, a previous run may have left this
                // cursor past the end of the list.
                httpDnsIndex = 0;//一定要重置!!!!
                loadFromHttpDns(params, callback);
            }else{
                Logger.log("sloth, NetworkAccess 通过HttpDns 解析IP失败...getDynamicAddressFromHttpDns...");

                AnalyticsUtils.trackEvent("dynamic_net_ali_get_error");

                BitmapUtil.runOnWorker(()->{
                    if(callback != null){
                        callback.onResult(false, null);
                    }
                });
            }
        }, 3000);
    }
}
