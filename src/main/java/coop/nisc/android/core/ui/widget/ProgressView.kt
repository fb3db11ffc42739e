/*
 * A vertical, centered stack of a progress spinner above a line of text. Only the text can be
 * changed afterward, through setHeadlineText.
 */
package coop.nisc.android.core.ui.widget

import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A spinner with a headline under it. */
class ProgressView(context: Context) : LinearLayout(context) {
    private val headline = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(ProgressBar(context))
        addView(headline)
    }

    fun setHeadlineText(text: CharSequence) {
        headline.text = text
    }
}
