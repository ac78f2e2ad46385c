/*
 * Connects Android fragments and activities to the DI scope tree, and resolves ViewModel factories
 * from it. An activity binds its scope under the global scope before super.onCreate, and a
 * fragment binds after super.onCreate under a parent id it looks up. Both unbind after
 * super.onDestroy. lazyViewModel finds the registered factory by type and qualifier, then gets the
 * ViewModel from this fragment's store.
 */
package com.zendevia.di.android

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.ViewTreeViewModelStoreOwner
import com.zendevia.di.common.Key
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent

/** Fragment whose DI scope is bound in onCreate and unbound in onDestroy. */
abstract class ScopeAwareFragment : Fragment(), ScopeComponent {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The parent id chooses which bound scope becomes this scope's parent, and an empty id
        // means the global scope.
        bindDi(findParentScopeId())
    }

    override fun onDestroy() {
        super.onDestroy()
        unbindDi()
    }
}

/** Activity whose DI scope is bound (under the global scope) in onCreate and unbound in onDestroy. */
abstract class ScopeAwareActivity : FragmentActivity(), ScopeComponent {
    /**
     * Each activity instance gets a fresh scope with a random id.
     */
    override val scope: DiScope = DefaultDiScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Binding comes before super.onCreate, so the scope already has the global scope as its
        // parent during the rest of creation, including fragments created there.
        bindDi("")
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // Unbinding only removes the scope from the registry; its parent link stays.
        super.onDestroy()
        unbindDi()
    }
}

/** The ViewModelProvider.Factory registered for [key] (see DiModule.viewModel). */
fun ScopeComponent.summonFactory(key: Key<*>, holder: ParametersHolder): Any =
    @Suppress("UNCHECKED_CAST")
    (scope.provideOrNull(key as Key<Any>, holder) ?: error("No factory found for type ${key.cls}"))

/**
 * Java-callable form of summonFactory under its own JVM name; it throws when no factory is
 * registered.
 */
@JvmName("summonFactoryOf")
fun summonFactory(component: ScopeComponent, key: Key<*>, holder: ParametersHolder): Any = component.summonFactory(key, holder)

inline fun <reified VM : ViewModel> ScopeAwareFragment.lazyViewModel(
    qualifier: String = "",
    holder: ParametersHolder = ParametersHolder()
): Lazy<VM> = SynchronizedLazyImpl({
    // Runs only on the first read, under the lazy's lock, so the fragment's scope must be bound
    // (onCreate done) before the value is read.
    val key = createKey(qualifier, VM::class.java)
    // Throws if no factory is registered for the key, and the cast fails if the registered value
    // is not a ViewModelProvider.Factory.
    val factory = summonFactory(key, holder) as ViewModelProvider.Factory
    // The ViewModel is kept in this fragment's ViewModelStore under a key built from the type key
    // and the scope id.
    ViewModelProvider(this, factory)[key.getViewModelKey(scope.scopeId), VM::class.java]
})

/**
 * Returns the owner set on this view or on its nearest ancestor, or null when there is none.
 */
fun View.findNearestViewModelStoreOwner(): ViewModelStoreOwner? = ViewTreeViewModelStoreOwner.get(this)

@JvmName("nearestViewModelStoreOwnerOf")
fun findNearestViewModelStoreOwner(view: View): ViewModelStoreOwner? = view.findNearestViewModelStoreOwner()
