// Stand-in for App Inventor's runtime, the host that loads these extensions: no registry serves it.
package com.google.appinventor.components.runtime;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screen: an Activity that is its own ComponentContainer. It hands its pause and resume to the
 * components registered for them, and shows each event that a component dispatches as a log line,
 * where the app's blocks would run.
 */
public class Form extends Activity implements ComponentContainer {
    private static final String LOG_TAG = "Form";
    private final List<OnPauseListener> onPauseListeners = new ArrayList<>();
    private final List<OnResumeListener> onResumeListeners = new ArrayList<>();

    @Override
    public Activity $context() {
        return this;
    }

    @Override
    public Form $form() {
        return this;
    }

    public void registerForOnPause(OnPauseListener listener) {
        onPauseListeners.add(listener);
    }

    public void registerForOnResume(OnResumeListener listener) {
        onResumeListeners.add(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (OnPauseListener listener : onPauseListeners) {
            listener.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (OnResumeListener listener : onResumeListeners) {
            listener.onResume();
        }
    }

    public boolean dispatchEvent(Component component, String eventName, Object... args) {
        Log.i(LOG_TAG, component.getClass().getSimpleName() + "." + eventName + Arrays.toString(args));
        return true;
    }
}
