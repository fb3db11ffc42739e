/*
 * Loads TMS trouble tickets and splits them into pending and past lists held in a view model
 * shared across the activity. It copies those lists into local fields. The base class uses them to
 * choose between the pager, a single list, or a no-issues state. Only a change to the past list
 * triggers setupViewPager, so the pending list is set first.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter

import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.pojo.trouble.TmsPendingAndPastTroubleTickets
import coop.nisc.android.core.pojo.trouble.TmsTroubleTicket
import coop.nisc.android.core.ui.adapter.TmsCommunicationIssueAdapter
import coop.nisc.android.core.viewmodel.LoadableResourceObserver
import coop.nisc.android.core.viewmodel.TrackCommunicationIssuesViewModel
import coop.nisc.android.core.viewmodel.TroubleStatusViewModel

class TmsTrackCommunicationsIssuesFragment : TrackCommunicationsIssuesFragment() {

    /**
     * Both fields start empty, so before data arrives noIssues is true and the pager is hidden.
     */
    private var pendingCommunicationIssues = arrayListOf<TmsTroubleTicket>()
    private var pastCommunicationIssues = arrayListOf<TmsTroubleTicket>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // tms is set before super.onCreate so the base class already sees it during its own
        // creation.
        tms = true
        super.onCreate(savedInstanceState)
    }

    override fun setupObservers() {
        activity?.let {
            // Scoping to the activity lets other fragments in the same activity get these same
            // view model instances.
            troubleStatusViewModel = ViewModelProvider(it).get(TroubleStatusViewModel::class.java)
            trackCommunicationIssuesViewModel =
                ViewModelProvider(it).get(TrackCommunicationIssuesViewModel::class.java)

            // The three callbacks handle success, error and loading in that order.
            troubleStatusViewModel.liveTmsTickets.observe(
                this,
                LoadableResourceObserver<TmsPendingAndPastTroubleTickets>(
                    { tickets ->
                        tickets?.let {
                            trackCommunicationIssuesViewModel.setPendingTmsIssues(it.pendList)
                            trackCommunicationIssuesViewModel.setPastTmsIssues(it.pastList)
                        }
                        removeLoadingView()
                    },
                    { error ->
                        Logger.e(TmsTrackCommunicationsIssuesFragment::class.java, error?.message, error)
                        // On error, the resolve alert is hidden before the loading view gives way
                        // to the error message.
                        binding.resolveServiceAlert.visibility = View.GONE
                        removeLoadingView()
                        showErrorLoadingIssues()
                    },
                    {
                        showLoadingView()
                    },
                ),
            )
            trackCommunicationIssuesViewModel.pendingTmsIssues.observe(viewLifecycleOwner) {
                pendingCommunicationIssues = it
            }
            trackCommunicationIssuesViewModel.pastTmsIssues.observe(viewLifecycleOwner) {
                pastCommunicationIssues = it
                setupViewPager()
            }
        }
    }

    override fun getViewPagerAdapter(): FragmentStateAdapter {
        // One page for pending issues, one for past issues
        return object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 2

            override fun createFragment(position: Int): Fragment {
                // Position 0 gives the pending page, and any other position gives the past page.
                return if (position == 0) {
                    TmsPendingCommunicationIssuesFragment()
                } else {
                    TmsPastCommunicationIssuesFragment()
                }
            }
        }
    }

    override fun bindAdapter(isPast: Boolean) {
        // With no context, no adapter is bound and the list keeps its previous contents.
        context?.let {
            binding.communicationIssueList.adapter =
                TmsCommunicationIssueAdapter(
                    it,
                    if (isPast) {
                        pastCommunicationIssues
                    } else {
                        pendingCommunicationIssues
                    },
                )
        }
    }

    private fun shouldHideViewPager(
        pendingCommunicationIssues: ArrayList<TmsTroubleTicket>,
        pastCommunicationIssues: ArrayList<TmsTroubleTicket>,
    ): Boolean {
        // The pager is hidden when either list is empty. For example, 3 pending and 0 past gives
        // true, so the pager is used only when both lists have items.
        return pendingCommunicationIssues.isEmpty() || pastCommunicationIssues.isEmpty()
    }

    override fun shouldHideViewPager(): Boolean {
        return shouldHideViewPager(pendingCommunicationIssues, pastCommunicationIssues)
    }

    override fun noIssues(): Boolean {
        return pendingCommunicationIssues.isEmpty() && pastCommunicationIssues.isEmpty()
    }

    /**
     * Together with noIssues and pendingOnly, this covers every case in which shouldHideViewPager
     * returns true.
     */
    override fun pastOnly(): Boolean {
        return pendingCommunicationIssues.isEmpty() && pastCommunicationIssues.isNotEmpty()
    }

    override fun pendingOnly(): Boolean {
        return pendingCommunicationIssues.isNotEmpty() && pastCommunicationIssues.isEmpty()
    }
}
