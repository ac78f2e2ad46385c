/*
 * Backs the two pages of the shopping overlay: position 0 lists the products as text rows, and
 * position 1 shows the selected product's images, title and prices. Setting products rebinds both
 * pages, while setting selected rebinds only the details page. Sold-out state is a set of internal
 * ids. It labels list rows and, together with the host's loading status, disables the CTA.
 * ShoppingImpl is looked up from the global DI scope on each access, so when none is provided,
 * hydration and the CTA's host callback are skipped. Row taps go back to the overlay's
 * showProductDetails.
 */
package com.zendevia.shopping.internal.view

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.locale.DefaultLocaleProvider
import com.zendevia.common.product.Product
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.shopping.Shopping
import com.zendevia.shopping.ShoppingEvent
import com.zendevia.datatracking.TrackingEvent.VisitorEvent
import com.zendevia.shopping.internal.ShoppingImpl
import com.zendevia.shopping.internal.productdetails.imagepager.ImagePagerView
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.toHighlightedItemForVideo

/**
 * The two pages of the shopping overlay: the product list (a tap shows the product) and the
 * selected product's details (images, name, price); the CTA under them acts on the selected product.
 */
internal class ShoppingPagesAdapter(private val overlay: ShoppingOverlay) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replacing the list calls notifyDataSetChanged, so both pages rebind with the new products.
     */
    var products: List<Product> = emptyList()
        set(value) { field = value; notifyDataSetChanged() }
    /**
     * Rebinds only the details page. Set to null, the details page keeps whatever it showed
     * before.
     */
    var selected: Product? = null
        set(value) { field = value; notifyItemChanged(PAGE_DETAILS) }
    private val soldOut = mutableSetOf<String>()
    /**
     * Looked up anew on each read with an empty-name key. It is null when the scope holds no
     * ShoppingImpl.
     */
    private val shopping: ShoppingImpl? get() = GlobalDiScope.provideOrNull(createKey("", ShoppingImpl::class.java), ParametersHolder())

    /**
     * Rebinding everything refreshes the list rows' sold-out labels. updateCta then re-checks
     * whether the selected product can still be bought.
     */
    fun setSoldOut(productInternalId: String, isSoldOut: Boolean) {
        if (isSoldOut) soldOut += productInternalId else soldOut -= productInternalId
        notifyDataSetChanged()
        updateCta()
    }

    /** The CTA takes taps unless the selected product is sold out or the host's CTA status is loading. */
    fun updateCta() {
        val button = overlay.binding.btnCta
        // For example, with nothing selected, null is not in soldOut, so only a Loading status
        // disables the button. With no ShoppingImpl the status check passes as well.
        button.isEnabled = selected?.internalId !in soldOut && shopping?.ctaButtonStatus?.value != Shopping.CtaButtonStatus.Loading
        // The inner MaterialButton is kept in step with its wrapper so both refuse or accept taps
        // together.
        button.binding.button.isEnabled = button.isEnabled
    }

    fun requestHydration() {
        // An empty reply is ignored and the current list stays. A non-empty reply replaces the
        // list and rebinds both pages.
        shopping?.requestHydration(products) { if (it.isNotEmpty()) products = it }
    }

    fun bindCta(button: ShoppingCtaButton, product: Product) {
        // Prefers the first available unit, else the first unit. With no units it is null, so the
        // click event carries an empty url. Without a host CTA listener, onCtaClicked then reports
        // its null-url error.
        val unit = product.units.firstOrNull { it.isAvailable } ?: product.units.firstOrNull()
        button.isVisible = true
        updateCta()
        // The label is read once at bind time and passed with every later click, so later text
        // changes are not reported.
        val text = button.binding.button.text.toString()
        button.setOnClickListener {
            overlay.sendEvent(ShoppingEvent.CtaButtonClick(VisitorEvent.Shopping.ProductPayload(product), VisitorEvent.Shopping.EventTrackingDrawerState.PRODUCT_DETAILS, unit?.url.orEmpty()))
            shopping?.onCtaClicked(product, unit, text)
        }
    }

    /**
     * Always two pages. Because the view type equals the position, each page gets its own holder
     * layout.
     */
    override fun getItemCount() = 2

    override fun getItemViewType(position: Int) = position

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        // The list page is a RecyclerView with a default vertical LinearLayoutManager. The details
        // page is a vertical LinearLayout whose child order (image pager, title, price)
        // onBindViewHolder reads by index.
        val page = if (viewType == PAGE_LIST) {
            RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        } else {
            LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                addView(ImagePagerView(context))
                addView(TextView(context))
                addView(TextView(context))
            }
        }
        // Each page fills its parent in both directions.
        page.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return object : RecyclerView.ViewHolder(page) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The default locale is read on each bind and used to format every highlighted item.
        val locale = DefaultLocaleProvider.locale
        val page = holder.itemView
        if (page is RecyclerView) {
            // Builds a new row adapter on each bind. A row reads the title, then " · price" when a
            // price exists, then " · sold out" when soldOut holds the item's id. For example, a
            // sold-out "Mug" without a price reads "Mug · sold out".
            page.adapter = ProductRows(products.map { it.toHighlightedItemForVideo(locale) }.map { item ->
                item.title + (item.price?.let { " · $it" } ?: "") + (if (item.id in soldOut) " · sold out" else "") to item.product
            })
        } else if (page is LinearLayout) {
            val product = selected ?: return
            // Each bind resets the image pager to its initial position. It then shows the price
            // followed by the original price in parentheses, so "10" and "15" become "10 (15)".
            // Without an original price only the price shows, and with neither the text is empty.
            val item = product.toHighlightedItemForVideo(locale)
            (page.getChildAt(0) as ImagePagerView).setCurrentPosition(ImagePagerView.INITIAL_POSITION)
            (page.getChildAt(1) as TextView).text = item.title
            (page.getChildAt(2) as TextView).text = listOfNotNull(item.price, item.originalPrice?.let { "($it)" }).joinToString(" ")
        }
    }

    /**
     * Adapter over precomputed label and product pairs. It is an inner class so row taps can reach
     * the overlay.
     */
    private inner class ProductRows(private val rows: List<Pair<String, Product>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = rows.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val (text, product) = rows[position]
            (holder.itemView as TextView).text = text
            // Hands the row's product to the overlay; this adapter does not set selected itself.
            holder.itemView.setOnClickListener { overlay.showProductDetails(product) }
        }
    }

    companion object {
        /**
         * Both the positions and the view types of the two pages.
         */
        const val PAGE_LIST = 0
        const val PAGE_DETAILS = 1
    }
}
