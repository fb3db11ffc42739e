/*
 * Exercises the secured Wi-Fi REST client and the two work services that pause devices and update
 * bedtime schedules, against the server started by AppTest. Each service reports its outcome as a
 * LiveData value on the injected WIFIUpdateConnectedDevicesManager, so a test clears that value,
 * runs onHandleWork on a service built with Robolectric, and waits until a new value appears.
 * Server state is read back through the same client, via devices, pausedOnServer and applied, to
 * confirm what was really changed. Cancelling through each Companion.cancelJob must stop work that
 * has not yet been sent.
 */
package coop.nisc.android.core.smarthubwifi.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import coop.nisc.android.core.AppTest;
import coop.nisc.android.core.dependencyinjection.provider.NiscMobileRoomDatabaseProvider;
import coop.nisc.android.core.preference.PreferenceManager;
import coop.nisc.android.core.smarthubwifi.dependencyinjection.provider.WIFISecuredRestClientProvider;
import coop.nisc.android.core.smarthubwifi.pojo.BedtimePCListItem;
import coop.nisc.android.core.smarthubwifi.pojo.PausePollResponse;
import coop.nisc.android.core.viewmodel.LoadableResource;

import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WIFIServicesTest extends AppTest {
    /**
     * pausedOnServer reads the first device in the list, and the tests treat that entry as this
     * address.
     */
    private static final String MAC = "AA:BB:CC:00:00:01";

    /**
     * Later putExtra calls replace a key, so callers can turn pauseDevice off on the returned
     * intent, as the last test does.
     */
    private static Intent pause(String mac) {
        return new Intent().putExtra("cpeId", "cpe-1").putExtra("connectedDeviceMacAddress", mac).putExtra("pauseDevice", true);
    }

    /**
     * Each call goes through the provider's get(), so a token marked stale is refreshed before the
     * request, which the first test relies on.
     */
    private static JsonArray devices() throws Exception {
        return inject(WIFISecuredRestClientProvider.class).get().send("devices", null, JsonArray.class);
    }

    private static boolean pausedOnServer() throws Exception {
        return devices().get(0).getAsJsonObject().get("paused").getAsBoolean();
    }

    @Test
    public void refreshesAnExpiredMemberOrNonMemberToken() throws Exception {
        signIn(MEMBER, PASSWORD);
        SharedPreferences prefs = inject(PreferenceManager.class).getProviderPreferences();
        String token = prefs.getString("wifiToken", null);
        // A token refreshed moments ago is left as it is.
        inject(WIFISecuredRestClientProvider.class).get();
        assertEquals(token, prefs.getString("wifiToken", null));
        // A latest refresh time of 0 marks the token as expired, so the next request through the
        // provider gets a new one.
        prefs.edit().putLong("wifiTokenLatestRefreshTime", 0).apply();
        assertEquals(2, devices().size());
        assertNotEquals(token, prefs.getString("wifiToken", null));

        // isNonMember switches the refresh to the non-member path, which must replace the stored
        // refresh token.
        prefs.edit().putString("coopDetailJson", "{\"isNonMember\":true}").putString("wifiRefreshToken", "guest-refresh-1")
                .putLong("wifiTokenLatestRefreshTime", 0).apply();
        assertEquals(2, devices().size());
        assertNotEquals("guest-refresh-1", prefs.getString("wifiRefreshToken", null));
    }

    @Test
    public void pausesADeviceOnceTheServiceAppliesIt() throws Exception {
        signIn(MEMBER, PASSWORD);
        // Here the job is only checked for being pending; the work itself is run directly on a
        // built service just below.
        WIFIPauseConnectedDeviceService.Companion.enqueueWork(context, pause(MAC));
        assertNotNull(context.getSystemService(JobScheduler.class).getPendingJob(15));
        Robolectric.buildService(WIFIPauseConnectedDeviceService.class).create().get().onHandleWork(pause(MAC));
        WIFIUpdateConnectedDevicesManager manager = inject(WIFIUpdateConnectedDevicesManager.class);
        waitUntil(() -> manager.getLivePauseResult().getValue() != null);
        assertTrue(((PausePollResponse) manager.getLivePauseResult().getValue().getData()).getPaused());
        assertTrue(pausedOnServer());

        // Clearing the value lets the wait below see the second run's result rather than the first
        // one's.
        manager.getLivePauseResult().setValue(null);
        // "00:00" matches no device, so the run must end with the ERROR status.
        Robolectric.buildService(WIFIPauseConnectedDeviceService.class).create().get().onHandleWork(pause("00:00"));
        waitUntil(() -> manager.getLivePauseResult().getValue() != null);
        assertEquals(LoadableResource.Status.ERROR, manager.getLivePauseResult().getValue().getStatus());
    }

    @Test
    public void storesABedtimeScheduleThenUpdatesIt() throws Exception {
        signIn(MEMBER, PASSWORD);
        BedtimePCListItem item = new BedtimePCListItem(0, MAC, "21:00", "07:00", true);
        WIFIUpdateConnectedDevicesManager manager = inject(WIFIUpdateConnectedDevicesManager.class);
        // The same item is sent twice, ending at 07:00 and then at 06:30; the query below expects
        // exactly one bedtime_pc row for MAC, ending at 06:30, so the second send must update the
        // stored row rather than add one.
        for (String end : new String[] {"07:00", "06:30"}) {
            item.endTime = end;
            manager.getLiveBedtimeResult().setValue(null);
            Robolectric.buildService(WIFIUpdateBedtimePCService.class).create().get()
                    .onHandleWork(new Intent().putExtra("cpeId", "cpe-1").putExtra("updateBedtimePc", item));
            waitUntil(() -> manager.getLiveBedtimeResult().getValue() != null);
        }
        assertNotEquals(0, manager.getLiveBedtimeResult().getValue().getData().id);
        // The query runs on its own thread, since Room by default rejects database queries on the
        // main thread; it yields null unless exactly one row matches.
        String stored = Executors.newSingleThreadExecutor().submit(() -> {
            try (Cursor c = inject(NiscMobileRoomDatabaseProvider.class).get().query("SELECT endTime FROM bedtime_pc WHERE macAddr = ?", new Object[] {MAC})) {
                return c.getCount() == 1 && c.moveToFirst() ? c.getString(0) : null;
            }
        }).get();
        assertEquals("06:30", stored);
    }

    @Test
    public void cancelledJobsSendNothing() throws Exception {
        signIn(MEMBER, PASSWORD);
        Robolectric.buildService(WIFIPauseConnectedDeviceService.class).create().get().onHandleWork(pause(MAC));
        WIFIPauseConnectedDeviceService.Companion.cancelJob();
        Robolectric.buildService(WIFIUpdateBedtimePCService.class).create().get().onHandleWork(new Intent()
                .putExtra("cpeId", "cpe-1").putExtra("updateBedtimePc", new BedtimePCListItem(0, MAC, "21:00", "07:00", true)));
        WIFIUpdateBedtimePCService.Companion.cancelJob();
        // A fixed two seconds gives any late request time to arrive before the absence of results
        // is checked.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertNull(inject(WIFIUpdateConnectedDevicesManager.class).getLiveBedtimeResult().getValue());
        assertNull(inject(WIFIUpdateConnectedDevicesManager.class).getLivePauseResult().getValue());
        assertTrue(!pausedOnServer());
    }

    /** The devices' pause states and the schedules' starts, as the service has them. */
    private static String applied() {
        try {
            JsonArray schedules = inject(WIFISecuredRestClientProvider.class).get().send("bedtimes", null, JsonArray.class);
            Set<String> state = new TreeSet<>();
            // The paused value is added with JsonElement's toString, so it reads true or false
            // without quotes.
            for (JsonElement e : devices()) state.add(e.getAsJsonObject().get("macAddr").getAsString() + " paused " + e.getAsJsonObject().get("paused"));
            for (JsonElement e : schedules) state.add(e.getAsJsonObject().get("macAddr").getAsString() + " from " + e.getAsJsonObject().get("startTime").getAsString());
            return state.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aChangeHandledWhileAnotherPollsKeepsItsOwnDeviceAndSchedule() throws Exception {
        signIn(MEMBER, PASSWORD);
        String other = "AA:BB:CC:00:00:02"; // paused, with a bedtime from 21:00
        WIFIPauseConnectedDeviceService pauses = Robolectric.buildService(WIFIPauseConnectedDeviceService.class).create().get();
        // The four changes alternate between the two devices: pause MAC, unpause the other, move
        // the other's bedtime to 22:00, then MAC's to 20:00.
        pauses.onHandleWork(pause(MAC));
        pauses.onHandleWork(pause(other).putExtra("pauseDevice", false));
        WIFIUpdateBedtimePCService bedtimes = Robolectric.buildService(WIFIUpdateBedtimePCService.class).create().get();
        bedtimes.onHandleWork(new Intent().putExtra("cpeId", "cpe-1").putExtra("updateBedtimePc", new BedtimePCListItem(0, other, "22:00", "07:00", true)));
        bedtimes.onHandleWork(new Intent().putExtra("cpeId", "cpe-1").putExtra("updateBedtimePc", new BedtimePCListItem(0, MAC, "20:00", "06:00", true)));
        // TreeSet sorts the entries, so "from" comes before "paused" for each address, and every
        // one of the four changes must appear.
        String both = "[AA:BB:CC:00:00:01 from 20:00, AA:BB:CC:00:00:01 paused true, AA:BB:CC:00:00:02 from 22:00, AA:BB:CC:00:00:02 paused false]";
        waitUntil(() -> applied().equals(both));
    }
}
