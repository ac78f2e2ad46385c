package com.samsung.ecomm.global.shop_app

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.cyvevia.TorbeDexHolder

/** The launcher activity; the Flutter view that it hosts is the Dart side's. */
class MainActivity : FragmentActivity() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(TorbeDexHolder.implementation.wrapContext(base))
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
