package com.fenvirel.lover;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;

import app.lover.sensor.StepDetector;

/**
 * Motion sampling for the partner status: feeds accelerometer samples to a StepDetector and keeps
 * the last movement from location fixes (metres moved and speed in m/s; -999 while unknown).
 */
public class SensorRequestService extends Service implements SensorEventListener {

    private static float motionValue = -999.0f;
    private static float motionRate = 0.0f;

    public static final StepDetector stepDetector = new StepDetector();

    private SensorManager sensorManager;
    private LocationManager locationManager;
    private Location lastLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (lastLocation != null) {
                motionValue = lastLocation.distanceTo(location);
            }
            motionRate = location.hasSpeed() ? location.getSpeed() : 0.0f;
            lastLocation = location;
        }
    };

    public static float getMotionValue() {
        return motionValue;
    }

    public static float getMotionRate() {
        return motionRate;
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5_000L, 0, locationListener, Looper.getMainLooper());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        stepDetector.processSample(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        try {
            if (locationManager != null) locationManager.removeUpdates(locationListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        motionValue = -999.0f;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
