/*
 * Holds a highlighted product's id, optional image url and click callback. Equality and hash use
 * only the id.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

data class HighlightedItem(
    val id: String,
    val url: String?,
    val onClick: () -> Unit
) {
    override fun equals(other: Any?): Boolean {
        val otherItem = other as? HighlightedItem ?: return false
        return otherItem.id == id
    }

    override fun hashCode(): Int = id.hashCode()
}
