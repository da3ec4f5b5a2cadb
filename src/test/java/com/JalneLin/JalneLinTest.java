/*
 * Checks on a Robolectric screen that KeepScreenOn sets the window's keep-screen-on flag, and that
 * a second call leaves the window flags exactly as the first call left them.
 */
package com.JalneLin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.WindowManager;

import com.google.appinventor.components.runtime.Form;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JalneLinTest {
    @Test
    public void keepScreenOnSetsTheWindowFlagOnce() {
        Form screen = Robolectric.buildActivity(Form.class).setup().get();
        JalneLin jalneLin = new JalneLin(screen);

        jalneLin.KeepScreenOn();
        int flags = screen.getWindow().getAttributes().flags;
        assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        jalneLin.KeepScreenOn();
        // Compares the whole flags word, not just the keep-screen-on bit, so a second call that
        // set or cleared any other window flag would also fail.
        assertEquals(flags, screen.getWindow().getAttributes().flags);
    }
}
