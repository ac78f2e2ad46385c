package com.zendevia.error

/** Gets the errors of an SDK component. */
fun interface FwErrorListener {
    fun onFwError(error: FwError)
}
