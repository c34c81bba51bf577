/*
 * ffmpeg helpers that read video size and length, scale and stitch clips, replace or mix
 * soundtracks, overlay subtitle images, cut, loop and join audio, and turn video into gif or
 * images into video. Most public operations check that their input files exist, then run ffmpeg
 * commands on a new thread. They answer through a ResultCallback, usually with an output path
 * under the NetWorkManager data directory. Multi-step work is chained through this package's
 * callback classes, each step launched from the callback of the one before. Several steps reuse
 * fixed output names there, such as silent.aac, filelist.txt and the segregate files.
 */
package app.util2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import com.cyranor.media.FFmpegUtils;
import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.ffmpeg.model.Subtitle;
import com.fenvirel.synchfun.R;
import com.fenvirel.web.NetWorkManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频编辑
 */
public abstract class VideoEditor {

	/**
	 * False for empty text; otherwise whether the path exists on disk.
	 */
	private static boolean isExistingFile(String path) {
		if (!CommonUtils.isEmptyText(path)) {
			// 第一个视频文件存在
			File file = new File(path);
			return file.exists();
		}
		return false;
	}

	/**
	 * True only when both paths are non-empty and both exist; the second path is checked only
	 * after the first passes.
	 */
	private static boolean areExistingFiles(String path, String path2) {
		if (!CommonUtils.isEmptyText(path)) {
			// 第一个视频文件存在
			File file1 = new File(path);
			if (file1.exists()) {
				// 第一个视频文件存在，判断第二个文件是否存在
				if (!CommonUtils.isEmptyText(path2)) {
					// 存在第二个文件
					File file2 = new File(path2);
					return file2.exists();
				}
			}
		}
		return false;
	}


	/**
	 * False for an empty list, as CommonUtils judges it, or for any blank or missing entry, so
	 * callers get one check for a whole batch.
	 */
	private static boolean allFilesExist(List<String> paths) {
		if (CommonUtils.isEmptyCollection(paths)) {
			return false;
		}
		for (String path : paths) {
			if (CommonUtils.isEmptyText(path) || !new File(path).exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 执行视频编辑操作
	 *
	 * @return ffmpeg 返回码，0 表示成功
	 */
	public static int executeFfmpeg(String[] commands) {
		// Returns ffmpeg's exit code after the command finishes, so it blocks the calling thread;
		// the asynchronous methods here call it from their own threads.
		return FFmpegUtils.execute(commands);
	}

	/**
	 * 获取视频宽度和高度
	 *
	 * @return int[视频宽度，视频高度，视频旋转角度]
	 */
	public static int[] getVideoSize(String path) {
		// {-1, -1, -1} is returned when the file is missing or reading metadata throws.
		int[] size = {-1, -1, -1};
		if (isExistingFile(path)) {
			MediaMetadataRetriever m = new MediaMetadataRetriever();
			try {
				m.setDataSource(path);
				String h = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
				String w = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				int rotation = CommonUtils.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
				Logger.warn("xxxxxxxxx w %s h %s r:%s", w, h, rotation);
				// For a rotation of 90 or 270 the stored width and height are swapped to give
				// display orientation; e.g. a 1920x1080 stream tagged 90 returns {1080, 1920, 90}.
				if (rotation == 90 || rotation == 270) {
					return new int[]{CommonUtils.parseInt(h), CommonUtils.parseInt(w), rotation};
				} else {
					return new int[]{CommonUtils.parseInt(w), CommonUtils.parseInt(h), rotation};
				}
			} catch (Exception e) {
				Logger.error("MediaMetadataRetriever exception " + e);
			} finally {
				try {
					// Release sits in finally, so the retriever is freed on both the return path
					// and the exception path; errors from release are ignored.
					m.release();
				} catch (Exception e) {
				}
			}
		}
		return size;

	}

	/**
	 * 获取播放时长（毫秒）
	 */
	public static int getVideoDuration(String path) {
		// -1 marks a missing file or a metadata failure; otherwise the result is the container
		// duration in milliseconds.
		if (!isExistingFile(path)) {
			return -1;
		}
		MediaMetadataRetriever m = new MediaMetadataRetriever();
		try {
			m.setDataSource(path);
			return CommonUtils.parseInt(m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			Logger.error("MediaMetadataRetriever exception " + e);
		} finally {
			try {
				m.release();
			} catch (Exception e) {

			}
		}
		return -1;
	}

	/**
	 * 获取音频时长（秒）
	 */
	public static float getAudioDurationSeconds(String path) {
		// Divides the millisecond value by 1000, so a failure gives -0.001 rather than -1; test
		// for values below zero.
		return getVideoDuration(path) / 1000.0f;
	}

	/**
	 * 估算处理这些视频大概需要的时间（毫秒）
	 *
	 * @param pathList 视频路径列表
	 * @return 估算时间，文件不存在时返回 0
	 */
	public static long estimateProcessTime(List<String> pathList) {
		if (!CommonUtils.isEmptyCollection(pathList) && allFilesExist(pathList)) {
			int[] maxWidthHeight = {0, 0};
			List<int[]> sizeList = new ArrayList<>(pathList.size());
			int lastRotation = -1;
			boolean isSameRotation = true;
			float lastRatio = 0.0f;
			// The first readable clip sets the reference ratio. A later clip replaces it when its
			// short side over long side is larger, meaning closer to square; e.g. 16:9 (0.5625)
			// followed by 4:3 (0.75) makes 4:3 the reference.
			for (int i = 0; i < pathList.size(); i++) {
				int[] size = getVideoSize(pathList.get(i));
				if (size != null && size.length > 1) {
					int width = size[0];
					int height = size[1];
					float curRatio = (float) width / height;
					if (lastRatio == 0.0f) {
						lastRotation = size[2];
						lastRatio = curRatio;
					} else {
						if (isSameRotation && lastRotation != size[2]) {
							isSameRotation = false;
						}
						if ((curRatio > 1 ? 1 / curRatio : curRatio) > (lastRatio > 1 ? 1 / lastRatio : lastRatio)) {
							maxWidthHeight[0] = width;
							maxWidthHeight[1] = height;
							lastRatio = curRatio;
						}
					}
				}
				sizeList.add(size);
			}
			if (pathList.size() > 1 && maxWidthHeight[0] > ScreenInfo.maxEdge || maxWidthHeight[1] > ScreenInfo.maxEdge) {
				if (maxWidthHeight[0] > ScreenInfo.maxEdge && maxWidthHeight[1] > ScreenInfo.maxEdge) {
					if (lastRatio > 1) {
						maxWidthHeight[0] = ScreenInfo.maxEdge;
						maxWidthHeight[1] = (int) (ScreenInfo.maxEdge / lastRatio);
					} else {
						maxWidthHeight[1] = ScreenInfo.maxEdge;
						maxWidthHeight[0] = (int) (ScreenInfo.maxEdge * lastRatio);
					}
				}
			}
			// 只有需要重新缩放或旋转的视频才计入处理时间
			long totalDuration = 0L;
			for (int i = 0; i < pathList.size(); i++) {
				String path = pathList.get(i);
				int[] size = sizeList.get(i);
				if (size != null) {
					float ratio = (float) size[0] / size[1];
					int rotation = size[2];
					// Only clips whose ratio is 0.05 or more away from the reference, or that are
					// rotated 90 or 270, add their duration.
					if (!(Math.abs(lastRatio - ratio) < 0.05) || rotation == 90 || rotation == 270) {
						totalDuration += getVideoDuration(path);
					}
				}
			}
			// With nothing to re-encode, the estimate is a flat 5000 ms; otherwise it is four
			// times the summed duration, e.g. 12 s of affected clips gives 48000 ms.
			if (totalDuration == 0L) {
				return 5000L;
			}
			return totalDuration * 4L;
		}
		return 0L;
	}

	/**
	 * 准备视频合成相关的准备工作
	 */
	public static void prepareSilentAudio() {
		// Asks PrefsStore to create silent.aac in the data directory, the path createSilentTrack
		// later reads; exceptions are printed and swallowed.
		try {
			File file = new File(NetWorkManager.getDataDir());
			PrefsStore.createFile(file, "silent.aac");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取空音频（沉默音频）到本地，返回其本地路径
	 */
	private static String extractSilentAudio() {
		File file = new File(NetWorkManager.getDataDir());
		String outPath = new File(file, "silent.aac").getAbsolutePath();
		// Copies the bundled raw silent clip to data/silent.aac on each call and returns that
		// path.
		PrefsStore.copyRawResource(VideoHomeApplication.getInstance(), R.raw.silentAudio, outPath);
		return outPath;
	}

	/**
	 * 获取空音频（沉默音频）到本地，返回其本地路径
	 */
	static String getSilentAudioPath() {
		return extractSilentAudio();
	}

	/**
	 * 替换视频音频
	 *
	 * @param videoPath    视频路径
	 * @param audioPath    音频路径
	 * @param isBackground true 直接用 audioPath 替换视频原声，false 把 audioPath 和视频原声混合
	 * @param audioStart   配乐开始时间位置（秒）
	 * @param audioEnd     配乐结束时间位置（秒）
	 * @param audioSkip    配乐从哪里开始截取（秒）
	 * @param audioOffset  配乐截取结束点（秒）
	 * @param duration     生成的视频时长（秒），不大于 0 时以视频时长为准
	 * @param callback     回调
	 */
	public static void replaceAudio(final String videoPath, String audioPath, boolean isBackground, float audioStart, float audioEnd, float audioSkip, float audioOffset, float duration, final NetWorkManager.ResultCallback callback) {
		// Both files are checked up front. The chain then runs extractVideoTrack and
		// ReplaceAudioCallback, and for the blend case extractAudio, SegregateAudioCallback,
		// mixAudios and MixAfterSegregateCallback, ending in mixVideoWithAudio.
		if (!areExistingFiles(videoPath, audioPath)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		// 1.剥离视频中的音频
		extractVideoTrack(videoPath, new ReplaceAudioCallback(isBackground, audioPath, audioStart, audioEnd, audioSkip, audioOffset, duration, callback, videoPath));
	}


	/**
	 * 保留原音合成
	 *
	 * @param path         视频文件地址
	 * @param subPath      需要合成的音乐
	 * @param audioStart   配乐开始时间位置（秒）
	 * @param audioEnd     配乐结束时间位置（秒）
	 * @param audioSkip    配乐从哪里开始截取（秒）
	 * @param audioOffset  配乐截取结束点（秒）
	 * @param duration     生成的视频时长（秒），不大于 0 时以视频时长为准
	 * @param callback     回调
	 */
	public static void mixVideoWithAudio(String path, String subPath, float audioStart, float audioEnd, float audioSkip, float audioOffset, float duration, final NetWorkManager.ResultCallback callback) {
		// Only the file checks happen here; the work runs in MixVideoAudioTask on a new thread.
		Logger.warn("cccccccccc path1 %s path2 %s audioCutEnd = %s audioCutStart %s", path, subPath, audioOffset, audioSkip);
		if (!areExistingFiles(path, subPath)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		// The task constructor takes the cut end (audioOffset) before the cut start (audioSkip),
		// and the placement end before the start.
		new Thread(new MixVideoAudioTask(
				path, subPath, audioOffset, audioSkip, audioEnd, audioStart, duration, callback)).start();
	}


	/**
	 * 合成多个声音，使用 amix
	 * 合成声音长度以第一个音频长度为准
	 *
	 * @param path1       主音频文件
	 * @param path2       需要混入的音频文件
	 * @param path2Start  混入音频在结果中的起始时间（秒）
	 * @param path2End    混入音频在结果中的结束时间（秒）
	 * @param path2Skip   混入音频的修剪起始点（秒）
	 * @param path2Offset 混入音频的修剪结束点（秒）
	 * @param callback    返回成功或者失败回调
	 */
	public static void mixAudios(String path1, String path2, float path2Start, float path2End,float path2Skip,float path2Offset, final NetWorkManager.ResultCallback callback) {
		if (!areExistingFiles(path1, path2)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		Logger.warn("mixAudios start %s end %s audioCutEnd = %s audioCutStart %s", path2Start, path2End, path2Offset, path2Skip);
		// The task constructor takes offset before skip and end before start; MixAudiosTask's
		// fields keep these same names.
		new Thread(new MixAudiosTask(
				path1, path2Offset, path2Skip, path2End,
				path2Start, path2, callback)).start();
	}

	/**
	 * The old clip goes first in the list, so it plays first in the stitched result.
	 */
	public static void stitchTwoMp4Videos(String oldPath, String newPath,
										  final NetWorkManager.ResultCallback requsetCallback) {
		List<String> pathList = new ArrayList<String>(2);
		pathList.add(oldPath);
		pathList.add(newPath);
		stitchMp4Videos(pathList, requsetCallback);
	}

	/**
	 * 合成视频
	 *
	 * @param pathList 路径列表
	 * @param callback 返回合成回调
	 */
	public static void stitchMp4Videos(final List<String> pathList, final NetWorkManager.ResultCallback callback) {
		if (!allFilesExist(pathList)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}

		// Clips are first brought to a common size and rotation by scaleToMaxSize. Its callback
		// runs on the scaling thread and starts another thread for remuxing.
		VideoEditor.scaleToMaxSize(pathList, new NetWorkManager.ResultCallback() {
			@Override
			public void onResult(boolean b, final Object o) {
				if (b) {
					final List<String> scaledPaths = (List<String>) o;
					final File base = new File(NetWorkManager.getDataDir());
					new Thread(new Runnable() {
						@Override
						public void run() {
							List<String> midFiles = new ArrayList<>(scaledPaths.size());
							int lastRotation = 0;
							for (int i = 0; i < scaledPaths.size(); i++) {
								String path = scaledPaths.get(i);
								if (i == 0) {
									// Only the first clip's rotation is read;
									// stitchVideosIgnoreParams writes it as the merged file's
									// rotation tag.
									lastRotation = VideoEditor.getVideoSize(path)[2];
								}
								// Each clip is remuxed without re-encoding into MPEG-TS with Annex
								// B H.264, a form the concat demuxer can join end to end.
								// intermediate<i>.ts is deleted first, so an earlier run's file is
								// not reused.
								File midFile = new File(base, "intermediate" + i + ".ts");
								PrefsStore.deleteIfExists(midFile);
								int code = VideoEditor.executeFfmpeg(new String[]{"ffmpeg", "-i", path, "-c", "copy", "-bsf:v", "h264_mp4toannexb", "-f", "mpegts", "-y", midFile.getAbsolutePath()});
								Logger.warn("stitchMP4VideoByTranscodeToMepeg i = %s finished %s", i, code);
								midFiles.add(midFile.getAbsolutePath());
							}
							stitchVideosIgnoreParams(midFiles, lastRotation, callback);
						}
					}).start();

				}
			}
		});
	}

	/**
	 * 将比例或旋转角度不一致的视频统一到同一尺寸，
	 * 按比例缩放后补黑边，必要时旋转。
	 */
	private static void scaleToMaxSize(List<String> pathList, final NetWorkManager.ResultCallback callback) {
		if (!CommonUtils.isEmptyCollection(pathList) && allFilesExist(pathList)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					//找出最大的尺寸
					boolean isSameRotation = true;
					int lastRotation = -1;
					int[] maxWidthHeight = {0, 0};
					List<int[]> sizeList = new ArrayList<>(pathList.size());
					float lastRatio = 0, curRatio = 0;
					// The first readable clip sets the target size and reference ratio. A later
					// clip takes over when its short-to-long side ratio is larger, i.e. closer to
					// square; e.g. a 1080x1440 clip (0.75) replaces a 1920x1080 one (0.5625).
					for (int i = 0; i < pathList.size(); i++) {
						int[] size = VideoEditor.getVideoSize(pathList.get(i));
						if (size != null && size.length > 1) {
							int width = size[0];
							int height = size[1];
							curRatio = width * 1.0f / height;
							if (lastRatio == 0) {
								maxWidthHeight[0] = width;
								maxWidthHeight[1] = height;
								lastRotation = size[2];
								lastRatio = curRatio;
							} else {
								// isSameRotation turns false as soon as any clip's rotation
								// differs from the first clip's.
								if (isSameRotation && lastRotation != size[2]) {
									isSameRotation = false;
								}
								float lastThisClassHeightRatio = (lastRatio > 1 ? (1 / lastRatio) : lastRatio);
								float thisClassHeightRatio = (curRatio > 1 ? (1 / curRatio) : curRatio);
								if (thisClassHeightRatio > lastThisClassHeightRatio) {
									// 高度比例最大
									maxWidthHeight[0] = width;
									maxWidthHeight[1] = height;
									lastRatio = curRatio;
								}
							}
						}
						sizeList.add(size);
					}

					// && binds tighter than ||, so the outer test passes for several clips with a
					// wide target, or for any target taller than maxEdge. The inner test shrinks
					// only when both sides exceed maxEdge; e.g. with maxEdge 960, a 1920x1080
					// target (ratio 1.78) becomes 960x540.
					if (pathList.size() > 1 && maxWidthHeight[0] > ScreenInfo.maxEdge || maxWidthHeight[1] > ScreenInfo.maxEdge) {
						// 宽高都超过最大边长时等比例缩小
						if (maxWidthHeight[0] > ScreenInfo.maxEdge && maxWidthHeight[1] > ScreenInfo.maxEdge) {
							//最大尺寸不能超过屏幕尺寸
							if (lastRatio > 1) {
								maxWidthHeight[0] = ScreenInfo.maxEdge;
								maxWidthHeight[1] = (int) (maxWidthHeight[0] / lastRatio);
							} else {
								maxWidthHeight[1] = ScreenInfo.maxEdge;
								maxWidthHeight[0] = (int) (maxWidthHeight[1] * lastRatio);
							}
						}
					}
					Logger.info("check the max size w = %s h = %s sameRotation %s lastRotation %s", maxWidthHeight[0], maxWidthHeight[1], isSameRotation, lastRotation);
					//比例或旋转不一致的视频重新缩放
					File file = new File(NetWorkManager.getDataDir());
					// Starts as a copy of the inputs; only re-encoded entries are swapped for
					// their new file, so the order matches pathList.
					List<String> scaledPathList = new ArrayList<>(pathList);
					for (int i = 0; i < pathList.size(); i++) {
						int[] size = sizeList.get(i);
						if (size != null) {
							float mWidth = size[0];
							float mHeight = size[1];
							float ratio = mWidth / mHeight;
							int w = maxWidthHeight[0];
							int h = maxWidthHeight[1];
							boolean compress2;
							// A clip needs scaling when its ratio is 0.05 or more away from the
							// reference. It needs rotating only when rotations differ across clips
							// and it is turned 90 or 270.
							boolean ratioEqual1 = Math.abs(lastRatio - ratio) < 0.05;
							boolean over800 = w > ScreenInfo.maxEdge || h > ScreenInfo.maxEdge;
							boolean needScale = !ratioEqual1;
							boolean needRotation = !isSameRotation && (size[2] == 90 || size[2] == 270);
							// compress2 covers rotate-only clips whose target is still over
							// maxEdge. The long side is halved until it is at most maxEdge, and
							// the other side follows the clip's ratio; e.g. with maxEdge 800 and a
							// 1920-wide target, 960 then 480 gives w 480.
							compress2 = !needScale && needRotation && over800;
							if (needScale || needRotation) {
								if (compress2) {
									int max = w > h ? w : h;
									int iterator = (max / 2);
									while (iterator > ScreenInfo.maxEdge) {
										iterator /= 2;
									}
									if (needRotation) {
										if (w > h) {
											w = iterator;
											h = (int) (w / ratio);
										} else {
											h = iterator;
											w = (int) (h * ratio);
										}
									}
								}
								int newWidth = 0;
								int newHeight = 0;
								if (h % 2 == 1) {
									++h;
								}
								if (w % 2 == 1) {
									++w;
								}
								// The clip is fitted inside the w x h box: a clip narrower than
								// the reference takes the full height, otherwise the full width.
								// Example: a 1920x1080 box (1.78) and a 4:3 clip (1.33) give
								// 1440x1080, with 240 px of black on each side.
								if (lastRatio > ratio) {
									newWidth = (int) (h * ratio);
									newHeight = h;
								} else {
									newWidth = w;
									newHeight = (int) (w / ratio);
								}
								//保证宽高是偶数
								if (newHeight % 2 == 1) {
									++newHeight;
								}
								if (newWidth % 2 == 1) {
									++newWidth;
								}
								String baseCmd = "";
								// Scale and pad run only when the ratio differs or the box is
								// oversized; for rotation alone the filter is just the transpose
								// pair.
								if (needScale || over800) {
									baseCmd =
											String.format("scale=%s:%s,pad=%s:%s:%s:%s:black", newWidth, newHeight, w, h, (w - newWidth) / 2, (h - newHeight) / 2);
								}
								if (needRotation) {
									// The comma is added only when a scale-and-pad chain precedes
									// the transpose pair, matching the condition above.
									String transformCmd = baseCmd + ((!needScale && !over800) ? "" : ",") + "transpose=2,transpose=1";
									baseCmd = transformCmd;
								}
								// Each re-encoded clip gets its own timestamped file in the data
								// directory.
								String outPath = new File(file, "scale_black_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
								VideoEditor.executeFfmpeg(new String[]{"ffmpeg", "-i", pathList.get(i), "-vf", String.format("%s", baseCmd), outPath});
								scaledPathList.remove(i);
								scaledPathList.add(i, outPath);
							}
						}
					}
					Logger.warn("scaleToMaxSize %s", scaledPathList);
					if (callback != null) {
						callback.onResult(true, scaledPathList);
					}
				}
			}).start();
		} else {
			// Invalid input reports failure on the caller's thread rather than on a worker thread.
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
	}

	/**
	 * 用 concat 方式把多个视频合成为一个 mp4。
	 *
	 * @param pathList 输入多个视频文件路径
	 * @param rotation 第一个视频的旋转角度，不为 0 时写入旋转信息
	 * @param callback 成功合成输出其视频文件路径
	 */
	public static void stitchVideosIgnoreParams(final List<String> pathList, final int rotation, final NetWorkManager.ResultCallback callback) {
		if (!allFilesExist(pathList)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		// filelist.txt feeds the concat demuxer, and the files are then stream-copied into one
		// mp4; -safe 0 lets the list hold absolute paths.
		if (!writeConcatList(pathList)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		final File base = new File(NetWorkManager.getDataDir());
		final File concatFile = new File(base, "filelist.txt");
		final String output = new File(base, "merged_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Logger.debug("base = %s", base);
				// The array has ten slots, or twelve when a rotation tag is added; the output path
				// always takes the last slot.
				String[] commandArray = new String[10 + (rotation == 0 ? 0 : 2)];
				commandArray[0] = "ffmpeg";
				commandArray[1] = "-f";
				commandArray[2] = "concat";
				commandArray[3] = "-safe";
				commandArray[4] = "0";
				commandArray[5] = "-i";
				commandArray[6] = concatFile.getAbsolutePath();
				commandArray[7] = "-c";
				commandArray[8] = "copy";
				if (rotation != 0) {
					commandArray[9] = "-metadata:s:v:0";
					// The tag is the opposite turn: 90 is written as 270, 270 as 90 and 180 as
					// 180.
					commandArray[10] =
							"rotate=" + (360 - rotation) % 360;
				}
				commandArray[9 + (rotation == 0 ? 0 : 2)] = output;
				int stitchResult = VideoEditor.executeFfmpeg(commandArray);
				Logger.warn("stitchVideoIgnoreParams finished %s", stitchResult);
				if (callback != null) {
					callback.onResult(stitchResult == 0, stitchResult == 0 ? output : null);
				}
			}
		}).start();

	}

	/**
	 * 把视频转成 gif，宽度固定为 324
	 *
	 * @param path      视频文件路径
	 * @param inputFps  读取视频时的帧率
	 * @param frames    输出帧数
	 * @param outputFps gif 帧率
	 * @param callback  成功时返回 gif 文件路径
	 */
	public static void videoToGif(final String path, final int inputFps, final int frames, final int outputFps, final NetWorkManager.ResultCallback callback) {
		if (!isExistingFile(path)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		int[] size = getVideoSize(path);
		// Height keeps the source aspect at width 324 and is rounded down to even; e.g. 640x480
		// gives 480*324/640 = 243, then 242.
		final int gifHeight = size[1] * 324 / size[0] / 2 * 2;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] commands = new String[16];
				commands[0] = "ffmpeg";
				commands[1] = "-r";
				File file = new File(NetWorkManager.getDataDir());
				File gifFile = new File(file, "outputGif.gif");
				commands[2] = String.valueOf(inputFps);
				commands[3] = "-i";
				commands[4] = path;
				commands[5] = "-vframes";
				commands[6] = String.valueOf(frames);
				commands[7] = "-s";
				commands[8] = 324 + "x" + gifHeight;
				commands[9] = "-r";
				commands[10] = String.valueOf(outputFps);
				commands[11] = "-y";
				commands[12] = "-an";
				commands[13] = "-f";
				commands[14] = "gif";
				commands[15] = gifFile.getAbsolutePath();
				// The callback runs only when ffmpeg exits with 0.
				if (VideoEditor.executeFfmpeg(commands) == 0 && callback != null) {
					Logger.info("log_info 生成gif");
					callback.onResult(true, gifFile.getAbsolutePath());
				}
			}
		}).start();
	}

	/**
	 * Writes one "file <path>" line per non-blank path, joined by newlines, to filelist.txt, and
	 * returns what PrefsStore.writeBytes reports.
	 */
	private static boolean writeConcatList(List<String> pathList) {
		File base = new File(NetWorkManager.getDataDir());
		File file = new File(base, "filelist.txt");
		StringBuilder inputBuilder = new StringBuilder();
		if (pathList != null && pathList.size() > 0) {
			for (int i = 0; i < pathList.size(); i++) {
				String path = pathList.get(i);
				if (CommonUtils.isNotEmptyText(path)) {
					if (inputBuilder.length() > 0) {
						inputBuilder.append("\n");
					}
					inputBuilder.append("file ").append(path);
				}
			}
		}
		return PrefsStore.writeBytes(file, inputBuilder.toString().getBytes());
	}

	/**
	 * 把字幕图片按各自的时间段叠加到视频上
	 *
	 * @param videoPath 视频文件路径
	 * @param subtitles 字幕列表，每个字幕对应一张图片
	 * @param callback  合成回调
	 */
	public static void addSubtitle(final String videoPath, final List<Subtitle> subtitles, final NetWorkManager.ResultCallback callback) {
		if (!isExistingFile(videoPath) || CommonUtils.isEmptyCollection(subtitles)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		// Every subtitle image must exist before any work starts; a single missing image fails the
		// whole call.
		for (Subtitle subtitle : subtitles) {
			if (!isExistingFile(subtitle.getImagePath())) {
				if (callback != null) {
					callback.onResult(false, null);
				}
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				int[] size = VideoEditor.getVideoSize(videoPath);
				int width = size[0];
				int height = size[1];
				// 视频超过最大边长时按 1/2 逐级缩小
				float scale;
				// A video larger than maxEdge on either side is halved, then halved again while
				// its long side still exceeds maxEdge; e.g. a long side of 3840 with maxEdge 800
				// ends at 0.125 (1920, 960, then 480).
				if (width <= ScreenInfo.maxEdge && height <= ScreenInfo.maxEdge) {
					scale = 1.0f;
				} else {
					int max = width > height ? width : height;
					scale = 0.5f;
					while (max * scale > ScreenInfo.maxEdge) {
						scale /= 2.0f;
					}
				}
				float ratio;
				if (width > 0 && height > 0) {
					ratio = (float) height / width;
				} else {
					ratio = 1.0f;
				}
				// The preview is the video's aspect fitted in a maxEdge square. Landscape uses the
				// full width with height maxEdge*h/w; portrait uses the full height with width
				// maxEdge*w/h.
				boolean landscape = ratio < 1.0f;
				// 字幕坐标所在的预览区域尺寸
				int previewWidth = ScreenInfo.maxEdge;
				if (!landscape) {
					previewWidth = (int) (previewWidth * 1.0f / ratio);
				}
				int previewHeight = (int) (landscape ? ScreenInfo.maxEdge * ratio : ScreenInfo.maxEdge * 1.0f);
				File file = new File(NetWorkManager.getDataDir());
				String outPath = new File(file, "subtitle_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
				String[] commands = new String[subtitles.size() * 2 + 11];
				commands[0] = "ffmpeg";
				commands[1] = "-i";
				commands[2] = videoPath;
				StringBuilder scaleBuilder = new StringBuilder();
				if (scale != 1.0f) {
					int scaledWidth = (int) (width * scale);
					int scaledHeight = (int) (height * scale);
					scaleBuilder.append(String.format("[0:v]scale=%s:%s[vv1];",
							scaledWidth % 2 == 1 ? scaledWidth + 1 : scaledWidth,
							scaledHeight % 2 == 1 ? scaledHeight + 1 : scaledHeight));
				}
				StringBuilder overlayBuilder = new StringBuilder();
				int index = 0;
				for (int i = 0; i < subtitles.size(); i++) {
					// The offsets remove the centering bars of that square, and factor maps
					// preview pixels to video pixels. Example: for 1920x1080 with maxEdge 800, the
					// preview is 800x450, offsetY is 175 and factor is 2.4, so a rect top of 275
					// becomes y 240.
					int offsetX = landscape ? 0 : (ScreenInfo.maxEdge - previewWidth) / 2;
					int offsetY = landscape ? (int) ((ScreenInfo.maxEdge * 1.0f - previewHeight) / 2.0f) : 0;
					float factor = (float) width / previewWidth;
					Subtitle subtitle = subtitles.get(i);
					RectF rect = subtitle.getBounds();
					int x = (int) ((rect.left - offsetX) * factor);
					int y = (int) ((rect.top - offsetY) * factor);
					int w = (int) (rect.width() * factor);
					int h = (int) (rect.height() * factor);
					// Image i is input i+1, held at slots 2i+3 and 2i+4. index ends on the last
					// image path, so the eight tail options fill all 2n+11 slots.
					commands[i * 2 + 3] = "-i";
					index = i * 2 + 4;
					commands[index] = subtitle.getImagePath();
					int input = i + 1;
					// Each image is scaled by the same factor as the video, so positions and sizes
					// stay aligned.
					scaleBuilder.append(String.format("[%s:v]scale=%s:%s[img%s];", input, (int) (w * scale), (int) (h * scale), input));
					// Overlays chain: the first draws on the video, scaled or not, and each later
					// one on the previous result labeled bkg<i>. The last overlay leaves its
					// output unlabeled as the final stream.
					String source = i == 0 ? (scale != 1.0f ? "[vv1]" : "[0:v]") : "[bkg" + i + "]";
					// 不在显示时间段内时把字幕移出画面
					String yExpr = String.format("'if(gte(t,%s)*lte(t,%s),%s,65536)'",
							subtitle.getStartTime() / 1000.0f, subtitle.getEndTime() / 1000.0f, (int) (y * scale));
					// gte and lte make the window inclusive, with times converted from
					// milliseconds; e.g. 1500 to 4000 ms shows the image at y only for t from 1.5
					// s to 4 s.
					overlayBuilder.append(String.format("%s[img%s]overlay=%s:%s%s", source, input, (int) (x * scale), yExpr,
							i < subtitles.size() - 1 ? "[bkg" + input + "];" : ""));
				}
				commands[index + 1] = "-filter_complex";
				commands[index + 2] = scaleBuilder.toString() + overlayBuilder.toString();
				// The picture is re-encoded with libx264 while the sound is copied unchanged.
				commands[index + 3] = "-vcodec";
				commands[index + 4] = "libx264";
				commands[index + 5] = "-acodec";
				commands[index + 6] = "copy";
				commands[index + 7] = "-y";
				commands[index + 8] = outPath;
				Logger.warn("addSubtitle  %s", VideoEditor.executeFfmpeg(commands));
				if (callback != null) {
					callback.onResult(true, outPath);
				}
			}
		}).start();
	}


	/**
	 * 将音频裁剪成小块
	 *
	 * @param path     原始音频文件路径
	 * @param start    裁剪的起始时间（秒）
	 * @param duration 裁剪时长（秒）
	 * @param callback 返回裁剪成功或者失败的回调
	 */
	public static void cutAudio(String path, final float start, final float duration, final NetWorkManager.ResultCallback callback) {
		if (!isExistingFile(path)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(NetWorkManager.getDataDir());
				String outFile = new File(file, "cut_audio" + System.currentTimeMillis() + ".aac").getAbsolutePath();
				List<String> commandList = new ArrayList<>(12);
				commandList.add("ffmpeg");
				// -ss and -t come before -i, so they apply to the input: seek to start, then read
				// duration seconds.
				commandList.add("-ss");
				commandList.add(String.valueOf(start));
				commandList.add("-t");
				commandList.add(String.valueOf(duration));
				commandList.add("-i");
				commandList.add(path);
				commandList.add("-y");
				commandList.add(outFile);
				String[] commandArray = new String[commandList.size()];
				commandList.toArray(commandArray);
				int code = VideoEditor.executeFfmpeg(commandArray);
				if (callback != null) {
					callback.onResult(code == 0, code == 0 ? outFile : null);
				}
			}
		}).start();
	}


	/**
	 * 将视频裁剪成小块
	 *
	 * @param path     原始视频文件路径
	 * @param start    裁剪的起始时间（秒）
	 * @param duration 裁剪时长（秒）
	 * @param callback 返回裁剪成功或者失败的回调
	 */
	public static void cutVideo(String path, final float start, final float duration, final NetWorkManager.ResultCallback callback) {
		if (!isExistingFile(path)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(NetWorkManager.getDataDir());
				String outFile = new File(file, "cut_video" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
				List<String> commandList = new ArrayList<>(12);
				commandList.add("ffmpeg");
				commandList.add("-y");
				commandList.add("-ss");
				commandList.add(String.valueOf(start));
				// A non-positive duration leaves out -t, so the clip runs from start to the end of
				// the file.
				if (duration > 0) {
					commandList.add("-t");
					commandList.add(String.valueOf(duration));
				}
				commandList.add("-i");
				commandList.add(path);
				commandList.add("-vcodec");
				commandList.add("copy");
				commandList.add("-acodec");
				commandList.add("copy");
				// Both streams are copied; -avoid_negative_ts 1 shifts timestamps so the output
				// has none below zero.
				commandList.add("-avoid_negative_ts");
				commandList.add("1");
				commandList.add(outFile);
				String[] commandArray = new String[commandList.size()];
				commandList.toArray(commandArray);
				int code = VideoEditor.executeFfmpeg(commandArray);
				if (code == 0) {
					if (callback != null) {
						callback.onResult(true, outFile);
					}
				}
			}
		}).start();
	}

	/**
	 * 将配乐裁剪成小块，前面拼接静音
	 * 先生成静音片段
	 *
	 * @param path      原始音频文件路径
	 * @param start     静音时长，即配乐从哪里开始（秒）
	 * @param end       结束合成到那里（秒）
	 * @param skipStart 从音频哪里开始截取（秒）
	 * @param skipEnd   截取结束点（秒，未使用）
	 * @param duration  截取音频的最大时长（秒）
	 * @param callback  返回裁剪成功或者失败的回调
	 */
	public static void buildAudioTrack(String path, float start, float end, final float skipStart, final float skipEnd, final float duration, final NetWorkManager.ResultCallback callback) {
		// Chain: createSilentTrack makes start seconds of silence, AudioSegmentCallback stores it
		// and cuts the music from skipStart, and AppendAudioCallback joins the two. The two-slot
		// list is shared and ends as [silence, music].
		final List<String> partsList = new ArrayList<>(2);
		createSilentTrack(start, new AudioSegmentCallback(partsList, path, skipStart, end, start, duration, callback));
	}

	/**
	 * 截取静音片段*/
	public static void createSilentTrack(float start, final NetWorkManager.ResultCallback callback) {
		File base = new File(NetWorkManager.getDataDir());
		File silentFile = new File(base, "silent.aac");
		// The whole silent clip is looped (int)(start + 1) times, then cut to exactly start
		// seconds; e.g. start 2.5 loops it 3 times, then cuts 2.5 s.
		final float silentDuration = start + 1;
		repeatAudio(silentFile.getAbsolutePath(), 0, 0, (int) (silentDuration), new NetWorkManager.ResultCallback() {
			@Override
			public void onResult(boolean b, Object o) {
				cutAudio((String) o, 0, start, callback);
			}
		});
	}
	/**
	 * 拼接多个音频
	 *
	 * @param audioPathList 需要拼接的音频地址列表
	 * @param callback      合成回调
	 */
	public static void concatAudios(final List<String> audioPathList, final NetWorkManager.ResultCallback callback) {
		if (!allFilesExist(audioPathList)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(NetWorkManager.getDataDir());
				String outFileName = new File(file, "audio_merged_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
				StringBuilder indexBuilder = new StringBuilder();
				indexBuilder.append("concat:");
				// Builds the concat protocol URL "concat:a|b|c" and trims the trailing bar. This
				// joins the files at byte level, so the parts should share one format.
				for (String path : audioPathList) {
					indexBuilder.append(path + "|");
				}
				indexBuilder.deleteCharAt(indexBuilder.length() - 1);
				VideoEditor.executeFfmpeg(new String[]{"ffmpeg", "-i", indexBuilder.toString(), "-y", outFileName});
				if (callback != null) {
					callback.onResult(true, outFileName);
				}
			}
		}).start();
	}

	/**
	 * 重复利用某段音频，以达到合成指定时长音频
	 *
	 * @param audioPath  音频路径
	 * @param start      音频开始播放时间（秒）
	 * @param end        音频结束播放时间（秒）
	 * @param repeatTime 重复次数
	 * @param callback   合成回调
	 */
	public static void repeatAudio(final String audioPath, final float start, final float end, final int repeatTime, final NetWorkManager.ResultCallback callback) {
		if (!isExistingFile(audioPath)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 同一音频作为多路输入，再用 concat 滤镜首尾拼接
				File file = new File(NetWorkManager.getDataDir());
				String outFileName = new File(file, "repeat_audios_" + System.currentTimeMillis() + ".aac").getAbsolutePath();
				List<String> commandList = new ArrayList<>(20);
				commandList.add("ffmpeg");
				// Each copy is its own input with the same -ss and -t, so every input is already
				// trimmed to start..end. When end is not above start, each copy reads to the end
				// of the file.
				for (int i = 0; i < repeatTime; ++i) {
					if (start > 0) {
						commandList.add("-ss");
						commandList.add(String.valueOf(start));
					}
					if (end > start) {
						float duration = end - start;
						commandList.add("-t");
						commandList.add(String.valueOf(duration));
					}
					commandList.add("-i");
					commandList.add(audioPath);
				}
				commandList.add("-filter_complex");
				StringBuilder indexBuilder = new StringBuilder();
				for (int i = 0; i < repeatTime; ++i) {
					indexBuilder.append(String.format("[%s:0]", i));
				}
				// Example: repeatTime 3 builds "[0:0][1:0][2:0] concat=n=3:v=0:a=1 [a]", joining
				// the three trims one after another as audio only.
				commandList.add(String.format("%s concat=n=%s:v=0:a=1 [a]", indexBuilder.toString(), repeatTime));
				commandList.add("-map");
				commandList.add("[a]");
				commandList.add("-y");
				commandList.add(outFileName);
				String[] commandArray = new String[commandList.size()];
				commandList.toArray(commandArray);
				int code = VideoEditor.executeFfmpeg(commandArray);
				if (callback != null) {
					callback.onResult(code == 0, code == 0 ? outFileName : null);
				}
			}
		}).start();
	}

	/**
	 * 提取视频中的音频信息
	 *
	 * @param videPath 视频文件路径
	 * @param callback 提取回调
	 */
	public static void extractAudio(String videPath, final NetWorkManager.ResultCallback callback) {
		if (!isExistingFile(videPath)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String[] commands = new String[5];
				commands[0] = "ffmpeg";
				commands[1] = "-i";
				File file = new File(NetWorkManager.getDataDir());
				// The output has a fixed name and is deleted before each run; -vn drops video, so
				// only the audio is written.
				String outPath = new File(file, "segregate_audio.aac").getAbsolutePath();
				PrefsStore.deleteIfExists(new File(outPath));
				commands[2] = videPath;
				commands[3] = "-vn";
				commands[4] = outPath;
				int code = VideoEditor.executeFfmpeg(commands);
				if (callback != null) {
					callback.onResult(code == 0, code == 0 ? outPath : null);
				}
			}
		}).start();
	}


	/**
	 * 提取视频中的视频轨（去掉音频）
	 *
	 * @param videPath 需要提取视频文件路径
	 * @param callback 提取回调
	 */
	public static void extractVideoTrack(String videPath, final NetWorkManager.ResultCallback callback) {
		if (!isExistingFile(videPath)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(NetWorkManager.getDataDir());
				// The output has a fixed name and is deleted first. The video stream is copied
				// into Annex B H.264 form, and -an removes the audio.
				String outPath = new File(file, "segregate_video.mp4").getAbsolutePath();
				PrefsStore.deleteIfExists(new File(outPath));
				String[] commands = new String[9];
				commands[0] = "ffmpeg";
				commands[1] = "-i";
				commands[2] = videPath;
				commands[3] = "-vcodec";
				commands[4] = "copy";
				commands[5] = "-bsf:v";
				commands[6] = "h264_mp4toannexb";
				commands[7] = "-an";
				commands[8] = outPath;
				int code = VideoEditor.executeFfmpeg(commands);
				if (callback != null) {
					callback.onResult(code == 0, code == 0 ? outPath : null);
				}
			}
		}).start();
	}

	/**
	 * 将多个静态图片转成视频格式
	 *
	 * @param picPathList 图片路径
	 * @param duration    单个图片播放时长
	 * @param callback    合成回调
	 */
	public static void imagesToVideos(List<String> picPathList, final float duration, final NetWorkManager.ResultCallback callback) {
		if (!allFilesExist(picPathList)) {
			if (callback != null) {
				callback.onResult(false, null);
			}
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				String audio = VideoEditor.getSilentAudioPath();
				File file = new File(NetWorkManager.getDataDir());
				List<String> outVideos = new ArrayList<>(picPathList.size());
				boolean allSuccess = true;
				for (String path : picPathList) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					// maxSize is the smaller of the two screen edges.
					int maxSize = ScreenInfo.maxEdge > ScreenInfo.maxEdgeOther ? ScreenInfo.maxEdgeOther : ScreenInfo.maxEdge;
					boolean needCompress = false;
					// Odd image sides are rescaled because yuv420p needs even dimensions. realSize
					// is the long side minus one when odd, or minus two when even; e.g. 1081 gives
					// 1080 and 1080 gives 1078.
					boolean hasBadSize = options.outWidth % 2 == 1 || options.outHeight % 2 == 1;
					int realSize = 0;
					if (options.outHeight > options.outWidth) {
						realSize = options.outHeight;
					} else {
						realSize = options.outWidth;
					}
					if (realSize % 2 == 1) {
						--realSize;
					} else {
						realSize -= 2;
					}
					if (options.outWidth > maxSize || options.outHeight > maxSize) {
						needCompress = true;
					}
					// Oversized images are scaled to maxSize and odd-sized ones to realSize. The
					// bitmap is saved as data/compress, and that file replaces the input path only
					// when saving succeeds.
					if (needCompress || hasBadSize) {
						Bitmap compressBitmap =
								BitmapUtil.loadBitmapScaled(path, needCompress ? maxSize : realSize, true);
						File outFile = new File(NetWorkManager.getDataDir(), "compress");
						if (BitmapUtil.saveBitmapAsJpeg(compressBitmap, outFile)) {
							path = outFile.getAbsolutePath();
						}
					}
					List<String> commandList = new ArrayList<>(18);
					commandList.add("ffmpeg");
					// -loop 1 repeats the still image as a video stream until -t duration ends it;
					// the silent audio is delayed by duration through adelay.
					commandList.add("-loop");
					commandList.add("1");
					commandList.add("-i");
					commandList.add(path);
					commandList.add("-i");
					commandList.add(audio);
					commandList.add("-filter_complex");
					String outName =
							new File(file, "image_to_video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
					commandList.add(String.format("adelay=%s|%s|%s", (int) (duration * 1000), (int) (duration * 1000), (int) (duration * 1000)));
					//视频编码器
					commandList.add("-vcodec");
					commandList.add("libx264");
					commandList.add("-pix_fmt");
					commandList.add("yuv420p");
					//fps
					commandList.add("-r");
					commandList.add("10");
					commandList.add("-t");
					commandList.add(String.valueOf(duration));
					//输出文件
					commandList.add(outName);
					String[] commandArray = new String[commandList.size()];
					commandList.toArray(commandArray);
					int code = VideoEditor.executeFfmpeg(commandArray);
					// A failed image keeps its slot as null, so outVideos lines up index for index
					// with picPathList, and allSuccess turns false.
					if (code == 0) {
						outVideos.add(outName);
					} else {
						outVideos.add(null);
						allSuccess = false;
					}
				}
				if (callback != null) {
					callback.onResult(allSuccess, outVideos);
				}
			}
		}).start();
	}

}
