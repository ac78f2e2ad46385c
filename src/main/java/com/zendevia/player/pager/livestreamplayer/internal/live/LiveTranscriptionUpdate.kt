/*
 * Shows transcription text by writing it into the fragment's transcription view.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

internal fun LiveFragment.showTranscription(text: String) {
    binding.liveTranscriptionView.text = text
}
