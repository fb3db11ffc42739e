package coop.nisc.android.core.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.servicelocation.ServiceLocation
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicketRequest
import coop.nisc.android.core.pojo.trouble.TroubleTicket
import coop.nisc.android.core.ui.fragment.ServiceLocationSelectionFragment
import coop.nisc.android.core.ui.fragment.TroubleTicketContactPreferencesFragment

/**
 * The first step of reporting a problem: the member picks one of the service locations that can report
 * outages; the account and location make the ticket (a TMS ticket where the co-op runs TMS) that
 * [TroubleTicketContactPreferencesActivity] sends.
 */
class SelectAccountForReportProblemActivity : BaseSinglePaneActivity(R.string.trouble_ticket_title),
    ServiceLocationSelectionFragment.AccountListContext {

    override fun onCreatePane(): Fragment = ServiceLocationSelectionFragment.createInstance(false, true, coopSettings, false)

    override fun serviceLocationSelected(account: Account, serviceLocation: ServiceLocation, autoSelected: Boolean) {
        val acctNbr = account.summary.id.acctNbr
        val name = account.detail.custName
        val information = Bundle()
        if (coopConfiguration.availableSystems.contains("TMS")) {
            information.putParcelable("tmsTroubleTicket", TmsTroubleTicketRequest(acctNbr, serviceLocation.id, null, name))
        } else {
            information.putParcelable(TroubleTicketContactPreferencesFragment.TROUBLE_TICKET, TroubleTicket(acctNbr, serviceLocation.id, null, name))
        }
        startActivity(Intent(this, TroubleTicketContactPreferencesActivity::class.java).putExtra("troubleTicketInformation", information))
        finish()
    }

    override fun accountListDialogCanceled() = finish()

    /** Every service: the chooser keeps the accounts that can report outages. */
    override fun getServiceTypeToDisplay(): List<String>? = null
}
