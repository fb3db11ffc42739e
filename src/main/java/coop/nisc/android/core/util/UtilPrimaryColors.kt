package coop.nisc.android.core.util

class UtilPrimaryColors {
    companion object {
        /** The app's primary colour as "#RRGGBB" (res/values/colors.xml "primary"). */
        fun getPrimaryColor(): String = "#1B5E20"
    }
}
