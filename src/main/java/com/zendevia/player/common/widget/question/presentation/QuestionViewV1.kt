/*
 * Hosts an interactive question widget. It inflates its layout, lazily resolves a view model and a
 * keyboard helper from a DI scope, and mirrors view-model state onto its child views. Call init
 * once the view is attached: init needs the view tree LifecycleOwner and starts two coroutines on
 * its lifecycleScope, one for one-off UI actions and one for UI state. Clicks, text edits,
 * keyboard changes and touches flow into the view model, and the state it emits toggles visibility
 * and enablement. While the state is active, layout moves the container to a centred spot and dims
 * the root.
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
import android.view.ViewTreeObserver
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zendevia.common.getActivity
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.databinding.FwPlayerCommonViewQuestionBinding
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.questionFeatureScopeV1
import com.zendevia.uikit.R
import com.zendevia.uikit.util.KeyboardUtils

import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
class QuestionViewV1 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    /**
     * Reports this view as the component's view; the view model lookup below also uses it to find
     * the nearest ViewModelStoreOwner.
     */
    override val view: View = this

    /**
     * Each instance creates its own feature scope, and the view model key includes this scope's
     * scopeId.
     */
    override val scope: DiScope = questionFeatureScopeV1()

    /**
     * Inflated with attachToParent true, so the layout becomes this FrameLayout's children during
     * construction.
     */
    private val binding: FwPlayerCommonViewQuestionBinding =
        FwPlayerCommonViewQuestionBinding.inflate(LayoutInflater.from(context), this, true)

    // View model resolved through the DI factory and the nearest ViewModelStoreOwner
    private val viewModel: QuestionViewModelV1 by ParametersHolder().let { paramsHolder ->
        SynchronizedLazyImpl({
            val key = createKey("", QuestionViewModelV1::class.java)
            // The factory from DI is cast unchecked, so a binding of another type throws
            // ClassCastException on first access.
            val factory = summonFactory(this, key, paramsHolder) as ViewModelProvider.Factory
            // This runs only on first access, so by then the view must sit in a hierarchy that has
            // a ViewModelStoreOwner, or the lookup throws.
            val owner = findNearestViewModelStoreOwner(view)
                ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")
            ViewModelProvider(owner, factory)
                .get(getViewModelKey(key, scope.scopeId), QuestionViewModelV1::class.java)
        }, null)
    }

    private val keyboardUtils: KeyboardUtils by ParametersHolder().let { paramsHolder ->
        SynchronizedLazyImpl({
            val key = createKey("", KeyboardUtils::class.java)
            // provideOrNull gives null when the scope has no binding, and the next line then
            // throws on first use, in setupUi or onScopeUnBinding.
            val value: KeyboardUtils? = scope.provideOrNull(key, paramsHolder)
            value ?: throw IllegalStateException("No value found for type ${KeyboardUtils::class.java}")
        }, null)
    }

    /**
     * Last isActive from state. It lets onOpened fire only on a change, and onLayout reads it to
     * pick position and overlay.
     */
    private var isActive: Boolean = false

    /**
     * Last isVisible from state. It starts false, so a first visible state triggers exactly one
     * onVisibilityChanged(true).
     */
    private var isVisible: Boolean = false

    /**
     * Zero means not yet captured; onLayout fills these from the container and re-reads any that
     * are still zero.
     */
    private var centerY: Float = 0f
    private var centerX: Float = 0f

    private var initialY: Float = 0f
    private var initialX: Float = 0f

    /**
     * Throws IllegalArgumentException when no view tree LifecycleOwner is found. Each call adds
     * another set of listeners and collectors.
     */
    fun init(
        widthPercentage: Float = 1.0f,
        onOpened: (Boolean) -> Unit = { },
        onVisibilityChanged: (Boolean) -> Unit = { },
        onQuestionAnswered: (QuestionAnswerTracking) -> Unit,
    ) {
        val lifecycleOwner = findViewTreeLifecycleOwner()
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")

        // Runs before setupUi, which reads keyboardUtils from the scope.
        bindDiToViewLifecycle()

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        setupUi()

        // Both collectors run in the owner's lifecycleScope, so they are cancelled when that owner
        // is destroyed.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.uiAction.collect { action ->
                when (action) {
                    QuestionUiAction.ClearAnswer -> binding.answer.text.clear()
                    QuestionUiAction.ClearEmail -> binding.email.text.clear()
                    // The qualified receiver makes the private View.hideKeyboard extension apply
                    // to this view.
                    QuestionUiAction.HideKeyboard -> this@QuestionViewV1.hideKeyboard()
                    is QuestionUiAction.NotifyQuestionAnswered -> onQuestionAnswered(action.payload)
                    is QuestionUiAction.HideQuestion -> Unit
                    QuestionUiAction.InputTimeout -> Unit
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

                // This hides the whole widget, but the child toggles below still run.
                binding.root.isVisible = state.isVisible

                // The collapsed state shows only the thanks text and ignores the individual
                // visibility flags.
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

                // Enablement is applied in both branches, so hidden buttons still carry the
                // state's enabled flags.
                binding.submit.isEnabled = state.isSubmitEnable
                binding.send.isEnabled = state.isSendEnable
            }
        }
    }

    /**
     * Runs on every layout pass, and the parent must be a View. Example: a container at y=600
     * gives initialY 600 and centerY 300, and a width of 200 in a 1000-wide parent gives centerX
     * 400. centerX waits until the container has a width. State changes reach position and overlay
     * on the next layout pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        val surfaceWidth = (parent as View).width

        // set initial
        if (initialY == 0f) initialY = binding.container.y
        // set center
        if (centerY == 0f) centerY = binding.container.y / 2
        // set initial
        if (initialX == 0f) initialX = binding.container.x
        // set center
        if (centerX == 0f && binding.container.width != 0) centerX = (surfaceWidth - binding.container.width) / 2f

        updatePosition(isActive)
        updateOverlayColor(isActive)
    }

    /**
     * Setting x and y changes translation only and does not request another layout.
     */
    private fun updatePosition(isActive: Boolean) {
        binding.container.y = if (isActive) centerY else initialY
        binding.container.x = if (isActive) centerX else initialX
    }

    /**
     * Releases the keyboard observation that setupUi registered.
     */
    override fun onScopeUnBinding() {
        keyboardUtils.destroy()
    }

    /**
     * Only ACTION_DOWN reaches the view model, and its result decides whether this view takes the
     * gesture; later events of that gesture return false.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action != MotionEvent.ACTION_DOWN) return false
        return viewModel.onTouched()
    }

    private fun setupUi() {
        // With no Activity found, keyboard changes are never reported to the view model.
        getActivity()?.let {
            keyboardUtils.observerKeyboardStateChanges(activity = it) { isOpen ->
                viewModel.onKeyboardVisibilityChanged(isKeyboardVisible = isOpen)
            }
        }

        binding.submit.setOnClickListener { viewModel.onSubmitClicked() }
        binding.send.setOnClickListener { viewModel.onSendClicked() }

        // Every edit forwards the full text, including clear() from ClearAnswer or ClearEmail, so
        // the view model also sees the emptied value.
        binding.answer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onAnswerChanged(text.toString())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })

        binding.email.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                viewModel.onEmailChanged(text.toString())
            }

            override fun afterTextChanged(s: Editable?) = Unit
        })
    }

    /**
     * Applies a colour resource to the root while active and makes it transparent otherwise.
     */
    private fun updateOverlayColor(isActive: Boolean) {
        if (isActive) {
            binding.root.setBackgroundResource(R.color.fw__gnt_black_50)
        } else {
            binding.root.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Does nothing when the view has no insets controller, for example when it is not attached to
     * a window.
     */
    private fun View.hideKeyboard() =
        ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
}
