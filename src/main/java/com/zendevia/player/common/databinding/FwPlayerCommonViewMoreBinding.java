/*
 * Binds the more-button layout, whose root is one ImageView exposed as both the root and imgMore.
 * The inflate overloads create that view and then delegate to bind.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewMoreBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView imgMore;

  private FwPlayerCommonViewMoreBinding(@NonNull ImageView rootView, @NonNull ImageView imgMore) {
    this.rootView = rootView;
    this.imgMore = imgMore;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewMoreBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewMoreBinding inflate(
      @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so parent only shapes layout params; attaching is done by hand and
    // needs a non-null parent when requested.
    View root = inflater.inflate(R.layout.fw_player_common__view_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewMoreBinding bind(@NonNull View rootView) {
    // A null root fails here with a named NullPointerException, while a root of another class
    // fails at the cast below with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    ImageView imgMore = (ImageView) rootView;

    return new FwPlayerCommonViewMoreBinding((ImageView) rootView, imgMore);
  }
}
