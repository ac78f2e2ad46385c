package com.zendevia.player.pager.internal.display

/** How the player activity treats the system bars. */
enum class PlayerImmersiveModeOption { DEFAULT, FULL_SCREEN, FULL_SCREEN_IMMERSIVE }
