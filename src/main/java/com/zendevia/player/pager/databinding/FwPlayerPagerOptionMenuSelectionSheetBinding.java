/*
 * Binds the fw_player_pager__option_menu_selection_sheet layout, whose one required child is the
 * menu RecyclerView. It is used both on its own through inflate and as a nested binding by
 * FwPlayerPagerFragmentOptionMenuSheetBinding, which passes the included root to bind.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.zendevia.player.pager.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerPagerOptionMenuSelectionSheetBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView menuRecyclerView;

    private FwPlayerPagerOptionMenuSelectionSheetBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull RecyclerView menuRecyclerView
    ) {
        this.rootView = rootView;
        this.menuRecyclerView = menuRecyclerView;
    }

    @NonNull
    public static FwPlayerPagerOptionMenuSelectionSheetBinding bind(@NonNull View rootView) {
        int i = R.id.menu_recycler_view;

        // A missing RecyclerView makes the method fall through to the throw, whose message names
        // menu_recycler_view.
        RecyclerView menuRecyclerView = ViewBindings.findChildViewById(rootView, i);
        if (menuRecyclerView != null) {

            // The root must be a ConstraintLayout or this cast throws ClassCastException.
            return new FwPlayerPagerOptionMenuSelectionSheetBinding((ConstraintLayout) rootView, menuRecyclerView);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }


    @NonNull
    public static FwPlayerPagerOptionMenuSelectionSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerPagerOptionMenuSelectionSheetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The root stays detached after inflation; parent only supplies layout params unless
        // attachToParent asks for the root to be added.
        View rootView = inflater.inflate(R.layout.fw_player_pager__option_menu_selection_sheet, parent, false);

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
