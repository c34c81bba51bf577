/*
 * Static helpers for group features. They cover end-of-day date strings, days remaining,
 * status-to-string mapping, and building JSON arrays of items by hand with escaped text.
 * uploadFile resolves a Uri to a path and classifies the file type. It uploads the file, reads the
 * returned resource id, and then registers the file in a group folder with a second API call. The
 * caller's upload callback hears about the upload, and requestCallback hears about the
 * registration.
 */
package app.upload2;

import app.upload.UploadTask;

import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.group.model.GTItemsModel;
import com.fenvirel.synchfun.R;
import com.fenvirel.utils.BigFileUploadUtils;
import com.fenvirel.utils.FileTypeUtils;
import com.fenvirel.web.ApiRequest;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.List;

import app.util2.BitmapUtil;
import app.util2.CommonUtils;
import app.util2.TimeFormat;
import app.util2.ToastUtils;
import app.util2.UriFileUtils;

public abstract class GroupUtils {

	/**
	 * Three consecutive request codes exposed for callers. They are public and not final, so
	 * callers can reassign them.
	 */
	public static int requestCodeFirst = 731;
	public static int requestCodeSecond = 732;
	public static int requestCodeThird = 733;

	/**
	 * 将日期对齐成23：59：59秒
	 *
	 * @param startTs 起始时间
	 * @param day     几天
	 */
	public static String formatDayEnd(long startTs, int day) {
		// startTs is in seconds. Day 1 keeps the start date and day 3 moves it forward 2*86400
		// seconds before the date is taken.
		long exactShootTime = startTs + (day - 1) * 24 * 3600;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(exactShootTime * 1000);
		int shootYear = cal.get(Calendar.YEAR);
		int shootMonth = cal.get(Calendar.MONTH);
		int shootDay = cal.get(Calendar.DAY_OF_MONTH);
		Calendar dayEnd = Calendar.getInstance();
		dayEnd.set(Calendar.YEAR, shootYear);
		dayEnd.set(Calendar.MONTH, shootMonth);
		dayEnd.set(Calendar.DAY_OF_MONTH, shootDay);
		dayEnd.set(Calendar.HOUR_OF_DAY, 23);
		dayEnd.set(Calendar.MINUTE, 59);
		dayEnd.set(Calendar.SECOND, 59);
		// Dividing by 1000 drops the milliseconds that getInstance carried over from the current
		// time.
		long sTs = dayEnd.getTimeInMillis() / 1000;
		return TimeFormat.formatDateTime(sTs);
	}

	/**
	 * 还剩几天
	 */
	public static int daysUntil(int year, int month, int day) {
		// month uses Calendar's zero-based numbering. The count runs to 23:59:59 of that date.
		Calendar endDateTime = Calendar.getInstance();
		endDateTime.set(Calendar.YEAR, year);
		endDateTime.set(Calendar.MONTH, month);
		endDateTime.set(Calendar.DAY_OF_MONTH, day);
		endDateTime.set(Calendar.HOUR_OF_DAY, 23);
		endDateTime.set(Calendar.MINUTE, 59);
		endDateTime.set(Calendar.SECOND, 59);
		long sub = endDateTime.getTimeInMillis() - System.currentTimeMillis();

		// Whole days are truncated, then one is added, so a date ending later today gives 1.
		// Results below 1 are clamped to 0.
		int days = (int) (sub / 1000 / 3600 / 24) + 1;
		return days > 0 ? days : 0;
	}

	/**
	 * 根据状态获取对应状态文案
	 */
	public static int getStatusTextRes(int status) {
		// Statuses 1 to 3 map to strings and anything else returns 0. getStatusHintRes for status
		// n returns the same string as this method does for n+1.
		int hintRes = 0;
		switch (status) {
			case 1:
				hintRes = R.string.os;
				break;
			case 2:
				hintRes = R.string.be;
				break;
			case 3:
				hintRes = R.string.u5;
				break;
		}
		return hintRes;
	}

	/**
	 * 根据状态获取状态对应文案
	 */
	public static int getStatusHintRes(int status) {
		int hintRes = 0;
		switch (status) {
			case 1:
				hintRes = R.string.be;
				break;
			case 2:
				hintRes = R.string.u5;
				break;
			case 3:
				hintRes = R.string.ns;
				break;
		}
		return hintRes;
	}

	/**
	 * 转义字符串，使其可以放进JSON字符串值中
	 */
	private static String escapeJson(String text) {
		// fastjson serialises the string with quotes and escapes, and the outer quotes are then
		// cut off. For example, a"b becomes a\"b. A null value becomes the text null.
		String quoted = JSON.toJSONString(String.valueOf(text));
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * 拼接单一item字段
	 */
	public static String itemToJson(GTItemsModel item) {
		// Builds a one-element JSON array with the same fields as itemsToJson.
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("{");
		builder.append("\"name\":").append("\"").append(escapeJson(item.getName())).append("\"");
		builder.append(",");
		builder.append("\"intro\":").append("\"").append(escapeJson(item.getDescribe())).append("\"");
		builder.append(",");
		// duration and max_num are appended unquoted as numbers.
		builder.append("\"duration\":").append(item.getDuration());
		builder.append(",");
		builder.append("\"max_num\":").append(item.getMaxNum());
		builder.append("}");
		builder.append("]");
		return builder.toString();
	}

	/**
	 * 拼接item字段
	 */
	public static String itemsToJson(List<GTItemsModel> mItems) {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (GTItemsModel item : mItems) {
			builder.append("{");
			builder.append("\"name\":").append("\"").append(escapeJson(item.getName())).append("\"");
			builder.append(",");
			builder.append("\"intro\":").append("\"").append(escapeJson(item.getDescribe())).append("\"");
			builder.append(",");
			builder.append("\"duration\":").append(item.getDuration());
			builder.append(",");
			builder.append("\"max_num\":").append(item.getMaxNum());
			builder.append("},");
		}
		// 去掉最后一个逗号
		if (!mItems.isEmpty()) {
			builder.deleteCharAt(builder.length() - 1);
		}
		builder.append("]");
		return builder.toString();
	}


	/**
	 * 上传文件
	 *
	 * @param fileUri         文件Uri
	 * @param name            文件名
	 * @param troopId         圈子Id
	 * @param folderId        文件夹Id
	 * @param callback        上传文件回调接口
	 * @param requestCallback api回调接口
	 */
	public static void uploadFile(Uri fileUri, final String name, final long troopId, final String folderId, final UploadTask.UploadCallback callback,
	                              final ApiRequest.RequestCallback2 requestCallback) {
		final String filePath;
		FileTypeUtils.FileType fileType;
		// file: Uris give their path directly. Other schemes are resolved to a path through
		// UriFileUtils.
		boolean isFileUri = "file".equalsIgnoreCase(fileUri.getScheme());
		if (isFileUri) {
			filePath = fileUri.getPath();
			fileType = FileTypeUtils.getFileType(filePath);
		} else {
			filePath = UriFileUtils.getPathFromUri(VideoHomeApplication.getInstance(), fileUri);
			fileType = FileTypeUtils.getFileType(filePath);
		}

		//文件类型0-视频 1-图片 2-音乐 3-其他文件
		final int typeCode;
		final BigFileUploadUtils.MediaType mediaType;
		if (fileType == FileTypeUtils.FileType.audio) {
			mediaType = BigFileUploadUtils.MediaType.MEDIA_TYPE_MUSIC;
			typeCode = 2;
		} else if (fileType == FileTypeUtils.FileType.video) {
			mediaType = BigFileUploadUtils.MediaType.MEDIA_TYPE_VIDEO;
			typeCode = 0;
		} else if (fileType == FileTypeUtils.FileType.picture) {
			mediaType = BigFileUploadUtils.MediaType.MEDIA_TYPE_IMAGE;
			typeCode = 1;
		} else {
			mediaType = BigFileUploadUtils.MediaType.GROUP_UNKNOWN_FILE;
			typeCode = 3;
		}

		// The text after the last dot, so "/x/clip.mp4" gives "mp4". A path with no dot gives the
		// whole path.
		String suffix = filePath.substring(filePath.lastIndexOf(".") + 1, filePath.length());

		BigFileUploadUtils.uploadFileWithSuffix(filePath, suffix, mediaType, 2, new UploadTask.UploadCallback() {
			@Override
			public void onProgress(long len, long total) {
				callback.onProgress(len, total);
			}

			@Override
			public void onFinished(boolean success, Object data) {
				// The caller is told about the upload before registration. Every early return
				// below ends without calling requestCallback.
				callback.onFinished(success, data);
				if (success) {

					if (data == null) {
						return;
					}

					JSONObject datum = JSON.parseObject(data.toString());
					String key = "";
					int rId = 0;

					// The id field read depends on typeCode. A parse failure leaves key empty or
					// rId 0, which stops registration.
					try {
						key = datum.getString("key");
						if (typeCode == 0) {
							rId = datum.getInteger("video_id");

						} else if (typeCode == 1) {
							rId = datum.getInteger("pic_id");

						} else if (typeCode == 2) {
							rId = datum.getInteger("music_id");

						} else if (typeCode == 3) {
							rId = datum.getInteger("file_id");
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!CommonUtils.isNotEmptyText(key) || rId == 0) {
						return;
					}

					File file = new File(filePath);
					if (!file.isFile() || !file.exists()) {
						return;
					}

					FileInputStream is;
					long size = 0;
					try {
						is = new FileInputStream(file);
						// The size comes from available() on a freshly opened stream. A size of 0,
						// including a failed read, skips registration.
						size = is.available();
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if(size == 0){
						return;
					}

					ApiRequest request = new ApiRequest("api/space/upload_files");
					request.addParam("troop_id", troopId);
					request.addParam("folder_id", folderId);
					request.addParam("r_id", rId);
					// An empty name falls back to the local file's name.
					String fileName = name;
					if (!CommonUtils.isNotEmptyText(name)) {
						fileName = file.getName();
					}
					request.addParam("name", fileName);
					request.addParam("type", typeCode);
					request.addParam("from", 1);
					request.addParam("size", size);
					request.setCallback(new ApiRequest.RequestCallback2() {
						@Override
						public void requestFailed(ApiRequest request, int errCode, String errMsg) {
							requestCallback.requestFailed(request, errCode, errMsg);
						}

						@Override
						public void requestFinished(ApiRequest request) {
							requestCallback.requestFinished(request);
						}
					}).sendRequest(1);
				} else {
					// When the upload fails, the R.string.Ep text is shown as a toast through
					// BitmapUtil.runOnWorker, and no registration is attempted.
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							ToastUtils.showToast(VideoHomeApplication.getInstance().getResources().getString(R.string.Ep));
						}
					});
				}
			}
		});

	}
}
