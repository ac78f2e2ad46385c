/*
 * Builds a remote Logger in the same steps QosReporterFactory uses for its reporter. The
 * collaborators go into a new RemoteLoggerContext, which RemoteLoggerImpl receives along with the
 * pixel base URL, HTTP client and another Logger passed in by the caller. Every call returns a new
 * instance.
 */
package com.zendevia.remotelogger

import com.zendevia.authentication.Authenticator
import com.zendevia.common.productinfo.ProductInfoProvider
import com.zendevia.logger.Logger
import com.zendevia.network.http.HttpClient
import com.zendevia.remotelogger.internal.RemoteLoggerContext
import com.zendevia.remotelogger.internal.RemoteLoggerImpl
import com.zendevia.sessionmanager.SessionManager
import com.zendevia.utility.EnvironmentInfoProvider
import com.zendevia.utility.TimeHelper

internal object RemoteLoggerFactory {

    fun createRemoteLogger(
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
    ): Logger {
        // The context holds the identity, session, environment and time sources; network and local
        // logging are passed to the implementation separately.
        val remoteLoggerContext = RemoteLoggerContext(
            authenticator = authenticator,
            clientId = clientId,
            deviceId = deviceId,
            environmentInfoProvider = environmentInfoProvider,
            productInfoProvider = productInfoProvider,
            sessionManager = sessionManager,
            timeHelper = timeHelper,
        )

        // The result is returned as the Logger interface, so callers can use it wherever a Logger
        // is expected.
        return RemoteLoggerImpl(
                remoteLoggerContext = remoteLoggerContext,
                pixelBaseUrl = pixelBaseUrl,
                authenticator = authenticator,
                httpClient = httpClient,
                logger = logger,
        )
    }
}
