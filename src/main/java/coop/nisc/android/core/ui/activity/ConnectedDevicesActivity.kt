/*
 * Shows a signed-in member's connected devices and bedtime schedules in one list, and flips the
 * state of a tapped row. Devices arrive through a live value the provider updates, and bedtimes
 * through a REST call made in load. Both land in the devices and bedtimes fields, and show
 * rebuilds the rows from them. A tap enqueues work on a background service, and the pause or
 * bedtime result observed in onCreate clears the loading view and calls load again, whether the
 * change succeeded or failed.
 */
package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import coop.nisc.android.core.R
import coop.nisc.android.core.smarthubwifi.dependencyinjection.provider.WIFISecuredRestClientProvider
import coop.nisc.android.core.smarthubwifi.pojo.BedtimePCListItem
import coop.nisc.android.core.smarthubwifi.server.WIFIPauseConnectedDeviceService
import coop.nisc.android.core.smarthubwifi.server.WIFIUpdateBedtimePCService
import coop.nisc.android.core.smarthubwifi.server.WIFIUpdateConnectedDevicesManager
import coop.nisc.android.core.smarthubwifi.server.provider.WIFIUpdateConnectedDevicesProvider
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The member's connected devices and bedtime schedules, as the Wi-Fi service answers. A tap on a device
 * pauses or unpauses it, a tap on a schedule turns it on or off; once the change is applied the list loads again.
 */
class ConnectedDevicesActivity : BaseActivity() {
    private lateinit var list: ListView
    private var devices: List<JsonObject> = emptyList()
    private var bedtimes: List<JsonObject> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate runs, so the flag already holds while the base class creates
        // itself.
        isLoggedIn = true
        super.onCreate(savedInstanceState)
        setTitle(R.string.connected_devices_title)
        setContentView(R.layout.connected_devices)
        list = findViewById(R.id.connected_devices_list)
        list.emptyView = findViewById(R.id.connected_devices_empty)
        list.setOnItemClickListener { _, _, position, _ -> change(position) }
        // Every device update replaces the cached list and redraws; bedtimes keep their last
        // loaded value.
        inject(WIFIUpdateConnectedDevicesProvider::class.java).liveConnectedDevices.observe(this) { devices = it; show() }
        val manager = inject(WIFIUpdateConnectedDevicesManager::class.java)
        // Cleared before its two results are observed below.
        manager.clear()
        // One observer serves both pause and bedtime results. Success drops the loading view and
        // reloads, and failure also shows the error before reloading. The loading callback does
        // nothing, because change has already shown the loading view.
        val applied = LoadableResourceObserver<Any?>({ removeLoading(); load() }, {
            removeLoading()
            showMessageDialog(getString(R.string.generic_dialog_title_error), it.message, false, null)
            load()
        }, {})
        manager.livePauseResult.observe(this, applied)
        manager.liveBedtimeResult.observe(this, applied)
        load()
    }

    private fun load() {
        lifecycleScope.launch {
            // runCatching wraps both background calls, so a failure in either one ends the load
            // with an error dialog and leaves bedtimes and the list as they were.
            val result = runCatching {
                withContext(Dispatchers.IO) {
                    // Refreshes the devices; the new list reaches this screen through the live
                    // value observed in onCreate, not through this block's result.
                    inject(WIFIUpdateConnectedDevicesProvider::class.java).runUpdateData()
                    inject(WIFISecuredRestClientProvider::class.java).get()
                        .send<List<JsonObject>>("bedtimes", null, object : TypeToken<List<JsonObject>>() {}.type)
                }
            }
            result.onSuccess { bedtimes = it; show() }
                .onFailure { showMessageDialog(getString(R.string.generic_dialog_title_error), it.message, false, null) }
        }
    }

    private fun show() {
        // Devices come first and bedtimes after; change relies on this order to map a tapped
        // position back to its object.
        val rows = devices.map {
            getString(R.string.connected_device_row, it.get("name").asString, it.get("macAddr").asString,
                getString(if (it.get("paused").asBoolean) R.string.connected_device_paused else R.string.connected_device_online))
        } + bedtimes.map {
            getString(R.string.bedtime_row, it.get("macAddr").asString, it.get("startTime").asString, it.get("endTime").asString,
                getString(if (it.get("enabled").asBoolean) R.string.bedtime_on else R.string.bedtime_off))
        }
        // A new adapter each time keeps positions in step with the current devices and bedtimes
        // lists.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
    }

    /** Sends the change to the Wi-Fi service through the services that poll until it is applied. */
    private fun change(position: Int) {
        showLoading()
        // With 3 devices and 2 bedtimes, positions 0 to 2 are devices, and position 4 is
        // bedtimes[4 - 3], the second schedule.
        if (position < devices.size) {
            val device = devices[position]
            // The extra asks for the opposite of the current paused state, so tapping a paused
            // device unpauses it.
            WIFIPauseConnectedDeviceService.enqueueWork(this, Intent().putExtra("cpeId", device.get("cpeId").asString)
                .putExtra("connectedDeviceMacAddress", device.get("macAddr").asString)
                .putExtra("pauseDevice", !device.get("paused").asBoolean))
        } else {
            val bedtime = bedtimes[position - devices.size]
            // The row is turned into a BedtimePCListItem so the whole schedule is sent back with
            // only enabled flipped.
            val item = inject(Gson::class.java).fromJson(bedtime, BedtimePCListItem::class.java)
            item.enabled = !item.enabled
            WIFIUpdateBedtimePCService.enqueueWork(this, Intent().putExtra("cpeId", bedtime.get("cpeId").asString).putExtra("updateBedtimePc", item))
        }
    }
}
