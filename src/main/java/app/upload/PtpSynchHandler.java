/*
 * Reconciles a room's local video transfer models with the list the other side sends, taking every
 * model from PtpModelCache. The incoming JSON is parsed with fastjson and matched to local models
 * by uuid. Each entry gets a result code of 1, 2 or 3, and the entries are returned as a JSON
 * reply. Local models the other side did not list are removed when their from_type is 2, and
 * otherwise drop back to trans_status 4 or 0. The remaining methods handle single signals:
 * completing a slice, creating or refreshing a model, pausing the sender or receiver, and applying
 * the other side's results. trans_status changes made here stay in memory unless they pass through
 * updateModel, addModel or removeModel.
 */
package app.upload;

import app.util2.Logger;

import app.util2.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.videoptp.model.VideoControlSignalData;
import com.fenvirel.videoptp.model.VideoPtpOneData;
import com.fenvirel.videoptp.model.VideoSynchData;
import com.fenvirel.videoptp.model.VideoSynchModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * PTP同步数据处理逻辑
 */
public abstract class PtpSynchHandler {

    /**
     * 处理对方发来的同步数据，生成结果列表
     */
    public static String handleCustomerSynchData(String jsonStr, long roomId) {
        Logger.log("tracer-->ptp, synch, handleCustomerSynchData jsonStr: " + jsonStr + " roomId: " + roomId);
        VideoSynchData result = new VideoSynchData();
        result.setType(1023);
        // Result 1 stays in the reply when the incoming list is empty or unreadable; the local
        // list is then cleaned up by updatePtpWhenOppositeNull.
        result.setResult(1);  // 默认成功，对方过来的列表为空，说明全部删除
        VideoSynchData synchData = null;
        try {
            // On a parse failure synchData stays null and takes the same path as an empty list, so
            // local models are treated as if the other side held none.
            synchData = JSON.parseObject(jsonStr, VideoSynchData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 对方过来的列表为空，说明对方已经清空，自己也要进行处理
        if (synchData != null && synchData.getModels() != null && synchData.getModels().size() != 0) {
            result.setUuid(synchData.getUuid());
            ArrayList<VideoSynchModel> videoSynchModels = synchData.getModels();
            List<VideoPtpModel> videoPtpModels = PtpModelCache.getInstance().loadModelsForRoom(roomId);
            Logger.log("tracer-->ptp, 3. 获取房主自己的数据列表 videoPtpModels: " + videoPtpModels);
            Logger.log("tracer-->ptp, 3.1 获取房主自己的数据列表 videoSynchModels: " + videoSynchModels);
            // With no local models, every incoming entry is answered with result 3.
            if (videoPtpModels == null || videoPtpModels.size() == 0) {
                for (VideoSynchModel synchModel : videoSynchModels) {
                    synchModel.setResult(3);
                }
                result.assignReusltModels(videoSynchModels);
                return JSON.toJSONString(result);
            }
            // Keyed by uuid, so if two local models share a uuid, the later one wins.
            Hashtable<String, VideoPtpModel> videoMap = new Hashtable<String, VideoPtpModel>();
            for (VideoPtpModel ptpModel : videoPtpModels) {
                videoMap.put(ptpModel.getUuid(), ptpModel);
            }
            List<VideoPtpModel> videoPtpsToUpdate = new ArrayList<VideoPtpModel>();
            for (VideoSynchModel synchModel : videoSynchModels) {
                // Entries with from_type 1 compare the local current_size with the incoming
                // slice_size. Other entries compare the local slice_size with the incoming
                // current_size and also require a finished local slice.
                if (synchModel.getFrom_type() == 1) {
                    if (synchModel.getUuid() == null || !videoMap.containsKey(synchModel.getUuid())) {
                        synchModel.setResult(3);
                        continue;
                    }
                    VideoPtpModel one_model = videoMap.get(synchModel.getUuid());
                    // Equal sizes give result 1 and set the local model to trans_status 8. Any
                    // difference gives result 2 and copies the local current_size into the reply
                    // entry.
                    if (one_model != null && one_model.getCurrent_size().longValue() == synchModel.getSlice_size()) {
                        synchModel.setResult(1);
                        one_model.setTrans_status(8);
                    } else {
                        synchModel.setResult(2);
                        if (one_model != null) {
                            synchModel.setCurrent_size(one_model.getCurrent_size());
                            one_model.setTrans_status(5);
                            one_model.setSlice_status(0);
                            if (CommonUtils.isNotEmptyText(one_model.getSlice_path())) {
                                File file = new File(one_model.getSlice_path());
                                if (!file.exists()) {
                                    one_model.setTrans_progress(0);
                                } else {
                                    // Progress is recomputed from the file on disk; for example,
                                    // 300 of 1200 bytes gives 25. A missing file resets it to 0,
                                    // and an empty slice_path leaves it unchanged.
                                    one_model.setTrans_progress((int) ((float) file.length() / one_model.getSlice_size() * 100));
                                }
                            }
                        }
                    }
                    // Matched models are collected so the sweep below leaves them alone.
                    videoPtpsToUpdate.add(one_model);
                } else {
                    if (synchModel.getUuid() == null || !videoMap.containsKey(synchModel.getUuid())) {
                        synchModel.setResult(3);
                        continue;
                    }
                    VideoPtpModel one_model = videoMap.get(synchModel.getUuid());
                    if (one_model != null && one_model.getSlice_status() == 1
                            && one_model.getSlice_size().longValue() == synchModel.getCurrent_size()) {
                        synchModel.setResult(1);
                        one_model.setTrans_status(8);
                    } else if (one_model != null && one_model.getSlice_status() == 1) {
                        // A finished slice with a size mismatch answers 2 and sets trans_status 4.
                        // An unfinished slice answers 3 and sets trans_status 0.
                        synchModel.setResult(2);
                        one_model.setTrans_status(4);
                    } else {
                        synchModel.setResult(3);
                        if (one_model != null) one_model.setTrans_status(0);
                    }
                    videoPtpsToUpdate.add(one_model);
                }
            }
            // 遍历副本，removeModel 会修改缓存中的列表
            for (VideoPtpModel ptpModelUpdated : new ArrayList<VideoPtpModel>(videoPtpModels)) {
                // Unlisted models with from_type 2 are deleted from cache, database and disk.
                // Other unlisted models get trans_status 4 if their slice is finished and 0 if
                // not, the same rule updatePtpWhenOppositeNull applies.
                if (!videoPtpsToUpdate.contains(ptpModelUpdated)) {
                    if (ptpModelUpdated.getFrom_type().intValue() == 2) {
                        PtpModelCache.getInstance().removeModel(ptpModelUpdated);
                    } else {
                        if (ptpModelUpdated.getSlice_status() == 1) {
                            ptpModelUpdated.setTrans_status(4);
                        } else {
                            ptpModelUpdated.setTrans_status(0);
                        }
                    }
                }
            }
            // The reply carries the same incoming entries, now holding their result codes.
            result.assignReusltModels(videoSynchModels);
            return JSON.toJSONString(result);
        } else {
            if (synchData != null) {
                // The incoming uuid is echoed back whenever the data parsed, even with an empty
                // list.
                result.setUuid(synchData.getUuid());
            }
            updatePtpWhenOppositeNull(roomId);
            return JSON.toJSONString(result);
        }
    }

    /**
     * 切片完成，更新模型状态
     */
    public static VideoPtpModel markSliceComplete(VideoControlSignalData data, long roomId) {
        // Returns null for missing data or an unknown uuid. updateModel does write here, because
        // findModel has already cached the room.
        if (data == null) return null;
        VideoPtpModel model = PtpModelCache.getInstance().findModel(data.getVideo_uuid(), roomId);
        if (model == null) return null;
        model.setTrans_status(8);
        PtpModelCache.getInstance().updateModel(model);
        return model;
    }

    /**
     * 获取或创建PTP模型
     */
    public static VideoPtpModel getOrCreateModel(VideoPtpOneData data, long roomId) {
        // data must be non-null. An existing model has its current_size refreshed from its slice
        // file when that file exists.
        VideoPtpModel model = PtpModelCache.getInstance().findModel(data.getVideo_uuid(), roomId);
        if (model != null) {
            if (CommonUtils.isNotEmptyText(model.getSlice_path())) {
                File file = new File(model.getSlice_path());
                if (file.exists()) {
                    model.setCurrent_size(file.length());
                }
            }
        } else {
            // A new model is built from the signal and added to the cache and database. It is
            // returned even if addModel reports failure.
            model = VideoPtpOneData.gainModelFromPtpOneData(data, roomId);
            PtpModelCache.getInstance().addModel(model);
        }
        return model;
    }

    /**
     * 暂停传输
     */
    public static VideoPtpModel pauseTransfer(VideoControlSignalData data, long roomId) {
        // Both branches set trans_status 4 without persisting it. from_type 1 cancels the upload
        // in PtpSender; any other value stops the shared SliceReceiver, whichever model it is
        // currently receiving.
        VideoPtpModel model = PtpModelCache.getInstance().findModel(data.getVideo_uuid(), roomId);
        if (model == null) return null;
        if (model.getFrom_type().intValue() == 1) {
            model.setTrans_status(4);
            PtpSender.getInstance().cancel(model);
        } else {
            model.setTrans_status(4);
            SliceReceiver.getInstance().stopReceiving();
        }
        return model;
    }

    /**
     * 处理切片交换结果
     * 返回: 0=对方结果为0, 1=已开始上传, 2=切片完成, -1=数据无效, -2=上传启动失败
     */
    public static int handleSliceResult(VideoPtpOneData data, long roomId) {
        if (data == null) return -1;
        // A result of 0 from the other side is passed through as 0 before any lookup.
        if (data.getResult() == 0) return 0;

        VideoPtpModel model = PtpModelCache.getInstance().findModel(data.getVideo_uuid(), roomId);
        if (model == null) return -1;

        // Example with slice_size 1000: a reported size of 1000 is persisted as complete and
        // returns 2. A reported 400 calls startUpload with 400 and returns 1, or -2 if that call
        // fails. A reported 1200 returns -1.
        if (data.getCurrent_size() == model.getSlice_size()) {
            model.setTrans_status(8);
            PtpModelCache.getInstance().updateModel(model);
            return 2;
        } else if (data.getCurrent_size() < model.getSlice_size()) {
            boolean ok = PtpSender.getInstance().startUpload(model, data.getCurrent_size());
            return ok ? 1 : -2;
        }
        return -1;
    }

    /**
     * 处理数据同步结果
     */
    public static void handleSynchDataResult(String resultJsonStr, long roomId) {
        Logger.log("tracer-->synch, handleSynchDataResult resultJsonStr: " + resultJsonStr);
        // Nothing happens when the room has no models or the result JSON is unreadable or empty.
        List<VideoPtpModel> videoPtpModels = PtpModelCache.getInstance().loadModelsForRoom(roomId);
        if (videoPtpModels == null || videoPtpModels.isEmpty()) return;

        VideoSynchData synchData = null;
        try {
            synchData = JSON.parseObject(resultJsonStr, VideoSynchData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (synchData == null || synchData.getModels() == null || synchData.getModels().isEmpty()) return;

        Hashtable<String, VideoPtpModel> videoMap = new Hashtable<String, VideoPtpModel>();
        for (VideoPtpModel model : videoPtpModels) {
            videoMap.put(model.getUuid(), model);
        }

        for (VideoSynchModel synchModel : synchData.getModels()) {
            if (!videoMap.containsKey(synchModel.getUuid())) {
                continue;
            }
            VideoPtpModel ptpModel = videoMap.get(synchModel.getUuid());
            // For from_type 1 models, only result 1 marks completion (8); result 2 and every other
            // value set trans_status 4.
            if (ptpModel.getFrom_type() == 1) {
                if (synchModel.getResult() == 1) {
                    ptpModel.setTrans_status(8);
                } else if (synchModel.getResult() == 2) {
                    ptpModel.setTrans_status(4);
                } else {
                    ptpModel.setTrans_status(4);
                }
            } else {
                // For other models, result 1 gives 8 and result 2 gives 5. Any other result
                // deletes the model from cache, database and disk.
                if (synchModel.getResult() == 1) {
                    ptpModel.setTrans_status(8);
                } else if (synchModel.getResult() == 2) {
                    ptpModel.setTrans_status(5);
                } else {
                    // 移除删掉的模型
                    PtpModelCache.getInstance().removeModel(ptpModel);
                }
            }
        }
    }

    /**
     * 对方返回空列表时，更新本地PTP
     */
    public static void updatePtpWhenOppositeNull(long roomId) {
        Logger.log("tracer-->synch, updatePtpWhenOppositeNull roomId: " + roomId);
        List<VideoPtpModel> videoPtpModels = PtpModelCache.getInstance().loadModelsForRoom(roomId);
        if (videoPtpModels == null || videoPtpModels.size() == 0) return;

        // 遍历副本，removeModel 会修改缓存中的列表
        for (VideoPtpModel ptpModel : new ArrayList<VideoPtpModel>(videoPtpModels)) {
            // from_type 2 models are deleted. Other models keep their rows and drop to
            // trans_status 4 when their slice is finished, or 0 when it is not.
            if (ptpModel.getFrom_type().intValue() == 2) {
                PtpModelCache.getInstance().removeModel(ptpModel);
            } else {
                if (ptpModel.getSlice_status() == 1) {
                    ptpModel.setTrans_status(4);
                } else {
                    ptpModel.setTrans_status(0);
                }
            }
        }
    }

    /**
     * 对方删除了一个文件，更新本地PTP状态
     */
    public static void updatePtpWhenOppositeDelOne(long roomId, String video_uuid) {
        Logger.log("tracer-->synch, updatePtpWhenOppositeDelOne roomId: " + roomId + "  uuid: " + video_uuid);
        List<VideoPtpModel> videoPtpModels = PtpModelCache.getInstance().loadModelsForRoom(roomId);
        // Returns early when the room has no models or the uuid is empty.
        if (videoPtpModels == null || videoPtpModels.size() == 0 || CommonUtils.isEmptyText(video_uuid)) return;

        // The loop walks the live cached list. The break right after the match ends it before the
        // iterator can see removeModel's change to that list.
        for (VideoPtpModel ptpModel : videoPtpModels) {
            if (video_uuid.equals(ptpModel.getUuid())) {
                if (ptpModel.getFrom_type().intValue() == 2) {
                    PtpModelCache.getInstance().removeModel(ptpModel);
                } else {
                    if (ptpModel.getSlice_status() == 1) {
                        ptpModel.setTrans_status(4);
                    } else {
                        ptpModel.setTrans_status(0);
                    }
                }
                break;
            }
        }
    }
}
