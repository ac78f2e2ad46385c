package com.zendevia.shopping.internal

import android.content.Context
import androidx.core.content.ContextCompat

/** A colour given as a resource id or as a colour value. */
internal fun Int.resolve(context: Context): Int =
    if (ushr(24) == 0x7f) ContextCompat.getColor(context, this) else this
