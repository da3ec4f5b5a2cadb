// Stand-in for App Inventor's runtime, the host that loads these extensions: no registry serves it.
package com.google.appinventor.components.annotations;

public @interface UsesLibraries {
    String libraries();
}
