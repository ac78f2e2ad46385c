/*
 * Wraps the subtitle layout, whose root is itself an AppCompatTextView exposed as liveCaption, so
 * liveCaption, getRoot and getRootView return one object. inflate creates the view and attaches it
 * only on request; bind checks it for null and casts it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewSubtitleBinding {
    @NonNull
    private final AppCompatTextView rootView;

    @NonNull
    public final AppCompatTextView liveCaption;

    private FwPlayerCommonViewSubtitleBinding(@NonNull AppCompatTextView rootView,
            @NonNull AppCompatTextView liveCaption) {
        this.rootView = rootView;
        this.liveCaption = liveCaption;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public AppCompatTextView getRootView() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewSubtitleBinding bind(@NonNull View rootView) {
        // Null is rejected with an explicit message, while a non-null root of another type fails
        // on the cast with ClassCastException.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        AppCompatTextView liveCaption = (AppCompatTextView) rootView;

        return new FwPlayerCommonViewSubtitleBinding((AppCompatTextView) rootView, liveCaption);
    }

    @NonNull
    public static FwPlayerCommonViewSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonViewSubtitleBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching the view while still letting parent, if given,
        // shape the layout params; addView then attaches it only on request.
        View root = inflater.inflate(R.layout.fw_player_common__view_subtitle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
