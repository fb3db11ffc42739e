package coop.nisc.android.core.ui.activity

import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.JsonArray
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.meter.Meter
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.pojo.utility.UsageFetchManager
import coop.nisc.android.core.ui.fragment.SelectServiceForUsageFragment
import coop.nisc.android.core.ui.fragment.SelectUsageOptionFragment
import javax.inject.Inject

/** Shows the chosen location's meters, each with a row (date, amount, unit) for each of its prefetched readings. */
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
            text = meters.joinToString("\n") { "${it.description ?: it.externalMeterBaseId} (${it.industry})" + readingRows(readings, it) }
        })
    }

    /** A line (date: amount unit) for each of the meter's readings; a reading's unit is its field besides these five. */
    private fun readingRows(readings: JsonArray?, meter: Meter): String =
        readings?.map { it.asJsonObject }.orEmpty()
            .filter { it.get("meter")?.asString == meter.externalMeterBaseId }
            .joinToString("") { reading ->
                val unit = reading.keySet().first { it !in listOf("acctNbr", "serviceLocation", "date", "meter", "industry") }
                "\n" + getString(R.string.usage_reading_row, reading.get("date").asString, reading.get(unit).asString, unit)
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
