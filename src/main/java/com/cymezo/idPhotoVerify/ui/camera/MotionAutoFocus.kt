/*
 * Asks a CameraPreview to autofocus when the phone moves. The accelerometer listener is registered
 * as soon as the object is built and stays registered until stopListening is called. Each reading
 * updates a low-pass estimate of gravity, and a jump away from that estimate on any axis triggers
 * focus.
 */
package com.cymezo.idPhotoVerify.ui.camera

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.cymezo.idPhotoVerify.view.CameraPreview

class MotionAutoFocus(mCamera: CameraPreview, mContext: Context) : SensorEventListener {
    private var sensorManager: SensorManager? = null
    var preview: CameraPreview = mCamera
    var context: Context = mContext
    private val gravity = FloatArray(3)
    /**
     * Smoothing weight: each update keeps 80% of the old estimate and takes 20% of the new
     * reading.
     */
    private val alpha = 0.8f

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    }

    init {
        initSensorManager()
        startListening()
    }

    private fun initSensorManager() {
        sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            // 获取加速度三轴数值
            // cancel the effects of gravity
            gravity[0] = alpha * gravity[0] + (1 - alpha) * sensorEvent.values[0]
            gravity[1] = alpha * gravity[1] + (1 - alpha) * sensorEvent.values[1]
            gravity[2] = alpha * gravity[2] + (1 - alpha) * sensorEvent.values[2]

            //触发对焦的阈值 0.5
            if(Math.abs(sensorEvent.values[0] - gravity[0]) > 0.5 || Math.abs(sensorEvent.values[1] - gravity[1]) > 0.5 || Math.abs(sensorEvent.values[2] - gravity[2]) > 0.5){
                // Gravity starts at zero, so early readings trigger focus: a first z reading of
                // 9.8 gives an estimate of 1.96, a gap of 7.84, well over 0.5.
                preview?.autoFocus()
            }
        }
    }

    fun startListening() {
        sensorManager!!.registerListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI)
    }

    fun stopListening() {
        sensorManager!!.unregisterListener(this, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
    }
}
