package com.zendevia.player.pager.optionmenu.internal

/** The rows of the player's more-options menu. */
internal enum class MoreOptionsType { SHARE, SUBTITLES, SUBTITLE_LANGUAGE }
