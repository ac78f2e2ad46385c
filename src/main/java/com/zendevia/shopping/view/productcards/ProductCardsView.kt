/*
 * Shows products as a horizontal row of cards. Each product goes through the video-card conversion
 * into a ProductCardItem for ProductCardsAdapter. Nothing is shown until init runs and an image
 * loader can be resolved. Each init replaces the adapter, and a positive CTA delay makes it submit
 * the list twice, first with CTAs hidden.
 */
package com.zendevia.shopping.view.productcards

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.locale.DefaultLocaleProvider
import com.zendevia.common.product.Product
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.imageloading.ImageLoader

/** The product-card strip of the first player generation (the ad page): one card per product; a tap goes to [init]'s callback. */
class ProductCardsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val list = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) }
    /**
     * Resolved from the global scope on every read, not cached.
     */
    private val imageLoader: ImageLoader? get() = GlobalDiScope.provideOrNull(createKey("", ImageLoader::class.java), ParametersHolder())

    init {
        addView(list, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun init(products: List<Product>, isDarkTheme: Boolean = true, ctaDelayMs: Long = 0, onProductClicked: (Product) -> Unit) {
        // Without an image loader, init returns before setting any adapter, so the strip stays
        // empty.
        val loader = imageLoader ?: return
        val adapter = ProductCardsAdapter(loader).also { list.adapter = it }
        val locale = DefaultLocaleProvider.locale
        val items = products.map { product ->
            val item = product.toHighlightedItemForVideo(locale)
            // A hidden price becomes an empty string with isPriceVisible false; the product link
            // is the first unit's URL.
            ProductCardItem(
                productId = product.internalId, productImageUrl = item.imageUrl, productTitle = item.title,
                price = item.price.orEmpty(), originalPrice = item.originalPrice, pdpLink = product.units.firstOrNull()?.url,
                ctaLabel = context.getString(com.zendevia.shopping.R.string.fw_shopping__shop_now), onItemClick = { onProductClicked(product) },
                themedResources = ProductCardItem.getThemedResources(isDarkTheme), cornerRadius = CORNER_RADIUS,
                isCtaVisible = true, isPriceVisible = item.price != null,
            )
        }
        // The view options' CTA delay: the cards show their CTA once it has passed.
        adapter.submitList(if (ctaDelayMs > 0) items.map { it.copy(isCtaVisible = false) } else items)
        // With ctaDelayMs 3000, the cards appear without CTAs, and the full list is resubmitted
        // three seconds later to bring them in.
        if (ctaDelayMs > 0) postDelayed({ adapter.submitList(items) }, ctaDelayMs)
    }

    private companion object {
        const val CORNER_RADIUS = 8f
    }
}
