/*
 * Binds the light highlighted-product card layout used for video: a product image, a LinearLayout
 * price container and four text views under a ConstraintLayout root. inflate creates the layout
 * and hands its root to bind, and callers with an existing root call bind directly. bind checks
 * six views in a fixed order, builds the instance only when all exist, and otherwise throws a
 * NullPointerException naming the first one missing.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendevia.shopping.R;
import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

public final class FwShoppingHighlightedProductForVideoLightV2Binding {
  @NonNull
  public final ShapeableImageView ivProductImage;

  /**
   * This is the one field here that is neither an image nor a text view. It is required like the
   * rest, so a layout without price_container fails in bind.
   */
  @NonNull
  public final LinearLayout priceContainer;

  @NonNull
  public final TextView tvDiscount;

  @NonNull
  public final TextView tvOriginalPrice;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvProductTitle;

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The constructor is private, so every instance comes from bind, with all six views already
   * checked as non-null.
   */
  private FwShoppingHighlightedProductForVideoLightV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivProductImage, @NonNull LinearLayout priceContainer,
      @NonNull TextView tvDiscount, @NonNull TextView tvOriginalPrice, @NonNull TextView tvPrice,
      @NonNull TextView tvProductTitle) {
    this.rootView = rootView;
    this.ivProductImage = ivProductImage;
    this.priceContainer = priceContainer;
    this.tvDiscount = tvDiscount;
    this.tvOriginalPrice = tvOriginalPrice;
    this.tvPrice = tvPrice;
    this.tvProductTitle = tvProductTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingHighlightedProductForVideoLightV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingHighlightedProductForVideoLightV2Binding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params. Attachment comes next, so bind sees the card
    // root, and attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_shopping__highlighted_product_for_video_light_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingHighlightedProductForVideoLightV2Binding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.iv_product_image;
      ShapeableImageView ivProductImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProductImage == null) {
        break missingId;
      }

      // price_container is checked second, after the image and before the text views. A layout
      // missing it and tv_price therefore reports price_container.
      id = R.id.price_container;
      LinearLayout priceContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceContainer == null) {
        break missingId;
      }

      id = R.id.tv_discount;
      TextView tvDiscount = ViewBindings.findChildViewById(rootView, id);
      if (tvDiscount == null) {
        break missingId;
      }

      id = R.id.tv_original_price;
      TextView tvOriginalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginalPrice == null) {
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

      // The cast throws a ClassCastException if the root is not a ConstraintLayout, even when all
      // six views were found.
      return new FwShoppingHighlightedProductForVideoLightV2Binding((ConstraintLayout) rootView,
          ivProductImage, priceContainer, tvDiscount, tvOriginalPrice, tvPrice, tvProductTitle);
    }
    // This line is reached only through a break, with id holding the failed lookup, which
    // getResourceName turns into a readable name such as one ending in id/tv_discount.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
