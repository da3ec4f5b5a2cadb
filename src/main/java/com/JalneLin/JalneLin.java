/*
 * Adds an App Inventor extension with no visible part whose one block sets the keep-screen-on flag
 * on the window of the screen's activity. The constructor stores the screen's context and activity
 * from the container, and KeepScreenOn then works through that activity.
 */
package com.JalneLin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.UsesLibraries;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;

@DesignerComponent(version = JalneLin.VERSION,
        description = "JalneLin KEEPS SCREEN ON TOOL ",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://media.example/extension-icon.png")
@SimpleObject(external = true)
@UsesLibraries(libraries = "commons-lang3.jar")
public class JalneLin extends AndroidNonvisibleComponent implements Component {
    private static final String LOG_TAG = "JalneLin";
    private ComponentContainer container;

    /**
     * Must stay a compile-time constant because the DesignerComponent annotation above reads it.
     */
    public static final int VERSION = 1;
    private Context context;
    private final Activity activity;


    public JalneLin(ComponentContainer container) {
        super(container.$form());
        this.container = container;
        this.context = container.$context();
        Log.d(LOG_TAG, "JalneLin Created");
        // The field is final, so it must be assigned here, and $context() gives the screen's
        // Activity.
        this.activity = container.$context();

    }
    /**
     * Method to perform a Keep the screen ON Display.
     */
    @SimpleFunction(description = "Keeps Display On")
    public void KeepScreenOn () {
        // Nothing in this class clears the flag, so it lasts as long as this activity's window
        // does.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


}
