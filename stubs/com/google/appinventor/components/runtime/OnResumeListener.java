// Stand-in for App Inventor's runtime, the host that loads these extensions: no registry serves it.
package com.google.appinventor.components.runtime;

public interface OnResumeListener {
    void onResume();
}
