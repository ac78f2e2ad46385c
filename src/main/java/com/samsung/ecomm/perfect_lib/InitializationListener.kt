/*
 * Adapts the init callback into a Result callback, turning a null failure cause into a generic
 * "Unknown error" exception.
 */
package com.samsung.ecomm.perfect_lib

class InitializationListener(private val callback: (Result<Unit>) -> Unit): InitCallback {
    override fun onInitialized() {
        callback.invoke(Result.success(Unit))
    }

    override fun onFailure(throwable: Throwable?) {
        callback.invoke(Result.failure(throwable ?: Exception("Unknown error")))
    }
}
