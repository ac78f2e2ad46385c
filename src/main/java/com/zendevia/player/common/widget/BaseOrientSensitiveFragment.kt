/*
 * Gives fragments hosted in a ViewPager2 a shared way to learn their page's width-to-height ratio
 * and to react when it crosses between portrait (ratio at most 1) and landscape (above 1). The
 * ratio mostly arrives by push: the hosting OrientationAwareFragmentStateAdapter calls
 * onViewPagerAspectRatioChanged, which stores it in cachedAspectRatio and fires
 * onOrientationChanged only when the ratio moves to the other side of 1. onViewCreated and
 * onResume pull the adapter's stored state, retrying over later frames.
 * getViewAspectRatioWhenReady reads the cache, drops it when the configuration orientation has
 * changed since the last call, and otherwise measures the enclosing ViewPager2 or waits for a
 * layout pass. Immersive padding and the compact-state check use objects resolved lazily from the
 * DI scope, which throw on first access if the scope lacks them.
 */
package com.zendevia.player.common.widget

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewParent
import android.view.ViewTreeObserver
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.viewoptions.ImmersiveParam
import kotlin.math.abs

/**
 * Base fragment that is sensitive to orientation changes and provides
 * common orientation, insets and compact story block state handling logic.
 */
abstract class BaseOrientSensitiveFragment : ScopeAwareFragment() {

    /**
     * Passed on every lookup of the immersive parameter; nothing in this class adds values to it.
     */
    private val immersiveParamHolder = ParametersHolder()

    // Resolved from the DI scope on first access
    val immersiveParam: ImmersiveParam by SynchronizedLazyImpl({
        val key = createKey("STORY_BLOCK_IMMERSIVE_PARAM", ImmersiveParam::class.java)
        val value: ImmersiveParam? = scope.provideOrNull(key, immersiveParamHolder)
        // A missing binding throws on first access instead of yielding null, so the insets
        // listener fails rather than falling back to another inset.
        value ?: throw IllegalStateException("No value found for type ${ImmersiveParam::class.java}")
    }, null)

    private val storyBlockCompactStateProviderHolder = ParametersHolder()

    /**
     * Resolved once on first access and throws IllegalStateException when the scope has no
     * binding, so isInCompactStoryBlockView cannot return a default.
     */
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by SynchronizedLazyImpl({
        val key = createKey("", StoryBlockCompactStateProvider::class.java)
        val value: StoryBlockCompactStateProvider? =
            scope.provideOrNull(key, storyBlockCompactStateProviderHolder)
        value ?: throw IllegalStateException(
            "No value found for type ${StoryBlockCompactStateProvider::class.java}"
        )
    }, null)


    /**
     * Null before the view exists or while its height is zero, which avoids dividing by zero; e.g.
     * a 1080x1920 view gives 0.5625.
     */
    val viewAspectRatio: Float?
        get() = view?.let { v ->
            if (v.height > 0) v.width.toFloat() / v.height else null
        }

    /**
     * Used only inside the layout wait, when the view itself reports no positive ratio. Without a
     * context it reuses the cache or 1.0; otherwise portrait yields a ratio below 1 and landscape
     * one above 1, matching the split at 1 used in onViewPagerAspectRatioChanged.
     */
    private val fallbackAspectRatio: Float
        get() {
            val ctx = context ?: return cachedAspectRatio ?: 1.0f
            return when (ctx.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> 0.56f
                Configuration.ORIENTATION_LANDSCAPE -> 1.78f
                else -> {
                    // An undefined orientation is settled by the display size, e.g. 1200x1600
                    // pixels gives 0.75.
                    val displayMetrics = ctx.resources.displayMetrics
                    displayMetrics.widthPixels.toFloat() / displayMetrics.heightPixels.toFloat()
                }
            }
        }

    /**
     * Gets the aspect ratio when it becomes available, handling layout timing.
     * Prefers ViewPager2's actual dimensions when available, falls back to view dimensions,
     * and finally falls back to orientation-based defaults.
     */
    fun getViewAspectRatioWhenReady(callback: (Float?) -> Unit) {
        // Reports null at once when there is no view, no context or the fragment is detached; a
        // cached ratio is also reported at once, and only otherwise does the answer wait for a
        // measurement.
        if (view == null) { callback(null); return }
        val ctx = context
        if (!isAdded || ctx == null) { callback(null); return }

        val currentOrientation = ctx.resources.configuration.orientation
        // A different configuration orientation makes the cached ratio stale, so it is dropped and
        // measured again; the first call always passes here because the field starts at -1, which
        // no configuration orientation equals.
        if (currentOrientation != lastConfigurationOrientation) {
            cachedAspectRatio = null
            lastConfigurationOrientation = currentOrientation
        }
        cachedAspectRatio?.let { callback(it); return }
        getAspectRatioFromViewPager { ratio -> callback(ratio) }
    }

    private var lastConfigurationOrientation: Int = -1

    private fun getAspectRatioFromViewPager(callback: (Float?) -> Unit) {
        val v = view ?: run { callback(null); return }
        // Climbs to the nearest ViewPager2 ancestor, which need not be the direct parent of the
        // fragment's view.
        var p: ViewParent? = v.parent
        while (p != null) {
            if (p is ViewPager2) break
            p = p.parent
        }
        val parentViewPager: ViewPager2? = p as? ViewPager2

        // A measured pager answers synchronously, e.g. 1920x1080 gives about 1.78; this value is
        // passed to the callback but not stored in cachedAspectRatio.
        parentViewPager?.let { vp ->
            if (vp.width > 0 && vp.height > 0) {
                callback(vp.width.toFloat() / vp.height.toFloat())
                return
            }
        }

        // Otherwise waits for the next layout of the fragment's view; the listener removes itself
        // first so each request is answered once, and reports null if the fragment was detached
        // meanwhile. A zero ratio from a zero-width view also falls back.
        val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val result = if (isAdded && context != null) {
                    viewAspectRatio?.takeIf { it > 0f } ?: fallbackAspectRatio
                } else null
                callback(result)
            }
        }
        v.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * Last ratio pushed through onViewPagerAspectRatioChanged; null until then and cleared by an
     * orientation change seen in getViewAspectRatioWhenReady, and onResume asks the adapter again
     * while it is null.
     */
    private var cachedAspectRatio: Float? = null

    /**
     * Called when the orientation of the screen changes.
     */
    abstract fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int = 0, parentHeight: Int = 0)


    /**
     * Adjusts the insets for immersive mode.
     */
    fun adjustInsetOnImmersiveMode(head: View) {

        // Does nothing before the view exists, so it has to be called from onViewCreated or later.
        val curView = this.view ?: return
        // The head's original top padding is captured once so every insets pass adds to it instead
        // of stacking on padding set by an earlier pass.
        val paddingTop = head.paddingTop
        curView.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                curView.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                // The insets listener is installed only after the first layout, by a one-shot
                // layout listener. Its top padding is the original padding plus either the
                // immersive top inset in a compact story block or the system bar inset, e.g. an
                // inset of 24 and padding of 8 give 32.
                ViewCompat.setOnApplyWindowInsetsListener(curView) { _, insets ->
                    val topInset = if (isInCompactStoryBlockView()) {
                        immersiveParam.topControlsInset
                    } else {
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
                    }
                    head.setPadding(0, topInset + paddingTop,  0, 0)
                    // Returning CONSUMED keeps these insets from being dispatched on to the view's
                    // children.
                    WindowInsetsCompat.CONSUMED
                }
                ViewCompat.requestApplyInsets(curView)
            }
        })
    }

    fun isInCompactStoryBlockView(): Boolean {
        return storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Newly created pages, including those made while swiping, ask the adapter for its last
        // ratio so their orientation is applied without waiting for the next size change.
        requestCurrentOrientationState()
    }

    override fun onResume() {
        super.onResume()
        // Asks again only while no ratio has arrived, e.g. when the adapter had none when the view
        // was created.
        if (cachedAspectRatio == null) {
            requestCurrentOrientationState()
        }
    }

    /**
     * Requests the current aspect ratio from the parent ViewPager2 adapter.
     * If the first attempt fails, it retries on the next frame and once more after a short delay.
     *
     * Uses the adapter's notifyFragmentOfCurrentState() method which works for
     * OrientationAwareFragmentStateAdapter and its subclasses.
     */
    private fun requestCurrentOrientationState() {
        // Up to three attempts: now, on the view's next message-queue pass, and 100 ms after that;
        // each later attempt runs only if the previous one failed, and none is posted once the
        // view is gone.
        if (!tryRequestCurrentState()) {
            view?.post {
                if (!tryRequestCurrentState()) {
                    view?.postDelayed({ tryRequestCurrentState() }, 100)
                }
            }
        }
    }

    /**
     * Attempts to request the current state from the adapter.
     *
     * @return true if successful, false otherwise
     */
    private fun tryRequestCurrentState(): Boolean {
        // Succeeds only when the nearest ViewPager2 ancestor has an
        // OrientationAwareFragmentStateAdapter; another adapter, no ancestor or any exception
        // counts as failure and lets the caller retry. It also returns true when the adapter holds
        // no ratio yet, so no retry follows then.
        return try {
            val v = view ?: return false
            var parent: ViewParent? = v.parent
            while (parent != null) {
                if (parent is ViewPager2) {
                    val adapter = parent.adapter
                    if (adapter is OrientationAwareFragmentStateAdapter) {
                        adapter.notifyFragmentOfCurrentState(this)
                        return true
                    }
                    return false
                }
                parent = parent.parent
            }
            false
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Checks if the screen is currently in portrait orientation.
     */
    fun isScreenPortrait(): Boolean {
        // Throws through requireContext when the fragment is detached; an undefined orientation
        // counts as portrait only when the display is taller than wide, so a square display is
        // landscape.
        return when (requireContext().resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> true
            Configuration.ORIENTATION_LANDSCAPE -> false
            else -> if (requireContext().resources.run { displayMetrics.heightPixels > displayMetrics.widthPixels }
            ) true else false
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Fires on every configuration change this fragment receives, even one that leaves
        // orientation unchanged, and passes parent sizes of 0, unlike the adapter path.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> onOrientationChanged(isPortrait = true)
            Configuration.ORIENTATION_LANDSCAPE -> onOrientationChanged(isPortrait = false)
            else -> {
                if (requireContext().resources.run { displayMetrics.heightPixels > displayMetrics.widthPixels }) {
                    onOrientationChanged(isPortrait = true)
                } else {
                    onOrientationChanged(isPortrait = false)
                }
            }
        }
    }

    /**
     * Sets the cached aspect ratio directly (called when the ViewPager2 dimensions change).
     * This ensures fragments have immediate access to the current aspect ratio.
     *
     * @param newAspectRatio The new aspect ratio
     * @param width The width of the parent container in pixels (for responsive calculations)
     * @param height The height of the parent container in pixels (for responsive calculations)
     */
    fun onViewPagerAspectRatioChanged(newAspectRatio: Float, width: Int = 0, height: Int = 0) {
        val previousAspectRatio = cachedAspectRatio
        // Differences of 0.01 or less are ignored and leave the cache as it was; e.g. 0.5625 to
        // 0.57 is ignored, while 0.5625 to 1.78 is stored.
        if (previousAspectRatio == null || abs(newAspectRatio - previousAspectRatio) > 0.01f) {
            cachedAspectRatio = newAspectRatio

            // Without a previous ratio the orientation is always reported
            val wasLandscape = previousAspectRatio?.let { it > 1f } ?: (newAspectRatio <= 1f)
            // Exactly 1 counts as portrait, since only ratios above 1 are landscape.
            val isLandscape = newAspectRatio > 1f

            // Example: a cache of 0.56 followed by 1.78 gives wasLandscape false and isLandscape
            // true, so onOrientationChanged runs with isPortrait false and the given sizes; 0.56
            // to 0.8 only updates the cache.
            if (isLandscape != wasLandscape) {
                onOrientationChanged(
                    isPortrait = !isLandscape,
                    parentWidth = width,
                    parentHeight = height
                )
            }
        }
    }
}
