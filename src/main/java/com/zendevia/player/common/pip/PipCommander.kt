/*
 * Contract for entering Pip with result callbacks, toggling auto-enter, and closing Pip,
 * optionally for one embed instance.
 */
package com.zendevia.player.common.pip

import com.zendevia.error.player.PipEnterError

internal interface PipCommander {
    fun enterPip(
        hasFullscreenVisibleUnit: Boolean,
        onSuccess: (Boolean) -> Unit = {},
        onError: (PipEnterError) -> Unit = {}
    )

    fun updateAutoEnter(isEnabled: Boolean)
    fun closePip(embedInstanceId: String? = null)
}
