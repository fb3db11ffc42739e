/*
 * Base for the account recovery and registration screens, switching a shared loading indicator
 * between progress, content and message views while coop details download. onCreateView inflates
 * the binding and restores which indicator view was showing. onViewCreated then fetches
 * activity-scoped view models and subscribes to the download event. Finally onActivityCreated
 * starts the download when no coop detail is present. Content is only revealed once the account
 * view model is also idle.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.FragmentManageAccountBinding
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.CoopDetailViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

abstract class RecoveryAndRegistrationBaseFragment: BaseFragment() {
    private val CURRENT_VIEW_ID = "currentViewId"
    private lateinit var coopDetailViewModel: CoopDetailViewModel
    private lateinit var accountViewModel: AccountViewModel
    protected lateinit var binding: FragmentManageAccountBinding

    /**
     * Relies on setupObservers having already assigned coopDetailViewModel, which holds because
     * the fragment lifecycle calls onViewCreated before this method.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (coopDetail == null) {
            coopDetailViewModel.downloadCoopDetails()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentManageAccountBinding.inflate(inflater, container, false)

        if (savedInstanceState != null) {
            binding.userRegisterLoadingIndicator.showView(savedInstanceState.getInt(CURRENT_VIEW_ID))
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupObservers()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_VIEW_ID, binding.userRegisterLoadingIndicator.currentViewId)
    }

    private fun setupObservers() {
        activity?.let {
            // Scoped to the activity, so these view models are shared with the activity and any of
            // its fragments that ask for the same class.
            coopDetailViewModel = ViewModelProvider(it).get(CoopDetailViewModel::class.java)
            accountViewModel = ViewModelProvider(it).get(AccountViewModel::class.java)

            coopDetailViewModel.coopDetailsDownloadedEvent.observe(viewLifecycleOwner, LoadableResourceObserver({
                showContentViewIfDoneLoading()
            }, { error ->
                if (error != null) {
                    // An error without a message still leads to initializing the coop detail
                    if (error.message.isNullOrEmpty()) {
                        showContentViewIfDoneLoading()
                        binding.userRegisterLoadingIndicator.progressView.setHeadlineText(getString(R.string.registration_dialog_registering))
                        // An error with no message still initializes the coop detail from
                        // configurationManager rather than stopping the flow.
                        configurationManager.initCoopDetail()
                    } else {
                        showContentViewIfDoneLoading()
                        binding.userRegisterLoadingIndicator.progressView.setHeadlineText(getString(R.string.registration_dialog_registering))
                        // An error with a message leaves the configuration uninitialized and shows
                        // a generic configuration error on the message view.
                        showMessageView(null, getString(R.string.generic_toast_msg_config_error), true)
                    }
                }
            }, {
                binding.userRegisterLoadingIndicator.progressView.setHeadlineText(getString(R.string.generic_dialog_msg_loading))
                binding.userRegisterLoadingIndicator.showProgressView()
            }))
        }
    }

    protected fun showProgressViewIfLoading() {
        if (accountViewModel.isLoading) {
            binding.userRegisterLoadingIndicator.showProgressView()
        }
    }

    protected fun showContentViewIfDoneLoading() {
        // Keeps the progress view up while an account request is still running, even after coop
        // details have finished.
        if (!accountViewModel.isLoading) {
            binding.userRegisterLoadingIndicator.showContentView()
        }
    }
}
