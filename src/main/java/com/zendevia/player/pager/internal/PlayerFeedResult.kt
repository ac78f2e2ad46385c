/*
 * Feed load outcome: success, or an empty-feed error with an optional cause.
 */
package com.zendevia.player.pager.internal

interface PlayerFeedResult {

    object Success : PlayerFeedResult

    interface Error : PlayerFeedResult {
        data class EmptyFeed(val e: Exception? = null) : Error
    }
}
