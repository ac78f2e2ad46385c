package com.samsung.ecomm.global.shop_app

import android.content.Context
import android.content.Intent
import com.samsung.android.sdk.smp.SmpSppReceiver

/** The app's SPP receiver: registration results and SMP messages go to the SMP SDK. */
class ShopSppReceiver : SmpSppReceiver() {
    override fun onRegistrationResult(context: Context, data: Intent) {
        // General (non-SMP) SPP messages: this app sends none.
        android.util.Log.i("ShopSppReceiver", "general SPP message ${data.action}")
    }
}
