/*
 * Builds a new scope on each call. Its module registers a factory for the poll card's view model.
 * The factory resolves the interactions API from the scope and hands it to the observe and send
 * use cases.
 */
package com.zendevia.player.common.widget.poll

import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import com.zendevia.player.common.widget.poll.presentation.PollViewModelForVideoV2

/** The poll card's scope: its view model over the page's interactions API (from the page's scope). */
internal fun videoPollFeatureScopeV2(isPermanent: Boolean): DiScope = DefaultDiScope().apply {
    module {
        viewModel {
            // This one API instance is shared by both use cases, so reading polls and sending
            // votes go to the same video.
            val api = provide(createKey("", InteractionsApi::class.java), ParametersHolder())
            PollViewModelForVideoV2(isPermanent, ObservePollUseCase(api), SendPollInteractionUseCase(api))
        }
    }
}
