package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import kotlinx.coroutines.flow.collectLatest

// Only multihost players expose a transcription; other players are left alone.
internal suspend fun LiveFragment.startTranscriptionCollection(livestreamPlayer: LivestreamPlayer) {
    (livestreamPlayer as? LivestreamMultihostController)?.transcriptionStringState?.collectLatest { transcription ->
        showTranscription(transcription)
    }
}
