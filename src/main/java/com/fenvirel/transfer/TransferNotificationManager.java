/*
 * Keeps two ongoing notifications, one for the upload queue and one for the transcode queue. Each
 * has its own RemoteViews whose text is changed and then posted again under a fixed id. The single
 * shared instance is built from the application object. A show method posts its notification once
 * and registers a queue listener with UploadQueueManager. After that, size changes refresh the
 * count or cancel at zero, and item progress rewrites the name line. Show should run before any
 * update, because updates post again the Notification object that show stored.
 */
package com.fenvirel.transfer;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationManagerCompat;

import com.fenvirel.base.VideoHomeApplication;
import com.fenvirel.synchfun.R;
import com.fenvirel.transfer.model.Meta;

import app.util2.CommonUtils;

public class TransferNotificationManager {
	private Context context;
	private final int color;
	private final NotificationManagerCompat notificationManager;

	/**
	 * These flags gate show and hide, so each notification is posted and its listener registered
	 * at most once per showing, and cancel is only issued while shown.
	 */
	private boolean uploadShown = false;
	private boolean transcodeShown = false;

	private Notification uploadNotification;
	private Notification transcodeNotification;

	/**
	 * Each built notification holds this same RemoteViews instance, so text set here appears after
	 * the next notify with that notification's id.
	 */
	private RemoteViews uploadView;
	private RemoteViews transcodeView;

	private UploadQueueManager.QueueListener uploadListener;
	private UploadQueueManager.QueueListener transcodeListener;

	public TransferNotificationManager(Context context) {
		this.context = context;

		String packageName = this.context.getPackageName();
		this.uploadView = new RemoteViews(packageName, R.layout.v6);
		this.transcodeView = new RemoteViews(packageName, R.layout.v6);
		this.color = this.context.getResources().getColor(R.color.R);
		this.notificationManager = NotificationManagerCompat.from(this.context);
		// 430 is the upload notification id, 451 the transcode notification id
		try {
			this.notificationManager.cancel(430);
			this.notificationManager.cancel(451);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A size of zero cancels the notification; any other size refreshes the count line.
		// Progress is only passed on when percent is above 0, so a 0% report leaves the name line
		// as it was.
		uploadListener = new UploadQueueManager.QueueListener() {
			@Override
			public void onQueueSizeChanged(int size) {
				if (size == 0) {
					hideUploadNotification();
				} else {
					updateUploadProgress(size);
				}
			}

			@Override
			public void onItemProgress(String name, int percent) {
				if (percent > 0) {
					updateUploadName(name, percent);
				}
			}
		};
		
		transcodeListener = new UploadQueueManager.QueueListener() {
			@Override
			public void onQueueSizeChanged(int size) {
				if (size == 0) {
					hideTranscodeNotification();
				} else {
					updateTranscodeProgress(size);
				}
			}

			@Override
			public void onItemProgress(String name, int percent) {
				if (percent > 0) {
					updateTranscodeName(name, percent);
				}
			}
		};
	}

	/**
	 * Tapping either notification opens TransferListActivity; SINGLE_TOP reuses it when it is
	 * already on top. Both notifications use request code 100 with the same intent, so they share
	 * one PendingIntent.
	 */
	private PendingIntent createContentIntent() {
        Intent intent = new Intent(context, TransferListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
			return PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE);
		}
		return PendingIntent.getActivity(context, 100, intent, PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Ongoing and not auto-cancelled, so it stays until a hide method or the constructor cancels
	 * it; it shows a running chronometer on the "video_task" channel.
	 */
	private Notification buildTranscodeNotification() {
		return new Notification.Builder(context, "video_task")
				.setAutoCancel(false).setColor(color)
				.setCustomContentView(transcodeView)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setUsesChronometer(true).setContentIntent(createContentIntent())
				.setSmallIcon(R.mipmap.k).setOngoing(true).build();
	}

	private Notification buildUploadNotification() {
		return new Notification.Builder(context, "video_task")
				.setAutoCancel(false).setColor(color)
				.setCustomContentView(uploadView)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setUsesChronometer(true).setContentIntent(createContentIntent())
				.setSmallIcon(R.mipmap.k).setOngoing(true).build();
	}
	
	private static TransferNotificationManager instance;

	/**
	 * Created lazily on first call; synchronized so concurrent first callers get one instance.
	 */
	public static synchronized TransferNotificationManager getInstance() {
		if (instance == null) {
			instance = new TransferNotificationManager(VideoHomeApplication.getInstance());
		}
		return instance;
	}
	
	/**
	 * Clearing the flag before cancelling lets a later show build the notification again and
	 * register the listener again.
	 */
	private void hideTranscodeNotification(){
		try {
			if (transcodeShown) {
				transcodeShown = false;
				notificationManager.cancel(451);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideUploadNotification() {
		if (uploadShown) {
			uploadShown = false;
			notificationManager.cancel(430);
		}
	}

	/**
	 * A fresh notification is built on each showing, and registering the listener after notify
	 * lets later queue events drive the updates.
	 */
	public void showTranscodeNotification() {
		try {
			if (!transcodeShown) {
				transcodeNotification = buildTranscodeNotification();
				if(transcodeNotification != null){
					notificationManager.notify(451, transcodeNotification);
					transcodeShown = true;

					UploadQueueManager.getInstance().setTranscodeListener(transcodeListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showUploadNotification() {
		try {
			if (!uploadShown) {
				uploadNotification = buildUploadNotification();
				if(uploadNotification != null){
					notificationManager.notify(430, uploadNotification);
					uploadShown = true;
					
					UploadQueueManager.getInstance().setUploadListener(uploadListener);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The count line is the size followed by a localized string, for example size 3 gives "3" plus
	 * that text. The name comes from the head of transcodeList; if the list is empty or the name
	 * is blank, the previous name stays.
	 */
	public void updateTranscodeProgress(int size){
		try {
			transcodeView.setTextViewText(
					R.id.Gz, size + VideoHomeApplication.getInstance()
							.getString(R.string.Ro));
			if (UploadQueueManager.getInstance().transcodeList != null && UploadQueueManager.getInstance().transcodeList.size() > 0) {
				String name = ((Meta) UploadQueueManager.getInstance().transcodeList.get(0)).getTranscodeName();
				if(CommonUtils.isNotEmptyText(name)){
					transcodeView.setTextViewText(R.id.Fz, name);
				}
			}
			notificationManager.notify(451, transcodeNotification);
			transcodeShown = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For example, name "clip.mp4" and percent 45 give "clip.mp4   45%". A blank name leaves the
	 * text unchanged but still posts again.
	 */
	public void updateTranscodeName(String name, int percent){
		try {
			if (CommonUtils.isNotEmptyText(name)) {
				if (percent > 0) {
					name = name + "   " + percent + "%";
				}
				transcodeView.setTextViewText(R.id.Fz, name);
			}
			notificationManager.notify(451, transcodeNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the transcode update, but reads getName from the head of uploadList and uses its own
	 * suffix string.
	 */
	public void updateUploadProgress(int size) {
		try {
			uploadView.setTextViewText(
					R.id.Gz, size + VideoHomeApplication.getInstance()
							.getString(R.string.Qo));
			
			if (UploadQueueManager.getInstance().uploadList != null && UploadQueueManager.getInstance().uploadList.size() > 0) {
				String name = ((Meta) UploadQueueManager.getInstance().uploadList.get(0)).getName();
				if(CommonUtils.isNotEmptyText(name)){
					uploadView.setTextViewText(R.id.Fz, name);
				}
			}
			notificationManager.notify(430, uploadNotification);
			uploadShown = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same formatting as the transcode name, applied to the upload view and id.
	 */
	public void updateUploadName(String name, int percent) {
		try {
			if (CommonUtils.isNotEmptyText(name)) {
				if (percent > 0) {
					name = name + "   " + percent + "%";
				}
				uploadView.setTextViewText(R.id.Fz, name);
			}
			notificationManager.notify(430, uploadNotification);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
