package coop.nisc.android.core.dependencyinjection;

/**
 * Names of the Toothpick scopes. The application opens ROOT and installs the app-wide bindings in it.
 */
public final class Scopes {
    public static final Object ROOT = "coop.nisc.android.core.ROOT";

    private Scopes() {
    }
}
