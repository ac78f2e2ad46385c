/*
 * Keeps a seek bar in step with the player's progress and reports a seek when the user lets go of
 * the thumb. init skips progress updates while isTracking is true, and only the listener installed
 * by setOnSeekBarListener sets that flag.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.presentation

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import com.zendevia.player.player.observable.PlayerProgressObservable

/** The replay's seek bar: follows the player's progress; a drag seeks to where it is let go. */
internal class SeekBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatSeekBar(context, attrs) {
    fun interface OnSeekToListener { fun onSeekToListener(position: Int) }

    /**
     * True between touch start and touch stop, so incoming progress does not move the thumb under
     * the finger.
     */
    private var isTracking = false

    fun init(progressObservable: PlayerProgressObservable) {
        progressObservable.addProgressListener { progress ->
            if (isTracking) return@addProgressListener
            max = progress.max.toInt()
            this.progress = progress.current.toInt()
        }
    }

    fun setOnSeekBarListener(listener: OnSeekToListener) = setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) = Unit
        override fun onStartTrackingTouch(seekBar: SeekBar) { isTracking = true }
        override fun onStopTrackingTouch(seekBar: SeekBar) {
            isTracking = false
            // The thumb position, on the scale set from the player's progress, is the requested
            // position.
            listener.onSeekToListener(seekBar.progress)
        }
    })
}
