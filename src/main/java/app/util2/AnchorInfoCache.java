/*
 * Resolves anchor info models by uid through three tiers: the shared in-memory Hashtable, a JSON
 * copy kept in ImDbOpera string settings under "anchor_info_" plus the uid, and the
 * api/synchos/anchor_info request. fetchAnchorInfo and getAnchorInfo check memory, then the stored
 * JSON, and only then send the request, while requestAnchorInfo goes straight to the request.
 * Every non-null response gets validTime stamped with the receipt time and is written to both
 * tiers, so any later lookup sees it. Stored copies count as fresh for one hour, except the
 * session user's own entry, which getMyAnchorInfo returns at any age.
 */
package app.util2;

import app.util2.Logger;

import com.alibaba.fastjson.JSON;
import com.fenvirel.base.AppConfig;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.ImUtils;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenwall.model.SSAnchorInfoModel;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public abstract class AnchorInfoCache {
    /** 内存缓存：uid -> 主播信息 */
    public static Hashtable anchorInfoCache = new Hashtable();
    /** 上次拉取自己 anchor_info（网络）的时间 */
    private static long lastRequestTime = 0;
    /** 已发起的自己 anchor_info 网络同步次数 */
    private static long requestCount = 0;

    /**
     * 读取主播信息：先查内存与本地数据库缓存，未命中或已过期时异步从网络拉取。
     */
    public static SSAnchorInfoModel fetchAnchorInfo(long anchorUid) {
        // A memory hit skips both the stored copy and the network.
        if (anchorInfoCache != null && !anchorInfoCache.isEmpty() && anchorInfoCache.containsKey(anchorUid)) {
            return (SSAnchorInfoModel) anchorInfoCache.get(anchorUid);
        }

        // Holds the parsed stored model. If that copy is older than an hour it stays set, so the
        // method returns the stale copy while the request refreshes both tiers. For example, a
        // copy stamped 90 minutes ago is returned now, and the fresh data only appears on a later
        // call. Nothing stored, or a parse error, returns null.
        SSAnchorInfoModel anchorInfoModel = null;
        try {
            String anchorInfoStr = ImDbOpera.getInstance()
                    .getStringSetting("anchor_info_" + anchorUid, "");
            if (CommonUtils.isNotEmptyText(anchorInfoStr)) {
                anchorInfoModel = JSON.parseObject(anchorInfoStr, SSAnchorInfoModel.class);
                if (anchorInfoModel != null) {
                    // The window is 3,600,000 ms measured from validTime, which the response
                    // callbacks and updateMyAnchorInfo set to the time the data arrived.
                    if (System.currentTimeMillis() - anchorInfoModel.getValidTime() < 60 * 60 * 1000L) {
                        if (anchorInfoCache != null) {
                            anchorInfoCache.put(anchorUid, anchorInfoModel);
                        }
                        return anchorInfoModel;
                    }
                }
            }
        } catch (Exception e) {
            // DB or JSON errors fall through to the network request instead of ending the lookup.
            e.printStackTrace();
        }

        //异步去进行获取anchor_info
        Map<String, Object> params = new HashMap<>();
        // Every request in this class sends these same four parameters; only anchor_uid varies.
        params.put("anchor_uid", anchorUid);
        params.put("visit_homepage", 0);
        params.put("area", AppConfig.getRegionCode());
        params.put("os", SessionManager.getInstance().getStatusCode());
        ApiRequest request = new ApiRequest("api/synchos/anchor_info", params);
        request.setResponseClass(SSAnchorInfoModel.class);

        // This callback has no listener. A response only fills the memory and stored tiers, and a
        // failure is dropped, so callers see the new data on their next lookup.
        request.setCallback(new ApiRequest.RequestCallback2() {
                    @Override
                    public void requestFinished(final ApiRequest request) {
                        BitmapUtil.runOnWorker(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    SSAnchorInfoModel anchorInfoModel = (SSAnchorInfoModel) request.getDataModel();
                                    if (anchorInfoModel != null) {
                                        // validTime is stamped before serialising, so the stored
                                        // JSON carries the receipt time that the one-hour check
                                        // reads.
                                        anchorInfoModel.setValidTime(System.currentTimeMillis());

                                        if (anchorInfoCache != null) {
                                            anchorInfoCache.put(anchorUid, anchorInfoModel);
                                        }
                                        ImDbOpera.getInstance().updateStringSetting("anchor_info_" + anchorUid,
                                                JSON.toJSONString(anchorInfoModel));

                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }


                    @Override
                    public void requestFailed(ApiRequest request, int resultCode, String resultDesc) {
                    }
                }
        ).execute();

        return anchorInfoModel;
    }

    /**
     * 尝试从本地读取对应uid的anchor_info，如果本地没有，或者本地时效已经超过一小时，则进行网络获取
     * 如果是自己的uid且没有数据，返回false，否则返回true
     */
    public static boolean getAnchorInfo(long anchorUid, boolean loadFristLocal, final AnchorInfoListener mAnchorInfoListener) {
        // 如果是我的anchor信息，直接取自己的信息
        if (anchorUid == SessionManager.getInstance().getUserId()) {
            // For the session user the answer comes synchronously from getMyAnchorInfo, which
            // ignores age and never waits for the network. With no listener the method returns
            // false even when data exists.
            if (mAnchorInfoListener != null) {
                SSAnchorInfoModel anchorInfoModel = getMyAnchorInfo();
                if (anchorInfoModel != null) {
                    mAnchorInfoListener.onResult(true, anchorInfoModel);
                    return true;
                } else {
                    // getMyAnchorInfo may have sent a rate-limited request here, but that
                    // request's result is never reported to this listener.
                    mAnchorInfoListener.onResult(false, null);
                    return false;
                }
            } else {
                return false;
            }
        }

        // 内存缓存如果存在，直接返回
        if (anchorInfoCache != null && !anchorInfoCache.isEmpty() && anchorInfoCache.containsKey(anchorUid)) {
            // Memory hits are reported synchronously on the caller's thread. The method returns
            // true even without a listener.
            if (mAnchorInfoListener != null) {
                Logger.log("otter,  getAnchorInfo \u5185\u5b58\u7f13\u5b58\u6570\u636e:    model: " + anchorInfoCache.get(anchorUid));
                mAnchorInfoListener.onResult(true, (SSAnchorInfoModel) anchorInfoCache.get(anchorUid));
            }
            return true;
        }

        SSAnchorInfoModel anchorInfoModel = null;
        // Set only when the stored copy is strictly older than one hour. At exactly 3,600,000 ms
        // neither branch holds, so the copy is neither used nor reported early.
        boolean expired = false;
        //先本地获取对应anchorUid的信息，并且判断本地时效
        try {
            String anchorInfoStr = ImDbOpera.getInstance()
                    .getStringSetting("anchor_info_" + anchorUid, "");
            if (CommonUtils.isNotEmptyText(anchorInfoStr)) {
                anchorInfoModel = JSON.parseObject(anchorInfoStr, SSAnchorInfoModel.class);
                if (anchorInfoModel != null) {
                    if (System.currentTimeMillis() - anchorInfoModel.getValidTime() < 60 * 60 * 1000L) {
                        if (anchorInfoCache != null) {
                            anchorInfoCache.put(anchorUid, anchorInfoModel);
                        }
                        if (mAnchorInfoListener != null) {
                            Logger.log("otter,  getAnchorInfo \u672c\u5730\u6570\u636e\u5e93\u7f13\u5b58\u6570\u636e:    model: " + anchorInfoModel);
                            mAnchorInfoListener.onResult(true, anchorInfoModel);
                        }

                        return true;
                    } else {
                        expired = anchorInfoModel != null && (System.currentTimeMillis() - anchorInfoModel.getValidTime() > 60 * 60 * 1000L);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 本地数据已过期但允许先用本地数据时，先回调本地数据
        if (loadFristLocal && expired) {
            // The stale copy also goes into memory. Until the response replaces it, later lookups
            // hit memory and receive this stale model with good set to true.
            if (anchorInfoCache != null && anchorInfoModel != null) {
                anchorInfoCache.put(anchorUid, anchorInfoModel);
            }
            if (mAnchorInfoListener != null) {
                Logger.log("otter,  getAnchorInfo \u672c\u5730\u6570\u636e\u5e93\u7f13\u5b58\u6570\u636e:    model: " + anchorInfoModel);
                // Answering here with the stale copy is what makes AnchorInfoCallback skip its
                // success, empty and error callbacks for this request. Its requestFailed still
                // reports false.
                mAnchorInfoListener.onResult(true, anchorInfoModel);
            }
        }

        //异步去进行获取anchor_info
        Map<String, Object> params = new HashMap<>();
        params.put("anchor_uid", anchorUid);
        params.put("visit_homepage", 0);
        params.put("area", AppConfig.getRegionCode());
        params.put("os", SessionManager.getInstance().getStatusCode());
        ApiRequest request = new ApiRequest("api/synchos/anchor_info", params);
        request.setResponseClass(SSAnchorInfoModel.class);

        // The two flags tell the callback whether the listener was already answered with the stale
        // copy.
        AnchorInfoCallback callback = new AnchorInfoCallback(anchorUid, mAnchorInfoListener, loadFristLocal, expired);
        request.setCallback(callback).execute();

        // Returns true for any uid other than the session user, whether or not data is found;
        // results arrive through the listener.
        return true;
    }

    /**
     * 获取自己的anchorInfo信息
     */
    public static SSAnchorInfoModel getMyAnchorInfo() {
        long userId = SessionManager.getInstance().getUserId();
        // Zero or negative means there is no session user, so nothing is read or requested.
        if (userId <= 0) {
            return null;
        }

        // Unlike the other lookups, neither the memory copy nor the stored copy is checked against
        // the one-hour window here.
        SSAnchorInfoModel anchorInfoModel = null;
        // 缓存如果存在，直接返回
        if (anchorInfoCache != null && !anchorInfoCache.isEmpty() && anchorInfoCache.containsKey(userId)) {
            Logger.log("otter,  getAnchorInfo \u5185\u5b58\u7f13\u5b58\u6570\u636e:    model: " + anchorInfoCache.get(userId));
            return (SSAnchorInfoModel) anchorInfoCache.get(userId);
        }

        //先本地获取对应anchorUid的信息
        try {
            String anchorInfoStr = ImDbOpera.getInstance()
                    .getStringSetting("anchor_info_" + userId, "");
            if (CommonUtils.isNotEmptyText(anchorInfoStr)) {
                anchorInfoModel = JSON.parseObject(anchorInfoStr, SSAnchorInfoModel.class);
                // The stored copy is promoted to memory so the next call skips the DB read.
                if (anchorInfoModel != null) {
                    if (anchorInfoCache != null) {
                        anchorInfoCache.put(userId, anchorInfoModel);
                    }
                    Logger.log("otter,  getAnchorInfo \u672c\u5730\u6570\u636e\u5e93\u7f13\u5b58\u6570\u636e:    model: " + anchorInfoModel);
                    return anchorInfoModel;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //本地没有数据时，限频异步同步anchor_info
        if (System.currentTimeMillis() - lastRequestTime > 60000 && requestCount <= 3) {
            // Time and count are updated before sending, so a request that fails still uses up one
            // of the four attempts and starts a new 60-second gap.
            lastRequestTime = System.currentTimeMillis();
            requestCount++;

            //异步获取当前自己anchor信息
            Map<String, Object> params = new HashMap<>();
            params.put("anchor_uid", userId);
            params.put("visit_homepage", 0);
            params.put("area", AppConfig.getRegionCode());
            params.put("os", SessionManager.getInstance().getStatusCode());
            ApiRequest request = new ApiRequest("api/synchos/anchor_info", params);
            request.setResponseClass(SSAnchorInfoModel.class);

            request.setCallback(new ApiRequest.RequestCallback2() {
                        @Override
                        public void requestFinished(final ApiRequest request) {
                            BitmapUtil.runOnWorker(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        SSAnchorInfoModel anchorInfoModel = (SSAnchorInfoModel) request.getDataModel();
                                        if (anchorInfoModel != null) {
                                            anchorInfoModel.setValidTime(System.currentTimeMillis());

                                            if (anchorInfoCache != null) {
                                                // userId is the value captured when the method ran,
                                                // so the response is filed under that uid even if
                                                // the session changes meanwhile.
                                                anchorInfoCache.put(userId, anchorInfoModel);
                                            }
                                            ImDbOpera.getInstance().updateStringSetting("anchor_info_" + userId,
                                                    JSON.toJSONString(anchorInfoModel));

                                            //更新session中的数据
                                            SessionManager.update(anchorInfoModel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }


                        @Override
                        public void requestFailed(ApiRequest request, int resultCode, String resultDesc) {
                        }
                    }
            ).execute();
        }

        // Returned whenever neither tier has data, whether or not a request was sent. The response
        // only shows up on a later call.
        return null;
    }

    /**
     * 直接向服务器发送请求，下载anchor_info，获取到的数据依旧进行缓存
     * 如果是自己的uid且没有数据，返回false，否则返回true
     */
    public static boolean requestAnchorInfo(long anchorUid,
                                            final AnchorInfoListener listener) {
        // The own uid is handled as in getAnchorInfo: answered synchronously from getMyAnchorInfo,
        // returning false when the listener is null or no data is held.
        if (anchorUid == SessionManager.getInstance().getUserId()) {
            if (listener != null) {
                SSAnchorInfoModel anchorInfoModel = getMyAnchorInfo();
                if (anchorInfoModel != null) {
                    listener.onResult(true, anchorInfoModel);
                    return true;
                } else {
                    listener.onResult(false, null);
                    return false;
                }
            } else {
                return false;
            }
        }

        //异步去进行获取anchor_info
        Map<String, Object> params = new HashMap<>();
        params.put("anchor_uid", anchorUid);
        params.put("visit_homepage", 0);
        params.put("area", AppConfig.getRegionCode());
        params.put("os", SessionManager.getInstance().getStatusCode());
        ApiRequest request = new ApiRequest("api/synchos/anchor_info", params);
        request.setResponseClass(SSAnchorInfoModel.class);

        // Unlike getAnchorInfo, every outcome reaches the listener. A model gives true; a null
        // model, an exception, or requestFailed gives false. Each listener call is posted through
        // BitmapUtil.runOnWorker.
        ApiRequest.RequestCallback2 callback = new ApiRequest.RequestCallback2() {
            @Override
            public void requestFinished(final ApiRequest request) {
                BitmapUtil.runOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SSAnchorInfoModel anchorInfoModel = (SSAnchorInfoModel) request.getDataModel();
                            if (anchorInfoModel != null) {
                                anchorInfoModel.setValidTime(System.currentTimeMillis());

                                if (anchorInfoCache != null) {
                                    anchorInfoCache.put(anchorUid, anchorInfoModel);
                                }
                                ImDbOpera.getInstance().updateStringSetting("anchor_info_" + anchorUid,
                                        JSON.toJSONString(anchorInfoModel));

                                if (listener != null) {
                                    Logger.log("otter,  getAnchorInfo \u83b7\u53d6\u7f51\u7edc\u6570\u636e:    anchorInfoModel: " + anchorInfoModel);
                                    listener.onResult(true, anchorInfoModel);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onResult(false, null);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Also reached when the listener's own onResult(true, ...) throws, so
                            // the listener can be called twice for one response.
                            if (listener != null) {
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
        };
        request.setCallback(callback).execute();

        // True as soon as the request is sent; it says nothing about the outcome.
        return true;
    }

    /**
     * Accepts JSON for any user. The model is cached and stored under its own getUserId, and only
     * the branch below treats the session user differently. Empty text or a parse error leaves
     * both tiers untouched.
     */
    public static void updateMyAnchorInfo(String anchorInfoJson) {
        try {
            if (CommonUtils.isNotEmptyText(anchorInfoJson)) {
                SSAnchorInfoModel anchorInfoModel = JSON.parseObject(anchorInfoJson, SSAnchorInfoModel.class);
                if (anchorInfoModel != null) {
                    // The receipt time replaces any validTime carried in the JSON, so this entry
                    // counts as fresh for the next hour.
                    anchorInfoModel.setValidTime(System.currentTimeMillis());
                    if (anchorInfoCache != null) {
                        anchorInfoCache.put(anchorInfoModel.getUserId(), anchorInfoModel);
                    }
                    //记录数据库，以便下次启动可以直接使用
                    Logger.logFormat("otter,  updateMyAnchorInfo \u7f13\u5b58\u6570\u636e\u5230\u672c\u5730\u6570\u636e\u5e93:    model: %s", anchorInfoJson);
                    // The re-serialized model is stored here, not the original JSON. The stored
                    // copy therefore carries the validTime set above, and the one-hour check on
                    // the next read uses that value.
                    ImDbOpera.getInstance().updateStringSetting("anchor_info_" + anchorInfoModel.getUserId(),
                            JSON.toJSONString(anchorInfoModel));

                    // For the session user the session data is refreshed. For anyone else, the
                    // portrait and name are passed to ImUtils.updateContactAvatar through
                    // BitmapUtil.runOnWorker.
                    if (SessionManager.getInstance().getUserId() == anchorInfoModel.getUserId()) {
                        //更新session中的数据
                        SessionManager.update(anchorInfoModel);
                    }else {
                        //更新联系人头像
                        BitmapUtil.runOnWorker(() -> {
                            ImUtils.updateContactAvatar(anchorInfoModel.getUserId(), anchorInfoModel.getPortrait(),
                                    anchorInfoModel.getUserName());
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 主播信息获取结果回调
     */
    public interface AnchorInfoListener {
        /**
         * good is true together with a model, including a stale stored copy reported early by
         * getAnchorInfo. Every failure path here passes false with null.
         */
        void onResult(boolean good, SSAnchorInfoModel anchorInfoModel);
    }
}
