/*
 * Binds TMS trouble tickets into cards that use view binding. Each labelled field goes through
 * show, which hides its included row when the value is null. The remaining fields are joined into
 * one message line.
 */
package coop.nisc.android.core.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.PowerOutageObjectBinding
import coop.nisc.android.core.databinding.TrackIssueItemBinding
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicket

/** TMS tickets, one power_outage_object card each. */
class TmsCommunicationIssueAdapter(private val context: Context, private val issues: ArrayList<TmsTroubleTicket>) :
    RecyclerView.Adapter<TmsCommunicationIssueAdapter.Holder>() {

    /**
     * The holder keeps the whole binding, so bind code reaches the included rows by their ids.
     */
    class Holder(val binding: PowerOutageObjectBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(PowerOutageObjectBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = issues.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val issue = issues[position]
        with(holder.binding) {
            // The ?. keeps a null account or ticket number as null, so the row hides instead of
            // showing "null".
            show(account, R.string.track_issue_account, issue.account?.toString())
            show(referenceNumber, R.string.track_issue_reference_number, issue.ticketNumber?.toString())
            show(reportDate, R.string.track_issue_report_date, issue.reportDate)
            show(restoreDate, R.string.track_issue_restore_date, issue.restoreDate)
            show(serviceAddress, R.string.track_issue_service_address, issue.serviceAddress)
            // Null parts are dropped before joining. For example, problemType "Outage", no status
            // and comment "Crew sent" give "Outage · Crew sent"; all three null give empty text.
            commentIndicatorMessage.text = listOfNotNull(issue.problemType, issue.status, issue.comment).joinToString(" · ")
        }
    }

    /** A labelled row, hidden when there is no value. */
    private fun show(item: TrackIssueItemBinding, label: Int, value: String?) {
        // Visibility is set on every bind, because a recycled card may have hidden or shown this
        // row for another ticket.
        item.root.isVisible = value != null
        item.issueItemLabel.setText(label)
        item.issueItemValue.text = value
    }
}
