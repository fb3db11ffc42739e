package coop.nisc.android.core.util

/** Tags under which fragments and dialogs are added, so they can be found again. */
class FragmentTags {
    companion object {
        val TWO_FACTOR_DIALOG = "twoFactorDialog"
        val USER_REGISTER_FRAGMENT = "userRegisterFragment"
        val DOCUMENT_DOWNLOAD_DIALOG = "documentDownloadDialog"
        val ENTER_METER_READING = "enterMeterReading"
        val SEND_CONTACT_CONFIRMATION = "sendContactConfirmation"
    }
}
