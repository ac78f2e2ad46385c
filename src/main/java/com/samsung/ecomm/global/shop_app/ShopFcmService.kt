package com.samsung.ecomm.global.shop_app

import com.google.firebase.messaging.RemoteMessage
import com.samsung.android.sdk.smp.SmpFcmService

/**
 * The app's one FCM service (MESSAGING_EVENT): SMP messages ("ppmt" in the data) and tokens go to
 * the SMP SDK through SmpFcmService; every other message comes to [handleNotification].
 */
class ShopFcmService : SmpFcmService() {
    override fun handleNotification(remotemessage: RemoteMessage) {
        // General (non-SMP) messages: handed to the Adobe bridge (AdobeFCMService) at merge time.
        android.util.Log.i("ShopFcmService", "general message from ${remotemessage.from}: ${remotemessage.data}")
    }
}
