/*
 * Fills the three injected fields of WIFIPauseConnectedDeviceService from a Toothpick scope,
 * looking up each instance by its class.
 */
package coop.nisc.android.core.smarthubwifi.server

import coop.nisc.android.core.smarthubwifi.server.provider.WIFIUpdateConnectedDevicesProvider

import toothpick.MemberInjector
import toothpick.Scope

class `WIFIPauseConnectedDeviceService$$MemberInjector` : MemberInjector<WIFIPauseConnectedDeviceService> {

    override fun inject(target: WIFIPauseConnectedDeviceService, scope: Scope) {
        // The service declares these fields lateinit, so this must run before onHandleWork reads
        // any of them.
        target.updateConnectedDevicesProvider = scope.getInstance(WIFIUpdateConnectedDevicesProvider::class.java)
        target.updateConnectedDevicesManager = scope.getInstance(WIFIUpdateConnectedDevicesManager::class.java)
        target.pollManager = scope.getInstance(WIFIPollManager::class.java)
    }

}
