/*
 * Plain data for the SDK facade: the start-up options with their defaults, the result that wraps
 * them, and an ad badge's text type.
 */
package com.torbedex.bridge.models

import com.torbedex.bridge.models.enums.FWPlayerLaunchBehavior

data class FWSDKInitOptionsModel(
    val playerLaunchBehavior: FWPlayerLaunchBehavior? = null,
    val autoPlayOnComplete: Boolean = false,
    val enableCache: Boolean = true,
    val maxCacheSizeInBytes: Long = 100L * 1024 * 1024,
)

data class FWSdkInitResultModel(val options: FWSDKInitOptionsModel)

data class FWAdBadgeConfigModel(val badgeTextType: String? = null)
