package coop.nisc.android.core.ui.activity

/** The settings screen. Its content (SettingsFragment) comes with the settings issue; here it only names the app's package. */
class SettingsActivity : BaseActivity()
