/*
 * Turns numbered events into in-app actions, listener calls and system notifications.
 * dispatchEvent builds one Intent and lets the event type pick a target activity or a side effect,
 * such as stopping charge timers, expiry callbacks, toasts or a confirmation dialog. It then
 * passes the event to every registered NotifyListener. When both title and content are given, it
 * also posts a notification that opens the same Intent. One shared instance holds the listener map
 * and three ChargeCallback slots that are set from outside.
 */
package app.security;

import app.dialog.MessageDialog3;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.charge.ChargeSaleActivity;
import com.fenvirel.charge.pay.PayActivity;
import com.fenvirel.flutter.BaseFlutterActivity;
import com.fenvirel.manager.SessionManager;
import com.fenvirel.screenshare.ScreenShareController;
import com.fenvirel.screenwall.SSPreviewActivity;
import com.fenvirel.screenwall.SSPushWallActivity;
import com.fenvirel.synchfun.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.screenshare.ScreenWallChargeManager;
import app.util2.BitmapUtil;

public class NotificationCenter {
	/**
	 * Holds one NotifyListener per key; adding under an existing key replaces the earlier
	 * listener.
	 */
	private Map listeners = new HashMap();
	private static NotificationCenter instance;

	/**
	 * Creates the instance lazily; the method is synchronized so that concurrent first calls get
	 * one object.
	 */
	public static synchronized NotificationCenter getInstance() {
		if (instance == null)
			instance = new NotificationCenter();
		return instance;
	}

	private NotificationCenter() {

	}

	public void addListener(String key, NotifyListener listener) {
		// String.valueOf stores a null key as the text "null".
		listeners.put(String.valueOf(key), listener);
	}

	public void removeListener(String key) {
		listeners.remove(key);
	}

	/**
	 * type selects the branch and also becomes the notification id, so a later event of the same
	 * type replaces the earlier notification. At 60 or below, duration triggers the expiry path;
	 * above 60, the message shows duration - 60.
	 */
	public void dispatchEvent(final int type, String historyId, final String title, final String content,
							  final int duration, long param) {
		final Intent intent = new Intent();
		// The same Intent feeds the notification's PendingIntent and the direct startActivity
		// calls below.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (historyId != null) {
			intent.putExtra("historyId", historyId);
		}
		// Types without a case change nothing here but still reach the listeners and the
		// notification.
		switch (type) {
			case 1000:
				try {
					intent.setClass(VideoHomeApplication.getInstance(), SSPushWallActivity.class);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			// 1002 sets no target class, so the Intent keeps only its flag and the optional
			// historyId.
			case 1002:
				try {
					ScreenWallChargeManager.getInstance().stopUpdateTimer();
					ScreenWallChargeManager.getInstance().stopReportTimer();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1010:
				try {
					intent.setClass(VideoHomeApplication.getInstance(), ChargeSaleActivity.class);
					// At 60 or below, screen sharing is told the charge expired and a toast is
					// shown. Above 60, the message is formatted with duration - 60, so 300 gives
					// 240 and 61 gives 1.
					if (duration <= 60) {
						ScreenShareController.getInstance().onChargeExpired();
						BitmapUtil.showToastResId(R.string.tl);
					} else {
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								Activity activity = SessionManager.getInstance().getActivity();
								if (activity != null) {
									// When a charge or payment screen is already in front, only a
									// toast appears. Anywhere else, a dialog offers to open
									// ChargeSaleActivity through the same Intent.
									if (activity instanceof ChargeSaleActivity || activity instanceof PayActivity) {
										BitmapUtil.showToast(String.format(activity.getString(R.string.hm), duration - 60));
									} else {
										MessageDialog3 dialog = new MessageDialog3(activity);
										dialog.setTitle(R.string.T);
										dialog.setMessage(String.format(activity.getString(R.string.hm), duration - 60));
										// Touching outside the dialog does not dismiss it.
										dialog.setCanceledOnTouchOutside(false);
										dialog.setPositiveButton(R.string.Y0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												activity.startActivity(intent);
											}
										});
										dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												dialog.dismiss();
											}
										});
										dialog.show();
									}
								}
							}
						});

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 1018:
				try {
					// Opens the preview screen with unfinished set, from the activity
					// SessionManager reports as current; nothing opens when there is none.
					intent.putExtra("unfinished", true);
					intent.setClass(VideoHomeApplication.getInstance(), SSPreviewActivity.class);
					BitmapUtil.runOnWorker(new Runnable() {
						@Override
						public void run() {
							Activity activity = SessionManager.getInstance().getActivity();
							if(activity != null) {
								activity.startActivity(intent);
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				break;
			// 2010, 3010 and 4010 repeat the 1010 flow but call secondCallback, firstCallback and
			// thirdCallback in that order, each with its own toast string.
			case 2010:
				try {
					intent.setClass(VideoHomeApplication.getInstance(), ChargeSaleActivity.class);
					if(duration <= 60){
						if(secondCallback != null){
							secondCallback.onExpired();
						}
						BitmapUtil.showToastResId(R.string.em);
					}else {
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								Activity activity = SessionManager.getInstance().getActivity();
								if(activity != null) {
									if (activity instanceof ChargeSaleActivity || activity instanceof PayActivity) {
										BitmapUtil.showToast(String.format(activity.getString(R.string.hm), duration - 60));
									} else {
										MessageDialog3 dialog = new MessageDialog3(activity);
										dialog.setTitle(R.string.T);
										dialog.setMessage(String.format(activity.getString(R.string.hm), duration - 60));
										dialog.setCanceledOnTouchOutside(false);
										dialog.setPositiveButton(R.string.Y0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												activity.startActivity(intent);
											}
										});
										dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												dialog.dismiss();
											}
										});
										dialog.show();
									}
								}
							}
						});
						}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 3010:
				try {
					intent.setClass(VideoHomeApplication.getInstance(), ChargeSaleActivity.class);
					if(duration <= 60){
						if(firstCallback != null){
							firstCallback.onExpired();
						}
						BitmapUtil.showToastResId(R.string.fm);
					}else {

						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								Activity activity = SessionManager.getInstance().getActivity();
								if(activity != null){
									if(activity instanceof ChargeSaleActivity || activity instanceof PayActivity) {
										BitmapUtil.showToast(String.format(activity.getString(R.string.hm), duration -60));
									}else {
										MessageDialog3 dialog = new MessageDialog3(activity);
										dialog.setTitle(R.string.T);
										dialog.setMessage(String.format(activity.getString(R.string.hm), duration -60));
										dialog.setCanceledOnTouchOutside(false);
										dialog.setPositiveButton(R.string.Y0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												activity.startActivity(intent);
											}
										});
										dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												dialog.dismiss();
											}
										});
										dialog.show();
									}
								}
							}
						});

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case 4010:
				try {
					intent.setClass(VideoHomeApplication.getInstance(), ChargeSaleActivity.class);
					if(duration <= 60){
						if(thirdCallback != null){
							thirdCallback.onExpired();
						}
						BitmapUtil.showToastResId(R.string.gm);
					}else {
						BitmapUtil.runOnWorker(new Runnable() {
							@Override
							public void run() {
								Activity activity = SessionManager.getInstance().getActivity();
								if(activity != null) {
									if (activity instanceof ChargeSaleActivity || activity instanceof PayActivity) {
										BitmapUtil.showToast(String.format(activity.getString(R.string.hm), duration - 60));
									} else {
										MessageDialog3 dialog = new MessageDialog3(activity);
										dialog.setTitle(R.string.T);
										dialog.setMessage(String.format(activity.getString(R.string.hm), duration - 60));
										dialog.setCanceledOnTouchOutside(false);
										dialog.setPositiveButton(R.string.Y0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												activity.startActivity(intent);
											}
										});
										dialog.setNegativeButton(R.string.t0, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												dialog.dismiss();
											}
										});
										dialog.show();
									}
								}
							}
						});
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			default:
				break;
		}
		// Iterates over a copy of the keys so a listener may add or remove listeners during
		// dispatch. An exception from one listener is printed, and the rest still run.
		for (String currentKey : new ArrayList<String>((Set<String>) listeners.keySet())) {
			if (listeners.get(currentKey) != null) {
				try {
					((NotifyListener) listeners.get(currentKey)).onEvent(type, historyId, title, content, duration, param);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Without both title and content, no notification is posted, even when the switch set a
		// target.
		if (title != null && content != null) {
			showNotification(type,
					title,
					content,
					System.currentTimeMillis(),
					intent,
				false,
				true);
		}
	}

	/**
	 * One callback per slot: a setter replaces the previous one, and null turns it off because
	 * every use is null-checked.
	 */
	private ChargeCallback firstCallback = null;
	private ChargeCallback secondCallback = null;
	private ChargeCallback thirdCallback = null;

	public void setFirstCallback(ChargeCallback firstCallback) {
		this.firstCallback = firstCallback;
	}

	public void setSecondCallback(ChargeCallback secondCallback) {
		this.secondCallback = secondCallback;
	}

	public void setThirdCallback(ChargeCallback thirdCallback) {
		this.thirdCallback = thirdCallback;
	}


	public interface NotifyListener {
        void onEvent(int type, String historyId, String title, String content, int duration, long param);
    }

	public interface ChargeCallback {
		void onExpired();
	}

	/**
	 * With both title and content, the Flutter entry opens only when the notification is tapped;
	 * otherwise it starts at once from the current activity.
	 */
	public void openFlutterEntry(final int type, final String title, final String content) {
		final Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(VideoHomeApplication.getInstance(), BaseFlutterActivity.class);
		intent.putExtra("entry", "entryForElope");
		if (title != null && content != null) {
			showNotification(type, title, content, System.currentTimeMillis(), intent, false, true);
		} else {
			SessionManager.getInstance().getActivity().startActivity(intent);
		}
	}

	/**
	 * id is both the PendingIntent request code and the notification id, so calls with the same id
	 * refresh one PendingIntent and replace one notification.
	 */
	public void showNotification(int id, String title, String content, long create, Intent intent, boolean onGoing, boolean autoCancel) {
		try {
			Context context = VideoHomeApplication.getInstance();

			NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent pendingIntent;
			// Android 12 and later require an explicit mutability flag; on all versions,
			// FLAG_UPDATE_CURRENT refreshes the extras of a pending intent with the same request
			// code
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
			} else {
				pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// The builder takes the channel id "notifi"; this constructor exists from API 26.
			Notification notification = new Notification.Builder(context, "notifi")
					.setAutoCancel(autoCancel)
					.setContentTitle(title)
					.setContentText(content)
					.setContentIntent(pendingIntent)
					.setSmallIcon(R.mipmap.k)
					.setWhen(create)
					.setOngoing(onGoing)
					.build();
			// DEFAULT_ALL turns on the default sound, vibration and lights.
			notification.defaults = Notification.DEFAULT_ALL;
			manager.notify(id, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
