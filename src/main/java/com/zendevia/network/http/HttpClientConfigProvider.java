/*
 * Supplies an HTTP client's base URL and a debug flag.
 */
package com.zendevia.network.http;

public interface HttpClientConfigProvider {
    String getBaseUrl();
    boolean isDebug();
}
