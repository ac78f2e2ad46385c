package app.cyvevia

import android.content.Context
import android.util.Log
import bridge.FireworkBridge
import com.zendevia.imageloading.glide.GlideImageLoaderFactory
import com.zendevia.livestream.singlehost.SingleHostLivestreamPlayerInitializer
import com.torbedex.bridge.flutter.FWFlutterSDK
import com.torbedex.bridge.models.FWSDKInitOptionsModel
import com.torbedex.bridge.models.enums.FWPlayerLaunchBehavior
import com.torbedex.bridge.models.enums.FWSwitchLanguageBehavior

/**
 * Production implementation of [FireworkBridge] backed by the Firework SDK.
 */
class FireworkImplementation : FireworkBridge {
    /**
     * Wraps [context] through the Firework Flutter SDK.
     *
     * @param context Context to wrap.
     * @return Wrapped context from the Firework Flutter bridge.
     */
    override fun wrapContext(context: Context): Context = FWFlutterSDK.wrapContext(context)

    /**
     * Initialises the Firework SDK.
     *
     * Registers the single-host live-stream player, sets the Glide-backed
     * image loader and the language-switch behaviour, and requests muted
     * playback on first launch.
     *
     * @param context Context used to initialise the Firework SDK.
     */
    override fun init(context: Context) {
        // also is used only to scope it. The returned FWFlutterSDK is discarded.
        FWFlutterSDK.also {
            it.addLivestreamPlayerInitializer(SingleHostLivestreamPlayerInitializer())
            it.setImageLoader(GlideImageLoaderFactory.createInstance(context))
            it.setSwitchLanguageBehavior(FWSwitchLanguageBehavior.NotRestartingActivity)
            // Only playerLaunchBehavior is set. Any other option fields keep their defaults.
            it.initialize(
                context,
                FWSDKInitOptionsModel(
                    playerLaunchBehavior = FWPlayerLaunchBehavior.MuteOnFirstLaunch,
                ),
            )
        }
        // This is reached only if every call above returns. An exception propagates to the caller
        // and nothing is logged here.
        Log.i("FireworkImpl", "Native Firework sdk initialized")
    }
}
