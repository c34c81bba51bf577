/*
 * Uploads a local file to the app's upload server in 3 MiB chunks, skipping work the server says
 * it already has. It first sends an MD5 built from the file's first and last 64 KiB. A returned
 * key means the file is already stored and the caller is done. Otherwise a background thread sends
 * each chunk in order: a status-3 query asks whether the chunk exists, then a status-4 upload
 * sends it if needed. Shared atomic counters decide when the last chunk is settled and the
 * status-5 merge request goes out. uploadFiles runs uploadFile once per path, one file at a time,
 * and folds the per-file progress into one total.
 */
package com.fenvirel.utils;

import app.upload.UploadTask;

import app.crypto.AesCipher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.AppConfig;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.web.ApiRequest;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.util2.CommonUtils;
import app.util2.ImageFileHelper;
import app.util2.Logger;
import app.util2.PrefsStore;

/**
 * Has only static members, so it holds no instance state; the counters for each upload are created
 * inside that call and reached only through its callbacks.
 */
public abstract class BigFileUploadUtils {

	/**
	 * The media type picks the endpoint, the prefix of the "type" field, the default suffix, and
	 * whether ImageFileHelper.copyAndUpload runs after a success.
	 */
	public enum MediaType{
		MEDIA_TYPE_IMAGE, MEDIA_TYPE_VIDEO, MEDIA_TYPE_MUSIC, GROUP_UNKNOWN_FILE;
	}

	/**
	 * Chunk size in bytes (3145728). It is the divisor for the chunk count and the multiplier in
	 * the progress estimate.
	 */
	private static final int FILE_SIZE = 3 * 1024 * 1024;
	
	/**
	 * Asks the server whether a file with the same head/tail MD5 is stored. It reports -99 when no
	 * key is known, the HTTP status on request failure, or true with the response object.
	 */
	private static void checkFileExists(final int level, final MediaType mediaType, FileAccessI fileAccess, final String path, final NetWorkManager.ResultCallback callback){
		String tag = computeHeadTailMd5(fileAccess);
		// Files under 128 KiB get an empty tag, so they skip the query and report -99. The caller
		// treats -99 as "upload the chunks".
		if (CommonUtils.isEmptyText(tag)){
			if (callback != null) callback.onResult(false, -99);
			return;
		}
		
		JSONObject json = new JSONObject();
		json.put("md5", tag);
		json.put("status", 1);
		// Maps the caller's level 0, 1 and anything else to wire levels 1, 3 and 5.
		if (level == 0){
			json.put("level", 1);
		} else if (level == 1){
			json.put("level", 3);
		} else {
			json.put("level", 5);
		}
		json.put("time", System.currentTimeMillis());
		
		try {
			json.put("uid", SessionManager.getInstance().getUserId());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		ApiRequest request = new ApiRequest(getUploadUrl(level, mediaType));
		try {
			// The JSON is AES-encrypted with AppConfig.baseKeyOne and then URL-encoded. If
			// encryption throws, the exception is swallowed and the request is sent without
			// "params".
			request.addParam("params",
					URLEncoder.encode(AesCipher.encrypt(JSON.toJSONString(json), AppConfig.baseKeyOne)));
		} catch (Exception e) {
		}
		
		request.setCallback(new ApiRequest.RequestCallback2() {
			
			@Override
			public void requestFinished(ApiRequest request) {
				JSONObject dataObject = request.getDataObject();
				String key = dataObject.getString("key");
				// A missing or empty key is reported as -99, the same code as a too-small file, so
				// both lead to a full chunked upload.
				if(CommonUtils.isEmptyText(key)){
					if (callback != null) callback.onResult(false, -99);
					return;
				} else {
					if (mediaType == MediaType.MEDIA_TYPE_IMAGE || mediaType == MediaType.MEDIA_TYPE_MUSIC){
						// Images and music are also handed to ImageFileHelper along with the
						// server key, before the caller's callback runs.
						ImageFileHelper.copyAndUpload(path, key);
					}
					if (callback != null) callback.onResult(true, dataObject);
				}
			}

			@Override
			public void requestFailed(ApiRequest request, int status,
					String responseMsg) {
			    // The status is passed on as an Integer. The caller stops with a failure for any
			    // value other than -99.
			    if (callback != null) callback.onResult(false, status);
            }
            }).sendRequest(1);
	}

	/***
	 * 上传大文件包括音频、视频
	 */
	public static void uploadFile( final String filePath,final MediaType mediaType, final int uploadLevel, final UploadTask.UploadCallback callback){
        // A null suffix makes uploadFileWithSuffix take the extension from the file name.
        uploadFileWithSuffix(filePath, null, mediaType, uploadLevel, callback);
    }
    /**
     * Works out the format suffix, checks whether the server already has the file, and otherwise
     * starts the chunked upload on a new thread. Every outcome ends in one callback.onFinished, or
     * in none if the thread never settles every chunk.
     */
    public static void uploadFileWithSuffix( final String filePath, final String suffix,final MediaType mediaType, final int uploadLevel, final UploadTask.UploadCallback callback){
		try {
    		// An IOException from opening the file falls through to the outer catch, which reports
    		// onFinished(false, null).
    		final FileAccessI fileAccess = new FileAccessI(filePath, 0, FILE_SIZE);
    		File file = new File(filePath);
			Logger.debug("file %s exist %s", file.length(), file.exists());
    		final long lastModified = file.lastModified();
    		final String fileName = file.getName();
			String reval = null;
			if(CommonUtils.isNotEmptyText(suffix)){
			    reval = suffix;
			}else{
                // The text after the last dot is the suffix, so "clip.final.mov" gives "mov". A
                // name without a dot, such as "clip", gets the media type's default instead.
                String[] split = fileName.split("\\.");
                if (split == null || split.length <= 1){
                    //没有后缀名
                    if (mediaType == MediaType.MEDIA_TYPE_MUSIC){
                        reval = "mp3";
                    } else if (mediaType == MediaType.MEDIA_TYPE_VIDEO){
                        reval = "mp4";
                    } else if (mediaType == MediaType.MEDIA_TYPE_IMAGE){
                        reval = "jpg";
                    } else {
                        reval = "unknown";
                    }
                } else {
                    reval = split[split.length - 1];
                }
            }

            final String suffixNow = reval;
    		
    		checkFileExists(uploadLevel, mediaType, fileAccess, filePath, new NetWorkManager.ResultCallback() {
				
				@Override
				public void onResult(boolean success, Object resultData) {
					//check file is uploaded.
					if (success) {
						// The server already has this file, so no chunks are sent, and resultData
						// is the response JSON from checkFileExists.
						if (callback != null) callback.onFinished(success, resultData);
					} else if (resultData == null || (int)resultData == -99){

						// Reached when resultData is null or -99. The loop below blocks while
						// waiting for each chunk, so it runs on its own thread rather than on the
						// callback's thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								long length = fileAccess.getLength();
								final Long lenh = (Long)length;
								String folderFileName = NetWorkManager.getUrl(filePath);
								Logger.debug("folderFileName = %s lenght = %s", folderFileName,
										lenh);
								final File folder = new File(folderFileName);
								// Ceiling division: a 7 MiB file gives (7 + 3 − 1) MiB / 3 MiB = 3
								// chunks, and an exact 6 MiB file gives 2.
								final int count = (int) ((length + FILE_SIZE - 1) / FILE_SIZE);
								Logger.debug("folderFileName = %s lenght = %s FIlsize %s count %s", folderFileName,
										lenh,
										FILE_SIZE,
									   count);
								// Every chunk ends by incrementing either successCount or
								// failedCount exactly once. The first callback whose increment
								// brings the sum to count decides the outcome. uploadingCount is
								// the slot counter and lock that paces the loop.
								final AtomicInteger successCount = new AtomicInteger();
								final AtomicInteger failedCount = new AtomicInteger();
								final AtomicInteger uploadingCount = new AtomicInteger();
								long nstart = 0;
								// The loop advances by bytes actually read, not by i, so it stops
								// once the offsets cover the file length.
								for(int i = 0;nstart < length;i++){

									// start para check
									synchronized (uploadingCount) {
										// The loop takes a slot. If an earlier chunk still holds
										// one, it waits until releaseSlot decrements the counter
										// and notifies, so chunks are sent one after another.
										if(uploadingCount.addAndGet(1) > 1){
											try {
												uploadingCount.wait();
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}
									Logger.debug("for while count = %s", uploadingCount.get());
									
									FileAccessI.ReadResult readResult = fileAccess.readBlock(nstart);

									long nreadLen = readResult.bytesRead;
									byte[] datas = readResult.data;
									// The next read starts where this one ended. The chunk index i
									// is what the server uses to order the pieces.
									nstart += nreadLen;
									Logger.debug("i  = %s nstart = %s lenth %s", i, (Long)nstart, datas.length);
									new File(folder, String.valueOf(i));
									
									int ichunkIndex = i;
									JSONObject json = new JSONObject();
									json.put("time", System.currentTimeMillis());
									json.put("chunk", ichunkIndex);
									// Status 3 asks the server whether this chunk index is already
									// stored. The answer's "exist" field picks between uploading
									// and skipping.
									json.put("status", 3);
									json.put("user_id", SessionManager.getInstance().getCurrentUserOrRestore() == null ? -1L
											: SessionManager.getInstance().getCurrentUserOrRestore().getUserId());
									json.put("lastModifiedDate", lastModified / 1000);
									json.put("name", fileName);
									json.put("size", lenh);
									// The type field combines the media prefix with the suffix,
									// for example "video/" + "mp4".
									json.put("type", getMediaPrefix(mediaType) + suffixNow);
									try {
										json.put("uid", SessionManager.getInstance().getUserId());
									} catch (Exception e1) {
										e1.printStackTrace();
									}
									
									ApiRequest apiRequest = new ApiRequest(getUploadUrl(uploadLevel, mediaType));
									try {
										apiRequest.addParam("params", URLEncoder.encode(
												AesCipher.encrypt(JSON.toJSONString(json), AppConfig.baseKeyOne)));
									} catch (Exception e) {
									}
									final int index = i;
									final byte[] datasFinal = datas;
									apiRequest.setCallback(new ApiRequest.RequestCallback2() {
										
										@Override
										public void requestFinished(ApiRequest request) {
											JSONObject object = request.getDataObject();
											// An exist value below 1, including a missing field
											// that reads as 0, means the chunk must be uploaded.
											if (object.getIntValue("exist") < 1) {
												HashMap<String, String> paramsChunk = new HashMap<String, String>();
											    paramsChunk.put("chunk", String.valueOf(index));
											    paramsChunk.put("time", System.currentTimeMillis()+"");
											    // Status 4 marks a chunk upload. Unlike the query,
											    // it also carries the total chunk count.
											    paramsChunk.put("status", "4");
											    paramsChunk.put("user_id", String.valueOf(SessionManager.getInstance().getCurrentUserOrRestore() == null ? -1L
											            : SessionManager.getInstance().getCurrentUserOrRestore().getUserId()));
											    paramsChunk.put("lastModifiedDate", String.valueOf(lastModified / 1000));
											    paramsChunk.put("name", fileName);
											    paramsChunk.put("chunks", String.valueOf(count));
											    paramsChunk.put("size", String.valueOf(lenh));
												paramsChunk.put("type", getMediaPrefix(mediaType) + suffixNow);
											    try {
											        paramsChunk.put("uid", String.valueOf(SessionManager.getInstance().getUserId()));
											    } catch (Exception e1) {
											        e1.printStackTrace();
											    }
											    
											    {
											    	try {
											    		paramsChunk.put("time", System.currentTimeMillis()+"");
											    		String json = JSON.toJSONString(paramsChunk);
											    		String encodeStr = AesCipher.encrypt(json, AppConfig.baseKeyOne);
											    		// The map is cleared and left holding only the
											    		// encrypted "params" string. This one is not
											    		// URL-encoded, unlike the ApiRequest bodies. If
											    		// encryption throws, the plain fields stay in the
											    		// map.
											    		paramsChunk.clear();
											    		paramsChunk.put("params", encodeStr);
											    	} catch (Exception e) {
											    		e.printStackTrace();
											    	}
											    	
											    }
											    
											    // Sends the chunk bytes held in datasFinal, the
											    // buffer read for this index, together with the
											    // encrypted params.
											    UploadTask.upload(datasFinal,
											                null,
											                getUploadUrl(uploadLevel, mediaType),
											                paramsChunk, new UploadTask.UploadCallback() {
																
																@Override
																public void onProgress(long uploadSize, long totalSize) {
																	if (callback != null) {
																		Logger.debug("upload rate %s (successCount.get() * FILE_SIZE + uploadSize) %s",
																				(float) (successCount.get() * FILE_SIZE + uploadSize) / lenh.longValue(),
																				successCount.get() * FILE_SIZE + uploadSize);
																		// Progress assumes every finished chunk is a full 3
																		// MiB. With one chunk done and 1 MiB of the next
																		// sent, it reports 4 MiB of lenh.
																		callback
																			.onProgress(
																					successCount.get() * FILE_SIZE + uploadSize,
																					lenh);
																	}
																}
																
																@Override
																public void onFinished(boolean success, Object resultData) {
																	Logger.warn("upload success %s resultData %s", success, resultData);
																   if (success) {
																        // The chunk that completes the set triggers the
																        // merge, but only if no chunk failed. Otherwise the
																        // caller gets onFinished(false, null).
																        if (successCount.incrementAndGet() + failedCount.get() >= count) {

																        	Logger.warn("failedCount.get() %s success get = %s", failedCount.get(), successCount.get());
																            if (failedCount.get() > 0) {
																                if (callback != null) callback.onFinished(false, null);
																            } else {
																                submitMergeRequest(count,
																                        fileName,
																                        mediaType,
																                        suffixNow,
																                        lenh,
																                        lastModified,
																                        folder,
																                        uploadLevel,
																                        filePath,
																                        callback);
																            }
																           }
																        //add para check
																       releaseSlot(uploadingCount);
																    } else {
																        // A failed chunk upload only reports to the caller
																        // when it is the last chunk to settle. The slot is
																        // released either way so the loop can continue.
																        if (failedCount.incrementAndGet() + successCount.get() >= count) {
																            if (callback != null)callback.onFinished(false, null);
																        }
																     //add para check
																       releaseSlot(uploadingCount);
																    }
																}
															});
											} else{
												// The server already holds this chunk, so it counts
												// as a success without sending bytes. The completion
												// check and slot release match the upload path.
												if (successCount.incrementAndGet() + failedCount.get() >= count) {
										            if (failedCount.get() > 0) {
										                if (callback != null) callback.onFinished(false, null);
										            } else {
										                submitMergeRequest(count,
										                        fileName,
										                        mediaType,
												                suffixNow,
										                        lenh,
										                        lastModified,
										                        folder,
										                        uploadLevel,
										                        filePath,
										                        callback);
										            }
										        } else {
										        	if (callback != null) {
										        		successCount.get();
										        		// Progress for a skipped chunk is counted in whole
										        		// chunks, for example 2 × 3 MiB after two chunks.
										        		callback.onProgress(successCount.get()*FILE_SIZE, lenh);
													}
										        	
										        }
												//add para check
										       releaseSlot(uploadingCount);
											}
											
										}
										
										@Override
										public void requestFailed(ApiRequest request,
												int status, String responseMsg) {
											// A failed status-3 query counts the chunk as failed.
											// It still frees the slot so later chunks are tried.
											if (failedCount.incrementAndGet() + successCount.get() >= count) {
												if (callback != null) callback.onFinished(false, null);
											}
											//add para check
									       releaseSlot(uploadingCount);
										}
									}).sendRequest(1);
								}
							}
						}).start();
						
					} else {
						// Any other status from the existence check ends the upload at once, and
						// that status is passed on as resultData.
						if (callback != null) callback.onFinished(false, resultData);
					}
				}
			});
		} catch (Exception e) {
			// Catches setup failures only. Errors raised later on the chunk thread or in callbacks
			// do not reach this handler.
			Logger.warnWithException(e, "exception %s", e);
			if (callback != null) {
				callback.onFinished(false, null);
			}
		}
	}
    
    
    //get file head 64KB and tail 64KB to compute md5. If file size < 128KB discard it
    public static String computeHeadTailMd5(FileAccessI f){
    	// The fingerprint needs a full 64 KiB from both ends. A smaller file returns "", which
    	// checkFileExists reads as "not known".
    	long size = f.getLength();
    	if (size < 128*1024){
    		Logger.warn("get md5 check string for big file, file is too small ,length = %s", size);
    		return "";
    	}
    	int block = 128*1024;
    	byte[] md5 = new byte[block];
    	
    	FileAccessI.ReadResult result = f.readBlockOfSize(0, block/2);
    	// The tail read starts 64 KiB before the end. For a 200 KiB file that is byte 139264, so
    	// head and tail do not overlap.
    	FileAccessI.ReadResult result2 = f.readBlockOfSize(size - block/2, block/2);
    	
    	for (int i = 0; i < block/2; i++) {
			md5[i] = result.data[i];
			md5[block/2 + i] = result2.data[i];
		}
    	
    	// Hashes the 128 KiB of head plus tail, not the whole file, so two files with the same
    	// ends and a different middle share a tag.
    	return PrefsStore.toMd5Hex(md5);
    }
    
    
    /**
     * Gives the prefix placed before the suffix in every "type" field. GROUP_UNKNOWN_FILE and null
     * both map to "others/".
     */
    static String getMediaPrefix(MediaType mediaType){
    	if (mediaType == MediaType.MEDIA_TYPE_MUSIC){
    		return "audio/";
    	} else if (mediaType == MediaType.MEDIA_TYPE_VIDEO){
    		return "video/";
    	} else if (mediaType == MediaType.MEDIA_TYPE_IMAGE){
    		return "image/";
    	} else {
    		return "others/";
    	}
    }

    static String getUploadUrl(int uploadLevel, MediaType mediaType) {
        String url = "";
        // Level 0 uses the same generic endpoint for every media type. Other levels choose a
        // per-type endpoint, and a null type leaves the URL empty.
        if (uploadLevel == 0) {
            url = "http://" + AppConfig.ipHost + "/upload2/upload";
        } else {
            if (mediaType == MediaType.MEDIA_TYPE_MUSIC) {
                url = "http://" + AppConfig.ipHost + "/upload2/music-upload";
            } else if (mediaType == MediaType.MEDIA_TYPE_VIDEO) {
                url = "http://" + AppConfig.ipHost + "/upload2/video-upload";
            } else if (mediaType == MediaType.MEDIA_TYPE_IMAGE) {
                url = "http://" + AppConfig.ipHost + "/upload2/pic-upload";
            } else if (mediaType == MediaType.GROUP_UNKNOWN_FILE) {
                url = "http://" + AppConfig.ipHost + "/upload2/file-upload";
            }
        }
        return url;
    }

    /**
     * Asks the server to assemble the uploaded chunks. On success it passes the response to the
     * caller and then deletes the local folder object.
     */
    static void submitMergeRequest(int count,
            String fileName,
            final MediaType mediaType,
            String suffix,
            long size,
            long lastModified,
            final File folder,
            int uploadLevel,
            String realFilePath,
            final UploadTask.UploadCallback callback) {
        JSONObject json = new JSONObject();
        json.put("time", System.currentTimeMillis());
        json.put("chunks", count);
        // The merge names the last chunk index, count − 1, together with the total count.
        json.put("chunk", count - 1);
        // Levels 0, 1 and 2 map to wire levels 1, 3 and 5, as in checkFileExists. Any other level
        // maps to 1 here but to 5 there.
        if (uploadLevel == 1){
            json.put("level", 3);
        } else if (uploadLevel == 2){
            json.put("level", 5);
        } else {
            json.put("level", 1);
        }
        json.put("status", 5);
        json.put("name", fileName);
        json.put("size", size);
        json.put("lastModifiedDate", lastModified / 1000);
        json.put("user_id", SessionManager.getInstance().getCurrentUserOrRestore() == null ? -1L
                : SessionManager.getInstance().getCurrentUserOrRestore().getUserId());
        if (uploadLevel == 1) {
            if (mediaType == MediaType.MEDIA_TYPE_MUSIC) {
                json.put("from", "1");
                json.put("format", suffix);
            } else if (mediaType == MediaType.MEDIA_TYPE_VIDEO) {
                json.put("from", "1");
                json.put("format", suffix);
                json.put("tag", "");
            } else {
                json.put("from", "1");
                json.put("format", suffix);
            }
        } else if (uploadLevel == 2) {
            // Only level 2 adds is_troop. Level 0 sends neither "from" nor "format".
            json.put("from", "1");
            json.put("is_troop", 1);
            json.put("format", suffix);
        }
        json.put("type", getMediaPrefix(mediaType) + suffix);
        try {
            json.put("uid", SessionManager.getInstance().getUserId());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        ApiRequest requestMerge = new ApiRequest(getUploadUrl(uploadLevel, mediaType));
        final String realPathFinal = realFilePath;
        try {
            requestMerge.addParam("params",
                    URLEncoder.encode(AesCipher.encrypt(JSON.toJSONString(json), AppConfig.baseKeyOne)));
        } catch (Exception e) {
        }
        requestMerge.setCallback(new ApiRequest.RequestCallback2() {

            @Override
            public void requestFinished(ApiRequest request) {
                JSONObject resultJ = request.getDataObject();
                if (resultJ != null) {
                    String key = resultJ.getString("key");
                    // The key is read with no empty check, so a response without "key" passes null
                    // to copyAndUpload.
                    if (mediaType == MediaType.MEDIA_TYPE_IMAGE || mediaType == MediaType.MEDIA_TYPE_MUSIC) {
                        ImageFileHelper.copyAndUpload(realPathFinal, key);
                    }
                    if (callback != null) {
                        callback.onFinished(true, resultJ);
                    }
                    // The folder is deleted only after a non-null response, and after the caller's
                    // callback has returned.
                    folder.delete();
                } else {
                    if (callback != null) {
                        callback.onFinished(false, null);
                    }
                }
            }

            @Override
            public void requestFailed(ApiRequest request, int status, String responseMsg) {
                if (callback != null) {
                    callback.onFinished(false, null);
                }
            }
        }).sendRequest(1);
    }
	
	/**
     * 上传多个文件
     */
    public static void uploadFiles(List<String> files, MediaType mediaType, int uploadLevel, final UploadTask.UploadCallback callback) {
        // A null or empty list fails at once, before any thread starts.
        if (CommonUtils.isEmptyCollection(files)) {
            if (callback != null) {
                callback.onFinished(false, null);
            }
            return;
        }
        // A plain lock object that makes the loop wait for each file's onFinished before starting
        // the next.
        final Object uploadingCount = new Object();
        final List<String> fileList = files;
        final int level = uploadLevel;
        final MediaType mType = mediaType;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final AtomicInteger successCount = new AtomicInteger(0);
                    final AtomicInteger failedCount = new AtomicInteger(0);
                    final int count = fileList.size();
                    final long[] sizeIndex = new long[count];
                    // sizeIndex[i] is the byte offset of file i in the combined total. Sizes of 5,
                    // 2 and 4 MiB give offsets 0, 5 and 7 MiB, and 11 MiB in all.
                    sizeIndex[0] = 0;
                    long size = 0;
                    for (int i = 0; i < count; i++) {
                        try {
                            long fileSize = new FileAccessI(fileList.get(i), 0, FILE_SIZE).getLength();
                            size += fileSize;
                            if (i + 1 < count) {
                                sizeIndex[i + 1] = size;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // An unreadable file stops the sizing. Later offsets stay 0 and
                            // filesSize covers only the files read so far.
                            break;
                        }
                    }
                    final long filesSize = size;
                    final List<JSONObject> dataArray = new ArrayList<JSONObject>();
                    final List<String> list = fileList;
                    Iterator<String> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        final String fileName = iterator.next();
                        // A per-file flag set under the lock. If onFinished runs before the loop
                        // starts waiting, the while test sees true and the notify is not missed.
                        final boolean[] finished = new boolean[1];
                        uploadFile(fileName,
                        		mType, level,
                                new UploadTask.UploadCallback() {
                                    @Override
                                    public void onProgress(long uploadSize, long totalSize) {
                                        if (callback != null) {
                                            // Progress for a file is shifted by its start offset,
                                            // so the caller sees one rising total across all
                                            // files.
                                            callback.onProgress(
                                                    sizeIndex[list.indexOf(fileName)] + uploadSize, filesSize);
                                        }
                                    }

                                    @Override
                                    public void onFinished(boolean success, Object resultData) {
                                        if (success) {
                                            // Only JSONObject results are counted as successes. A
                                            // success with any other result type leaves both
                                            // counters unchanged.
                                            if (resultData instanceof JSONObject) {
                                                System.out.println("success");
                                                JSONObject resultJ = (JSONObject) JSON.parse(resultData.toString());
                                                System.out.println(resultData);
                                                dataArray.add(resultJ);
                                                successCount.incrementAndGet();
                                                notifyIfDone(successCount, failedCount, count, dataArray, callback);
                                            }
                                        } else {
                                            System.out.println("fail");
                                            failedCount.incrementAndGet();
                                            notifyIfDone(successCount, failedCount, count, dataArray, callback);
                                        }
                                        // Sets the flag and wakes the loop so the next file can
                                        // start.
                                        synchronized (uploadingCount) {
                                            finished[0] = true;
                                            uploadingCount.notify();
                                        }
                                    }
                                }
                        );

                        synchronized (uploadingCount) {
                            while (!finished[0]) {
                                uploadingCount.wait();
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fires when every file is settled. The upload succeeds only with zero failures and passes the
     * collected response objects.
     */
    static void notifyIfDone(AtomicInteger successCount, AtomicInteger failedCount, int count, List<JSONObject> dataArray, UploadTask.UploadCallback callback) {
        if (successCount.get() + failedCount.get() >= count && callback != null) {
            callback.onFinished(failedCount.get() <= 0, dataArray);
        }
    }

    /**
     * Frees a chunk slot and wakes the chunk loop in uploadFileWithSuffix if it is waiting on the
     * same counter.
     */
    static void releaseSlot(AtomicInteger uploadingCount) {
        synchronized (uploadingCount) {
            uploadingCount.decrementAndGet();
            uploadingCount.notify();
        }
    }
}
