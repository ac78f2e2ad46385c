/*
 * Gives typed access to the replay page layout: a picture-in-picture aware root with the video
 * player, subtitles, title bar, chat, pinned message, announcement, highlighted products, shopping
 * controls, seek bar and previous/next controls. The single inflate method builds the tree without
 * a parent, and the private constructor resolves each child once. Two children come from included
 * layouts and are wrapped in their own bindings.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.videoPlayer.VideoPlayerView;
import com.zendevia.player.common.widget.playpause.PlayButtonView;
import com.zendevia.player.common.widget.subtitle.VideoSubtitleView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation.AnnouncementView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinnedMessageView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar.presentation.SeekBarView;
import com.zendevia.shopping.view.ShoppingOverlay;

/** The replay page (fw_livestream_player__fragment_replay). */
public final class FwLivestreamPlayerFragmentReplayBinding implements ViewBinding {
  @NonNull private final PipAwareConstraintLayout rootView;
  @NonNull public final PipAwareConstraintLayout pipAwareContainer;
  @NonNull public final ConstraintLayout container;
  @NonNull public final VideoPlayerView videoPlayerView;
  @NonNull public final VideoSubtitleView subtitleView;
  @NonNull public final FwLivestreamPlayerLayoutTitleBarBinding titleBar;
  @NonNull public final AnnouncementView announcement;
  @NonNull public final PinnedMessageView pinnedMessage;
  @NonNull public final ChatMessagesView messageListView;
  @NonNull public final HighlightProductsView highlightProducts;
  @NonNull public final AppCompatImageView btnShoppingBag;
  @NonNull public final PlayButtonView btnPlayPause;
  @NonNull public final SeekBarView replaySeekBar;
  @NonNull public final FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;
  @NonNull public final ShoppingOverlay shoppingOverlay;

  private FwLivestreamPlayerFragmentReplayBinding(@NonNull PipAwareConstraintLayout rootView) {
    this.rootView = rootView;
    // The same view as rootView under a second name.
    this.pipAwareContainer = rootView;
    this.container = ViewBindings.findChildViewById(rootView, R.id.container);
    this.videoPlayerView = ViewBindings.findChildViewById(rootView, R.id.video_player_view);
    // This id is spelled subtitleView rather than in the snake_case of its neighbours, so the
    // layout's id must keep that exact spelling.
    this.subtitleView = ViewBindings.findChildViewById(rootView, R.id.subtitleView);
    // Uses this module's title bar binding, which adds the live badge and viewer count, where the
    // trailer page uses the common one; the found view must be a LinearLayout or the cast in bind
    // fails.
    this.titleBar = FwLivestreamPlayerLayoutTitleBarBinding.bind(ViewBindings.findChildViewById(rootView, R.id.title_bar));
    this.announcement = ViewBindings.findChildViewById(rootView, R.id.announcement);
    this.pinnedMessage = ViewBindings.findChildViewById(rootView, R.id.pinned_message);
    this.messageListView = ViewBindings.findChildViewById(rootView, R.id.message_list_view);
    this.highlightProducts = ViewBindings.findChildViewById(rootView, R.id.highlight_products);
    this.btnShoppingBag = ViewBindings.findChildViewById(rootView, R.id.btn_shopping_bag);
    this.btnPlayPause = ViewBindings.findChildViewById(rootView, R.id.btn_play_pause);
    this.replaySeekBar = ViewBindings.findChildViewById(rootView, R.id.replay_seek_bar);
    // The included previous/next layout is wrapped in its shared binding so that its own children
    // are reachable.
    this.previousNextVideoLayout = FwPlayerCommonNextPreviousVideoBinding.bind(ViewBindings.findChildViewById(rootView, R.id.previous_next_video_layout));
    this.shoppingOverlay = ViewBindings.findChildViewById(rootView, R.id.shopping_overlay);
  }

  @Override
  @NonNull
  public PipAwareConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerFragmentReplayBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so layout parameters declared on the root element are not applied
    // until the view is added to a container; the cast assumes the layout's top element is a
    // PipAwareConstraintLayout.
    return new FwLivestreamPlayerFragmentReplayBinding((PipAwareConstraintLayout) inflater.inflate(R.layout.fw_livestream_player__fragment_replay, null, false));
  }
}
