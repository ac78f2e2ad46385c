/*
 * Binds the product-card strip layout: a RecyclerView for the highlighted products and a
 * LinearLayout that holds the indicators. inflate creates the views detached, adds the root to
 * parent when attachToParent is set, then defers to bind. bind looks the two views up in order,
 * and the id variable follows each lookup. A failure therefore throws with the name of the first
 * missing view. getRoot exposes the LinearLayout root.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zendevia.shopping.R;

/** View binding for fw_shopping__view_products_v2: the product-card strip and its pills. */
public final class FwShoppingViewProductsV2Binding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final RecyclerView highlightProductsView;
  @NonNull public final LinearLayout indicatorContainer;

  private FwShoppingViewProductsV2Binding(@NonNull LinearLayout rootView, @NonNull RecyclerView highlightProductsView,
      @NonNull LinearLayout indicatorContainer) {
    this.rootView = rootView;
    this.highlightProductsView = highlightProductsView;
    this.indicatorContainer = indicatorContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingViewProductsV2Binding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Detached inflation returns the layout's own LinearLayout root. A null parent combined with
    // attachToParent true would fail at addView.
    View root = inflater.inflate(R.layout.fw_shopping__view_products_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingViewProductsV2Binding bind(@NonNull View rootView) {
    int id = R.id.highlight_products_view;
    RecyclerView highlightProductsView = ViewBindings.findChildViewById(rootView, id);
    if (highlightProductsView != null) {
      id = R.id.indicator_container;
      // The indicator container is looked up only after the product list was found, so a missing
      // list is reported before a missing container.
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer != null) {
        // The root is cast to LinearLayout; a layout with another root type throws here.
        return new FwShoppingViewProductsV2Binding((LinearLayout) rootView, highlightProductsView, indicatorContainer);
      }
    }
    // id holds whichever lookup failed: the list's id if it was absent, otherwise the indicator
    // container's id.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
