/*
 * Inflates or binds the poll card layout and hands out its six child views as typed fields.
 * inflate always inflates without attaching, adds the root to the parent itself when asked, then
 * passes the root to bind. bind looks up each required id under the root in a fixed order. The
 * first id it cannot find ends the lookup with a NullPointerException that names that id.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zendevia.player.common.R;

/** View binding for fw_player_common__view_poll_v2: the poll card over a video. */
public final class FwPlayerCommonViewPollV2Binding implements ViewBinding {
  /**
   * The layout's root view, returned by getRoot.
   */
  @NonNull private final FrameLayout rootView;
  @NonNull public final ImageView closeOrCollapse;
  @NonNull public final ConstraintLayout container;
  @NonNull public final LinearLayout expandContainer;
  @NonNull public final RecyclerView pollRecyclerView;
  @NonNull public final TextView titleCollapsed;
  @NonNull public final TextView titleExpanded;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private FwPlayerCommonViewPollV2Binding(@NonNull FrameLayout rootView, @NonNull ImageView closeOrCollapse, @NonNull ConstraintLayout container, @NonNull LinearLayout expandContainer, @NonNull RecyclerView pollRecyclerView, @NonNull TextView titleCollapsed, @NonNull TextView titleExpanded) {
    this.rootView = rootView;
    this.closeOrCollapse = closeOrCollapse;
    this.container = container;
    this.expandContainer = expandContainer;
    this.pollRecyclerView = pollRecyclerView;
    this.titleCollapsed = titleCollapsed;
    this.titleExpanded = titleExpanded;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewPollV2Binding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false leaves the attaching to the addView below. With
    // attachToParent true and a null parent, that addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fw_player_common__view_poll_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewPollV2Binding bind(@NonNull View rootView) {
    // Holds the id looked up most recently, so the throw after the block can name the view that
    // was missing.
    int id;
    // Each failed lookup breaks out of this labelled block. Only a run that reaches its end
    // returns a binding.
    missingId: {
      id = R.id.close_or_collapse;
      ImageView closeOrCollapse = ViewBindings.findChildViewById(rootView, id);
      if (closeOrCollapse == null) {
        break missingId;
      }
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.expand_container;
      LinearLayout expandContainer = ViewBindings.findChildViewById(rootView, id);
      if (expandContainer == null) {
        break missingId;
      }
      id = R.id.poll_recycler_view;
      RecyclerView pollRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (pollRecyclerView == null) {
        break missingId;
      }
      id = R.id.title_collapsed;
      TextView titleCollapsed = ViewBindings.findChildViewById(rootView, id);
      if (titleCollapsed == null) {
        break missingId;
      }
      id = R.id.title_expanded;
      TextView titleExpanded = ViewBindings.findChildViewById(rootView, id);
      if (titleExpanded == null) {
        break missingId;
      }
      // The cast requires the layout's root to be a FrameLayout. Any other root type throws a
      // ClassCastException here.
      return new FwPlayerCommonViewPollV2Binding((FrameLayout) rootView, closeOrCollapse, container, expandContainer, pollRecyclerView, titleCollapsed, titleExpanded);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message, so an absent title_expanded is reported by that name.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
