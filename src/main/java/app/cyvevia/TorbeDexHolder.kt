package app.cyvevia

import bridge.FireworkBridge

/**
 * Holds the active [FireworkBridge] implementation for the SDK-bridge layer.
 */
object TorbeDexHolder {
    /** Concrete bridge implementation used for Firework SDK operations. */
    val implementation: FireworkBridge = FireworkImplementation()
}
