/*
 * Reads the app's primary colour through an injected Context and offers it as a hex string or as
 * an ImageView tint.
 */
package coop.nisc.android.core.util

import android.graphics.Color
import android.widget.ImageView
import androidx.core.content.ContextCompat
import coop.nisc.android.core.R
import coop.nisc.android.core.dependencyinjection.SmartHubToothpick

/** The app's primary colour, for views the code tints itself. */
class UtilPrimaryColors {
    companion object {
        /** The primary colour as "#RRGGBB". */
        @JvmStatic
        fun getPrimaryColor(): String {
            val context = SmartHubToothpick.getInjector().getInstance(android.content.Context::class.java)
            // Masking with 0xFFFFFF drops the alpha: 0x801A73E8 becomes "#1A73E8", so a
            // translucent primary turns opaque.
            return String.format("#%06X", 0xFFFFFF and ContextCompat.getColor(context, R.color.primary))
        }

        @JvmStatic
        fun setSVGAsPrimaryColor(imageView: ImageView) {
            // The colour goes through the hex string, so the tint is always fully opaque.
            imageView.setColorFilter(Color.parseColor(getPrimaryColor()))
        }
    }
}
