package com.zendevia.player.common.widget.question.presentation;

import org.jetbrains.annotations.NotNull;

/**
 * UI actions of the question widget.
 */
public interface QuestionUiAction {

    /**
     * Clear answer input.
     */
    final class ClearAnswer implements QuestionUiAction{
        /**
         * Stateless singleton. The private constructor keeps INSTANCE the only instance.
         */
        @NotNull
        public static final ClearAnswer INSTANCE = new ClearAnswer();

        private ClearAnswer() {
        }
    }

    /**
     * Hide keyboard.
     */
    final class HideKeyboard implements QuestionUiAction{
        /**
         * Stateless singleton. The private constructor keeps INSTANCE the only instance.
         */
        @NotNull
        public static final HideKeyboard INSTANCE = new HideKeyboard();

        private HideKeyboard() {
        }
    }
}
