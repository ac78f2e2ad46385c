/*
 * Optional embed instance id plus an SDK Pip flag, defaulting to null and false.
 */
package com.zendevia.player.common.pip.model

data class PipConfig(
    val embedInstanceId: String? = null,
    val isPipEnabledBySdk: Boolean = false,
)
