package com.zendevia.json

import java.lang.reflect.Type
import org.json.JSONObject

/** The JSON name of a constructor parameter; [order] is its place when written. */
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerializedName(val name: String, val order: Int = 0)

/** A member that is not read from JSON. */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.RUNTIME)
annotation class Ignore

/** Reads one type by hand instead of by its annotations. */
interface Deserializer {
    fun canDeserialize(type: Type): Boolean

    fun deserialize(type: Type, name: String, jsonObject: JSONObject): Any?

    fun setFwJson(fwJson: FwJson)
}
