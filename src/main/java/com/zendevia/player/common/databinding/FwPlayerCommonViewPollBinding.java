/*
 * Exposes the poll layout's prompt, options list and inner container as typed fields over a
 * FrameLayout root. inflate creates the layout against an optional parent, attaches it only on
 * request, then hands the new root to bind. bind resolves the three children by id in a fixed
 * order and throws naming the first id it cannot find, so a returned binding has every field set.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevia.player.common.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonViewPollBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final RecyclerView optionsRecyclerView;

    @NonNull
    public final TextView prompt;

    private FwPlayerCommonViewPollBinding(@NonNull FrameLayout rootView,
            @NonNull ConstraintLayout container, @NonNull RecyclerView optionsRecyclerView,
            @NonNull TextView prompt) {
        this.rootView = rootView;
        this.container = container;
        this.optionsRecyclerView = optionsRecyclerView;
        this.prompt = prompt;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewPollBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Order matters only for the error: if container exists but optionsRecyclerView does not,
        // the block exits there, prompt is never looked up, and the message names
        // optionsRecyclerView.
        missingId: {
            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.optionsRecyclerView;
            RecyclerView optionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (optionsRecyclerView == null) {
                break missingId;
            }

            id = R.id.prompt;
            TextView prompt = ViewBindings.findChildViewById(rootView, id);
            if (prompt == null) {
                break missingId;
            }

            // The root cast is reached only after all three lookups succeed, so a root that is not
            // a FrameLayout throws ClassCastException here.
            return new FwPlayerCommonViewPollBinding((FrameLayout) rootView, container, optionsRecyclerView, prompt);
        }
        // getResourceName turns the numeric id into its readable resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FwPlayerCommonViewPollBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonViewPollBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // false means parent, if given, only shapes the layout params; attaching happens through
        // addView below and needs a non-null parent.
        View root = inflater.inflate(R.layout.fw_player_common__view_poll, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
