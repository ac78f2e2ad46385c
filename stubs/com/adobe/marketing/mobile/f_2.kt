// Stand-in for the obfuscated Adobe SDK class through which a received push is tracked (not served): `d` tracks
// the receipt of a notification given its `_mId` and `_dId`.
package com.adobe.marketing.mobile

object f_2 {
    fun d(trackInfo: Map<String, String>) = AdobeSdk.track("receive", trackInfo)
}
