/*
 * Binds the fw_player_pager__menu_selection_item layout: an arrow image, a title-end barrier, and
 * two text views for a title and a selection result. bind resolves the four children in that order
 * (arrow, barrier, result, title), and the first missing one ends the chain with a
 * NullPointerException naming its ID. inflate produces the view tree and routes it through bind,
 * so both entry points enforce the same required views.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendevia.player.pager.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerPagerMenuSelectionItemBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatImageView ivArrowRight;

    @NonNull
    public final Barrier titleEndBarrier;

    @NonNull
    public final AppCompatTextView tvOptionMenuSelectionResult;

    @NonNull
    public final AppCompatTextView tvOptionMenuSelectionTitle;

    private FwPlayerPagerMenuSelectionItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView ivArrowRight,
            @NonNull Barrier titleEndBarrier,
            @NonNull AppCompatTextView tvOptionMenuSelectionResult,
            @NonNull AppCompatTextView tvOptionMenuSelectionTitle
    ) {
        this.rootView = rootView;
        this.ivArrowRight = ivArrowRight;
        this.titleEndBarrier = titleEndBarrier;
        this.tvOptionMenuSelectionResult = tvOptionMenuSelectionResult;
        this.tvOptionMenuSelectionTitle = tvOptionMenuSelectionTitle;
    }

    @NonNull
    public static FwPlayerPagerMenuSelectionItemBinding bind(@NonNull View rootView) {
        // i tracks the ID currently being resolved and the final throw reads it, so if
        // tv_option_menu_selection_result is absent the message names it, not the arrow or barrier
        // that were already found.
        int i = R.id.iv_arrow_right;

        AppCompatImageView ivArrowRight = ViewBindings.findChildViewById(rootView, i);
        if (ivArrowRight != null) {
            i = R.id.titleEndBarrier;

            Barrier titleEndBarrier = ViewBindings.findChildViewById(rootView, i);
            if (titleEndBarrier != null) {
                i = R.id.tv_option_menu_selection_result;

                AppCompatTextView tvOptionMenuSelectionResult = ViewBindings.findChildViewById(rootView, i);
                if (tvOptionMenuSelectionResult != null) {
                    i = R.id.tv_option_menu_selection_title;

                    AppCompatTextView tvOptionMenuSelectionTitle = ViewBindings.findChildViewById(rootView, i);
                    if (tvOptionMenuSelectionTitle != null) {

                        // The root must be a ConstraintLayout; otherwise this cast throws
                        // ClassCastException once all four children are found.
                        return new FwPlayerPagerMenuSelectionItemBinding(
                                (ConstraintLayout) rootView,
                                ivArrowRight,
                                titleEndBarrier,
                                tvOptionMenuSelectionResult,
                                tvOptionMenuSelectionTitle
                        );
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }


    @NonNull
    public static FwPlayerPagerMenuSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Convenience overload with no parent, so the inflated root carries no parent-derived
        // layout params and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerPagerMenuSelectionItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches; the root is added to parent manually only when
        // attachToParent is true, which then requires a non-null parent.
        View rootView = inflater.inflate(R.layout.fw_player_pager__menu_selection_item, parent, false);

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
