package com.samsung.ecomm.global.shop_app

import androidx.fragment.app.FragmentActivity

/** The launcher activity; the Flutter view that it hosts is the Dart side's. */
class MainActivity : FragmentActivity() {
    companion object {
        const val TAG = "MainActivity"
    }
}
