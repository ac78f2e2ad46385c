/*
 * Wraps the title layout, a lone TextView root that doubles as the title field, so title, getRoot
 * and getRootView share one reference. Both inflate overloads lead to bind, which casts without
 * any id search.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zendevia.player.common.R;

public final class FwPlayerCommonViewTitleBinding {
    @NonNull
    private final TextView rootView;

    @NonNull
    public final TextView title;

    private FwPlayerCommonViewTitleBinding(@NonNull TextView rootView, @NonNull TextView title) {
        this.rootView = rootView;
        this.title = title;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public TextView getRootView() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewTitleBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No lookup is needed because the title is the root; a root that is not a TextView throws
        // ClassCastException on this cast.
        TextView title = (TextView) rootView;

        return new FwPlayerCommonViewTitleBinding((TextView) rootView, title);
    }

    @NonNull
    public static FwPlayerCommonViewTitleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonViewTitleBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // Attaching happens through addView after inflation, so attachToParent true needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.fw_player_common__view_title, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
