/*
 * Resolves a colour int with a context by delegating to Int.resolve.
 */
package com.zendevia.shopping.internal

import android.content.Context

internal object ColorResolver {
    fun resolve(color: Int, context: Context): Int = color.resolve(context)
}
