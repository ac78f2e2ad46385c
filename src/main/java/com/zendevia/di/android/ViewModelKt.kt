/*
 * Registers a view model in a DI module as a factory keyed by its qualifier and class. The stored
 * TypeFactory builds a ViewModelProvider.Factory whose create runs the supplied lambda with the
 * parameters passed to build.
 */
package com.zendevia.di.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

inline fun <reified T : ViewModel> DiModule.viewModel(
    qualifier: String = "",
    noinline viewModelLambda: (ParametersHolder) -> T
) {
    val key = createKey(qualifier, T::class.java)
    val typeFactory = object : TypeFactory<ViewModelProvider.Factory> {
        private var factory: ViewModelProvider.Factory? = null

        override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
            // The first factory built is cached and reused, so later build calls keep the
            // parameters captured on the first call.
            return factory ?: object : ViewModelProvider.Factory {
                override fun <VM : ViewModel> create(modelClass: Class<VM>): VM {
                    return viewModelLambda.invoke(paramsHolder) as VM
                }
            }.also {
                factory = it
            }
        }
    }
    factories[key] = typeFactory
}
