/*
 * Shows highlighted products as image tiles in a RecyclerView, one inflated highlighted-product
 * layout per HighlightedItem. Lists go in through ListAdapter's submitList, and DiffUtils decides
 * which rows change. Binding wires the row click to the item's own callback and loads its image.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.common.R
import com.zendevia.utility.setOnSingleClick

internal class HighlightProductsAdapter(
    private val imageLoader: ImageLoader
) : ListAdapter<HighlightedItem, HighlightProductsAdapter.ItemViewHolder>(DiffUtils()) {

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.fw_player_common__highlighted_product, parent, false)
        return ItemViewHolder(view)
    }

    internal inner class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        private val ivProductIcon: ImageView = view.findViewById(R.id.ivProductIcon)

        fun bind(item: HighlightedItem) {
            // Reassigned on every bind because a recycled holder must call the current item's
            // callback, not the previous one's.
            view.setOnSingleClick { item.onClick() }
            // A null url sets the placeholder directly. Otherwise the placeholder shows while
            // loading and on error, so a recycled view never keeps the previous product's image.
            item.url?.let {
                imageLoader.load(
                    url = it,
                    into = ivProductIcon,
                    placeholder = com.zendevia.shopping.R.drawable.fw_shopping__product_placeholder,
                    error = com.zendevia.shopping.R.drawable.fw_shopping__product_placeholder,
                )
            } ?: ivProductIcon.setImageResource(com.zendevia.shopping.R.drawable.fw_shopping__product_placeholder)
        }
    }

    class DiffUtils : DiffUtil.ItemCallback<HighlightedItem>() {
        override fun areItemsTheSame(oldItem: HighlightedItem, newItem: HighlightedItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: HighlightedItem,
            newItem: HighlightedItem
        ): Boolean {
            // HighlightedItem equality checks only id, so this is true whenever areItemsTheSame
            // is. A new url or onClick under the same id is not rebound.
            return oldItem == newItem
        }
    }
}
