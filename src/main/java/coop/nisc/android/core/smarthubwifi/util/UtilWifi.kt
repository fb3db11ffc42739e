package coop.nisc.android.core.smarthubwifi.util

import coop.nisc.android.core.dependencyinjection.SmartHubToothpick
import coop.nisc.android.core.smarthubwifi.server.WIFIPollManager
import coop.nisc.android.core.smarthubwifi.server.WIFIUpdateConnectedDevicesManager

class UtilWifi {
    companion object {
        /** Forgets the Wi-Fi managers' polls and last results, so the Wi-Fi screens start afresh. */
        fun clearWifiManagers() {
            val injector = SmartHubToothpick.getInjector()
            injector.getInstance(WIFIPollManager::class.java).clear()
            injector.getInstance(WIFIUpdateConnectedDevicesManager::class.java).clear()
        }
    }
}
