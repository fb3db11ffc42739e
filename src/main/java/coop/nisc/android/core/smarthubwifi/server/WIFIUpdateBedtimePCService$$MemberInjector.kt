/*
 * Fills the four injected fields of WIFIUpdateBedtimePCService from a Toothpick scope. After this
 * runs, the service has its provider, its manager, the poll manager and the database provider to
 * work with.
 */
package coop.nisc.android.core.smarthubwifi.server

import coop.nisc.android.core.dependencyinjection.provider.NiscMobileRoomDatabaseProvider
import coop.nisc.android.core.smarthubwifi.server.provider.WIFIUpdateConnectedDevicesProvider

import toothpick.MemberInjector
import toothpick.Scope

class `WIFIUpdateBedtimePCService$$MemberInjector` : MemberInjector<WIFIUpdateBedtimePCService> {
    override fun inject(target: WIFIUpdateBedtimePCService, scope: Scope) {
        with(target) {
            // Each target field is lateinit, so reading it before inject runs throws, and each
            // value comes from the scope that is passed in.
            wifiUpdateConnectedDevicesProvider = scope.getInstance(WIFIUpdateConnectedDevicesProvider::class.java)
            wifiUpdateConnectedDevicesManager = scope.getInstance(WIFIUpdateConnectedDevicesManager::class.java)
            pollManager = scope.getInstance(WIFIPollManager::class.java)
            databaseProvider = scope.getInstance(NiscMobileRoomDatabaseProvider::class.java)
        }
    }
}
