/*
 * Turns rotation-vector sensor readings into one of three screen rotations (0, 90 or 270) and
 * reports changes to a listener. The constructor looks up the SensorManager and the
 * rotation-vector sensor. start registers this object for that sensor, each event passes through
 * onSensorChanged into processRotation, and stop unregisters it. lastOrientation is the only state
 * carried between events, so the listener hears of a rotation only when it differs from the last
 * one sent.
 */
package com.cymezo.idPhotoVerify.ui.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class OrientationManager implements SensorEventListener {
    private float[] accelerometerValues = new float[3];
    private float[] geomagneticValues = new float[3];
    private SensorManager sensorManager;
    private Sensor rotationSensor, accelSensor;
    private Context context;
    private OnOrientationListener listener;

    /**
     * Values passed to onRotationChanged: 0 for portrait, 90 and 270 for the two landscape sides.
     */
    private int reverseLandscapeAngle = 270;
    private int landscapeAngle = 90;
    private int portraitAngle = 0;

    /**
     * Last rotation sent; it starts at 0, so a first portrait reading triggers no callback.
     */
    private int lastOrientation;

    public OrientationManager(Context context) {
        this.context = context;
        initSensors();
    }

    private void notifyOrientation() {
        float[] values = new float[3];
        float[] R = new float[9];
        SensorManager.getRotationMatrix(R, null, accelerometerValues,
                geomagneticValues);
        /*方位角、俯仰角、横滚角（弧度）*/
        SensorManager.getOrientation(R, values);
        float yaw = (float) Math.toDegrees(values[0]);
        if (yaw < 0.0) {
            yaw = 360 + yaw;
        }
        yaw = yaw / 5 * 5;
        float pitch = (float) Math.toDegrees(values[1]);
        float roll = (float) Math.toDegrees(values[2]);
        if (listener != null) {
            listener.onOrientationChanged(yaw, pitch, roll);
        }
    }

    /**
     * Only the rotation-vector sensor is fetched; getDefaultSensor returns null if the device has
     * none, which start checks.
     */
    private void initSensors() {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        /*方向传感器*/
        rotationSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        switch (sensorEvent.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = sensorEvent.values;
                break;
            default:
                break;
        }
        // Every event, whatever its sensor type, is handed to processRotation.
        processRotation(sensorEvent);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    public void setOnOrientationListener(OnOrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Registration needs both a sensor manager and a rotation-vector sensor; without either, no
     * events ever arrive.
     */
    public void start() {
        if (sensorManager != null && rotationSensor != null) {
            sensorManager.registerListener(this, rotationSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

        }
    }

    public void stop() {
        sensorManager.unregisterListener(this);
    }

    private void processRotation(SensorEvent event) {
        float[] R = new float[16];
        float[] Rn = new float[16];
        SensorManager.getRotationMatrixFromVector(R, event.values);
        // Remaps so the device Z axis serves as the Y axis, as for a device standing upright,
        // making roll in orientation[2] follow sideways turning.
        SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,
                SensorManager.AXIS_Z, Rn);

        /*方向*/
        float[] orientation = new float[3];
        SensorManager.getOrientation(Rn, orientation);
        for (int i = 0; i < 3; i++) {
            orientation[i] = (float) Math.toDegrees(orientation[i]);
        }
        if (listener != null) {
            // Roll strictly between 46 and 135 degrees maps to 90, e.g. roll 90 gives 90, while
            // exactly 46 or 135 falls through to portrait.
            if (135 > orientation[2] && orientation[2] > 46) {
                if (lastOrientation != landscapeAngle) {
                    lastOrientation = landscapeAngle;
                    listener.onRotationChanged(lastOrientation);
                }
            } else if (-46 > orientation[2] && orientation[2] > -135) {
                if (lastOrientation != reverseLandscapeAngle) {
                    lastOrientation = reverseLandscapeAngle;
                    listener.onRotationChanged(lastOrientation);
                }
            } else {
                // Anything else, such as roll near 0 or beyond 135 in either direction, counts as
                // portrait.
                if (lastOrientation != portraitAngle) {
                    lastOrientation = portraitAngle;
                    listener.onRotationChanged(lastOrientation);
                }
            }
        }
    }


    /**
     * 回调接口
     */
    public interface OnOrientationListener {
        void onOrientationChanged(float yaw, float pitch, float roll);

        void onRotationChanged(int degree);
    }

}
