/*
 * Shows or hides a page's previous and next arrows. Visibility comes from three inputs: the
 * TalkBack flag, the last pager state addressed to this page, and the repeat mode, read fresh on
 * every render. Clicks on the arrows go to the listener. render runs at construction, when
 * TalkBack changes, and when a matching state arrives.
 */
package com.zendevia.player.common.layoutManager

import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding

/**
 * The previous/next arrows of a page. They are shown while TalkBack is on (swiping is then not at
 * hand): previous unless the page is the first, next unless it is the last.
 */
class PreviousNextVideoLayoutManager(
    private val fragment: Fragment,
    private val feedId: String,
    private val playerView: View?,
    private val repeatModeProvider: () -> RepeatMode,
    private val accessibilityProvider: () -> Boolean,
    private val previousNextVideoBinding: FwPlayerCommonNextPreviousVideoBinding,
    private val nextPreviousVideoClickListener: OnPreviousNextVideoClickListener,
) {
    interface OnPreviousNextVideoClickListener {
        fun onNextVideoClicked()
        fun onPreviousVideoClicked()
    }

    /**
     * Read once at construction. Only setTalkbackMode changes it afterwards.
     */
    private var talkbackMode = accessibilityProvider()
    /**
     * Null until a state for this page arrives, so render hides both arrows until then.
     */
    private var state: PlayerSharedViewModel.FeedElementState? = null

    init {
        previousNextVideoBinding.imgArrowNextVideo.setOnClickListener { nextPreviousVideoClickListener.onNextVideoClicked() }
        previousNextVideoBinding.imgArrowPrevVideo.setOnClickListener { nextPreviousVideoClickListener.onPreviousVideoClicked() }
        render()
    }

    fun setTalkbackMode(enabled: Boolean) {
        talkbackMode = enabled
        render()
    }

    /** Only the state of this page's element counts. */
    fun checkArrowsAndPlayerBehavior(state: PlayerSharedViewModel.FeedElementState) {
        // A state matches on the element id or on the livestream id, so a page keyed by a
        // livestream id still receives its states.
        if (state.properties.elementId != feedId && state.properties.livestreamId != feedId) return
        this.state = state
        render()
    }

    private fun render() {
        val current = state
        previousNextVideoBinding.prevVideoContainer.isVisible = talkbackMode && current != null && !current.isFirst
        // Each arrow image mirrors its container's visibility.
        previousNextVideoBinding.imgArrowPrevVideo.isVisible = previousNextVideoBinding.prevVideoContainer.isVisible
        // Next also shows on the last page when the repeat mode is ALL. For example, isLast true
        // with ALL shows it, while isLast true with ONE or NONE hides it.
        previousNextVideoBinding.nextVideoContainer.isVisible = talkbackMode && current != null &&
            (!current.isLast || repeatModeProvider() == RepeatMode.ALL)
        previousNextVideoBinding.imgArrowNextVideo.isVisible = previousNextVideoBinding.nextVideoContainer.isVisible
    }
}
