package coop.nisc.android.core.ui.fragment

import android.Manifest
import android.net.Uri
import coop.nisc.android.core.R
import coop.nisc.android.core.log.impl.Logger
import coop.nisc.android.core.ui.dialog.ProgressDialogFragment
import coop.nisc.android.core.util.UtilFile
import coop.nisc.android.core.util.UtilPermission
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Shows a blocking progress dialog, resolves imageUri to an existing file, then stores it and
 * shows the preview. A null uri, an unresolved path or a missing file all leave imageFile null.
 */
suspend fun SendContactConfirmationFragment.loadBitmap(imageUri: Uri?) {
    withContext(Dispatchers.Main) {
        ProgressDialogFragment.newInstance(
            null,
            getString(R.string.contact_dialog_processing),
            false,
            true
        ).show(parentFragmentManager, SendContactConfirmationFragment.LOADING_DIALOG_TAG)
    }

    // On failure the dialog is dismissed and the error shown here, and the result is null. The
    // block below still runs.
    var imageFile: File? = try {
        val picturePath = imageUri?.let { uri -> getImagePathFromUri(uri) }
        // If the image file exists (the image was read successfully)
        picturePath?.let { path ->
            File(path).takeIf { it.exists() }
        }
    } catch (e: Exception) {
        // Give the user an error message saying that we were unable to fetch the image.
        withContext(Dispatchers.Main) {
            (parentFragmentManager.findFragmentByTag(SendContactConfirmationFragment.LOADING_DIALOG_TAG) as ProgressDialogFragment?)?.dismiss()
            if (isActiveAndVisible) {
                showMessageView(
                    null,
                    getString(R.string.contact_toast_error_retrieving_image),
                    false
                )
            }
            Logger.e(
                SendContactConfirmationFragment::class.java,
                getString(R.string.contact_toast_error_retrieving_image),
                e
            )
        }
        null
    }
    withContext(Dispatchers.Main) {
        (parentFragmentManager.findFragmentByTag(SendContactConfirmationFragment.LOADING_DIALOG_TAG) as ProgressDialogFragment?)?.dismiss()

        // When the fragment is not visible, the earlier imageFile and imagePath are kept
        // unchanged.
        if (!isActiveAndVisible) {
            return@withContext
        }

        // The qualifier is needed because the local imageFile shadows the fragment property.
        this@loadBitmap.imageFile = imageFile

        imagePath = imageFile?.absolutePath

        /**
         * Check if we have permission to read the contents of the external storage directory.
         */
        val hasPermission =
            UtilPermission.hasPermission(
                activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        // Permission is requested only when the file cannot be opened without it.
        if (!UtilFile.isFileAccessible(context, imageFile) && !hasPermission) {
            // We don't have permission, so request permission from the user.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 115)
        } else {
            // Update the image preview view to show an image preview.
            showImagePreviewIfExists()
        }
    }
}
