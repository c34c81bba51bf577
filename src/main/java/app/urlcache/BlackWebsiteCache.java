/*
 * Keeps one process-wide list of blacklisted website URLs and hands it to callers through a
 * callback. fetchBlackUrls answers from memory when the list is filled. Otherwise loadUrls tries
 * the persisted cache entry first. If that entry is absent, empty, unreadable or past its stored
 * expiry, it requests the list from the server, decrypts it, stores it with a new expiry and
 * reports it. A callback can therefore fire twice: once with stale cached URLs and again after a
 * successful reload.
 */
package app.urlcache;

import app.util2.Logger;

import com.fenvirel.base.AppConfig;
import com.fenvirel.cache.model.CacheValue;
import com.fenvirel.chatroom.model.BlackWebsiteModel;
import com.fenvirel.chatroom.model.CacheBlackWebsiteUrlModel;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;

import app.util2.CacheUtils;
import app.util2.CommonUtils;

public class BlackWebsiteCache {
    /**
     * Shared by every caller once filled; fetchBlackUrls treats an empty list as not loaded, and
     * data already in memory is never checked for expiry.
     */
    private ArrayList urls = new ArrayList<>();
    private static BlackWebsiteCache instance;

    private BlackWebsiteCache() {
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BlackWebsiteCache getInstance() {
        if (instance == null) {
            instance = new BlackWebsiteCache();
        }
        return instance;
    }

    private void loadUrls(final BlackWebsiteCallback callback) {
        String targetKey = "black_website_urls_prefix";

        //1.查看缓存中是否有数据
        CacheValue cacheValue = CacheUtils.getCacheValue(targetKey);

        if (cacheValue != null) {
            // A parse failure is only printed; control then falls through to the network reload.
            try {
                CacheBlackWebsiteUrlModel cacheModel = com.alibaba.fastjson.JSON.parseObject(cacheValue.value, CacheBlackWebsiteUrlModel.class);
                if (cacheModel != null && cacheModel.getUrls() != null && !cacheModel.getUrls().isEmpty()) {
                    urls = cacheModel.getUrls();
                    // The logged remaining time is negative once the stored expiry has passed.
                    Logger.log("otter, 获取到缓存URL黑名单数据"
                            + " 条数: " + urls.size()
                            + " 缓存有效时间: " + (cacheModel.getValide() - System.currentTimeMillis()) / 1000 + " s");
                    if (callback != null) {
                        callback.onLoaded(urls);
                    }
                    // cached data is still valid, no reload needed
                    if (System.currentTimeMillis() <= cacheModel.getValide()) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.log("otter, 准备重新加载网络URL黑名单数据...");
        ApiRequest request = new ApiRequest("api/security/security_base10");
        request.setResponseClass(BlackWebsiteModel.class);
        // Failures are ignored, so the callback is not called and any stale cached list stays in
        // use.
        request.setCallback(new ApiRequest.RequestCallback2() {
            @Override
            public void requestFailed(ApiRequest request, int status, String error) {
            }

            @Override
            public void requestFinished(ApiRequest request) {
                BlackWebsiteModel model = (BlackWebsiteModel) request.decryptModel(AppConfig.baseKeyOne);
                if (model != null) {
                    // The server gives the lifetime in hours, e.g. 24 sets the expiry to now +
                    // 86,400,000 ms.
                    long cachedHours = model.getCache();
                    try {
                        // An empty or missing server list leaves the current URLs and cache entry
                        // untouched and skips the callback.
                        if (CommonUtils.isNotEmptyCollection(model.getList())) {
                            urls.clear();
                            urls = model.getList();

                            CacheBlackWebsiteUrlModel cacheModel = new CacheBlackWebsiteUrlModel();
                            cacheModel.setUrls(urls);
                            Logger.log("otter, 准备重新加载网络URL黑名单数据  requestFinished...urls size: " + urls.size());
                            cacheModel.setValide(System.currentTimeMillis() + cachedHours * 60 * 60 * 1000);
                            CacheUtils.putCacheValue(targetKey, com.alibaba.fastjson.JSON.toJSONString(cacheModel));

                            if (callback != null) {
                                callback.onLoaded(urls);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).sendRequest(0);
    }

    /**
     * The callback runs at once when data is in memory, otherwise from the cache read or the
     * request callback.
     */
    public void fetchBlackUrls(final BlackWebsiteCallback callback) {
        if (urls == null || urls.isEmpty()) {
            loadUrls(callback);
        } else {
            if (callback != null) {
                callback.onLoaded(urls);
            }
        }
    }

    public interface BlackWebsiteCallback {
        void onLoaded(ArrayList urls);
    }
}
