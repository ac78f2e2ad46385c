package com.samsung.ecomm.perfect_lib

/** The steps of a support-files download, as helpers.FileDownloader reports them. */
interface DownloadListener {
    fun onStart()

    fun onProgress(ratio: Double)

    fun onSuccess()

    fun onFailure(error: Exception)
}
