/*
 * Bridges Flutter platform calls to the Smp SDK. onAttachedToEngine registers this object as the
 * SmpFlutterApi handler and stores the application context, and onDetachedFromEngine undoes both.
 * Every API method needs that context, so before attachment or after detachment it does nothing or
 * returns false. Network and Config SmpExceptions are logged and never rethrown.
 */
package app.flutter

import io.flutter.embedding.engine.plugins.FlutterPlugin
import android.content.Context
import android.util.Log
import smp.OptInPolicy
import smp.PushMode
import smp.RemoteConfig
import smp.Smp
import smp.SmpException
import smp.SmpInitializer
import unnamed.SmpFlutterApi

class SmpFlutterPlugin : FlutterPlugin, SmpFlutterApi {
    private var context: Context? = null
    private val tag: String = "SmpFlutterPlugin"
    override fun setSmpGuid(guid: String) {
        try {
            // The sync runs only after setGuid returns normally; if setGuid throws, the sync is
            // skipped.
            context?.let {
                Smp.setGuid(it, guid)
                Smp.sync(it)
            }
        } catch (e: SmpException.Network) {
            Log.e(tag, "Smp setSmpGuid Failed: $e")
        } catch (e: SmpException.Config) {
            Log.e(tag, "Smp setSmpGuid Failed: $e")
        }
    }

    override fun clearSmpData() {
        try {
            (context)?.let { Smp.clearData(it) }
        } catch (e: SmpException.Network) {
            Log.e(tag, "Smp clearSmpData Failed: $e")
        } catch (e: SmpException.Config) {
            Log.e(tag, "Smp clearSmpData Failed: $e")
        }
    }

    override fun initialise(smpAppId: String) {
        if (context != null) {
            // The opt-in policy and the FCM-only push mode are fixed here, so the Flutter side
            // supplies only the app id.
            val remoteConfig = RemoteConfig()
            remoteConfig.policy = OptInPolicy.INTEGRATED_BASED
            try {
                SmpInitializer.initialise(
                    context!!,
                    smpAppId,
                    PushMode.FCM_ONLY_MODE,
                    remoteConfig
                )
                Log.i(tag, "Smp Initialization completed")
            } catch (e: SmpException.Network) {
                Log.e(tag, "Smp Initialization Failed: $e")
            } catch (e: SmpException.Config) {
                Log.e(tag, "Smp Initialization Failed: $e")
            }
        }
    }

    override fun setSmpOptIn(optInStatus: Boolean): Boolean {
        context?.let {
            return try {
                // Returns the opt-in value reported back by setOptIn, stamped with the current
                // wall-clock time; a caught failure yields false.
                return Smp.setOptIn(it, optInStatus, System.currentTimeMillis()).getOptIn()
            } catch (e: SmpException.Network) {
                Log.e(tag, "Smp setOptIn Failed: $e")
                false
            } catch (e: SmpException.Config) {
                Log.e(tag, "Smp setOptIn Failed: $e")
                false
            }
        }
        return false
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        SmpFlutterApi.setUp(binding.binaryMessenger, this)
        context = binding.applicationContext
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Passing null unregisters the handler. Clearing the context turns any later calls into
        // no-ops.
        SmpFlutterApi.setUp(binding.binaryMessenger, null)
        context = null
    }
}
