/*
 * Gives typed access to the trailer page layout: a picture-in-picture aware root holding the video
 * player, the play button and two included layouts, each wrapped in its own nested binding.
 * Callers inflate through a static method, the private constructor looks up every child once, and
 * getRoot returns the root.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.databinding.FwPlayerCommonLayoutTitleBarBinding;
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.pager.livestreamplayer.R;

/** The trailer page (fw_livestream_player__fragment_livestream_trailer). */
public final class FwLivestreamPlayerFragmentLivestreamTrailerBinding implements ViewBinding {
  @NonNull private final PipAwareConstraintLayout rootView;
  @NonNull public final PipAwareConstraintLayout pipAwareContainer;
  @NonNull public final ConstraintLayout container;
  @NonNull public final VideoPlayerView videoPlayerView;
  @NonNull public final FwPlayerCommonLayoutTitleBarBinding titleBar;
  @NonNull public final PlayButtonView btnPlayPause;
  @NonNull public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  /**
   * Each child is looked up by its layout id; the included title bar and previous/next layout are
   * handed to their own bind so that their children are resolved too.
   */
  private FwLivestreamPlayerFragmentLivestreamTrailerBinding(@NonNull PipAwareConstraintLayout rootView) {
    this.rootView = rootView;
    // The same view as rootView, exposed under a second name.
    this.pipAwareContainer = rootView;
    this.container = ViewBindings.findChildViewById(rootView, R.id.container);
    this.videoPlayerView = ViewBindings.findChildViewById(rootView, R.id.video_player_view);
    this.titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(ViewBindings.findChildViewById(rootView, R.id.title_bar));
    this.btnPlayPause = ViewBindings.findChildViewById(rootView, R.id.btn_play_pause);
    this.previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(ViewBindings.findChildViewById(rootView, R.id.previous_next_video_layout));
  }

  @Override
  @NonNull
  public PipAwareConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamTrailerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLivestreamTrailerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Unlike the sibling bindings, attachToParent goes straight to the inflater, which then
    // returns the parent rather than the new view; the next line therefore takes the parent's last
    // child, which is the view just added.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_livestream_trailer, parent, attachToParent);
    return new FwLivestreamPlayerFragmentLivestreamTrailerBinding((PipAwareConstraintLayout) (attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : root));
  }
}
