/*
 * Manages the debugger's enabled state, log-level config and session id for the UI, reading and
 * writing them through the repository and publishing them as LiveData. Each public action and the
 * startup load run as a task on the SDK's task executor, so callers never block and results arrive
 * through postValue. Startup keeps a saved config that has not yet expired, or otherwise enables
 * the debugger with the default log level. Every task catches any Throwable and logs it at level
 * 1, so a failure leaves the earlier LiveData values in place.
 */
package app.debugger

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import config.DebuggerConfig
import core.ExpiryChecker
import sdk.SdkInstance
import state.DebuggerState
import storage.DebuggerRepository
import time.TimeProvider
import java.util.UUID

class DebuggerViewModel(
    private val defaultLogLevel: Int,
    private val sdkInstance: SdkInstance,
    private var repository: DebuggerRepository,
) : ViewModel() {
    private val tag = "SDKDebugger_1.2.0_DebuggerViewModel"

    /**
     * Starts as LOADING until the startup task posts ENABLED, or until enableDebugger posts it.
     */
    private val _debuggerState = MutableLiveData(DebuggerState.LOADING)
    private val _debuggerConfig = MutableLiveData<DebuggerConfig>()
    private val _sessionId = MutableLiveData<String>()
    private val _sessionToken = MutableLiveData<String>()
    val debuggerState: LiveData<DebuggerState> get() = _debuggerState
    val debuggerConfig: LiveData<DebuggerConfig> get() = _debuggerConfig
    val sessionId: LiveData<String> get() = _sessionId
    val sessionToken: LiveData<String> get() = _sessionToken

    init {
        init()
    }

    /**
     * Called from the init block, so loading starts as soon as the ViewModel is built.
     */
    private fun init() = sdkInstance.taskExecutor().execute {
        try {
            sdkInstance.logger.log { "$tag init(): " }
            val savedConfig = repository.getDebuggerConfig()

            // A saved config that is still valid at the current time is reused as it is; otherwise
            // a fresh two-hour config is created.
            if (ExpiryChecker.isValid(savedConfig, TimeProvider.currentMillis())) {
                _debuggerState.postValue(DebuggerState.ENABLED)
            } else {
                // This submits a separate executor task rather than running inline, so its posts
                // are not ordered by this branch.
                enableDebugger(defaultLogLevel)
            }

            _debuggerConfig.postValue(savedConfig)
            _sessionId.postValue(repository.getSessionId())
            _sessionToken.postValue(repository.getSessionToken())
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag init(): " }
        }
    }

    /**
     * The id joins the current millis, a hyphen and a random UUID, as in "<millis>-<uuid>"; the
     * UUID keeps ids distinct even within one millisecond.
     */
    fun createSessionId(): String {
        return "${TimeProvider.currentMillis()}-${UUID.randomUUID()}"
    }

    fun updateExpiry(logLevel: Int) = sdkInstance.taskExecutor().execute {
        try {
            sdkInstance.logger.log { "$tag updateDebuggerExpiry(): " }
            // Debugger stays enabled for two hours.
            val expiry = TimeProvider
                .currentMillis()
                .plus(7_200_000L)
            _debuggerConfig.postValue(
                DebuggerConfig(
                    logLevel = logLevel,
                    isEnabled = true,
                    expiry = expiry
                )
            )
            // The save and the new session id below happen only if the LiveData holds a non-null
            // value when this line runs.
            _debuggerConfig.value?.let {
                repository.saveDebuggerConfig(
                    debuggerConfig = DebuggerConfig(
                        logLevel = logLevel,
                        isEnabled = true,
                        expiry = expiry,
                    )
                )
                val sessionId = createSessionId()
                repository.saveSessionId(sessionId)
                _sessionId.postValue(sessionId)
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag updateDebuggerExpiry(): " }
        }
    }

    /**
     * The session id, config and enabled flag are all stored before anything is posted, so
     * observers only see values that are already persisted.
     */
    fun enableDebugger(logLevel: Int) = sdkInstance.taskExecutor().execute {
        try {
            sdkInstance.logger.log { "$tag enableDebuggerLogs(): logLevel = $logLevel" }

            // Debugger stays enabled for two hours.
            val debuggerConfig = DebuggerConfig(
                logLevel = logLevel,
                isEnabled = true,
                expiry = TimeProvider
                    .currentMillis()
                    .plus(7_200_000L),
            )

            val sessionId = createSessionId()
            repository.saveSessionId(sessionId)
            repository.saveDebuggerConfig(debuggerConfig)
            repository.enableDebugger()

            _debuggerConfig.postValue(debuggerConfig)
            _sessionId.postValue(sessionId)
            _debuggerState.postValue(DebuggerState.ENABLED)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag enableDebuggerLogs(): " }
        }
    }

    fun disableDebugger() = sdkInstance.taskExecutor().execute {
        try {
            sdkInstance.logger.log { "$tag disableDebuggerLogs(): " }

            // The state is reset to the default config and the stored session is cleared. The
            // sessionId and sessionToken LiveData keep their last posted values.
            val debuggerConfig = DebuggerConfig.defaultConfig()
            repository.disableDebugger()
            repository.clearDebuggerSession()
            _debuggerConfig.postValue(debuggerConfig)
            _debuggerState.postValue(DebuggerState.DISABLED)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag disableDebuggerLogs(): " }
        }
    }

}
