/*
 * Binds the story block view layout. inflate produces the view tree from the layout resource and
 * passes its root to bind. bind finds the container, loader and pip cover children by id and wraps
 * them with the root in a holder of final fields.
 */
package com.zendevia.storyblock.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.zendevia.storyblock.R;
import com.zendevia.uikit.widget.FwProgressBar;

public final class FwStoryBlockStoryblockViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final FwProgressBar loader;

  @NonNull
  public final View pipCover;

  private FwStoryBlockStoryblockViewBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout container, @NonNull FwProgressBar loader, @NonNull View pipCover) {
    this.rootView = rootView;
    this.container = container;
    this.loader = loader;
    this.pipCover = pipCover;
  }

  @NonNull
  public View getRoot() {
    return getRootView();
  }

  @NonNull
  public FrameLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static FwStoryBlockStoryblockViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FwStoryBlockStoryblockViewBinding inflate(@NonNull LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params for parent
    // without adding the view. Parent must be non-null if attachToParent is true, or addView
    // throws.
    View root = inflater.inflate(R.layout.fw_story_block__storyblock_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwStoryBlockStoryblockViewBinding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so a break leaves it naming the first missing view, checked
    // in the order container, loader, pip_cover.
    int id;
    // Any missing view breaks out to report its resource name.
    missingId: {
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.loader;
      FwProgressBar loader = ViewBindings.findChildViewById(rootView, id);
      if (loader == null) {
        break missingId;
      }

      id = R.id.pip_cover;
      View pipCover = ViewBindings.findChildViewById(rootView, id);
      if (pipCover == null) {
        break missingId;
      }

      // The root must be a FrameLayout; otherwise this cast throws ClassCastException after the
      // lookups succeed.
      return new FwStoryBlockStoryblockViewBinding((FrameLayout) rootView, container, loader,
          pipCover);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
