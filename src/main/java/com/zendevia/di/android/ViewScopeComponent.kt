/*
 * Ties a view's DI binding to a lifecycle. It binds with the scope id found from the view's
 * hosting fragment or context, then unbinds when the lifecycle reaches ON_DESTROY.
 * onScopeUnBinding runs just before unbinding, while the scope is still bound.
 */
package com.zendevia.di.android

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import com.zendevia.di.scope.ScopeComponent

interface ViewScopeComponent : ScopeComponent {
    val view: View

    fun bindDiToViewLifecycle() {
        val scopeId = view.findParentScopeId()
        // Throws before binding when the view tree has no lifecycle owner, so the code never binds
        // a scope without an unbind observer.
        val owner = ViewTreeLifecycleOwner.get(view)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDi(scopeId)
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    onScopeUnBinding()
                    unbindDi()
                }
            }

        })
    }

    /**
     * Takes the owner as a parameter and skips the view-tree lookup, so a missing tree owner does
     * not fail here.
     */
    fun bindDiToViewLifecycle(lifecycleOwner: LifecycleOwner) {
        bindDi(view.findParentScopeId())
        lifecycleOwner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    onScopeUnBinding()
                    unbindDi()
                }
            }

        })
    }

    fun onScopeUnBinding() {

    }
}
