package com.zendevia.common

import com.zendevia.di.module.DiModule

/** How a video fills its container. */
enum class PlayerMode { FIT_MODE, FULL_BLEED_MODE }

enum class ResizeMode { FIT, ZOOM, FILL }

typealias DiModuleConfig = DiModule.() -> Unit

/** A duration in seconds (none: 0) as milliseconds. */
fun Double?.secondsToMillis(): Long = ((this ?: 0.0) * 1000).toLong()
