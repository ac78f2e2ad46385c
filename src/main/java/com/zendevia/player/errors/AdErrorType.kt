/*
 * Whether an ad failed while loading or while playing.
 */
package com.zendevia.player.errors

enum class AdErrorType { LOAD, PLAY }
