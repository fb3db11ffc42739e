package coop.nisc.android.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/** Files and intents for photos the member takes. */
public final class UtilPhoto {
    private UtilPhoto() {
    }

    /** A new empty JPEG file in the pictures directory; IllegalStateException when it cannot be made. */
    public static File getNewImageFile() {
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("no pictures directory");
            }
            return File.createTempFile("photo_", ".jpg", dir);
        } catch (IOException e) {
            throw new IllegalStateException("The photo could not be saved: " + e.getMessage());
        }
    }

    /** The camera intent that writes its picture into the file. */
    public static Intent getTakePhotoIntent(File imageFile, Context context) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
    }
}
