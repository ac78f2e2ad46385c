/*
 * Binds the poll-option layout: a FrameLayout root holding an option ConstraintLayout and two
 * TextViews for tally and text. inflate builds the tree and delegates to bind, which checks each
 * required child and fails with the resource name of the first one missing, so a returned binding
 * holds no null view.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonItemPollOptionBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ConstraintLayout option;

  @NonNull
  public final TextView tally;

  @NonNull
  public final TextView text;

  private FwPlayerCommonItemPollOptionBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container, @NonNull ConstraintLayout option, @NonNull TextView tally,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.container = container;
    this.option = option;
    this.tally = tally;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonItemPollOptionBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonItemPollOptionBinding inflate(
      @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so parent only supplies layout params; the view is added
    // afterwards, and a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fw_player_common__item_poll_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonItemPollOptionBinding bind(@NonNull View rootView) {
    // id keeps the last id looked up, so after a break it names the missing view; checks run
    // option, tally, then text, and only the first missing one is reported.
    int id;
    missingId: {
      // container is the root itself, and the cast throws ClassCastException for any other root
      // type.
      FrameLayout container = (FrameLayout) rootView;

      id = R.id.option;
      ConstraintLayout option = ViewBindings.findChildViewById(rootView, id);
      if (option == null) {
        break missingId;
      }

      id = R.id.tally;
      TextView tally = ViewBindings.findChildViewById(rootView, id);
      if (tally == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new FwPlayerCommonItemPollOptionBinding((FrameLayout) rootView, container, option,
          tally, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
