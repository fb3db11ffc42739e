package coop.nisc.android.core.ui.activity

import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.usage.BidgelySettings
import coop.nisc.android.core.pojo.usage.bidgely.BidgelyWidgetType
import coop.nisc.android.core.ui.fragment.BidgelyWidgetFragment

/**
 *
 * This activity is a host for the [BidgelyWidgetFragment]. In order to launch this
 * activity you must pass in the ordinal of a [BidgelyWidgetType] as an int extra using
 * the "coop.nisc.android.core.BidgelyWidgetType" intent extra.
 */
class BidgelyWidgetActivity : BaseSinglePaneActivity() {

	override fun onCreatePane(): Fragment {
		return BidgelyWidgetFragment()
	}

	override fun onCreateOptionsMenu(menu: Menu): Boolean {
		// -1 when there are no extras or no such key, meaning no widget type and so no info menu.
		val typeIndex = intent.extras?.getInt("coop.nisc.android.core.BidgelyWidgetType", -1) ?: -1
		// The int is used as an ordinal; a value at or past the number of types throws.
		val type = if(typeIndex >= 0) BidgelyWidgetType.values()[typeIndex] else null
		// Without a configuration, default settings decide the header text.
		val bidgelySettings = coopConfiguration?.settings?.mobileBidgelySettings ?: BidgelySettings()
		val headerText = type?.getHeaderText(bidgelySettings)

		// The info item appears only when the widget type has header text.
		if (!headerText.isNullOrEmpty()) {
			menuInflater.inflate(R.menu.bidgely_widget_menu, menu)
		}
		return super.onCreateOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		// Returning false leaves the info item to the fragments to handle.
		if (item.itemId == R.id.info_item) {
			/* Leave the info item unhandled here */
			return false
		}
		return super.onOptionsItemSelected(item)
	}
}
