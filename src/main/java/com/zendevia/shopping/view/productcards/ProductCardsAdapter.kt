/*
 * Shows product cards in a RecyclerView through a ListAdapter, sizing each card from the device
 * screen width when its holder is created. Each bind applies the item's theme colours and
 * drawables, rounded-corner clipping, the image or its placeholder, the texts, the original price,
 * the CTA visibility, a click callback and accessibility delegates. DiffCallback matches items by
 * productId and compares their contents with equals. The accessibility listener is stored in a
 * mutable adapter field and read only when focus occurs, so it can be set before or after cards
 * are bound.
 */
package com.zendevia.shopping.view.productcards

import android.content.res.Resources
import android.graphics.Outline
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import androidx.core.content.ContextCompat
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.imageloading.ImageLoader
import com.zendevia.shopping.databinding.FwShoppingProductCardItemBinding
import com.zendevia.shopping.internal.ColorResolver

internal class ProductCardsAdapter(
    val imageLoader: ImageLoader
) : ListAdapter<ProductCardItem, ProductCardsAdapter.ViewHolder>(DiffCallback) {

    /**
     * Called when a product card item gains accessibility focus.
     */
    private var onAccessibilityFocused: (View, Int) -> Unit = { _, _ -> }

    /**
     * Passes the adapter position at bind time, which the click and accessibility callbacks later
     * report.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = FwShoppingProductCardItemBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        // Runs once per created holder, so every card gets the same fixed size however many items
        // are bound.
        setItemSize(binding)
        return ViewHolder(binding)
    }

    private fun setItemSize(binding: FwShoppingProductCardItemBinding) {
        // System resources describe the whole display, so the size follows the screen width, not
        // the parent's width.
        val resources = Resources.getSystem()
        val screenWidth = resources.displayMetrics.widthPixels
        // With a 1080 px screen, the width is 1080 × 0.6 = 648 px and the height is 648 × 0.4 =
        // 259.2, truncated to 259 px.
        binding.root.layoutParams.width = (screenWidth * ITEM_WIDTH_RATIO).toInt()
        binding.root.layoutParams.height = (binding.root.layoutParams.width * ITEM_HEIGHT_RATIO).toInt()
        binding.root.requestLayout()
    }

    /**
     * Replacing the listener also affects cards that are already bound, because the delegates look
     * up this field each time they fire.
     */
    fun setOnAccessibilityFocusListener(onAccessibilityFocused: (View, Int) -> Unit) {
        this.onAccessibilityFocused = onAccessibilityFocused
    }

    inner class ViewHolder(private val binding: FwShoppingProductCardItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        @Suppress("CyclomaticComplexMethod")
        fun bind(item: ProductCardItem, position: Int) {
            with(binding) {
                setTheme(root, item.themedResources)
                setCornerRadius(item.cornerRadius)
                loadImage(binding, item)
                tvProductTitle.text = item.productTitle
                tvPrice.text = item.price
                tvPrice.isVisible = item.isPriceVisible
                tvOriginalPrice.isVisible = item.isPriceVisible
                setOriginalPrice(binding, item)
                // The lambda captures the position from onBindViewHolder, so a click reports the
                // position the card had when it was last bound.
                root.setOnClickListener { item.onItemClick(position) }
                root.contentDescription = "${item.productTitle} ${item.price}"
                tvBuyNow.text = item.ctaLabel
                binding.buyNowContainer.contentDescription = item.ctaLabel
                binding.buyNowContainer.isGone = !item.isCtaVisible
                // Uses the holder's layoutPosition rather than the bind argument, so the
                // accessibility callbacks can report a different number than the click callback
                // does.
                setupAccessibility(layoutPosition)
            }
        }

        /**
         * Sets up accessibility delegates on the card root and CTA container so that when either
         * gains accessibility focus, the listener fires with the given position.
         */
        private fun setupAccessibility(position: Int) {
            // The delegates are created anew on every bind, so a recycled holder never keeps the
            // position of its previous item.
            ViewCompat.setAccessibilityDelegate(
                binding.root,
                object :
                    AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        // Node info can be built many times while a view keeps focus, so the
                        // listener may fire more than once for the same card.
                        if (info.isAccessibilityFocused) {
                            onAccessibilityFocused(host, position)
                        }
                    }
                }
            )

            ViewCompat.setAccessibilityDelegate(
                binding.buyNowContainer,
                object :
                    AccessibilityDelegateCompat() {
                    override fun onInitializeAccessibilityNodeInfo(
                        host: View,
                        info: AccessibilityNodeInfoCompat
                    ) {
                        super.onInitializeAccessibilityNodeInfo(host, info)
                        if (info.isAccessibilityFocused) {
                            onAccessibilityFocused(host, position)
                        }
                    }
                }
            )
        }

        /**
         * Displays the product image if a URL is available, otherwise shows a placeholder.
         */
        private fun loadImage(binding: FwShoppingProductCardItemBinding, item: ProductCardItem) {
            val url = item.productImageUrl
            // A null URL skips loading and shows the placeholder straight away. A load failure
            // shows it too, through onError.
            if (url != null) {
                imageLoader.load(
                    url = url,
                    imageView = binding.ivProductImage,
                    onSuccess = {
                        binding.ivProductPlaceholderContainer.isGone = true
                    },
                    onError = {
                        binding.ivProductPlaceholderContainer.isVisible = true
                    }
                )
            } else {
                binding.ivProductPlaceholderContainer.isVisible = true
            }
        }

        /**
         * Clips the item's root view outline to a rounded rectangle with the configured corner radius.
         */
        private fun setCornerRadius(cornerRadius: Float) {
            // getOutline reads the view's size when the outline is built, so the rounded rectangle
            // follows later size changes.
            binding.root.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    if (view != null && outline != null) {
                        outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                    }
                }
            }
            // Without this flag the outline would only shape shadows, and child views such as the
            // image would draw past the rounded corners.
            binding.root.clipToOutline = true
        }

        /**
         * Applies the theme colors and drawables to the themed views: background, text, price, CTA, and placeholder.
         */
        private fun setTheme(root: View, themedResources: ProductCardItem.ThemedResources) {
            // Resolves the background resource with the card's own context, so theme-dependent
            // drawables match the host screen.
            val background = ContextCompat.getDrawable(
                root.context, themedResources.getBackgroundDrawableRes()
            )
            with(root) {
                setBackground(background)

                // A single colour serves the title, price, CTA text and arrow, keeping them
                // visually matched.
                val fontColor =
                    ColorResolver.resolve(themedResources.getTextColorRes(), root.context)
                with(binding) {
                    tvProductTitle.setTextColor(fontColor)
                    tvPrice.setTextColor(fontColor)
                    tvBuyNow.setTextColor(fontColor)
                    // SRC_ATOP paints the colour only over the arrow's existing opaque pixels,
                    // tinting the icon while keeping its shape.
                    ivBuyNowArrow.setColorFilter(
                        fontColor,
                        PorterDuff.Mode.SRC_ATOP
                    )
                    // The original price uses its own colour resource, resolved directly rather
                    // than through ColorResolver.
                    tvOriginalPrice.setTextColor(
                        ContextCompat.getColor(
                            root.context,
                            themedResources.getTextOriginalPriceColorRes()
                        )
                    )
                    ivProductPlaceholderBackground.background =
                        ContextCompat.getDrawable(
                            root.context,
                            themedResources.getImagePlaceholderBackgroundDrawableRes()
                        )
                    tvPlaceholderText.setTextColor(
                        ContextCompat.getColor(
                            root.context,
                            themedResources.getImagePlaceholderTextColor()
                        )
                    )
                }
            }
        }

        /**
         * Sets the struck-through original price, or clears it when none is available.
         */
        private fun setOriginalPrice(
            binding: FwShoppingProductCardItemBinding,
            item: ProductCardItem
        ) {
            // Holders are recycled, so both branches set the strike-through flag explicitly.
            // Otherwise a card bound without an original price could keep the flag left by a
            // previous item.
            if (item.originalPrice != null) {
                binding.tvOriginalPrice.paint.isStrikeThruText = true
                binding.tvOriginalPrice.text = item.originalPrice
            } else {
                binding.tvOriginalPrice.paint.isStrikeThruText = false
                // Clears the text, so a recycled card shows no stale price when the new item has
                // no original price.
                binding.tvOriginalPrice.text = ""
            }
        }
    }

    companion object {
        /**
         * The width ratio is public so that other code can read it, while the height ratio stays
         * private.
         */
        const val ITEM_WIDTH_RATIO = 0.6f
        /**
         * Applied to the computed item width, not the screen, so the card keeps a 0.4
         * height-to-width proportion.
         */
        private const val ITEM_HEIGHT_RATIO = 0.4f
        private val DiffCallback = object : DiffUtil.ItemCallback<ProductCardItem>() {
            override fun areItemsTheSame(oldItem: ProductCardItem, newItem: ProductCardItem): Boolean {
                // Identity rests only on productId, so two entries with the same id are treated as
                // the same card and may be animated as a move or change.
                return oldItem.productId == newItem.productId
            }

            override fun areContentsTheSame(oldItem: ProductCardItem, newItem: ProductCardItem): Boolean {
                // Uses ProductCardItem's equals; when it returns false for the same id, the card
                // is rebound with the new item.
                return oldItem == newItem
            }
        }
    }
}
