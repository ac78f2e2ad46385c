/*
 * A single-method factory that builds a T from given parameters.
 */
package com.zendevia.di.common;

import org.jetbrains.annotations.NotNull;

public interface TypeFactory<T> {
   T build(@NotNull ParametersHolder parameters);
}
