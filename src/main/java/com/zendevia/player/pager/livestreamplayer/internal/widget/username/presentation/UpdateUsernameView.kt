/*
 * Lets the viewer type a new chat name and save it. The init block lays out the field, the button
 * and the error text in one row. Call init once the view is attached: it binds DI, takes the
 * update use case and, on each tap of save, runs it in the lifecycle owner's scope and writes the
 * outcome into the error text.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.provide
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase
import kotlinx.coroutines.launch

/** Changing the viewer's chat name: the new name, save, and the error when it is refused. */
internal class UpdateUsernameView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = EmptyScope()
    val input = EditText(context)
    val saveButton = Button(context)
    val error = TextView(context)

    init {
        saveButton.setText(R.string.fw_livestream_player__save)
        // Zero width with weight 1 gives the field whatever width the button and the error text
        // leave in the horizontal row.
        addView(input, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(saveButton)
        addView(error)
    }

    fun init() {
        val owner = findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        val updateUsername = provide<UpdateUsernameUseCase>()
        saveButton.setOnClickListener {
            owner.lifecycleScope.launch {
                // Each tap starts its own call. A success clears the error, an empty name shows
                // the local message, and a server refusal shows the server's text. The call that
                // finishes last sets the text.
                error.text = when (val result = updateUsername(input.text.toString())) {
                    UpdateUsernameUseCase.Result.Success -> ""
                    UpdateUsernameUseCase.Result.Failed.EmptyUsernameError -> context.getString(R.string.fw_livestream_player__empty_username_error)
                    is UpdateUsernameUseCase.Result.Failed.ServerError -> result.errorMessage
                }
            }
        }
    }
}
