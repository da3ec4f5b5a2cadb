package com.cyreza;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.Deleteable;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.OnPauseListener;
import com.google.appinventor.components.runtime.OnResumeListener;

/**
 * Non-visible extension that reports the device's magnetic field sensor. Listening follows Enabled
 * and the activity lifecycle: it stops on pause and restarts on resume only if still enabled.
 */
@DesignerComponent(version = TaifunMagnetic.VERSION,
        description = "Magnetic Sensor component. Version " + TaifunMagnetic.VERSION +
                " as of 2016-04-01 for App Inventor version ai2extensions7 and Companion version 2.36cdk1.",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://icons.example/extension16.png")
@SimpleObject(external = true)
public class TaifunMagnetic extends AndroidNonvisibleComponent
        implements Component, SensorEventListener, Deleteable, OnPauseListener, OnResumeListener {
    private static final String LOG_TAG = "TaifunMagnetic";
    private ComponentContainer container;
    public static final int VERSION = 1;
    private Context context;
    private final Activity activity;
    private final SensorManager sensorManager;
    private final Sensor magneticSensor;
    private boolean enabled;
    private boolean listening;
    /**
     * The readings stay 0 until the first sensor event. After listening stops they keep their last
     * values.
     */
    private float magneticX = 0;
    private float magneticY = 0;
    private float magneticZ = 0;
    public TaifunMagnetic (ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        this.activity = container.$context();
        Log.d(LOG_TAG, "TaifunMagnetic Created");
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        form.registerForOnPause(this);
        form.registerForOnResume(this);
        // startListening runs first, so the Enabled(true) that follows only flips the flag. Its
        // own startListening call finds listening already true and registers nothing twice.
        startListening();
        Enabled(true);
    }
    /**
     * Returns whether a magnetic field sensor is available
     */
    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "whether sensor is available")
    public boolean Available() {
        // This checks the full sensor list rather than the default sensor. It is true when at
        // least one magnetic field sensor exists.
        return sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0;
    }
    /**
     * Returns the sensor's enabled state.
     */
    @SimpleProperty(category = PropertyCategory.BEHAVIOR)
    public boolean Enabled() {
        return enabled;
    }
    /**
     * Changes if the sensor should be enabled.
     */
    @DesignerProperty(
            editorType = "boolean",
            defaultValue = "True")
    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "whether sensor should be enabled")
    public void Enabled(boolean enable) {
        // Setting the current value again is a no-op, so repeated calls never register or
        // unregister twice.
        if (enabled != enable) {
            enabled = enable;
            if (enabled) {
                startListening();
            } else {
                stopListening();
            }
        }
    }
    /**
     * Returns the X (northward) component of the magnetic field in nanoteslas. To return meaningful values the sensor must be enabled.
     *
     * @return  X value
     */
    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "Returns the X (northward) component of the magnetic field in nanoteslas." +
                    " To return meaningful values the sensor must be enabled.")
    public float MagneticX() {
        return magneticX;
    }
    /**
     * Returns the Y (eastward) component of the magnetic field in nanoteslas. To return meaningful values the sensor must be enabled.
     *
     * @return  Y value
     */
    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "Returns the Y (eastward) component of the magnetic field in nanoteslas." +
                    " To return meaningful values the sensor must be enabled.")
    public float MagneticY() {
        return magneticY;
    }
    /**
     * Returns the Z (downward) component of the magnetic field in nanoteslas. To return meaningful values the sensor must be enabled.
     *
     * @return  Z value
     */
    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "Returns the Z (downward) component of the magnetic field in nanoteslas." +
                    " To return meaningful values the sensor must be enabled.")
    public float MagneticZ() {
        return magneticZ;
    }
    /**
     * Returns the absolute field strength using the formula SQRT(X*X+Y*Y+Z*Z). To return meaningful values the sensor must be enabled.
     *
     * @return  absolute field strength
     */
    @SimpleProperty(
            category = PropertyCategory.BEHAVIOR,
            description = "Returns the absolute field strength using the formula" +
                    " SQRT(X*X+Y*Y+Z*Z)." +
                    " To return meaningful values the sensor must be enabled.")
    public double AbsoluteFieldStrength() {
        // This is computed from the last stored readings: X=3, Y=4, Z=0 gives 5.0.
        return Math.sqrt(magneticX*magneticX+magneticY*magneticY+magneticZ*magneticZ);
    }
    /**
     * Event indicating that magnetic sensor value has changed
     *
     * @param magneticX  magnetic field along northward axis in nanoteslas
     * @param magneticY  magnetic field along eastward axis in nanoteslas
     * @param magneticZ  magnetic field along downward axis in nanoteslas
     * @param absoluteFieldStrength  absolute field strength square root(x*x+y*y+z*z) in nanoteslas
     */
    @SimpleEvent(
            description = "Event indicating that a sensor change occurred. ")
    public void MagneticChanged(float magneticX, float magneticY, float magneticZ,
                                double absoluteFieldStrength) {
        // Hands the values to the App Inventor event dispatcher so the app's MagneticChanged
        // blocks run.
        EventDispatcher.dispatchEvent(this, "MagneticChanged", magneticX, magneticY, magneticZ,
                absoluteFieldStrength);

    }
    private void startListening() {
        // This flag keeps registration single. Without it, a second call would register this
        // listener again.
        if (!listening) {
            sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_NORMAL);
            listening = true;
        }
    }
    private void stopListening() {
        if (listening) {
            // Removes this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }
    @Override
    public void onResume() {
        if (enabled) {
            startListening();
        }
    }
    @Override
    public void onPause() {
        // Enabled is left unchanged here, so onResume can restart listening.
        stopListening();
    }
    @Override
    public void onDelete() {
        stopListening();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing.
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The three axes are stored under this object's lock. The event below is fired after the
        // lock is released.
        synchronized(this) {
            // Events from other sensor types leave the stored readings untouched, but they still
            // fire MagneticChanged with the previous values.
            if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                magneticX = event.values[0];
                magneticY = event.values[1];
                magneticZ = event.values[2];
            }
        }
        // The magnitude uses the same formula as AbsoluteFieldStrength, applied to the fields just
        // stored.
        MagneticChanged(magneticX, magneticY, magneticZ,
                Math.sqrt(magneticX*magneticX+magneticY*magneticY+magneticZ*magneticZ));
    }
}
