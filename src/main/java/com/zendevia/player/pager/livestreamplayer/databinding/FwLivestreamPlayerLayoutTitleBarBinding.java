/*
 * Wraps an already inflated title bar, a LinearLayout holding the close, title, live badge, viewer
 * count, mute and more views, so that a page binding can reach them by field. There is no inflate
 * here: the replay page binding passes the included view to bind, and the private constructor
 * resolves each child once.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zendevia.player.common.widget.close.CloseView;
import com.zendevia.player.common.widget.livebadge.LiveBadgeView;
import com.zendevia.player.common.widget.more.MoreView;
import com.zendevia.player.common.widget.mute.MuteToggleView;
import com.zendevia.player.common.widget.title.TitleView;
import com.zendevia.player.pager.livestreamplayer.R;
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountView;

/** A livestream page's title bar (fw_livestream_player__layout_title_bar): the video title bar with the live badge and viewer count. */
public final class FwLivestreamPlayerLayoutTitleBarBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;
  @NonNull public final CloseView close;
  @NonNull public final TitleView title;
  @NonNull public final LiveBadgeView liveBadge;
  @NonNull public final ViewerCountView viewerCount;
  @NonNull public final MuteToggleView muteToggle;
  @NonNull public final MoreView more;

  private FwLivestreamPlayerLayoutTitleBarBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    // Each child is searched for only inside this bar, so the same ids may appear elsewhere on the
    // page without clashing.
    this.close = ViewBindings.findChildViewById(rootView, R.id.close);
    this.title = ViewBindings.findChildViewById(rootView, R.id.title);
    this.liveBadge = ViewBindings.findChildViewById(rootView, R.id.live_badge);
    this.viewerCount = ViewBindings.findChildViewById(rootView, R.id.viewer_count);
    this.muteToggle = ViewBindings.findChildViewById(rootView, R.id.mute_toggle);
    this.more = ViewBindings.findChildViewById(rootView, R.id.more);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerLayoutTitleBarBinding bind(@NonNull View rootView) {
    // The given view must be the bar's LinearLayout root; any other type fails the cast with a
    // ClassCastException.
    return new FwLivestreamPlayerLayoutTitleBarBinding((LinearLayout) rootView);
  }
}
