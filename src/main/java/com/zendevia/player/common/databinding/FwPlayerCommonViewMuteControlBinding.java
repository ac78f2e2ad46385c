/*
 * Wraps the mute control layout's two ImageViews as typed fields so callers need not look them up
 * by id. bind searches the given view's descendants for mute and then unmute, and throws naming
 * the first id it fails to find. inflate adds the layout's contents straight into a required
 * parent and then binds against that parent, so the parent becomes the binding's root.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zendevia.player.common.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonViewMuteControlBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView mute;

    @NonNull
    public final ImageView unmute;

    private FwPlayerCommonViewMuteControlBinding(@NonNull View rootView, @NonNull ImageView mute,
            @NonNull ImageView unmute) {
        this.rootView = rootView;
        this.mute = mute;
        this.unmute = unmute;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewMuteControlBinding bind(@NonNull View view) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Lookups run in a fixed order and the first miss breaks out to the throw below: with mute
        // present and unmute absent, the message names unmute.
        missingId: {
            id = R.id.mute;
            ImageView mute = ViewBindings.findChildViewById(view, id);
            if (mute == null) {
                break missingId;
            }

            id = R.id.unmute;
            ImageView unmute = ViewBindings.findChildViewById(view, id);
            if (unmute == null) {
                break missingId;
            }

            return new FwPlayerCommonViewMuteControlBinding(view, mute, unmute);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static FwPlayerCommonViewMuteControlBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // The layout is always attached to parent and bind runs on parent itself, so getRoot
        // returns that parent, not a view created from the layout.
        inflater.inflate(R.layout.fw_player_common__view_mute_control, parent);
        return bind(parent);
    }
}
