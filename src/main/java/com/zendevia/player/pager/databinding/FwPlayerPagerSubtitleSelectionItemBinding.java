/*
 * Binds the fw_player_pager__subtitle_selection_item layout, a ConstraintLayout root holding one
 * AppCompatButton exposed as tvSubtitleSelectionTitle. bind requires only that button; inflate
 * creates the layout and always passes its root through bind, so callers get either a complete
 * binding or an exception.
 */
package com.zendevia.player.pager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendevia.player.pager.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerPagerSubtitleSelectionItemBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The view with ID tv_subtitle_selection_title is typed as AppCompatButton, so the layout must
     * declare a view of that type or a subclass there for the lookup in bind to succeed.
     */
    @NonNull
    public final AppCompatButton tvSubtitleSelectionTitle;

    private FwPlayerPagerSubtitleSelectionItemBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton tvSubtitleSelectionTitle
    ) {
        this.rootView = rootView;
        this.tvSubtitleSelectionTitle = tvSubtitleSelectionTitle;
    }

    @NonNull
    public static FwPlayerPagerSubtitleSelectionItemBinding bind(@NonNull View rootView) {
        int i = R.id.tv_subtitle_selection_title;

        AppCompatButton tvSubtitleSelectionTitle = ViewBindings.findChildViewById(rootView, i);
        if (tvSubtitleSelectionTitle != null) {

            return new FwPlayerPagerSubtitleSelectionItemBinding((ConstraintLayout) rootView, tvSubtitleSelectionTitle);
        }
        // Reached only when the button lookup returned null; the message names
        // tv_subtitle_selection_title.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(i)));
    }


    @NonNull
    public static FwPlayerPagerSubtitleSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerPagerSubtitleSelectionItemBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToParent false keeps control of attachment in this method; a true
        // flag with a null parent fails at addView.
        View rootView = inflater.inflate(R.layout.fw_player_pager__subtitle_selection_item, parent, false);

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
