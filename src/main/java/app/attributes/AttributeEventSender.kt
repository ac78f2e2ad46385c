/*
 * Declares a sender with two entry points: one takes an action name with event properties, the
 * other an attribute and a boolean flag.
 */
package app.attributes

import tracking.EventProperties
import model.Attribute
import android.content.Context

class AttributeEventSender {
    fun sendEvent(context: Context, action: String, properties: EventProperties) {
        throw NullPointerException()
    }

    fun sendAttribute(context: Context, attribute: Attribute, shouldIgnoreCachedValue: Boolean) {
        throw NullPointerException()
    }
}
