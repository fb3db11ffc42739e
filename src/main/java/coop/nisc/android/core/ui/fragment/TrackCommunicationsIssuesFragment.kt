/*
 * Lays out the issue screen for a subclass that supplies the issue state through the abstract
 * checks and adapters. onViewCreated runs setupObservers and then, if tms is set, asks
 * troubleStatusViewModel for tickets. Subclasses call setupViewPager whenever their data changes,
 * and it switches between pager, single list and empty text.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.google.android.material.tabs.TabLayoutMediator
import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.TrackCommunicationsIssuesBinding
import coop.nisc.android.core.viewmodel.TrackCommunicationIssuesViewModel
import coop.nisc.android.core.viewmodel.TroubleStatusViewModel

/**
 * The member's reported issues: a pager with a pending and a past page when both have issues, a
 * single titled list when only one has, or the no-issues text. Subclasses observe the issues and
 * call setupViewPager; with tms set the TMS tickets are loaded once the view exists.
 */
abstract class TrackCommunicationsIssuesFragment : BaseFragment() {
    /**
     * Read only in onViewCreated here, so a subclass must set it before then.
     */
    protected var tms = false
    protected lateinit var binding: TrackCommunicationsIssuesBinding
    protected lateinit var troubleStatusViewModel: TroubleStatusViewModel
    protected lateinit var trackCommunicationIssuesViewModel: TrackCommunicationIssuesViewModel
    private var mediator: TabLayoutMediator? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TrackCommunicationsIssuesBinding.inflate(inflater, container, false)
        binding.communicationIssueList.layoutManager = LinearLayoutManager(context)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupObservers()
        // Runs after setupObservers, which must assign troubleStatusViewModel when tms is true;
        // the lateinit property throws otherwise.
        if (tms) troubleStatusViewModel.getTmsTickets()
    }

    abstract fun setupObservers()

    abstract fun getViewPagerAdapter(): FragmentStateAdapter

    abstract fun bindAdapter(isPast: Boolean)

    abstract fun shouldHideViewPager(): Boolean

    abstract fun noIssues(): Boolean

    abstract fun pastOnly(): Boolean

    abstract fun pendingOnly(): Boolean

    fun setupViewPager() {
        val hide = shouldHideViewPager()
        binding.noIssues.isVisible = noIssues()
        binding.tabLayout.isGone = hide
        binding.viewPager.isGone = hide
        // Example: hide true, noIssues false, pendingOnly true and pastOnly false show the list
        // titled pending and call bindAdapter(false). Hide true with noIssues true shows only the
        // no-issues text.
        binding.listTitle.isVisible = hide && !noIssues()
        binding.communicationIssueList.isVisible = hide && !noIssues()
        // setupViewPager may run again on later data, so the old mediator is detached before a new
        // one is attached to the same tabs.
        mediator?.detach()
        mediator = null
        if (hide) {
            if (!noIssues()) {
                binding.listTitle.setText(if (pendingOnly()) R.string.track_issues_pending else R.string.track_issues_past)
                bindAdapter(pastOnly())
            }
        } else {
            binding.viewPager.adapter = getViewPagerAdapter()
            // Tab 0 is titled pending and every other tab past, so the pager adapter must put
            // pending first.
            mediator = TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
                tab.text = getString(if (position == 0) R.string.track_issues_pending else R.string.track_issues_past)
            }.also { it.attach() }
        }
    }

    fun showErrorLoadingIssues() {
        // Nothing in this class hides the error text again.
        binding.errorLoadingIssues.isVisible = true
    }
}
