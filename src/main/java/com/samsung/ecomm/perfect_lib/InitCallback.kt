package com.samsung.ecomm.perfect_lib

/** The outcome of SdkUtility.initSdk. */
interface InitCallback {
    fun onInitialized()

    fun onFailure(throwable: Throwable?)
}
