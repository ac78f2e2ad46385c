/*
 * Keeps one process-wide ImageLoader in a static field, so a loader stored once can be read later
 * through INSTANCE.
 */
package com.torbedex.bridge.utils;

import com.zendevia.imageloading.ImageLoader;

import org.jetbrains.annotations.NotNull;

public final class FWImageLoaderUtil {
    @NotNull
    public static final FWImageLoaderUtil INSTANCE = new FWImageLoaderUtil();
    /**
     * Stays null until setImageLoader runs, and each later call replaces the previous loader.
     */
    private static ImageLoader imageLoader;

    private FWImageLoaderUtil() {
    }

    public final ImageLoader getImageLoader() {
        return imageLoader;
    }

    public final void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

}
