package com.zendevia.player.errors

/**
 * A data class representing an error that occurred during player operation.
 *
 * @property code The error code representing the specific error.
 * @property message A message describing the error.
 * @property throwable The optional throwable associated with the error.
 */
data class PlayerError(
    val code: Int,
    val message: String,
    val throwable: Throwable?,
)
