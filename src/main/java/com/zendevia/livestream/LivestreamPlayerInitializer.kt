package com.zendevia.livestream

import com.zendevia.di.module.DiModule

/** Supplies the DI module of a livestream player. */
interface LivestreamPlayerInitializer {
    fun getLivestreamPlayerModule(): DiModule
}
