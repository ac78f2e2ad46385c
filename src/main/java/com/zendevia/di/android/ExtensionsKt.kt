/*
 * Finds the DI scope id that a view or fragment should attach to, and builds the string key for a
 * scoped view model. A view checks its fragment, then its context. A fragment checks its
 * arguments, its parent fragment, then its activity. An empty string means no scope was found.
 */
@file:JvmName("ExtensionsKt")
package com.zendevia.di.android

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.zendevia.di.common.Key
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent

fun <F : Fragment> View.findFragment(): F {
    return FragmentManager.findFragment(this)
}

fun View.findParentScopeId(): String {
    val fragment = try {
        findFragment<Fragment>()
    } catch (ignore: Exception) {
        // A view that no fragment hosts makes findFragment throw; that counts as no fragment, so
        // the context is used.
        null
    }
    val scope: DiScope? = when (fragment) {
        is ScopeComponent -> fragment.scope
        else -> (context as? ScopeComponent)?.scope
    }
    return scope?.scopeId ?: ""
}

/**
 * Looks up the parent scope id in the arguments first, then in the parent fragment, then in the activity.
 */
fun Fragment.findParentScopeId(): String {
    val parentFragmentScopeId = arguments?.getString("DI_PARENT_SCOPE_ID_ARG")
    if (parentFragmentScopeId == null) {
        return parentFragment.let {
            it as? ScopeAwareFragment
        }?.scope?.scopeId ?: activity.let {
            it as? ScopeAwareActivity
        }?.scope?.scopeId ?: ""
    }
    return parentFragmentScopeId
}

fun Key<*>.getViewModelKey(scopeId: String): String {
    // Joins class, qualifier and scope id with dashes, so an empty qualifier yields two adjacent
    // dashes.
    return cls.toString() + "-" + qualifier + "-" + scopeId
}

@JvmName("viewModelKeyOf")
fun getViewModelKey(key: Key<*>, scopeId: String): String = key.getViewModelKey(scopeId)
