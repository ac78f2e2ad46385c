package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

/** The pinned message's expand arrow: DOWN when collapsed, UP (turned half round) when expanded. */
internal enum class ArrowRotation(val degrees: Float) { UP(180f), DOWN(0f) }
