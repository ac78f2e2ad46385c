/*
 * Binds the fw_player_pager__fragment_player_pager layout, whose root view is itself the only
 * bound view, a PlayerPagerView. bind performs no child lookups; it casts the root, so the same
 * object is held in both rootView and playerPagerView and returned by getRoot().
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zendevia.player.pager.PlayerPagerView;
import com.zendevia.player.pager.R;

public final class FwPlayerPagerFragmentPlayerPagerBinding {

    @NonNull
    private final PlayerPagerView rootView;

    @NonNull
    public final PlayerPagerView playerPagerView;

    private FwPlayerPagerFragmentPlayerPagerBinding(
            @NonNull PlayerPagerView rootView,
            @NonNull PlayerPagerView playerPagerView
    ) {
        this.rootView = rootView;
        this.playerPagerView = playerPagerView;
    }

    @NonNull
    public static FwPlayerPagerFragmentPlayerPagerBinding bind(@NonNull View rootView) {
        // Without this check a null root would pass the cast below and yield a binding holding
        // nulls; here it fails at once with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root of any other type throws ClassCastException here.
        PlayerPagerView playerPagerView = (PlayerPagerView) rootView;


        return new FwPlayerPagerFragmentPlayerPagerBinding((PlayerPagerView) rootView, playerPagerView);
    }


    @NonNull
    public static FwPlayerPagerFragmentPlayerPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerPagerFragmentPlayerPagerBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View rootView = inflater.inflate(R.layout.fw_player_pager__fragment_player_pager, parent, false);

        if (attachToParent) {
            parent.addView(rootView);
        }

        return bind(rootView);
    }


    @NonNull
    public PlayerPagerView getRoot() {
        return rootView;
    }
}
