/*
 * Declares a single boolean test applied to an item's View.
 */
package com.zendevia.uikit.util.impressions;

import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface ItemViewReadyCriterion {

    boolean isItemViewReady(@NotNull View view);
}
