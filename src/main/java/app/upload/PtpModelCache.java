/*
 * Holds an in-memory list of video transfer models for each room id, loaded from the ImDbOpera
 * database, and keeps additions and deletions in step with the database and with the files on
 * disk. The first lookup for a room reads its rows, drops those whose files are gone, corrects the
 * status fields of the rest and caches the surviving list. Later lookups return that same list
 * object. Add, remove, update and find all work through the cached list, and the instance methods
 * are synchronized, so callers that go through getInstance share one lock. The class also reads
 * and writes a per-room auto-accept flag in the settings table.
 */
package app.upload;

import app.util2.Logger;

import app.util2.FileSelectUtils;

import app.util2.CommonUtils;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.videoptp.VideoPtpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;

/**
 * PTP模型缓存管理类
 */
public class PtpModelCache {

    public static PtpModelCache instance;

    // roomId -> List<VideoPtpModel>
    private Hashtable modelsByRoom;

    public PtpModelCache() {
        // Keys are boxed room ids and values are the same mutable lists handed back to callers, so
        // a caller that modifies a returned list changes the cache.
        modelsByRoom = new Hashtable<Long, List<VideoPtpModel>>();
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized PtpModelCache getInstance() {
        if (instance == null) {
            instance = new PtpModelCache();
        }
        return instance;
    }

    /**
     * 加载指定房间的PTP模型列表。
     * 优先从缓存获取，缓存为空时从数据库加载并做文件校验与状态修正。
     */
    public synchronized List loadModelsForRoom(long roomId) {
        // A cached but empty list counts as a miss, so a room whose models were all removed is
        // re-read from the database on each call.
        if (modelsByRoom.containsKey(roomId) && CommonUtils.isNotEmptyCollection((Collection) modelsByRoom.get(roomId))) {
            return (List) modelsByRoom.get(roomId);
        }
        // Only the rows returned by this one call, made with the arguments 1 and 40, are
        // considered for the cache.
        List<VideoPtpModel> videoPtpModels = ImDbOpera.getInstance().loadMoreVideoPtpModel(1, 40, roomId);
        if (videoPtpModels != null && !videoPtpModels.isEmpty()) {
            List<VideoPtpModel> ptps = new ArrayList<VideoPtpModel>();
            for (VideoPtpModel model : videoPtpModels) {
                Logger.log("tracer-->ptp, 从数据库中加载的内容 uuid: " + model.getUuid() + " name: " + model.getName() + " from_type: " + model.getFrom_type() + " file_type: " + model.getFile_type() + " slice_status: " + model.getSlice_status() + " slice_size: " + model.getSlice_size() + " slice_path: " + model.getSlice_path());
                // Models with from_type 1 are checked against the video path (file_type 1) or
                // against both the video and slice paths. Every other from_type is checked against
                // the slice file only.
                if (model.getFrom_type().intValue() == 1) {
                    if (model.getFile_type().intValue() == 1) {
                        // When the file is missing, both the database row and the model's files
                        // are deleted, and the model is left out of the cached list.
                        if (!FileSelectUtils.fileExists(model.getPath())) {
                            ImDbOpera.getInstance().delOneVideoPtpModel(model.getUuid());
                            VideoPtpManager.getInstance().deleteFiles(model);
                        } else {
                            model.setStatus(1);
                            model.setSlice_status(1);
                            // Status corrections are made only on the in-memory object; this
                            // method never writes them back to the database. Here trans_status 5
                            // or 6 becomes 4.
                            if (model.getTrans_status() == 5 || model.getTrans_status() == 6) {
                                model.setTrans_status(4);
                            }
                            ptps.add(model);
                        }
                    } else {
                        boolean videoExists = FileSelectUtils.fileExists(model.getPath());
                        boolean sliceExists = FileSelectUtils.fileExists(model.getSlice_path());
                        if (!videoExists && !sliceExists) {
                            ImDbOpera.getInstance().delOneVideoPtpModel(model.getUuid());
                            VideoPtpManager.getInstance().deleteFiles(model);
                        } else {
                            // A present slice takes precedence over the video: slice_status
                            // becomes 1 and trans_status 5 or 6 becomes 4. With only the video
                            // present, slice_status becomes 0 and 5 or 6 becomes 3.
                            if (sliceExists) {
                                model.setStatus(1);
                                model.setSlice_status(1);
                                if (model.getTrans_status() == 5 || model.getTrans_status() == 6) {
                                    model.setTrans_status(4);
                                }
                                ptps.add(model);
                            } else {
                                model.setStatus(1);
                                model.setSlice_status(0);
                                if (model.getTrans_status() == 5 || model.getTrans_status() == 6) {
                                    model.setTrans_status(3);
                                }
                                ptps.add(model);
                            }
                        }
                    }
                } else {
                    // Models of any other from_type are never deleted here. A missing slice resets
                    // status, progress and play_mode to 0 and trans_status to 5, and the model
                    // stays in the list.
                    if (!FileSelectUtils.fileExists(model.getSlice_path())) {
                        model.setStatus(0);
                        model.setSlice_status(0);
                        model.setTrans_status(5);
                        model.setTrans_progress(0);
                        model.setPlay_mode(0);
                    } else {
                        File sliceFile = new File(model.getSlice_path());
                        model.setCurrent_size(sliceFile.length());
                        // For a partial slice, progress is the percentage of slice_size already on
                        // disk; for example, 250 of 1000 bytes gives (int)(0.25 * 100) = 25.
                        if (model.getSlice_size() > sliceFile.length()) {
                            model.setStatus(0);
                            model.setCurrent_size(sliceFile.length());
                            model.setSlice_status(2);
                            model.setPlay_mode(0);
                            model.setTrans_status(5);
                            model.setTrans_progress((int) (((float) sliceFile.length() / (float) (model.getSlice_size().longValue())) * 100));
                        } else if (model.getSlice_size() == sliceFile.length()) {
                            // An exact size match marks the slice complete. A file longer than
                            // slice_size matches neither branch, so it keeps its stored status
                            // fields and only current_size is updated.
                            model.setStatus(1);
                            model.setCurrent_size(sliceFile.length());
                            model.setSlice_status(1);
                            model.setPlay_mode(1);
                            model.setTrans_status(8);
                        }
                        Logger.log("tracer-->ptp, 来自对方的视频length: " + sliceFile.length() + " progress: " + model.getTrans_progress());
                    }
                    ptps.add(model);
                }
            }
            // Only a non-empty database result is cached; otherwise null is returned and nothing
            // is stored for the room.
            modelsByRoom.put(roomId, ptps);
            return ptps;
        }
        return null;
    }

    /**
     * 插入模型到DB和缓存。
     */
    public synchronized boolean addModel(VideoPtpModel model) {

        try {
            // Null models and models without a positive room id return false.
            if (model != null && model.getRoom_id() > 0) {
                // Calling loadModelsForRoom first caches the room's database rows before the
                // duplicate check.
                List<VideoPtpModel> roomPtps = (List<VideoPtpModel>) loadModelsForRoom(model.getRoom_id());
                if (roomPtps == null) {
                    roomPtps = new ArrayList<VideoPtpModel>();
                    // For a room with no rows yet, the new empty list is stored so the model added
                    // below is found by later lookups.
                    modelsByRoom.put(model.getRoom_id(), roomPtps);
                }
                // The check relies on VideoPtpModel's equals; a model already in the cache returns
                // true without a database insert.
                if (!roomPtps.contains(model)) {
                    // The insert must report a positive result before the model joins the cache,
                    // so a failed insert changes neither the database nor the cache.
                    if (ImDbOpera.getInstance().addOneVideoPtpModel(model) > 0) {
                        roomPtps.add(model);
                    } else {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 批量添加模型。
     */
    public synchronized void addModels(List list) {
        // The result of each addModel is ignored, so one failing model does not stop the rest.
        if (list != null && list.size() > 0) {
            for (VideoPtpModel videoPtpModel : (List<VideoPtpModel>) list) {
                addModel(videoPtpModel);
            }
        }
    }

    /**
     * 从DB和缓存删除模型。
     */
    public synchronized boolean removeModel(VideoPtpModel model) {

        try {
            if (model != null && model.getRoom_id() > 0) {
                List<VideoPtpModel> roomModels;
                // When the room has no cached list, nothing is deleted from the database or from
                // disk, and true is returned.
                if (modelsByRoom.containsKey(model.getRoom_id()) && modelsByRoom.get(model.getRoom_id()) != null) {
                    roomModels = ((List<VideoPtpModel>) modelsByRoom.get(model.getRoom_id()));
                } else {
                    return true;
                }
                // Only a model in the cached list is deleted, in this order: database row, files,
                // then list entry.
                if (roomModels.contains(model)) {
                    ImDbOpera.getInstance().delOneVideoPtpModel(model.getUuid());
                    VideoPtpManager.getInstance().deleteFiles(model);
                    roomModels.remove(model);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除指定房间的所有模型。
     */
    public synchronized boolean removeRoomModels(long roomId) {
        if (roomId <= 0) return false;

        List<VideoPtpModel> videoPtps = loadModelsForRoom(roomId);
        if (videoPtps != null && videoPtps.size() > 0) {
            // The loop iterates a copy because removeModel removes from the very list
            // loadModelsForRoom returned.
            List<VideoPtpModel> ptps = new ArrayList<VideoPtpModel>();
            ptps.addAll(videoPtps);
            for (VideoPtpModel model : ptps) {
                try {
                    removeModel(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // True means the room had models, not that every removal succeeded.
            return true;
        }
        return false;
    }

    /**
     * 根据UUID和房间号查找模型。
     */
    public synchronized VideoPtpModel findModel(String uuid, long roomId) {
        // Because lookup goes through the cache, a lookup for an uncached room also fills the
        // cache from the database.
        List<VideoPtpModel> videoPtpModels = loadModelsForRoom(roomId);
        if (videoPtpModels != null && !videoPtpModels.isEmpty()) {
            for (VideoPtpModel videoPtpModel : videoPtpModels) {
                // A null uuid argument never matches, because equals(null) is false.
                if (videoPtpModel.getUuid() != null && videoPtpModel.getUuid().equals(uuid)) {
                    return videoPtpModel;
                }
            }
        }
        return null;
    }

    /**
     * 更新模型到DB和缓存。
     */
    public synchronized boolean updateModel(VideoPtpModel model) {
        // 当模型在缓存中存在时更新DB
        if (model != null && model.getRoom_id() > 0) {
            List<VideoPtpModel> roomModels;
            // As in removeModel, an uncached room returns true without writing anything.
            if (modelsByRoom.containsKey(model.getRoom_id()) && modelsByRoom.get(model.getRoom_id()) != null) {
                roomModels = ((List<VideoPtpModel>) modelsByRoom.get(model.getRoom_id()));
            } else {
                return true;
            }
            // Only a model the cached list contains is written to the database; the method returns
            // true either way.
            if (roomModels.contains(model)) {
                ImDbOpera.getInstance().updateOneVideoPtpModel(model);
            }
        }
        return true;
    }

    /**
     * 查询指定房间的自动接收设置。
     */
    public synchronized boolean isAutoAccept(long roomId) {
        // With no stored setting, the default of 1 turns auto-accept on. The key is the prefix
        // followed by the decimal room id.
        return ImDbOpera.getInstance().getIntegerSetting("video_ptp_auto_accept_" + roomId, 1) == 1;
    }

    /**
     * 设置指定房间的自动接收配置。
     */
    public synchronized void setAutoAccept(boolean autoAccept, long roomId) {
        // Stores 1 for true and 0 for false under the same per-room key that isAutoAccept reads.
        ImDbOpera.getInstance().updateIntegerSetting("video_ptp_auto_accept_" + roomId, autoAccept ? 1 : 0);
    }
}
