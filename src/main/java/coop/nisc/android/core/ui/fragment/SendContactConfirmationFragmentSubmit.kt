/*
 * Top-level suspend functions, each forwarding one step of a contact submission to the given
 * fragment's own method and passing its argument through.
 */
package coop.nisc.android.core.ui.fragment

import android.net.Uri
import kotlin.jvm.internal.Ref

suspend fun showSubmitStart(fragment: SendContactConfirmationFragment) = fragment.showReportingProgress()

/**
 * The BooleanRef's element is read when the call is made, so the flag passed is the value set by
 * then.
 */
suspend fun reportSubmitFailure(submitResult: Ref.BooleanRef, fragment: SendContactConfirmationFragment, e: Exception) =
    fragment.handleReportError(submitResult.element, e)

suspend fun finishSubmit(fragment: SendContactConfirmationFragment, submitResult: Ref.BooleanRef) =
    fragment.showSubmissionResult(submitResult.element)

suspend fun processTakenPicture(uri: Uri?, fragment: SendContactConfirmationFragment) = fragment.loadTakenPicture(uri)

suspend fun processBitmap(uri: Uri?, fragment: SendContactConfirmationFragment) = fragment.loadBitmap(uri)
