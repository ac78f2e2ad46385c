package com.zendevia.sdk

/**
 * Callers learn whether the player opened; only Failure carries a reason.
 */
sealed class PlayerLaunchResult {
    /**
     * Used when player was successfully launched
     */
    object Success : PlayerLaunchResult()

    /**
     * Used when player was not launched for some reason
     * @param message - text description of the reason
     */
    class Failure(val message: String) : PlayerLaunchResult()
}
