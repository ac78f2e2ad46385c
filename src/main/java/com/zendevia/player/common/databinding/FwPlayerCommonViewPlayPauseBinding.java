/*
 * Holds the play/pause layout, a single ImageView that is also the root, so btnPlayPause, getRoot
 * and getRootView refer to the same instance. Both inflate overloads lead to bind, which needs no
 * id lookup because the wanted view is the root itself.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewPlayPauseBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView btnPlayPause;

    private FwPlayerCommonViewPlayPauseBinding(@NonNull ImageView rootView,
            @NonNull ImageView btnPlayPause) {
        this.rootView = rootView;
        this.btnPlayPause = btnPlayPause;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public ImageView getRootView() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewPlayPauseBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // The same reference fills both constructor arguments, and a root that is not an ImageView
        // makes this cast throw ClassCastException.
        ImageView btnPlayPause = (ImageView) rootView;

        return new FwPlayerCommonViewPlayPauseBinding((ImageView) rootView, btnPlayPause);
    }

    @NonNull
    public static FwPlayerCommonViewPlayPauseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonViewPlayPauseBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, parent must be non-null because addView is called on it; the
        // one-argument overload passes null and false, which gives a detached view.
        View root = inflater.inflate(R.layout.fw_player_common__view_play_pause, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
