/*
 * Binds the dark highlighted-product card layout: an image and four text views for title, price,
 * original price and discount, under a ConstraintLayout root. inflate creates the card and bind
 * wraps an existing root, and both paths end in bind. bind checks each required view in a fixed
 * order and only then builds the instance through the private constructor. A missing view aborts
 * with a NullPointerException naming that view, so no instance ever exists with a null field.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendevia.shopping.R;
import com.google.android.material.imageview.ShapeableImageView;

import androidx.viewbinding.ViewBindings;

/**
 * Unlike the light variant in this package, this binding exposes no price container; the price
 * text views are reached directly.
 */
public final class FwShoppingHighlightedProductDarkV2Binding {
  @NonNull
  public final ShapeableImageView ivProductImage;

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
   * The constructor is private, so instances come only from bind, after every view has passed its
   * null check.
   */
  private FwShoppingHighlightedProductDarkV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView ivProductImage, @NonNull TextView tvDiscount,
      @NonNull TextView tvOriginalPrice, @NonNull TextView tvPrice,
      @NonNull TextView tvProductTitle) {
    this.rootView = rootView;
    this.ivProductImage = ivProductImage;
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
  public static FwShoppingHighlightedProductDarkV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingHighlightedProductDarkV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params. Attaching after inflation keeps bind working on the
    // card root rather than the parent, and attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_shopping__highlighted_product_dark_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingHighlightedProductDarkV2Binding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names that view.
    int id;
    missingId: {
      id = R.id.iv_product_image;
      ShapeableImageView ivProductImage = ViewBindings.findChildViewById(rootView, id);
      if (ivProductImage == null) {
        break missingId;
      }

      // Text views are checked discount, original price, price, then title. If tv_price and
      // tv_discount are both absent, tv_discount is the one reported.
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

      // The cast throws a ClassCastException if the card root is not a ConstraintLayout.
      return new FwShoppingHighlightedProductDarkV2Binding((ConstraintLayout) rootView,
          ivProductImage, tvDiscount, tvOriginalPrice, tvPrice, tvProductTitle);
    }
    // getResourceName expands id into its package:type/entry form; for example, a missing tv_price
    // yields a message ending in id/tv_price.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
