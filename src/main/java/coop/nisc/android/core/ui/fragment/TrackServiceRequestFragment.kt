/*
 * Shows a user's service requests split into pending and past tabs. On view creation it restores
 * or loads accounts, binds observers to two activity-scoped view models and, on a first load, asks
 * the contact-us view model to fetch requests for the stored email and those accounts. Results are
 * split by status, sorted and handed to the tracking view model, whose current-list observer
 * rebuilds the pager. The initialLoad flag is saved with instance state and keeps redelivered
 * results from being split again once the lists are held.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.TrackServiceRequestBinding
import coop.nisc.android.core.pojo.account.Account
import coop.nisc.android.core.pojo.contactus.ServiceRequest
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.viewmodel.ConvergedContactUsViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.TrackServiceRequestViewModel
import javax.inject.Inject

class TrackServiceRequestFragment : BaseFragment() {

    private lateinit var convergedContactUsViewModel: ConvergedContactUsViewModel
    private lateinit var trackServiceRequestViewModel: TrackServiceRequestViewModel
    private lateinit var binding: TrackServiceRequestBinding
    @Inject
    lateinit var preferenceManager: PreferenceManager

    private val COMPLETED = "Completed"
    private val CANCELED = "Canceled"
    private val CLOSED = "Closed"
    private val INITIAL_LOAD = "initialLoad"

    /**
     * These lists are replaced by observer values and cleared and refilled in place by
     * sortServiceRequests, which then passes the same list objects to the view model.
     */
    private var pastServiceRequests = arrayListOf<ServiceRequest>()
    private var openAndPendingServiceRequests = arrayListOf<ServiceRequest>()
    private var accounts = arrayListOf<Account>()
    /**
     * Stays true until sortServiceRequests has run; while true, each successful load result is
     * split and sorted.
     */
    private var initialLoad = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = TrackServiceRequestBinding.inflate(inflater, container, false)

        // During a large outage event an alert with the configured limited-history message is
        // shown above the list.
        val largeOutageEvent = coopConfiguration.settings.largeOutageEvent

        if (largeOutageEvent) {
            binding.limitedHistory.limitedHistoryAlert.isVisible = true
            binding.limitedHistory.limitedHistoryAlertText.text = coopConfiguration.settings.outageLimitedHistoryMessage
        }

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Accounts come back from the bundle after recreation and from the repository only on a
        // fresh start, so a restored screen fetches for the same accounts.
        if (savedInstanceState != null) {
            accounts = savedInstanceState.getParcelableArrayList("coop.nisc.android.core.AccountList") ?: arrayListOf()
            initialLoad = savedInstanceState.getBoolean(INITIAL_LOAD, true)
        } else {
            accounts = accountRepository.getAccounts(null)
        }

        // Must run before the null check below and before fetchRequests, since it assigns both
        // lateinit view models that they read.
        setupObservers()
        // New view models (the app was ended in the background) hold no lists, so they are
        // fetched again.
        if (trackServiceRequestViewModel.currentServiceRequests.value == null) initialLoad = true
        if (initialLoad) fetchRequests()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelableArrayList("coop.nisc.android.core.AccountList", accounts)
        outState.putBoolean(INITIAL_LOAD, initialLoad)
    }

    private fun setupObservers() {
        activity?.let { activity ->
            trackServiceRequestViewModel =
                ViewModelProvider(activity)[TrackServiceRequestViewModel::class.java]

            convergedContactUsViewModel =
                ViewModelProvider(activity)[ConvergedContactUsViewModel::class.java]
            // The three lambdas handle a loaded list, an error and the loading state, in that
            // order. An error hides the loader and shows a generic server-error dialog.
            convergedContactUsViewModel.liveServiceRequestData.observe(viewLifecycleOwner, LoadableResourceObserver(
                { serviceRequestList ->
                    serviceRequestList?.let { requests ->
                        if (initialLoad) sortServiceRequests(requests)
                    }
                },
                { _ ->
                    removeLoadingView()
                    showGenericErrorDialog(getString(R.string.contact_dialog_msg_server_error))
                },
                { showLoadingView() }
            ))

            trackServiceRequestViewModel.pastServiceRequests.observe(
                viewLifecycleOwner
            ) { pastSRList ->
                pastServiceRequests = pastSRList
            }

            // Each new current list rebuilds the whole pager, reading whatever past list has
            // arrived by then.
            trackServiceRequestViewModel.currentServiceRequests.observe(
                viewLifecycleOwner
            ) { openAndPending ->
                openAndPendingServiceRequests = openAndPending
                setupViewPager()
            }
        }
    }

    private fun fetchRequests() {
        val loginPreferences = preferenceManager.providerPreferences
        // A missing email is sent as an empty string.
        val email = loginPreferences.getString("email", "") ?: ""
        convergedContactUsViewModel.getServiceRequests(email, accounts)
    }

    private fun sortServiceRequests(serviceRequestsList: List<ServiceRequest>) {
        pastServiceRequests.clear()
        openAndPendingServiceRequests.clear()
        for (request in serviceRequestsList) {
            // Status is matched exactly. Any other value, including null, counts as open or
            // pending: "Completed" goes to past, "Scheduled" to pending.
            if (request.soStatCd == COMPLETED || request.soStatCd == CANCELED || request.soStatCd == CLOSED) {
                pastServiceRequests.add(request)
            } else {
                openAndPendingServiceRequests.add(request)
            }
        }
        // Each list is ordered by soNbr ascending. A list of zero or one item is left as it is.
        if (pastServiceRequests.size > 1) pastServiceRequests.sortBy { it.soNbr }

        if (openAndPendingServiceRequests.size > 1) openAndPendingServiceRequests.sortBy { it.soNbr }

        trackServiceRequestViewModel.setPastServiceRequests(pastServiceRequests)
        trackServiceRequestViewModel.setCurrentServiceRequests(openAndPendingServiceRequests)
        // Cleared after handing both lists over, so later deliveries of the same load result are
        // ignored.
        initialLoad = false
    }

    private fun setupViewPager() {
        // Two pending and no past give one tab with pastOnly false, so page 0 lists pending. No
        // pending and three past give one tab with pastOnly true, so page 0 lists past.
        val numberOfTabs = getNumberOfTabs()
        val pastOnly = isPastOnly()

        binding.viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = numberOfTabs

            // With only past requests the first page shows them; otherwise page 0 is pending, page 1 past
            override fun createFragment(position: Int): Fragment =
                ServiceRequestListFragment.newInstance(pastOnly || position == 1)
        }
        TabLayoutMediator(
            binding.tabLayout, binding.viewPager
        ) { tab, position ->
            tab.text = when (position) {
                // Tab titles follow the same position rule as createFragment, so a single
                // past-only page is titled past.
                0 -> if (pastOnly) {
                    getString(R.string.contact_service_request_past)
                } else {
                    getString(R.string.contact_service_request_pending)
                }
                1 -> getString(R.string.contact_service_request_past)
                else -> ""
            }
        }.attach()

        // Also true when both lists are empty. With no pages, the "f0" lookup finds nothing and no
        // header is shown.
        if (numberOfTabs <= 1) {
            binding.tabLayout.isGone = true
            // ViewPager2's FragmentStateAdapter tags pages "f" plus the item id, which defaults to
            // the position, so "f0" is the only page. The pager makes it on its next layout, so the
            // header is shown once that has run.
            binding.viewPager.post {
                val firstPage =
                    childFragmentManager.findFragmentByTag("f0") as? ServiceRequestListFragment
                firstPage?.showHeader()
            }
        }

        // Only true when there are zero tabs. The loader is removed in every case.
        if (noIssues()) binding.noIssues.isVisible = true
        removeLoadingView()
    }

    /**
     * Counts one tab per non-empty list, giving 0, 1 or 2.
     */
    private fun getNumberOfTabs(): Int {
        var count = 0
        if (openAndPendingServiceRequests.isNotEmpty()) count++
        if (pastServiceRequests.isNotEmpty()) count++

        return count
    }

    private fun noIssues(): Boolean {
        return openAndPendingServiceRequests.isEmpty() && pastServiceRequests.isEmpty()
    }

    private fun isPastOnly(): Boolean {
        return openAndPendingServiceRequests.isEmpty() && pastServiceRequests.isNotEmpty()
    }
}
