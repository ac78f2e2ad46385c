package com.zendevia.ads.player.ima.internal

import androidx.lifecycle.ViewModel
import com.zendevia.common.feed.BeforeVideoAd
import com.zendevia.player.common.Playable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What the ad page does with its player. */
sealed interface ImaAction
object InitializePlayer : ImaAction
object ReleasePlayer : ImaAction
object PausePlayer : ImaAction
object PlayPlayer : ImaAction
object ResumePlayer : ImaAction
data class PrepareVideo(val playable: Playable, val autoPlay: Boolean) : ImaAction
data class RestartVideo(val atTimeInMs: Long = 0) : ImaAction
data class PlayerVisibilityChanged(val visible: Boolean) : ImaAction

/** Whether the player is shown full screen (the pager is; a compact story block may expand). */
fun interface FullscreenState {
    fun isInFullscreen(): Boolean
}

/** Whether a fragment covers the page (then the ad does not resume under it). */
fun interface CoveringFragmentState {
    fun isVisible(): Boolean
}

/** The ad page's state: its before-video ad, whether it is the visible page, and its actions. */
internal class ImaViewModel(
    val feedElement: BeforeVideoAd,
    val fullscreenState: FullscreenState,
    val storyBlockViewState: StoryBlockCompactStateProvider,
    val fragment: CoveringFragmentState,
) : ViewModel() {
    val visible = AtomicBoolean(false)
    var isShoppingOpen = false
    private val _actions = MutableSharedFlow<ImaAction>(extraBufferCapacity = 16)
    val actions: SharedFlow<ImaAction> = _actions

    fun dispatch(action: ImaAction) {
        _actions.tryEmit(action)
    }
}
