/*
 * Turns a bitmap and its load options into a non-null result bitmap.
 */
package com.zendevia.imageloader;

import android.graphics.Bitmap;

import org.jetbrains.annotations.NotNull;

public interface FwImageLoaderTransformer {
    @NotNull
    Bitmap transform(@NotNull Bitmap bitmap, @NotNull FwImageLoaderOption options);
}
