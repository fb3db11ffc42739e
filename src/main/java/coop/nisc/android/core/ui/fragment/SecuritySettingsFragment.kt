/*
 * Lets a signed-in user open the hint-question, password, email and two-factor screens, and toggle
 * auto sign-out and biometric login, which are stored as booleans under "auto_logout" and
 * "biometric_login" in global preferences. onViewCreated first hides rows that the coop
 * configuration or the device does not support, then fills the switches from preferences, then
 * wires the listeners. The order matters because bindToggleSettings reads the fingerprint row's
 * visibility, which hideUnsupportedSettings sets. Turning biometric login on is not saved
 * directly: the host activity is asked through BiometricsListener, and the value is stored only
 * when setBiometricLoginEnabled is called.
 */
package coop.nisc.android.core.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import coop.nisc.android.core.R
import coop.nisc.android.core.databinding.FragmentSecuritySettingsBinding
import coop.nisc.android.core.pojo.gadget.HomeGadgets
import coop.nisc.android.core.preference.PreferenceManager
import coop.nisc.android.core.receiver.AutoLogoutReceiver
import coop.nisc.android.core.ui.activity.ChangeEmailActivity
import coop.nisc.android.core.ui.activity.ChangePasswordWhileLoggedInActivity
import coop.nisc.android.core.ui.activity.HintQuestionsActivity
import coop.nisc.android.core.ui.activity.ManageTwoFactorAuthActivity
import coop.nisc.android.core.util.UtilAnalytics
import coop.nisc.android.core.util.UtilAuth

import javax.inject.Inject

class SecuritySettingsFragment : BaseFragment() {
    private lateinit var biometricsListener: BiometricsListener
    private lateinit var binding : FragmentSecuritySettingsBinding

    @Inject lateinit var preferenceManager: PreferenceManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // The host activity must implement BiometricsListener; a failed cast is rethrown with
            // a message naming the activity.
            biometricsListener = activity as BiometricsListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$activity must implement BiometricsListener")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSecuritySettingsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        hideUnsupportedSettings()
        bindToggleSettings()
        setupListeners()
    }

    private fun hideUnsupportedSettings() {
        val settings = coopConfiguration.settings

        if (!settings.showUpdateHintQuestions) {
            binding.hintQuestion.visibility = View.GONE
            binding.hintQuestionDivider.visibility = View.GONE
        } else if (coopConfiguration.availableSystems.contains("SIS")) {
            binding.hintQuestion.text = context?.getString(R.string.settings_label_hint_questions)
        }

        if (!settings.twoFactorEnabled) {
            binding.manageTwoFactorAuth.visibility = View.GONE
            binding.manageTwoFactorDiv.visibility = View.GONE
        }

        // One flag hides both the password row and the email row, along with their dividers.
        if (!settings.showUpdateUserPass) {
            binding.changePassword.visibility = View.GONE
            binding.changePasswordDivider.visibility = View.GONE
            binding.changeEmail.visibility = View.GONE
            binding.changeEmailDivider.visibility = View.GONE
        }

        // Only this branch makes the fingerprint row visible; otherwise it keeps the visibility
        // set in the layout.
        if (UtilAuth.canUseFingerprintAuth(context)) {
            binding.fingerprintContainer.visibility = View.VISIBLE
            binding.fingerprintContainerDivider.visibility = View.VISIBLE
        }
    }

    private fun bindToggleSettings() {
        binding.autoSignOutSwitch.isChecked = isAutoLogoutEnabled

        // The switch is loaded only when the row was made visible above.
        if (binding.fingerprintContainer.visibility == View.VISIBLE) {
            // Devices with BiometricPrompt get the general biometric label, and others get the
            // fingerprint label.
            if (UtilAuth.deviceSupportsBiometricPrompt()) {
                binding.fingerprintLogin.text = getText(R.string.settings_label_biometric_login)
            } else {
                binding.fingerprintLogin.setText(R.string.settings_label_fingerprint_login)
            }
            binding.fingerprintLoginSwitch.isChecked = isBiometricEnabled
        }
    }

    private fun setupListeners() {
        binding.hintQuestion.setOnClickListener {
            trackEvent("buttonClick", "hintQuestion", 0L)
            startActivity(Intent(context, HintQuestionsActivity::class.java))
        }
        binding.changePassword.setOnClickListener {
            trackEvent("buttonClick", "password", 0L)
            val intent =
                Intent(
                    context,
                    ChangePasswordWhileLoggedInActivity::class.java
                )
            // Passes the settings title to the password screen as an extra.
            intent.putExtra("coop.nisc.android.core.Title", getString(R.string.settings_title))
            startActivity(intent)
        }
        binding.changeEmail.setOnClickListener {
            trackEvent("buttonClick", "changeEmail", 0L)
            startActivity(Intent(context, ChangeEmailActivity::class.java))
        }
        binding.manageTwoFactorAuth.setOnClickListener {
            trackEvent("buttonClick", "manageTwoFactorAuthentication", 0L)
            startActivity(Intent(context, ManageTwoFactorAuthActivity::class.java))
        }
        // Saves the new switch state under the same key that isAutoLogoutEnabled reads, then
        // applies it to AutoLogoutReceiver.
        binding.autoSignOutSwitch.setListener {
            preferenceManager.globalPreferences.edit().putBoolean("auto_logout", binding.autoSignOutSwitch.isChecked).apply()
            AutoLogoutReceiver.setAutoLogout(binding.autoSignOutSwitch.isChecked)
        }
        binding.fingerprintLoginSwitch.setListener {
            // Checking the switch only sends a request and stores nothing, while unchecking writes
            // false at once.
            if (binding.fingerprintLoginSwitch.isChecked) {
                biometricsListener.onBiometricsPermissionRequest()
            } else {
                preferenceManager.globalPreferences.edit().putBoolean("biometric_login", false).apply()
            }
        }
    }

    /**
     * Saves the outcome of a biometric request and syncs the switch, so a refused request leaves
     * it unchecked.
     */
    fun setBiometricLoginEnabled(enable: Boolean) {
        preferenceManager.globalPreferences.edit().putBoolean("biometric_login", enable).apply()
        binding.fingerprintLoginSwitch.isChecked = enable
    }

    /**
     * Both getters return false when the key has never been written.
     */
    private val isBiometricEnabled: Boolean
        get() = preferenceManager.globalPreferences.getBoolean("biometric_login", false)

    private val isAutoLogoutEnabled: Boolean
        get() = preferenceManager.globalPreferences.getBoolean("auto_logout", false)

    /**
     * Builds the analytics page id from the settings gadget name and "security".
     */
    override fun getPageId(): String
        = UtilAnalytics.buildPageView(HomeGadgets.SETTINGS_GADGET.name, "security")

    interface BiometricsListener {
        fun onBiometricsPermissionRequest()
    }
}
