/*
 * Reports and reads sync statistics stored through ImDbOpera. reportPendingSynchInfo looks up one
 * waiting record on the chat database pool and uploads it on a worker thread, then sometimes
 * prunes old records. The two level getters map the first record's delay and jitter averages to a
 * quality level.
 */
package videocall;

import app.util2.Logger;

import app.security.SecurityLogManager;
import app.util2.BitmapUtil;

import com.fenvirel.im.chat.ImDbOpera;
import com.fenvirel.im.chat.SlothChat;
import com.fenvirel.im.table.SynchInfo;

import java.util.List;

public abstract class SynchReporter {

	/**
	 *  上报同步数据
	 */
	public static synchronized void reportPendingSynchInfo() {
		try {
			// The query runs on the database pool, so the caller does not wait on it.
			SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
				final SynchInfo synchInfo = ImDbOpera.getInstance().getOneWaitReportSynchInfo();
				Logger.log( "sloth, checkNeedReportSynchInfo: "
						+ " " + synchInfo + " " + " 同屏记录条数: "
						+ ImDbOpera.getInstance().getSynchInfoCount());
				if (synchInfo != null) {
					BitmapUtil.runOnWorker(() -> SecurityLogManager.getInstance().uploadSyncInfo(synchInfo));
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		cleanOldSynchInfo();
	}

	/**
	 * 获取最新 audio rtc 网络状态
	 */
	public static int getAudioNetworkLevel() {
		List<SynchInfo> list = ImDbOpera.getInstance().getAudioRtcList(2);
		if (list != null && !list.isEmpty()) {
			SynchInfo synchInfo = list.get(0);
			if (synchInfo != null) {
				// Levels: 0 for relayed zero-duration records and 10 for other zero durations.
				// From 5000 up, the levels are 5 to 1 when trip or jitter exceeds 300, 200, 150,
				// 100 or 80; anything else gives 0. Example: trip 120 with jitter 90 gives 2.
				if (synchInfo.getRelay() == 1 && synchInfo.getDuration() == 0) {
					return 0;
				}
				if (synchInfo.getDuration() == 0) {
					return 10;
				}
				if (synchInfo.getDuration() >= 5000) {
					if (synchInfo.getTrip_ave() > 300 || synchInfo.getVjitter_ave() > 300) {
						return 5;
					}
					if (synchInfo.getTrip_ave() > 200 || synchInfo.getVjitter_ave() > 200) {
						return 4;
					}
					if (synchInfo.getTrip_ave() > 150 || synchInfo.getVjitter_ave() > 150) {
						return 3;
					}
					if (synchInfo.getTrip_ave() > 100 || synchInfo.getVjitter_ave() > 100) {
						return 2;
					}
					if (synchInfo.getTrip_ave() > 80 || synchInfo.getVjitter_ave() > 80) {
						return 1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 *  获取最新同屏网络状态
	 */
	public static int getSynchNetworkLevel() {
		// Same mapping as getAudioNetworkLevel, applied to the first record of getSynchList(5).
		List<SynchInfo> list = ImDbOpera.getInstance().getSynchList(5);
		if (list != null && !list.isEmpty()) {
			SynchInfo synchInfo = list.get(0);
			if (synchInfo != null) {
				if (synchInfo.getRelay() == 1 && synchInfo.getDuration() == 0) {
					return 0;
				}
				if (synchInfo.getDuration() == 0) {
					return 10;
				}
				if (synchInfo.getDuration() >= 5000) {
					if (synchInfo.getTrip_ave() > 300 || synchInfo.getVjitter_ave() > 300) {
						return 5;
					}
					if (synchInfo.getTrip_ave() > 200 || synchInfo.getVjitter_ave() > 200) {
						return 4;
					}
					if (synchInfo.getTrip_ave() > 150 || synchInfo.getVjitter_ave() > 150) {
						return 3;
					}
					if (synchInfo.getTrip_ave() > 100 || synchInfo.getVjitter_ave() > 100) {
						return 2;
					}
					if (synchInfo.getTrip_ave() > 80 || synchInfo.getVjitter_ave() > 80) {
						return 1;
					}
				}
			}
		}
		return 0;
	}

	/**
	 *  清理旧同屏数据
	 */
	public static void cleanOldSynchInfo() {
		// Runs on about five calls in a hundred, when the clock's last two millisecond digits are
		// 0 to 4.
		boolean needClean = (int)(System.currentTimeMillis() % 100) < 5;
		if (needClean) {
			SlothChat.getInstance().imDbOperaThreadPool.submit(() -> {
				if (ImDbOpera.getInstance().getSynchInfoCount() > 50) {
					SynchInfo lastInfo = ImDbOpera.getInstance().getLastSynchInfo();
					if (lastInfo != null && lastInfo.getId() > 50) {
						// Example: last id 120 gives maxId 90, which is passed to
						// clearOutSynchInfo once more than 50 records exist.
						long maxId = lastInfo.getId() - 30;
						ImDbOpera.getInstance().clearOutSynchInfo(maxId);
					}
				}
			});
		}
	}


}
