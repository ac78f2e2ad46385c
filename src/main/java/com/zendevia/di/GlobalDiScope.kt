package com.zendevia.di

import com.zendevia.di.scope.DefaultDiScope

/** The root scope: what the SDK registers at start-up (the context, the host's image loader). */
object GlobalDiScope : DefaultDiScope("GLOBAL_SCOPE")
