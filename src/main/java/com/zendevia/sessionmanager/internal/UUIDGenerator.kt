/*
 * Each call returns a new random UUID in its standard text form.
 */
package com.zendevia.sessionmanager.internal

import java.util.UUID

internal class UUIDGenerator {
    fun generate(): String = UUID.randomUUID().toString()
}
