/*
 * Builds DebuggerViewModel, giving it a repository created from the application context. The
 * application context is used so the repository does not hold onto an Activity.
 */
package app.debugger

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import factory.DebuggerRepositoryFactory
import sdk.SdkInstance

/**
 * The DebuggerViewModelFactory is responsible for creating the DebuggerViewModel.
 */
class DebuggerViewModelFactory(
    private val defaultLogLevel: Int,
    private val sdkInstance: SdkInstance,
    private val context: Context
) :
    ViewModelProvider.Factory {
    private val tag = "SDKDebugger_1.2.0_DebuggerViewModelFactory"

    /**
     * If a requested class is not DebuggerViewModel, or building the ViewModel throws, the failure
     * is logged and the call falls through to the default create.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        try {
            if (modelClass.isAssignableFrom(DebuggerViewModel::class.java)) {
                @Suppress("UNCHECKED_CAST")
                return DebuggerViewModel(
                    defaultLogLevel,
                    sdkInstance,
                    DebuggerRepositoryFactory.getRepository(context.applicationContext, sdkInstance)
                ) as T
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag create(): " }
        }
        return super.create(modelClass)
    }

}
