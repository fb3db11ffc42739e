/*
 * Asks each enabled provider for updates on the main looper and posts a timeout on a main-thread
 * handler. Whichever comes first, the first fix or the timeout, calls cancel, which stops both.
 * Because all of this runs on the main thread, the fix callback and the timeout never overlap.
 * getLocation always cancels any earlier request before starting a new one.
 */
package coop.nisc.android.core.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * One location fix from the platform's location manager: the first fix from the GPS or network
 * provider goes to the listener, and updates stop then, on cancel, or when the time limit runs out.
 */
public class NiscLocationManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationManager manager;
    private LocationListener updates;

    public interface LocationReceivedListener {
        void onLocationReceived(Location location);
    }

    @SuppressLint("MissingPermission")
    public void getLocation(Activity activity, final LocationReceivedListener listener, long timeoutMillis) {
        cancel(activity);
        if (activity == null) {
            return;
        }
        manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        updates = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                cancel(null);
                listener.onLocationReceived(location);
            }
        };
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 0L, 0f, updates, Looper.getMainLooper());
            }
        }
        // The timeout only stops updates and does not call the listener, so the caller gets
        // nothing when no fix arrives in time or when no provider is enabled.
        handler.postDelayed(() -> cancel(null), timeoutMillis);
    }

    public void cancel(Activity activity) {
        // Passing null removes every pending message on this handler, which here is only the
        // timeout.
        handler.removeCallbacksAndMessages(null);
        if (manager != null && updates != null) {
            manager.removeUpdates(updates);
        }
        updates = null;
    }
}
