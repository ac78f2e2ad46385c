package com.renvivel.thirdparty.com.google.common.cache;

import cachecore.BaseCache;
import functions.KeyFunction;

/**
 * Joins the cache contract and the key function contract in one type.
 */
public interface LoadingCache<K, V> extends BaseCache<K, V>, KeyFunction<K, V>
{

    public abstract V a(K k);
}
