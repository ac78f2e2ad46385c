/*
 * Holds the live page's layers in one FrameLayout. A centred progress spinner and a debug text
 * line are added when the view is built. The engine's view is later inserted at index 0, so it
 * sits beneath both. addToScene replaces any earlier scene view, clearScene detaches it, and the
 * spinner stays until hideProgress is called.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/** The live page's stage: the live engine's view, a progress until it is there, and a debug line. */
internal class LivestreamPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val debugText = TextView(context)
    var sceneView: View? = null
        private set

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER))
        addView(debugText)
    }

    fun hideProgress() { progress.visibility = View.GONE }

    fun addToScene(view: View) {
        // Removing the previous view first keeps at most one scene view among the children.
        clearScene()
        sceneView = view
        addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun clearScene() {
        sceneView?.let(::removeView)
        sceneView = null
    }

    fun setDebugText(text: String?) {
        debugText.text = text
        // Null or empty text hides the line, so it takes no space until there is something to
        // show.
        debugText.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}

/** The live transcription's text. */
internal class LiveTranscriptionView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    androidx.appcompat.widget.AppCompatTextView(context, attrs) {
    /**
     * Only empties the text; the view stays attached and visible.
     */
    fun destroy() { text = "" }
}
