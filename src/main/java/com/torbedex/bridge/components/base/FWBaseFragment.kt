package com.torbedex.bridge.components.base

import androidx.fragment.app.Fragment

/** Base of the bridge's fragments; those answering true are removed before a language re-creation. */
abstract class FWBaseFragment : Fragment() {
    open fun shouldRemoveOnRecreate(): Boolean = false
}
