/*
 * Wraps the imported perfectlib try-on SDK for watch and ring products in one singleton that turns
 * its callback APIs into CompletableDeferred results or Result callbacks. initSdk points the SDK
 * at the model folder found under filesDir/WatchVto for the chosen device kind. createHandCam
 * supplies the HandCam that createRingApplier and createWatchApplier take, and the apply,
 * finger-position and clear calls work through the appliers those methods cache. downloadFile and
 * checkFileUpdate manage the downloaded model folders that initSdk reads. Logging goes out as
 * package-local broadcasts, and the two SKU syncs turn server product lists into VtoProduct
 * entries.
 */
package com.samsung.ecomm.perfect_lib

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.HttpResponseCache
import com.renvivel.perfectlib.CameraView
import com.renvivel.perfectlib.Configuration
import com.renvivel.perfectlib.EffectId
import com.renvivel.perfectlib.Functionality
import com.renvivel.perfectlib.HandCam
import com.renvivel.perfectlib.Path
import com.renvivel.perfectlib.PerfectEffect
import com.renvivel.perfectlib.ProductInfo
import com.renvivel.perfectlib.RingParameter
import com.renvivel.perfectlib.RingPosition
import com.renvivel.perfectlib.GalreTiaApplier
import com.renvivel.perfectlib.SkuHandler
import com.renvivel.perfectlib.VtoSetting
import com.renvivel.perfectlib.WatchVtoApplier
import files.FileUtils
import com.samsung.ecomm.perfect_lib.DownloadListener
import helpers.FileDownloader
import com.samsung.ecomm.perfect_lib.InitCallback
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import unnamed.AssuranceLevel
import unnamed.DownloadCallbackApi
import unnamed.MessageKind
import unnamed.VtoProduct

object SdkUtility {

    /**
     * Cached SDK objects shared by the create methods, which fill them, the effect methods, which
     * read them, and reset, which clears them.
     */
    private var watchApplier: WatchVtoApplier? = null
    private var ringApplier: GalreTiaApplier? = null
    private var handCam: HandCam? = null

    /**
     * Sends the log line as a broadcast rather than writing it, so any receiver for this action
     * inside the app decides what to do with it.
     */
    fun logMessage(applicationContext: Context, logLevel: AssuranceLevel, message: String) {
        val intent: Intent = Intent()
        intent.apply {
            putExtra("MESSAGE_TYPE", "LOG_MESSAGE")
            putExtra("LOG_LEVEL", logLevel.toString())
            putExtra("LOG_CONTENT", message)
            // Setting the package limits delivery to receivers in this same app.
            `package` = applicationContext.packageName
            action = "com.perfect_lib.MESSAGE_PIPE"
        }
        applicationContext.sendBroadcast(intent)
    }

    /**
     * Installs the platform HttpResponseCache in cacheDir/http so the SDK's HTTP traffic can reuse
     * cached responses.
     */
    fun enableHttpCache(applicationContext: Context) {
        val httpCacheDir = File(applicationContext.cacheDir, "http")
        // 10 * 1024 * 1024 = 10,485,760 bytes, that is 10 MiB.
        val httpCacheSize = 10L * 1024 * 1024
        try {
            HttpResponseCache.install(httpCacheDir, httpCacheSize)
            logMessage(applicationContext, AssuranceLevel.INFO, "SdkUtility [enableHttpCache] success")
        } catch (e: IOException) {
            logMessage(applicationContext, AssuranceLevel.ERROR, "SdkUtility [enableHttpCache] failed")
        }
    }

    /**
     * Builds the parent folder for a device's model folders: filesDir/WatchVto/RingSupportFiles
     * for RING and filesDir/WatchVto/SupportFiles for WATCH.
     */
    private fun getSupportDirectory(context: Context, device: MessageKind): String {
        return when (device) {
            MessageKind.RING -> {
                context.filesDir.path + "/WatchVto/RingSupportFiles"
            }
            MessageKind.WATCH -> {
                context.filesDir.path + "/WatchVto/SupportFiles"
            }
        }
    }

    /**
     * Returns the name of the model folder currently installed for the device, or null when the
     * support directory is missing, cannot be listed or holds no subdirectory.
     */
    private fun getSupportFileName(context: Context, device: MessageKind): String? {
        val path = when (device) {
            MessageKind.RING -> {
                "/RingSupportFiles"
            }
            MessageKind.WATCH -> {
                "/SupportFiles"
            }
        }
        val rawDir = File(context.filesDir.path + "/WatchVto" + path)
        return if (rawDir.exists() && rawDir.isDirectory) {
            // listFiles returns null on an I/O error, and that case is treated the same as having
            // no folder.
            val supportFiles = rawDir.listFiles() ?: return null
            var folder: File? = null
            // Takes the first subdirectory found and ignores plain files. java.io.File gives no
            // ordering guarantee, so if several folders exist, which one wins is not fixed.
            for (file in supportFiles) {
                if (file.isDirectory) {
                    folder = file
                    break
                }
            }
            folder?.name
        } else {
            null
        }
    }

    private fun getFileName(url: String, withExtension: Boolean = false): String? {
        val uri = Uri.parse(url)
        val fileName = uri.lastPathSegment
        return if (withExtension) {
            fileName
        } else {
            // substringBefore cuts at the first dot and returns the whole segment when there is
            // none, so "model" stays "model".
            fileName?.substringBefore(".")
        }
    }

    private fun deleteDirectory(directoryPath: String) {
        val targetDirectory = File(directoryPath)
        FileUtils.deleteRecursively(targetDirectory)
    }

    /**
     * Each of these three error objects completes the given deferred exceptionally with a hint
     * about which setup call to make first. invoke returns false if the deferred was already
     * completed.
     */
    private class NotCreatedError(private val deferred: CompletableDeferred<Unit>) : () -> Boolean {
        override fun invoke(): Boolean {
            val message = "SdkUtility VTO Applier not created, try calling SDKUtility.setupApplier() first"
            return deferred.completeExceptionally(Throwable(Exception(message)))
        }
    }

    private class RingNotCreatedError(private val deferred: CompletableDeferred<Unit>) : () -> Boolean {
        override fun invoke(): Boolean {
            val message = "SdkUtility Ring VTO Applier not created, try calling SDKUtility.setupRingApplier() first"
            return deferred.completeExceptionally(Throwable(Exception(message)))
        }
    }

    private class WatchNotCreatedError(private val deferred: CompletableDeferred<Unit>) : () -> Boolean {
        override fun invoke(): Boolean {
            val message = "SdkUtility Watch VTO Applier not created, try calling SDKUtility.setupWatchApplier() first"
            return deferred.completeExceptionally(Throwable(Exception(message)))
        }
    }

    // Replies to the download callbacks need no handling
    object IgnoreResult : (Result<Unit>) -> Unit {
        override fun invoke(result: Result<Unit>) {
        }
    }

    /**
     * Each of the four objects below is passed to the matching DownloadCallbackApi method in
     * downloadFile and, like IgnoreResult, discards the Result it is given.
     */
    object DownloadProgressHandler : (Result<Unit>) -> Unit {
        override fun invoke(result: Result<Unit>) {
        }
    }

    object DownloadFailedHandler : (Result<Unit>) -> Unit {
        override fun invoke(result: Result<Unit>) {
        }
    }

    object DownloadStartHandler : (Result<Unit>) -> Unit {
        override fun invoke(result: Result<Unit>) {
        }
    }

    object DownloadSuccessHandler : (Result<Unit>) -> Unit {
        override fun invoke(result: Result<Unit>) {
        }
    }

    /**
     * Moves an already-applied ring to a new finger in two asynchronous steps: first it reads the
     * effect IDs currently on the ring applier, then it re-applies them at the new position. The
     * deferred completes after the second step succeeds.
     */
    fun setFingerPosition(ringPosition: RingPosition): CompletableDeferred<Unit> {
        val deferred = CompletableDeferred<Unit>()
        ringApplier?.getEffectIds(object : GalreTiaApplier.EffectIdCallback {
            override fun onFailure(error: Throwable?) {
                val message = "SdkUtility Failed to set finger position, error: $error"
                deferred.completeExceptionally(Throwable(Exception(message)))
            }

            override fun onSuccess(idList: MutableList<EffectId>?) {
                // A null ID list is reported as no ring effect having been applied yet, so
                // applyRingEffect has to succeed before this is called.
                if (idList == null) {
                    deferred.completeExceptionally(Throwable(Exception("SdkUtility call applyRingEffect before calling setFingerPosition")))
                    return
                }
                // Only the single given position is passed, together with every effect ID that was
                // returned.
                ringApplier?.setRingPositionAndApply(
                    idList,
                    listOf(ringPosition),
                    object : GalreTiaApplier.ApplyCallback {
                        override fun onFailure(error: Throwable?) {
                            val message = "SdkUtility Failed to set finger position, error: $error"
                            deferred.completeExceptionally(Throwable(Exception(message)))
                        }

                        // The rendered bitmap is not used. Only success is signalled.
                        override fun onSuccess(bitmap: Bitmap?) {
                            deferred.complete(Unit)
                        }
                    })
            }
        })
        return deferred
    }

    /**
     * Builds one VtoSetting for the product guid with a RingParameter holding the finger position,
     * then applies it through the cached ring applier.
     */
    fun applyRingEffect(guid: String, ringPosition: RingPosition): CompletableDeferred<Unit> {
        val deferred = CompletableDeferred<Unit>()
        val vtoSettings = VtoSetting.builder().apply {
            setProductGuid(guid)
            setParameter(RingParameter.builder().apply {
                ringPosition(ringPosition)
            }.build())
        }.build()
        // The elvis branch runs when the safe call yields null, which includes the case where no
        // ring applier has been created. That case fails the deferred with the setupRingApplier
        // hint.
        ringApplier?.apply(listOf(vtoSettings), object : GalreTiaApplier.ApplyCallback {
            override fun onSuccess(bitmap: Bitmap?) {
                deferred.complete(Unit)
            }

            override fun onFailure(throwable: Throwable) {
                val message = "SdkUtility Failed to apply effect with guid: $guid, error: $throwable"
                deferred.completeExceptionally(Throwable(Exception(message)))
            }
        }) ?: RingNotCreatedError(deferred).invoke()

        return deferred
    }

    /**
     * The same guid is set as both product and SKU guid, so a watch is applied as a single product
     * with a single matching SKU.
     */
    fun applyWatchEffect(guid: String): CompletableDeferred<Unit> {
        val deferred = CompletableDeferred<Unit>()
        val vtoSettings = VtoSetting.builder().apply {
            setProductGuid(guid)
            setSkuGuid(guid)
        }.build()
        watchApplier?.apply(listOf(vtoSettings), object : WatchVtoApplier.ApplyCallback {
            override fun onSuccess(bitmap: Bitmap?) {
                deferred.complete(Unit)
            }

            override fun onFailure(throwable: Throwable) {
                val message = "SdkUtility Failed to apply effect with guid: $guid, error: $throwable"
                deferred.completeExceptionally(Throwable(Exception(message)))
            }
        }) ?: WatchNotCreatedError(deferred).invoke()

        return deferred
    }

    /**
     * Clears effects through the watch applier only. Ring effects on ringApplier are not touched
     * here.
     */
    fun clearAppliedEffects(): CompletableDeferred<Unit> {
        val deferred = CompletableDeferred<Unit>()
        watchApplier?.clearAllEffects(object : WatchVtoApplier.ApplyCallback {
            override fun onSuccess(bitmap: Bitmap?) {
                deferred.complete(Unit)
            }

            override fun onFailure(throwable: Throwable) {
                deferred.completeExceptionally(Throwable(Exception("SdkUtility Failed to clear applied effects, error: $throwable")))
            }
        })
            ?: NotCreatedError(deferred).invoke()
        return deferred
    }

    /**
     * Returns the cached HandCam at once when one exists. Otherwise it creates one for the given
     * CameraView and caches it only on success, so a failed attempt can simply be retried.
     */
    fun createHandCam(cameraView: CameraView): Deferred<HandCam> {
        val deferred = CompletableDeferred<HandCam>()
        if (handCam != null) {
            deferred.complete(handCam!!)
        } else {
            try {
                // Exceptions thrown synchronously by create are caught below, while asynchronous
                // failures arrive through onFailure. Both paths fail the same deferred.
                HandCam.create(cameraView, object : HandCam.CreateCallback {
                    override fun onSuccess(hand: HandCam) {
                        handCam = hand
                        deferred.complete(hand)
                    }

                    override fun onFailure(error: Throwable?) {
                        deferred.completeExceptionally(Throwable(error))
                    }
                })
            } catch (e: Exception) {
                deferred.completeExceptionally(Throwable(e))
            }
        }

        return deferred
    }

    /**
     * Works like createHandCam: an existing ring applier is returned as-is, whatever HandCam is
     * passed now. A new applier is cached only when creation succeeds.
     */
    fun createRingApplier(handCam: HandCam?): Deferred<GalreTiaApplier> {
        val deferred = CompletableDeferred<GalreTiaApplier>()
        if (ringApplier != null) {
            deferred.complete(ringApplier!!)
        } else {
            GalreTiaApplier.create(handCam, object : GalreTiaApplier.CreateCallback {
                override fun onSuccess(applier: GalreTiaApplier) {
                    ringApplier = applier
                    deferred.complete(applier)
                }

                override fun onFailure(error: Throwable?) {
                    deferred.completeExceptionally(Throwable(error))
                }
            })
        }

        return deferred
    }

    /**
     * Unlike the ring version, this method does not check the cache. Every call creates a new
     * watch applier and replaces watchApplier once creation succeeds.
     */
    fun createWatchApplier(handCam: HandCam?): Deferred<WatchVtoApplier> {
        val deferred = CompletableDeferred<WatchVtoApplier>()
        WatchVtoApplier.create(handCam, object : WatchVtoApplier.CreateCallback {
            override fun onSuccess(applier: WatchVtoApplier) {
                watchApplier = applier
                deferred.complete(applier)
            }

            override fun onFailure(error: Throwable?) {
                deferred.completeExceptionally(Throwable(error))
            }
        })
        return deferred
    }

    /**
     * Drops all three cached references so the next create calls build fresh instances. Appliers
     * that are in use elsewhere are not released here.
     */
    fun reset() {
        ringApplier = null
        watchApplier = null
        handCam = null
    }

    /**
     * Starts a background download of the model archive to supportDir/<folder>/<archive> and
     * reports progress through downloadCallback. Any error while preparing the download is
     * reported once through onFailure.
     */
    fun downloadFile(
        context: Context,
        url: String,
        downloadCallback: DownloadCallbackApi?
    ) {
        try {
            // The current folder name is read before the download starts, so onSuccess can tell an
            // older model folder apart from the new one.
            val supportFileName =
                getSupportFileName(context, PerfectLib.getDevice()!!)
            // The folder name is the last URL path segment up to its first dot. For example,
            // ".../model_v2.zip" gives folder "model_v2", archiveName "model_v2.zip" and the file
            // path supportDir/model_v2/model_v2.zip. For "a.b.zip" the folder is "a".
            val downloadFolder =
                getFileName(url)
                    ?: throw Exception("Unable to read file name from url $url")
            val archiveName = getFileName(url, true)
                ?: throw Exception("Unable to read file name from url $url")
            val outputFolder =
                getSupportDirectory(context, PerfectLib.getDevice()!!) + "/" + downloadFolder
            // The archive name keeps its extension while the folder name does not, so the archive
            // sits inside a folder named after itself.
            val file = File(outputFolder, archiveName)
            val listener: DownloadListener = object : DownloadListener {
                override fun onStart() {
                    downloadCallback?.onStart(DownloadStartHandler)
                }

                override fun onProgress(ratio: Double) {
                    downloadCallback?.onProgress(ratio, DownloadProgressHandler)
                }

                override fun onSuccess() {
                    // After a successful download, the previously installed folder is deleted only
                    // when its name differs from the new one. This leaves just the newly
                    // downloaded model folder for the device. With "model_v1" installed and
                    // "model_v2.zip" downloaded, the folder model_v1 is removed.
                    supportFileName?.takeIf { it != downloadFolder }?.run {
                        val oldOutputFile =
                            getSupportDirectory(
                                context, PerfectLib.getDevice()!!
                            ) + "/" + supportFileName
                        deleteDirectory(oldOutputFile)
                    }
                    downloadCallback?.onSuccess(DownloadSuccessHandler)
                }

                // On failure, the new target folder is removed so that no partial archive is left
                // for getSupportFileName to pick up.
                override fun onFailure(error: Exception) {
                    val outputFile: String =
                        getSupportDirectory(
                            context, PerfectLib.getDevice()!!
                        ) + "/" + downloadFolder
                    deleteDirectory(outputFile)
                    downloadCallback?.onFailure("Failed to download file", error.toString(), DownloadFailedHandler)
                }
            }
            // The download runs on a new thread, so this method returns before any listener
            // callback fires.
            val downloader = FileDownloader(url, listener, file)
            val thread = Thread(downloader)
            thread.start()
        } catch (e: Exception) {
            // Reached when the device is null, when a name cannot be read from the URL, or when
            // the thread cannot be started. No listener callbacks have fired in these cases.
            downloadCallback?.onFailure("Failed to download file", e.toString(), IgnoreResult)
        }
    }

    /**
     * Reports true when the URL's base file name differs from the installed folder name, including
     * when no folder is installed (null). For example, a URL ending "model_v3.zip" against
     * installed "model_v2" gives true, and against "model_v3" gives false.
     */
    fun checkFileUpdate(
        applicationContext: Context,
        device: MessageKind,
        url: String,
        callback: (Result<Boolean>) -> Unit
    ) {
        try {
            val fileName = getFileName(url)
                ?: throw Exception("Unable to read file name from url $url")
            val currentFileName = getSupportFileName(applicationContext, device)
            callback(Result.success(fileName != currentFileName))
        } catch (e: Exception) {
            callback(Result.failure(e))
        }
    }

    /**
     * Initialises the SDK with the config file for the device kind and the installed model folder
     * as its model path. Country, locale and cache size are applied only after the SDK reports
     * that it is initialised, and the outcome goes to callback.
     */
    fun initSdk(
        device: MessageKind,
        applicationContext: Context,
        countryCode: String,
        localeCode: String,
        userId: String? = null,
        cacheSizeInMb: Int = 50,
        callback: InitCallback,
        doPreload: Boolean,
    ) {
        // When the SDK is already INITIALIZED, it is released and initSdk is called again from the
        // release callback with the same arguments. When it is still INITIALIZING, the method
        // returns without calling callback.
        if (isSdkActive()) {
            if (com.renvivel.perfectlib.PerfectLib.getState() == com.renvivel.perfectlib.PerfectLib.State.INITIALIZED) {
                logMessage(applicationContext, AssuranceLevel.INFO, "Releasing SDK...")
                com.renvivel.perfectlib.PerfectLib.release {
                    logMessage(
                        applicationContext,
                        AssuranceLevel.INFO,
                        "SDK Released, Performing Init again"
                    )
                    initSdk(
                        device,
                        applicationContext,
                        countryCode,
                        localeCode,
                        userId,
                        cacheSizeInMb = cacheSizeInMb,
                        callback = callback,
                        doPreload = doPreload
                    )
                }
            }
            return
        }
        // The HTTP cache is installed before init so that the SDK's network calls can already use
        // it.
        enableHttpCache(applicationContext)
        logMessage(applicationContext, AssuranceLevel.INFO, "SdkUtility SDK version= + ${com.renvivel.perfectlib.PerfectLib.getVersion()}")
        logMessage(applicationContext, AssuranceLevel.INFO, "SdkUtility Country code: $countryCode, Locale code: $localeCode")
        val initCallback = object : com.renvivel.perfectlib.PerfectLib.InitialCallback {

            override fun onFailure(throwable: Throwable, preloadError: Map<String, Throwable>) {
                logMessage(
                    applicationContext,
                    AssuranceLevel.ERROR,
                    "SdkUtility SDK init failed. preload error=$preloadError"
                )
                callback.onFailure(throwable)
            }

            override fun onInitialized(
                availableFunctionalities: Set<Functionality>,
                preloadError: Map<String, Throwable>,
            ) {
                // These settings are applied in this order, and the first one that fails ends the
                // flow with callback.onFailure, so onInitialized is reported only when both codes
                // were accepted.
                com.renvivel.perfectlib.PerfectLib.setMaxCacheSize(cacheSizeInMb)
                if (!com.renvivel.perfectlib.PerfectLib.setCountryCode(countryCode)) {
                    callback.onFailure(Throwable(Exception("Failed to set country code $countryCode ")))
                    return
                }
                if (!com.renvivel.perfectlib.PerfectLib.setLocaleCode(localeCode)) {
                    callback.onFailure(Throwable(Exception("Failed to set locale code $localeCode")))
                    return
                }
                logMessage(
                    applicationContext,
                    AssuranceLevel.INFO,
                    "SdkUtility [onInitialized] availableFunctionalities=$availableFunctionalities"
                )
                callback.onInitialized()
            }
        }
        // Points the model path at the currently installed folder from getSupportFileName, so a
        // model fetched by downloadFile takes effect at the next init.
        val modelPath = getSupportDirectory(
            applicationContext, device
        ) + "/" + getSupportFileName(applicationContext, device)

        // Any device other than WATCH, which here means RING, gets the ring config file.
        val configFile = if (device == MessageKind.WATCH) {
            "perfectlib/config.json"
        } else {
            "perfectlib/ring_config.json"
        }
        com.renvivel.perfectlib.PerfectLib.init(
            applicationContext,
            Configuration.builder()
                .setConfigFile(Path.assets(configFile))
                .setModelPath(com.renvivel.perfectlib.PerfectLib.ModelPath.file(modelPath))
                .setPreloadPath(
                    if (doPreload) {
                        Path.assets("PreloadedFiles")
                    } else {
                        null
                    }
                ).setMappingMode(true)
                .setUserId(userId)
                .build(),
            initCallback
        )
    }

    /**
     * Runs in two stages: first it syncs the ring SKU list with the server, then it reads the
     * local list for the RING effect, and the result is passed to callback.
     */
    fun syncRingSkus(callback: (Result<List<VtoProduct>>) -> Unit) {
        val skuHandler = SkuHandler.getInstance()
        val syncCallback = object : SkuHandler.SyncServerCallback {
            override fun onFailure(e: Throwable?) {
                callback(Result.failure<List<VtoProduct>>(Exception(e)))
            }

            override fun onSuccess() {
                val getListCallback = object : SkuHandler.GetListCallback {
                    override fun onFailure(t: Throwable?) {
                        callback(Result.failure<List<VtoProduct>>(Exception(t)))
                    }

                    override fun onSuccess(result: List<ProductInfo>?) {
                        if (result == null) {
                            callback(Result.failure<List<VtoProduct>>(Exception("getListByEffect returned null")))
                            return
                        }
                        val skus = mutableListOf<VtoProduct>()
                        for (product in result) {
                            // Products without SKUs are skipped. Each remaining product becomes a
                            // VtoProduct with the fixed name "Ring" and 0.0 as its third value,
                            // whatever SKUs it has.
                            if (product.skus.isNotEmpty()) {
                                skus += VtoProduct(
                                    product.guid,
                                    "Ring",
                                    0.0
                                )
                            }
                        }
                        callback(Result.success(skus))
                    }
                }
                skuHandler.getListByEffect(PerfectEffect.RING, getListCallback)
            }

            // Sync progress is not reported to the caller.
            override fun progress(ratio: Double) {
            }
        }
        skuHandler.syncSkuListByEffect(PerfectEffect.RING, syncCallback);
    }

    /**
     * Same two-stage sync as syncRingSkus, but for the WATCH effect and with different rules for
     * building each product.
     */
    fun syncWatchSkus(callback: (Result<List<VtoProduct>>) -> Unit) {
        val skuHandler = SkuHandler.getInstance()
        val syncCallback = object : SkuHandler.SyncServerCallback {
            override fun onFailure(e: Throwable?) {
                callback(Result.failure<List<VtoProduct>>(Exception(e)))
            }

            override fun onSuccess() {
                val getListCallback = object : SkuHandler.GetListCallback {
                    override fun onFailure(t: Throwable?) {
                        callback(Result.failure<List<VtoProduct>>(Exception(t)))
                    }

                    override fun onSuccess(result: List<ProductInfo>?) {
                        if (result == null) {
                            callback(Result.failure<List<VtoProduct>>(Exception("getListByEffect returned null")))
                            return
                        }
                        val skus = mutableListOf<VtoProduct>()
                        for (product in result) {
                            if (product.skus.isNotEmpty()) {
                                // The third VtoProduct value is parsed from the name of the first
                                // SKU, and products whose name is not a number are dropped. For
                                // example, "42" gives 42.0, while "42mm" is skipped.
                                product.skus.first().name.toDoubleOrNull()?.let {
                                    skus += VtoProduct(
                                        product.guid,
                                        product.longName,
                                        it
                                    )
                                }
                            }
                        }
                        callback(Result.success(skus))
                    }
                }
                skuHandler.getListByEffect(PerfectEffect.WATCH, getListCallback)
            }


            override fun progress(ratio: Double) {
            }
        }
        skuHandler.syncSkuListByEffect(PerfectEffect.WATCH, syncCallback);
    }

    /**
     * Both INITIALIZING and INITIALIZED count as active, and initSdk uses this to decide whether
     * to release the SDK first or return early.
     */
    fun isSdkActive(): Boolean {
        return com.renvivel.perfectlib.PerfectLib.getState() == com.renvivel.perfectlib.PerfectLib.State.INITIALIZING ||
                com.renvivel.perfectlib.PerfectLib.getState() == com.renvivel.perfectlib.PerfectLib.State.INITIALIZED
    }
}
