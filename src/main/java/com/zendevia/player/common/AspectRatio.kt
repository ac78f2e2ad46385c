package com.zendevia.player.common

/**
 * Pairs a width and height with an aspect ratio, kept both as text and as two integer terms.
 */
data class AspectRatio(
    val width: Int,
    val height: Int,
    val aspectRatioStr: String,
    val widthAspect: Int,
    val heightAspect: Int
)
