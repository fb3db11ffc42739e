package coop.nisc.android.core.dependencyinjection.provider;

/**
 * Hands out instances from the dependency-injection scope it stands for.
 */
public interface Injector {
    <T> T getInstance(Class<T> type);
}
