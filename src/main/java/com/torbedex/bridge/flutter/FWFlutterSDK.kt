package com.torbedex.bridge.flutter

import android.app.Activity
import android.content.Context
import com.torbedex.bridge.models.FWSDKInitOptionsModel
import com.torbedex.bridge.models.FWSdkInitResultModel
import com.torbedex.bridge.models.enums.FWPlayerLaunchBehavior
import com.torbedex.bridge.models.enums.FWSwitchLanguageBehavior
import com.torbedex.bridge.utils.FWGlobalDataUtil
import com.torbedex.bridge.utils.FWImageLoaderUtil
import com.torbedex.bridge.utils.FWLanguageUtil
import com.torbedex.bridge.utils.FWLiveStreamUtil
import com.torbedex.bridge.utils.FWLogUtils
import com.zendevia.common.playerCoreScopedModule
import com.zendevia.di.GlobalDiScope
import com.zendevia.feed.internal.feedModule
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.firework.ImageLoaderProvider
import com.zendevia.livestream.LivestreamPlayerInitializer

/** The bridge's SDK facade, over its utilities. */
object FWFlutterSDK {
    /** Registers a livestream player initializer. */
    fun addLivestreamPlayerInitializer(initializer: LivestreamPlayerInitializer) {
        FWLiveStreamUtil.INSTANCE.livestreamPlayerInitializerList.add(initializer)
    }

    /** Sets the host's image loader. */
    fun setImageLoader(imageLoader: ImageLoader) = FWImageLoaderUtil.INSTANCE.setImageLoader(imageLoader)

    /** Sets what a language switch does to the activity. */
    fun setSwitchLanguageBehavior(behavior: FWSwitchLanguageBehavior) {
        FWGlobalDataUtil.switchLanguageBehavior = behavior
    }

    /** Starts the SDK: the context, image loading, the player and feed modules and the livestream modules go into the global scope. */
    fun initialize(context: Context, options: FWSDKInitOptionsModel) {
        val appContext = context.applicationContext
        FWLanguageUtil.getInstance(appContext)
        GlobalDiScope.module {
            singleProvide(Context::class.java) { appContext }
            singleProvide(FWSDKInitOptionsModel::class.java) { options }
            val shopping = com.zendevia.shopping.internal.ShoppingImpl()
            singleProvide(com.zendevia.shopping.internal.ShoppingImpl::class.java) { shopping }
            singleProvide(com.zendevia.shopping.Shopping::class.java) { shopping }
            FWImageLoaderUtil.INSTANCE.imageLoader?.let { loader ->
                singleProvide(ImageLoader::class.java, "HOST_APP_IMAGE_LOADER_QUALIFIER") { loader }
            }
            factoryProvide(ImageLoader::class.java, "", ImageLoaderProvider(this))
            singleProvide(Boolean::class.java, "AUTO_PLAY_ON_COMPLETE_QUALIFIER") { options.autoPlayOnComplete }
            singleProvide(Boolean::class.java, "ENABLE_CACHE_QUALIFIER") { options.enableCache }
            singleProvide(Long::class.java, "MAX_CACHE_SIZE_IN_BYTE_QUALIFIER") { options.maxCacheSizeInBytes }
            // Under MuteOnFirstLaunch the first player launched after start-up starts muted; later ones as before.
            val muteFirstLaunch = java.util.concurrent.atomic.AtomicBoolean(options.playerLaunchBehavior == FWPlayerLaunchBehavior.MuteOnFirstLaunch)
            factoryProvide(Boolean::class.java, "PLAYER_LAUNCH_MUTED_QUALIFIER") { muteFirstLaunch.getAndSet(false) }
        }
        GlobalDiScope.module(playerCoreScopedModule)
        GlobalDiScope.module(feedModule)
        GlobalDiScope.modules(FWLiveStreamUtil.INSTANCE.livestreamPlayerInitializerList.map { it.getLivestreamPlayerModule() })
        FWGlobalDataUtil.sdkInitResultModel = FWSdkInitResultModel(options)
        FWLogUtils.logDebug { "SDK initialized with $options" }
        FWGlobalDataUtil.initCompletedListener?.invoke()
    }

    /** Wraps a context with the SDK's locale. */
    fun wrapContext(context: Context): Context = FWLanguageUtil.getInstance(context).wrapContext(context)

    /** Switches the SDK language; the activity is re-created when the switch behaviour says so. */
    fun changeAppLanguage(activity: Activity, locale: String?): Boolean {
        val languageUtil = FWLanguageUtil.getInstance(activity)
        if (!languageUtil.applyLocale(locale)) return false
        if (FWGlobalDataUtil.switchLanguageBehavior == FWSwitchLanguageBehavior.RestartingActivity) {
            languageUtil.recreateActivity(activity)
        }
        return true
    }
}
