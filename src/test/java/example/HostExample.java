/*
 * Everything runs on one screen, in a set order. JalneLin sets the window flag first. Next,
 * LorraTec echoes through a Microphone made before it, and every byte written to the speaker is
 * counted. Last, TaifunMagnetic is built after the magnetic sensor is added and gets three events,
 * one of them while disabled. Form.dispatchEvent writes each event under the tag "Form", and those
 * log lines are printed at the end.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.WindowManager;

import com.JalneLin.JalneLin;
import com.LorraTec.LorraTec;
import com.LorraTec.Microphone;
import com.cyreza.TaifunMagnetic;
import com.google.appinventor.components.runtime.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The start: does App Inventor's part on Robolectric's phone. It builds the screen, creates the
 * three extensions with it, calls their blocks on input made here and prints what came back. It
 * asserts nothing and the README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() throws InterruptedException {
        Form screen = Robolectric.buildActivity(Form.class).setup().get();

        new JalneLin(screen).KeepScreenOn();
        System.out.println("JalneLin: keep-screen-on flag set: "
                + ((screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0));

        // Constructing Microphone makes it the source of every AudioRecord read, so it must exist
        // before LorraTec starts reading.
        Microphone microphone = new Microphone();
        AtomicInteger spoken = new AtomicInteger();
        // Counts the bytes written to any AudioTrack; AtomicInteger because the echo writes on its
        // own thread.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> spoken.addAndGet(data.length));
        LorraTec lorraTec = new LorraTec(screen);
        lorraTec.SetStateEcho(true);
        lorraTec.Start();
        // Volume and rate are set after Start, since LorraTecTest shows they reach the track only
        // once it has started.
        lorraTec.SetVolume(80);
        lorraTec.SetPlaybackRate(32000);
        for (int i = 0; i < 3; i++) {
            // transfer has no time limit and returns only when a read has taken the 1000-byte
            // block.
            microphone.transfer(new byte[1000]);
        }
        // An empty block, taken once the three before it have gone through the echo.
        microphone.transfer(new byte[0]);
        // With echo on and all three blocks written, the count is 3000.
        System.out.println("LorraTec: the speaker got " + spoken.get() + " of the 3000 bytes the microphone gave");

        // The sensor is added before TaifunMagnetic is built, so Available is true and it can
        // register.
        ShadowSensorManager sensors = shadowOf((SensorManager) screen.getSystemService(Context.SENSOR_SERVICE));
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        sensors.addSensor(magnetic);
        TaifunMagnetic taifun = new TaifunMagnetic(screen);
        System.out.println("TaifunMagnetic: available " + taifun.Available() + ", enabled " + taifun.Enabled());
        // Strength is sqrt(20² + (-5)² + (-40)²) = sqrt(400 + 25 + 1600) = 45.
        field(sensors, magnetic, 20, -5, -40);
        field(sensors, magnetic, 3, 4, 0);
        taifun.Enabled(false);
        // Sent while disabled, so the values printed below are expected to stay at 3, 4, 0 and
        // strength 5.
        field(sensors, magnetic, 9, 9, 9);
        taifun.Enabled(true);
        System.out.println("TaifunMagnetic: X " + taifun.MagneticX() + ", Y " + taifun.MagneticY() + ", Z "
                + taifun.MagneticZ() + ", strength " + taifun.AbsoluteFieldStrength() + ", enabled " + taifun.Enabled());
        // One line per event the component dispatched, in the order they came.
        for (ShadowLog.LogItem event : ShadowLog.getLogsForTag("Form")) {
            System.out.println("screen received " + event.msg);
        }
    }

    private static void field(ShadowSensorManager sensors, Sensor magnetic, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnetic).setValues(values).build());
    }
}
