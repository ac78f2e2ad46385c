/*
 * Binds the video player layout, which holds a progress bar and an ExoPlayer PlayerView. Instead
 * of returning a new root, inflate adds the layout's views straight into the given parent and
 * binds parent, so getRoot returns the caller's own ViewGroup.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.google.android.exoplayer2.ui.PlayerView;
import com.zendevia.player.common.R;
import com.zendevia.uikit.widget.FwProgressBar;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonVideoPlayerViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FwProgressBar progress;

  @NonNull
  public final PlayerView videoPlayerView;

  private FwPlayerCommonVideoPlayerViewBinding(@NonNull View rootView,
      @NonNull FwProgressBar progress, @NonNull PlayerView videoPlayerView) {
    this.rootView = rootView;
    this.progress = progress;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonVideoPlayerViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches into parent and its returned view is not kept; bind
    // searches parent, so views parent already had are searched as well.
    inflater.inflate(R.layout.fw_player_common__video_player_view, parent);
    return bind(parent);
  }

  @NonNull
  public static FwPlayerCommonVideoPlayerViewBinding bind(@NonNull View rootView) {
    // id ends on the failing lookup; progress is checked before video_player_view, so when both
    // are missing progress is named.
    int id;
    missingId: {
      id = R.id.progress;
      FwProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.video_player_view;
      PlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      return new FwPlayerCommonVideoPlayerViewBinding(rootView, progress, videoPlayerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
