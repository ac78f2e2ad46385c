/*
 * View binding for the live page, whose root is a PipAwareConstraintLayout. inflate builds the
 * view tree, and the constructor looks up each named child by id once and keeps it in a final
 * field. The title bar and the previous/next controls are nested bindings over included layouts.
 * The page brings together the livestream player, transcription, chat, announcement, poll,
 * question, username, emoji, heart and shopping views.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.zendevia.player.common.pip.PipAwareConstraintLayout;
import com.zendevia.player.common.widget.poll.presentation.PollViewForVideoV2;
import com.zendevia.player.common.widget.question.presentation.QuestionViewForVideoV2;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveTranscriptionView;
import com.zendevia.player.pager.livestreamplayer.internal.live.LivestreamPlayerView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation.AnnouncementView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojiView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input.ChatInputView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinnedMessageView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.enter.EnterLivestreamView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation.HighlightProductsView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.shopping.ShoppingBagView;
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation.UpdateUsernameView;
import com.zendevia.shopping.view.ShoppingOverlay;

/** The live page (fw_livestream_player__fragment_live). */
public final class FwLivestreamPlayerFragmentLiveBinding implements ViewBinding {
  /**
   * Backs getRoot; pipAwareContainer below is the same object under a public name.
   */
  @NonNull private final PipAwareConstraintLayout rootView;
  @NonNull public final PipAwareConstraintLayout pipAwareContainer;
  /**
   * A nested binding, so the title bar's children are reached through titleBar rather than through
   * this class.
   */
  @NonNull public final FwLivestreamPlayerLayoutTitleBarBinding titleBar;
  /**
   * This nested binding class comes from the common player module, not from the livestream module.
   */
  @NonNull public final com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding previousNextVideoLayout;
  @NonNull public final ConstraintLayout container;
  @NonNull public final LivestreamPlayerView livestreamPlayerView;
  @NonNull public final LiveTranscriptionView liveTranscriptionView;
  @NonNull public final View keyboardTouchCatcher;
  @NonNull public final AnnouncementView announcement;
  @NonNull public final PinnedMessageView pinnedMessage;
  @NonNull public final ChatMessagesView messageListView;
  @NonNull public final HighlightProductsView highlightProducts;
  /**
   * The poll and question cards are the common widgets built for video pages, used here on the
   * live page.
   */
  @NonNull public final PollViewForVideoV2 pollView;
  @NonNull public final QuestionViewForVideoV2 questionView;
  @NonNull public final UpdateUsernameView updateUsername;
  @NonNull public final EmojiView emojiView;
  @NonNull public final ChatInputView chatInput;
  @NonNull public final LinearLayout bottomButtonsContainer;
  @NonNull public final HeartView heart;
  @NonNull public final ShoppingBagView shoppingBag;
  @NonNull public final EnterLivestreamView btnEnterLivestream;
  @NonNull public final ShoppingOverlay shoppingOverlay;

  /**
   * Called only from inflate, so each instance wraps a freshly inflated tree.
   */
  private FwLivestreamPlayerFragmentLiveBinding(@NonNull PipAwareConstraintLayout rootView) {
    this.rootView = rootView;
    // No lookup is needed, because the container is the root itself.
    this.pipAwareContainer = rootView;
    // findChildViewById searches beneath rootView, not rootView itself, and the view it finds is
    // handed to the nested binding's bind.
    this.titleBar = FwLivestreamPlayerLayoutTitleBarBinding.bind(androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.title_bar));
    this.previousNextVideoLayout = com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding.bind(androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.previous_next_video_layout));
    // Each assignment from here on looks a view up under the root by its id in the layout; the
    // fields are filled once and never rebound.
    this.container = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.container);
    this.livestreamPlayerView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.livestream_player_view);
    this.liveTranscriptionView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.live_transcription_view);
    this.keyboardTouchCatcher = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.keyboard_touch_catcher);
    this.announcement = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.announcement);
    this.pinnedMessage = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.pinned_message);
    this.messageListView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.message_list_view);
    this.highlightProducts = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.highlight_products);
    this.pollView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.pollView);
    this.questionView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.questionView);
    this.updateUsername = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.update_username);
    this.emojiView = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.emoji_view);
    this.chatInput = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.chat_input);
    this.bottomButtonsContainer = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.bottom_buttons_container);
    this.heart = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.heart);
    this.shoppingBag = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.shopping_bag);
    this.btnEnterLivestream = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.btn_enter_livestream);
    this.shoppingOverlay = androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.shopping_overlay);
  }

  @Override
  @NonNull
  public PipAwareConstraintLayout getRoot() {
    // The same view as pipAwareContainer.
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerFragmentLiveBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the parent supply the root's layout
    // params. The view is added only when asked, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__fragment_live, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The layout's root must be a PipAwareConstraintLayout, or this cast throws.
    return new FwLivestreamPlayerFragmentLiveBinding((PipAwareConstraintLayout) root);
  }
}
