/*
 * Holds fragment and layout helpers that read the video id argument and switch a player container
 * between a fitted 9:16 box and full screen.
 */
@file:JvmName("ExtentionsKt")

package com.zendevia.player.common

import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.zendevia.common.PlayerMode
import com.zendevia.common.ResizeMode
import com.zendevia.player.common.videoPlayer.VideoPlayerView

const val VIDEO_ID_ARG = "VIDEO_ID_ARG"

/**
 * The key defaults to VIDEO_ID_ARG. The function throws IllegalArgumentException when the fragment
 * has no arguments or has no string under that key.
 */
fun Fragment.getVideoId(key: String? = null): String {
    val argKey = key ?: VIDEO_ID_ARG
    return arguments?.getString(argKey)
        ?: throw IllegalArgumentException("Cannot proceed without video/livestream id with this key: $argKey!")
}

/**
 * The layout params must already be ConstraintLayout.LayoutParams, or the cast fails.
 */
fun ConstraintLayout.makeFitMode() {
    (layoutParams as ConstraintLayout.LayoutParams).apply {
        width = 0
        height = 0
        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        // A size of 0 means match constraints. With "H", the height is computed from the width at
        // a width to height ratio of 9:16, so a width of 900 px gives a height of 1600 px.
        dimensionRatio = "H,9:16"
        // The params are assigned back so that the view is laid out again with the changed values.
        this@makeFitMode.layoutParams = this
    }
}

fun ConstraintLayout.makeFullScreen() {
    (layoutParams as ConstraintLayout.LayoutParams).apply {
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        this@makeFullScreen.layoutParams = this
    }
}

/**
 * Any mode other than FIT_MODE gets zoom resizing and a full-screen container. Clipping to the
 * outline is turned on only in fit mode.
 */
fun VideoPlayerView.setPlayerMode(mode: PlayerMode, playerContainer: ConstraintLayout) {
    if (mode == PlayerMode.FIT_MODE) {
        resizeMode = ResizeMode.FIT
        playerContainer.clipToOutline = true
        playerContainer.makeFitMode()
    } else {
        resizeMode = ResizeMode.ZOOM
        playerContainer.clipToOutline = false
        playerContainer.makeFullScreen()
    }
}

/** The pager's element repository, under the name the pages look it up by. */
internal typealias PlayerFeedElementRepository = com.zendevia.player.pager.internal.PlayerFeedElementRepository
