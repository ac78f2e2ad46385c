/*
 * Shows a question overlay above video playback, forwarding user input to QuestionViewModelV1 and
 * drawing the state it publishes. Call init once the view is attached to a tree that has a
 * LifecycleOwner. It binds the DI scope, wires the listeners, then collects the view model's
 * one-shot actions and its state in that owner's lifecycleScope. State collection caches the
 * visible and active flags and reports changes through callbacks. onLayout reads the active flag
 * to move the container between its laid-out spot and a centred one and to switch the backdrop.
 */
package com.zendevia.player.common.widget.question.presentation

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.common.lazyInject
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionForVideoBinding
import com.zendevia.player.common.widget.question.questionFeatureScopeV1
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.uikit.R
import com.zendevia.uikit.util.KeyboardUtils

import kotlinx.coroutines.launch

/**
 * A view that displays a question on top of a video player.
 */
internal class QuestionViewForVideoV1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this@QuestionViewForVideoV1
    override val scope: DiScope = questionFeatureScopeV1()

    /**
     * attachToRoot is true, so the inflated layout becomes a child of this view during
     * construction.
     */
    private val binding = FwPlayerCommonViewQuestionForVideoBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel: QuestionViewModelV1 by lazyViewModel()

    /**
     * Cached container coordinates, where 0f means not yet captured; a real coordinate of 0 is
     * therefore captured again on every layout.
     */
    private var initialY = 0f
    private var initialX = 0f
    private var centerY = 0f
    private var centerX = 0f

    /**
     * Last state flags seen, so callbacks fire only on change. The defaults are false, so a first
     * state with isVisible false reports nothing. Inside the class this field hides the androidx
     * isVisible extension, which is why binding.root.isVisible drives the real view.
     */
    private var isVisible: Boolean = false
    private var isActive: Boolean = false

    private val keyboardUtils: KeyboardUtils by lazyInject()

    fun init(
        onOpened: (Boolean) -> Unit = {},
        onVisibilityChanged: (Boolean) -> Unit = {},
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
    ) {
        // Throws if the view is not yet in a tree with a LifecycleOwner, so init must run after
        // attachment.
        val lifecycleOwner = this.findViewTreeLifecycleOwner() ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        setupUi()

        // Both collectors stop when the owner's lifecycle is destroyed.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    QuestionUiAction.HideKeyboard -> {
                        hideKeyboard(this@QuestionViewForVideoV1)
                    }
                    is QuestionUiAction.HideQuestion -> {
                        // Not handled by this view
                    }
                    QuestionUiAction.InputTimeout -> {
                        // Not handled by this view
                    }
                    is QuestionUiAction.NotifyQuestionAnswered -> {
                        onQuestionAnswered(action.payload)
                    }
                    QuestionUiAction.ClearAnswer -> {
                        binding.answer.text.clear()
                    }
                    QuestionUiAction.ClearEmail -> {
                        binding.email.text.clear()
                    }
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { state ->
                if (isVisible != state.isVisible) {
                    onVisibilityChanged(state.isVisible)
                }
                isVisible = state.isVisible

                if (isActive != state.isActive) {
                    onOpened(state.isActive)
                }
                isActive = state.isActive

                binding.root.isVisible = state.isVisible

                // Collapsed shows only the thanks message and ignores the per-element visibility
                // flags.
                if (state.isCollapsed) {
                    binding.thanks.isVisible = true
                    binding.prompt.isVisible = false
                    binding.enterEmail.isVisible = false
                    binding.answer.isVisible = false
                    binding.email.isVisible = false
                    binding.submit.isVisible = false
                    binding.send.isVisible = false
                } else {
                    binding.thanks.isVisible = false
                    binding.prompt.text = state.questionPrompt
                    binding.prompt.isVisible = state.isQuestionPromptVisible
                    binding.enterEmail.isVisible = state.isEmailPromptVisible
                    binding.answer.isVisible = state.isAnswerInputVisible
                    binding.email.isVisible = state.isEmailInputVisible
                    binding.submit.isVisible = state.isSubmitVisible
                    binding.send.isVisible = state.isSendVisible
                }
                // Enabled flags are applied in both branches, even when the buttons are hidden.
                binding.submit.isEnabled = state.isSubmitEnable
                binding.send.isEnabled = state.isSendEnable
            }
        }
    }

    /**
     * Captures the container's laid-out position on the first pass, or after
     * onScreenOrientationChanged reset the cache.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val width = (parent as View).width

        if (initialY == 0f) {
            initialY = binding.container.y
        }

        if (centerY == 0f) {
            // The centred Y is half the laid-out Y, so a container at y=800 moves to y=400 while
            // active.
            centerY = binding.container.y / 2f
        }

        if (initialX == 0f) {
            initialX = binding.container.x
        }

        // Skipped until the container has been measured. With a parent width of 1080 and a
        // container width of 600, centerX = 240.
        if (centerX == 0f && binding.container.width != 0) {
            centerX = (width - binding.container.width) / 2f
        }

        // Position and backdrop are applied from the current isActive on each layout pass.
        updatePosition(isActive)
        updateOverlayColor(isActive)
    }

    /**
     * Releases the keyboard observer that setupUi registered.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }

    /**
     * Clears the cache so the next onLayout recaptures positions for the new orientation.
     */
    fun onScreenOrientationChanged() {
        initialY = 0f
        centerY = 0f
        initialX = 0f
        centerX = 0f
    }

    /**
     * ACTION_DOWN is consumed or not according to what viewModel.onTouched returns. If it returns
     * false, the rest of the gesture goes elsewhere.
     */
    override fun onTouchEvent(event: MotionEvent?) = when (event?.action) {
        MotionEvent.ACTION_DOWN -> viewModel.onTouched()
        else -> false
    }

    private fun setupUi() {
        // Keyboard visibility is observed only when an Activity can be resolved from this view.
        getActivity()?.let {
            keyboardUtils.observerKeyboardStateChanges(it) { isKeyboardVisible ->
                viewModel.onKeyboardVisibilityChanged(isKeyboardVisible)
            }
        }
        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }
        binding.send.setOnClickListener {
            viewModel.onSendClicked()
        }
        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit forwards the whole current text, not just the change.
                viewModel.onAnswerChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEmailChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun updateOverlayColor(isActive: Boolean) {
        if (isActive) {
            // While active, the root is filled with a colour resource behind the question.
            // Otherwise it is transparent, so the video shows through.
            binding.root.setBackgroundResource(R.color.fw__gnt_black_50)
        } else {
            binding.root.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    private fun updatePosition(isActive: Boolean) {
        binding.container.y = if (isActive) centerY else initialY
        binding.container.x = if (isActive) centerX else initialX
    }

    private fun hideKeyboard(view: View) {
        // Hides the soft keyboard through the window insets controller. Nothing happens if no
        // controller is available.
        ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())
    }
}
