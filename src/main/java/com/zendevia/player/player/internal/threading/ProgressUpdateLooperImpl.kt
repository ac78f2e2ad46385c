/*
 * Runs a repeating tick on the main thread every 200 ms. Each tick asks the earliest-added player
 * that is currently playing to update its progress, then schedules the next tick. Players are held
 * through weak references, so adding one does not keep it alive, and the loop starts as soon as
 * the object is built.
 */
package com.zendevia.player.player.internal.threading

import android.os.Handler
import android.os.Looper
import com.zendevia.player.player.Player
import com.zendevia.player.player.ProgressUpdateLooper
import com.zendevia.player.player.internal.exo.DefaultExoPlayer
import java.lang.ref.WeakReference

internal class ProgressUpdateLooperImpl constructor() : ProgressUpdateLooper {

    companion object {
        private const val DELAY_IN_MILLIS = 200L
    }

    /**
     * Posting to MainLooper.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val loopRunnable = Runnable { startLoop() }

    private var players: MutableSet<WeakReference<DefaultExoPlayer?>> = mutableSetOf()

    init {
        startLoop()
    }

    override fun addPlayer(player: Player) {
        // A player that isn't a DefaultExoPlayer is stored as an empty reference
        players.add(WeakReference(player as? DefaultExoPlayer))
    }

    override fun startLoop() {
        // Dropping any pending tick first means a direct call to startLoop does not start a second
        // loop next to the one already posted.
        handler.removeCallbacks(loopRunnable)
        // Only one player is updated per tick. A reference whose player is gone, or that was
        // stored empty, returns null and is skipped.
        val playingRef = players.find { it.get()?.isPlaying() == true }
        playingRef?.get()?.updateProgress()
        handler.postDelayed(loopRunnable, DELAY_IN_MILLIS)
    }
}
