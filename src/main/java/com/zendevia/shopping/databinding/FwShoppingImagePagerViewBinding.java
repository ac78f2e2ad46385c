/*
 * Binds the product image pager layout. inflate creates the views without attaching them and adds
 * the root to parent only when attachToParent is set. It then hands the root to bind. bind
 * requires the ViewPager2 and throws with the resource name when it is missing. The binding keeps
 * the FrameLayout root for getRoot.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.zendevia.shopping.R;

/** View binding for fw_shopping__image_pager_view: the product images' pager. */
public final class FwShoppingImagePagerViewBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final ViewPager2 rvImagePager;

  private FwShoppingImagePagerViewBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 rvImagePager) {
    this.rootView = rootView;
    this.rvImagePager = rvImagePager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingImagePagerViewBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so the inflated root, not the parent, comes back. With
    // attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.fw_shopping__image_pager_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingImagePagerViewBinding bind(@NonNull View rootView) {
    int id = R.id.rv_image_pager;
    ViewPager2 rvImagePager = ViewBindings.findChildViewById(rootView, id);
    if (rvImagePager == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // The cast requires the layout's root to be a FrameLayout, or a ClassCastException is thrown.
    return new FwShoppingImagePagerViewBinding((FrameLayout) rootView, rvImagePager);
  }
}
