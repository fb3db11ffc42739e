/*
 * Forwards the report outcome to showSubmissionDialog.
 */
package coop.nisc.android.core.ui.fragment

internal suspend fun SendContactConfirmationFragment.showSubmissionResult(reportSucceeded: Boolean) {
    showSubmissionDialog(reportSucceeded)
}
