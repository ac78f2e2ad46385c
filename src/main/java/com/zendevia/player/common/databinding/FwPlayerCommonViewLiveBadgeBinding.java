/*
 * Binds the live badge layout with two TextViews, one for live and one for replay. inflate places
 * the layout's views directly into parent and binds parent itself, so getRoot returns that
 * ViewGroup and both badges must exist beneath it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonViewLiveBadgeBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView fwPlayerCommonLive;

  @NonNull
  public final TextView fwPlayerCommonReplay;

  private FwPlayerCommonViewLiveBadgeBinding(@NonNull View rootView,
      @NonNull TextView fwPlayerCommonLive, @NonNull TextView fwPlayerCommonReplay) {
    this.rootView = rootView;
    this.fwPlayerCommonLive = fwPlayerCommonLive;
    this.fwPlayerCommonReplay = fwPlayerCommonReplay;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewLiveBadgeBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // This overload attaches into parent and discards the returned view; bind then searches
    // parent, which also covers any children it held before.
    inflater.inflate(R.layout.fw_player_common__view_live_badge, parent);
    return bind(parent);
  }

  @NonNull
  public static FwPlayerCommonViewLiveBadgeBinding bind(@NonNull View rootView) {
    // id is left on the lookup that failed; live is checked before replay, so a layout missing
    // both reports fw_player_common__live.
    int id;
    missingId: {
      id = R.id.fw_player_common__live;
      TextView fwPlayerCommonLive = ViewBindings.findChildViewById(rootView, id);
      if (fwPlayerCommonLive == null) {
        break missingId;
      }

      id = R.id.fw_player_common__replay;
      TextView fwPlayerCommonReplay = ViewBindings.findChildViewById(rootView, id);
      if (fwPlayerCommonReplay == null) {
        break missingId;
      }

      // Both views were found, so the binding is built with rootView as root without any cast.
      return new FwPlayerCommonViewLiveBadgeBinding(rootView, fwPlayerCommonLive,
          fwPlayerCommonReplay);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
