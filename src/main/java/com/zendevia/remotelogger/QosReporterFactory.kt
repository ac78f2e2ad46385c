/*
 * Builds a QosReporter. The authenticator, ids, environment, product info, session and time
 * helpers are bundled into a RemoteLoggerContext, which is handed to QosReporterImpl along with
 * the pixel base URL, HTTP client and a local logger. Each call makes a new context and a new
 * reporter; nothing is cached or shared between calls.
 */
package com.zendevia.remotelogger

import com.zendevia.authentication.Authenticator
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.logger.Logger
import com.zendevia.network.http.HttpClient
import com.zendevia.remotelogger.internal.QosReporterImpl
import com.zendevia.remotelogger.internal.RemoteLoggerContext
import com.zendevia.remotelogger.qos.QosReporter
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

internal object QosReporterFactory {

    fun create(
        pixelBaseUrl: String,
        authenticator: Authenticator,
        httpClient: HttpClient,
        logger: Logger,
        clientId: String,
        deviceId: String,
        environmentInfoProvider: EnvironmentInfoProvider,
        productInfoProvider: ProductInfoProvider,
        sessionManager: SessionManager,
        timeHelper: TimeHelper
    ): QosReporter {
        // This is built the same way RemoteLoggerFactory builds its context from the same
        // arguments.
        val remoteLoggerContext = RemoteLoggerContext(
            authenticator = authenticator,
            clientId = clientId,
            deviceId = deviceId,
            environmentInfoProvider = environmentInfoProvider,
            productInfoProvider = productInfoProvider,
            sessionManager = sessionManager,
            timeHelper = timeHelper,
        )

        // The authenticator reaches the reporter twice: inside the context and as its own
        // argument.
        return QosReporterImpl(
                remoteLoggerContext = remoteLoggerContext,
                pixelBaseUrl = pixelBaseUrl,
                authenticator = authenticator,
                httpClient = httpClient,
                logger = logger,
        )
    }
}
