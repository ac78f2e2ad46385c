/*
 * Gives in-app messaging entry points that resolve an SDK instance and forward to its in-app
 * controller from InAppRepositoryProvider, or to InAppActions and EventTracker. Methods taking an
 * app id look up that instance, and showNudge accepts a nullable id and resolves it through
 * getInstanceOrDefault. Widget updates and self-handled click and dismiss notifications use the
 * registry's default instance. When no instance is found, the self-handled fetches still answer
 * their listener with null on the main thread, showInApp and showNudge log, and the rest return
 * quietly. Context changes replace the controller's context set and then record a ContextEvent
 * carrying the current state. One helper is shared through the companion's lazily created
 * instance.
 */
package inapp

import android.content.Context
import campaign.InAppData
import com.moengage.inapp.internal.a_2
import core.SdkInstanceRegistry
import inappcore.InAppActions
import inappcore.InAppRepositoryProvider
import inappcore.InAppUtils
import inappevents.ContextEvent
import listeners.SelfHandledInAppsListener
import listeners.SelfHandledListener
import logging.Logger
import model.SdkInstance
import position.InAppPosition
import tracking.EventTracker
import utils.Utils

/**
 * With the constructor private, callers obtain the helper only through getOrCreateInstance.
 */
class InAppHelper private constructor() {
    private val tag = "InApp_8.6.0_MoEInAppHelper"

    fun getSelfHandledInAppInternal(
        sdkInstance: SdkInstance,
        context: Context,
        listener: SelfHandledListener
    ) {
        sdkInstance.logger.log { "$tag getSelfHandledInApp() : " }
        InAppRepositoryProvider.getController(sdkInstance).getSelfHandledInApp(context, listener)
    }

    /**
     * When the instance is missing, the listener is still called with null on the main thread, so
     * a caller waiting on the callback gets an answer.
     */
    fun getSelfHandledInApp2(context: Context, appId: String, listener: SelfHandledListener) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            getSelfHandledInAppInternal(sdkInstance, context, listener)
        } else {
            Logger.log(logLevel = 1) { "$tag getSelfHandledInApp() : Instance not found" }
            Utils.runOnMainThread {
                listener.onSelfHandledAvailable(null)
            }
        }
    }

    fun getSelfHandledInAppsInternal(
        sdkInstance: SdkInstance,
        context: Context,
        listener: SelfHandledInAppsListener
    ) {
        sdkInstance.logger.log { "$tag getSelfHandledInApps() : " }
        InAppRepositoryProvider.getController(sdkInstance).getSelfHandledInApps(context, listener)
    }

    fun getSelfHandledInApps2(
        context: Context,
        workspaceId: String,
        listener: SelfHandledInAppsListener
    ) {
        // The workspaceId is resolved exactly like the app id in the other lookup methods of this
        // class.
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(workspaceId)
        if (sdkInstance != null) {
            getSelfHandledInAppsInternal(sdkInstance, context, listener)
        } else {
            Logger.log(logLevel = 1) { "$tag getSelfHandledInApps() : Instance not found" }
            Utils.runOnMainThread {
                listener.onSelfHandledAvailable(null)
            }
        }
    }

    fun enableInApps() {
        a_2.c.a().j(true)
    }

    /**
     * Clearing works by passing an empty set to setContexts and then tracking a "CONTEXT_RESET"
     * event. The current state is read after the clear.
     */
    fun resetContextsInternal(sdkInstance: SdkInstance) {
        InAppRepositoryProvider.getController(sdkInstance).setContexts(emptySet())
        EventTracker.trackEvent(
            sdkInstance,
            ContextEvent("CONTEXT_RESET", currentState = InAppUtils.getCurrentState(sdkInstance))
        )
    }

    fun resetContexts(appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        resetContextsInternal(sdkInstance)
    }

    fun updateWidget(context: Context, data: InAppData, widgetId: Int) {
        // The default instance is used here rather than one chosen by app id. If there is no
        // default instance, the update is skipped without logging.
        SdkInstanceRegistry.getDefaultInstance()?.let { updateWidgetInternal(context, it, data, widgetId) }
    }

    fun updateWidgetInternal(
        context: Context,
        sdkInstance: SdkInstance,
        data: InAppData,
        widgetId: Int
    ) {
        // Nothing is updated while InAppUtils.isInAppEnabled reports in-app as disabled for this
        // context and instance.
        if (!InAppUtils.isInAppEnabled(context, sdkInstance)) {
            return
        }
        InAppActions.updateWidget(context, sdkInstance, data.getCampaignData(), widgetId)
    }

    /**
     * Method that should be called when self-handled in-app is dismissed by
     * the user.
     *
     * @param context Context
     */
    fun notifySelfHandledDismissed(context: Context, data: InAppData) {
        SdkInstanceRegistry.getDefaultInstance()?.let { notifySelfHandledDismissedInternal(context, it, data) }
    }

    fun notifySelfHandledDismissedInternal(
        context: Context,
        sdkInstance: SdkInstance,
        data: InAppData
    ) {
        // The dismiss path wraps its work in a try, so exceptions are logged at level 1 on the
        // instance's logger instead of reaching the caller. The click path below has no such
        // guard.
        try {
            if (!InAppUtils.isInAppEnabled(context, sdkInstance)) {
                return
            }
            InAppActions.onSelfHandledDismissed(context, sdkInstance, data.getCampaignData())
        } catch (e: Exception) {
            sdkInstance.logger.log(logLevel = 1, throwable = e) { "$tag selfHandledDismissed() : " }
        }
    }

    /**
     * Method that should be called when self-handled in-app is clicked by
     * the user.
     *
     * @param context Context
     */
    fun notifySelfHandledClicked(context: Context, data: InAppData) {
        SdkInstanceRegistry.getDefaultInstance()?.let { notifySelfHandledClickedInternal(context, it, data) }
    }

    fun notifySelfHandledClickedInternal(
        context: Context,
        sdkInstance: SdkInstance,
        data: InAppData
    ) {
        if (!InAppUtils.isInAppEnabled(context, sdkInstance)) {
            return
        }
        // The controller is told of the click before the click is tracked. Tracking uses the
        // campaign id taken from the campaign data inside data.
        InAppRepositoryProvider.getController(sdkInstance).onSelfHandledClicked(context, data)
        EventTracker.trackClick(sdkInstance, data.getCampaignData().getCampaignId())
    }

    /**
     * The given set is handed to the controller as is, then a "CONTEXT_SET" event is tracked with
     * the state read afterwards. resetContextsInternal follows the same flow with an empty set.
     */
    fun setContextsInternal(sdkInstance: SdkInstance, contexts: Set<String>) {
        InAppRepositoryProvider.getController(sdkInstance).setContexts(contexts)
        EventTracker.trackEvent(
            sdkInstance,
            ContextEvent("CONTEXT_SET", currentState = InAppUtils.getCurrentState(sdkInstance))
        )
    }

    fun setContexts(contexts: Set<String>, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        setContextsInternal(sdkInstance, contexts)
    }

    fun showInAppInternal(sdkInstance: SdkInstance, context: Context) {
        InAppRepositoryProvider.getController(sdkInstance).showInApp(context)
    }

    fun showInApp(
        context: Context,
        appId: String
    ) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId)
        if (sdkInstance != null) {
            showInAppInternal(sdkInstance, context)
        } else {
            Logger.log { "$tag showInApp() : Instance not initialised, cannot process further" }
        }
    }

    fun showNudgeInternal(
        sdkInstance: SdkInstance,
        context: Context,
        inAppPosition: InAppPosition
    ) {
        InAppRepositoryProvider.getController(sdkInstance).showNudge(context, inAppPosition)
    }

    fun showNudge(
        context: Context,
        inAppPosition: InAppPosition,
        appId: String?
    ) {
        // Unlike the other lookup methods, a null appId is accepted here and passed to
        // getInstanceOrDefault. A null result is logged and no nudge is shown.
        val sdkInstance = SdkInstanceRegistry.getInstanceOrDefault(appId)
        if (sdkInstance != null) {
            showNudgeInternal(sdkInstance, context, inAppPosition)
        } else {
            Logger.log { "$tag showNudge() : Instance not initialised, cannot process further" }
        }
    }

    companion object {
        /**
         * Holds the shared helper, which is created on first request. It is assigned only inside
         * the synchronized block of getOrCreateInstance.
         */
        private var instance: InAppHelper? = null

        fun getOrCreateInstance(): InAppHelper {
            // The first read skips locking once the helper exists. The second read, inside the
            // lock on the class object, stops two threads that both saw null from each
            // constructing a helper.
            return instance ?: synchronized(InAppHelper::class.java) {
                instance ?: InAppHelper().also { instance = it }
            }
        }
    }
}
