/*
 * Gives typed access to the fw_cta__btn_cta layout. inflate adds that layout into a parent and
 * then binds against the parent, while bind finds the required MaterialButton with id cta under
 * any root view it is given.
 */
package com.zendevia.cta.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.zendevia.cta.R;
import com.google.android.material.button.MaterialButton;

import java.util.Objects;

public final class FwCtaBtnCtaBinding {
   @NonNull
   private final View rootView;
   @NonNull
   public final MaterialButton cta;

   private FwCtaBtnCtaBinding(@NonNull View rootView, @NonNull MaterialButton cta) {
      this.rootView = rootView;
      this.cta = cta;
   }

   @NonNull
   public View getRoot() {
      return this.rootView;
   }

   @NonNull
   public static FwCtaBtnCtaBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
      // Fails with a NullPointerException whose message is "parent" before anything is inflated.
      Objects.requireNonNull(parent, "parent");
      // The two-argument inflate attaches the views to parent, so bind searches parent and getRoot
      // returns parent, not a new child view.
      inflater.inflate(R.layout.fw_cta__btn_cta, parent);
      return bind(parent);
   }

   @NonNull
   public static FwCtaBtnCtaBinding bind(@NonNull View rootView) {
      int id = R.id.cta;
      MaterialButton cta = (MaterialButton)ViewBindings.findChildViewById(rootView, id);
      // A missing cta view fails at once, naming the resource, instead of yielding a binding with
      // a null field.
      if (cta == null) {
         throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
      } else {
         return new FwCtaBtnCtaBinding(rootView, cta);
      }
   }
}
