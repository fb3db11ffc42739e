package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.TrackServiceRequestFragment

/** Hosts the member's service requests, open and past ([TrackServiceRequestFragment]). */
class TrackServiceRequestActivity : BaseSinglePaneActivity(R.string.track_service_requests_title) {

    override fun onCreatePane(): Fragment = TrackServiceRequestFragment()
}
