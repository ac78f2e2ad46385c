/*
 * Inflates or binds the question card layout and hands out its nine child views (answer and email
 * fields, prompt, error and labels, close, submit) as typed fields. inflate always inflates
 * without attaching, adds the root to the parent itself when asked, then passes the root to bind.
 * bind finds each required id in a fixed order. The first id that is missing aborts the lookup
 * with a NullPointerException that names it.
 */
package com.zendevia.player.common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.zendevia.player.common.R;

/** View binding for fw_player_common__view_question_v2: the question card over a video. */
public final class FwPlayerCommonViewQuestionV2Binding implements ViewBinding {
  /**
   * The layout's root view, returned by getRoot.
   */
  @NonNull private final FrameLayout rootView;
  @NonNull public final EditText answer;
  @NonNull public final ImageView close;
  @NonNull public final ConstraintLayout container;
  @NonNull public final EditText email;
  @NonNull public final TextView enterEmail;
  @NonNull public final TextView error;
  @NonNull public final TextView prompt;
  @NonNull public final TextView send;
  @NonNull public final Button submit;

  /**
   * Private, so instances come only from bind, after every view has been found non-null.
   */
  private FwPlayerCommonViewQuestionV2Binding(@NonNull FrameLayout rootView, @NonNull EditText answer, @NonNull ImageView close, @NonNull ConstraintLayout container, @NonNull EditText email, @NonNull TextView enterEmail, @NonNull TextView error, @NonNull TextView prompt, @NonNull TextView send, @NonNull Button submit) {
    this.rootView = rootView;
    this.answer = answer;
    this.close = close;
    this.container = container;
    this.email = email;
    this.enterEmail = enterEmail;
    this.error = error;
    this.prompt = prompt;
    this.send = send;
    this.submit = submit;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FwPlayerCommonViewQuestionV2Binding inflate(@NonNull LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false leaves the attaching to the addView below. With
    // attachToParent true and a null parent, that addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fw_player_common__view_question_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FwPlayerCommonViewQuestionV2Binding bind(@NonNull View rootView) {
    // Tracks the id being looked up, so the message after the block names the view that was
    // missing.
    int id;
    // Each null lookup breaks out of this labelled block. Only a run through all nine lookups
    // returns a binding.
    missingId: {
      // The lookup order decides which view is reported: if both email and submit are absent,
      // email is named, because it is checked first.
      id = R.id.answer;
      EditText answer = ViewBindings.findChildViewById(rootView, id);
      if (answer == null) {
        break missingId;
      }
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }
      id = R.id.email;
      EditText email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }
      id = R.id.enter_email;
      TextView enterEmail = ViewBindings.findChildViewById(rootView, id);
      if (enterEmail == null) {
        break missingId;
      }
      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }
      id = R.id.prompt;
      TextView prompt = ViewBindings.findChildViewById(rootView, id);
      if (prompt == null) {
        break missingId;
      }
      id = R.id.send;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }
      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }
      // The cast requires the layout's root to be a FrameLayout. Any other root type throws a
      // ClassCastException.
      return new FwPlayerCommonViewQuestionV2Binding((FrameLayout) rootView, answer, close, container, email, enterEmail, error, prompt, send, submit);
    }
    // Reached only through a break. getResourceName turns the numeric id into its resource name
    // for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
