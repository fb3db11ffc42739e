package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import coop.nisc.android.core.pojo.meter.Meter
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.pojo.utility.UsageFetchManager
import coop.nisc.android.core.ui.fragment.SelectServiceForUsageFragment
import coop.nisc.android.core.ui.fragment.SelectUsageOptionFragment
import javax.inject.Inject

/** Shows the prefetched usage readings of the chosen location's meters' industries. */
open class UsageHomeActivity : BaseActivity() {
    @Inject
    lateinit var usageFetchManager: UsageFetchManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val location = intent.getParcelableExtra<ServiceLocation>("coop.nisc.android.core.ServiceLocation")
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val meters = intent.getSerializableExtra("coop.nisc.android.core.meters") as? ArrayList<Meter> ?: arrayListOf()
        val readings = location?.let { usageFetchManager.getUsage(it) }
        setContentView(TextView(this).apply {
            text = meters.joinToString("\n") { "${it.description ?: it.externalMeterBaseId} (${it.industry})" } + "\n" + (readings ?: "")
        })
    }
}

class OldUtilityUsageActivity : UsageHomeActivity()

class UsageMeterSelectActivity : UsageHomeActivity()

/** Hosts the usage-option menu with the intent's Account, ServiceLocation and meters. */
class SelectOptionForUsageActivity : BaseSinglePaneActivity() {
    override fun onCreatePane(): Fragment = SelectUsageOptionFragment()
}

/** Hosts the service/industry picker with the intent's extras. */
class SelectServiceForUsageActivity : BaseSinglePaneActivity() {
    override fun onCreatePane(): Fragment = SelectServiceForUsageFragment()
}
