/*
 * Base for the issue-pager pages. It inflates the list layout with a vertical linear layout
 * manager and fetches the issues view model from the activity, leaving the adapter to subclasses.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import coop.nisc.android.core.databinding.TrackCommunicationsIssuesListBinding
import coop.nisc.android.core.viewmodel.TrackCommunicationIssuesViewModel

/** One page of the issue pager: a list over the activity's shared issues. */
open class TrackCommuncationsIssuesListFragment : BaseFragment() {
    /**
     * Set in onCreateView; reading it earlier throws.
     */
    protected lateinit var binding: TrackCommunicationsIssuesListBinding
    protected lateinit var trackCommunicationIssuesViewModel: TrackCommunicationIssuesViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = TrackCommunicationsIssuesListBinding.inflate(inflater, container, false)
        binding.recyclerView.layoutManager = LinearLayoutManager(context)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity-scoped, so each page sees the same instance. It is set in onViewCreated and
        // cannot be used before then.
        trackCommunicationIssuesViewModel = ViewModelProvider(requireActivity())[TrackCommunicationIssuesViewModel::class.java]
    }
}
