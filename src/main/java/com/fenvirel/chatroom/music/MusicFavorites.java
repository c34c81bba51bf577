/*
 * Keeps the user's network music favorites as one JSON document in a string setting, with a static
 * UrlFavorites cache in front. loadFavorites fills the cache from storage when it is empty, and
 * add and remove change the cache and then write the whole document back. Also resolves a music
 * room id for a target. It serves the id from a per-target long setting when one is stored, and
 * otherwise asks the server to generate one and stores the answer.
 */
package com.fenvirel.chatroom.music;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.model.UrlFavorites;
import com.fenvirel.chatroom.model.UrlFavoritesModel;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import app.util2.CommonUtils;

/**
 * Network music favorites and music room id lookup.
 */
public abstract class MusicFavorites {
    public static void addFavorite(UrlFavoritesModel favorite) {
        // Loading first refreshes the cache from storage, so a favorite joins the stored list
        // rather than an empty one; with nothing stored, a fresh UrlFavorites is started.
        ArrayList<UrlFavoritesModel> currentFavorites = loadFavorites();
        if (!CommonUtils.isNotEmptyCollection(currentFavorites) || favorites == null) {
            favorites = new UrlFavorites();
        }

        favorites.addOneModel(favorite);
        // The whole list is serialized and saved on every change.
        saveFavorites(JSON.toJSONString(favorites));
    }

    public static void removeFavorite(UrlFavoritesModel favorite) {
        // With no stored favorites there is nothing to delete, and storage is left untouched.
        if (!CommonUtils.isNotEmptyCollection(loadFavorites()) || favorites == null) {
            return;
        }

        favorites.delOneModel(favorite);
        saveFavorites(JSON.toJSONString(favorites));
    }

    public static int getFavoriteCount() {
        if (favorites != null) {
            ArrayList<UrlFavoritesModel> models = favorites.getModels();
            if (models != null && models.size() > 0) {
                return models.size();
            }
        }
        // Cache empty or absent: falls back to loadFavorites, which returns an empty list rather
        // than null, so the count is 0 then.
        ArrayList<UrlFavoritesModel> models = loadFavorites();
        return models.size() > 0 ? models.size() : 0;
    }

    private static String loadFavoritesJson() {
        return ImDbOpera.getInstance().getStringSetting("network_music_favorites", "");
    }

    public interface RoomIdCallback {
        void onGetRoomId(long roomId);
        void onGetError();
    }
    public static void getMusicRoomId(int type, long targetId, RoomIdCallback callback) {
        // Only types 1 and 2 with a positive target are accepted; anything else fails at once
        // without a request.
        if (type < 1 || type > 2 || targetId <= 0) {
            callback.onGetError();
            return;
        }
        // Type 1 keeps the stored key of targetId alone; type 2 gets its own key, so the types
        // do not share a room id.
        final String settingKey = roomIdSettingKey(targetId) + (type == 1 ? "" : "_type_" + type);
        // Example: targetId 42 with type 2 reads key music_room_id_prefix__42_type_2. A stored
        // value of 0 or less counts as no room yet and triggers the server request.
        final long roomId = ImDbOpera.getInstance().getLongSetting(settingKey, 0L);
        if (roomId <= 0) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", type);
            params.put("target_id", targetId);
            new ApiRequest("api/room/generate_music_room", params)
                    .setCallback(new ApiRequest.RequestCallback2() {
                        @Override
                        public void requestFinished(ApiRequest apiRequest) {
                            // A room id of 0 or less from the server counts as failure and is not
                            // stored, so the next call asks again.
                            long roomId = apiRequest.getDataObject().getLongValue("room_id");
                            if (roomId > 0) {
                                ImDbOpera.getInstance().updateLongSetting(settingKey, roomId);
                                if (callback != null) callback.onGetRoomId(roomId);
                            }
                            else {
                                if (callback != null) callback.onGetError();
                            }
                        }

                        @Override
                        public void requestFailed(ApiRequest apiRequest, int errorCode, String errorDescription) {
                            if (callback != null) callback.onGetError();
                        }
                    })
                    .sendRequest(0);
        }
        else {
            if (callback != null) callback.onGetRoomId(roomId);
        }
    }

    private static String roomIdSettingKey(long targetId) {
        return "music_room_id_prefix__" + targetId;
    }

    private static void saveFavorites(String json) {
        ImDbOpera.getInstance().updateStringSetting("network_music_favorites", json);
    }

    private static UrlFavorites favorites;

    public static ArrayList loadFavorites() {
        if (favorites != null && CommonUtils.isNotEmptyCollection(favorites.getModels())) {
            // Returns a copy, so callers changing the list do not change the cache.
            return new ArrayList<>(favorites.getModels());
        }
        String favoritesJson = loadFavoritesJson();
        if (CommonUtils.isNotEmptyText(favoritesJson)) {
            // Parsing replaces the cache even when the parsed document has no models.
            favorites = JSON.parseObject(favoritesJson, UrlFavorites.class);
            if (favorites != null && CommonUtils.isNotEmptyCollection(favorites.getModels())) {
                return new ArrayList<>(favorites.getModels());
            }
        }
        return new ArrayList<>();
    }
}
