package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.common.ResizeMode
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.layout.VideoPlayerLayoutState

/** The video view: ExoPlayer's PlayerView, without its own controls. */
open class VideoPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FwPlayerView(context, attrs) {
    override val exoPlayerView: PlayerView = PlayerView(context).apply { useController = false }
    var layoutState: VideoPlayerLayoutState? = null
        private set
    var resizeMode: ResizeMode = ResizeMode.FIT
        set(value) {
            field = value
            exoPlayerView.resizeMode = when (value) {
                ResizeMode.FIT -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                ResizeMode.ZOOM -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                ResizeMode.FILL -> AspectRatioFrameLayout.RESIZE_MODE_FILL
            }
        }

    init {
        addView(exoPlayerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onPlayerLayoutStateReevaluated(videoPlayerLayoutState: VideoPlayerLayoutState) {
        layoutState = videoPlayerLayoutState
    }
}
