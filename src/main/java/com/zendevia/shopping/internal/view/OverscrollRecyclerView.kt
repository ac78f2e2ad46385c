/*
 * Reports vertical drags that push past the top or bottom of the list to an optional
 * OverscrollListener. A touch listener, installed only while the view is attached, compares the
 * raw Y of each move with the previous one held in lastRawY. It fires on every such move event,
 * not once per gesture, and never consumes the event.
 */
package com.zendevia.shopping.internal.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

@SuppressLint("ClickableViewAccessibility")
internal open class OverscrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle) {

    /**
     * Stays at -1 until the first ACTION_DOWN, so a move that arrives before any down is compared
     * against -1.
     */
    private var lastRawY = -1F
    private val touchListener = OnTouchListener { view, event -> handleTouch(this, view, event) }
    private var overScrollListener: OverscrollListener? = null

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.setOnTouchListener(touchListener)
    }

    final override fun onDetachedFromWindow() {
        this.setOnTouchListener(null)
        super.onDetachedFromWindow()
    }

    fun setOverScrollListener(listener: OverscrollListener) {
        overScrollListener = listener
    }

    companion object {
        private fun handleTouch(
            recycler: OverscrollRecyclerView,
            view: View,
            event: MotionEvent?,
        ): Boolean {
            val rawY: Float = when (event?.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Remember where the gesture starts.
                    event.rawY
                }
                MotionEvent.ACTION_SCROLL, MotionEvent.ACTION_MOVE -> {
                    val eventOffset = event.rawY
                    val upwardSwipe = eventOffset < recycler.lastRawY
                    // Example: lastRawY 300 and rawY 320 means the finger moved down; if the list
                    // can no longer scroll up (canScrollVertically(-1) is false), the top callback
                    // fires.
                    val isOverscrollingTop =
                        eventOffset > recycler.lastRawY && !recycler.canScrollVertically(-1)
                    val isOverscrollingBottom = upwardSwipe && !recycler.canScrollVertically(1)

                    when {
                        isOverscrollingTop -> recycler.overScrollListener?.onOverscrollTop()
                    }

                    when {
                        isOverscrollingBottom -> recycler.overScrollListener?.onOverscrollBottom()
                    }

                    eventOffset
                }
                else -> {
                    // Other events leave the tracked position unchanged.
                    recycler.lastRawY
                }
            }

            recycler.lastRawY = rawY
            // Returning false leaves the event unconsumed, so RecyclerView still handles its own
            // scrolling.
            return false
        }
    }
}
