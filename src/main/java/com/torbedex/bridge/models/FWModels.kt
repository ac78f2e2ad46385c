package com.torbedex.bridge.models

import com.torbedex.bridge.models.enums.FWPlayerLaunchBehavior

data class FWSDKInitOptionsModel(
    val playerLaunchBehavior: FWPlayerLaunchBehavior? = null,
)

data class FWSdkInitResultModel(val options: FWSDKInitOptionsModel)

data class FWAdBadgeConfigModel(val badgeTextType: String? = null)
