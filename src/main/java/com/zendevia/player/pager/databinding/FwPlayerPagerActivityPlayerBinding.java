/*
 * Holds typed references to the views of the fw_player_pager__activity_player layout. inflate
 * builds the view tree and hands its root to bind, which looks up each required child by ID and
 * fails fast with a NullPointerException naming the first one missing. The root also serves as
 * mainContainer, so a layout whose root is not a FrameLayout fails with a ClassCastException in
 * bind.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.zendevia.player.pager.R;
import com.zendevia.uikit.widget.FwProgressBar;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerPagerActivityPlayerBinding {

    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout container;

    @NonNull
    public final FwProgressBar loader;

    @NonNull
    public final FrameLayout mainContainer;

    private FwPlayerPagerActivityPlayerBinding(
            @NonNull FrameLayout rootView,
            @NonNull FrameLayout container,
            @NonNull FwProgressBar loader,
            @NonNull FrameLayout mainContainer
    ) {
        this.rootView = rootView;
        this.container = container;
        this.loader = loader;
        this.mainContainer = mainContainer;
    }

    @NonNull
    public static FwPlayerPagerActivityPlayerBinding bind(@NonNull View rootView) {
        // i always holds the ID being looked up, so the exception below names the first ID for
        // which ViewBindings.findChildViewById returned null.
        int i = R.id.container;

        FrameLayout container = ViewBindings.findChildViewById(rootView, i);
        if (container != null) {
            i = R.id.loader;

            FwProgressBar loader = ViewBindings.findChildViewById(rootView, i);
            if (loader != null) {
                // The root view is itself exposed as mainContainer, so mainContainer and getRoot()
                // return the same object.
                FrameLayout mainContainer = (FrameLayout) rootView;


                return new FwPlayerPagerActivityPlayerBinding(
                        (FrameLayout) rootView,
                        container,
                        loader,
                        mainContainer
                );
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }


    @NonNull
    public static FwPlayerPagerActivityPlayerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is
        // never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerPagerActivityPlayerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false so the inflated root, not the parent, is returned;
        // parent still supplies layout params, and the root is attached by hand below, which needs
        // a non-null parent.
        View rootView = inflater.inflate(R.layout.fw_player_pager__activity_player, parent, false);

        if (attachToParent) {
            parent.addView(rootView);
        }

        return bind(rootView);
    }


    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }
}
