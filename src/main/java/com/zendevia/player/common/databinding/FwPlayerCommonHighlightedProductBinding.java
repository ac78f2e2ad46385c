/*
 * Binds the highlighted-product layout, whose root is itself a ShapeableImageView, exposing that
 * one view as both the root and ivProductIcon. The inflate overloads build the view and then
 * delegate to bind, which also accepts a view inflated elsewhere.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;
import com.google.android.material.imageview.ShapeableImageView;

public final class FwPlayerCommonHighlightedProductBinding implements ViewBinding {
  @NonNull
  private final ShapeableImageView rootView;

  @NonNull
  public final ShapeableImageView ivProductIcon;

  private FwPlayerCommonHighlightedProductBinding(@NonNull ShapeableImageView rootView,
      @NonNull ShapeableImageView ivProductIcon) {
    this.rootView = rootView;
    this.ivProductIcon = ivProductIcon;
  }

  @Override
  @NonNull
  public ShapeableImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonHighlightedProductBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonHighlightedProductBinding inflate(
      @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params, and the view is
    // added afterwards; parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_player_common__highlighted_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonHighlightedProductBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException here, and the same object fills both
    // fields.
    ShapeableImageView ivProductIcon = (ShapeableImageView) rootView;

    return new FwPlayerCommonHighlightedProductBinding((ShapeableImageView) rootView, ivProductIcon
        );
  }
}
