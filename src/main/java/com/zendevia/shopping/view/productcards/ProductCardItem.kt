package com.zendevia.shopping.view.productcards

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.zendevia.shopping.R

/**
 * The products to be displayed within the content.
 *
 * @property productId Identifier of the product to be displayed.
 * @property productImageUrl Image url of the product to be displayed.
 * @property productTitle Text of the product to be displayed.
 * @property price Price of the product to be displayed.
 * @property originalPrice Original price of the product to be displayed.
 * @property pdpLink Product detail page link of the product to be displayed.
 * @property ctaLabel Label of the call to action button.
 * @property onItemClick Triggered when an item is tapped.
 * @property themedResources Themed colour resources
 * @property cornerRadius Corner radius
 * @property isCtaVisible product card call to action button visibility
 * @property isPriceVisible product card price visibility
 */
data class ProductCardItem(
    val productId: String,
    val productImageUrl: String?,
    val productTitle: String,
    val price: String,
    val originalPrice: String?,
    val pdpLink: String?,
    val ctaLabel: String,
    val onItemClick: (adapterPosition: Int) -> Unit,
    val themedResources: ThemedResources,
    val cornerRadius: Float,
    val isCtaVisible: Boolean,
    val isPriceVisible: Boolean,
) {
    /**
     * Both resource sets are single shared instances, so no set is created per item.
     */
    companion object {
        fun getThemedResources(isDarkTheme: Boolean): ThemedResources {
            return if (isDarkTheme) darkThemedResources else lightThemedResources
        }

        /**
         * Holds no state; every getter returns a fixed resource id for the dark card.
         */
        private val darkThemedResources = object : ThemedResources {
            @DrawableRes
            override fun getBackgroundDrawableRes(): Int =
                R.drawable.fw_shopping__shape_bg_product_card_dark

            @ColorRes
            override fun getTextColorRes(): Int = com.zendevia.uikit.R.color.fw__gnt_white

            @ColorRes
            override fun getTextOriginalPriceColorRes(): Int =
                R.color.fw_shopping__original_price_dark_theme

            @DrawableRes
            override fun getImagePlaceholderBackgroundDrawableRes(): Int =
                R.drawable.fw_shopping__product_placeholder_background_dark_theme

            // The dark theme uses off-white for placeholder text, which differs from its white
            // text colour.
            @ColorRes
            override fun getImagePlaceholderTextColor(): Int =
                com.zendevia.uikit.R.color.fw__gnt_off_white
        }

        /**
         * Holds no state; every getter returns a fixed resource id for the light card.
         */
        private val lightThemedResources = object : ThemedResources {
            @DrawableRes
            override fun getBackgroundDrawableRes(): Int =
                R.drawable.fw_shopping__shape_bg_product_card_light

            @ColorRes
            override fun getTextColorRes(): Int = com.zendevia.uikit.R.color.fw__gray

            @ColorRes
            override fun getTextOriginalPriceColorRes(): Int =
                R.color.fw_shopping__original_price_light_theme

            @DrawableRes
            override fun getImagePlaceholderBackgroundDrawableRes(): Int =
                R.drawable.fw_shopping__product_placeholder_background_light_theme

            // The placeholder text reuses the light text colour, so changing getTextColorRes also
            // changes this.
            @ColorRes
            override fun getImagePlaceholderTextColor(): Int =
                getTextColorRes()
        }
    }

    /**
     * Getters marked DrawableRes must return drawable ids, and those marked ColorRes must return
     * colour ids, not resolved colours.
     */
    interface ThemedResources {
        @DrawableRes
        fun getBackgroundDrawableRes(): Int

        @ColorRes
        fun getTextColorRes(): Int

        @ColorRes
        fun getTextOriginalPriceColorRes(): Int

        @ColorRes
        fun getImagePlaceholderTextColor(): Int

        @DrawableRes
        fun getImagePlaceholderBackgroundDrawableRes(): Int
    }
}
