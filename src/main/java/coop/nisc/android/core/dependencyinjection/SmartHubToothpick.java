package coop.nisc.android.core.dependencyinjection;

import coop.nisc.android.core.dependencyinjection.provider.Injector;

import toothpick.Scope;
import toothpick.Toothpick;

/**
 * Entry point to the root scope for code that is not injected itself.
 */
public final class SmartHubToothpick {
    private SmartHubToothpick() {
    }

    public static Injector getInjector() {
        return Toothpick.openScope(Scopes.ROOT).getInstance(Injector.class);
    }

    /** The Injector bound in the root scope: instances come from the given scope. */
    public static Injector injectorOf(final Scope scope) {
        return new Injector() {
            @Override
            public <T> T getInstance(Class<T> type) {
                return scope.getInstance(type);
            }
        };
    }
}
