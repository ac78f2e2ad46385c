/*
 * Supplies an ImageLoader to the DI system as a function of a ParametersHolder. Each call prefers
 * a loader registered in the global scope under a host-app qualifier. Only when there is none does
 * it build a Firework loader.
 */
package com.zendevia.imageloading.firework

import android.content.Context
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.imageloading.ImageLoader

internal class ImageLoaderProvider(
    private val module: DiModule
) : (ParametersHolder) -> ImageLoader {

    override fun invoke(parameters: ParametersHolder): ImageLoader {
        val hostAppImageLoader = GlobalDiScope.provideOrNull<ImageLoader>(
            createKey("HOST_APP_IMAGE_LOADER_QUALIFIER", ImageLoader::class.java),
            ParametersHolder()
        )
        // The module's Context is resolved only on this fallback path, so a registered host loader
        // means no Context lookup happens.
        return hostAppImageLoader ?: FireworkImageLoaderFactory.createInstance(
            context = module.provide<Context>(createKey("", Context::class.java), ParametersHolder())
        )
    }
}
