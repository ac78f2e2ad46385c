/*
 * Plays served audio through Player instances that the global DI scope builds for two qualifiers,
 * one regular and one with ads support, each given a VideoPlayerView and, for ads, an
 * ImaAdListener. The main test registers event, state, mute and progress listeners, then runs
 * prepare, playing, repeat, mute, pause, seek and play, checking what each listener received.
 * Because the SDK's progress loop is process-wide state, the test prunes it through reflection to
 * the current player and restarts it. Other tests check that a URL the server does not serve
 * reaches the error listener, and that ad events are forwarded before content plays.
 */
package com.zendevia.player

import android.os.Looper
import com.samsung.ecomm.global.shop_app.MainActivity
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.player.Player
import com.zendevia.player.player.layout.VideoPlayerLayoutState
import com.zendevia.player.common.ImaAdEvent
import com.zendevia.player.listeners.ImaAdListener
import com.zendevia.server.VideoSdkServer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerFactoryTest {
    private val server = VideoSdkServer()

    @After
    fun stop() = server.close()

    /** One second of 8 kHz 16-bit mono PCM in a WAV file. */
    private fun wav(): ByteArray {
        // 8000 samples at 8000 Hz make one second, which is why the reported progress maximum is
        // 1000 ms.
        val samples = 8000
        return ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            // The RIFF size is 36 + 16000 = 16036, the file length minus 8.
            put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVEfmt ".toByteArray())
            // The fmt chunk: PCM, mono, 8000 Hz, a byte rate of 16000, 2-byte frames and 16 bits
            // per sample.
            putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples * 2)
            // The sine has amplitude 8000, which fits in a 16-bit sample.
            repeat(samples) { putShort((Math.sin(it / 10.0) * 8000).toInt().toShort()) }
        }.array()
    }

    /**
     * The events list is stored here so that a timed-out wait prints the events received so far.
     */
    private var debug: Any? = null

    /**
     * PlayerFactory starts one progress loop per process; Robolectric drops the main looper's queue after each test, so it
     * is restarted, and the players that earlier tests left playing are dropped from it (it ticks the first playing one).
     */
    private fun restartProgressLoop(current: Player) = (PlayerFactory::class.java.getDeclaredField("progressUpdateLooper")
        .apply { isAccessible = true }.get(PlayerFactory) as com.zendevia.player.player.ProgressUpdateLooper).run {
        (javaClass.getDeclaredField("players").apply { isAccessible = true }.get(this) as MutableSet<*>)
            .removeAll { (it as java.lang.ref.WeakReference<*>).get() !== current }
        // The restart comes after pruning. Cleared weak references are removed too, because their
        // get() returns null, which is not the current player.
        startLoop()
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // This advances the main looper 50 ms per round, and the real sleep lets playback
            // threads run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // The condition is rechecked after the deadline, so a timeout fails with the recorded
        // events in the message.
        assertTrue("condition not met in time: $debug", condition())
    }

    @Test
    fun aPlayerFromTheSdkPlaysAServedVideoAndItsEventsReachTheObservers() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val view = VideoPlayerView(activity)
        // The regular qualifier with a single view parameter builds a player that attaches itself
        // to that view.
        val player = GlobalDiScope.provide(
            createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java), ParametersHolder(listOf(DiParameter(view))),
        )
        assertSame(player, view.player)
        val events = mutableListOf<PlayerEvent>()
        val states = mutableListOf<PlayerState>()
        val muted = mutableListOf<Boolean>()
        player.registerObserver { events.add(it) }
        debug = events
        player.addPlayerStateListener { state, _, _ -> states.add(state) }
        player.addOnMuteListener { muted.add(it) }
        val progress = mutableListOf<Long>()
        // Only each progress update's max is kept, which is the clip's length in milliseconds.
        player.addProgressListener { progress.add(it.max) }

        val playable = Playable("v1", server.putMedia("v1.wav", wav(), "audio/wav"))
        // playWhenReady starts playback without a separate play call.
        player.prepare(playable, playWhenReady = true)
        idleUntil { events.any { it is PlayerEvent.OnPlayingChanged && it.isPlaying } }
        assertTrue(events.any { it is PlayerEvent.OnPrepared })
        // OnStarted is counted here to compare with the count after a later pause and play.
        assertEquals(1, events.count { it is PlayerEvent.OnStarted })
        assertSame(playable, player.getCurrentPlayable())
        assertTrue(player.isAutoPlay())
        // Preparing with playWhenReady puts the view's layout in AUTO_PLAY.
        assertEquals(VideoPlayerLayoutState.AUTO_PLAY, view.initialVideoPlayerLayoutState)
        // The app's options loop a video at its end (no auto-play on complete).
        idleUntil { events.any { it is PlayerEvent.OnRepeat } }
        // This restart must come after playback has begun, so that the pruned loop keeps this
        // player.
        restartProgressLoop(player)
        // The SDK's looper ticks progress for the playing player.
        idleUntil { progress.isNotEmpty() }
        // The clip lasts one second, so the maximum is 1000 ms.
        assertEquals(1000L, progress.last())

        player.mute()
        // Mute events come through the listener asynchronously, in order.
        idleUntil { muted == listOf(true) }
        assertTrue(player.isMuted)
        // Toggling from muted unmutes, which appends false after true.
        player.toggleMute()
        idleUntil { muted == listOf(true, false) }

        player.pause()
        idleUntil { states.lastOrNull() is PlayerState.Paused }
        assertFalse(player.isPlaying())
        // 500 ms is half of the one-second clip.
        player.seekTo(500)
        idleUntil { events.any { it is PlayerEvent.OnSeek } }
        player.setRepeatMode(RepeatMode.ONE)
        player.play()
        idleUntil { player.isPlaying() }
        // A second start of the same playable is not reported again.
        assertEquals(1, events.count { it is PlayerEvent.OnStarted })
        // Releasing ends playback, since the restarted loop would otherwise keep ticking this
        // player.
        player.release()
    }

    @Test
    fun aMissingVideoReachesTheErrorListeners() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val player = GlobalDiScope.provide(
            createKey("REGULAR_EXO_PLAYER_QUALIFIER", Player::class.java), ParametersHolder(listOf(DiParameter(VideoPlayerView(activity)))),
        )
        val errors = mutableListOf<Pair<Int, Playable?>>()
        player.addErrorListener { error, playable -> errors.add(error.code to playable) }
        // The server does not serve this path, so preparing it fails.
        val playable = Playable("gone", "${server.url}media/gone.mp4")
        player.prepare(playable, playWhenReady = true)
        idleUntil { errors.isNotEmpty() }
        // Exactly one error reaches the listener, paired with the playable that failed.
        assertEquals(2004 to playable, errors.single())
        player.release()
    }

    @Test
    fun anAdsSupportedPlayerForwardsTheAdEventsAndPlaysTheContent() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val adEvents = mutableListOf<ImaAdEvent>()
        // The ads qualifier takes the view first and the ad listener second.
        val player = GlobalDiScope.provide(
            createKey("ADS_SUPPORTED_EXO_PLAYER_QUALIFIER", Player::class.java),
            ParametersHolder(listOf(DiParameter(VideoPlayerView(activity)), DiParameter(ImaAdListener { adEvents.add(it) }))),
        )
        // The adTagUrl points to a VAST file on the same server.
        player.prepare(Playable("v2", server.putMedia("v2.wav", wav(), "audio/wav"), adTagUrl = "${server.url}ads/vast.xml"), playWhenReady = true)
        idleUntil { player.isPlaying() }
        // By the time content plays, exactly one ad event has arrived, and it is AllAdsCompleted.
        assertTrue(adEvents.single() is ImaAdEvent.AllAdsCompleted)
        player.release()
    }
}
