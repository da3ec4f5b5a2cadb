// Stand-in for App Inventor's runtime, the host that loads these extensions: no registry serves it.
package com.google.appinventor.components.runtime;

/** Base of the components that have no view: keeps the screen that it is given. */
public abstract class AndroidNonvisibleComponent implements Component {
    protected final Form form;

    protected AndroidNonvisibleComponent(Form form) {
        this.form = form;
    }

    @Override
    public Form $form() {
        return form;
    }
}
