/*
 * Smooths accelerometer tilt readings and passes them to one optional TiltListener. setListening
 * registers the reader at game rate or unregisters it, and shows a toast instead when the device
 * has no accelerometer. Each event writes its x and y values into two five-slot histories. The
 * median of each history is reported, so one outlying sample is ignored.
 */
package com.renberio.camtechfpv;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.widget.Toast;

public class AccelerometerReader implements SensorEventListener {

    public final String sensorTag = "Accelerate";
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public int index = 0;
    /**
     * xHi and yHi form a ring of the last five x and y readings, indexed by index % 5. Slots start
     * at zero, so the first four medians include zeros.
     */
    public float[] xHi = new float[5];
    public float[] yHi = new float[5];
    public interface TiltListener {
        void onTilt(float x, float y);
    }
    public Context context = null;
    public TiltListener listener = null;
    public AccelerometerReader(Context context) {
        this.context=context;
        sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        this.accelerometer=sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * In-place selection sort, largest first; null is ignored. Example: [3, 1, 2] becomes [3, 2,
     * 1]. After sorting five values, slot 2 holds the median.
     */
    public final void sortDescending(float[] items) {
        if (null == items) {
            return;
        }
        for (int i = 0, j; i < items.length - 1; i++) {
            j = i;
            for (int k = i + 1; k < items.length; k++) {
                if (items[j] < items[k]) {
                    j = k;
                }
            }
            if (j != i) {
                float t = items[i];
                items[i] = items[j];
                items[j]=t;
            }
        }
    }

    /**
     * With no accelerometer, the method only shows the toast and neither registers nor
     * unregisters.
     */
    public void setListening(boolean listening){
        if(this.accelerometer==null){
            Toast.makeText(context,"No sensor, can not control!", Toast.LENGTH_LONG).show();
        }else if(listening){
            this.sensorManager.registerListener(this,this.accelerometer,SensorManager.SENSOR_DELAY_GAME);
        }else{
            this.sensorManager.unregisterListener(this);
        }
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values=event.values;
        if(event.sensor.getType()==Sensor.TYPE_ACCELEROMETER){
            this.index++;
            this.xHi[this.index % 5] = values[0];
            this.yHi[this.index % 5] = values[1];
            // Sort copies, so the history keeps the last five samples in their arrival slots, and
            // report the median of the five
            float[] xs = this.xHi.clone(), ys = this.yHi.clone();
            sortDescending(xs);
            sortDescending(ys);
            if(null != this.listener) {
                // Example: an x history of 0.1, 0.5, 9.0, 0.3, 0.2 sorts to 9.0, 0.5, 0.3, 0.2,
                // 0.1, so 0.3 is reported and the 9.0 spike is dropped.
                this.listener.onTilt(xs[2], ys[2]);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
