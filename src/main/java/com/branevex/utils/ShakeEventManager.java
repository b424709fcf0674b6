package com.branevex.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer while registered and tells its listener of a shake: three strong
 * movements within a second.
 */
public class ShakeEventManager implements SensorEventListener {

    private static final float THRESHOLD = 2.5f * SensorManager.GRAVITY_EARTH;
    private static final long WINDOW_MS = 1000;
    private static final int MOVES = 3;

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private ShakeListener listener;
    private long firstMoveTime;
    private int moves;

    public void init(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
    }

    public void setListener(ShakeListener listener) {
        this.listener = listener;
    }

    public void register() {
        if (sensorManager != null && accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        double force = Math.sqrt(x * x + y * y + z * z);
        if (force < THRESHOLD) {
            return;
        }
        long now = System.currentTimeMillis();
        if (moves == 0 || now - firstMoveTime > WINDOW_MS) {
            firstMoveTime = now;
            moves = 0;
        }
        moves++;
        if (moves >= MOVES) {
            moves = 0;
            if (listener != null) {
                listener.onShake();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
