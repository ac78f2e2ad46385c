package com.zendevia.livestream.singlehost.internal

import com.zendevia.di.module.DiModule

/** The single-host livestream player's module; the live player (issue 10) registers into it. */
object SingleHostLivestreamPlayerModule : DiModule()
