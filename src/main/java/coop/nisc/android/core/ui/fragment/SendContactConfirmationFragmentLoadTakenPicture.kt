package coop.nisc.android.core.ui.fragment

import android.net.Uri
import coop.nisc.android.core.R
import coop.nisc.android.core.log.impl.Logger
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copies the content at uri into the existing imageFile. With a null uri nothing is copied, but
 * the preview is still refreshed.
 */
suspend fun SendContactConfirmationFragment.loadTakenPicture(uri: Uri?) {
    withContext(Dispatchers.Main) {
        showProgressView(
            null,
            getString(R.string.generic_dialog_msg_loading),
            false,
            false,
            SendContactConfirmationFragment.LOADING_DIALOG_TAG
        )
    }

    try {
        if (uri != null) {
            Logger.d(SendContactConfirmationFragment::class.java, "Using photo with uri: $uri")
            val inputStream = activity?.contentResolver?.openInputStream(uri)
            // Opening the stream truncates imageFile. If activity is gone, inputStream is null and
            // the file stays empty.
            val outputStream = FileOutputStream(imageFile)

            val buffer = ByteArray(4096)
            var read: Int
            // use closes both streams also when a read or write fails partway.
            outputStream.use { inputStream?.use {
                // Read the bytes from the input stream and write it to the
                // output stream.
                while (inputStream.read(buffer).also { inputStrBytes ->
                        read = inputStrBytes
                    } != -1) {
                    // Only `read` bytes are written, since the last chunk is usually partial. A
                    // 10000-byte photo is written as 4096 + 4096 + 1808.
                    outputStream.write(buffer, 0, read)
                }
                inputStream.close()
            } }

            outputStream.close()

            imagePath = imageFile?.absolutePath
        }
    } catch (e: Exception) {
        // Display a message to the user saying that there was an error.
        withContext(Dispatchers.Main) {
            removeProgressView(SendContactConfirmationFragment.LOADING_DIALOG_TAG)
            Logger.e(
                SendContactConfirmationFragment::class.java,
                "An error occurred while loading the photo.",
                e
            )
            showMessageView(null, "An error occurred while loading the photo.", false)
        }
    }

    // This also runs after a failure, so the preview shows whatever imageFile holds.
    withContext(Dispatchers.Main) {
        removeProgressView(SendContactConfirmationFragment.LOADING_DIALOG_TAG)

        // Update the image preview view to show an image preview.
        showImagePreviewIfExists()
    }
}
