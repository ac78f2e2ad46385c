/*
 * Binds the cart icon and its badge from a merge layout, which has no root of its own. inflate
 * places the layout's children straight into the given parent, so the parent becomes the binding's
 * root. bind requires both the badge and the cart ImageView. The id variable always holds the id
 * last looked up, so the error message names the first view that was missing.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zendevia.shopping.R;

/** View binding for fw_shopping__cart_view, a merge layout: the cart icon and its badge. */
public final class FwShoppingCartViewBinding implements ViewBinding {
  @NonNull private final View rootView;
  @NonNull public final View badge;
  @NonNull public final ImageView ivShoppingCart;

  private FwShoppingCartViewBinding(@NonNull View rootView, @NonNull View badge, @NonNull ImageView ivShoppingCart) {
    this.rootView = rootView;
    this.badge = badge;
    this.ivShoppingCart = ivShoppingCart;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingCartViewBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
    // The two-argument inflate attaches to parent. A merge layout needs this, since its children
    // have nowhere else to go.
    inflater.inflate(R.layout.fw_shopping__cart_view, parent);
    return bind(parent);
  }

  @NonNull
  public static FwShoppingCartViewBinding bind(@NonNull View rootView) {
    int id = R.id.badge;
    View badge = ViewBindings.findChildViewById(rootView, id);
    if (badge != null) {
      id = R.id.iv_shopping_cart_icon;
      ImageView ivShoppingCart = ViewBindings.findChildViewById(rootView, id);
      if (ivShoppingCart != null) {
        return new FwShoppingCartViewBinding(rootView, badge, ivShoppingCart);
      }
    }
    // Reached when either lookup fails. id holds the badge id if the badge was absent, otherwise
    // the cart icon's id.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
