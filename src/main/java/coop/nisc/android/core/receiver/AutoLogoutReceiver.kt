package coop.nisc.android.core.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import coop.nisc.android.core.application.NiscMobileApplication
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick

/**
 * Auto sign-out: while on, turning the screen off ends the session, so the next signed-in screen
 * shown goes back to the sign-in screen.
 */
class AutoLogoutReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_SCREEN_OFF == intent.action) {
            NiscMobileApplication.setShouldLogout(true)
        }
    }

    companion object {
        /** The receiver listening now, with the context it listens in. */
        private var registered: Pair<Context, AutoLogoutReceiver>? = null

        /** Starts or stops listening for the screen going off. */
        @JvmStatic
        fun setAutoLogout(enabled: Boolean) {
            val context = SmartHubToothpick.getInjector().getInstance(Context::class.java)
            // a receiver left from an earlier application instance went with it
            registered?.let { (where, receiver) -> if (where === context) where.unregisterReceiver(receiver) }
            registered = null
            if (enabled) {
                val receiver = AutoLogoutReceiver()
                context.registerReceiver(receiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
                registered = context to receiver
            }
        }
    }
}
