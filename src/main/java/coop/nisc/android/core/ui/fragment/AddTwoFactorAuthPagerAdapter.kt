package coop.nisc.android.core.ui.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The two-factor tabs: e-mail, text message (when the co-op allows it) and authenticator app. */
class AddTwoFactorAuthPagerAdapter(private val fragment: AddTwoFactorAuthFragment) : FragmentStateAdapter(fragment) {

    private val smsEnabled: Boolean get() = fragment.coopConfiguration.settings.smsEnabled

    override fun getItemCount(): Int = if (smsEnabled) 3 else 2

    override fun createFragment(position: Int): Fragment = when {
        position == 0 -> AddTwoFactorEmailFragment()
        fragment.otpSelected(position) -> AddTwoFactorOtpFragment()
        else -> AddTwoFactorSmsFragment()
    }
}
