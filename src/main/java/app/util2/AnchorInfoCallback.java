/*
 * Completes the network step of AnchorInfoCache.getAnchorInfo. On a non-null response it stamps
 * validTime, writes the model to the shared memory table and to the stored JSON setting, then
 * reports to the listener unless that listener was already given an expired stored copy. All the
 * work, listener calls included, is posted through BitmapUtil.runOnWorker. The two flags captured
 * at construction decide whether the listener hears success, empty or error results.
 */
package app.util2;

import app.util2.Logger;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.web.ApiRequest;

class AnchorInfoCallback implements ApiRequest.RequestCallback2 {
    final long anchorUid;
    final AnchorInfoCache.AnchorInfoListener listener;
    /**
     * Holds getAnchorInfo's loadFristLocal argument.
     */
    final boolean useCache;
    /**
     * True only when a stored copy existed and was more than an hour old.
     */
    final boolean cacheStale;

    AnchorInfoCallback(long anchorUid, AnchorInfoCache.AnchorInfoListener listener,
                       boolean loadFristLocal, boolean expired) {
        this.anchorUid = anchorUid;
        this.listener = listener;
        this.useCache = loadFristLocal;
        this.cacheStale = expired;
    }

    @Override
    public void requestFinished(final ApiRequest request) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    SSAnchorInfoModel anchorInfoModel = (SSAnchorInfoModel) request.getDataModel();
                    if (anchorInfoModel != null) {
                        anchorInfoModel.setValidTime(System.currentTimeMillis());

                        if (AnchorInfoCache.anchorInfoCache != null) {
                            AnchorInfoCache.anchorInfoCache.put(anchorUid, anchorInfoModel);
                        }
                        ImDbOpera.getInstance().updateStringSetting("anchor_info_" + anchorUid,
                                JSON.toJSONString(anchorInfoModel));

                        // 已先回调过过期的本地数据时，不再回调
                        if (listener != null && (!useCache || !cacheStale)) {
                            Logger.log("otter,  getAnchorInfo \u83b7\u53d6\u7f51\u7edc\u6570\u636e:    anchorInfoModel: " + anchorInfoModel);
                            listener.onResult(true, anchorInfoModel);
                        }
                    } else {
                        if (listener != null && (!useCache || !cacheStale)) {
                            listener.onResult(false, null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null && (!useCache || !cacheStale)) {
                        listener.onResult(false, null);
                    }
                }
            }
        });
    }


    @Override
    public void requestFailed(ApiRequest request, int resultCode, String resultDesc) {
        BitmapUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onResult(false, null);
                }
            }
        });
    }
}
