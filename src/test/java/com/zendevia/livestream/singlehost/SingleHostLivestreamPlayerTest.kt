/*
 * Drives the livestream player that the DI-provided LivestreamPlayerFactory creates for a
 * Livestream with a playback URL, using a WAV file served by the local VideoSdkServer. The test
 * walks the player through its required order: create, initialize with a player mode, join, leave,
 * destroy. It checks the WrongState, NotJoined and AlreadyJoined errors for calls made out of that
 * order. Asynchronous outcomes, such as the mute callback and the start of streaming, are awaited
 * by pumping the main looper.
 */
package com.zendevia.livestream.singlehost

import android.os.Looper
import com.samsung.ecomm.global.shop_app.MainActivity
import com.zendevia.common.PlayerMode
import com.zendevia.common.feed.Livestream
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.json.FwJson
import com.zendevia.livestream.LivestreamInitializationResult
import com.zendevia.livestream.LivestreamJoinChannelResult
import com.zendevia.livestream.LivestreamLeaveChannelResult
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.livestream.LivestreamPlayerFactoryResult
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.server.VideoSdkServer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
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
class SingleHostLivestreamPlayerTest {
    private val server = VideoSdkServer()

    @After
    fun stop() = server.close()

    /** Two seconds of 8 kHz 16-bit mono PCM in a WAV file. */
    private fun wav(samples: Int = 16000): ByteArray = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
        // The RIFF size is the file length minus 8, that is 36 plus the data bytes. For 16000
        // samples this is 36 + 32000 = 32036.
        put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVEfmt ".toByteArray())
        // The fmt chunk: 16 bytes long, format 1 (PCM), 1 channel, 8000 Hz, a byte rate of 8000 ×
        // 2 = 16000, 2-byte frames and 16 bits per sample.
        putInt(16); putShort(1); putShort(1); putInt(8000); putInt(16000); putShort(2); putShort(16)
        // The data chunk holds 2 bytes per sample, so 32000 bytes for the default 16000 samples.
        // 16000 samples at 8000 Hz gives the two seconds.
        put("data".toByteArray()); putInt(samples * 2)
        // A sine wave of amplitude 8000 stays well inside the Short range. Its step of 1/10 radian
        // per sample gives a period of about 63 samples.
        repeat(samples) { putShort((Math.sin(it / 10.0) * 8000).toInt().toShort()) }
    }.array()

    /**
     * JSONObject.NULL stands in for a null playbackUrl, so the key is present with a JSON null
     * value.
     */
    private fun livestream(playbackUrl: String?) = FwJson().read(
        Livestream::class.java, "livestream",
        JSONObject().put("id", "l1").put("actionUrl", "https://live").put("products", JSONArray()).put("playbackUrl", playbackUrl ?: JSONObject.NULL)
            .put("providerInfo", JSONObject().put("name", "ivs")).put("scheduledAt", "2026-01-01T10:00:00Z").put("status", "ACTIVE")
            .put("trailer", JSONObject().put("id", "t1").put("fileUrl", "${server.url}media/t1.mp4").put("products", JSONArray())).put("variant", "live"),
    ) as Livestream

    private fun idleUntil(condition: () -> Boolean) {
        // A 10-second wall-clock deadline bounds the wait.
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 50 ms of its clock, and the short real sleep
            // lets the player's background threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        // The condition is checked again after the loop, so a timeout fails the test instead of
        // returning quietly.
        assertTrue(condition())
    }

    @Test
    fun theSingleHostEnginePlaysTheLivestreamsPlaybackUrlOnceJoined() = runBlocking {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val factory = GlobalDiScope.provide(createKey("", LivestreamPlayerFactory::class.java), ParametersHolder())
        // A livestream without a playback URL is refused at creation, before any player exists.
        assertSame(LivestreamPlayerFactoryResult.Error.InvalidPlaybackUrl, factory.create(activity, livestream(null)))
        val player = (factory.create(activity, livestream(server.putMedia("live.wav", wav(), "audio/wav"))) as LivestreamPlayerFactoryResult.Success).livestreamPlayer
        // Before initialize, both joining and leaving report WrongState.
        assertSame(LivestreamJoinChannelResult.Error.WrongState, player.joinChannel())
        assertSame(LivestreamLeaveChannelResult.Error.WrongState, player.leaveChannel())

        // Initializing returns the view the stream plays in, and here that view is a
        // VideoPlayerView.
        val view = (player.initialize(PlayerMode.FULL_BLEED_MODE) as LivestreamInitializationResult.Success).livestreamView as VideoPlayerView
        assertTrue(player.isInitialized)
        // A second initialize is refused even with a different mode.
        assertSame(LivestreamInitializationResult.Error.WrongState, player.initialize(PlayerMode.FIT_MODE))
        // Once initialized but not yet joined, leaving reports NotJoined rather than WrongState.
        assertSame(LivestreamLeaveChannelResult.Error.NotJoined, player.leaveChannel())
        val muted = mutableListOf<Boolean>()
        player.addOnMuteListener { muted.add(it) }
        player.mute()
        // Muting before joining still reaches the listener, exactly once.
        idleUntil { muted == listOf(true) }

        assertSame(LivestreamJoinChannelResult.Success, player.joinChannel())
        // A second join while joined reports AlreadyJoined.
        assertSame(LivestreamJoinChannelResult.Error.AlreadyJoined, player.joinChannel())
        // Streaming starts asynchronously after the join.
        idleUntil { player.isStreaming }
        // The view's player holds the served file's URL as a live playable.
        assertEquals("live.wav", view.player?.getCurrentPlayable()?.url?.substringAfterLast('/'))
        assertTrue(view.player?.getCurrentPlayable()?.isLive == true)

        assertSame(LivestreamLeaveChannelResult.Success, player.leaveChannel())
        // Leaving stops streaming at once, with no looper pumping.
        assertFalse(player.isStreaming)
        player.destroy()
        assertFalse(player.isInitialized)
    }
}
