/*
 * Helpers that classify attribute values and summarise sync settings across a map of SdkInstance
 * objects. Single values map to an AttributeType, arrays are tested against a fixed set of element
 * types, and instance maps reduce to one interval or one enabled flag. The functions share no
 * state and can be called in any order, with results logged through Logger.print.
 */
package app.attributes

import logging.Logger
import model.AttributeType
import model.SdkInstance
import geo.GeoPoint
import org.json.JSONObject
import java.util.Date
import android.location.Location

/**
 * Date gives TIMESTAMP, and Location or GeoPoint gives LOCATION; any other value, including
 * strings and arrays, falls through to GENERAL.
 */
fun attributeTypeOf(attribute: Any): AttributeType = when (attribute) {
    is Date -> AttributeType.TIMESTAMP
    is Location,
    is GeoPoint -> AttributeType.LOCATION
    else -> AttributeType.GENERAL
}

/**
 * Returns the largest background sync interval of the given sdk instances, 0 if there are none.
 */
fun getBackgroundSyncInterval(sdkInstances: Map<String, SdkInstance>, syncType: String): Long {
    // The fold starts at 0, so an empty map yields 0. Each instance contributes its periodic
    // interval for the periodic sync constant and its background interval for every other type.
    // For example, intervals of 900 and 3600 give 3600.
    return sdkInstances.values.fold(0L) { acc, sdkInstance ->
        maxOf(
            acc,
            if (syncType == "SYNC_TYPE_BACKGROUND_MODE_PERIODIC_SYNC")
                sdkInstance.config.syncConfig.periodicSyncInterval
            else
                sdkInstance.config.syncConfig.backgroundSyncInterval
        )
    }.also {
        // Logs the computed maximum and passes it through unchanged as the return value.
        Logger.print {
            "Core_DataUtils getBackgroundSyncInterval() : Sync Interval: $it"
        }
    }
}

fun areAllSyncsEnabled(sdkInstances: Map<String, SdkInstance>): Boolean {
    var allEnabled = true
    // Stops at the first disabled instance; an empty map returns true.
    for (sdkInstance in sdkInstances.values) {
        allEnabled = allEnabled && sdkInstance.state.syncState.isEnabled
        if (!allEnabled) {
            return false
        }
    }
    return allEnabled
}

fun isAppBackgroundSync(syncType: String) =
    syncType == "SYNC_TYPE_APP_BACKGROUND_SYNC"

/**
 * Only these five primitive array classes count, so BooleanArray, ByteArray and CharArray return
 * false.
 */
fun isPrimitiveArray(attributeValue: Any) = attributeValue is IntArray ||
        attributeValue is ShortArray ||
        attributeValue is DoubleArray ||
        attributeValue is FloatArray ||
        attributeValue is LongArray

@Suppress("ComplexCondition")
fun isBoxedArray(attributeValue: Any): Boolean {
    // Compares the runtime component type against String and boxed Int, Float, Short, Long and
    // Double, then JSONObject. Because it uses isAssignableFrom, arrays of subclasses also match,
    // while Array<Any> matches none. Each check has its own try, so one that throws is logged and
    // the later checks still run.
    return if (attributeValue is Array<*>) {
        var doesMatchFlag = false
        try {
            doesMatchFlag =
                String::class.java.isAssignableFrom(attributeValue::class.java.componentType)
        } catch (t: Throwable) {
            Logger.print(1, t) { IsArrayOfMessage() }
        }
        try {
            doesMatchFlag =
                doesMatchFlag || Int::class.javaObjectType.isAssignableFrom(attributeValue::class.java.componentType)
        } catch (t: Throwable) {
            Logger.print(1, t) { IsArrayOfMessage() }
        }
        try {
            doesMatchFlag =
                doesMatchFlag || Float::class.javaObjectType.isAssignableFrom(attributeValue::class.java.componentType)
        } catch (t: Throwable) {
            Logger.print(1, t) { IsArrayOfMessage() }
        }
        try {
            doesMatchFlag =
                doesMatchFlag || Short::class.javaObjectType.isAssignableFrom(attributeValue::class.java.componentType)
        } catch (t: Throwable) {
            Logger.print(1, t) { IsArrayOfMessage() }
        }

        try {
            doesMatchFlag =
                doesMatchFlag || Long::class.javaObjectType.isAssignableFrom(attributeValue::class.java.componentType)
        } catch (t: Throwable) {
            Logger.print(1, t) { IsArrayOfMessage() }
        }

        try {
            doesMatchFlag =
                doesMatchFlag || Double::class.javaObjectType.isAssignableFrom(attributeValue::class.java.componentType)
        } catch (t: Throwable) {
            Logger.print(1, t) { IsArrayOfMessage() }
        }

        try {
            doesMatchFlag =
                doesMatchFlag || JSONObject::class.java.isAssignableFrom(attributeValue::class.java.componentType)
        } catch (t: Throwable) {
            Logger.print(1, t) { IsArrayOfMessage() }
        }

        // True if any of the checks matched; non-array input returns false without any check.
        doesMatchFlag
    } else false
}

fun isSupportedArray(attributeValue: Any) =
    isPrimitiveArray(attributeValue) || isBoxedArray(attributeValue)
