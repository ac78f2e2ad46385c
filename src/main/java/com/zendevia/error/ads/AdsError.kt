/*
 * Sealed ad error cases under FwError, so a when over AdsError can list every case.
 */
package com.zendevia.error.ads

import com.zendevia.error.FwError

sealed interface AdsError : FwError {

    object ImaAdFailed : AdsError

    data class VideoLoadFailed(val videoId: String) : AdsError

    data class PlaybackFailed(val message: String) : AdsError
}
