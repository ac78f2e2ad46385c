package com.samsung.ecomm.global.shop_app

import android.content.Context
import android.content.res.Configuration
import unnamed.ATTStatus
import unnamed.PlatformBridgeApi
import unnamed.UIMode

/**
 * The Android side of the platform bridge. The UI mode is the device's night mode; app-tracking
 * transparency is an iOS prompt that Android does not have, so tracking stands authorised and a
 * request answers at once.
 */
class PlatformBridge(private val context: Context) : PlatformBridgeApi {
    override fun getCurrentUIMode(): UIMode {
        val night = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        return if (night == Configuration.UI_MODE_NIGHT_YES) UIMode.DARK else UIMode.LIGHT
    }

    override fun getATTStatus(): ATTStatus = ATTStatus.AUTHORIZED

    override fun requestATT(callback: (Result<ATTStatus>) -> Unit) = callback(Result.success(getATTStatus()))
}
