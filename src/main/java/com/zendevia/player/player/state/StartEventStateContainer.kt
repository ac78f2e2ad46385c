/*
 * Records which playables have already had a start event reported, so each one is reported only
 * once. IMA and non-IMA starts for the same id are tracked under separate keys.
 */
package com.zendevia.player.player.state

internal class StartEventStateContainer {
    private val startReportedPlayables = mutableMapOf<String, Boolean>()

    /**
     * Example: id "abc" with isIma true is stored as "abc_ima", so it does not block the non-IMA
     * start of "abc".
     */
    private fun makeValidId(isIma: Boolean, playableId: String): String {
        return if (isIma) {
            "${playableId}_ima"
        } else {
            playableId
        }
    }

    fun canSendStartEvent(playableId: String, isIma: Boolean): Boolean {
        val id = makeValidId(isIma, playableId)
        return startReportedPlayables.containsKey(id).not()
    }

    fun onStartEventReported(playableId: String, isIma: Boolean) {
        val id = makeValidId(isIma, playableId)

        if (startReportedPlayables.containsKey(id) // if the start event was already sent
        ) {
            return
        }
        startReportedPlayables[id] = true
    }
}
