/*
 * Gives typed access to the livestream page layout, whose FrameLayout root holds one FrameLayout
 * child found by the container id. Either static inflate builds the view tree, the private
 * constructor resolves that child once, and getRoot returns the root.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.zendevia.player.pager.livestreamplayer.R;

/** The livestream page, holding its live, replay or trailer child (fw_livestream_player__fragment_livestream). */
public final class FwLivestreamPlayerFragmentLivestreamBinding implements ViewBinding {
  @NonNull private final FrameLayout rootView;
  @NonNull public final FrameLayout container;

  private FwLivestreamPlayerFragmentLivestreamBinding(@NonNull FrameLayout rootView) {
    this.rootView = rootView;
    this.container = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.container);
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root by hand, so the returned view is always the layout's
    // FrameLayout; asking to attach with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_livestream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FwLivestreamPlayerFragmentLivestreamBinding((FrameLayout) root);
  }
}
