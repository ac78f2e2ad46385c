/*
 * These declarations and a single Robolectric test check how fragments, a view component and a
 * dialog fragment built on the DI library's scope-aware bases resolve bindings. PageFragment owns
 * its own DefaultDiScope, while Widget and SheetFragment carry an EmptyScope and find the page's
 * bindings only through a parent. The test checks injection and view-model reuse first, then links
 * dialogs through a parent-scope argument, and finally replaces the page.
 */
package com.zendevia.di.android

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import com.samsung.ecomm.global.shop_app.MainActivity
import com.zendevia.di.common.DiParameter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * start records the parameter the factory received, so the test can see which holder reached it.
 */
class CounterViewModel(val start: Int) : ViewModel()

class PageFragment : ScopeAwareFragment() {
    override val scope: DiScope = DefaultDiScope().apply {
        module {
            // The factory reads an Int named "start" and falls back to 0 when the holder has none.
            viewModel { params -> CounterViewModel(params.getOrNull(Int::class.java, "start") ?: 0) }
            factoryProvide(String::class.java, "title") { "Page" }
        }
    }
    /**
     * This module does not bind Context, so the value comes from a parent scope; the test expects
     * the application.
     */
    val appContext: Context by lazyInject()
    /**
     * The holder passes 7 under "start", so the factory builds the view model with 7 instead of
     * the default 0.
     */
    val viewModel: CounterViewModel by lazyViewModel(holder = ParametersHolder(listOf(DiParameter(7, "start"))))
    lateinit var widget: Widget

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).also { widget = Widget(it); it.addView(widget.view) }

    /**
     * The widget's scope finds the page's "title" binding only after this call, so it has to
     * follow onCreateView, which creates the widget.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = widget.bindDiToViewLifecycle()
}

class Widget(parent: View) : ViewScopeComponent {
    override val view = View(parent.context)
    override val scope = EmptyScope()
}

class SheetFragment : ScopeAwareDialogFragment() {
    override val scope: DiScope = EmptyScope()
}

@RunWith(RobolectricTestRunner::class)
class ScopeAwareTest {
    @Test
    fun fragmentsViewsAndDialogsResolveThroughTheirParentScopesUntilDestroyed() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragments = controller.get().supportFragmentManager
        val page = PageFragment()
        // commitNow attaches the page synchronously, so the lazy injections below have a live
        // scope to read.
        fragments.beginTransaction().add(android.R.id.content, page).commitNow()

        // The page's scope hangs under the global one (the SDK's context), its view models are per scope.
        assertSame(RuntimeEnvironment.getApplication(), page.appContext)
        assertEquals(7, page.viewModel.start)
        assertSame(page.viewModel, page.viewModel)
        // The key is the view model class's string form joined to the scope id with "--".
        assertEquals("${CounterViewModel::class.java}--${page.scope.scopeId}", getViewModelKey(createKey("", CounterViewModel::class.java), page.scope.scopeId))
        // A view inside the page and a dialog given the page's scope id find the page's bindings.
        val title = createKey("title", String::class.java)
        assertEquals("Page", page.widget.scope.provideOrNull(title, ParametersHolder()))
        // The parent scope id must be in the arguments before the sheet is added.
        val sheet = SheetFragment().apply { arguments = Bundle().apply { putString("DI_PARENT_SCOPE_ID_ARG", page.scope.scopeId) } }
        fragments.beginTransaction().add(sheet, "sheet").commitNow()
        assertEquals("Page", sheet.scope.provideOrNull(title, ParametersHolder()))
        // A dialog whose parent scope is gone has no parent.
        val orphan = SheetFragment().apply { arguments = Bundle().apply { putString("DI_PARENT_SCOPE_ID_ARG", "gone") } }
        fragments.beginTransaction().add(orphan, "orphan").commitNow()
        // An unknown parent id leaves the scope with no parent, and a lookup then returns null
        // instead of the page's value.
        assertNull(orphan.scope.parentScope)
        assertNull(orphan.scope.provideOrNull(title, ParametersHolder()))

        // Once the page is gone, a new page binds a new scope with its own view model.
        fragments.beginTransaction().remove(sheet).remove(page).commitNow()
        val next = PageFragment()
        fragments.beginTransaction().add(android.R.id.content, next).commitNow()
        // The new page gets a new scope, so its view model is a different instance.
        assertNotSame(page.viewModel, next.viewModel)
    }
}
