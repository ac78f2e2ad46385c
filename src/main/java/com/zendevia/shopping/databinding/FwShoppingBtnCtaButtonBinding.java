/*
 * Binds the CTA button layout. inflate builds the view tree detached, adds it to the parent only
 * when asked, and then calls bind. bind looks up the required MaterialButton by id and wraps it
 * together with the FrameLayout root. If the button is missing, bind throws, so a broken layout
 * fails at creation.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.zendevia.shopping.R;

/** View binding for fw_shopping__btn_cta_button: the shopping CTA's button. */
public final class FwShoppingBtnCtaButtonBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final MaterialButton button;

  private FwShoppingBtnCtaButtonBinding(@NonNull FrameLayout rootView, @NonNull MaterialButton button) {
    this.rootView = rootView;
    this.button = button;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingBtnCtaButtonBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the view by hand keeps the returned root equal to the layout's
    // own root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_shopping__btn_cta_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingBtnCtaButtonBinding bind(@NonNull View rootView) {
    int id = R.id.button;
    MaterialButton button = ViewBindings.findChildViewById(rootView, id);
    if (button == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
    // The cast assumes the layout's root is a FrameLayout; any other root type throws
    // ClassCastException here.
    return new FwShoppingBtnCtaButtonBinding((FrameLayout) rootView, button);
  }
}
