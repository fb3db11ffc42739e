package coop.nisc.android.core.ui.activity

import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.ui.fragment.TroubleTicketContactPreferencesFragment

/**
 * Hosts the report-a-problem contact form. The intent carries the ticket bundle under
 * "troubleTicketInformation"; the screen closes once the report has been acknowledged.
 */
class TroubleTicketContactPreferencesActivity : BaseSinglePaneActivity(R.string.trouble_ticket_title) {

    override fun onCreatePane(): Fragment =
        TroubleTicketContactPreferencesFragment.newInstance(intentToFragmentArguments(intent))

    override fun messageDialogDismissed(tag: String?) {
        if (tag == TroubleTicketContactPreferencesFragment.REPORT_SUCCESS) finish()
    }
}
