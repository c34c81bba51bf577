package com.fenvirel.lover;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.Looper;

import com.fenvirel.lover.models.BatteryData;
import com.fenvirel.lover.models.GpsData;
import com.fenvirel.lover.models.LoverConfiguration;

import app.lover.sensor.EventTimeStore;
import app.lover.sensor.LoverDataStore;
import app.lover.sensor.LoverNotifier;
import app.lover.sensor.LoverReporter;

/**
 * Partner-status service: keeps the partner's status notification up in the foreground and tracks
 * this device's battery and location while collection runs.
 */
public class LoverService extends Service {

    public static boolean darkMode;
    // cleared when a service event comes too soon after the last one (ServiceTimeData)
    public static boolean uploadEnabled = true;
    public static BatteryData batteryData;

    private static LoverConfiguration configuration;

    private LoverNotifier notifier;
    private long startTime;
    private LocationManager locationManager;

    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            if (level < 0 || scale <= 0) return;
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
            batteryData = new BatteryData(level * 100 / scale, charging ? 1 : 0);
        }
    };

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            LoverReporter.updateGps(new GpsData(location.getLatitude(), location.getLongitude(), location.getTime()));
        }
    };

    public static void startLoverService(Context context, LoverConfiguration config) {
        configuration = config;
        startLoverService(context);
    }

    public static void startLoverService(Context context) {
        try {
            context.startForegroundService(new Intent(context, LoverService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopLoverService(Context context) {
        try {
            context.stopService(new Intent(context, LoverService.class));
            LoverNotifier.cancelNotification(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTime = System.currentTimeMillis();
        EventTimeStore.loadEventTimes();
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        notifier = new LoverNotifier(this);
        requestLocation();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        darkMode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if (configuration != null) {
            LoverDataStore.applyConfiguration(configuration);
            LoverReporter.partnerAvatar = configuration.getAvatar();
            LoverReporter.partnerNickname = configuration.getNickname();
        }
        notifier.updateCurrentData(LoverNotifier.loadCurrentData());
        notifier.showNotification(true);
        return START_STICKY;
    }

    @SuppressLint("MissingPermission")
    private void requestLocation() {
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60_000L,
                        LoverDataStore.gpsDistance, locationListener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            // no location permission: only battery and the partner's data are shown
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(batteryReceiver);
            if (locationManager != null) locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventTimeStore.setServiceTime(startTime);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
