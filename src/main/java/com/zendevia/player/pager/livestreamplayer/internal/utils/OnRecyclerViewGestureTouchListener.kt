package com.zendevia.player.pager.livestreamplayer.internal.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.e_2
import androidx.recyclerview.widget.RecyclerView

/*
RecyclerView.OnItemTouchListener which allows to intercept vertical scroll, detect scroll up, and single tap
 */
abstract class OnRecyclerViewGestureTouchListener(
    context: Context
) : RecyclerView.a0_2() {

    private val gestureDetector: e_2 =
        e_2(context, RecyclerViewGestureListener())

    /**
     * Starts true, so the list scrolls normally until a caller disables it.
     */
    private var enableScroll = true

    fun enableVerticalScroll(enableScroll: Boolean) {
        this.enableScroll = enableScroll
    }

    /**
     * Final so subclasses can only react through onScrollUp and onSingleTap, not change how
     * gestures are intercepted.
     */
    final override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent) = gestureDetector.a(e)

    inner class RecyclerViewGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceY is previous minus current Y, so negative means the finger moved down; this
            // can fire many times in one drag.
            if (distanceY < 0) onScrollUp()
            //Consumes the scroll gesture while vertical scrolling is disabled
            return !enableScroll
        }

        // Fires only after the double-tap timeout passes without a second tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }
    }

    //This function will be called when user scrolls up the list
    abstract fun onScrollUp()

    //This function will be called when user taps the list once
    abstract fun onSingleTap()
}
