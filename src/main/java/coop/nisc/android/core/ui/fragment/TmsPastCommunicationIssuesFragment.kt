/*
 * Shows past TMS trouble tickets as one pager page. It replaces the list adapter each time the
 * shared view model publishes a new past list.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.View

import coop.nisc.android.core.ui.adapter.TmsCommunicationIssueAdapter

class TmsPastCommunicationIssuesFragment : TrackCommuncationsIssuesListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
    }

    private fun setupObservers() {
        // Without a context at view creation, no observer is registered and the page stays empty.
        context?.let { context ->
            trackCommunicationIssuesViewModel.pastTmsIssues.observe(viewLifecycleOwner) { pastIssues ->
                binding.recyclerView.adapter = TmsCommunicationIssueAdapter(context, pastIssues)
            }
        }
    }
}
