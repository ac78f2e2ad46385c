/*
 * The four layout states a video player can be in, from default to full screen.
 */
package com.zendevia.player.player.layout

enum class VideoPlayerLayoutState { DEFAULT, AUTO_PLAY, MINIMIZED, FULL_SCREEN }
