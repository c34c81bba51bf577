package chatcore;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

/**
 * Sets up CoreService when it is created: keeps it in the foreground with a quiet notification
 * (CoreService.onDestroy takes it out again), so the IM link survives in its own process.
 */
public class ChatServiceInitializer {

	private static final int NOTIFICATION_ID = 1225885;
	private static final String CHANNEL_ID = "im_core_service";
	private static ChatServiceInitializer instance;

	public static synchronized ChatServiceInitializer getInstance() {
		if (instance == null) {
			instance = new ChatServiceInitializer();
		}
		return instance;
	}

	public void attach(Service service) {
		try {
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "IM", NotificationManager.IMPORTANCE_MIN));
				builder = new Notification.Builder(service, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(service);
			}
			builder.setSmallIcon(service.getApplicationInfo().icon);
			service.startForeground(NOTIFICATION_ID, builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
