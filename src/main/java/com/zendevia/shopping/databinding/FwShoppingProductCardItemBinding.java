/*
 * Binds a product card layout with ten required child views: the buy-now container and its arrow
 * and text, the product image, the placeholder background, container and text, the price, the
 * original price and the title. inflate creates the card without attaching it, adds it to parent
 * only when asked, and binds it. bind looks up each view in a fixed order inside a labeled block.
 * Any missing view jumps to a single throw that names that view, so callers either get a binding
 * with every field non-null or an exception. getRoot returns the card's FrameLayout.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zendevia.shopping.R;

/** View binding for fw_shopping__product_card_item: a V1 product card (image or placeholder, title, prices, buy-now). */
public final class FwShoppingProductCardItemBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final View buyNowContainer;
  @NonNull public final ImageView ivBuyNowArrow;
  @NonNull public final ImageView ivProductImage;
  /**
   * Typed as a plain View, not ImageView, so only View methods are available on it.
   */
  @NonNull public final View ivProductPlaceholderBackground;
  /**
   * Typed as a plain View as well.
   */
  @NonNull public final View ivProductPlaceholderContainer;
  @NonNull public final TextView tvBuyNow;
  @NonNull public final TextView tvOriginalPrice;
  @NonNull public final TextView tvPlaceholderText;
  @NonNull public final TextView tvPrice;
  @NonNull public final TextView tvProductTitle;

  /**
   * Private, so instances come only from bind, which has already checked every view for null.
   */
  private FwShoppingProductCardItemBinding(@NonNull FrameLayout rootView, @NonNull View buyNowContainer, @NonNull ImageView ivBuyNowArrow, @NonNull ImageView ivProductImage, @NonNull View ivProductPlaceholderBackground, @NonNull View ivProductPlaceholderContainer, @NonNull TextView tvBuyNow, @NonNull TextView tvOriginalPrice, @NonNull TextView tvPlaceholderText, @NonNull TextView tvPrice, @NonNull TextView tvProductTitle) {
    this.rootView = rootView;
    this.buyNowContainer = buyNowContainer;
    this.ivBuyNowArrow = ivBuyNowArrow;
    this.ivProductImage = ivProductImage;
    this.ivProductPlaceholderBackground = ivProductPlaceholderBackground;
    this.ivProductPlaceholderContainer = ivProductPlaceholderContainer;
    this.tvBuyNow = tvBuyNow;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvPlaceholderText = tvPlaceholderText;
    this.tvPrice = tvPrice;
    this.tvProductTitle = tvProductTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingProductCardItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the card's own root is returned; parent is required only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fw_shopping__product_card_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingProductCardItemBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the throw after it can still read the id of the failed
    // lookup.
    int id;
    // Each failed lookup breaks out of this block to the throw below, which skips construction.
    // Lookups run in a fixed order, so only the first missing view is reported. For example, with
    // both tv_price and tv_product_title absent, the message names tv_price.
    missingId: {
      id = R.id.buy_now_container;
      View buyNowContainer = ViewBindings.findChildViewById(rootView, id);
      if (buyNowContainer == null) {
        break missingId;
      }
      id = R.id.iv_buy_now_arrow;
      ImageView ivBuyNowArrow = ViewBindings.findChildViewById(rootView, id);
      if (ivBuyNowArrow == null) {
        break missingId;
      }
      id = R.id.iv_product_image;
      ImageView ivProductImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProductImage == null) {
        break missingId;
      }
      id = R.id.iv_product_placeholder_background;
      View ivProductPlaceholderBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivProductPlaceholderBackground == null) {
        break missingId;
      }
      id = R.id.iv_product_placeholder_container;
      View ivProductPlaceholderContainer = ViewBindings.findChildViewById(rootView, id);
      if (ivProductPlaceholderContainer == null) {
        break missingId;
      }
      id = R.id.tv_buy_now;
      TextView tvBuyNow = ViewBindings.findChildViewById(rootView, id);
      if (tvBuyNow == null) {
        break missingId;
      }
      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
        break missingId;
      }
      id = R.id.tv_placeholder_text;
      TextView tvPlaceholderText = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceholderText == null) {
        break missingId;
      }
      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }
      id = R.id.tv_product_title;
      TextView tvProductTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTitle == null) {
        break missingId;
      }
      // Reached only when all ten lookups succeed. The root is cast to FrameLayout as the field
      // requires.
      return new FwShoppingProductCardItemBinding((FrameLayout) rootView, buyNowContainer, ivBuyNowArrow, ivProductImage, ivProductPlaceholderBackground, ivProductPlaceholderContainer, tvBuyNow, tvOriginalPrice, tvPlaceholderText, tvPrice, tvProductTitle);
    }
    // getResourceName turns the numeric id into its full resource name so the message is readable.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
