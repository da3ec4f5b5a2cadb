// Stand-in for App Inventor's runtime, the host that loads these extensions: no registry serves it.
package com.google.appinventor.components.annotations;

public @interface DesignerComponent {
    int version();
    String description();
    com.google.appinventor.components.common.ComponentCategory category();
    boolean nonVisible();
    String iconName();
}
