/*
 * Wraps a single share URL string read from the JSON field shareLink, and is serializable.
 */
package com.zendevia.common.feed

import com.zendevia.json.SerializedName
import java.io.Serializable

data class ShareLink(
    @SerializedName("shareLink", 0)
    val shareLink: String
) : Serializable {

    companion object {
        const val serialVersionUID = 1L
    }
}
