/*
 * Hosts the account recovery screen: a two-tab pager with password and email recovery pages, plus
 * a loading indicator driven by the shared account view model. onViewCreated wires the pager and
 * tabs, then starts observing security fields. Switching pages clears errors on the newly shown
 * tab.
 */
package coop.nisc.android.core.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator

import coop.nisc.android.core.R
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.util.UtilAnalytics
import coop.nisc.android.core.viewmodel.AccountViewModel
import coop.nisc.android.core.viewmodel.LoadableResourceObserver

class AccountRecoveryFragment : RecoveryAndRegistrationBaseFragment() {

    private lateinit var accountViewModel: AccountViewModel

    override fun getPageId(): String {
        return UtilAnalytics.buildPageView(HomeGadgets.WELCOME_GADGET.getName(), "accountRecovery")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        setupObserver()
    }

    /**
     * The view model is scoped to the activity, so its security-field state is shared with other
     * fragments of that activity. The observer is tied to the view lifecycle. Success and error
     * both return to the content view.
     */
    private fun setupObserver() {
        activity?.let { activity ->
            accountViewModel =
                ViewModelProvider(activity).get(AccountViewModel::class.java)
            accountViewModel.liveSecurityFields.observe(
                viewLifecycleOwner,
                LoadableResourceObserver(
                    onSuccess = {
                        binding.userRegisterLoadingIndicator.showContentView()
                    },
                    onError = {
                        binding.userRegisterLoadingIndicator.showContentView()
                    },
                    onLoading = {
                        binding.userRegisterLoadingIndicator.showProgressView()
                    }
                ))
        }
    }

    private fun setupViewPager() {
        binding.viewPager.adapter = AccountRecoveryPagerAdapter(this)
        // Titles by position: 0 is password, 1 is email, and any other position gets an empty
        // title.
        TabLayoutMediator(binding.tabLayout, binding.viewPager) { tab, position ->
            tab.text = when (position) {
                0 -> getString(R.string.account_recovery_password_tab_title)
                1 -> getString(R.string.account_recovery_email_tab_title)
                else -> ""
            }
        }.attach()
        binding.viewPager.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Looks up the page by the tag "f" plus its position, so selecting position 1
                // searches for "f1"; if no RecoveryTabFragment is found, nothing is cleared.
                val currentFragment =
                    childFragmentManager.findFragmentByTag(
                        "f$position"
                    ) as? RecoveryTabFragment
                currentFragment?.clearErrors()
            }
        })

    }
}
