/*
 * Finds each view of the ad page layout by id once and keeps it in a typed public field, so the
 * page's code reaches its widgets without searching the view tree. inflate builds the layout,
 * attaches it only if asked, and passes the root to bind; bind also works alone on a view already
 * inflated. bind checks twelve ids in a fixed order and returns a binding only when all are found,
 * else it throws a NullPointerException naming the missing id.
 */
package com.zendevia.ads.player.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zendevia.cta.FwCtaButtonView;
import com.zendevia.player.common.R;
import com.zendevia.player.common.databinding.FwPlayerCommonLayoutTitleBarBinding;
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.common.widget.poll.presentation.PollViewForVideoV2;
import com.zendevia.player.common.widget.question.presentation.QuestionViewForVideoV2;
import com.zendevia.player.common.widget.subtitle.VideoSubtitleView;
import com.zendevia.shopping.view.ShoppingOverlay;
import com.zendevia.shopping.view.productcards.ProductCardsView;

/** View binding for fw_ads_player__ima_fragment: the ad page (the video page's widgets, the V1 product cards). */
public final class FwAdsPlayerImaFragmentBinding implements ViewBinding {
  /**
   * The layout's root, returned by getRoot; it is the view given to bind, cast to ConstraintLayout
   * there.
   */
  @NonNull private final ConstraintLayout rootView;
  @NonNull public final PlayButtonView btnPlayPause;
  @NonNull public final ConstraintLayout container;
  @NonNull public final FwCtaButtonView ctaButton;
  @NonNull public final PipAwareConstraintLayout pipAwareContainer;
  @NonNull public final PollViewForVideoV2 pollView;
  /**
   * Held as a binding over the included layout rather than as a view, so its inner widgets are
   * reached through that binding's own fields, as with titleBar.
   */
  @NonNull public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;
  @NonNull public final ProductCardsView productCardsView;
  @NonNull public final QuestionViewForVideoV2 questionView;
  @NonNull public final ShoppingOverlay shoppingOverlay;
  @NonNull public final VideoSubtitleView subtitleView;
  @NonNull public final FwPlayerCommonLayoutTitleBarBinding titleBar;
  @NonNull public final VideoPlayerView videoPlayerView;

  /**
   * Private: instances come only from bind, which calls this after every lookup succeeded, so none
   * of these NonNull fields is null.
   */
  private FwAdsPlayerImaFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull PlayButtonView btnPlayPause, @NonNull ConstraintLayout container, @NonNull FwCtaButtonView ctaButton, @NonNull PipAwareConstraintLayout pipAwareContainer, @NonNull PollViewForVideoV2 pollView, @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout, @NonNull ProductCardsView productCardsView, @NonNull QuestionViewForVideoV2 questionView, @NonNull ShoppingOverlay shoppingOverlay, @NonNull VideoSubtitleView subtitleView, @NonNull FwPlayerCommonLayoutTitleBarBinding titleBar, @NonNull VideoPlayerView videoPlayerView) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.container = container;
    this.ctaButton = ctaButton;
    this.pipAwareContainer = pipAwareContainer;
    this.pollView = pollView;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.productCardsView = productCardsView;
    this.questionView = questionView;
    this.shoppingOverlay = shoppingOverlay;
    this.subtitleView = subtitleView;
    this.titleBar = titleBar;
    this.videoPlayerView = videoPlayerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwAdsPlayerImaFragmentBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_ads_player__ima_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwAdsPlayerImaFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Any failed check breaks out of this labelled block, skipping the return and falling through
    // to the throw, so no partly bound instance is built.
    missingId: {
      id = R.id.btn_play_pause;
      PlayButtonView btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.cta_button;
      FwCtaButtonView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }
      id = R.id.pip_aware_container;
      PipAwareConstraintLayout pipAwareContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipAwareContainer == null) {
        break missingId;
      }
      id = R.id.pollView;
      PollViewForVideoV2 pollView = ViewBindings.findChildViewById(rootView, id);
      if (pollView == null) {
        break missingId;
      }
      id = R.id.previous_next_video_layout;
      // An included layout is fetched as a plain View, then wrapped in its own binding on the next
      // line.
      View previousNextVideoLayoutView = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayoutView == null) {
        break missingId;
      }
      FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayoutView);
      id = R.id.productCardsView;
      ProductCardsView productCardsView = ViewBindings.findChildViewById(rootView, id);
      if (productCardsView == null) {
        break missingId;
      }
      id = R.id.questionView;
      QuestionViewForVideoV2 questionView = ViewBindings.findChildViewById(rootView, id);
      if (questionView == null) {
        break missingId;
      }
      id = R.id.shopping_overlay;
      ShoppingOverlay shoppingOverlay = ViewBindings.findChildViewById(rootView, id);
      if (shoppingOverlay == null) {
        break missingId;
      }
      id = R.id.subtitleView;
      VideoSubtitleView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }
      id = R.id.title_bar;
      View titleBarView = ViewBindings.findChildViewById(rootView, id);
      if (titleBarView == null) {
        break missingId;
      }
      FwPlayerCommonLayoutTitleBarBinding titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(titleBarView);
      id = R.id.video_player_view;
      VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }
      // If the root is not a ConstraintLayout this cast throws ClassCastException even though
      // every child was found.
      return new FwAdsPlayerImaFragmentBinding((ConstraintLayout) rootView, btnPlayPause, container, ctaButton, pipAwareContainer, pollView, previousNextVideoLayout, productCardsView, questionView, shoppingOverlay, subtitleView, titleBar, videoPlayerView);
    }
    // For example, a layout without R.id.pollView passes the first four checks, breaks at the
    // fifth, and the message carries getResourceName's package:type/entry name for that id.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
