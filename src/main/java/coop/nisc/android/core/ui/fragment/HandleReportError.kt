/*
 * When a contact report fails, hands the exception to the hosting BaseActivity and dismisses the
 * loading dialog.
 */
package coop.nisc.android.core.ui.fragment

import coop.nisc.android.core.ui.activity.BaseActivity

internal suspend fun SendContactConfirmationFragment.handleReportError(
    reportSucceeded: Boolean,
    exception: Exception,
) {
    if (!reportSucceeded) {
        val baseActivity = activity as BaseActivity?
        if (baseActivity?.maybeHandleException(exception) == true) {
            removeProgressView(SendContactConfirmationFragment.LOADING_DIALOG_TAG)
        }
    }
}
