/*
 * Keeps one process-wide list of recommended movie URLs and delivers it through a callback.
 * fetchRecommendUrls answers from memory when the list is filled. Otherwise loadUrls reads the
 * persisted cache entry and treats it as fresh for three days after the entry's time. It reloads
 * from the server when the entry is missing, empty, unreadable or older. Expiry is judged from the
 * cache entry's own timestamp rather than a lifetime sent by the server. Stale cached URLs are
 * delivered first, so a callback can run twice.
 */
package app.urlcache;

import app.util2.Logger;

import com.fenvirel.cache.model.CacheValue;
import com.fenvirel.chatroom.model.CacheRecommendUrlModel;
import com.fenvirel.chatroom.model.RecommendUrl;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.List;

import app.util2.CacheUtils;
import app.util2.CommonUtils;

public class RecommendUrlCache {
    /**
     * Empty means not loaded; once filled, the list is returned without any age check.
     */
    private List urls = new ArrayList<>();
    private static RecommendUrlCache instance;

    private RecommendUrlCache() {
    }

    public static synchronized RecommendUrlCache getInstance() {
        if (instance == null) {
            instance = new RecommendUrlCache();
        }
        return instance;
    }

    private void loadUrls(final RecommendUrlCallback callback) {
        String targetKey = "recommend_movie_urls_prefix";

        //1.查看缓存中是否有数据
        CacheValue cacheValue = CacheUtils.getCacheValue(targetKey);

        if (cacheValue != null) {
            // A parse failure is only printed, and the server is then asked for fresh data.
            try {
                CacheRecommendUrlModel cacheModel = com.alibaba.fastjson.JSON.parseObject(cacheValue.value, CacheRecommendUrlModel.class);
                if (cacheModel != null && cacheModel.getUrls() != null && !cacheModel.getUrls().isEmpty()) {
                    urls = cacheModel.getUrls();
                    // 259200000 ms is three days, the same period checked below; the logged
                    // seconds go negative once the entry is older.
                    Logger.log("otter, 获取到缓存URL数据"
                            + " 条数: " + urls.size()
                            + " 缓存有效时间: " + (259200000 + cacheValue.getTime() - System.currentTimeMillis()) / 1000 + " s");
                    if (callback != null) {
                        callback.onLoaded(urls);
                    }
                    // 3 * 24 * 60 * 60 * 1000 = 259,200,000, which fits in int before being
                    // widened to long.
                    long cachedTime = 3 * 24 * 60 * 60 * 1000;
                    if (System.currentTimeMillis() - cacheValue.getTime() < cachedTime) {
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Logger.log("otter, 准备重新加载网络推荐URL数据...");
        ApiRequest request = new ApiRequest("api/space/get_movie_urls");
        request.setCallback(new ApiRequest.RequestCallback2() {
            // On failure the callback gets the empty list only if nothing was loaded, so a caller
            // already served stale cache data is not called a second time.
            @Override
            public void requestFailed(ApiRequest request, int status, String error) {
                if (callback != null && urls.isEmpty()) {
                    callback.onLoaded(urls);
                }
            }

            @Override
            public void requestFinished(ApiRequest request) {
                // The "urls" value is turned into text and parsed below as a JSON array of
                // RecommendUrl.
                String tempUrls = String.valueOf(request.getDataObject().get("urls"));
                Logger.log("otter, 准备重新加载网络推荐URL数据  requestFinished...urls: " + tempUrls);
                if (CommonUtils.isNotEmptyText(tempUrls)) {
                    try {
                        List urlsTemp = com.alibaba.fastjson.JSON.parseArray(tempUrls, RecommendUrl.class);
                        // An empty array keeps the current list and cache entry and skips the
                        // callback.
                        if (urlsTemp!= null && !urlsTemp.isEmpty()) {
                            // The field is replaced; the list object handed to earlier callbacks
                            // is left intact.
                            urls = urlsTemp;

                            CacheRecommendUrlModel cacheModel = new CacheRecommendUrlModel();
                            cacheModel.setUrls(urls);
                            // No expiry is stored with the entry; the next load judges freshness
                            // from the entry's time.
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

    public void fetchRecommendUrls(final RecommendUrlCallback callback) {
        if (urls == null || urls.isEmpty()) {
            loadUrls(callback);
        } else {
            if (callback != null) {
                callback.onLoaded(urls);
            }
        }
    }

    public interface RecommendUrlCallback {
        void onLoaded(List urls);
    }
}
