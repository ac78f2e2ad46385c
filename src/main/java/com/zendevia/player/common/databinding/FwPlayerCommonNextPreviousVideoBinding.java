/*
 * Binds the next/previous video layout: a ConstraintLayout root with a container, an image and an
 * arrow image for each direction, plus a left Guideline. inflate creates the tree and passes it to
 * bind, which finds all seven children by id in a fixed order and throws on the first absent one,
 * so a returned binding never holds a null view.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import com.zendevia.player.common.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonNextPreviousVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgArrowNextVideo;

  @NonNull
  public final ImageView imgArrowPrevVideo;

  @NonNull
  public final ImageView imgNextVideo;

  @NonNull
  public final ImageView imgPrevVideo;

  @NonNull
  public final Guideline leftGuideLine;

  @NonNull
  public final ConstraintLayout nextVideoContainer;

  @NonNull
  public final ConstraintLayout prevVideoContainer;

  private FwPlayerCommonNextPreviousVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgArrowNextVideo, @NonNull ImageView imgArrowPrevVideo,
      @NonNull ImageView imgNextVideo, @NonNull ImageView imgPrevVideo,
      @NonNull Guideline leftGuideLine, @NonNull ConstraintLayout nextVideoContainer,
      @NonNull ConstraintLayout prevVideoContainer) {
    this.rootView = rootView;
    this.imgArrowNextVideo = imgArrowNextVideo;
    this.imgArrowPrevVideo = imgArrowPrevVideo;
    this.imgNextVideo = imgNextVideo;
    this.imgPrevVideo = imgPrevVideo;
    this.leftGuideLine = leftGuideLine;
    this.nextVideoContainer = nextVideoContainer;
    this.prevVideoContainer = prevVideoContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonNextPreviousVideoBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwPlayerCommonNextPreviousVideoBinding inflate(
      @NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so parent still provides layout params; the later addView needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fw_player_common__next_previous_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonNextPreviousVideoBinding bind(@NonNull View rootView) {
    // id records the lookup in progress; breaking out of the block leaves it on the view that was
    // not found, and that id alone is reported.
    int id;
    missingId: {
      // Lookups run arrows, then images, then the guideline, then the containers; with both
      // img_prev_video and prev_video_container missing, the message names img_prev_video because
      // it is checked first.
      id = R.id.img_arrow_next_video;
      ImageView imgArrowNextVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowNextVideo == null) {
        break missingId;
      }

      id = R.id.img_arrow_prev_video;
      ImageView imgArrowPrevVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgArrowPrevVideo == null) {
        break missingId;
      }

      id = R.id.img_next_video;
      ImageView imgNextVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgNextVideo == null) {
        break missingId;
      }

      id = R.id.img_prev_video;
      ImageView imgPrevVideo = ViewBindings.findChildViewById(rootView, id);
      if (imgPrevVideo == null) {
        break missingId;
      }

      id = R.id.left_guide_line;
      // findChildViewById is generic, so the type comes from this assignment; a view of another
      // class under this id throws ClassCastException rather than the missing-id message.
      Guideline leftGuideLine = ViewBindings.findChildViewById(rootView, id);
      if (leftGuideLine == null) {
        break missingId;
      }

      id = R.id.next_video_container;
      ConstraintLayout nextVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (nextVideoContainer == null) {
        break missingId;
      }

      id = R.id.prev_video_container;
      ConstraintLayout prevVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (prevVideoContainer == null) {
        break missingId;
      }

      // The root cast comes only after every child is found, so a root that is not a
      // ConstraintLayout throws ClassCastException here.
      return new FwPlayerCommonNextPreviousVideoBinding((ConstraintLayout) rootView,
          imgArrowNextVideo, imgArrowPrevVideo, imgNextVideo, imgPrevVideo, leftGuideLine,
          nextVideoContainer, prevVideoContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
