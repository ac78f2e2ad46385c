/*
 * Compares feed elements for a RecyclerView list diff: identity by elementId, contents by
 * equality.
 */
package com.zendevia.player.pager.internal.adapter

import androidx.recyclerview.widget.DiffUtil
import com.zendevia.common.feed.FeedElement

internal class PagerDiffUtil : DiffUtil.ItemCallback<FeedElement>() {
    override fun areItemsTheSame(oldItem: FeedElement, newItem: FeedElement): Boolean {
        // Same elementId means the same item, even if its contents changed.
        return oldItem.elementId == newItem.elementId
    }

    override fun areContentsTheSame(oldItem: FeedElement, newItem: FeedElement): Boolean {
        return oldItem == newItem
    }
}
