/*
 * Binds the player title bar layout, a ConstraintLayout root holding close, more, mute, subtitle
 * and title widgets plus a spacer view. inflate creates the tree and then calls bind, which
 * resolves each child by id and throws NullPointerException naming the first one absent, so every
 * public field is non-null once a binding exists. titleBarContainer and the root are the same
 * view.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;
import com.zendevia.player.common.widget.caption.SubtitleToggleView;
import com.zendevia.player.common.widget.close.CloseView;
import com.zendevia.player.common.widget.more.MoreView;
import com.zendevia.player.common.widget.mute.MuteToggleView;
import com.zendevia.player.common.widget.title.TitleView;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonLayoutTitleBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CloseView close;

  @NonNull
  public final MoreView more;

  @NonNull
  public final MuteToggleView muteToggle;

  @NonNull
  public final View spacer;

  @NonNull
  public final SubtitleToggleView subtitleToggle;

  @NonNull
  public final TitleView title;

  @NonNull
  public final ConstraintLayout titleBarContainer;

  private FwPlayerCommonLayoutTitleBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull CloseView close, @NonNull MoreView more, @NonNull MuteToggleView muteToggle,
      @NonNull View spacer, @NonNull SubtitleToggleView subtitleToggle, @NonNull TitleView title,
      @NonNull ConstraintLayout titleBarContainer) {
    this.rootView = rootView;
    this.close = close;
    this.more = more;
    this.muteToggle = muteToggle;
    this.spacer = spacer;
    this.subtitleToggle = subtitleToggle;
    this.title = title;
    this.titleBarContainer = titleBarContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonLayoutTitleBarBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonLayoutTitleBarBinding inflate(
      @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only contributes layout params; it is attached manually, which
    // requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fw_player_common__layout_title_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonLayoutTitleBarBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; a break leaves it on the failing id, which the code after the
    // block turns into a resource name for the message.
    int id;
    missingId: {
      // The lookup order decides which id is reported when several are missing: close, more,
      // mute_toggle, spacer, subtitle_toggle, then title. For example, a layout lacking both more
      // and title reports more.
      id = R.id.close;
      CloseView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.more;
      MoreView more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.mute_toggle;
      MuteToggleView muteToggle = ViewBindings.findChildViewById(rootView, id);
      if (muteToggle == null) {
        break missingId;
      }

      id = R.id.spacer;
      View spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = R.id.subtitle_toggle;
      SubtitleToggleView subtitleToggle = ViewBindings.findChildViewById(rootView, id);
      if (subtitleToggle == null) {
        break missingId;
      }
      id = R.id.title;
      TitleView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Taken from the root rather than looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException here, after all child checks have passed.
      ConstraintLayout titleBarContainer = (ConstraintLayout) rootView;

      return new FwPlayerCommonLayoutTitleBarBinding((ConstraintLayout) rootView, close, more,
          muteToggle, spacer, subtitleToggle, title, titleBarContainer);
    }
    // getResourceName yields the full package:type/name form; an id unknown to these Resources
    // makes it throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
