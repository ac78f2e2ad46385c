/*
 * Binds the views of the fw_player_pager__fragment_option_menu_sheet layout, including a nested
 * binding for an included selection sheet. bind looks up the children in a fixed order: back
 * button, container, the two guidelines, the powered-by image, the included container, then the
 * caption. The first null stops the chain and throws a NullPointerException naming that ID.
 * inflate creates the view tree, optionally attaches it to a parent, and then delegates to bind.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.zendevia.player.pager.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerPagerFragmentOptionMenuSheetBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnBack;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final Guideline guideline15;

    @NonNull
    public final Guideline guideline90;

    @NonNull
    public final ImageView ivPoweredBy;

    /**
     * Binding for the included sheet layout; its views are reached through this object rather than
     * as direct fields here.
     */
    @NonNull
    public final FwPlayerPagerOptionMenuSelectionSheetBinding moreOptionsContainer;

    @NonNull
    public final TextView tvCaption;

    private FwPlayerPagerFragmentOptionMenuSheetBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnBack,
            @NonNull ConstraintLayout container,
            @NonNull Guideline guideline15,
            @NonNull Guideline guideline90,
            @NonNull ImageView ivPoweredBy,
            @NonNull FwPlayerPagerOptionMenuSelectionSheetBinding moreOptionsContainer,
            @NonNull TextView tvCaption
    ) {
        this.rootView = rootView;
        this.btnBack = btnBack;
        this.container = container;
        this.guideline15 = guideline15;
        this.guideline90 = guideline90;
        this.ivPoweredBy = ivPoweredBy;
        this.moreOptionsContainer = moreOptionsContainer;
        this.tvCaption = tvCaption;
    }

    @NonNull
    public static FwPlayerPagerFragmentOptionMenuSheetBinding bind(@NonNull View rootView) {
        // i is reassigned before each lookup so the final throw reports the ID that was being
        // resolved when the chain broke; for example, if guideline_90 is absent, the message names
        // guideline_90 even though the three earlier lookups succeeded.
        int i = R.id.btn_back;

        AppCompatButton btnBack = ViewBindings.findChildViewById(rootView, i);
        if (btnBack != null) {
            i = R.id.container;

            ConstraintLayout container = ViewBindings.findChildViewById(rootView, i);
            if (container != null) {
                i = R.id.guideline_15;

                Guideline guideline15 = ViewBindings.findChildViewById(rootView, i);
                if (guideline15 != null) {
                    i = R.id.guideline_90;

                    Guideline guideline90 = ViewBindings.findChildViewById(rootView, i);
                    if (guideline90 != null) {
                        i = R.id.iv_powered_by;

                        ImageView ivPoweredBy = ViewBindings.findChildViewById(rootView, i);
                        if (ivPoweredBy != null) {
                            i = R.id.more_options_container;

                            View moreOptionsContainerView = ViewBindings.findChildViewById(rootView, i);
                            if (moreOptionsContainerView != null) {
                                // The included view is wrapped by
                                // FwPlayerPagerOptionMenuSelectionSheetBinding.bind, which throws
                                // its own NullPointerException if its menu RecyclerView is
                                // missing, before tv_caption is ever looked up; the included view
                                // must also be a ConstraintLayout or that bind fails with a
                                // ClassCastException.
                                FwPlayerPagerOptionMenuSelectionSheetBinding moreOptionsContainer = FwPlayerPagerOptionMenuSelectionSheetBinding.bind(moreOptionsContainerView);

                                i = R.id.tv_caption;

                                TextView tvCaption = ViewBindings.findChildViewById(rootView, i);
                                if (tvCaption != null) {

                                    // The root is cast to ConstraintLayout, so binding a view of
                                    // any other type fails here, after all child lookups have
                                    // succeeded.
                                    return new FwPlayerPagerFragmentOptionMenuSheetBinding(
                                            (ConstraintLayout) rootView,
                                            btnBack,
                                            container,
                                            guideline15,
                                            guideline90,
                                            ivPoweredBy,
                                            moreOptionsContainer,
                                            tvCaption
                                    );
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }


    @NonNull
    public static FwPlayerPagerFragmentOptionMenuSheetBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerPagerFragmentOptionMenuSheetBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false lets parent supply layout params while the root
        // stays detached; it is then added explicitly only when requested, which requires parent
        // to be non-null.
        View rootView = inflater.inflate(R.layout.fw_player_pager__fragment_option_menu_sheet, parent, false);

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
