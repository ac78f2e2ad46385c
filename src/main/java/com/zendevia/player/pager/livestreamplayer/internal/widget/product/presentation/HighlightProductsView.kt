/*
 * Shows a horizontal strip of thumbnails for the livestream's products that are highlighted right
 * now. Call init once the view is attached: it takes the image loader, the livestream and the
 * highlight source from the DI scope bound to the view. It folds the event flow into an ordered
 * list of ids, matches each list against the livestream's products and submits the result to the
 * adapter.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.feed.Livestream
import com.zendevia.common.product.Product
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.provide
import com.zendevia.imageloading.ImageLoader
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightedProductsSource
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.launch

/** The products highlighted now, as thumbnails; a tap hands the product on. */
internal class HighlightProductsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecyclerView(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()
    /**
     * The products last submitted, in highlight order; ids with no matching livestream product are
     * left out.
     */
    var highlighted: List<Product> = emptyList()
        private set

    init {
        // Set at construction, so the list scrolls sideways even before init attaches an adapter.
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    fun init(onProductClicked: (Product) -> Unit) {
        val owner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        val productsAdapter = HighlightProductsAdapter(provide<ImageLoader>())
        adapter = productsAdapter
        val products = provide<Livestream>().products
        owner.lifecycleScope.launch {
            // runningFold emits the empty seed first, so the strip starts cleared. A reset
            // replaces all ids. A highlight removes the id and then appends it, so it moves to the
            // end without a duplicate: [a, b] plus a highlight of a gives [b, a]. An unhighlight
            // only removes ids.
            provide<HighlightedProductsSource>().highlightProductEvents
                .runningFold(emptyList<String>()) { ids, event ->
                    when (event) {
                        is HighlightProductEvent.Reset -> event.highlightProducts.map { it.id }
                        is HighlightProductEvent.SingleProduct.Highlighted -> ids - event.product.id + event.product.id
                        is HighlightProductEvent.SingleProduct.UnHighlighted -> ids - event.product.id
                        is HighlightProductEvent.MultipleProduct.Highlighted -> ids - event.products.map { it.id }.toSet() + event.products.map { it.id }
                        is HighlightProductEvent.MultipleProduct.UnHighlighted -> ids - event.products.map { it.id }.toSet()
                    }
                }
                .collect { ids ->
                    highlighted = ids.mapNotNull { id -> products.firstOrNull { it.internalId == id } }
                    // Each item uses the product's first image URL, or null when it has none; a
                    // click on it calls onProductClicked with that product.
                    productsAdapter.submitList(highlighted.map { HighlightedItem(it.internalId, it.images.firstOrNull()?.url) { onProductClicked(it) } })
                }
        }
    }
}
