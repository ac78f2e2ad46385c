/*
 * Gives typed access to the secondary call-to-action button layout: a MaterialButton, a dim
 * overlay view and a progress loader under a ConstraintLayout root. inflate builds the layout and
 * passes its root to bind. bind checks the three views in a fixed order and throws, naming the
 * first one that is absent.
 */
package com.zendevia.shopping.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendevia.shopping.R;
import com.zendevia.uikit.widget.FwProgressBar;
import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

public final class FwShoppingBtnCtaSecondaryButtonBinding {
  @NonNull
  public final MaterialButton button;

  /**
   * This is typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View dimOverlay;

  @NonNull
  public final FwProgressBar loader;

  @NonNull
  private final ConstraintLayout rootView;

  private FwShoppingBtnCtaSecondaryButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton button, @NonNull View dimOverlay, @NonNull FwProgressBar loader) {
    this.rootView = rootView;
    this.button = button;
    this.dimOverlay = dimOverlay;
    this.loader = loader;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwShoppingBtnCtaSecondaryButtonBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwShoppingBtnCtaSecondaryButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attachment happens afterwards, so bind receives
    // the inflated root and not the parent, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fw_shopping__btn_cta_secondary_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwShoppingBtnCtaSecondaryButtonBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names that view.
    int id;
    missingId: {
      // Checks run button, then dimOverlay, then loader; if button and loader are both missing,
      // the error names button.
      id = R.id.button;
      MaterialButton button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.dimOverlay;
      View dimOverlay = ViewBindings.findChildViewById(rootView, id);
      if (dimOverlay == null) {
        break missingId;
      }

      id = R.id.loader;
      FwProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type throws a
      // ClassCastException.
      return new FwShoppingBtnCtaSecondaryButtonBinding((ConstraintLayout) rootView, button,
          dimOverlay, loader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
