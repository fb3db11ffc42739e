package coop.nisc.android.core.extensions

/** Encodes '#' as %23, which WebView.loadData would otherwise take as the start of a URL fragment. */
fun String.encodeNumberSignsForWebview(): String = replace("#", "%23")
