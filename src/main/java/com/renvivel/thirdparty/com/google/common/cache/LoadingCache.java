/*
 * Declares a generic cache type that is both a Guava Cache and a Guava Function over the same key
 * and value types.
 */
package com.renvivel.thirdparty.com.google.common.cache;

import com.google.common.base.Function;
import com.google.common.cache.Cache;

public interface LoadingCache<K, V> extends Cache<K, V>, Function<K, V>
{

    public abstract V a(K k);
}
