/*
 * Passes fragment creation and close-button events straight to the view, and holds no state of its
 * own.
 */
package com.zendevia.player.pager.internal

internal class PlayerPagerFragmentPresenter(
    private val playerPagerFragmentView: PlayerPagerFragmentView
) {

    fun onCreate(position: Int) {
        playerPagerFragmentView.initialize(position)
    }

    fun onCloseButtonClicked() {
        playerPagerFragmentView.close()
    }
}
