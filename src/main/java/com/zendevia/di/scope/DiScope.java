/*
 * Extends DiNode with a scope that has an id, a settable parent and a set of modules. find checks
 * whether a key is present. Modules can be added one at a time, through a block, or in bulk from a
 * list or varargs.
 */
package com.zendevia.di.scope;

import com.zendevia.di.common.DiNode;
import com.zendevia.di.common.Key;
import com.zendevia.di.module.DiModule;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface DiScope extends DiNode {
   @NotNull
   String getScopeId();

   /**
    * Unlike the scope id and modules, this has no NotNull mark, so a null parent must be handled.
    */
   DiScope getParentScope();

   void setParentScope(DiScope scope);

   @NotNull
   Set<DiModule> getModules();

   <T> boolean find(@NotNull Key<T> key);

   void bind(@NotNull DiScope scope);

   void module(@NotNull DiModule diModule);

   void module(@NotNull Function1<? super DiModule, Unit> block);

   void modules(@NotNull List<? extends DiModule> diModules);

   void modules(@NotNull DiModule... diModules);
}
