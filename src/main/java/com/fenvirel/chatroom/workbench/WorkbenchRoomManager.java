/*
 * Resolves the id of the work room for a type and a target id. A positive id already stored in the
 * local long settings is used directly. Otherwise the server is asked to generate one, and a
 * positive result is stored before it is reported. The cache key depends only on target_id, so
 * different types with the same target share one stored id. The callback may be null. It is
 * invoked synchronously for bad input and cache hits, and from the request callbacks otherwise.
 */
package com.fenvirel.chatroom.workbench;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.web.ApiRequest;

import java.util.HashMap;
import java.util.Map;

public abstract class WorkbenchRoomManager {

    public static void fetchWorkRoomId(int type, long target_id, RoomIdCallback callback) {
        // Only types 1 to 3 and positive target ids are accepted. Anything else reports onGetError
        // at once without touching storage or the network.
        if (type < 1 || type > 3 || target_id <= 0) {
            if (callback != null) {
                callback.onGetError();
            }
            return;
        }
        final String key = buildRoomSettingKey(target_id);
        // A default of 0 means no stored id, and any value of 0 or less triggers the server
        // request.
        long roomId = ImDbOpera.getInstance().getLongSetting(key, 0);
        if (roomId <= 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("target_id", target_id);
            ApiRequest request = new ApiRequest("api/room/generate_work_room", params);
            request.setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFinished(ApiRequest req) {
                    // A room_id that is missing or 0 or less counts as an error and is not stored,
                    // so the next call asks the server again.
                    long rid = req.getDataObject().getLongValue("room_id");
                    if (rid > 0) {
                        ImDbOpera.getInstance().updateLongSetting(key, rid);
                        if (callback != null) {
                            callback.onGetRoomId(rid);
                        }
                    } else {
                        if (callback != null) {
                            callback.onGetError();
                        }
                    }
                }

                @Override
                public void requestFailed(ApiRequest req, int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onGetError();
                    }
                }
            });
            request.sendRequest(0);
        } else {
            if (callback != null) {
                // On a cache hit, onGetRoomId runs on the caller's thread before fetchWorkRoomId
                // returns.
                callback.onGetRoomId(roomId);
            }
        }
    }

    private static String buildRoomSettingKey(long target_id) {
        // For example, target 42 gives the key "workbench_room_id_prefix__42".
        return "workbench_room_id_prefix__" + target_id;
    }

    public interface RoomIdCallback {
        void onGetRoomId(long roomId);
        void onGetError();
    }
}
