/*
 * Gives typed access to one emoji item, whose layout is a single TextView, through the usual pair
 * of inflate overloads.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.zendevia.player.pager.livestreamplayer.R;

/** An emoji of the emoji row (fw_livestream_player__item_chat_emoji). */
public final class FwLivestreamPlayerItemChatEmojiBinding implements ViewBinding {
  @NonNull private final TextView rootView;
  @NonNull public final TextView tvEmoji;

  private FwLivestreamPlayerItemChatEmojiBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
    // The root is the TextView itself, so tvEmoji and getRoot return the same view.
    this.tvEmoji = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerItemChatEmojiBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the view by hand, so the binding always wraps the item TextView;
    // asking to attach with a null parent throws at addView.
    View root = inflater.inflate(R.layout.fw_livestream_player__item_chat_emoji, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new FwLivestreamPlayerItemChatEmojiBinding((TextView) root);
  }
}
