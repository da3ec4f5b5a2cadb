/*
 * Tests TaifunMagnetic against Robolectric's sensor manager. Each test builds a resumed screen.
 * The magnetic sensor joins the manager only through withSensor, so a component built without it
 * sees no magnetic sensor. field() sends one synthetic event to the listeners registered at that
 * moment. The tests then read the component's stored axes, its registration with the manager, and
 * the "Form" log that Form.dispatchEvent writes for each event.
 */
package com.cyreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.appinventor.components.runtime.Form;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class TaifunMagneticTest {
    private ActivityController<Form> screen;
    private ShadowSensorManager sensors;
    private Sensor magnetic;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Form.class).setup();
        sensors = shadowOf((SensorManager) screen.get().getSystemService(Context.SENSOR_SERVICE));
        // newInstance only creates the sensor object; nothing lists it until addSensor.
        magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    }

    private TaifunMagnetic withSensor() {
        // The sensor is added before the component is built, since one built earlier reports
        // Available false.
        sensors.addSensor(magnetic);
        return new TaifunMagnetic(screen.get());
    }

    private void field(float x, float y, float z) {
        // Only listeners registered now receive the event, so a component that has unregistered
        // keeps its old values.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(new float[] {x, y, z}).build());
    }

    @Test
    public void eventsAreStoredAndReachTheScreen() {
        TaifunMagnetic taifun = withSensor();
        assertTrue(taifun.Enabled());
        assertTrue(sensors.hasListener(taifun, magnetic));
        // Before any event the strength is 0.
        assertEquals(0, taifun.AbsoluteFieldStrength(), 0);

        field(3, 4, 0);
        assertEquals(3, taifun.MagneticX(), 0);
        assertEquals(4, taifun.MagneticY(), 0);
        assertEquals(0, taifun.MagneticZ(), 0);
        // sqrt(3² + 4² + 0²) = sqrt(25) = 5.
        assertEquals(5, taifun.AbsoluteFieldStrength(), 0);
        // Form.dispatchEvent logs the simple class name, the event name and Arrays.toString of the
        // arguments: X, Y, Z and then the strength.
        assertEquals("TaifunMagnetic.MagneticChanged[3.0, 4.0, 0.0, 5.0]",
                ShadowLog.getLogsForTag("Form").get(0).msg);
    }

    @Test
    public void availableOnlyWithAMagneticSensor() {
        // Built before withSensor adds the sensor, so the manager has no magnetic sensor to offer
        // it.
        assertFalse(new TaifunMagnetic(screen.get()).Available());
        assertTrue(withSensor().Available());
    }

    @Test
    public void enabledStopsAndRestartsListening() {
        TaifunMagnetic taifun = withSensor();
        taifun.Enabled(false);
        // A second Enabled(false) is expected to do no harm and to leave no registration for any
        // sensor.
        taifun.Enabled(false);
        assertFalse(taifun.Enabled());
        assertFalse(sensors.hasListener(taifun));
        taifun.Enabled(true);
        assertTrue(sensors.hasListener(taifun, magnetic));
    }

    @Test
    public void pauseAndResumeFollowEnabled() {
        TaifunMagnetic taifun = withSensor();
        screen.pause();
        assertFalse(sensors.hasListener(taifun));
        field(1, 2, 3);
        // The event sent while the screen was paused is expected not to be stored, so X stays 0.
        assertEquals(0, taifun.MagneticX(), 0);
        screen.resume();
        assertTrue(sensors.hasListener(taifun, magnetic));

        taifun.Enabled(false);
        // After Enabled(false), a pause and resume must not register the component again.
        screen.pause().resume();
        assertFalse(sensors.hasListener(taifun));
    }

    @Test
    public void deleteStopsListening() {
        TaifunMagnetic taifun = withSensor();
        // Called directly, as the host does when it removes a component from its screen.
        taifun.onDelete();
        assertFalse(sensors.hasListener(taifun));
    }
}
