package coop.nisc.android.core.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayoutMediator

import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.FragmentAddTwoFactorAuthBinding
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.pojo.two_factor_auth.TwoFactorContact
import coop.nisc.android.core.ui.widget.CustomTabLayout
import coop.nisc.android.core.util.UtilAnalytics

class AddTwoFactorAuthFragment : BaseFragment() {

    interface AddTwoFactorListener {
        /**
         * Saves the two factor [twoFactorContact].
         *
         * @param twoFactorContact The contact to save.
         */
        fun saveContact(twoFactorContact: TwoFactorContact)

        /**
         * Requests a one time pass key for the one time pass tab.
         */
        fun generateTotp()

        /**
         * Verify the TOTP using the passed in [verificationCode].
         *
         * @param verificationCode The verification code for the TOTP
         */
        fun saveAndVerifyTOTP(verificationCode: String, twoFactorContact: TwoFactorContact)
    }

    private lateinit var addTwoFactorListener: AddTwoFactorListener

    /** The last key asked for, shown by a one time pass page that is made after it came. */
    var otpKey: String? = null
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {

            // The host activity must implement AddTwoFactorListener. Otherwise the cast failure is
            // rethrown with the activity's name in the message.
            addTwoFactorListener = activity as AddTwoFactorListener
        } catch (e: ClassCastException) {
            throw ClassCastException(
                activity!!.toString() + " must implement AddTwoFactorListener"
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is not kept. Later lookups go through requireView, so they are only valid
        // between onViewCreated and view destruction.
        val binding = FragmentAddTwoFactorAuthBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewPager()
        setupListeners()
    }

    private fun setupViewPager() {
        requireView().findViewById<ViewPager2>(R.id.view_pager).adapter =
            AddTwoFactorAuthPagerAdapter(this)
        // Titles depend on the SMS setting. With SMS enabled the tabs are email, text message and
        // one-time pass. With SMS disabled they are email and one-time pass.
        TabLayoutMediator(requireView().findViewById<CustomTabLayout>(R.id.tab_layout), requireView().findViewById(R.id.view_pager)) { tab, position ->
            tab.text = when (position) {
                0 -> context?.getString(R.string.manage_two_factor_auth_email)
                // Position 1 is the one-time pass tab only when SMS is disabled.
                1 -> if (otpSelected(position)) context?.getString(R.string.manage_two_factor_auth_one_time_pass) else context?.getString(
                    R.string.manage_two_factor_auth_text_message
                )
                2 -> context?.getString(R.string.manage_two_factor_auth_one_time_pass)
                else -> ""
            }
        }.attach()
    }

    private fun setupListeners() {
        requireView().findViewById<ViewPager2>(R.id.view_pager)
            .registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // A new TOTP is requested each time the one-time pass tab becomes selected,
                    // including when the user returns to it.
                    if (otpSelected(position)) {
                        addTwoFactorListener.generateTotp()
                    }
                }
            })
    }

    /**
     * Determines if the one time pass tab is at the given position; it is the second tab
     * when text messages are disabled.
     *
     * @param position An int representing the viewpager's current position
     * @return If the one time pass tab is at [position]
     */
    fun otpSelected(position: Int): Boolean =
        position == 2 || (!coopConfiguration.settings.smsEnabled && position == 1)

    /**
     * Passes the one time pass key to the one time pass tab for display.
     *
     * @param otpKey The one time pass key we display to the user to setup 2FA
     */
    fun setOneTimePassKey(otpKey: String) {
        this.otpKey = otpKey
        // We skip the text message page if disabled in config
        val otpFragmentTag = if (coopConfiguration.settings.smsEnabled) "f2" else "f1"

        (childFragmentManager.findFragmentByTag(otpFragmentTag) as? AddTwoFactorOtpFragment)?.setOneTimePassKey(
            otpKey
        )
    }

    override fun getPageId(): String {
        return UtilAnalytics.buildPageView(HomeGadgets.SETTINGS_GADGET.name, "twoFactorAuthAdd")
    }
}
