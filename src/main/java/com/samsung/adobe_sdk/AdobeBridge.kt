/*
 * Answers each call from Dart with one SDK call. Each method that takes a callback wraps its call
 * in runCatching, so an exception thrown by the SDK reaches Dart as a failed Result instead of
 * being thrown.
 */
package com.samsung.adobe_sdk

import android.content.Context
import com.adobe.marketing.mobile.AdobeSdk
import com.adobe.marketing.mobile.f_2
import unnamed.AdobeSdkFlutterApi

/** The Android side of the Adobe bridge: each call from Dart is handed to the Adobe SDK. */
class AdobeBridge(private val context: Context) : AdobeSdkFlutterApi {
    /**
     * The assurance URL is passed only when isAssuranceEnabled is true, and null otherwise.
     */
    override fun initSdk(adobeConfigurationId: String, assuranceUrl: String, isAssuranceEnabled: Boolean, environment: String) =
        AdobeSdk.configure(context, adobeConfigurationId, environment, assuranceUrl.takeIf { isAssuranceEnabled })

    /**
     * The SDK receives the token first and the guid second, the reverse of this method's parameter
     * order.
     */
    override fun registerDevice(guid: String, token: String, callback: (Result<Unit>) -> Unit) =
        callback(runCatching { AdobeSdk.registerDevice(token, guid) })

    /**
     * The receive event goes through f_2.d with a map keyed "_mId" and "_dId". The click below
     * goes through AdobeSdk.track with the same keys.
     */
    override fun trackNotificationReceive(mID: String, dID: String, callback: (Result<Unit>) -> Unit) =
        callback(runCatching { f_2.d(mapOf("_mId" to mID, "_dId" to dID)) })

    override fun trackNotificationClick(mID: String, dID: String, callback: (Result<Unit>) -> Unit) =
        callback(runCatching { AdobeSdk.track("click", mapOf("_mId" to mID, "_dId" to dID)) })

    override fun getAdobeWebVariable(callback: (Result<String>) -> Unit) = callback(runCatching { AdobeSdk.urlVariables() })

    override fun getAdobeECID(callback: (Result<String>) -> Unit) = callback(runCatching { AdobeSdk.experienceCloudId() })

    override fun updatePropositions(decisionScopes: List<String>, callback: (Result<String>) -> Unit) =
        callback(runCatching { AdobeSdk.updatePropositions(decisionScopes) })

    override fun getPropositions(decisionScopes: List<String>, callback: (Result<String>) -> Unit) =
        callback(runCatching { AdobeSdk.getPropositions(decisionScopes) })
}
