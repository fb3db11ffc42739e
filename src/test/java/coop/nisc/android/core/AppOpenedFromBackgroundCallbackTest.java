/*
 * Checks that the stored provider configuration is downloaded again only when the app returns from
 * the background, and not when an activity is merely paused and resumed. It signs in, drives
 * Robolectric activity lifecycles, and removes the stored configuration before each return.
 */
package coop.nisc.android.core;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.SharedPreferences;

import coop.nisc.android.core.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AppOpenedFromBackgroundCallbackTest extends AppTest {

    @Test
    public void refreshesTheConfigurationOnReturnFromTheBackground() throws Exception {
        signIn(MEMBER, PASSWORD);
        SharedPreferences p = inject(PreferenceManager.class).getProviderPreferences();
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // a translucent screen over the first one: the first is paused, never stopped
        first.pause();
        // The covering activity runs its whole lifecycle while the first one stays paused, so the
        // first is never stopped.
        Robolectric.buildActivity(Activity.class).setup().pause().stop().destroy();
        first.resume();
        first.pause().stop();
        // Clearing the key just before the real stop means the wait below passes only if the
        // configuration is written again.
        p.edit().remove("coopConfigurationJson").apply();
        first.start().resume();
        waitUntil(() -> p.contains("coopConfigurationJson"));

        // moving on within the app downloads nothing
        p.edit().remove("coopConfigurationJson").apply();
        first.pause();
        Thread.sleep(300);
        first.resume();
        // A condition that is already true idles the main looper exactly once, so any work posted
        // there runs before the assertion.
        waitUntil(() -> true);
        assertFalse(p.contains("coopConfigurationJson"));
    }
}
