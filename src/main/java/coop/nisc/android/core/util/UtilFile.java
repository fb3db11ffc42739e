package coop.nisc.android.core.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class UtilFile {
    private UtilFile() {
    }

    public static boolean externalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The file is there and this app can read it. */
    public static boolean isFileAccessible(Context context, File file) {
        return file != null && file.exists() && file.canRead();
    }
}
