/*
 * Wraps a Phoenix channel so that its join parameters can be read and replaced as the subscription
 * payload.
 */
package com.zendevia.network.websocket.internal.client.model

import org.phoenixframework.Channel

internal data class Subscription(
    val channel: Channel
) {
    fun getPayload() = channel.params

    fun setPayload(value: Map<String, Any>) {
        channel.params = value
    }
}
