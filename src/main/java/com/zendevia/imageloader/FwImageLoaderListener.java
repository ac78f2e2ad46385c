/*
 * Callback that receives one of three actions: start, success or error.
 */
package com.zendevia.imageloader;

import org.jetbrains.annotations.NotNull;

public interface FwImageLoaderListener {
    enum Action {
        ON_START,
        ON_SUCCESS,
        ON_ERROR
    }

    void onAction(@NotNull Action action);
}
