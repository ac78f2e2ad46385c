/*
 * RecyclerView that can run its own layout again after each requestLayout, gated by an app
 * manifest flag. It also smoothly scrolls a given child to the middle of the viewport. The flag
 * field also acts as a guard, so only one posted layout is pending at a time. Centering computes
 * the child's offset from the view's center along the scroll axis of the layout manager.
 */
package com.zendevia.videofeed

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.utility.getApplicationInfoCompat

open class FireworkRecyclerView(
    context: Context,
    attrs: AttributeSet?
) :  RecyclerView(context, attrs) {

    // Last view scrolled to the center; scrolling to it again is skipped
    private var lastCenteredView: View? = null

    // Read from the app's manifest meta-data; enables the posted re-layout in requestLayout()
    private var requestedLayoutEnable: Boolean = getRequestedLayoutEnable()

    private fun getRequestedLayoutEnable(): Boolean {
        val bundle = context.applicationContext.getApplicationInfoCompat(PackageManager.GET_META_DATA).metaData
        // Missing meta-data and a missing key both yield false.
        return bundle?.get("Firework:RecyclerViewRequestLayoutEnable") as Boolean? ?: false
    }

    private fun getXOffsetFromCenter(view: View): Int {
        val centerX = width / 2
        val focusX = view.x + view.width / 2
        return (focusX - centerX).toInt()
    }

    private fun getYOffsetFromCenter(view: View): Int {
        val centerY = height / 2
        val focusY = view.y + view.height / 2
        return (focusY - centerY).toInt()
    }

    @SuppressLint("WrongCall")
    override fun requestLayout() {
        super.requestLayout()
        if (requestedLayoutEnable.not()) return

        // The flag stays cleared until the posted block runs, so further requestLayout calls in
        // between post nothing extra.
        requestedLayoutEnable = false
        post { // Runs layout directly once the posted message is handled
            requestedLayoutEnable = true
            layout(left, top, right, bottom)
            onLayout(false, left, top, right, bottom)
        }
    }

    fun smoothScrollToViewToCenter(view: View) {
        if (lastCenteredView == view) return
        lastCenteredView = view

        // GridLayoutManager is checked first because it extends LinearLayoutManager. Grids scroll
        // on both axes, and any other layout manager is ignored. Example: a width of 1080 and a
        // child at x 700 with width 200 give 800 − 540 = 260px of scroll to the right.
        layoutManager?.let { layoutManager ->
            when (layoutManager) {
                is GridLayoutManager -> smoothScrollBy(
                    getXOffsetFromCenter(view),
                    getYOffsetFromCenter(view)
                )
                is LinearLayoutManager -> {
                    when (layoutManager.orientation) {
                        RecyclerView.HORIZONTAL -> smoothScrollBy(
                            getXOffsetFromCenter(view),
                            0
                        )

                        else -> smoothScrollBy(
                            0,
                            getYOffsetFromCenter(view)
                        )
                    }
                }
            }
        }
    }
}
