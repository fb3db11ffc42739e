package coop.nisc.android.core.ui.widget

import android.content.Context
import android.util.AttributeSet

/** Shows its content (the first child of its layout) or a progress view, one at a time. */
class ContentEmptyProgressView(context: Context, attrs: AttributeSet?) : LoadingIndicatorView(context, attrs)
