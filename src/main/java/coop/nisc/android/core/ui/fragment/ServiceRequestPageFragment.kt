/*
 * Shows one list of service requests from the activity's TrackServiceRequestViewModel. The isPast
 * argument picks the past or the current list and sets the header to match.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.lifecycle.ViewModelProvider
import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.ServiceRequestsListLayoutBinding
import coop.nisc.android.core.viewmodel.TrackServiceRequestViewModel

/** One page of service requests: the past ones or the open and pending ones (argument "isPast"). */
class ServiceRequestPageFragment : ServiceRequestListFragment() {
    /**
     * getBoolean gives false when the argument is missing, so such a page shows the current
     * requests.
     */
    private val isPast get() = requireArguments().getBoolean(IS_PAST)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ServiceRequestsListLayoutBinding.inflate(inflater, container, false)
        binding.serviceRequestHeader.setText(if (isPast) R.string.contact_service_request_past else R.string.contact_service_request_pending)
        return binding.root
    }

    override fun setupObservers() {
        // Activity-scoped, so the pages share one view model and its request lists.
        trackServiceRequestViewModel = ViewModelProvider(requireActivity())[TrackServiceRequestViewModel::class.java]
        val requests = if (isPast) trackServiceRequestViewModel.pastServiceRequests else trackServiceRequestViewModel.currentServiceRequests
        // Each new list replaces the adapter; a missing type or status prints as empty text.
        requests.observe(viewLifecycleOwner) { list ->
            binding.serviceRequestList.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1,
                list.map { getString(R.string.service_request_row, it.soNbr, it.soTypeDesc ?: "", it.soStatCd ?: "") })
        }
    }

    companion object {
        const val IS_PAST = "isPast"
    }
}
