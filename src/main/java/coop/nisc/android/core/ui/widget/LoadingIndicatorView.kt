package coop.nisc.android.core.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import coop.nisc.android.core.R

/**
 * Shows either its content (the first child of its layout) or a progress view, one at a time. The
 * shown view is named by its id, so it can be shown again after recreation.
 */
open class LoadingIndicatorView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    val progressView = ProgressView(context).apply {
        id = R.id.loading_progress_view
        visibility = View.GONE
    }

    val currentViewId: Int
        get() = children.firstOrNull { it.isVisible }?.id ?: View.NO_ID

    override fun onFinishInflate() {
        super.onFinishInflate()
        addView(progressView)
    }

    fun showView(viewId: Int) {
        children.forEach { it.isVisible = it.id == viewId }
    }

    fun showContentView() = showView(getChildAt(0).id)

    fun showProgressView() = showView(progressView.id)
}
