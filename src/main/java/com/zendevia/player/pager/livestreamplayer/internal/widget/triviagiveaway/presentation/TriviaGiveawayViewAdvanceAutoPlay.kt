/*
 * Waits seven seconds, then either moves auto-play to the next question or ends it once the last
 * question is passed or auto-play was turned off.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.view.View
import kotlinx.coroutines.delay

private suspend fun TriviaGiveawayView.advanceAutoPlay(currentPosition: Int, totalQuestions: Int) {
    delay(7000)
    val nextIndex = currentPosition + 1
    // With currentPosition 2 and totalQuestions 3, nextIndex 3 is not below 3, so auto-play stops
    // and the progress bar is hidden.
    if (nextIndex < totalQuestions && isAutoPlayEnabled) {
        isScrollingProgrammatically = true
        viewModel.updateCurrentIndex(nextIndex)
        binding.questionContainer.j(nextIndex, true)
        binding.questionContainer.postDelayed({
            // The flag is checked again after the 150 ms post, so turning auto-play off during
            // that gap ends the chain.
            if (isAutoPlayEnabled) startAutoPlay(nextIndex, totalQuestions)
        }, 150)
    } else {
        stopAutoPlay()
        binding.autoPlayProgressBar.visibility = View.GONE
        isAutoPlayEnabled = false
    }
}
