/*
 * Binds the shopping bottom sheet layout to typed view references. inflate builds the view tree
 * from the layout resource and passes its root to bind. bind finds nine child views by id and
 * stores them, with the root, in final fields. The private constructor leaves the static factories
 * as the only way to get an instance.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.zendevia.shopping.R;
import com.zendevia.shopping.internal.view.ShoppingCartView;
import com.zendevia.shopping.internal.view.ShoppingCtaButton;

public final class FwShoppingShoppingBottomSheetBinding {
  /**
   * Root of the tree, exposed as a CoordinatorLayout by getRootView and as a plain View by
   * getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout bottomSheetLayout;

  @NonNull
  public final ViewPager2 bottomSheetPager;

  @NonNull
  public final ShoppingCtaButton btnCta;

  @NonNull
  public final FrameLayout flFooter;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final ImageView ivDragHandle;

  @NonNull
  public final ImageView ivNavigateBack;

  @NonNull
  public final ShoppingCartView ivShoppingCart;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only from bind once every lookup has succeeded, so no field is ever null.
   */
  private FwShoppingShoppingBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout bottomSheetLayout, @NonNull ViewPager2 bottomSheetPager,
      @NonNull ShoppingCtaButton btnCta, @NonNull FrameLayout flFooter,
      @NonNull View footerDivider, @NonNull ImageView ivDragHandle,
      @NonNull ImageView ivNavigateBack, @NonNull ShoppingCartView ivShoppingCart,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.bottomSheetLayout = bottomSheetLayout;
    this.bottomSheetPager = bottomSheetPager;
    this.btnCta = btnCta;
    this.flFooter = flFooter;
    this.footerDivider = footerDivider;
    this.ivDragHandle = ivDragHandle;
    this.ivNavigateBack = ivNavigateBack;
    this.ivShoppingCart = ivShoppingCart;
    this.tvTitle = tvTitle;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public CoordinatorLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FwShoppingShoppingBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the returned root is detached and the caller must add it to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingShoppingBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater use parent for layout params
    // without adding the view. Parent must be non-null when attachToParent is true, or addView
    // throws NullPointerException.
    View root = inflater.inflate(R.layout.fw_shopping__shopping_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingShoppingBottomSheetBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so a break leaves it naming the first missing view in
    // lookup order. If bottom_sheet_layout is found but bottom_sheet_pager is not, id is
    // R.id.bottom_sheet_pager when the message is built.
    int id;
    // Any missing view breaks out to report its resource name.
    missingId: {
      id = R.id.bottom_sheet_layout;
      ConstraintLayout bottomSheetLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetLayout == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_pager;
      ViewPager2 bottomSheetPager = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetPager == null) {
        break missingId;
      }

      id = R.id.btn_cta;
      ShoppingCtaButton btnCta = ViewBindings.findChildViewById(rootView, id);
      if (btnCta == null) {
        break missingId;
      }

      id = R.id.fl_footer;
      FrameLayout flFooter = ViewBindings.findChildViewById(rootView, id);
      if (flFooter == null) {
        break missingId;
      }

      id = R.id.footer_divider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
        break missingId;
      }

      id = R.id.iv_drag_handle;
      ImageView ivDragHandle = ViewBindings.findChildViewById(rootView, id);
      if (ivDragHandle == null) {
        break missingId;
      }

      id = R.id.iv_navigate_back;
      ImageView ivNavigateBack = ViewBindings.findChildViewById(rootView, id);
      if (ivNavigateBack == null) {
        break missingId;
      }

      id = R.id.iv_shopping_cart;
      ShoppingCartView ivShoppingCart = ViewBindings.findChildViewById(rootView, id);
      if (ivShoppingCart == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root must itself be a CoordinatorLayout. The cast runs only after all lookups succeed,
      // so a wrong root type throws ClassCastException instead.
      return new FwShoppingShoppingBottomSheetBinding((CoordinatorLayout) rootView,
          bottomSheetLayout, bottomSheetPager, btnCta, flFooter, footerDivider, ivDragHandle,
          ivNavigateBack, ivShoppingCart, tvTitle);
    }
    // Reached only through a break; the failing id's resource name forms the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
