/*
 * Ties a dialog fragment's DI scope to its lifecycle. onCreate binds to the scope id from
 * findParentScopeId after the framework's onCreate, and onDestroy unbinds after the framework's
 * onDestroy, each through ScopeComponent's default implementations.
 */
package com.zendevia.di.android;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.zendevia.di.scope.ScopeComponent;

public abstract class ScopeAwareDialogFragment extends DialogFragment implements ScopeComponent {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.bindDi(ExtensionsKt.findParentScopeId(this));
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.unbindDi();
   }

   @Override
   public void unbindDi() {
      ScopeComponent.DefaultImpls.unbindDi(this);
   }

   @Override
   public void bindDi(String scopeId) {
      ScopeComponent.DefaultImpls.bindDi(this, scopeId);
   }
}
