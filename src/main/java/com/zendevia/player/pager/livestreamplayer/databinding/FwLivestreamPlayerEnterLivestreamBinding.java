/*
 * View binding for the enter-livestream layout, whose root is a single TextView.
 */
package com.zendevia.player.pager.livestreamplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.zendevia.player.pager.livestreamplayer.R;

/** The enter-livestream button (fw_livestream_player__enter_livestream). */
public final class FwLivestreamPlayerEnterLivestreamBinding implements ViewBinding {
  @NonNull private final TextView rootView;

  private FwLivestreamPlayerEnterLivestreamBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FwLivestreamPlayerEnterLivestreamBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwLivestreamPlayerEnterLivestreamBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToParent false lets the parent supply the root's layout
    // params. The view is added only when asked, and that requires a non-null parent.
    View root = inflater.inflate(R.layout.fw_livestream_player__enter_livestream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The layout's root must be a TextView, or this cast throws.
    return new FwLivestreamPlayerEnterLivestreamBinding((TextView) root);
  }
}
