/*
 * Turns products into the text that a card over a video shows, then binds those items into cards.
 * A product is first mapped to a HighlightedItemForVideo. That mapping formats prices for a locale
 * and derives a discount from the first unit. The adapter then diffs these items by id and fills
 * the theme's card layout from them, hiding each text whose value is null. Card width, a click
 * callback and an accessibility-focus callback are set from outside, and every bind wires the last
 * two afresh.
 */
package com.zendevia.shopping.view.productcards

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.imageloading.ImageLoader
import com.zendevia.shopping.ShoppingTheme
import com.zendevia.shopping.databinding.FwShoppingHighlightedProductDarkV2Binding
import com.zendevia.shopping.databinding.FwShoppingHighlightedProductForVideoLightV2Binding
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** A product as a card over a video shows it: prices formatted in the locale, the discount in percent. */
internal data class HighlightedItemForVideo(
    val id: String,
    val product: Product,
    val title: String,
    val imageUrl: String?,
    val price: String?,
    val originalPrice: String?,
    val discount: String?,
)

/**
 * Only the first unit is read, so a product with no units gets no price, original price or
 * discount.
 */
internal fun Product.toHighlightedItemForVideo(locale: Locale): HighlightedItemForVideo {
    val unit = units.firstOrNull()
    val price = unit?.price
    /**
     * The original price is kept only when it is strictly above the current price, so an equal or
     * lower one yields neither a struck-through price nor a discount.
     */
    val original = unit?.originalPrice?.takeIf { price != null && it.amount > price.amount }
    /**
     * The discount is rounded to whole percent: a price of 30 against an original of 40 gives 1 -
     * 0.75 = 0.25, shown as "-25%". The image is the main image's URL, else the first image's,
     * else none.
     */
    return HighlightedItemForVideo(
        id = internalId,
        product = this,
        title = name,
        imageUrl = getMainProductImage()?.url ?: images.firstOrNull()?.url,
        price = price?.takeUnless { hidePrice }?.format(locale),
        originalPrice = original?.takeUnless { hidePrice }?.format(locale),
        discount = original?.let { "-${Math.round((1 - price!!.amount / it.amount) * 100)}%" },
    )
}

/**
 * Uses the locale's currency format; when the currency code names no ISO currency,
 * Currency.getInstance throws and runCatching keeps the locale's own currency.
 */
private fun Money.format(locale: Locale): String = NumberFormat.getCurrencyInstance(locale).apply {
    runCatching { currency = Currency.getInstance(currencyCode.name) }
}.format(amount)

/** The product cards over a video, in the theme's card layout; a tap goes to [onItemClick]. */
internal class HighlightProductsAdapterForVideoV2(
    private val imageLoader: ImageLoader,
    private val theme: ShoppingTheme,
    private val onItemClick: (Product) -> Unit,
) : ListAdapter<HighlightedItemForVideo, HighlightProductsAdapterForVideoV2.Holder>(Diff) {
    private var onAccessibilityFocus: ((View, Int) -> Unit)? = null
    // Null until updateAdapterItemConfig is called; while null, cards keep their layout's width.
    private var itemWidth: Int? = null

    class Holder(val root: View, val image: ImageView, val title: TextView, val price: TextView, val originalPrice: TextView, val discount: TextView) :
        RecyclerView.ViewHolder(root)

    fun setOnAccessibilityFocusListener(listener: (View, Int) -> Unit) {
        onAccessibilityFocus = listener
    }

    /** Card width (and orientation) for the strip's current size. */
    fun updateAdapterItemConfig(width: Int, isLandscape: Boolean) {
        // Every card is rebound so that the new width also reaches the cards already on screen.
        itemWidth = width
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        // DARK picks the dark layout and any other theme the light one; both bindings expose the
        // same view names, so one Holder fits either.
        return if (theme == ShoppingTheme.DARK) {
            FwShoppingHighlightedProductDarkV2Binding.inflate(inflater, parent, false).run {
                Holder(root, ivProductImage, tvProductTitle, tvPrice, tvOriginalPrice, tvDiscount)
            }
        } else {
            FwShoppingHighlightedProductForVideoLightV2Binding.inflate(inflater, parent, false).run {
                Holder(root, ivProductImage, tvProductTitle, tvPrice, tvOriginalPrice, tvDiscount)
            }
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        itemWidth?.let { holder.root.layoutParams = holder.root.layoutParams.apply { width = it } }
        holder.title.text = item.title
        holder.price.text = item.price
        holder.price.isVisible = item.price != null
        holder.originalPrice.text = item.originalPrice
        // OR-ing the flag leaves it set however often a recycled holder is rebound.
        holder.originalPrice.paintFlags = holder.originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.originalPrice.isVisible = item.originalPrice != null
        holder.discount.text = item.discount
        holder.discount.isVisible = item.discount != null
        if (item.imageUrl != null) imageLoader.load(item.imageUrl, holder.image) else holder.image.setImageDrawable(null)
        // The title and the price are joined by a comma; a hidden price leaves the title alone.
        holder.root.contentDescription = listOfNotNull(item.title, item.price).joinToString(", ")
        holder.root.setOnClickListener { onItemClick(item.product) }
        // The delegate is replaced on each bind, and the position is read when focus arrives, so
        // it follows moves made after binding.
        ViewCompat.setAccessibilityDelegate(holder.root, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityEvent(host: View, event: AccessibilityEvent) {
                super.onInitializeAccessibilityEvent(host, event)
                if (event.eventType == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                    onAccessibilityFocus?.invoke(host, holder.bindingAdapterPosition)
                }
            }
        })
    }

    private object Diff : DiffUtil.ItemCallback<HighlightedItemForVideo>() {
        override fun areItemsTheSame(oldItem: HighlightedItemForVideo, newItem: HighlightedItemForVideo) = oldItem.id == newItem.id
        /**
         * Items count as the same by id; contents compare by data-class equality, which includes
         * the whole product, so any product change rebinds its card.
         */
        override fun areContentsTheSame(oldItem: HighlightedItemForVideo, newItem: HighlightedItemForVideo) = oldItem == newItem
    }
}
