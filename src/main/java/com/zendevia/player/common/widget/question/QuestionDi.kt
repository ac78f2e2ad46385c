/*
 * Builds the question card's DI scope, whose only binding is a view-model factory for
 * QuestionViewModelForVideoV2.
 */
package com.zendevia.player.common.widget.question

import com.zendevia.di.android.viewModel
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DefaultDiScope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.widget.interaction.InteractionsApi
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2

/** The question card's scope: its view model over the page's interactions API (from the page's scope). */
internal fun questionForVideoFeatureScopeV2(): DiScope = DefaultDiScope().apply {
    module {
        viewModel {
            // The interactions API is resolved with an empty qualifier and no parameters, and both
            // use cases get this one instance, so reading and answering go through the same API.
            val api = provide(createKey("", InteractionsApi::class.java), ParametersHolder())
            // ObserveQuestionUseCase emits at most one pinned question, and
            // SendQuestionAnswerUseCase maps the API's answer result onto its own Result.
            QuestionViewModelForVideoV2(ObserveQuestionUseCase(api), SendQuestionAnswerUseCase(api))
        }
    }
}
