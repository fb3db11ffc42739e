/*
 * Shows the reporting-problem progress view under LOADING_DIALOG_TAG, the tag handleReportError
 * removes.
 */
package coop.nisc.android.core.ui.fragment

import coop.nisc.android.core.R

internal suspend fun SendContactConfirmationFragment.showReportingProgress() {
    showProgressView(
        null,
        getString(R.string.contact_dialog_reporting_problem),
        false,
        false,
        SendContactConfirmationFragment.LOADING_DIALOG_TAG,
    )
}
