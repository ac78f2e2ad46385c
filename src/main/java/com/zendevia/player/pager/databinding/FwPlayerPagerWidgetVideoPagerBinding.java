/*
 * Binds the fw_player_pager__widget_video_pager layout, exposing its ViewPager2 and its
 * FwProgressBar. bind resolves the pager first and the progress bar second; whichever is missing
 * first is named in the thrown NullPointerException, and a root other than a ConstraintLayout
 * fails at the cast. inflate creates the tree, optionally attaches it, then binds.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.zendevia.player.pager.R;
import com.zendevia.uikit.widget.FwProgressBar;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerPagerWidgetVideoPagerBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ViewPager2 pager;

    @NonNull
    public final FwProgressBar progress;

    private FwPlayerPagerWidgetVideoPagerBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ViewPager2 pager,
            @NonNull FwProgressBar progress
    ) {
        this.rootView = rootView;
        this.pager = pager;
        this.progress = progress;
    }

    @NonNull
    public static FwPlayerPagerWidgetVideoPagerBinding bind(@NonNull View rootView) {
        int i = R.id.pager;

        ViewPager2 pager = ViewBindings.findChildViewById(rootView, i);
        if (pager != null) {
            // Reassigning i before the second lookup makes a missing progress bar report progress
            // rather than pager.
            i = R.id.progress;

            FwProgressBar progress = ViewBindings.findChildViewById(rootView, i);
            if (progress != null) {

                return new FwPlayerPagerWidgetVideoPagerBinding((ConstraintLayout) rootView, pager, progress);
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }


    @NonNull
    public static FwPlayerPagerWidgetVideoPagerBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates with a null parent and no attachment, returning a detached binding.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerPagerWidgetVideoPagerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is passed only for layout params; attaching is done below so that bind always
        // receives the inflated root, not the parent.
        View rootView = inflater.inflate(R.layout.fw_player_pager__widget_video_pager, parent, false);

        if (attachToParent) {
            parent.addView(rootView);
        }

        return bind(rootView);
    }


    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
