/*
 * Holds a service request list layout and a header that can be asked to show before the fragment
 * has a context. showHeader either shows the header at once or records a flag. onResume applies
 * the flag, and the saved instance state keeps it across recreation. Subclasses attach their data
 * through the setupObservers hook.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import coop.nisc.android.core.databinding.ServiceRequestsListLayoutBinding
import coop.nisc.android.core.viewmodel.TrackServiceRequestViewModel

open class ServiceRequestListFragment : BaseFragment() {
    /**
     * This is the key under which the pending-header flag is saved and restored.
     */
    private val HEADER_NEEDS_TO_BE_SHOWN = "headerNeedsToBeShown"
    /**
     * Because binding is lateinit, it must be assigned before onResume or showHeader reads it.
     */
    protected lateinit var binding: ServiceRequestsListLayoutBinding
    /**
     * Set when showHeader runs without a context. Nothing here resets it, so once true the header
     * is shown on every resume.
     */
    private var headerNeedsToBeShown = false
    protected lateinit var trackServiceRequestViewModel: TrackServiceRequestViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // The flag is restored before setupObservers runs, so the observers see the restored
            // value.
            headerNeedsToBeShown = savedInstanceState.getBoolean(HEADER_NEEDS_TO_BE_SHOWN)
        }
        setupObservers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(HEADER_NEEDS_TO_BE_SHOWN, headerNeedsToBeShown)
    }

    override fun onResume() {
        super.onResume()
        // Layout is requested again on each resume, before the header may change visibility.
        binding.root.requestLayout()
        if (headerNeedsToBeShown) {
            binding.serviceRequestHeader.visibility = View.VISIBLE
        }
    }

    fun showHeader() {
        if (context != null) {
            binding.serviceRequestHeader.visibility = View.VISIBLE
        } else {
            headerNeedsToBeShown = true
        }
    }

    /**
     * The base version does nothing, so a list with no override shows no data.
     */
    protected open fun setupObservers() {}

    companion object {
        /** A page of the past (true) or the open and pending (false) requests. */
        fun newInstance(isPast: Boolean): Fragment =
            ServiceRequestPageFragment().apply { arguments = bundleOf(ServiceRequestPageFragment.IS_PAST to isPast) }
    }
}
