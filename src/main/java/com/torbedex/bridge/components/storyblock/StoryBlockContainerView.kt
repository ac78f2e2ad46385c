/*
 * Hosts a StoryBlockFragment inside this FrameLayout by adding it to the activity's support
 * FragmentManager, with this view's id as both container id and tag. setFragment either starts
 * attachFragment at once or parks the fragment as pending until onAttachedToWindow or an activity
 * ON_RESUME picks it up. attachFragment checks its guards, registers fragment lifecycle callbacks
 * and posts the commit. A failed commit leads to a delayed retry, a deferral to ON_RESUME, or a
 * parked pending fragment. Two counters cap the attempts, and detaching from the window or
 * clearFragment cancels posted work and unregisters every listener.
 */
package com.torbedex.bridge.components.storyblock

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.torbedex.bridge.models.FWVideoFeedPropsModel
import com.torbedex.bridge.utils.FWFragmentUtil

internal class StoryBlockContainerView constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs), StoryBlockContainer {
    /**
     * Set by setFragment and again by the attach callback, so isFragmentInContainer can match the
     * fragment by reference.
     */
    override var storyBlockFragment: StoryBlockFragment? = null
    override var videoFeedPropsModel: FWVideoFeedPropsModel = FWVideoFeedPropsModel()

    /**
     * A fragment still waiting to be added; it is taken by onAttachedToWindow or by the ON_RESUME
     * observer.
     */
    private var pendingFragment: StoryBlockFragment? = null
    private var lifecycleObserver: LifecycleEventObserver? = null
    private var isLifecycleObserverRegistered = false
    private var isCallbackRegistered = false
    /**
     * Changed only by the fragment lifecycle callbacks and the reset paths; together with
     * fragment.isAdded it blocks a second commit.
     */
    private var isFragmentAttached = false
    /**
     * Counts delayed retries in the current chain, capped by maxRetryCount: 50, 100 and 150 ms
     * while the view is outside the hierarchy, or 100, 200 and 300 ms after a failed commit.
     */
    private var retryCount = 0
    /**
     * Incremented by every attachFragment call that gets past its first two guards; at 6,
     * attachFragment and the queued retries stop until an attach, detach, clear or ON_RESUME
     * resets it.
     */
    private var totalRetryCount = 0
    private val maxRetryCount = 3
    private val maxTotalRetryCount = 6
    /**
     * Holds every runnable still queued on this view so cancelPendingRunnables can remove them
     * all.
     */
    private val pendingRunnables = LinkedHashSet<Runnable>()

    /**
     * Registered non-recursively, so it only sees fragments owned directly by the activity's
     * manager.
     */
    private val fragmentLifecycleCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: Context) {
            if (!isFragmentInContainer(f)) return
            if (f is StoryBlockFragment) {
                isFragmentAttached = true
                // A successful attach resets both budgets, so later attaches start fresh.
                retryCount = 0
                totalRetryCount = 0
                storyBlockFragment = f
            }
        }

        override fun onFragmentDetached(fm: FragmentManager, f: Fragment) {
            if (isFragmentInContainer(f)) isFragmentAttached = false
        }
    }

    // Posted runnables are tracked so they can be cancelled when the view goes away.
    private fun postAction(action: () -> Unit) {
        // An object expression is used so that this refers to the runnable itself, which removes
        // itself from the set before running.
        val runnable = object : Runnable {
            override fun run() {
                pendingRunnables.remove(this)
                action()
            }
        }
        pendingRunnables.add(runnable)
        post(runnable)
    }

    private fun postDelayedAction(delayMs: Long, action: () -> Unit) {
        val runnable = object : Runnable {
            override fun run() {
                pendingRunnables.remove(this)
                action()
            }
        }
        pendingRunnables.add(runnable)
        postDelayed(runnable, delayMs)
    }

    private fun cancelPendingRunnables() {
        if (pendingRunnables.isEmpty()) return
        // Each tracked runnable is removed from the view's queue, then the set is emptied so no
        // stale entries remain.
        val snapshot = pendingRunnables.toList()
        for (runnable in snapshot) removeCallbacks(runnable)
        pendingRunnables.clear()
    }

    private fun registerLifecycleObserver(activity: FragmentActivity) {
        // Guards against adding a second observer to the activity lifecycle.
        if (isLifecycleObserverRegistered) return
        val observer = createLifecycleObserver(activity)
        activity.lifecycle.addObserver(observer)
        lifecycleObserver = observer
        isLifecycleObserverRegistered = true
    }

    private fun unregisterLifecycleObserver(activity: FragmentActivity) {
        if (!isLifecycleObserverRegistered) return
        try {
            lifecycleObserver?.let {
                // Removal is skipped once the activity is destroyed and any exception is ignored;
                // the fields are reset in every case so a later register can run.
                if (activity.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                    activity.lifecycle.removeObserver(it)
                }
            }
        } catch (_: Exception) {}
        lifecycleObserver = null
        isLifecycleObserverRegistered = false
    }

    // Retries a deferred fragment once the activity resumes; drops it on destroy.
    private fun createLifecycleObserver(activity: FragmentActivity): LifecycleEventObserver {
        return LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> {
                    pendingFragment?.let { fragment ->
                        if (canAttachFragment(fragment)) {
                            // Resuming restores the full budget, so a deferred fragment still gets
                            // a try even after six earlier attempts.
                            if (totalRetryCount >= maxTotalRetryCount) {
                                totalRetryCount = 0
                                retryCount = 0
                            }
                            try { attachFragment(fragment) } catch (_: Exception) {}
                        } else if (isFragmentAdded(fragment)) {
                            pendingFragment = null
                        }
                    }
                }
                Lifecycle.Event.ON_DESTROY -> {
                    unregisterLifecycleObserver(activity)
                    pendingFragment = null
                }
                else -> {}
            }
        }
    }

    private fun isActivityFinished(activity: FragmentActivity): Boolean =
        activity.isFinishing || activity.isDestroyed

    /**
     * All three must hold: no attach seen by the callback, not added to any manager, and this view
     * in a window.
     */
    private fun canAttachFragment(fragment: StoryBlockFragment): Boolean =
        !isFragmentAttached && !fragment.isAdded && isAttachedToWindow

    private fun isFragmentAdded(fragment: StoryBlockFragment): Boolean = isFragmentAttached || fragment.isAdded

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Pending is cleared first because attachFragment may park the fragment again; it is
        // restored only if the call threw and nothing else parked it.
        pendingFragment?.let { fragment ->
            pendingFragment = null
            try { attachFragment(fragment) } catch (e: Exception) {
                if (pendingFragment == null && !isFragmentAttached) pendingFragment = fragment
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelPendingRunnables()
        (context as? FragmentActivity)?.let { unregisterLifecycleObserver(it) }
        if (isCallbackRegistered) {
            (context as? FragmentActivity)?.let {
                it.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
                isCallbackRegistered = false
            }
        }
        // Attach state and budgets are reset, but pendingFragment and storyBlockFragment are kept,
        // so re-attaching to a window retries the same fragment.
        isFragmentAttached = false
        retryCount = 0
        totalRetryCount = 0
    }

    private fun isContainerInActivity(activity: FragmentActivity): Boolean {
        return try {
            // True only when looking up this id under the content view returns this exact
            // instance; another view with the same id found first, or a view outside the content
            // view, gives false.
            activity.findViewById<View>(android.R.id.content)?.findViewById<View>(id) === this
        } catch (_: Exception) { false }
    }

    /**
     * commitNow after state has been saved throws, so the commit also requires that the state is
     * not saved.
     */
    private fun isActivityResumed(activity: FragmentActivity): Boolean =
        activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED) &&
                !activity.supportFragmentManager.isStateSaved

    private fun isFragmentInContainer(fragment: Fragment): Boolean {
        if (fragment == storyBlockFragment) return true
        // Matches the tag that commitFragment assigns, for a fragment that is not the current
        // reference.
        return fragment.tag == id.toString() && fragment is StoryBlockFragment
    }

    private fun commitFragment(activity: FragmentActivity, fragment: StoryBlockFragment, fm: FragmentManager) {
        // The IllegalStateException is what makes the posted block call deferUntilActivityStarts.
        if (!isActivityResumed(activity)) throw IllegalStateException("Cannot commit: lifecycle not RESUMED or state saved")
        // commitNow adds the fragment synchronously, so the attach callback runs before retryCount
        // is reset.
        fm.beginTransaction().add(id, fragment, id.toString()).commitNow()
        retryCount = 0
    }

    private fun deferUntilActivityStarts(fragment: StoryBlockFragment) {
        (context as? FragmentActivity)?.let { activity ->
            pendingFragment = fragment
            retryCount = 0
            if (!isLifecycleObserverRegistered) registerLifecycleObserver(activity)
        }
    }

    private fun retryCommit(fragment: StoryBlockFragment, fm: FragmentManager) {
        // Callbacks are dropped before the retry; the next attachFragment call registers them
        // again.
        if (isCallbackRegistered) { fm.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks); isCallbackRegistered = false }
        // After the third retry the counter resets and no further retry is queued, and the
        // fragment is not parked as pending.
        if (retryCount < maxRetryCount) {
            retryCount++
            postDelayedAction(100L * retryCount) {
                if (totalRetryCount >= maxTotalRetryCount) return@postDelayedAction
                if (canAttachFragment(fragment)) attachFragment(fragment)
            }
        } else retryCount = 0
    }

    private fun releaseCallbackAndDefer(fragment: StoryBlockFragment, fm: FragmentManager) {
        if (isCallbackRegistered) { fm.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks); isCallbackRegistered = false }
        // No observer is registered here, so the fragment is picked up only by onAttachedToWindow
        // or an observer that is already registered.
        pendingFragment = fragment
    }

    private fun attachFragment(fragment: StoryBlockFragment) {
        if (totalRetryCount >= maxTotalRetryCount) return
        if (isFragmentAdded(fragment)) return

        // Counted before the context checks, so early returns also use budget: after six counted
        // calls, the seventh returns at the first guard.
        totalRetryCount++
        val activity = (context as? FragmentActivity) ?: return
        if (isActivityFinished(activity)) return

        // A view without an id cannot serve as a container, so the fragment waits for the next
        // window attach.
        if (id == View.NO_ID) { pendingFragment = fragment; return }
        if (!isAttachedToWindow || parent == null) { pendingFragment = fragment; return }

        if (isContainerInActivity(activity)) {
            val fm = activity.supportFragmentManager
            // Registered before the commit is posted, so the attach event is not missed.
            if (!isCallbackRegistered) { fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false); isCallbackRegistered = true }

            // Posted to run after the current pass; the conditions are checked again because the
            // view or the activity may change before it runs.
            postAction {
                if (!canAttachFragment(fragment)) return@postAction
                val hostActivity = (context as? FragmentActivity) ?: return@postAction
                if (!isContainerInActivity(hostActivity) || isActivityFinished(hostActivity)) return@postAction

                // The type of exception picks the recovery: a timed retry, waiting for ON_RESUME,
                // or parking the fragment.
                try { commitFragment(hostActivity, fragment, fm) } catch (e: IllegalArgumentException) {
                    retryCommit(fragment, fm)
                } catch (e: IllegalStateException) {
                    deferUntilActivityStarts(fragment)
                } catch (e: Exception) {
                    releaseCallbackAndDefer(fragment, fm)
                }
            }
        } else if (retryCount < maxRetryCount) {
            // The container is not yet in the activity's hierarchy; check again shortly.
            retryCount++
            postDelayedAction(50L * retryCount) {
                if (totalRetryCount >= maxTotalRetryCount) return@postDelayedAction
                if (canAttachFragment(fragment)) attachFragment(fragment)
            }
        }
    }

    /**
     * Entry point; the reference is stored first so the callbacks recognize the fragment.
     */
    fun setFragment(fragment: StoryBlockFragment) {
        storyBlockFragment = fragment
        if (isAttachedToWindow) attachFragment(fragment)
        else pendingFragment = fragment
    }

    /**
     * Cancels queued work, releases the fragment's resources and removes it, ignoring errors, then
     * resets every field so the view can take a new fragment.
     */
    override fun clearFragment() {
        cancelPendingRunnables()
        val fragment = storyBlockFragment
        (context as? FragmentActivity)?.let { activity ->
            unregisterLifecycleObserver(activity)
            if (fragment != null) {
                try {
                    fragment.clearResources()
                    FWFragmentUtil.removeFragment(activity, fragment)
                } catch (_: Exception) {}
            }
        }
        if (isCallbackRegistered) {
            (context as? FragmentActivity)?.let {
                it.supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
                isCallbackRegistered = false
            }
        }
        isFragmentAttached = false
        pendingFragment = null
        storyBlockFragment = null
        retryCount = 0
        totalRetryCount = 0
    }

    /**
     * Lets the view be created from code without attributes.
     */
    constructor(context: Context) : this(context, null)
}
