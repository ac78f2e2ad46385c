/*
 * Shows a question card over a video and moves it through answering, email entry, sending, sent
 * and error states, all driven by a view model. init must run once the view sits under a lifecycle
 * owner. It binds the DI scope, wires listeners and keyboard observation, then collects the view
 * model's uiAction and uiState flows in that owner's lifecycleScope. Each uiState selects one
 * setup method, which rewrites visibility, enabled and text flags on the bound child views. The
 * card's position lives in shared float fields: updateQuestionPosition fills them and
 * updatePosition moves the container to them on layout changes and keyboard toggles.
 */
package com.zendevia.player.common.widget.question.presentation

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.getActivity
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionV2Binding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.questionForVideoFeatureScopeV2
import com.zendevia.uikit.util.KeyboardUtils
import kotlinx.coroutines.launch

/**
 * Acts as its own ViewScopeComponent, exposing itself as the view and a scope created once per
 * instance at construction.
 */
internal class QuestionViewForVideoV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FrameLayout(context, attrs), ViewScopeComponent {
    override val view: View = this
    override val scope: DiScope = questionForVideoFeatureScopeV2()

    // View model resolved through the scope's factory and the nearest ViewModelStoreOwner
    private val viewModel: QuestionViewModelForVideoV2 by SynchronizedLazyImpl({
        val paramsHolder = ParametersHolder()
        val key = createKey("", QuestionViewModelForVideoV2::class.java)
        val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
        val viewModelStoreOwner = findNearestViewModelStoreOwner(view)
            ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")
        // The provider key joins the class key with scope.scopeId, so each view scope gets its own
        // view model within the shared store owner; the lookup runs on first access and throws
        // there if no owner is found.
        ViewModelProvider(viewModelStoreOwner, factory)
            .get(getViewModelKey(key, scope.scopeId), QuestionViewModelForVideoV2::class.java)
    }, null)

    /**
     * Resolved from this view's DI scope on first access, and throws IllegalStateException if the
     * scope provides no KeyboardUtils.
     */
    private val keyboardUtils: KeyboardUtils by SynchronizedLazyImpl({
        val key = createKey("", KeyboardUtils::class.java)
        scope.provideOrNull(key, ParametersHolder())
            ?: throw IllegalStateException("No value found for type ${KeyboardUtils::class.java}")
    }, null)

    /**
     * Inflated with attachToParent true, so the layout's views become children of this FrameLayout
     * at construction.
     */
    internal val binding =
        FwPlayerCommonViewQuestionV2Binding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Target coordinates for the container while the keyboard is shown; 0f means not yet computed.
     */
    private var keyboardOpenY = 0f
    private var keyboardOpenX = 0f
    /**
     * First observed container coordinates and the resting (keyboard closed) coordinates; like the
     * fields above, 0f means unset, so a real coordinate of exactly 0 is captured again on every
     * pass.
     */
    private var initialY = 0f
    private var initialX = 0f
    private var centerX = 0f
    private var centerY = 0f

    private var isLandScape = false
    private var isKeyboardOpen = false
    /**
     * Last visibility seen from uiState, so onVisibilityChanged fires only when it actually flips.
     */
    private var isVisible: Boolean = false
    /**
     * Mirrors uiState.isActive for callers outside this view.
     */
    internal var isActive: Boolean = false

    companion object {
        /**
         * Fraction of the parent width given to the container, e.g. a 1000 px parent gives 431 px
         * in landscape and 934 px in portrait after toInt truncation.
         */
        private const val LANDSCAPE_WIDTH_RATIO = 0.43133047f
        private const val PORTRAIT_WIDTH_RATIO = 0.9348837f
    }

    /**
     * Uses the bottom IME inset of the root window, or 0 when no insets are available; on an
     * exception it falls back to a third of the parent height, e.g. 1200 gives 400.
     */
    private fun getKeyboardHeight(): Int {
        return try {
            ViewCompat.getRootWindowInsets(this.rootView)?.getInsets(WindowInsetsCompat.Type.ime())?.bottom
                ?: 0
        } catch (exception: Exception) {
            (this.parent as View).height / 3
        }
    }

    /**
     * Returns null and does nothing when the view has no insets controller.
     */
    internal fun hideKeyboard(view: View) =
        ViewCompat.getWindowInsetsController(view)?.hide(WindowInsetsCompat.Type.ime())

    /**
     * Clearing every coordinate makes the next updateQuestionPosition capture fresh values from
     * the container's current layout.
     */
    private fun resetPositionState() {
        initialY = 0f
        centerY = 0f
        initialX = 0f
        centerX = 0f
        keyboardOpenY = 0f
        keyboardOpenX = 0f
    }

    /**
     * Centers the card in this FrameLayout and stops the container itself from consuming taps.
     */
    private fun setContainerGravity() {
        val params = binding.container.layoutParams as? FrameLayout.LayoutParams
        params?.gravity = Gravity.CENTER
        binding.container.layoutParams = params
        binding.container.isClickable = false
    }

    private fun setContainerWidthByOrientation(parentWidth: Int) {
        val layoutParams = binding.container.layoutParams
        layoutParams.width = (parentWidth * if (isLandScape)
            LANDSCAPE_WIDTH_RATIO
        else
            PORTRAIT_WIDTH_RATIO).toInt()
        binding.container.layoutParams = layoutParams
    }

    /**
     * Email step: the prompt and answer are hidden and disabled, and the email field is enabled,
     * focused and given the normal background. Any earlier error text is cleared.
     */
    internal fun setupAddingEmail() {
        binding.enterEmail.visibility = View.VISIBLE
        binding.email.visibility = View.VISIBLE
        binding.email.isEnabled = true
        binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_v2)
        binding.send.visibility = View.GONE
        binding.email.requestFocus()
        binding.prompt.text = ""
        binding.prompt.visibility = View.GONE
        binding.answer.visibility = View.GONE
        binding.answer.isEnabled = false
        binding.submit.visibility = View.VISIBLE
        binding.submit.isClickable = true
        binding.submit.isEnabled = true
        binding.submit.text = resources.getString(R.string.fw_player_common__question_submit)
        binding.error.visibility = View.GONE
        binding.error.text = ""
    }

    /**
     * The submit label depends on whether an email step follows, and the button is enabled only
     * for a non-empty answer; a null answer leaves it disabled.
     */
    internal fun setupAnswering(uiState: QuestionUiStateForVideoV2) {
        binding.prompt.text = uiState.prompt
        binding.prompt.visibility = View.VISIBLE
        binding.answer.visibility = View.VISIBLE
        binding.answer.isEnabled = true
        binding.submit.visibility = View.VISIBLE
        binding.submit.text = if (uiState.isEmailRequired) {
            resources.getString(R.string.fw_player_common__talkback_playback_next_btn)
        } else {
            resources.getString(R.string.fw_player_common__question_submit)
        }
        binding.submit.isEnabled = uiState.answer?.isNotEmpty() == true
        binding.submit.isClickable = true
        binding.enterEmail.visibility = View.GONE
        binding.email.visibility = View.GONE
        binding.error.visibility = View.GONE
        binding.send.visibility = View.GONE
    }

    /**
     * The email field gets the error background; ErrorType.NONE still shows the error view, but
     * with empty text.
     */
    internal fun setupError(uiState: QuestionUiStateForVideoV2) {
        binding.enterEmail.visibility = View.VISIBLE
        binding.email.visibility = View.VISIBLE
        binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_error_v2)
        binding.send.visibility = View.GONE
        binding.error.visibility = View.VISIBLE
        binding.error.text = when (uiState.errorType) {
            QuestionUiStateForVideoV2.ErrorType.NONE -> ""
            QuestionUiStateForVideoV2.ErrorType.INVALID_EMAIL -> resources.getString(R.string.fw_player_common__email_incorrect)
            QuestionUiStateForVideoV2.ErrorType.ALREADY_ANSWERED -> resources.getString(R.string.fw_player_common__enter_already_email)
        }
        binding.prompt.text = uiState.prompt
        binding.prompt.visibility = View.GONE
        binding.answer.visibility = View.GONE
        binding.answer.isEnabled = false
        binding.submit.visibility = View.VISIBLE
        binding.submit.isClickable = true
        binding.submit.isEnabled = true
        binding.submit.text = resources.getString(R.string.fw_player_common__question_submit)
    }

    /**
     * Same fields as answering, but the answer loses focus and the submit label is left unchanged.
     */
    internal fun setupInactive(uiState: QuestionUiStateForVideoV2) {
        binding.prompt.text = uiState.prompt
        binding.prompt.visibility = View.VISIBLE
        binding.answer.visibility = View.VISIBLE
        binding.answer.isEnabled = true
        binding.submit.visibility = View.VISIBLE
        binding.submit.isEnabled = uiState.answer?.isNotEmpty() == true
        binding.submit.isClickable = true
        binding.answer.clearFocus()
        binding.enterEmail.visibility = View.GONE
        binding.email.visibility = View.GONE
        binding.error.visibility = View.GONE
        binding.send.visibility = View.GONE
    }

    /**
     * In both branches submit stays visible and enabled but not clickable, so it shows the sending
     * label without accepting taps.
     */
    internal fun setupSending(uiState: QuestionUiStateForVideoV2) {
        if (uiState.isEmailRequired) {
            binding.enterEmail.visibility = View.VISIBLE
            binding.email.visibility = View.VISIBLE
            binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_v2)
            binding.send.visibility = View.GONE
            binding.email.clearFocus()
            binding.error.visibility = View.GONE
            binding.prompt.text = uiState.prompt
            binding.prompt.visibility = View.GONE
            binding.answer.visibility = View.GONE
            binding.answer.isEnabled = false
            binding.submit.visibility = View.VISIBLE
            binding.submit.isClickable = false
            binding.submit.isEnabled = true
            binding.answer.clearFocus()
        } else {
            binding.prompt.text = uiState.prompt
            binding.prompt.visibility = View.VISIBLE
            binding.answer.visibility = View.VISIBLE
            binding.answer.isEnabled = false
            binding.submit.visibility = View.VISIBLE
            binding.submit.isEnabled = true
            binding.submit.isClickable = false
            binding.answer.clearFocus()
            binding.enterEmail.visibility = View.GONE
            binding.email.visibility = View.GONE
            binding.send.visibility = View.GONE
            binding.email.clearFocus()
            binding.error.visibility = View.GONE
        }
        binding.submit.text = resources.getString(R.string.fw_player_common__question_sending)
    }

    /**
     * In both branches submit is hidden and the send view shows the sent label; with an email step
     * the email field is also disabled.
     */
    internal fun setupSent(uiState: QuestionUiStateForVideoV2) {
        if (uiState.isEmailRequired) {
            binding.enterEmail.visibility = View.VISIBLE
            binding.email.visibility = View.VISIBLE
            binding.email.isEnabled = false
            binding.email.setBackgroundResource(R.drawable.fw_player_common__shape_question_answer_v2)
            binding.send.visibility = View.VISIBLE
            binding.email.clearFocus()
            binding.prompt.text = ""
            binding.prompt.visibility = View.GONE
            binding.answer.visibility = View.GONE
            binding.answer.isEnabled = false
            binding.submit.visibility = View.GONE
            binding.submit.isClickable = false
            binding.submit.isEnabled = false
            binding.answer.clearFocus()
        } else {
            binding.prompt.text = uiState.prompt
            binding.prompt.visibility = View.VISIBLE
            binding.answer.visibility = View.VISIBLE
            binding.answer.isEnabled = false
            binding.submit.visibility = View.GONE
            binding.submit.isEnabled = false
            binding.submit.isClickable = false
            binding.answer.clearFocus()
            binding.enterEmail.visibility = View.GONE
            binding.email.visibility = View.GONE
            binding.send.visibility = View.VISIBLE
            binding.email.clearFocus()
            binding.error.visibility = View.GONE
        }
        binding.send.text = resources.getString(R.string.fw_player_common__question_sent)
    }

    private fun setupUi(
        onOpened: (isOpened: Boolean) -> Unit
    ) {
        // Keyboard observation is wired only when an activity is found. On open, all cached
        // coordinates are reset so the keyboard target is computed from the current layout; on
        // close only the keyboard targets are cleared and the resting position is kept.
        this.getActivity()?.let {
            keyboardUtils.observerKeyboardStateChanges(it) {
                isKeyboardOpen = it
                if (it) {
                    resetPositionState()
                } else {
                    keyboardOpenY = 0f
                    keyboardOpenX = 0f
                }
                onOpened.invoke(isKeyboardOpen)
                // updateQuestionPosition must run before updatePosition because it fills the
                // fields updatePosition reads.
                updateQuestionPosition(isKeyboardOpen)
                updatePosition(isKeyboardOpen)
                viewModel.onKeyboardVisibilityChanged(it)
            }
        }
        binding.submit.setOnClickListener {
            viewModel.onSubmitClicked()
        }
        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                // The full current text is forwarded on every change, so the view model always
                // holds the latest answer.
                viewModel.onAnswerChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {}
        })

        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
                viewModel.onEmailChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        binding.close.setOnClickListener {
            viewModel.onCloseQuestionClicked()
        }
        // Runs after the listeners are set, so the card is centered before the first layout pass
        // computes positions.
        setContainerGravity()
    }

    /**
     * Picks the keyboard target or the resting position. It returns early if the container is
     * already there, animates over 300 ms when the keyboard opens and snaps back at once when it
     * closes.
     */
    private fun updatePosition(isKeyboardOpen: Boolean) {
        val y = if (isKeyboardOpen) keyboardOpenY else centerY
        val x = if (isKeyboardOpen) keyboardOpenX else centerX
        if (binding.container.y == y && binding.container.x == x) return
        if (isKeyboardOpen) {
            binding.container.animate()
                .x(x)
                .y(y)
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator()).start()
        } else {
            binding.container.x = x
            binding.container.y = y
        }
    }

    /**
     * Captures the reference coordinates once, while they are still 0f, and computes the
     * keyboard-open target only while it is unset. Coordinates that need the container's width are
     * skipped until the container has been measured.
     */
    private fun updateQuestionPosition(isKeyboardOpen: Boolean) {
        val parentWidth = (this.parent as View).width
        val parentHeight = (this.parent as View).height
        if (initialY == 0f) {
            initialY = binding.container.y
        }
        if (centerY == 0f) {
            // With the container centered by gravity, its laid-out y is taken as the resting y.
            centerY = binding.container.y
        }
        if (initialX == 0f) {
            initialX = binding.container.x
        }
        if (centerX == 0f && binding.container.width != 0) {
            // Example: parent 1080 and container 1010 give centerX 35.
            centerX = (parentWidth - binding.container.width) / 2f
        }
        if (isKeyboardOpen) {
            if (keyboardOpenY == 0f && binding.container.width != 0) {
                val keyboardHeight = getKeyboardHeight()

                // finalPosY is how far the card's bottom would reach past the keyboard's top.
                // Example: parent 2000, keyboard 800, initialY 900 and card height 600 give 300,
                // so keyboardOpenY = 900 - 300 - 80 = 520.
                val finalPosY =
                    initialY + binding.container.height - (parentHeight - keyboardHeight)
                // When the card already ends above the keyboard (finalPosY of 0 or less), it stays
                // at initialY.
                keyboardOpenY = if (finalPosY > 0) initialY - finalPosY - 80 else initialY
                // Clamps the target to at least 100, so a tall card is not pushed further up than
                // that.
                if (keyboardOpenY < 100f) {
                    keyboardOpenY = 100f
                }
                keyboardOpenX = (parentWidth - binding.container.width) / 2f
            }
        }
    }

    /**
     * These DI overrides delegate unchanged to the ViewScopeComponent defaults.
     */
    override fun bindDiToViewLifecycle() {
        super.bindDiToViewLifecycle()
    }

    override fun bindDiToViewLifecycle(lifecycleOwner: LifecycleOwner) {
        super.bindDiToViewLifecycle(lifecycleOwner)
    }

    override fun bindDi(scopeId: String) {
        super.bindDi(scopeId)
    }

    override fun unbindDi() {
        super.unbindDi()
    }

    /**
     * Throws at once if no LifecycleOwner is found on the view tree, so the view must be attached
     * under one before init. Both collectors run in that owner's lifecycleScope and end with it.
     */
    fun init(
        onOpened: (isOpen: Boolean) -> Unit = {},
        onVisibilityChanged: (isVisible: Boolean) -> Unit = {},
        onQuestionAnswered: (payload: QuestionAnswerTracking) -> Unit = {},
    ) {
        // After initialize we are always bind di and sub view tree lifecycle
        val lifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()

        isLandScape = false
        setupUi(onOpened)
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    // Clearing the field triggers its text watcher, so the view model also
                    // receives the emptied text.
                    QuestionUiAction.ClearAnswer -> binding.answer.text.clear()
                    QuestionUiAction.HideKeyboard -> hideKeyboard(this@QuestionViewForVideoV2)
                    is QuestionUiAction.NotifyQuestionAnswered -> {
                        onQuestionAnswered(action.payload)
                    }

                    QuestionUiAction.ClearEmail -> binding.email.text.clear()
                    // InputTimeout needs no view change here.
                    QuestionUiAction.InputTimeout -> {}
                    is QuestionUiAction.HideQuestion -> onVisibilityChanged(false)
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collect { uiState ->
                if (isVisible != uiState.isVisible) {
                    onVisibilityChanged(uiState.isVisible)
                }
                isVisible = uiState.isVisible
                isActive = uiState.isActive
                binding.close.visibility = if (uiState.isVisible) View.VISIBLE else View.GONE
                // Branch order sets precedence: an inactive question wins over every other flag,
                // then answering, adding email, sending, sent and error. A state with none of these
                // (no question, which is neither visible nor active) hides all the question views.
                when {
                    uiState.isVisible && !uiState.isActive -> {
                        setupInactive(uiState)
                    }

                    uiState.isAnswering -> {
                        setupAnswering(uiState)
                    }

                    uiState.isAddingEmail -> {
                        setupAddingEmail()
                    }

                    uiState.isSending -> {
                        setupSending(uiState)
                    }

                    uiState.isSent -> {
                        setupSent(uiState)
                    }

                    uiState.isError -> {
                        setupError(uiState)
                    }

                    else -> {
                        binding.prompt.text = ""
                        binding.prompt.visibility = View.GONE
                        binding.answer.visibility = View.GONE
                        binding.answer.isEnabled = false
                        binding.submit.visibility = View.GONE
                        binding.enterEmail.visibility = View.GONE
                        binding.email.visibility = View.GONE
                        binding.send.visibility = View.GONE
                        binding.error.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * An aspect ratio above 1 counts as landscape, e.g. 1.78 is landscape and exactly 1 is
     * portrait. Only a real switch clears the cached coordinates (keyboard targets are kept) and
     * resizes the container.
     */
    fun onFragmentAspectRatioChanged(aspectRatio: Float, parentWidth: Int) {
        val isNewOrientationLandscape = aspectRatio > 1f
        if (isNewOrientationLandscape != isLandScape) {
            isLandScape = isNewOrientationLandscape
            initialY = 0f
            centerY = 0f
            initialX = 0f
            centerX = 0f
            setContainerWidthByOrientation(parentWidth)
        }
    }

    /**
     * Positions are recomputed only when this view's bounds change.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (changed) {
            updateQuestionPosition(isKeyboardOpen)
            updatePosition(isKeyboardOpen)
        }
    }

    /**
     * Only ACTION_DOWN is handled, and its result comes from the view model. Other actions and
     * null events return false, and per Android touch rules returning false on ACTION_DOWN stops
     * the rest of that gesture from reaching this view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return when (event?.action) {
            MotionEvent.ACTION_DOWN ->
                viewModel.onTouched(isKeyboardOpen)

            else -> false
        }
    }

    /**
     * Clears the resting and initial coordinates but keeps keyboard targets, so the next layout
     * recaptures them.
     */
    fun onScreenOrientationChanged() {
        initialY = 0f
        centerY = 0f
        initialX = 0f
        centerX = 0f
    }

    /**
     * Touching the lazy field here creates KeyboardUtils if it was never used, and only then
     * destroys it.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }
}
