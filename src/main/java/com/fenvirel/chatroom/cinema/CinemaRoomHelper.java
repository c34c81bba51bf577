/*
 * Caches room ids per target in the IM settings store and keeps a list of favorite video URLs.
 * getMapRoom and getCinemaRoom first read a stored id. If there is none, they ask the server to
 * generate a room, store a positive room_id under the same key and pass it to the RoomCallback, so
 * later calls answer from the store without a request. Favorites live in a static UrlFavorites
 * cache backed by one JSON string setting. getFavorites loads that cache on demand, and
 * addFavorite and removeFavorite change it and write the whole list back.
 */
package com.fenvirel.chatroom.cinema;

import com.alibaba.fastjson.JSON;
import com.fenvirel.chatroom.model.UrlFavorites;
import com.fenvirel.chatroom.model.UrlFavoritesModel;
import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.web.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;

public abstract class CinemaRoomHelper {
    /**
     * Shared in-memory copy of the stored favorites. It is null until the first load or add, and
     * it may hold an empty model list.
     */
    private  static  UrlFavorites  cachedFavorites;



    public  static  void  addFavorite(UrlFavoritesModel model){
        // The getFavorites call also loads the cache from storage, so an existing list is appended
        // to rather than replaced. A fresh object is made only when nothing is stored.
        if(!CommonUtils.isNotEmptyCollection(getFavorites()) || cachedFavorites==null){
            cachedFavorites=new UrlFavorites();
        }
        cachedFavorites.addOneModel(model);
        saveFavorites(JSON.toJSONString(cachedFavorites));

    }

    /**
     * Writing 0 makes the next getCinemaRoom for type 1 or 2 request a new room. Type 3 ids under
     * the paid cinema key and map room ids are not cleared here.
     */
    public static void resetRoomId(long targetId) {
        String key = roomKey(targetId);
        ImDbOpera.getInstance().updateLongSetting(key, 0L);
    }

    public  static  void  removeFavorite(UrlFavoritesModel model){
        // When no favorites exist, nothing is removed or written.
        if(CommonUtils.isNotEmptyCollection(getFavorites())&& cachedFavorites!=null){
            cachedFavorites.delOneModel(model);
            saveFavorites(JSON.toJSONString(cachedFavorites));
        }
    }

    /**
     * Prefers the cache and falls back to getFavorites, which may load from storage. Returns 0
     * when there are no favorites.
     */
    public  static  int  getFavoriteCount(){
        if(cachedFavorites!=null){
            ArrayList<UrlFavoritesModel> models = cachedFavorites.getModels();
            if(models!=null && models.size()>0){
                return  models.size();
            }
        }
        ArrayList saves = getFavorites();
        if(saves.size()>0){
            return  saves.size();
        }
        return  0;
    }

    private static String loadFavoritesJson() {
        return ImDbOpera.getInstance().getStringSetting("network_video_favorites","");
    }



    public static void getMapRoom(long targetId, RoomCallback callback) {

        // A non-positive target fails at once without a request. The callback must be non-null on
        // this path.
        if(targetId<=0){
            callback.onGetError();
            return;
        }
        String key = mapRoomKey(targetId);
        long roomId = ImDbOpera.getInstance().getLongSetting(key, 0L);
        // 0 is both the default for a missing key and the value left by resetRoomId, so either
        // case leads to a new request.
        if (roomId <= 0) {
            HashMap map=new HashMap();
            map.put("target_id",targetId);
            new ApiRequest("api/room/generate_map_room",map).setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFinished(ApiRequest request) {
                    // A positive id is stored before it is reported. From then on the cached
                    // branch below answers without a request, until the key is reset.
                    long room_id = request.getDataObject().getLongValue("room_id");
                    if (room_id > 0) {
                        ImDbOpera.getInstance().updateLongSetting(key, room_id);
                        if(callback!=null){
                            callback.onGetRoomId(room_id);
                        }
                    }else{
                        if(callback!=null){
                            callback.onGetError();
                        }
                    }
                }

                @Override
                public void requestFailed(ApiRequest request, int errorCode, String message) {
                    if(callback!=null){
                        callback.onGetError();
                    }
                }
            }).sendRequest(0);
        }else{
            if(callback!=null){
                callback.onGetRoomId(roomId);
            }
        }
    }

    private static String mapRoomKey(long targetId) {
        // For target 42 the key is map_room_id_prefix__42. Each kind of room has its own prefix,
        // so the same target can hold different ids.
        return "map_room_id_prefix__"+targetId;

    }
    private static String payCinemaKey(long targetId) {
        return "pay_cinema_prefix__"+targetId;

    }

    public static void getCinemaRoom(int targetType, long targetId,boolean start, RoomCallback callback) {
        // Only types 1 to 3 with a positive target are accepted. Anything else fails at once, and
        // callback must then be non-null.
        if(targetType<1 || targetType> 3||targetId<=0){
            callback.onGetError();
            return;
        }

        // type 3 rooms are cached under the paid cinema key
        String key = (targetType == 3)?payCinemaKey(targetId):roomKey(targetId);
        // Example: type 3 with target 42 reads pay_cinema_prefix__42. Types 1 and 2 with target 42
        // share room_id_prefix__42.
        long roomId = ImDbOpera.getInstance().getLongSetting(key, 0L);
        if (roomId <= 0) {
            // The delayed request runs on the main thread after 2500 ms. It uses RoomIdCallback,
            // which stores and reports the id the same way as the inline callback below. The
            // method returns before any result arrives.
            if(targetType==3 && !start){
                // not started yet: request the room after a short delay
                BitmapUtil.postToMainDelayed(()->{
                    HashMap map=new HashMap();
                    map.put("type",targetType);
                    map.put("target_id",targetId);
                    new ApiRequest("api/room/generate_cinema_room",map)
                            .setCallback(new RoomIdCallback(key,callback))
                            .sendRequest(0);
                },2500L);
                return;
            }
            HashMap map=new HashMap();
            map.put("type",targetType);
            map.put("target_id",targetId);
            new ApiRequest("api/room/generate_cinema_room",map).setCallback(new ApiRequest.RequestCallback2() {
                @Override
                public void requestFinished(ApiRequest request) {
                    long room_id = request.getDataObject().getLongValue("room_id");
                    if (room_id > 0) {
                        ImDbOpera.getInstance().updateLongSetting(key, room_id);
                        if(callback!=null){
                            callback.onGetRoomId(room_id);
                        }
                    }else{
                        if(callback!=null){
                            callback.onGetError();
                        }
                    }
                }

                @Override
                public void requestFailed(ApiRequest request, int errorCode, String message) {
                    if(callback!=null){
                        callback.onGetError();
                    }
                }
            }).sendRequest(0);
        }else{
            if(callback!=null){
                callback.onGetRoomId(roomId);
            }
        }
    }

    private static String roomKey(long targetId) {
        return "room_id_prefix__"+targetId;
    }

    public interface RoomCallback {
        void onGetRoomId(long roomId);
        void  onGetError();
    }

    /**
     * Returns a new list on each call, so changing it leaves the cache untouched. While the cache
     * holds no models, every call reads storage again, and an empty stored string gives an empty
     * list.
     */
    public static ArrayList  getFavorites(){


        if(cachedFavorites != null && CommonUtils.isNotEmptyCollection(cachedFavorites.getModels())){
            return new ArrayList<>(cachedFavorites.getModels());
        }

        String str = loadFavoritesJson();
        if(CommonUtils.isNotEmptyText(str)){
            // Replaces the cache even when the parsed object has no models.
            cachedFavorites = JSON.parseObject(str,UrlFavorites.class);
            if(cachedFavorites!=null && CommonUtils.isNotEmptyCollection(cachedFavorites.getModels())){
                return new ArrayList<>(cachedFavorites.getModels());
            }
        }

        return  new ArrayList();



    }

    /**
     * Overwrites the whole stored list with the given JSON.
     */
    private static void saveFavorites(String jsonData) {
        ImDbOpera.getInstance().updateStringSetting("network_video_favorites",jsonData);
    }


}
