/*
 * Declares two lookups of a typed value by Key and parameters: provide and provideOrNull.
 */
package com.zendevia.di.common;

import org.jetbrains.annotations.NotNull;

public interface DiNode {
   <T> T provide(@NotNull Key<T> key, @NotNull ParametersHolder parameters);

   <T> T provideOrNull(@NotNull Key<T> key, @NotNull ParametersHolder parameters);
}
