/*
 * Defines the serializable interaction models: a question that may require an email and a poll
 * whose options each carry selection state and a tally, alongside an overall total.
 */
package com.zendevia.common

import java.io.Serializable

/**
 * Represents an interaction identified by [id].
 */
interface Interaction : Serializable {

    val id: String

    /**
     * Represents a question interaction.
     */
    data class Question(
        override val id: String,
        val prompt: String,
        val isEmailRequired: Boolean = false
    ) : Interaction {
        companion object {
            /**
             * The serial version is fixed explicitly rather than computed from the class shape;
             * each nested class does the same.
             */
            const val serialVersionUID: Long = 1L
        }
    }

    /**
     * Represents a poll interaction.
     */
    data class Poll(
        override val id: String,
        val prompt: String,
        val options: List<PollOption>,
        val total: Int
    ) : Interaction {

        /**
         * PollOption implements Serializable itself, which lets a Poll holding a list of them be
         * serialized.
         */
        data class PollOption(
            val text: String,
            val isSelected: Boolean,
            val tally: Int
        ) : Serializable {
            companion object {
                const val serialVersionUID: Long = 1L
            }
        }

        companion object {
            const val serialVersionUID: Long = 1L
        }
    }

    companion object {
        const val serialVersionUID: Long = 1L
    }
}
