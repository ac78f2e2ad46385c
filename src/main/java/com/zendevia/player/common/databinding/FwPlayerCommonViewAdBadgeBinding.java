/*
 * Binds the ad badge layout, whose root is a single TextView exposed both as the root and as
 * adBadge. inflate creates that view and hands it to bind.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewAdBadgeBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView adBadge;

  private FwPlayerCommonViewAdBadgeBinding(@NonNull TextView rootView, @NonNull TextView adBadge) {
    this.rootView = rootView;
    this.adBadge = adBadge;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewAdBadgeBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonViewAdBadgeBinding inflate(
      @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Detached inflation keeps parent's layout params; the view is added afterwards, so
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fw_player_common__view_ad_badge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewAdBadgeBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException; no child lookup happens because the badge
    // is the root.
    TextView adBadge = (TextView) rootView;

    return new FwPlayerCommonViewAdBadgeBinding((TextView) rootView, adBadge);
  }
}
