/*
 * Checks and submits a new username for one livestream, logging each step under the livestream id.
 * Blank input is rejected here, before any repository call. Otherwise the trimmed name goes to the
 * repository, and its result is mapped to this class's own Result.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase

import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

internal class UpdateUsernameUseCase(
    private val livestreamId: String,
    private val usernameRepository: UsernameRepository,
    private val logger: LivestreamLogger,
) {

    sealed interface Result {

        sealed interface Failed : Result {
            object EmptyUsernameError : Failed
            data class ServerError(val errorMessage: String) : Failed
        }

        object Success : Result
    }

    suspend operator fun invoke(newUsername: String): Result {

        logger.i("$livestreamId - Updating username - $newUsername")

        // Blank covers both empty and whitespace-only input. For example, "  " returns
        // EmptyUsernameError without calling the repository.
        if (newUsername.isBlank()) return Result.Failed.EmptyUsernameError

        return when (val result = usernameRepository.updateUsername(newUsername.trim())) {
            UpdateUsernameResult.Success -> {
                logger.v("$livestreamId - Username updated")
                Result.Success
            }

            is UpdateUsernameResult.Failed -> {
                logger.e("$livestreamId - Error updating username - ${result.cause}")
                // The repository's failure cause becomes the server error message returned to the
                // caller.
                Result.Failed.ServerError(result.cause)
            }
        }
    }
}
