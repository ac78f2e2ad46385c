/*
 * Sharing error cases under FwError; each carries a message with a default text that a caller can
 * override.
 */
package com.zendevia.error.sharecontent

import com.zendevia.error.FwError

sealed interface ShareContentError : FwError {
    /**
     * Declared on the interface, so callers can read the message without matching the subtype.
     */
    val message: String

    data class SharingFailed(
        override val message: String = "Failed to share feed item"
    ) : ShareContentError
    data class EmptyShareUrl(
        override val message: String = "Share url is empty"
    ) : ShareContentError
}
