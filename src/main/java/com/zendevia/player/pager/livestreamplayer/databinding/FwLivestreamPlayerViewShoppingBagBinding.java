/*
 * Gives access to the shopping bag button, a layout made of one ImageView with no children, so the
 * binding holds only its root.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.zendevia.player.pager.livestreamplayer.R;

/** The shopping bag button (fw_livestream_player__view_shopping_bag). */
public final class FwLivestreamPlayerViewShoppingBagBinding implements ViewBinding {
  @NonNull private final ImageView rootView;

  private FwLivestreamPlayerViewShoppingBagBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerViewShoppingBagBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerViewShoppingBagBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand when asked, so the binding always wraps the
    // ImageView; asking to attach with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fw_livestream_player__view_shopping_bag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FwLivestreamPlayerViewShoppingBagBinding((ImageView) root);
  }
}
