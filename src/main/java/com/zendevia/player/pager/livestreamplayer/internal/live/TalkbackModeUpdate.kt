package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.isTalkbackEnabled

/**
 * Switches the layout manager's talkback mode when the accessibility state agrees with the Talkback setting.
 */
internal fun LiveFragment.updateTalkbackMode(enabled: Boolean) {
    // If the flag and the system Talkback state disagree, neither branch runs and the mode stays
    // unchanged.
    if (enabled && requireContext().isTalkbackEnabled()) {
        previousNextVideoLayoutManager.setTalkbackMode(true)
    } else if (!enabled && !requireContext().isTalkbackEnabled()) {
        previousNextVideoLayoutManager.setTalkbackMode(false)
    }
}
