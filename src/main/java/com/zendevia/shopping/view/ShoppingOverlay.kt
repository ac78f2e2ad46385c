package com.zendevia.shopping.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.zendevia.common.product.Product
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.shopping.databinding.FwShoppingShoppingBottomSheetBinding
import com.zendevia.shopping.internal.view.ShoppingPagesAdapter
import kotlinx.coroutines.launch

/**
 * The shopping bottom sheet over a page: the product list, and a product's details with its image
 * pager and CTA. Shown by opening the list or a product; the back button or the drag handle closes it.
 */
class ShoppingOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    internal val binding = FwShoppingShoppingBottomSheetBinding.inflate(LayoutInflater.from(context), this, true)
    private var onDismiss: () -> Unit = {}
    private var onShown: () -> Unit = {}
    private var onShoppingEvent: (ShoppingEvent) -> Unit = {}
    internal var parentScopeId: String? = null
        private set
    internal val pages = ShoppingPagesAdapter(this)

    val isOpen: Boolean get() = isVisible

    init {
        isVisible = false
        // Shown, it takes the taps beside its sheet too, so they don't reach the page's controls beneath it.
        isClickable = true
        binding.bottomSheetPager.adapter = pages
        binding.bottomSheetPager.isUserInputEnabled = false
        binding.ivDragHandle.setOnClickListener { dismiss() }
        binding.ivNavigateBack.setOnClickListener { if (binding.bottomSheetPager.currentItem > 0) openProductList() else dismiss() }
    }

    fun setParentScopeId(scopeId: String) {
        parentScopeId = scopeId
    }

    fun setOnDismissListener(listener: () -> Unit) { onDismiss = listener }
    fun setOnShownListener(listener: () -> Unit) { onShown = listener }
    internal fun setOnShoppingEventListener(listener: (ShoppingEvent) -> Unit) { onShoppingEvent = listener }

    internal fun sendEvent(event: ShoppingEvent) = onShoppingEvent(event)

    fun prepare(products: List<Product>, lifecycle: Lifecycle, fragmentManager: FragmentManager) {
        pages.products = products
        com.zendevia.di.GlobalDiScope.provideOrNull(
            com.zendevia.di.common.createKey("", com.zendevia.shopping.internal.ShoppingImpl::class.java),
            com.zendevia.di.common.ParametersHolder(),
        )?.let { shopping ->
            shopping.attach(this)
            // The cart badge follows the host's count, and the CTA the host's CTA status.
            lifecycle.coroutineScope.launch { shopping.cartCount.collect { binding.ivShoppingCart.setIsEmpty(it == 0) } }
            lifecycle.coroutineScope.launch { shopping.ctaButtonStatus.collect { pages.updateCta() } }
            binding.ivShoppingCart.setOnClickListener {
                sendEvent(ShoppingEvent.ClickShoppingCart)
                shopping.openShoppingCart()
            }
        }
    }

    /** Asks the host to hydrate the products (the shopping callbacks). */
    /** New products for the list (a livestream's product list changed). */
    fun updateProducts(products: List<Product>) { pages.products = products }

    fun requestHydration() = pages.requestHydration()

    fun openProductList() {
        binding.tvTitle.text = context.getString(com.zendevia.shopping.R.string.fw_shopping__products)
        binding.bottomSheetPager.setCurrentItem(ShoppingPagesAdapter.PAGE_LIST, false)
        binding.btnCta.isVisible = false
        show()
    }

    /** Shows the product as the list holds it: the host's data once it answered the hydration (a highlight hands the feed's). */
    fun showProductDetails(tapped: Product) {
        val product = pages.products.firstOrNull { it.internalId == tapped.internalId } ?: tapped
        pages.selected = product
        binding.tvTitle.text = product.name
        binding.bottomSheetPager.setCurrentItem(ShoppingPagesAdapter.PAGE_DETAILS, false)
        pages.bindCta(binding.btnCta, product)
        show()
    }

    fun toggleProductSoldOut(productInternalId: String, isSoldOut: Boolean) = pages.setSoldOut(productInternalId, isSoldOut)

    /** True when the back press closed the overlay. */
    fun backButtonPressed(): Boolean = if (isOpen) { dismiss(); true } else false

    private fun show() {
        if (isOpen) return
        isVisible = true
        onShown()
    }

    fun dismiss() {
        if (!isOpen) return
        isVisible = false
        onDismiss()
    }
}
