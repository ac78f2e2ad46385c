/*
 * Maps org.json trees onto Kotlin classes by reflection. read dispatches on the target type: a
 * registered Deserializer comes first, then strings, numbers, booleans, enums by constant name and
 * lists element by element. Any other type becomes an object that readObject builds through its
 * annotated constructor. Each deserializer receives this instance at construction, so it can read
 * nested values back through it.
 */
package com.zendevia.json

import java.lang.reflect.Constructor
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import org.json.JSONArray
import org.json.JSONObject

/**
 * The SDK's JSON mapper: builds a class through its constructor whose parameters carry
 * [SerializedName]; a missing or null value takes the parameter's Kotlin default where there is one.
 */
class FwJson(private val deserializers: List<Deserializer> = emptyList()) {
    init {
        deserializers.forEach { it.setFwJson(this) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> fromJson(json: String, cls: Class<T>): T = read(cls, "", JSONObject(json)) as T

    fun read(type: Type, name: String, value: Any?): Any? {
        // Both JSON null and a Kotlin null give null, which readObject then treats as a missing
        // value.
        if (value == null || value == JSONObject.NULL) return null
        // Only the first deserializer that claims the type is used, and it receives the value as a
        // JSONObject, so a claimed type must arrive as an object.
        deserializers.firstOrNull { it.canDeserialize(type) }?.let { return it.deserialize(type, name, value as JSONObject) }
        val raw = rawClass(type)
        return when {
            raw == String::class.java -> value.toString()
            // Numbers are converted rather than checked, so 3.7 read into an Int gives 3.
            raw == Int::class.javaObjectType || raw == Int::class.javaPrimitiveType -> (value as Number).toInt()
            raw == Long::class.javaObjectType || raw == Long::class.javaPrimitiveType -> (value as Number).toLong()
            raw == Double::class.javaObjectType || raw == Double::class.javaPrimitiveType -> (value as Number).toDouble()
            raw == Float::class.javaObjectType || raw == Float::class.javaPrimitiveType -> (value as Number).toFloat()
            raw == Boolean::class.javaObjectType || raw == Boolean::class.javaPrimitiveType -> value as Boolean
            // Matches the exact constant name. An unknown value throws, naming the JSON field.
            raw.isEnum -> raw.enumConstants.firstOrNull { (it as Enum<*>).name == value.toString() }
                ?: throw IllegalArgumentException("Unknown $name value $value")
            List::class.java.isAssignableFrom(raw) -> {
                // The element type comes from the declared generic argument. When that argument is
                // a wildcard such as ? extends T, its upper bound T is used.
                val itemType = (type as ParameterizedType).actualTypeArguments[0].let { if (it is WildcardType) it.upperBounds[0] else it }
                (value as JSONArray).let { array -> List(array.length()) { read(itemType, name, array.get(it)) } }
            }
            else -> readObject(raw, value as JSONObject)
        }
    }

    private fun readObject(cls: Class<*>, json: JSONObject): Any {
        // The class needs a constructor with at least one SerializedName parameter, otherwise
        // first throws NoSuchElementException. A parameter without the annotation gets no name and
        // is always treated as missing.
        val constructor = cls.declaredConstructors.first { c -> c.parameterAnnotations.any { it.any { a -> a is SerializedName } } }
        val names = constructor.parameterAnnotations.map { a -> a.filterIsInstance<SerializedName>().firstOrNull()?.name }
        val types = constructor.genericParameterTypes
        // A key absent from the JSON and an explicit null both end up as null here.
        val values = names.mapIndexed { i, n -> if (n == null || !json.has(n)) null else read(types[i], n, json.get(n)) }
        val defaults = defaultsConstructor(cls, constructor)
        val missing = values.indices.filter { values[it] == null }
        // With nothing missing, or with no defaults constructor, the annotated constructor is
        // called directly. Missing primitive parameters then receive zero or false, and the others
        // receive null.
        return if (defaults == null || missing.isEmpty()) {
            constructor.isAccessible = true
            constructor.newInstance(*values.mapIndexed { i, v -> v ?: zero(constructor.parameterTypes[i]) }.toTypedArray())
        } else {
            // Sets one bit per missing parameter, 32 to each Int. With 35 parameters where
            // parameters 1 and 33 are missing, masks is [2, 2].
            val masks = IntArray((values.size + 31) / 32).also { m -> missing.forEach { m[it / 32] = m[it / 32] or (1 shl (it % 32)) } }
            defaults.isAccessible = true
            // Missing slots still need a placeholder of the right kind. The arguments are the
            // values, then the masks, then a final null.
            defaults.newInstance(*(values.mapIndexed { i, v -> v ?: zero(constructor.parameterTypes[i]) } + masks.toList() + listOf(null)).toTypedArray())
        }
    }

    /** Kotlin's synthetic constructor that fills in default values: the parameters, the masks, a marker. */
    private fun defaultsConstructor(cls: Class<*>, primary: Constructor<*>): Constructor<*>? = cls.declaredConstructors.firstOrNull {
        // Matched by shape: a synthetic constructor that takes more parameters than the primary
        // and whose leading parameter types equal the primary's.
        it.isSynthetic && it.parameterCount > primary.parameterCount &&
            it.parameterTypes.take(primary.parameterCount) == primary.parameterTypes.toList()
    }

    /**
     * Supplies placeholders for primitive parameters, which cannot take null through reflection.
     */
    private fun zero(cls: Class<*>): Any? = when (cls) {
        Int::class.javaPrimitiveType -> 0
        Long::class.javaPrimitiveType -> 0L
        Double::class.javaPrimitiveType -> 0.0
        Float::class.javaPrimitiveType -> 0f
        Boolean::class.javaPrimitiveType -> false
        else -> null
    }

    /**
     * A wildcard resolves to its upper bound. Other Type kinds map to Any.
     */
    private fun rawClass(type: Type): Class<*> = when (type) {
        is Class<*> -> type
        is ParameterizedType -> type.rawType as Class<*>
        is WildcardType -> rawClass(type.upperBounds[0])
        else -> Any::class.java
    }
}
