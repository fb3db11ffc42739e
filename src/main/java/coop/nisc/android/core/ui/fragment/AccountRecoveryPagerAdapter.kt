package coop.nisc.android.core.ui.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The recovery pages: the password tab and the e-mail tab (or the pages given). */
class AccountRecoveryPagerAdapter(
    fragment: Fragment,
    private val modes: List<String> = listOf(RecoveryTabFragment.PASSWORD, RecoveryTabFragment.EMAIL)
) : FragmentStateAdapter(fragment) {

    override fun getItemCount() = modes.size

    override fun createFragment(position: Int): Fragment = RecoveryTabFragment.newInstance(modes[position])
}
