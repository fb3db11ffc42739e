/*
 * Shows pending TMS trouble tickets as one pager page. It builds a fresh adapter whenever the
 * shared view model emits a new pending list.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.View

import coop.nisc.android.core.ui.adapter.TmsCommunicationIssueAdapter

class TmsPendingCommunicationIssuesFragment : TrackCommuncationsIssuesListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
    }

    private fun setupObservers() {
        // If the context is null here, nothing is observed and the page never fills.
        context?.let { context ->
            trackCommunicationIssuesViewModel.pendingTmsIssues.observe(viewLifecycleOwner) { pendingIssues ->
                binding.recyclerView.adapter = TmsCommunicationIssueAdapter(context, pendingIssues)
            }
        }
    }
}
