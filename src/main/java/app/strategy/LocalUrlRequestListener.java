/*
 * Handles the response to one strategy request sent to a host from DynamicNetManager's fixed local
 * list. A decryptable reply with at least one model is cached and delivered to the callback.
 * Otherwise DynamicNetManager.localIndex is advanced and loadFromLocal runs again, moving on to
 * HttpDns once the list is exhausted.
 */
package app.strategy;

import app.util2.Logger;

import app.crypto.AesCipher;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.network.model.DynamicStrategy;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;

import app.util2.BitmapUtil;
import app.util2.CacheUtils;
import app.util2.CommonUtils;

/**
 * One instance is created per request; it carries everything loadFromLocal needs to retry with the
 * same encrypted param.
 */
class LocalUrlRequestListener implements ApiRequest.RequestCallback2 {
    final DynamicNetManager manager;
    final DynamicNetManager.DynamicNetCallback callback;
    /**
     * Kept only to pass back to loadFromLocal, which needs it to start the HttpDns service when
     * the local hosts run out.
     */
    final Context context;
    final HashMap params;

    LocalUrlRequestListener(DynamicNetManager manager, DynamicNetManager.DynamicNetCallback callback, Context context, HashMap params){
        this.manager = manager;
        this.callback = callback;
        this.context = context;
        this.params = params;
    }

    @Override
    public void requestFailed(ApiRequest request, int errorId, String errorMsg) {
        // A transport failure moves to the next local host in the same way a bad reply does.
        BitmapUtil.runOnWorker(()->{
            DynamicNetManager.localIndex++;
            manager.loadFromLocal(context, params, callback);
        });
    }

    @Override
    public void requestFinished(ApiRequest request) {
        // A missing result becomes the text "null", which passes the emptiness check and reaches
        // decrypt; any decrypt or parse exception is caught and leads to the next host.
        Object object = request.getDataObject().get("result");
        String urls = String.valueOf(object);
        Logger.log("sloth, NetworkAccess 通过本地地址准备从网络重新加载动态策略数据  requestFinished...urls: "+urls);
        if(CommonUtils.isNotEmptyText(urls)){
            try {
                // The reply is decrypted with the same key that encrypted the request param.
                String result = AesCipher.decrypt(urls, AppConfig.baseKeyOne);
                DynamicStrategy strategy = JSON.parseObject(result, DynamicStrategy.class);
                // The expiry time is not checked here; a strategy with models is accepted and
                // cached as is, and loadDynamicStrategy judges its time on the next read.
                if(strategy != null && strategy.getModels() != null && !strategy.getModels().isEmpty()){
                    Logger.log("sloth, NetworkAccess 通过本地地址从网络获取到缓存动态策略数据 条数: " + strategy.getModels().size() + " 缓存有效时间: " + (strategy.getTime() - System.currentTimeMillis())/1000 + " s");
                    // Stored under the key that loadDynamicStrategy reads, so later loads can skip
                    // the network until the expiry time passes.
                    CacheUtils.putCacheValue("network_dynamic_prefix_v2", JSON.toJSONString(strategy));

                    BitmapUtil.runOnWorker(()->{
                        if (callback != null) {
                            callback.onResult(true, strategy);
                        }
                    });

                    // Returning here ends the chain, so neither the remaining local hosts nor
                    // HttpDns are tried.
                    return;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }

        // 当前地址无效，尝试下一个本地地址
        BitmapUtil.runOnWorker(()->{
            DynamicNetManager.localIndex++;
            manager.loadFromLocal(context, params, callback);
        });
    }
}
