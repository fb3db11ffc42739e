/*
 * Single-pane screen titled with the track-issues string; its only pane is a new
 * TmsTrackCommunicationsIssuesFragment.
 */
package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.TmsTrackCommunicationsIssuesFragment

/** Hosts the member's reported communication issues (TMS tickets). */
class TrackCommunicationsIssuesActivity : BaseSinglePaneActivity(R.string.track_issues_title) {

    override fun onCreatePane(): Fragment = TmsTrackCommunicationsIssuesFragment()
}
