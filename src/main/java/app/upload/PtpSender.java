/*
 * Streams a video slice file in 1024-byte pieces to a PtpDataChannel sink on a shared
 * SignalExecutor, reporting progress and completion to listeners. Upload state is static, so every
 * instance shares one active run; each startUpload bumps uploadRun, and an older loop exits once
 * its id no longer matches or cancel clears uploading. Sending pauses while the sink's buffered
 * amount is above 4 MB. Callers obtain the instance through getInstance, which creates and starts
 * the executor, and set a sink before startUpload.
 */
package app.upload;

import com.fenvirel.im.table.VideoPtpModel;
import com.fenvirel.videoptp.model.VideoSendProgressData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util2.CommonUtils;
import app.concurrent.SignalExecutor;

/**
 * Ptp节点上传器，流量控制角色为流量发送端。作为客户端发起视频上传。<br/>
 */
public class PtpSender {

	private static PtpSender instance = null;
	private static SignalExecutor executor = null;

	private static volatile boolean uploading = false;

	/**
	 * Updated before each send; isActive and startUpload treat a run as live only if this is under
	 * 10 seconds old.
	 */
	private static volatile long lastActiveTime = 0; // 最后一次活跃的时间。

	private static volatile InputStream inputStream = null;

	/**
	 * Run generation counter; a loop compares its captured id with this to tell whether it still
	 * owns the shared state.
	 */
	private static volatile int uploadRun = 0;

	private VideoPtpModel currentModel = null;

	private long currentOffset = 0;

	private PtpVideoSync.PtpDataChannel sink = null;

	private volatile RoomIdHolder flowControl = new RoomIdHolder();

	private List<Listener> listeners;

	public PtpSender() {
	}

	/**
	 * 获取对象实例。<br/>
	 */
	public static synchronized PtpSender getInstance() {
		// Every call starts the executor again; after shutdown clears it, the next call builds a
		// new SignalExecutor.
		if (instance == null) {
			instance = new PtpSender();
		}
		if (executor == null) {
			executor = new SignalExecutor();
		}
		executor.start();
		return instance;
	}

	public static synchronized void shutdown() {
		try {
			if (executor != null) {
				executor.shutdown();
				executor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 当前Ptp上传器是否正在发送字节流。<br/>
	 */
	public synchronized boolean isActive() {
		// Example: uploading true and last send 9 s ago gives true; at 10 s or more it gives false
		// even if uploading is still set.
		if (uploading && (System.currentTimeMillis() - lastActiveTime) < 10000) {
			return true;
		}
		return false;
	}

	public void addListener(Listener listener) {
		if (listeners == null) {
			listeners = new CopyOnWriteArrayList<Listener>();
		}
		this.listeners.add(listener);
	}

	public void setSink(PtpVideoSync.PtpDataChannel sink) {
		this.sink = sink;
	}

	public synchronized boolean startUpload(final VideoPtpModel model, final long offset) {
		// Returns false without starting when the model, slice path or sink is missing, when
		// offset is not below the slice size, when a run sent within the last 10 seconds, or when
		// the file is absent or its length differs from the slice size.
		if (model == null || CommonUtils.isEmptyText(model.getSlice_path()) || offset >= model.getSlice_size() || sink == null) {
			return false;
		}
		if (uploading && (System.currentTimeMillis() - lastActiveTime) < 10000) { // 任务活跃
			return false;
		}
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
			inputStream = null;
		}

		File file = new File(model.getSlice_path());
		if (!file.exists() || file.length() != model.getSlice_size()) {
			return false;
		}
		this.currentModel = model;
		this.currentOffset = offset;

		uploading = true;
		// Captured by the loop below; a later startUpload increments uploadRun and this run stops
		// at its next check.
		final int myId = ++uploadRun;
		// Reset before each run. The loop throttles once bufferedAmount exceeds 4,194,304.
		flowControl.bufferedAmount = 0;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				long fileOffset = offset;
				InputStream stream = null;
				try {
					inputStream = stream = new FileInputStream(file);
					if (fileOffset > 0) {
						stream.skip(fileOffset);
					}
					byte[] buffer = new byte[1024];
					int read = 0;
					long fileLength = file.length();
					long progress = 0;
					while ((read = stream.read(buffer, 0, 1024)) != -1) {
						// Checked after each read so cancel or a newer run ends this one within
						// one 1024-byte piece.
						if (!uploading || myId != uploadRun) {
							break;
						}

						if (flowControl.bufferedAmount > 4 * 1024 * 1024) {
							// 4M，暂停过快的发送。
							Thread.sleep(500);
							while (true) {
								if (!uploading || myId != uploadRun) {
									break;
								} else if (sink.getBufferedAmount() > 4 * 1024 * 1024) {
									Thread.sleep(100);
								} else {
									break;
								}
							}
						}

						if (myId != uploadRun) {
							break;
						}

						lastActiveTime = System.currentTimeMillis();
						boolean ret = false;
						// A short read is copied into an exact-size array, so the sink never
						// receives leftover bytes from the previous read.
						if (read > 0 && read != 1024) {
							byte[] chunk = new byte[read];
							for (int index = 0; index < read; index++) {
								chunk[index] = buffer[index];
							}
							ret = sink.sendBinary(chunk, flowControl);
						} else {
							ret = sink.sendBinary(buffer, flowControl);
						}
						if (ret) {
							fileOffset += read;
							progress += read;
							// Progress fires when fileOffset is a multiple of 204800 and at the
							// end. Example: 204800 of 1048576 bytes gives (int) 19.53 = 19
							// percent; listeners receive the percentage stored before this update
							// and the bytes sent in this run.
							if (fileOffset % (200 * 1024) == 0 || fileOffset >= fileLength) {
								if (listeners != null && currentModel != null) {
									currentModel.setTrans_status(6);

									int lastTransProgress = currentModel.getTrans_progress();
									int newTransProgress = (int) (fileOffset / (float) fileLength * 100);
									currentModel.setTrans_progress(newTransProgress);
									for (Listener listener : listeners) {
										if (listener != null) {
											listener.onProgress(currentModel, lastTransProgress, progress);
										}
									}
								}
							}

							// 当所有字节均发送完毕，回调onFinish。
							if (fileOffset == fileLength) {
								if (listeners != null && currentModel != null) {
									for (Listener listener : listeners) {
										if (listener != null) {
											listener.onFinish(currentModel, 1);
										}
									}
								}
							}
						} else {
							// A rejected send reports status 0, and only the run that still owns
							// the state clears it.
							if (listeners != null && myId == uploadRun) {
								for (Listener listener : listeners) {
									if (listener != null) {
										listener.onFinish(currentModel, 0);
									}
								}
							}
							if (myId == uploadRun) {
								uploading = false;
								currentModel = null;
							}
							break;
						}
					}
					synchronized (PtpSender.this) {
						if (myId == uploadRun) {
							uploading = false;
							currentModel = null;
						}
					}
					stream.close();
				} catch (Exception e) {
					e.printStackTrace();
					// Exceptions from file reads or sleeps end the run with status 0 and clear the
					// shared state, unless a newer run has started.
					if (listeners != null && myId == uploadRun) {
						for (Listener listener : listeners) {
							if (listener != null) {
								listener.onFinish(currentModel, 0);
							}
						}
					}
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
					synchronized (PtpSender.this) {
						if (myId == uploadRun) {
							inputStream = null;
							uploading = false;
							currentModel = null;
						}
					}
				}
			}
		});

		return true;
	}

	/**
	 * 取消视频传输。<br/>
	 */
	public synchronized boolean cancel(final VideoPtpModel model) {
		// Matches by reference against the running model; it only clears uploading, and the loop
		// notices at its next check.
		if (model == null) {
			return false;
		}
		if (model != currentModel) {
			return false;
		}
		uploading = false;
		return true;
	}

	/**
	 * 发送进度通知，目前不做处理。<br/>
	 */
	public synchronized void onSendProgress(VideoPtpModel model, VideoSendProgressData progress) {

	}

	public void removeListener(Listener listener) {
		if (listeners != null && listener != null && listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}

	/**
	 * onFinish gets status 1 after the last byte is sent, and 0 when a send fails or the run
	 * throws while it is still the current one.
	 */
	public static interface Listener {

		/**
		 * 传输进度回调。
		 * 
		 * @param progress
		 *            视频传输进度，取值区间是0~100。
		 * @param length
		 *            已发送字节的总计值。
		 */
		public void onProgress(VideoPtpModel model, int progress, long length);

		/**
		 * 视频传输任务结束回调。
		 * 
		 * @param status
		 *            视频传输任务结束状态。
		 */
		public void onFinish(VideoPtpModel model, int status);
	}

}
