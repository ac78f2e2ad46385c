/*
 * Routes analytics calls from an app id to the SDK instance registered for it, then hands the work
 * to that instance's controller from CoreProvider. Each public method looks the instance up with
 * SdkInstanceRegistry and returns silently when none is registered. The matching Internal method
 * then does the work for a known instance. Event tracking is queued as a Job on the instance's
 * task handler, while unique id, status and attribute updates call the controller directly on the
 * caller's thread. The ISO date setter checks and parses its string first, then reuses the generic
 * attribute path.
 */
package analytics

import android.content.Context
import app.attributes.attributeTypeOf
import core.CoreProvider
import core.SdkInstanceRegistry
import events.UploadRequest
import logging.Logger
import model.SdkInstance
import model.UserAttribute
import tasks.Job
import user.UserStatus
import utils.DateParser
import utils.Utils

@Suppress("MemberVisibilityCanBePrivate")
object AnalyticsHelper {
    fun trackEventOnInstance(sdkInstance: SdkInstance, context: Context, eventName: String, properties: UploadRequest) {
            CoreProvider.getController(sdkInstance).trackEvent(context, eventName, properties)

    }

    /**
     * The tracking is submitted rather than run, so trackEventOnInstance executes later on the
     * instance's task handler inside a Job tagged "TRACK_EVENT".
     */
    fun trackEventInternal(context: Context, eventName: String, properties: UploadRequest, sdkInstance: SdkInstance) {
        sdkInstance.getTaskHandler().submit(
        Job("TRACK_EVENT", false) {
            trackEventOnInstance(
                sdkInstance,
                context,
                eventName,
                properties
            )
        })
    }

    fun trackEvent(context: Context, eventName: String, properties: UploadRequest, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        trackEventInternal(context, eventName, properties, sdkInstance)
    }

    /**
     * The attribute type comes from attributeTypeOf applied to alias, so the stored type follows
     * whatever value is passed.
     */
    fun setUserUniqueIdInternal(context: Context, alias: Any, sdkInstance: SdkInstance) =
        CoreProvider.getController(sdkInstance).setUniqueId(
            context,
            UserAttribute(
                "USER_ATTRIBUTE_UNIQUE_ID",
                alias,
                attributeTypeOf(alias)
            )
        )

    fun setUserUniqueId(context: Context, alias: Any, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        setUserUniqueIdInternal(context, alias, sdkInstance)
    }

    fun setUserStatusInternal(context: Context, status: UserStatus, sdkInstance: SdkInstance) =
        CoreProvider.getController(sdkInstance).setUserStatus(context, status)

    fun setUserStatus(context: Context, status: UserStatus, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        setUserStatusInternal(context, status, sdkInstance)
    }

    fun setUserAttributeInternal(
        context: Context,
        attribute: UserAttribute,
        instance: SdkInstance
    ) = CoreProvider.getController(instance).setUserAttribute(context, attribute)

    fun setUserAttribute(context: Context, name: String, value: Any, appId: String) {
        val sdkInstance = SdkInstanceRegistry.getInstanceForAppId(appId) ?: return
        setUserAttributeInternal(context, UserAttribute(name, value, attributeTypeOf(value)), sdkInstance)
    }

    fun setUserAttributeIsoDate(context: Context, attributeName: String, attributeValue: String, appId: String) {
        try {
            // Blank strings and strings that Utils.isIsoDate rejects are dropped without logging.
            // Only values that reach DateParser.parse are stored, and they are stored as the
            // parsed date rather than as text.
            if (attributeValue.isBlank() || !Utils.isIsoDate(attributeValue)) return

            val parsedDate = DateParser.parse(attributeValue)
            setUserAttribute(context, attributeName, parsedDate, appId)
        } catch (e: Throwable) {
            Logger.log(logLevel = 1, throwable = e) { "Core_MoEAnalyticsHelper setUserAttributeISODate() : " }
        }
    }
}
