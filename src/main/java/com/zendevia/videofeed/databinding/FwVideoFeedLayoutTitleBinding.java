/*
 * Binds a layout whose root is itself the title TextView, so bind casts the root rather than
 * searching children. The grid and horizontal item bindings call bind on their included title
 * views.
 */
package com.zendevia.videofeed.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendevia.videofeed.R;

public final class FwVideoFeedLayoutTitleBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView title;

  private FwVideoFeedLayoutTitleBinding(@NonNull TextView rootView, @NonNull TextView title) {
    this.rootView = rootView;
    this.title = title;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public TextView getRootView() {
    return rootView;
  }

  @NonNull
  public static FwVideoFeedLayoutTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwVideoFeedLayoutTitleBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fw_video_feed__layout_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwVideoFeedLayoutTitleBinding bind(@NonNull View rootView) {
    // This explicit check is needed because no child lookup runs here that would fail first. A
    // root that is not a TextView throws ClassCastException on the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    TextView title = (TextView) rootView;

    // Both fields refer to the same TextView.
    return new FwVideoFeedLayoutTitleBinding((TextView) rootView, title);
  }
}
