/*
 * Callback that receives the clicked feed item's id, title, list position and duration.
 */
package com.zendevia.videofeed

fun interface FeedItemClickListener {
    data class FeedItem(
        val id: String,
        val title: String,
        val indexInTheList: Int,
        val duration: Long
    )

    fun onItemClicked(item: FeedItem)
}
