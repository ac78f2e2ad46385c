/*
 * Exposes the question layout's answer field, send button, prompt, two ConstraintLayout containers
 * and a title barrier as fields over a FrameLayout root. inflate builds the layout, optionally
 * using a parent for layout params, attaches it only when asked, and passes the new root to bind.
 * bind looks up all six ids in turn. It either returns a binding with every field filled or throws
 * naming the first missing id, so no field of a returned instance is null.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zendevia.player.common.R;

import androidx.viewbinding.ViewBindings;

public final class FwPlayerCommonViewQuestionBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final EditText answer;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView prompt;

    @NonNull
    public final ConstraintLayout questionContainer;

    @NonNull
    public final AppCompatButton send;

    @NonNull
    public final Barrier titleBarrier;

    /**
     * Stores the references exactly as bind found them; the constructor is private and bind is the
     * only caller, so every instance comes through its checks.
     */
    private FwPlayerCommonViewQuestionBinding(@NonNull FrameLayout rootView,
            @NonNull EditText answer, @NonNull ConstraintLayout container,
            @NonNull TextView prompt, @NonNull ConstraintLayout questionContainer,
            @NonNull AppCompatButton send, @NonNull Barrier titleBarrier) {
        this.rootView = rootView;
        this.answer = answer;
        this.container = container;
        this.prompt = prompt;
        this.questionContainer = questionContainer;
        this.send = send;
        this.titleBarrier = titleBarrier;
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public FrameLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static FwPlayerCommonViewQuestionBinding bind(@NonNull View rootView) {
        // id holds the last looked-up view so a missing one can be reported by name.
        int id;
        // Lookups run answer, container, prompt, questionContainer, send, titleBarrier; if both
        // prompt and send are missing, the block exits at prompt, so only prompt is named and send
        // is never searched for.
        missingId: {
            id = R.id.answer;
            EditText answer = ViewBindings.findChildViewById(rootView, id);
            if (answer == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.prompt;
            TextView prompt = ViewBindings.findChildViewById(rootView, id);
            if (prompt == null) {
                break missingId;
            }

            id = R.id.questionContainer;
            ConstraintLayout questionContainer = ViewBindings.findChildViewById(rootView, id);
            if (questionContainer == null) {
                break missingId;
            }

            id = R.id.send;
            AppCompatButton send = ViewBindings.findChildViewById(rootView, id);
            if (send == null) {
                break missingId;
            }

            // titleBarrier is a ConstraintLayout helper, yet it is required like the visible
            // views: without it, bind throws.
            id = R.id.titleBarrier;
            Barrier titleBarrier = ViewBindings.findChildViewById(rootView, id);
            if (titleBarrier == null) {
                break missingId;
            }

            // The FrameLayout cast is reached only after all six lookups pass, so a wrong root
            // type surfaces as ClassCastException, not as the missing-id message.
            return new FwPlayerCommonViewQuestionBinding((FrameLayout) rootView, answer, container,
                    prompt, questionContainer, send, titleBarrier);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    @NonNull
    public static FwPlayerCommonViewQuestionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FwPlayerCommonViewQuestionBinding inflate(@NonNull LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // attachToParent true with a null parent fails at addView; the one-argument overload
        // avoids this by passing null and false.
        View root = inflater.inflate(R.layout.fw_player_common__view_question, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }
}
