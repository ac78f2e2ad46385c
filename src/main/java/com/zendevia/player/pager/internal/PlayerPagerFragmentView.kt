/*
 * The calls the presenter makes on the fragment: start at a position, and close.
 */
package com.zendevia.player.pager.internal

internal interface PlayerPagerFragmentView {
    fun initialize(position: Int)
    fun close()
}
