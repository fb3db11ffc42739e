package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.ui.fragment.BidgelyAboutFragment

/** Hosts [BidgelyAboutFragment]; the widget's explanation comes in extra "coop.nisc.android.core.BidgelyWidgetText". */
class BidgelyAboutActivity : BaseSinglePaneActivity() {
	override fun onCreatePane(): Fragment = BidgelyAboutFragment()
}
