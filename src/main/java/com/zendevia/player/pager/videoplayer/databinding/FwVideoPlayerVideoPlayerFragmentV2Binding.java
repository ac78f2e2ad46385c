/*
 * Wraps the video player fragment layout so that callers reach its views through typed final
 * fields instead of repeated lookups. Callers either use inflate, which inflates the layout
 * resource and hands the new root to bind, or call bind on a root they already hold. bind checks
 * every required view in a fixed order and wraps the two included sublayouts in their own binding
 * types. It calls the private constructor only when every view is present; otherwise it throws,
 * naming the first missing view. An instance holds nothing beyond the view references captured
 * when bind ran.
 */
package com.zendevia.player.pager.videoplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendevia.cta.FwCtaButtonView;
import com.zendevia.player.common.databinding.FwPlayerCommonLayoutTitleBarBinding;
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.adbadge.AdBadgeView;
import com.zendevia.player.common.widget.gateway.presentation.GatewayView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.common.widget.poll.presentation.PollViewForVideoV2;
import com.zendevia.player.common.widget.question.presentation.QuestionViewForVideoV2;
import com.zendevia.player.common.widget.subtitle.VideoSubtitleView;
import com.zendevia.player.pager.videoplayer.R;
import com.zendevia.shopping.view.ShoppingOverlay;
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2;

import androidx.viewbinding.ViewBindings;

/**
 * Every public field is final and is set once in the private constructor, so an instance always
 * refers to the exact views that bind found, for as long as the instance lives.
 */
public final class FwVideoPlayerVideoPlayerFragmentV2Binding {
  @NonNull
  public final AdBadgeView adBadge;

  @NonNull
  public final PlayButtonView btnPlayPause;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FwCtaButtonView ctaButton;

  @NonNull
  public final GatewayView gatewayView;

  @NonNull
  public final LinearLayout headerViewContainer;

  @NonNull
  public final AppCompatImageView icPollMini;

  @NonNull
  public final AppCompatImageView icQuestionMini;

  @NonNull
  public final PipAwareConstraintLayout pipAwareContainer;

  @NonNull
  public final AppCompatTextView pollMiniTitle;

  @NonNull
  public final ConstraintLayout pollMiniView;

  @NonNull
  public final PollViewForVideoV2 pollView;

  /**
   * This field and titleBar hold binding objects, not views: each included subtree is wrapped by
   * its own bind method, so its inner views are reached through a second level of fields.
   */
  @NonNull
  public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;

  @NonNull
  public final HighlightProductsViewForVideoV2 productCardsView;

  @NonNull
  public final AppCompatTextView questionMiniTitle;

  @NonNull
  public final ConstraintLayout questionMiniView;

  @NonNull
  public final QuestionViewForVideoV2 questionView;

  @NonNull
  public final ShoppingOverlay shoppingOverlay;

  @NonNull
  public final VideoSubtitleView subtitleView;

  @NonNull
  public final FwPlayerCommonLayoutTitleBarBinding titleBar;

  @NonNull
  public final VideoPlayerView videoPlayerView;

  /**
   * This is the same object that was passed to bind, narrowed to ConstraintLayout by the cast
   * there, and it is exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  private FwVideoPlayerVideoPlayerFragmentV2Binding(@NonNull ConstraintLayout rootView,
      @NonNull AdBadgeView adBadge, @NonNull PlayButtonView btnPlayPause,
      @NonNull ConstraintLayout container, @NonNull FwCtaButtonView ctaButton,
      @NonNull GatewayView gatewayView, @NonNull LinearLayout headerViewContainer,
      @NonNull AppCompatImageView icPollMini, @NonNull AppCompatImageView icQuestionMini,
      @NonNull PipAwareConstraintLayout pipAwareContainer, @NonNull AppCompatTextView pollMiniTitle,
      @NonNull ConstraintLayout pollMiniView, @NonNull PollViewForVideoV2 pollView,
      @NonNull FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout,
      @NonNull HighlightProductsViewForVideoV2 productCardsView,
      @NonNull AppCompatTextView questionMiniTitle, @NonNull ConstraintLayout questionMiniView,
      @NonNull QuestionViewForVideoV2 questionView, @NonNull ShoppingOverlay shoppingOverlay,
      @NonNull VideoSubtitleView subtitleView, @NonNull FwPlayerCommonLayoutTitleBarBinding titleBar,
      @NonNull VideoPlayerView videoPlayerView) {
    this.rootView = rootView;
    this.adBadge = adBadge;
    this.btnPlayPause = btnPlayPause;
    this.container = container;
    this.ctaButton = ctaButton;
    this.gatewayView = gatewayView;
    this.headerViewContainer = headerViewContainer;
    this.icPollMini = icPollMini;
    this.icQuestionMini = icQuestionMini;
    this.pipAwareContainer = pipAwareContainer;
    this.pollMiniTitle = pollMiniTitle;
    this.pollMiniView = pollMiniView;
    this.pollView = pollView;
    this.previousNextVideoLayout = previousNextVideoLayout;
    this.productCardsView = productCardsView;
    this.questionMiniTitle = questionMiniTitle;
    this.questionMiniView = questionMiniView;
    this.questionView = questionView;
    this.shoppingOverlay = shoppingOverlay;
    this.subtitleView = subtitleView;
    this.titleBar = titleBar;
    this.videoPlayerView = videoPlayerView;
  }

  /**
   * After inflate(inflater), this root has no parent, so the caller decides where it is attached.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentV2Binding inflate(
      @NonNull LayoutInflater inflater) {
    // A null parent and false mean the root gets no layout params from a parent and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so that the root gets fitting layout params. Attaching here would
    // make inflate return the parent, and bind would then receive the wrong view, so attaching is
    // done in the next step instead.
    View root = inflater.inflate(R.layout.fw_video_player__video_player_fragment_v2, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwVideoPlayerVideoPlayerFragmentV2Binding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names that view.
    int id;
    // Each failed check breaks out of this labeled block and skips the return, so the throw below
    // is reached only with id still holding the lookup that failed.
    missingId: {
      // Checks run in the order listed here. If both ad_badge and container are absent, the error
      // names ad_badge, because it is checked first and the method stops there.
      id = R.id.ad_badge;
      AdBadgeView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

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

      id = R.id.gatewayView;
      GatewayView gatewayView = ViewBindings.findChildViewById(rootView, id);
      if (gatewayView == null) {
        break missingId;
      }

      id = R.id.header_view_container;
      LinearLayout headerViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (headerViewContainer == null) {
        break missingId;
      }

      id = R.id.ic_poll_mini;
      AppCompatImageView icPollMini = ViewBindings.findChildViewById(rootView, id);
      if (icPollMini == null) {
        break missingId;
      }

      id = R.id.ic_question_mini;
      AppCompatImageView icQuestionMini = ViewBindings.findChildViewById(rootView, id);
      if (icQuestionMini == null) {
        break missingId;
      }

      id = R.id.pip_aware_container;
      PipAwareConstraintLayout pipAwareContainer = ViewBindings.findChildViewById(rootView, id);
      if (pipAwareContainer == null) {
        break missingId;
      }

      id = R.id.poll_mini_title;
      AppCompatTextView pollMiniTitle = ViewBindings.findChildViewById(rootView, id);
      if (pollMiniTitle == null) {
        break missingId;
      }

      id = R.id.poll_mini_view;
      ConstraintLayout pollMiniView = ViewBindings.findChildViewById(rootView, id);
      if (pollMiniView == null) {
        break missingId;
      }

      id = R.id.pollView;
      PollViewForVideoV2 pollView = ViewBindings.findChildViewById(rootView, id);
      if (pollView == null) {
        break missingId;
      }

      id = R.id.previous_next_video_layout;
      // This is kept as a plain View because only its binding is stored. It is null-checked before
      // the nested bind, so that bind never receives null.
      View previousNextVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (previousNextVideoLayout == null) {
        break missingId;
      }
      // The nested binding is built before productCardsView is checked, so any exception thrown
      // inside it surfaces before the later ids in this list are examined.
      FwPlayerCommonNextPreviousVideoBinding binding_previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(previousNextVideoLayout);

      id = R.id.productCardsView;
      HighlightProductsViewForVideoV2 productCardsView = ViewBindings.findChildViewById(rootView, id);
      if (productCardsView == null) {
        break missingId;
      }

      id = R.id.question_mini_title;
      AppCompatTextView questionMiniTitle = ViewBindings.findChildViewById(rootView, id);
      if (questionMiniTitle == null) {
        break missingId;
      }

      id = R.id.question_mini_view;
      ConstraintLayout questionMiniView = ViewBindings.findChildViewById(rootView, id);
      if (questionMiniView == null) {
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
      // This follows the same pattern as previousNextVideoLayout: a null check first, then a wrap
      // in its own binding.
      View titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }
      FwPlayerCommonLayoutTitleBarBinding binding_titleBar = FwPlayerCommonLayoutTitleBarBinding.bind(titleBar);

      id = R.id.video_player_view;
      VideoPlayerView videoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayerView == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; a root of any other type throws a
      // ClassCastException here, after all the lookups have succeeded.
      return new FwVideoPlayerVideoPlayerFragmentV2Binding((ConstraintLayout) rootView, adBadge,
          btnPlayPause, container, ctaButton, gatewayView, headerViewContainer, icPollMini,
          icQuestionMini, pipAwareContainer, pollMiniTitle, pollMiniView, pollView,
          binding_previousNextVideoLayout, productCardsView, questionMiniTitle, questionMiniView,
          questionView, shoppingOverlay, subtitleView, binding_titleBar, videoPlayerView);
    }
    // This line is reached only through a break. getResourceName turns the numeric id into its
    // full package:type/entry name, so if container were missing, the message would end with
    // id/container.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers therefore get a NullPointerException, never a binding with a null field, whenever
    // the layout lacks a required view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
