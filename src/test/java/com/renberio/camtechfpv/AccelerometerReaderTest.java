/*
 * Feeds accelerometer events straight into AccelerometerReader.onSensorChanged and reads back,
 * through its listener, that each reported axis is the median of the latest five samples, so a
 * short run of outliers is filtered out.
 */
package com.renberio.camtechfpv;

import static org.junit.Assert.assertEquals;

import android.hardware.Sensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class AccelerometerReaderTest {
    @Test
    public void reportsMedianOfLastFiveSamples() {
        AccelerometerReader r = new AccelerometerReader(RuntimeEnvironment.getApplication());
        float[] last = new float[2];
        r.listener = (x, y) -> { last[0] = x; last[1] = y; };
        Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Five samples of 10 and then three of 0. After eight events the window holds 10, 10, 0,
        // 0, 0, so the median falls to 0. The y value is the negated x, so both axes follow the
        // same trace.
        float[] xs = {10, 10, 10, 10, 10, 0, 0, 0};
        for (int i = 0; i < xs.length; i++) {
            r.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(s)
                    .setValues(new float[]{xs[i], -xs[i], 9.8f}).build());
            if (i == 6) assertEquals(10f, last[0], 0); // two zeros: still 10
        }
        assertEquals(0f, last[0], 0);
        assertEquals(0f, last[1], 0);
    }
}
