/*
 * Swipe handling for ItemTouchHelper that allows left swipes only and no drag. Only the view from
 * getForeground is moved and reset, so whatever sits under it in the row stays in place and shows
 * through. onSwiped is left to subclasses.
 */
package coop.nisc.android.core.ui.adapter

import android.graphics.Canvas
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import android.view.View

/** Swipes a row's foreground layer aside (to the left), uncovering what lies under it. */
abstract class SwipeHelper : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    /**
     * Subclasses return the layer of the holder's view that should slide.
     */
    abstract fun getForeground(viewHolder: RecyclerView.ViewHolder?): View

    /**
     * Drag directions are 0, so no move is ever started; false just reports none.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        // Only the foreground is offset by dX, instead of the whole item view.
        getDefaultUIUtil().onDraw(c, recyclerView, getForeground(viewHolder), dX, dY, actionState, isCurrentlyActive)
    }

    override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
        // This runs when the swipe ends or is cancelled, and restores the foreground's position.
        getDefaultUIUtil().clearView(getForeground(viewHolder))
    }
}
