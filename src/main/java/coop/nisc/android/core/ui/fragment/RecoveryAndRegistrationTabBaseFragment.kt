/*
 * Base for the tabbed recovery and registration screen. It inflates the layout, labels the
 * provider when coop details are known, and fills in the app version text. Subclasses reach the
 * views through binding and reset field errors with clearErrors.
 */
package coop.nisc.android.core.ui.fragment

import android.content.ComponentName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import coop.nisc.android.core.application.NiscMobileApplication
import coop.nisc.android.core.databinding.FragmentAccountRecoveryAndRegistrationBinding
import coop.nisc.android.core.ui.activity.SettingsActivity

open class RecoveryAndRegistrationTabBaseFragment : BaseFragment() {
    protected lateinit var binding: FragmentAccountRecoveryAndRegistrationBinding

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAccountRecoveryAndRegistrationBinding.inflate(inflater, container, false)

        if (coopDetail != null) {
            binding.providerText.text = "Provider: ${coopDetail.name}"
        }
        setVersion()
        return binding.root
    }

    private fun setVersion() {
        try {
            activity?.let {
                // The package name is this app's own, since ComponentName takes it from the
                // activity context.
                val name = ComponentName(
                    it,
                    SettingsActivity::class.java
                )
                val packageManager = activity?.packageManager

                val packageInfo =
                    packageManager?.getPackageInfo(name.packageName, 0)
                // The mode name is compared case-insensitively. "PROD" or "prod" shows only the
                // version name, while a mode named "test" gives "Version: test " followed by the
                // version name.
                if ("prod".equals(
                        NiscMobileApplication.mode.name,
                        ignoreCase = true
                    )
                ) {
                    binding.versionText.text = "Version: ${packageInfo?.versionName}"
                } else {
                    binding.versionText.text =
                        "Version: ${NiscMobileApplication.mode.name} ${packageInfo?.versionName}"
                }
            }
        } catch (e: Exception) {
            // Covers getPackageInfo failing to find the package, among other errors.
            binding.versionText.text = "Unknown"
        }
    }

    /**
     * Turns off error display on the four registration input fields.
     */
    fun clearErrors() {
        binding.registrationAccountNumber.isErrorEnabled = false
        binding.registrationName.isErrorEnabled = false
        binding.registrationEmail.isErrorEnabled = false
        binding.registrationConfirmEmail.isErrorEnabled = false
    }
}
