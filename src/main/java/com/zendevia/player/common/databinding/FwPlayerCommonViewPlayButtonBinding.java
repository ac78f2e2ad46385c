/*
 * Wraps the play button layout, whose root view is itself the ImageView, so getRoot, getRootView
 * and btnPlayPause all return one object. Both inflate overloads build the view, attach it only on
 * request, and pass it to bind, which checks it for null and casts it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewPlayButtonBinding {
    @NonNull
    private final ImageView rootView;

    @NonNull
    public final ImageView btnPlayPause;

    private FwPlayerCommonViewPlayButtonBinding(@NonNull ImageView rootView,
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
    public static FwPlayerCommonViewPlayButtonBinding bind(@NonNull View rootView) {
        // A non-null root that is not an ImageView fails on the cast below with
        // ClassCastException, not with a missing-id message.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ImageView btnPlayPause = (ImageView) rootView;

        return new FwPlayerCommonViewPlayButtonBinding((ImageView) rootView, btnPlayPause);
    }

    @NonNull
    public static FwPlayerCommonViewPlayButtonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonViewPlayButtonBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Passing false lets parent supply layout params without attaching the view; addView
        // attaches it only when asked, and that step requires a non-null parent.
        View root = inflater.inflate(R.layout.fw_player_common__view_play_button, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
